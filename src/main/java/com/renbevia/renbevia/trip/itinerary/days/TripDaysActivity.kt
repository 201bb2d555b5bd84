/*
 * Shows the name of the trip whose authorization arrives in the intent, loaded through the trip
 * service.
 */
package com.renbevia.renbevia.trip.itinerary.days

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.TripAuthorization
import java.util.Date

/** The opened trip: shows its name, fetched with the trip's authorization. */
class TripDaysActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A single TextView, built in code, is the whole layout.
        val textViewName = TextView(this)
        setContentView(textViewName)
        // The cast throws if the extra is missing, so start this screen through defaultIntent.
        val tripAuthorization = intent.getSerializableExtra(TRIP_AUTHORIZATION) as TripAuthorization
        // The result arrives on the main thread, and on failure the text shows a message in place
        // of the name.
        ServiceLocator.tripService.getTripAsync(tripAuthorization).subscribeOnMainThread(
            onNext = { textViewName.text = it.name },
            onError = { textViewName.text = "Couldn't load this trip." }
        )
    }

    companion object {
        /**
         * This key is shared by defaultIntent and onCreate, so both must keep using it.
         */
        const val TRIP_AUTHORIZATION = "tripAuthorization"

        /** tripUserId and day are not used by this screen yet. */
        fun defaultIntent(context: Context, tripAuthorization: TripAuthorization, tripUserId: Long?, day: Date?): Intent =
            Intent(context, TripDaysActivity::class.java).putExtra(TRIP_AUTHORIZATION, tripAuthorization)
    }
}
