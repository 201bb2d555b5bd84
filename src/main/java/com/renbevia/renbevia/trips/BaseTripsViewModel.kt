/*
 * Exposes a user's trip reports as display items and keeps them current. Constructing the model
 * starts a refresh of the user and their trip reports. monitorTripReports combines the user and
 * report streams into TripReportDisplay lists. onCleared cancels the refresh started at
 * construction.
 */
package com.renbevia.renbevia.trips

import androidx.lifecycle.ViewModel
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.UserAuthorizable
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.isTripPlans
import rx.Observable
import rx.Subscription

class BaseTripsViewModel(val userId: Long, val userAuthorization: UserAuthorizable) : ViewModel() {

    private val tripService: TripService = ServiceLocator.tripService
    private val userService: UserService = ServiceLocator.userService

    /**
     * Runs during construction, so tripService and userService must stay declared above this
     * property or refresh() would see them unset.
     */
    private var initialRefreshSubscription: Subscription? = refresh().subscribeOnMainThread(
        onError = { RenbeviaLog.e("Failed to refresh trips: ${it.localizedMessage}") }
    )

    fun monitorTripReports(): Observable<List<TripReportDisplay>> {
        // Null user emissions are dropped, so no list is built until a user is present.
        val monitorUser = userService.monitorUserAsync(userId).filterOutNulls()
        // Emits only once both streams have emitted, then again whenever either one changes.
        return Observable.combineLatest(
            monitorUser,
            tripService.monitorTripReports(userId),
            { user, reports -> user to reports }
        )
            .map { (user, reports) ->
                reports
                    // Trip Plans builds only list trips whose agent has mobile apps
                    .filter { if (appFlavor.isTripPlans) it.hasAgentWithMobileApps else true }
                    .map {
                        TripReportDisplay(
                            tripReport = it,
                            user = user,
                        )
                    }
                }
    }

    override fun onCleared() {
        initialRefreshSubscription?.unsubscribe()
        super.onCleared()
    }

    fun refresh(): Observable<Unit> {
        // Emits Unit after both refreshes have emitted at least once; nothing runs until a caller
        // subscribes.
        return Observable.combineLatest(
            userService.refreshUser(userId, userAuthorization),
            tripService.refreshTripReports(userAuthorization)
        ) { _, _ -> }
    }

}
