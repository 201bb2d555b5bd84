/*
 * Shows a user's trips, keeps the list live from the trip service while the screen is resumed, and
 * derives a searched, sorted view of it. Data flows from the combined user and trip-report stream
 * in onResume into setTrips, which assigns allTrips. The allTrips setter filters by the search
 * query, sorts by currentSortOption and assigns filteredTrips, whose setter calls the subclass
 * hook filteredTripsDidChange. Changing the sort option or the search text re-runs this same path
 * by reassigning allTrips, and onPause cancels the stream.
 */
package com.renbevia.renbevia.trips

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.UserAuthenticatedActivity
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.isTripPlans
import com.renbevia.travefycommon.extensions.add
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import rx.Observable
import rx.Subscription
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply the layout and react to list changes through filteredTripsDidChange.
 */
abstract class BaseTripsActivity(@LayoutRes layout: Int) :
    UserAuthenticatedActivity(layout),
    TripsActivityCallbacks {

    /**
     * Replaced on each resume and cancelled in onPause, so updates arrive only while the screen is
     * in the foreground.
     */
    private var tripsSubscription: Subscription? = null

    private val tripService = ServiceLocator.tripService

    internal enum class SortOption {
        ACTIVE_DESC, ACTIVE_ASC, CREATED_DESC, CREATED_ASC, START_DATE_DESC, START_DATE_ASC, NAME_DESC, NAME_ASC
    }

    private var searchView: SearchView? = null
    /**
     * Stays false until onCreateOptionsMenu finds the search view, so no filtering happens before
     * the menu exists.
     */
    val isSearching get() = searchView != null

    /**
     * Each assignment reapplies search and sort to the current trips through setTrips.
     */
    internal var currentSortOption: SortOption = SortOption.ACTIVE_DESC
        set(sortOption) {
            field = sortOption
            setTrips(allTrips)
        }

    internal var allTrips: List<TripReportDisplay> = listOf()
        set(value) {
            field = value

            // While searching, trips with a null name are dropped and the rest must contain the
            // query, ignoring case; for example the query "par" keeps "Paris Trip".
            filteredTrips = value
                .filter { !isSearching || it.name?.contains(searchView!!.query, true) ?: return@filter false }
                .let {
                    when {
                        currentSortOption == SortOption.ACTIVE_DESC ->
                            it.sortedByDescending { t -> t.lastActivity ?: Date().add(-10000, TimeUnit.DAYS) }
                        currentSortOption == SortOption.ACTIVE_ASC ->
                            it.sortedBy { t -> t.lastActivity ?: Date().add(10000, TimeUnit.DAYS) }
                        currentSortOption == SortOption.CREATED_DESC ->
                            it.sortedByDescending { t -> t.id }
                        currentSortOption == SortOption.CREATED_ASC ->
                            it.sortedBy { t -> t.id }
                        currentSortOption == SortOption.START_DATE_DESC -> {
                            // Computed once before sorting so every undated trip gets the same
                            // key.
                            val noDatePlaceholder = Date().add(-10000, TimeUnit.DAYS)
                            it.sortedByDescending { t -> t.dateStart ?: noDatePlaceholder }
                        }
                        currentSortOption == SortOption.START_DATE_ASC -> {
                            val noDatePlaceholder = Date().add(10000, TimeUnit.DAYS)
                            it.sortedBy { t -> t.dateStart ?: noDatePlaceholder }
                        }
                        currentSortOption == SortOption.NAME_DESC ->
                            it.sortedByDescending { t -> t.name?.lowercase(Locale.getDefault()) }
                        currentSortOption == SortOption.NAME_ASC ->
                            it.sortedBy { t -> t.name?.lowercase(Locale.getDefault()) }
                        else -> it
                    }
                }
        }

    internal var filteredTrips: List<TripReportDisplay> = listOf()
        set(value) {
            field = value
            // Fires after every assignment, even when the new list equals the old one.
            filteredTripsDidChange()
        }

    internal abstract fun filteredTripsDidChange()

    private fun deleteAccount() {
        // Logout starts only after deleteUser emits, and an error from either step reaches
        // onError.
        userService.deleteUser(userId)
            .observeOnMainThread()
            .flatMap { userService.logout() }
            .subscribeOnMainThread(
                onError = { showDeleteAccountFailureAlert(it) },
                onComplete = { startActivity(Intent(this, LoginActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    })
                }
            )
    }

    private fun showDeleteAccountFailureAlert(e: Throwable) {
        AlertDialog
            .Builder(this, R.style.RenbeviaAlert)
            .setTitle("Account Deletion Failed")
            .setMessage("There was a problem deleting your account. Please try again later.")
            .setPositiveButton("Ok", null)
            .create()
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.search_and_sort, menu)

        // Only the pro flavor makes these four sort items visible here; otherwise they keep their
        // visibility as inflated.
        if (appFlavor.isPro) {
            menu.findItem(R.id.menu_sort_activedate_descending).isVisible = true
            menu.findItem(R.id.menu_sort_created_descending).isVisible = true
            menu.findItem(R.id.menu_sort_activedate_ascending).isVisible = true
            menu.findItem(R.id.menu_sort_created_ascending).isVisible = true
        }

        // This cast throws if the search item's action view is not a SearchView.
        searchView = menu.findItem(R.id.menu_search).actionView as SearchView
        searchView?.queryHint = "Search for a trip…"
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String?): Boolean {
                // Self-assignment re-runs the allTrips setter, which reads the new query from
                // searchView rather than from s.
                allTrips = allTrips
                return true
            }

            override fun onQueryTextSubmit(s: String?): Boolean {
                // Submitting does nothing further, because filtering already happened on each text
                // change.
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sort_activedate_ascending -> currentSortOption = SortOption.ACTIVE_ASC
            R.id.menu_sort_activedate_descending -> currentSortOption = SortOption.ACTIVE_DESC
            R.id.menu_sort_created_ascending -> currentSortOption = SortOption.CREATED_ASC
            R.id.menu_sort_created_descending -> currentSortOption = SortOption.CREATED_DESC
            R.id.menu_sort_name_ascending -> currentSortOption = SortOption.NAME_ASC
            R.id.menu_sort_name_descending -> currentSortOption = SortOption.NAME_DESC
            R.id.menu_sort_startdate_ascending -> currentSortOption = SortOption.START_DATE_ASC
            R.id.menu_sort_startdate_descending -> currentSortOption = SortOption.START_DATE_DESC
        }

        // Sort items also fall through to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        tripsSubscription?.unsubscribe()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // combineLatest emits only once a non-null user and a trip-report list have both arrived,
        // then again whenever either changes; in the trip-plans flavor, only reports with
        // hasAgentWithMobileApps are kept.
        tripsSubscription = Observable.combineLatest(
            userService.monitorUserAsync(userId).filterOutNulls(),
            tripService.monitorTripReports(userId)
        ) { user, tripReports -> user to tripReports }
            .map { (user, tripReports) ->
                tripReports
                    .filter { if (appFlavor.isTripPlans) it.hasAgentWithMobileApps else true }
                    .map { report -> TripReportDisplay(report, user) }
            }
            .subscribeOnMainThread({ setTrips(it) })
    }

    /**
     * The returned observable emits Unit once both refreshes have emitted, and again on any later
     * emission from either.
     */
    protected fun refresh(): Observable<Unit> {
        val userRefresh = userService.refreshUser(userId, userAuthorization)
        val tripRefresh = tripService.refreshTripReports(userAuthorization)
        return Observable.combineLatest(userRefresh, tripRefresh) { _, _ -> Unit }
    }

    /**
     * Shared entry point for the live stream and for sort changes.
     */
    override fun setTrips(trips: List<TripReportDisplay>) {
        allTrips = trips
    }

    /**
     * Account deletion starts only from this dialog's positive button.
     */
    protected fun showDeleteAccountConfirmation() {
        AlertDialog
            .Builder(this, R.style.RenbeviaAlert)
            .setTitle("Delete Account")
            .setMessage("Are You Sure You Want To Delete Your Account?")
            .setPositiveButton("Delete Account") { _, _ -> deleteAccount() }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }
}
