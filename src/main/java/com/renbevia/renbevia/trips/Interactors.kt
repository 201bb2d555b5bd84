/*
 * Declares callback interfaces through which trips presenters and activities update trip-list
 * screens: the refresh control, trip lists, loaded users and opening a trip.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.User

interface TripsActivityCallbacks {
    fun enableRefreshView(enabled: Boolean)
    fun setTrips(trips: List<TripReportDisplay>)
}

interface TripsInteractor {
    fun loadedOtherUsers(users: List<User>)
    fun loadedCurrentUserImageUrl(imageUrl: String?)
    fun startTripDaysActivity(userId: Long?, tripId: Long, tripUserId: Long?, tripKey: String?)
}

interface ProTripsInteractor {
    fun loadedOtherUsers(users: List<User>)
    fun startTripDaysActivity(userId: Long, tripId: Long, tripUserId: Long?)
    fun showTripLoadingError()
}

interface ProTripsListInteractor
