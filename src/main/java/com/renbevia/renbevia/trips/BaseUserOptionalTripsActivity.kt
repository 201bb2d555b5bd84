/*
 * Shows a list of trips, with or without a signed-in user, and lets the user search, sort and
 * delete their account from the options menu. onResume combines a user stream with a trip-report
 * stream and passes each result to setTrips, which stores it in allTrips. The allTrips setter
 * filters by the search query and sorts by currentSortOption into filteredTrips, whose setter
 * calls filteredTripsDidChange so subclasses can redraw. Changing the sort option or the search
 * text runs that setter again by reassigning allTrips. The stream subscription is opened in
 * onResume and cancelled in onPause.
 */
package com.renbevia.renbevia.trips

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.OptionalUserAuthenticatedActivity
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.extensions.add
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.isPro
import com.renbevia.travefycommon.isTripPlans
import rx.Observable
import rx.Subscription
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Abstract base class for an activity that shows trips, with or without an authenticated user.
 */
abstract class BaseUserOptionalTripsActivity(@LayoutRes layout: Int) : OptionalUserAuthenticatedActivity(layout), TripsActivityCallbacks {

    private val tripService = ServiceLocator.tripService

    /**
     * Kept so onPause can cancel it; each onResume replaces it with a new subscription.
     */
    private var tripsSubscription: Subscription? = null
    /**
     * Set in onCreateOptionsMenu; until then it is null, isSearching returns false and no search
     * filter applies.
     */
    private var searchView: SearchView? = null

    internal enum class SortOption { ACTIVE_DESC, ACTIVE_ASC, CREATED_DESC, CREATED_ASC, START_DATE_DESC, START_DATE_ASC, NAME_DESC, NAME_ASC }

    /**
     * Setting a new option re-sorts at once by passing the current allTrips back through setTrips.
     */
    internal var currentSortOption = SortOption.ACTIVE_DESC
        set(sortOption) {
            field = sortOption
            setTrips(allTrips)
        }

    /**
     * Every assignment, even of the same list, recomputes filteredTrips from the current query and
     * sort option.
     */
    internal var allTrips = emptyList<TripReportDisplay>()
        set(value) {
            field = value
            // Search filters only while the search box has text, so searchView is non-null here.
            // Trips with a null name are dropped while searching.
            val trips = allTrips.filter { !isSearching() || (it.name?.contains(searchView!!.query, ignoreCase = true) == true) }
            filteredTrips = when (currentSortOption) {
                // Trips with no last activity get a date 10000 days before now here and 10000 days
                // after now in the ascending case, so they land last in both directions.
                SortOption.ACTIVE_DESC -> { trips.sortedByDescending { it.lastActivity ?: Date().add(-10000, TimeUnit.DAYS) } }
                SortOption.ACTIVE_ASC -> { trips.sortedBy { it.lastActivity ?: Date().add( 10000, TimeUnit.DAYS) } }
                SortOption.CREATED_DESC -> { trips.sortedByDescending { it.id } }
                SortOption.CREATED_ASC -> { trips.sortedBy { it.id } }
                SortOption.START_DATE_DESC -> {
                    // The placeholder is computed once before sorting so every undated trip shares
                    // one key; as with activity, undated trips go last in both directions.
                    val noDatePlaceholder = Date().add(-10000, TimeUnit.DAYS)
                    trips.sortedByDescending { it.dateStart ?: noDatePlaceholder }
                }
                SortOption.START_DATE_ASC -> {
                    val noDatePlaceholder = Date().add( 10000, TimeUnit.DAYS)
                    trips.sortedBy { it.dateStart ?: noDatePlaceholder }
                }
                // Names are lowercased so case does not affect order; sortedBy treats a null key
                // as smallest, so unnamed trips come last here and first in NAME_ASC.
                SortOption.NAME_DESC -> { trips.sortedByDescending { it.name?.lowercase(Locale.getDefault()) } }
                SortOption.NAME_ASC -> { trips.sortedBy { it.name?.lowercase(Locale.getDefault()) } }
            }
        }

    /**
     * Each assignment notifies the subclass through filteredTripsDidChange.
     */
    internal var filteredTrips = emptyList<TripReportDisplay>()
        set(value) {
            field = value
            filteredTripsDidChange()
        }

    internal abstract fun filteredTripsDidChange()

