/*
 * Holds one item view of the pro trip list, exposing its card, text and image views by resource id
 * so an adapter can fill them.
 */
package com.renbevia.renbevia.trips

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

/**
 * The container becomes this holder's item view, so every id bound below must exist in that view's
 * layout.
 */
class ProTripReportViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {

    val textViewName : TextView by bindView(R.id.protrips_trip_listitem_textview_name)
    val textViewDate : TextView by bindView(R.id.protrips_trip_listitem_textview_date)
    val textViewPeople : TextView by bindView(R.id.protrips_trip_listitem_textview_people)
    val textViewActivity : TextView by bindView(R.id.protrips_trip_listitem_textview_activity)
    val imageViewTrip : ImageView by bindView(R.id.protrips_trip_listitem_imageview_trip)
    val imageViewHost : ImageView by bindView(R.id.protrips_trip_listitem_imageview_host)
    val cardName : CardView by bindView(R.id.protrips_trip_card_view)

}
