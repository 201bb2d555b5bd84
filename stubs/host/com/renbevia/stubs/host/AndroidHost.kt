// Stand-in for the Android device that hosts the app: Robolectric plays Android. It starts the API
// stand-in on a data file, starts the launcher (LoginActivity) and prints the texts the screen shows.
// Given -Demail=... -Dpassword=..., it signs in through the form and prints the next screen too; with
// -Dscreen=proTrips that screen is ProTripsExampleActivity for the signed-in user instead.
package com.renbevia.stubs.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.stubs.api.ApiServer
import com.renbevia.travefycommon.globalContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Starts the API stand-in on the port of the app's api_base_url setting. */
fun startApiServer(dataJson: String) =
    ApiServer(dataJson, URL(globalContext.getString(R.string.api_base_url)).port).apply { start() }

/** Runs the main looper until the condition holds, while background work goes on. */
fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(10)
    }
}

/** The texts of the shown views, in screen order; an empty field shows its hint in brackets. */
fun View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    this is EditText && text.isEmpty() -> listOfNotNull(hint?.let { "[$it]" })
    this is TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotBlank() })
    else -> emptyList()
}

fun Activity.printScreen() {
    println("== ${javaClass.simpleName} ==")
    window.decorView.shownTexts().forEach { println(it) }
}

@RunWith(RobolectricTestRunner::class)
class AndroidHost {
    @Test
    fun start() {
        val server = startApiServer(java.io.File(System.getProperty("apiData", "stubs/api/sample-data.json")).readText())
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.printScreen()
            val email = System.getProperty("email") ?: return
            login.findViewById<EditText>(R.id.login_activity_edittext_email).setText(email)
            login.findViewById<EditText>(R.id.login_activity_edittext_password).setText(System.getProperty("password", ""))
            login.findViewById<View>(R.id.login_activity_button_signin).performClick()
            waitUntil { login.isFinishing || login.findViewById<TextView>(R.id.login_activity_textview_error).text.isNotEmpty() }
            var next = shadowOf(login).nextStartedActivity ?: return login.printScreen()
            if (System.getProperty("screen") == "proTrips") {
                next = Intent(login, ProTripsExampleActivity::class.java).putExtras(next)
            }
            @Suppress("UNCHECKED_CAST")
            val trips = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            Thread.sleep(1500)
            waitUntil { true }
            trips.printScreen()
        } finally {
            server.stop()
        }
    }
}
