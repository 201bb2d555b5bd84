/*
 * Keeps the signed-in session in SharedPreferences and one BehaviorSubject per user id as an
 * in-memory cache, which every server response feeds through cache. login and creepIn store the
 * returned userId and token, loggedInAuthorization reads them back and logout clears them. Screens
 * observe a user with monitorUserAsync, which starts at most one background fetch per id.
 * refreshUser, getUsersAsync, saveUser and deleteUser push their results into the same subjects,
 * so every observer sees each change.
 */
package com.renbevia.servicesimpl.services.implementations

import android.content.SharedPreferences
import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.FetchResult
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.repositoriesimpl.routes.UpdateUserParams
import com.renbevia.repositoriesimpl.routes.UpdateUserParamsHolder
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.UserAuthorizable
import com.renbevia.travefycommon.UserAuthorization
import rx.Observable
import rx.subjects.BehaviorSubject
import java.io.File

class UserServiceImpl(private val client: RestHttpClient, private val session: SharedPreferences) : UserService {

    /**
     * Subjects are created on first use and never removed. Each starts with null, so a monitor
     * emits at once even before a fetch.
     */
    private val users = HashMap<Long, BehaviorSubject<User?>>()

    /**
     * Ids whose fetch has already been started, so that monitorUserAsync does not fetch the same
     * user twice; it is guarded by its own lock.
     */
    private val fetched = HashSet<Long>()

    /**
     * The lock keeps concurrent callers from creating two subjects for one id; getOrPut hands
     * every later caller the same subject.
     */
    private fun subject(userId: Long) = synchronized(users) { users.getOrPut(userId) { BehaviorSubject.create(null as User?) } }

    /**
     * Requires a non-null id. It returns the same user after publishing it, so it can sit inside a
     * map.
     */
    private fun cache(user: User) = user.also { subject(it.id!!).onNext(it) }

    override val loggedInAuthorization: UserAuthorization?
        get() = session.getString("token", null)?.let { UserAuthorization(session.getLong("userId", 0), it) }

    private fun store(authorization: UserAuthorization) = authorization.also {
        session.edit().putLong("userId", it.userId).putString("token", it.token).apply()
    }

    override fun login(username: String, password: String): Observable<UserAuthorization> =
        client.request("POST", "sessions", UserAuthorization::class.java, mapOf("username" to username, "password" to password), null)
            .map { store(it) }

    override fun creepIn(link: String): Observable<UserAuthorization> =
        client.request("POST", "sessions/creep", UserAuthorization::class.java, mapOf("link" to link)).map { store(it) }

    /**
     * fromCallable clears the session only on subscription, so a logout that is never subscribed
     * leaves the session in place.
     */
    override fun logout(): Observable<Unit> = Observable.fromCallable { session.edit().clear().apply() }

    override fun monitorUserAsync(userId: Long): Observable<User?> = subject(userId).also { known ->
        // A user no screen has fetched yet is fetched once with the stored session
        val authorization = loggedInAuthorization
        // fetched.add returns false for an id that is already claimed, which is what makes the
        // fetch happen once. A known user or a missing session skips the fetch entirely.
        if (known.value == null && authorization != null && synchronized(fetched) { fetched.add(userId) }) {
            refreshUser(userId, authorization).subscribe({}, { RenbeviaLog.e("Failed to fetch user $userId: ${it.localizedMessage}") })
        }
    }

    override fun appStartupOnlyFindLoggedInAsync(): Observable<User?> {
        val authorization = loggedInAuthorization ?: return Observable.just(null)
        // first() completes after the first non-null user, so this waits until some fetch fills
        // the signed-in user's subject.
        return subject(authorization.userId).filter { it != null }.first()
    }

    /** A refresh under way counts as the fetch that monitorUserAsync would otherwise start. */
    override fun refreshUser(userId: Long, userAuthorization: UserAuthorizable): Observable<User> =
        client.request("GET", "users/$userId", User::class.java, token = userAuthorization.token).map { cache(it) }
            .doOnSubscribe { synchronized(fetched) { fetched.add(userId) } }

    override fun getUsersAsync(userIds: List<Long>, userAuthorization: UserAuthorizable, fetchType: FetchType): Observable<FetchResult<List<User>>> {
        val cached = userIds.mapNotNull { subject(it).value }
        // Example: for ids [1, 2] with only user 1 cached, both ids go to the server; the network
        // is skipped only when every id is cached.
        if (cached.size == userIds.size) return Observable.just(FetchResult(cached))
        return client.request("GET", "users?ids=${userIds.joinToString(",")}", Array<User>::class.java, token = userAuthorization.token)
            .map { FetchResult(it.map { user -> cache(user) }) }
    }

    override fun saveUser(userAuthorization: UserAuthorizable, fullName: String, username: String, imagePath: String?): Observable<User> {
        val userId = userAuthorization.userId
        // defer reads the file only on subscription, so nothing is read or uploaded if the save is
        // never subscribed.
        val imageUrl = if (imagePath == null) Observable.just(null) else Observable.defer {
            client.request("PUT", "users/$userId/picture", Map::class.java, File(imagePath).readBytes(), userAuthorization.token)
                .map { it["imageUrl"] as String? }
        }
        // concatMap runs the profile update after the picture upload and passes it the returned
        // URL, or null when there is no new picture.
        return imageUrl.concatMap {
            client.request("PUT", "users/$userId", User::class.java,
                UpdateUserParamsHolder(UpdateUserParams(userId, fullName, username, it)), userAuthorization.token)
        }.map { cache(it) }
    }

    override fun deleteUser(userId: Long): Observable<Unit> =
        client.request("DELETE", "users/$userId", Unit::class.java).doOnNext { subject(userId).onNext(null) }
}
