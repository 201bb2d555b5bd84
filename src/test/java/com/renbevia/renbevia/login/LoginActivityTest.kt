/*
 * Robolectric tests for the sign-in screen, run against a stub API server that holds two users, of
 * whom user 1 is a sys-admin. They cover signing in with the form, a wrong password, a stored
 * session that skips the form, and sign-in by creep link, which works only while a sys-admin is
 * signed in. A successful path finishes the screen and starts the personal trips screen with the
 * session's UserAuthorization in the "userAuthorization" extra.
 */
package com.renbevia.renbevia.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.stubs.api.ApiServer
import com.renbevia.stubs.host.shownTexts
import com.renbevia.stubs.host.startApiServer
import com.renbevia.stubs.host.waitUntil
import com.renbevia.travefycommon.UserAuthorization
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = startApiServer("""{"users":[{"id":1,"username":"ann@example.com","password":"secret","fullName":"Ann Lee","isSysAdmin":true},{"id":2,"username":"bob@example.com","password":"secret","fullName":"Bob Roe"}]}""")
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun signsInWithTheFormAndOpensTheTrips() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Before any input, the fields show only their hints.
        assertEquals(listOf("[Email]", "[Password]", "Sign In"), activity.window.decorView.shownTexts())

        activity.findViewById<EditText>(R.id.login_activity_edittext_email).setText("ann@example.com")
        activity.findViewById<EditText>(R.id.login_activity_edittext_password).setText("secret")
        activity.findViewById<View>(R.id.login_activity_button_signin).performClick()
        // Sign-in runs asynchronously; finishing shows that it succeeded and moved on.
        waitUntil { activity.isFinishing }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PersonalTripsActivity::class.java.name, next.component!!.className)
        assertEquals(1L, (next.getSerializableExtra("userAuthorization") as UserAuthorization).userId)
    }

    private val users get() = ServiceLocator.userService
    /**
     * Signs in through the real service, which stores the session that the screen then finds.
     */
    private fun login(email: String) = users.login(email, "secret").toBlocking().single()
    /**
     * A null intent builds the activity with a default launch intent.
     */
    private fun launch(i: Intent? = null) = Robolectric.buildActivity(LoginActivity::class.java, i).setup().get()
    private fun error(a: LoginActivity) = a.findViewById<TextView>(R.id.login_activity_textview_error).text.toString()
    /**
     * Asserts that the trips screen was started and returns the user id it was started for.
     */
    private fun openedTripsFor(a: LoginActivity): Long {
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PersonalTripsActivity::class.java.name, next.component!!.className)
        return (next.getSerializableExtra("userAuthorization") as UserAuthorization).userId
    }

    @Test
    fun wrongPasswordStaysOnTheFormWithAnError() {
        val a = launch()
        a.findViewById<EditText>(R.id.login_activity_edittext_email).setText("ann@example.com")
        a.findViewById<EditText>(R.id.login_activity_edittext_password).setText("wrong")
        a.findViewById<View>(R.id.login_activity_button_signin).performClick()
        waitUntil { error(a).isNotEmpty() }
        // The typed values stay and the error text is added after the button.
        assertEquals(listOf("ann@example.com", "wrong", "Sign In", "Wrong email or password."), a.window.decorView.shownTexts())
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
        // A failed login stores no session.
        assertNull(users.loggedInAuthorization)
    }

    @Test
    fun storedSessionGoesStraightToTheTrips() {
        login("bob@example.com")
        val a = launch()
        // With a stored session, the screen finishes during setup, before any input.
        assertTrue(a.isFinishing)
        assertEquals(2L, openedTripsFor(a))
    }

    @Test
    fun creepLinkSignsInAsTheNamedUserOnlyForASysAdmin() {
        val link = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
        login("bob@example.com")
        // User 2 is not a sys-admin, so the creep request fails and the session stays with user 2.
        val refused = launch(link.putExtra("creepLink", "https://renbevia.example/creep/ann@example.com"))
        waitUntil { error(refused).isNotEmpty() }
        assertEquals("Couldn't sign in. Please try again.", error(refused))
        assertFalse(refused.isFinishing)
        assertEquals(2L, users.loggedInAuthorization!!.userId)
        login("ann@example.com")
        // Signed in as sys-admin user 1, the link naming user 2 replaces the session with user 2's
        // and opens user 2's trips.
        val a = launch(link.putExtra("creepLink", "https://renbevia.example/creep/bob@example.com"))
        waitUntil { a.isFinishing }
        assertEquals(2L, openedTripsFor(a))
        assertEquals(2L, users.loggedInAuthorization!!.userId)
    }
}
