/*
 * Tests the pro trips list: ProTripsListFragment hosted in ProTripsExampleActivity, its child
 * ProTripsFragment pages (the first holding active trips, the second archived ones), and
 * ProTripsPresenter for joining and web links. start() builds the in-memory server from trip JSON
 * made by trip() with dates from d(), signs user 1 in and launches the activity with the
 * authorization as the userAuthorization extra, so it must run before any helper that reads
 * activity. Rows are read from the RecyclerView's attached children, and only laid-out rows count,
 * hence the tall h1500dp screen. Tests poll with waitUntil while the app loads over HTTP.
 */
package com.renbevia.renbevia.trips

import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.implementations.TripServiceImpl
import com.renbevia.stubs.api.ApiServer
import com.renbevia.stubs.host.ProTripsExampleActivity
import com.renbevia.stubs.host.shownTexts
import com.renbevia.stubs.host.startApiServer
import com.renbevia.stubs.host.waitUntil
import com.renbevia.stubs.push.PushProvider
import com.renbevia.travefycommon.TripUserAuthorization
import io.intercom.android.sdk.Intercom
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration.ofMillis
import java.util.*

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class ProTripsListFragmentTest {
    private lateinit var server: ApiServer
    private lateinit var activity: ProTripsExampleActivity
    // Lazy, so it is read once Robolectric's application exists; paths are appended straight after
    // it, so it has to end with a slash.
    private val url by lazy { RuntimeEnvironment.getApplication().getString(R.string.api_base_url) }
    private val pic by lazy { url + "pictures/p.png" }

    // An ISO timestamp in UTC, days from now: d(-6) is six times 86400000 ms before the current
    // time. A Long literal keeps the product from overflowing Int.
    private fun d(days: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(System.currentTimeMillis() + days * 86400000L))

    // By default user 1 is a member with a trip-user id equal to the trip id, and a null end
    // becomes a JSON null: trip(21, "Oslo", null) gives "dateEnd":null and "tripUsers":{"1":21}.
    private fun trip(id: Int, name: String, end: String?, users: String = """"1":$id""") =
        """{"id":$id,"name":"$name","tripKey":"k$id","dateEnd":${end?.let { "\"$it\"" }},"tripUsers":{$users}}"""

    // User 2 has no password, so the server never signs it in; it only serves as another member
    // with a picture.
    private fun start(vararg trips: String) {
        server = startApiServer("""{"users":[{"id":1,"username":"ann@example.com","password":"secret","fullName":"Ann Lee"},
            {"id":2,"username":"bob","fullName":"Bob","imageUrl":"$pic"}],"trips":[${trips.joinToString(",")}]}""")
        // Stored under the name pic points to, so trip and host images both load.
        server.pictures["p.png"] = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR4nGNgYAAAAAMAAWgmWQ0AAAAASUVORK5CYII=")
        val auth = ServiceLocator.userService.login("ann@example.com", "secret").toBlocking().single()
        activity = Robolectric.buildActivity(ProTripsExampleActivity::class.java, Intent().putExtra("userAuthorization", auth)).setup().get()
    }

    private val list get() = activity.supportFragmentManager.fragments[0] as ProTripsListFragment
    // Child fragments in page order: index 0 active, index 1 archived.
    private fun page(i: Int) = list.childFragmentManager.fragments[i] as ProTripsFragment
    private fun rows(i: Int) = page(i).requireView().findViewById<RecyclerView>(R.id.trips_fragment_recyclerview)
        .let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun names(i: Int) = rows(i).map { it.shownTexts()[0] }
    // A new presenter on the first page for each call.
    private fun presenter() = ProTripsPresenter(page(0))
    private fun started() = shadowOf(activity).nextStartedActivity

    @After
    fun stop() = server.stop()

    @Test
    fun listsTripsOnActiveAndArchivedPagesAndOpensOne() {
        // Lisbon has future dates, activity two days ago and two members. Oslo ended six days ago
        // and stays active while Rome, eight days ago, is archived, so the cut-off lies between
        // those ages. Paris has no end date, and Nope is left out because user 1 is not among its
        // members.
        start("""{"id":20,"name":"Lisbon","tripKey":"k20","imageUrl":"$pic","dateStart":"2099-06-03T00:00:00Z","dateEnd":"2099-06-09T00:00:00Z",
            "lastActivity":"${d(-2)}","tripUsers":{"1":100,"2":101}}""",
            trip(21, "Oslo", d(-6)), trip(22, "Rome", d(-8)), trip(23, "Paris", null), trip(24, "Nope", null, """"2":24"""))
        waitUntil { rows(0).size == 3 && rows(1).size == 1 }
        assertEquals(listOf("Lisbon", "Oslo", "Paris"), names(0))
        assertEquals(listOf("Rome"), names(1))
        val lisbon = rows(0)[0]
        // Lisbon has two members but reads with 1 person, so the count leaves out the signed-in
        // user; Oslo, with only that user, shows 0 people.
        assertEquals(listOf("Lisbon", "Jun 3, 2099 - Jun 9, 2099", "with 1 person", "2 days ago"), lisbon.shownTexts())
        // Oslo has no dateStart and no lastActivity, so it shows neither a date range nor an
        // activity line.
        assertEquals(listOf("Oslo", "with 0 people"), rows(0)[1].shownTexts())
        // Picasso hands results over after a 200 ms batch delay, so the clock must move
        waitUntil { shadowOf(getMainLooper()).idleFor(ofMillis(250)); listOf(R.id.protrips_trip_listitem_imageview_trip, R.id.protrips_trip_listitem_imageview_host)
            .all { lisbon.findViewById<ImageView>(it).drawable != null } }
        lisbon.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = started()
        assertEquals(TripDaysActivity::class.java.name, next.component!!.className)
        // Trip id 20, user id 1, and trip-user id 100 from Lisbon's "1":100.
        assertEquals(TripUserAuthorization(20, 1, 100), next.getSerializableExtra("tripAuthorization"))
        assertEquals(20L, (ServiceLocator.tripService as TripServiceImpl).currentTripId)
    }

    @Test
    fun pullToRefreshReloadsAndStopsTheSpinner() {
        start(trip(20, "Lisbon", null))
        waitUntil { names(0) == listOf("Lisbon") }
        // The server keeps live objects, so the rename shows on the next load.
        server.trips[20]!!.name = "Porto"
        val swipe = list.requireView().findViewById<SwipeRefreshLayout>(R.id.pro_trips_list_fragment_swiperefresh)
        // the listener a finished pull gesture calls
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The listener is expected to reload and then end the spinner itself.
        waitUntil { !swipe.isRefreshing }
        assertEquals(listOf("Porto"), names(0))
    }

    @Test
    fun joinsATripAndOpensItAndViewsItOnTheWeb() {
        // Berlin lists only user 2, so user 1's list shows Lisbon alone.
        start(trip(20, "Lisbon", null), trip(25, "Berlin", null, """"2":7"""))
        waitUntil { rows(0).size == 1 }
        // The presenter dismisses this dialog when the join ends, which the test waits for.
        val dialog = AlertDialog.Builder(activity).setMessage("Joining").show()
        presenter().joinTripAndSelect(25, 1, dialog)
        waitUntil { !dialog.isShowing }
        // The server gives a new member the highest trip-user id held on any trip plus one:
        // Lisbon's 20 and Berlin's 7 give 21.
        assertEquals(TripUserAuthorization(25, 1, 21), started().getSerializableExtra("tripAuthorization"))
        assertEquals(25L, (ServiceLocator.tripService as TripServiceImpl).currentTripId)
        assertEquals(21L, server.trips[25]!!.tripUsers[1])
        // The server builds the share URL from the request's Host header, so it equals url plus
        // share/k25 only while that header matches api_base_url.
        presenter().viewOnWeb(25)
        // The browser intent is started on the application, not on the activity.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        val web = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(url + "share/k25", web.dataString)
    }

    @Test
    fun aRefusedJoinShowsTheTripLoadingError() {
        start(trip(20, "Lisbon", null))
        waitUntil { rows(0).size == 1 }
        val dialog = AlertDialog.Builder(activity).setMessage("Joining").show()
        // No trip 99 exists, so the server refuses the join with a 404.
        presenter().joinTripAndSelect(99, 1, dialog)
        waitUntil { !dialog.isShowing }
        waitUntil { "Couldn't load that trip. Please try again." in activity.window.decorView.shownTexts() }
        assertNull(started())
    }

    @Test
    fun aTripWithoutTripUserIdLooksItUpFromTheServer() {
        // A null trip-user id makes the report carry no currentTripUserId for user 1.
        start(trip(20, "Lisbon", null, """"1":null"""))
        waitUntil { rows(0).size == 1 }
        // Set after the list loaded, so the 55 can only come from a fresh lookup on tap.
        server.trips[20]!!.tripUsers[1] = 55 // listed without one, known to the server by the tap
        rows(0)[0].performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(TripUserAuthorization(20, 1, 55), started().getSerializableExtra("tripAuthorization"))
    }

    @Test
    fun registersPushOncePerInstallAndHandsPushToIntercom() {
        // The counters live in singletons shared by all tests, so only their growth is compared.
        val tokens = PushProvider.registeredTokens.size
        val handled = Intercom.client().handledPushMessages
        start()
        assertEquals(tokens + 1, PushProvider.registeredTokens.size)
        assertEquals(handled + 1, Intercom.client().handledPushMessages)
        // A second launch with the same intent registers no new token but hands Intercom another
        // push.
        Robolectric.buildActivity(ProTripsExampleActivity::class.java, activity.intent).setup()
        assertEquals(tokens + 1, PushProvider.registeredTokens.size)
        assertEquals(handled + 2, Intercom.client().handledPushMessages)
    }
}

