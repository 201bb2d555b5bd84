/*
 * Holds one trip row's views. The single views are looked up lazily by id on first read, while the
 * three member picture and initials pairs are found eagerly when the holder is constructed.
 */
package com.renbevia.renbevia.trips

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

/** Holds the views of one trips_trip_listitem. */
class TripReportViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {

    /**
     * Each lazy lookup throws on first read if its id is missing from the inflated layout.
     */
    val cardName: CardView by bindView(R.id.trips_trip_card_view)
    val textViewName: TextView by bindView(R.id.trips_trip_listitem_textview_name)
    val textViewDate: TextView by bindView(R.id.trips_trip_listitem_textview_date)
    val textViewTimeAgo: TextView by bindView(R.id.trips_trip_listitem_textview_timeago)
    val textViewPeople: TextView by bindView(R.id.trips_trip_listitem_textview_people)
    val imageViewBackground: ImageView by bindView(R.id.trips_trip_listitem_imageview_background)
    val imageViewUser: ImageView by bindView(R.id.trips_trip_listitem_imageview_user)

    /** The other members' picture and initials views, in order. */
    val imageViewPeople: List<Pair<ImageView, TextView>> = listOf(
        R.id.trips_trip_listitem_imageview_person_1 to R.id.trips_trip_listitem_iconview_person_1,
        R.id.trips_trip_listitem_imageview_person_2 to R.id.trips_trip_listitem_iconview_person_2,
        R.id.trips_trip_listitem_imageview_person_3 to R.id.trips_trip_listitem_iconview_person_3
    ).map { (image, icon) -> container.findViewById<ImageView>(image) to container.findViewById<TextView>(icon) }
}
