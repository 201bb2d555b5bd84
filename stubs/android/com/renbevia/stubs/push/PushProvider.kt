// Stand-in for the push-notification provider: hands out a device token per registration.
package com.renbevia.stubs.push

import android.content.Context
import java.util.UUID

object PushProvider {
    /** Every token handed out, in order. */
    val registeredTokens = mutableListOf<String>()

    fun register(context: Context): String = UUID.randomUUID().toString().also { registeredTokens += it }
}