    @CallSuper
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_and_sort, menu)

        // Only the pro flavor sets these four sort items visible here; in other flavors they keep
        // whatever visibility the menu resource gives them.
        if (appFlavor.isPro) {
            menu.findItem(R.id.menu_sort_activedate_descending).isVisible = true
            menu.findItem(R.id.menu_sort_created_descending).isVisible = true
            menu.findItem(R.id.menu_sort_activedate_ascending).isVisible = true
            menu.findItem(R.id.menu_sort_created_ascending).isVisible = true
        }

        val searchMenuItem = menu.findItem(R.id.menu_search)
        // Stored so the allTrips setter and isSearching can read the current query.
        searchView = searchMenuItem.actionView as SearchView
        searchView?.queryHint = "Search for a trip…"
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true consumes the submit; filtering already happened on each text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The self-assignment re-runs the allTrips setter so the new query is applied.
                allTrips = allTrips
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    @CallSuper
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items not listed leave the sort unchanged; every item still goes to super.
        when (item.itemId) {
            R.id.menu_sort_activedate_ascending -> { currentSortOption = SortOption.ACTIVE_ASC }
            R.id.menu_sort_activedate_descending -> { currentSortOption = SortOption.ACTIVE_DESC }
            R.id.menu_sort_created_ascending -> { currentSortOption = SortOption.CREATED_ASC }
            R.id.menu_sort_created_descending -> { currentSortOption = SortOption.CREATED_DESC }
            R.id.menu_sort_name_ascending -> { currentSortOption = SortOption.NAME_ASC }
            R.id.menu_sort_name_descending -> { currentSortOption = SortOption.NAME_DESC }
            R.id.menu_sort_startdate_ascending -> { currentSortOption = SortOption.START_DATE_ASC }
            R.id.menu_sort_startdate_descending -> { currentSortOption = SortOption.START_DATE_DESC }
        }

        return super.onOptionsItemSelected(item)
    }

    @CallSuper
    override fun onPause() {
        // Stops trip updates while paused; onResume subscribes again.
        tripsSubscription?.unsubscribe()
        super.onPause()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        // With a user id, only non-null user emissions pass; without one, a single null lets
        // combineLatest still emit once trips arrive.
        val userObservable = when {
            userId != null -> userService.monitorUserAsync(userId!!).filterOutNulls()
            else -> Observable.just<User?>(null)
        }

        val tripReportsObservable = tripService.monitorAllTripReports(userId)
        // Emits each time either stream emits, once both have emitted at least once. In the
        // trip-plans flavor, only reports with hasAgentWithMobileApps are kept. Sorting by tripKey
        // before distinctBy keeps the report with the lowest tripKey for each id. For example, two
        // reports with id 5 and keys "a" and "b" keep "a".
        tripsSubscription = Observable.combineLatest(userObservable, tripReportsObservable) { user, tripReports -> Pair(user, tripReports) }
                .map { (user, tripReports) -> tripReports
                        .filter { (!appFlavor.isTripPlans || it.hasAgentWithMobileApps) }
                        .map { TripReportDisplay(it, user) }
                        .sortedBy { it.tripKey }
                        .distinctBy { it.id } }
                .subscribeOnMainThread({ setTrips(it) })
    }

    protected fun refresh(): Observable<Unit> {
        // With no authorization, the result completes without emitting and nothing is refreshed.
        val auth = userAuthorization ?: return Observable.empty()

        val userRefreshObservable = when {
            userId != null -> userService.refreshUser(userId!!, auth)
            else -> null
        }

        val tripRefreshObservable = tripService.refreshTripReports(auth)
        return Observable.combineLatest(userRefreshObservable, tripRefreshObservable) { _, _ -> Unit }
    }

    /**
     * Callback entry point; routing through allTrips applies the current search and sort.
     */
    override fun setTrips(trips: List<TripReportDisplay>) {
        this.allTrips = trips
    }

    /**
     * True only once the menu is built and the query is non-empty.
     */
    fun isSearching(): Boolean = !searchView?.query.isNullOrEmpty()

    private fun deleteAccount() {
        val uid = userId ?: return

        // Logout runs only after deletion succeeds. On completion, LoginActivity starts with
        // clear-task flags so this screen leaves the back stack. An error from either step shows
        // the failure alert.
        userService.deleteUser(uid)
                .observeOnMainThread()
                .flatMap { userService.logout() }
                .subscribeOnMainThread(
                        onComplete = {
                            val intent = Intent(this, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        },
                        onError = { showDeleteAccountFailureAlert(it) })
    }

    private fun showDeleteAccountFailureAlert(e: Throwable) {
        val alertDialog = AlertDialog.Builder(this, R.style.RenbeviaAlert)
                .setTitle("Account Deletion Failed")
                .setMessage("There was a problem deleting your account. Please try again later.")
                .setPositiveButton("Ok", null)
                .create()

        alertDialog.show()
    }

    /**
     * deleteAccount runs only from the positive button; Cancel just dismisses.
     */
    protected fun showDeleteAccountConfirmation() {
        val alertDialog = AlertDialog.Builder(this, R.style.RenbeviaAlert)
                .setTitle("Delete Account")
                .setMessage("Are You Sure You Want To Delete Your Account?")
                .setPositiveButton("Delete Account") { _, _ -> deleteAccount() }
                .setNegativeButton("Cancel", null)
                .create()

        alertDialog.show()
    }
}
