/*
 * Tests the navigation drawer of PersonalTripsActivity under Robolectric, against an in-memory API
 * server that each test gets fresh with a single user. open() signs that user in through
 * ServiceLocator.userService, blocking on the Rx result, and builds the activity with the returned
 * authorization, or with null for the signed-out drawer. Tests pick menu items by id, answer
 * AlertDialogs found through ShadowDialog, and poll with waitUntil for results that arrive later,
 * such as the finishing activity, the next started activity and the cleared session. Changes to
 * the server's maps before or after open() decide what the app sees.
 */
package com.renbevia.renbevia.trips

import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.drawable.BitmapDrawable
import android.view.Menu
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renbevia.renbevia.R
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.stubs.api.ApiServer
import com.renbevia.stubs.host.shownTexts
import com.renbevia.stubs.host.startApiServer
import com.renbevia.stubs.host.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit.MILLISECONDS
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PersonalTripsDrawerTest {
    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        // The server listens on the port of the app's api_base_url, so the app under test talks to
        // it; user id 1 is the account open() signs in with.
        server = startApiServer("""{"users":[{"id":1,"username":"ann@example.com","password":"secret","fullName":"Ann Lee"}]}""")
    }

    /**
     * Every test's server binds the same api_base_url port, so it has to be released here before
     * the next test starts one.
     */
    @After
    fun stopServer() = server.stop()

    /**
     * A getter, so every use reads whatever ServiceLocator holds at that moment.
     */
    private val users get() = ServiceLocator.userService
    private fun open(signedIn: Boolean = true): PersonalTripsActivity {
        // toBlocking().single() waits for the login's one result; a null authorization opens the
        // signed-out variant of the screen.
        val auth = if (signedIn) users.login("ann@example.com", "secret").toBlocking().single() else null
        val intent = PersonalTripsActivity.defaultIntent(RuntimeEnvironment.getApplication(), auth)
        return Robolectric.buildActivity(PersonalTripsActivity::class.java, intent).setup().get()
    }
    private val PersonalTripsActivity.menu: Menu get() = navigationView.menu
    /**
     * Titles in menu order; tests compare whole lists, so an extra or missing item fails them.
     */
    private fun Menu.titles() = (0 until size()).map { getItem(it).title.toString() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogTexts() = dialog().window!!.decorView.shownTexts()
    /**
     * nextStartedActivity removes the intent it returns, so a second call sees the next one or
     * null.
     */
    private fun PersonalTripsActivity.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun drawerShowsTheUserAndLogsOut() {
        // Set before open() so the header loads the picture from this server's pictures map.
        server.users[1L]!!.imageUrl = "http://localhost:${server.port}/pictures/ann.png"
        // A real 4x4 PNG written with ImageIO, so the header gets a decodable bitmap.
        server.pictures["ann.png"] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val a = open()
        val header = a.navigationView.getHeaderView(0)
        val name = header.findViewById<TextView>(R.id.drawer_header_textview_name)
        val picture = header.findViewById<ImageView>(R.id.drawer_header_imageview)
        // Picasso delivers after a delay on the fake clock
        waitUntil { ShadowLooper.idleMainLooper(50, MILLISECONDS); (picture.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals("Ann Lee", name.text.toString())
        assertEquals("ann@example.com", header.findViewById<TextView>(R.id.drawer_header_textview_email).text.toString())
        // no login, test-crash, trip-plans or Admin item
        assertEquals(listOf("Delete Account", "Log Out"), a.menu.titles())
        // Runs the item's action as a tap would.
        a.menu.performIdentifierAction(R.id.menu_drawer_personal_logout, 0)
        // Logging out finishes the activity only after asynchronous work, hence the wait.
        waitUntil { a.isFinishing }
        assertEquals(LoginActivity::class.java.name, a.started())
        assertNull(users.loggedInAuthorization)
    }

    @Test
    fun deleteAccountAsksFirstAndReportsAFailure() {
        val a = open()
        // With user 1 gone, the server no longer resolves the session token to a user, so the
        // deletion fails and the app shows its failure dialog.
        val ann = server.users.remove(1L)!!
        // Opens the confirmation and accepts it; used once for the failing attempt and once for
        // the successful one.
        fun delete() {
            a.menu.performIdentifierAction(R.id.menu_drawer_delete_account, 0)
            assertTrue("Are You Sure You Want To Delete Your Account?" in dialogTexts())
            dialog().getButton(BUTTON_POSITIVE).performClick()
        }
        delete()
        waitUntil { "Account Deletion Failed" in dialogTexts() }
        // After the failure nothing is started and the session stays.
        assertNull(a.started())
        assertNotNull(users.loggedInAuthorization)
        // The old token still maps to id 1 in the server's sessions, so putting the user back
        // makes the retry succeed.
        server.users[1L] = ann
        delete()
        // Peeks rather than consuming, so started() below still finds the intent.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, a.started())
        assertFalse(1L in server.users)
        assertNull(users.loggedInAuthorization)
    }

    @Test
    fun signedOutDrawerOffersOnlyLogin() {
        val a = open(signedIn = false)
        assertEquals(listOf("Login or create account"), a.menu.titles())
        a.menu.performIdentifierAction(R.id.menu_drawer_login_or_create_account, 0)
        assertEquals(LoginActivity::class.java.name, a.started())
    }

    @Test
    fun sysAdminGetsTheAdminItemThatCreepsInWithTheTypedLink() {
        // The sys-admin flag reaches the app through the user JSON the server returns.
        server.users[1L]!!.isSysAdmin = true
        val a = open()
        // The Admin item appears only after open() returns, under the activity's own
        // ADMIN_MENU_ID, so the test waits for it.
        waitUntil { a.menu.findItem(a.ADMIN_MENU_ID) != null }
        assertEquals(listOf("Delete Account", "Log Out", "Admin"), a.menu.titles())
        a.menu.performIdentifierAction(a.ADMIN_MENU_ID, 0)
        // The typed-link field is the first child of the dialog's custom-view container.
        val input = dialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
        input.setText("https://renbevia.example/creep/bob")
        dialog().getButton(BUTTON_POSITIVE).performClick()
        waitUntil { a.isFinishing }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The typed link travels to LoginActivity as the creepLink extra.
        assertEquals("https://renbevia.example/creep/bob", next.getStringExtra("creepLink"))
    }
}
