// Stand-in for the Intercom messaging SDK (not served by a registry): only what the app calls.
package io.intercom.android.sdk

class Intercom private constructor() {
    /** How many push messages were handed to Intercom. */
    var handledPushMessages = 0
        private set

    fun handlePushMessage() {
        handledPushMessages++
    }

    companion object {
        private val client = Intercom()

        @JvmStatic
        fun client() = client
    }
}
