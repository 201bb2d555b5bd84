/*
 * Registers with the push provider only while the private "push" preferences hold no token, and
 * stores the returned token there so later calls do nothing.
 */
package com.renbevia.servicesimpl.services.implementations

import android.content.Context
import com.renbevia.servicesimpl.services.PushService
import com.renbevia.stubs.push.PushProvider

class PushServiceImpl : PushService {
    override fun registerIfNecessary(context: Context) {
        val preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE)
        if (preferences.getString("token", null) == null) {
            preferences.edit().putString("token", PushProvider.register(context)).apply()
        }
    }
}
