/*
 * Shows one filtered list of trip reports in a RecyclerView. The parent list fragment pushes all
 * trips with a mode, and this page filters them by end date and redraws. Each row asks the
 * presenter once for the first other member's picture and rebinds when it arrives. Scrolling tells
 * the parent whether the list is at the top, so it can enable refresh, and tapping a row asks the
 * presenter to open the trip, which comes back through startTripDaysActivity.
 */
package com.renbevia.renbevia.trips

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.extensions.toVisibleOrGone
import com.renbevia.renbevia.core.uibases.BaseUserFragment
import com.renbevia.renbevia.databinding.ProTripsFragmentBinding
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.travefycommon.TripUserAuthorization
import com.renbevia.travefycommon.extensions.UTC
import com.renbevia.travefycommon.extensions.add
import org.ocpsoft.prettytime.PrettyTime
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** One page of ProTripsListFragment: mode 0 lists active trips, mode 1 archived ones. */
class ProTripsFragment : BaseUserFragment<ProTripsPresenter>(R.layout.pro_trips_fragment), ProTripsInteractor {

    /**
     * Created together with the fragment, and the presenter keeps this fragment as its interactor.
     */
    override val presenter = ProTripsPresenter(this)

    /**
     * Set only between onViewCreated and onDestroyView, so every use is null-checked because trips
     * may arrive while no view exists.
     */
    private var binding: ProTripsFragmentBinding? = null
    private var trips = listOf<TripReportDisplay>()
    /**
     * Held weakly, so this page does not keep its parent alive; it stays empty until the first
     * tripsUpdated.
     */
    private var parent = WeakReference<ProTripsListFragment>(null)
    /** Pictures of the members loaded so far; null while loading or when the member has none. */
    private val userImageUrls = HashMap<Long, String?>()
    /**
     * The adapter reads trips and userImageUrls directly, so both must be updated before any
     * notify call.
     */
    private val adapter = TripsAdapter()

    /**
     * Reads 0 while no view exists, so a page without a view counts as being at the top.
     */
    val scrollOffset: Int
        get() = binding?.tripsFragmentRecyclerview?.computeVerticalScrollOffset() ?: 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ProTripsFragmentBinding.bind(view).apply {
            tripsFragmentRecyclerview.layoutManager = LinearLayoutManager(context)
            tripsFragmentRecyclerview.adapter = adapter
            tripsFragmentRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only an offset of exactly 0 enables refresh in the parent, and any scroll
                    // away from the top turns it off.
                    parent.get()?.enableRefreshView(recyclerView.computeVerticalScrollOffset() == 0)
                }
            })
        }
        // Draws any trips that arrived before the view existed.
        showTrips()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Active keeps trips with no end date or one after a point seven days back; archived, those that ended before it. */
    internal fun tripsUpdated(trips: List<TripReportDisplay>, mode: Int, parent: WeakReference<ProTripsListFragment>) {
        this.parent = parent
        val cutoffDate = Date().add(-7L, TimeUnit.DAYS)
        // For example, an end date 3 days ago is active and one 10 days ago is archived; a null
        // end date counts only as active, and an end exactly at the cutoff is in neither list. Any
        // mode other than 0 gives the archived list.
        this.trips = if (mode == 0) trips.filter { it.dateEnd?.after(cutoffDate) != false } else trips.filter { it.dateEnd?.before(cutoffDate) == true }
        showTrips()
    }

    private fun showTrips() {
        adapter.notifyDataSetChanged()
        // The empty-search view shows only when the filtered list is empty.
        binding?.tripsFragmentEmptySearchView?.toVisibleOrGone { trips.isEmpty() }
    }

    override fun loadedOtherUsers(users: List<User>) {
        // Overwrites the null placeholders set during binding, and a user with a null id makes the
        // !! throw.
        users.forEach { userImageUrls[it.id!!] = it.imageUrl }
        // Rebinds every row, so rows still waiting for a picture pick it up.
        adapter.notifyDataSetChanged()
    }

    override fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long?) {
        // The authorization combines the trip, the user and the membership, and tripUserId is also
        // passed separately to defaultIntent.
        startActivity(TripDaysActivity.defaultIntent(requireContext(), TripUserAuthorization(tripId, userId, tripUserId), tripUserId, null))
    }

    override fun showTripLoadingError() {
        view?.snack("Couldn't load that trip. Please try again.")
    }

    private inner class TripsAdapter : RecyclerView.Adapter<ProTripReportViewHolder>() {
        /**
         * Dates print in UTC as abbreviated month, day and year.
         */
        private val dateFormat = UTC(SimpleDateFormat("MMM d, yyyy"))
        /**
         * Formats the last activity as a relative time, such as a number of days ago.
         */
        private val prettyTime = PrettyTime()

        override fun getItemCount() = trips.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ProTripReportViewHolder(parent.inflate(R.layout.protrips_trip_listitem) as ViewGroup)

        override fun onBindViewHolder(holder: ProTripReportViewHolder, position: Int) {
            val trip = trips[position]
            holder.textViewName.text = trip.name
            holder.cardName.contentDescription = trip.name
            // The date range shows only when both the start and the end are known.
            holder.textViewDate.text = if (trip.dateStart == null || trip.dateEnd == null) null
                else "${dateFormat.format(trip.dateStart)} - ${dateFormat.format(trip.dateEnd)}"
            // Exactly one other member reads "person", while zero or two or more read "people".
            holder.textViewPeople.text = "with ${trip.otherUserIds.size} ${if (trip.otherUserIds.size == 1) "person" else "people"}"
            holder.textViewActivity.text = trip.lastActivity?.let { prettyTime.format(it) }
            holder.imageViewTrip.loadUrl(trip.imageUrl)
            val memberId = trip.otherUserIds.firstOrNull()
            // Storing null first stops later binds from requesting the same member again while the
            // load runs, and a member whose picture never arrives is not asked for again.
            if (memberId != null && !userImageUrls.containsKey(memberId)) {
                userImageUrls[memberId] = null
                presenter.loadUsers(listOf(memberId))
            }
            // A missing or still-loading picture reaches loadUrl as null, which clears the image.
            holder.imageViewHost.loadUrl(memberId?.let { userImageUrls[it] })
            // Rows whose trip has no id ignore taps.
            holder.itemView.setOnClickListener { trip.id?.let { presenter.reportClicked(it, presenter.userId, trip.currentTripUserId) } }
        }
    }

    companion object {
        fun newInstance() = ProTripsFragment()
    }
}
