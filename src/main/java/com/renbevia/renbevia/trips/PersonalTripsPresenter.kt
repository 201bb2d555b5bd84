package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.uibases.BaseUserOptionalPresenter
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.takeIfNotNull
import java.util.concurrent.TimeUnit
import xb.d_2

class PersonalTripsPresenter(interactor: TripsInteractor) : BaseUserOptionalPresenter<TripsInteractor>(interactor) {
    internal val tripService = ServiceLocator.tripService
    private val userService = ServiceLocator.userService

    val username : d_2<String> get() = userService.appStartupOnlyFindLoggedInAsync().K { it?.username }

    override fun onViewCreated() {
        // With no userId, the user image is never monitored.
        userId?.let { userId ->
            userService.monitorUserAsync(userId).filterOutNulls()
                    .o(200, TimeUnit.MILLISECONDS)
                    .subscribeOnLifecycle { user -> interactor?.loadedCurrentUserImageUrl(user.imageUrl) }
        }
    }

    override fun onViewDestroyed() {
    }

    internal fun loadUsers(userIds: List<Long>) {
        // Users are requested only when an authorization is available.
        getUserAuthorization()?.apply {
            userService.getUsersAsync(userIds, this, FetchType.FIRST_SOURCE)
                    .takeIfNotNull { it.data }
                    .subscribeOnLifecycle(onSuccess = { users ->
                        interactor?.loadedOtherUsers(users)
                    })
        }
    }

    /**
     * When both userId and tripKey are set, both branches run, so startTripDaysActivity is called
     * once with user ids and once with only the trip key.
     */
    internal fun reportClicked(tripId: Long, userId: Long?, tripUserId: Long?, tripKey: String?) {
        if (userId != null) {
            // The activity starts only from the chain that follows storing this trip as the user's
            // current trip.
            tripService.setCurrentTripId(userId, tripId)
                    .observeOnMainThread()
                    .l {
                        // A tripUserId given by the caller is used as is; otherwise it is looked
                        // up for this trip and user.
                        when {
                            tripUserId != null -> d_2.H(tripUserId)
                            userId != null -> tripService.getTripUserIdAsync(tripId, userId)
                            else -> d_2.H(null)
                        }
                    }
                    .subscribeOnLifecycle { tripUserId ->
                        interactor?.startTripDaysActivity(userId, tripId, tripUserId, tripKey)
                    }

        }
        if (tripKey != null) {
            interactor?.startTripDaysActivity(null, tripId, null, tripKey)
        }
    }

    fun selectedTripList() {
        // Passing null as the trip id clears the current trip.
        tripService.setCurrentTripId(userId, null).subscribeOnLifecycle()
    }

}
