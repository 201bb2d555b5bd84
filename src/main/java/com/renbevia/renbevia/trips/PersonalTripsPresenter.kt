/*
 * Presenter for the personal trips screen that links the view's interactor to the user and trip
 * services. It shows the signed-in user's image, loads other users by id, opens a clicked trip and
 * clears the current trip when the list is shown. Each stream is started with
 * subscribeOnLifecycle, and results reach the view only through the nullable interactor.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.uibases.BaseUserOptionalPresenter
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.takeIfNotNull
import java.util.concurrent.TimeUnit
import rx.Observable

class PersonalTripsPresenter(interactor: TripsInteractor) : BaseUserOptionalPresenter<TripsInteractor>(interactor) {
    internal val tripService = ServiceLocator.tripService
    private val userService = ServiceLocator.userService

    /**
     * Maps the user found at startup to its username, so a null user gives a null username.
     */
    val username : Observable<String?> get() = userService.appStartupOnlyFindLoggedInAsync().map { it?.username }

    override fun onViewCreated() {
        // Without a userId nothing is monitored; the 200 ms debounce means a burst of user updates
        // delivers only the last image URL.
        userId?.let { userId ->
            userService.monitorUserAsync(userId).filterOutNulls()
                    .debounce(200, TimeUnit.MILLISECONDS)
                    .subscribeOnLifecycle { user -> interactor?.loadedCurrentUserImageUrl(user.imageUrl) }
        }
    }

    override fun onViewDestroyed() {
    }

    internal fun loadUsers(userIds: List<Long>) {
        // Runs only when userAuthorization is present, and it passes that authorization to the
        // lookup with the FIRST_SOURCE fetch type.
        userAuthorization?.apply {
            userService.getUsersAsync(userIds, this, FetchType.FIRST_SOURCE)
                    .takeIfNotNull { it.data }
                    .subscribeOnLifecycle(onNext = { users ->
                        interactor?.loadedOtherUsers(users)
                    })
        }
    }

    /**
     * A signed-in user opens the trip with their user ids; only without one is the trip key used.
     */
    internal fun reportClicked(tripId: Long, userId: Long?, tripUserId: Long?, tripKey: String?) {
        if (userId != null) {
            // concatMap makes the trip user id lookup wait until the current trip is stored, and a
            // tripUserId that is already known skips the lookup.
            tripService.setCurrentTripId(userId, tripId)
                    .observeOnMainThread()
                    .concatMap {
                        when {
                            tripUserId != null -> Observable.just(tripUserId)
                            else -> tripService.getTripUserIdAsync(tripId, userId)
                        }
                    }
                    .subscribeOnLifecycle { tripUserId ->
                        interactor?.startTripDaysActivity(userId, tripId, tripUserId, null)
                    }

        } else if (tripKey != null) {
            // The key path opens the trip without user ids and does not set a current trip.
            interactor?.startTripDaysActivity(null, tripId, null, tripKey)
        }
    }

    fun selectedTripList() {
        // Passing null as the trip id clears the current trip; the result is subscribed to but not
        // used.
        tripService.setCurrentTripId(userId, null).subscribeOnLifecycle()
    }

}
