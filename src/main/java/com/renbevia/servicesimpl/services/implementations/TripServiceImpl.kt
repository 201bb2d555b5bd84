/*
 * Serves trip data through a RestHttpClient and keeps the last fetched trip-report list in a
 * BehaviorSubject. refreshTripReports is the only writer: each successful response replaces the
 * list, and every monitor subscriber then gets it filtered to trips whose userIds include the
 * requested user. The subject has no initial value, so monitors emit nothing until the first
 * refresh succeeds. The other calls go straight to the server and leave the shared list alone.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.routes.TripReportsResponse
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.travefycommon.TripAuthorization
import com.renbevia.travefycommon.TripKeyAuthorization
import com.renbevia.travefycommon.UserAuthorizable
import rx.Observable
import rx.subjects.BehaviorSubject

class TripServiceImpl(private val client: RestHttpClient) : TripService {

    private val reports = BehaviorSubject.create<List<TripReport>>()

    /** The trip the user has open, or null while the trips list is shown. */
    var currentTripId: Long? = null
        private set

    override fun monitorTripReports(userId: Long) = monitorAllTripReports(userId)

    /**
     * Example: given reports with userIds [1, 2] and [3], monitoring user 1 yields only the first.
     * A report whose userIds is null counts as empty and never matches.
     */
    override fun monitorAllTripReports(userId: Long?): Observable<List<TripReport>> =
        reports.map { it.filter { report -> report.userIds.orEmpty().contains(userId) } }

    override fun refreshTripReports(userAuthorization: UserAuthorizable): Observable<List<TripReport>> =
        client.request("GET", "trip-reports", TripReportsResponse::class.java, token = userAuthorization.token)
            .map { it.tripReports.orEmpty() }
            .doOnNext { reports.onNext(it) }

    override fun setCurrentTripId(userId: Long?, tripId: Long?): Observable<Unit> {
        currentTripId = tripId
        return Observable.just(Unit)
    }

    override fun getTripUserIdAsync(tripId: Long, userId: Long): Observable<Long?> =
        client.request("GET", "trips/$tripId/trip-users/$userId", TripUser::class.java).map { it.tripUserId }

    override fun joinProTeamTrip(tripId: Long, userId: Long): Observable<TripUser> =
        client.request("POST", "trips/$tripId/join", TripUser::class.java, mapOf("userId" to userId))

    override fun getShareableLink(tripId: Long): Observable<String> =
        client.request("GET", "trips/$tripId/shareable-link", Map::class.java).map { it["url"] as String }

    /**
     * A key authorization sends no token and puts the key in the query, so the trip can be read
     * without a session. Any other authorization omits the token argument and leaves it to the
     * client's default.
     */
    override fun getTripAsync(tripAuthorization: TripAuthorization): Observable<TripReport> = when (tripAuthorization) {
        is TripKeyAuthorization -> client.request("GET", "trips/${tripAuthorization.tripId}?key=${tripAuthorization.tripKey}", TripReport::class.java, token = null)
        else -> client.request("GET", "trips/${tripAuthorization.tripId}", TripReport::class.java)
    }
}
