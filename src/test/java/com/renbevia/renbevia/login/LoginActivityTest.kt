package com.renbevia.renbevia.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.stubs.api.ApiServer
import com.renbevia.stubs.host.shownTexts
import com.renbevia.stubs.host.startApiServer
import com.renbevia.stubs.host.waitUntil
import com.renbevia.travefycommon.UserAuthorization
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = startApiServer("""{"users":[{"id":1,"username":"ann@example.com","password":"secret","fullName":"Ann Lee"}]}""")
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun signsInWithTheFormAndOpensTheTrips() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(listOf("[Email]", "[Password]", "Sign In"), activity.window.decorView.shownTexts())

        activity.findViewById<EditText>(R.id.login_activity_edittext_email).setText("ann@example.com")
        activity.findViewById<EditText>(R.id.login_activity_edittext_password).setText("secret")
        activity.findViewById<View>(R.id.login_activity_button_signin).performClick()
        waitUntil { activity.isFinishing }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PersonalTripsActivity::class.java.name, next.component!!.className)
        assertEquals(1L, (next.getSerializableExtra("userAuthorization") as UserAuthorization).userId)
    }
}
