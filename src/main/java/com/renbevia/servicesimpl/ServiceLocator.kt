/*
 * Acts as a global holder for the three services. start builds them once over a shared REST client
 * whose bearer token is read from the "session" preferences. The Application calls start in
 * onCreate, before any screen reads a service.
 */
package com.renbevia.servicesimpl

import android.content.Context
import com.renbevia.renbevia.R
import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.servicesimpl.services.PushService
import com.renbevia.servicesimpl.services.TripService
import com.renbevia.servicesimpl.services.UserService
import com.renbevia.servicesimpl.services.implementations.PushServiceImpl
import com.renbevia.servicesimpl.services.implementations.TripServiceImpl
import com.renbevia.servicesimpl.services.implementations.UserServiceImpl

/** Holds the app's services; the Application starts them. */
object ServiceLocator {
    /**
     * Reading any service before start has run throws UninitializedPropertyAccessException.
     */
    lateinit var userService: UserService
    lateinit var tripService: TripService
    lateinit var pushService: PushService

    fun start(context: Context) {
        val session = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        // The lambda reads the token on each request call, so a token saved later is used without
        // a restart, and a missing token sends no Authorization header.
        val client = RestHttpClient(context.getString(R.string.api_base_url)) { session.getString("token", null) }
        // The user service receives the same preferences that the client reads its token from.
        userService = UserServiceImpl(client, session)
        tripService = TripServiceImpl(client)
        pushService = PushServiceImpl()
    }
}
