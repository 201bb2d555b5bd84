/*
 * Declares the service contracts that the app's screens call for sessions and users, trip reports
 * and push registration. Apart from push registration, every operation returns an RxJava 1
 * Observable, so callers subscribe to run it and get results or errors through it. Requests made
 * on someone's behalf take a UserAuthorizable or a TripAuthorization. The monitor methods emit the
 * cached state and then later changes, not a single answer.
 */
package com.renbevia.servicesimpl.services

import android.content.Context
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.FetchResult
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.travefycommon.TripAuthorization
import com.renbevia.travefycommon.UserAuthorizable
import com.renbevia.travefycommon.UserAuthorization
import rx.Observable

interface UserService {
    /** The stored session, or null when no one is signed in. */
    val loggedInAuthorization: UserAuthorization?
    fun login(username: String, password: String): Observable<UserAuthorization>
    /** Signs a sys-admin in as the user that the link names. */
    fun creepIn(link: String): Observable<UserAuthorization>
    fun logout(): Observable<Unit>
    /** Emits the known user (null until fetched) and every later change. */
    fun monitorUserAsync(userId: Long): Observable<User?>
    /**
     * Emits once at launch: null at once when no session is stored, otherwise the signed-in user
     * as soon as it is known.
     */
    fun appStartupOnlyFindLoggedInAsync(): Observable<User?>
    fun refreshUser(userId: Long, userAuthorization: UserAuthorizable): Observable<User>
    fun getUsersAsync(userIds: List<Long>, userAuthorization: UserAuthorizable, fetchType: FetchType): Observable<FetchResult<List<User>>>
    /**
     * A null imagePath saves only the text fields and keeps the current picture.
     */
    fun saveUser(userAuthorization: UserAuthorizable, fullName: String, username: String, imagePath: String?): Observable<User>
    fun deleteUser(userId: Long): Observable<Unit>
}

interface TripService {
    fun monitorTripReports(userId: Long): Observable<List<TripReport>>
    fun monitorAllTripReports(userId: Long?): Observable<List<TripReport>>
    fun refreshTripReports(userAuthorization: UserAuthorizable): Observable<List<TripReport>>
    /** Takes effect when called; the observable only reports it. */
    fun setCurrentTripId(userId: Long?, tripId: Long?): Observable<Unit>
    fun getTripUserIdAsync(tripId: Long, userId: Long): Observable<Long?>
    fun joinProTeamTrip(tripId: Long, userId: Long): Observable<TripUser>
    fun getShareableLink(tripId: Long): Observable<String>
    fun getTripAsync(tripAuthorization: TripAuthorization): Observable<TripReport>
}

interface PushService {
    /** Registers this install for push once. */
    fun registerIfNecessary(context: Context)
}
