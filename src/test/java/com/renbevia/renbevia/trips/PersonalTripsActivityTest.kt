/*
 * Robolectric tests for the personal trips screen, which sorts the signed-in user's trips into
 * Active, Past and Canceled pages. open starts one stub server per test on first use, with five
 * users and the given trip JSON, signs in when an email is given and builds the activity. t builds
 * one trip's JSON, and the row, name and picture helpers lay out the RecyclerView so that its rows
 * exist to inspect. Tests change server data under the server's lock and then pull to refresh,
 * checking that the pages, member avatars, sorting, search and current trip follow.
 */
package com.renbevia.renbevia.trips

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.services.implementations.TripServiceImpl
import com.renbevia.stubs.api.ApiServer
import com.renbevia.stubs.host.shownTexts
import com.renbevia.stubs.host.startApiServer
import com.renbevia.stubs.host.waitUntil
import com.renbevia.travefycommon.TripKeyAuthorization
import com.renbevia.travefycommon.TripUserAuthorization
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PersonalTripsActivityTest {
    /**
     * Nullable so that open can reuse one server when a test opens the screen twice.
     */
    private var server: ApiServer? = null
    /**
     * Both signed-in users' imageUrl points here, where the stub serves p.png.
     */
    private val pic = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "pictures/p.png"

    @After
    fun stopServer() { server?.stop() }

    /**
     * Formats the time that lies the given number of hours from now in UTC; negative hours give a
     * time in the past.
     */
    private fun iso(hours: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(System.currentTimeMillis() + hours * 3600000L))

    /**
     * Example: t(10, "Lisbon") gives id 10, name Lisbon and tripUsers {"1":110}, so user 1 is a
     * member with trip-user id 100 plus the trip id. x inserts extra fields and must end with a
     * comma; a null name is written as JSON null.
     */
    private fun t(id: Int, name: String?, x: String = "", m: String = "\"1\":${100 + id}") =
        """{"id":$id,"name":${name?.let { "\"$it\"" }},$x"tripUsers":{$m}}"""

    private fun open(trips: String, email: String? = "ann@example.com", recreate: Boolean = false): PersonalTripsActivity {
        // ?: keeps the first server, so later calls only sign in and build another activity.
        server = server ?: startApiServer("""{"users":[
            {"id":1,"username":"ann@example.com","password":"secret","fullName":"Ann Lee","imageUrl":"$pic"},
            {"id":2,"username":"bob@example.com","password":"secret","fullName":"Bob Ray","imageUrl":"$pic"},
            {"id":3,"fullName":"Cy Van Dee","iconColor":"#FF0000"},{"id":4},{"id":5}],"trips":[$trips]}""").apply {
            // The stub serves these bytes as p.png for the signed-in users' pictures.
            pictures["p.png"] = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
        }
        // A null email opens the screen with no session.
        val auth = email?.let { ServiceLocator.userService.login(it, "secret").toBlocking().single() }
        val intent = PersonalTripsActivity.defaultIntent(RuntimeEnvironment.getApplication(), auth)
        // recreate rebuilds the activity after setup, so a test can check that the pages survive
        // it.
        return Robolectric.buildActivity(PersonalTripsActivity::class.java, intent).setup().apply { if (recreate) recreate() }.get()
    }

    private fun PersonalTripsActivity.fragment(i: Int) =
        (findViewById<ViewPager>(R.id.trips_activity_viewpager).adapter as FragmentPagerAdapter).getItem(i) as PersonalTripsFragment
    private fun PersonalTripsActivity.page(i: Int) = fragment(i).requireView()

    private fun PersonalTripsActivity.rows(i: Int) = page(i).findViewById<RecyclerView>(R.id.trips_fragment_recyclerview).run {
        // Measuring and laying out at 1000 by 5000 px creates the child rows that the helpers
        // read.
        measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(5000, EXACTLY)); layout(0, 0, 1000, 5000)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun PersonalTripsActivity.names(i: Int) = rows(i).map { it.findViewById<TextView>(R.id.trips_trip_listitem_textview_name).text.toString() }
    private val PersonalTripsActivity.menu get() = findViewById<Toolbar>(R.id.toolbar).menu
    /**
     * True when the image view is shown and holds a decoded bitmap.
     */
    private fun View.pic(id: Int) = findViewById<ImageView>(id).run { isShown && (drawable as? BitmapDrawable)?.bitmap != null }

    private fun PersonalTripsActivity.pull() {
        val s = findViewById<SwipeRefreshLayout>(R.id.trips_activity_swiperefresh)
        // Reads the private listener by reflection so that a refresh can be fired as a swipe would
        // fire it.
        val l = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(s)
        s.isRefreshing = true
        (l as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait ends when the screen clears the spinner after its refresh.
        waitUntil { !s.isRefreshing }
    }

    @Test
    fun listsTheUsersTripsOnThreePagesAndRefreshes() {
        val a = open(listOf(
            t(10, "Lisbon", """"dateStart":"2099-06-28T00:00:00Z","dateEnd":"2099-07-02T00:00:00Z","lastActivity":"${iso(-72)}",""", "\"1\":100,\"2\":101,\"3\":102"),
            t(11, "Oslo", """"dateStart":"2020-06-03T00:00:00Z","dateEnd":"2020-06-09T00:00:00Z",""", "\"1\":103,\"2\":104"),
            t(12, "Rome", """"isCanceled":true,"dateEnd":"2099-01-01T00:00:00Z","""),
            t(13, "Nice", """"isCanceled":true,"dateEnd":"2020-01-01T00:00:00Z",""", "\"1\":1,\"2\":2,\"3\":3,\"4\":4,\"5\":5")).joinToString(","))
        assertEquals(listOf("Active", "Past", "Canceled"), a.findViewById<View>(R.id.trips_activity_slidingtablayout).shownTexts())
        val cards = { (0..2).map { p -> a.rows(p).map { it.shownTexts() } } }
        // Lisbon ends in the future, so it is Active, and its activity 72 hours ago reads "3 days
        // ago". Its members are users 1 to 3, so "with 2 people" counts everyone but the viewer,
        // and CD is user 3's initials badge. Oslo ended long ago, so it is Past; Rome and Nice are
        // canceled and go to Canceled whatever their end dates.
        val expected = listOf(
            listOf(listOf("Lisbon", "June 28 - July 2, 2099", "3 days ago", "CD", "with 2 people")),
            listOf(listOf("Oslo", "June 3 - 9, 2020", "with 1 person")),
            listOf(listOf("Rome", "with 0 people"), listOf("Nice", "CD", "with 4 people")))
        // Besides the texts, waits for the user's own picture and the first member's picture to
        // load.
        waitUntil { cards() == expected && a.rows(0)[0].pic(R.id.trips_trip_listitem_imageview_user) && a.rows(0)[0].pic(R.id.trips_trip_listitem_imageview_person_1) }
        val cd = a.rows(0)[0].findViewById<TextView>(R.id.trips_trip_listitem_iconview_person_2)
        // User 3 has no picture, so its initials sit on a shape drawn in its red icon color.
        assertEquals(Color.RED, (cd.background as ShapeDrawable).paint.color)
        // In Nice's row only the first member slot, user 2, shows a picture; the other members
        // have none.
        assertEquals(listOf(true, false, false), listOf(R.id.trips_trip_listitem_imageview_person_1, R.id.trips_trip_listitem_imageview_person_2, R.id.trips_trip_listitem_imageview_person_3).map { a.rows(2)[1].pic(it) })
        // Edits the stub's data under its lock.
        synchronized(server!!) { server!!.trips[11]!!.name = "Bergen" }
        a.pull()
        assertEquals(listOf("Bergen", "June 3 - 9, 2020", "with 1 person"), cards()[1][0])
        // Refreshing leaves the Active page unchanged.
        assertEquals(expected[0], cards()[0])
    }

    @Test
    fun showsTheEmptyListWithoutTripsOrUser() {
        // Without a session, all three pages show the empty state even though a trip exists.
        val none = open(t(10, "Lisbon", m = "\"2\":100"), null)
        waitUntil { (0..2).all { none.page(it).shownTexts() == listOf("No trips yet", "There's nothing here yet.") } }
        // Reuses the server and signs in as user 2, who is a member of trip 10 through tripUsers
        // {"2":100}.
        val bob = open("", "bob@example.com")
        waitUntil { bob.names(0) == listOf("Lisbon") }
        synchronized(server!!) { server!!.trips[10]!!.tripUsers.clear() }
        bob.pull()
        // Emptying the members and refreshing drops the trip, and the empty state of a signed-in
        // user has its own wording.
        assertEquals(listOf("No trips yet", "Trips you plan or join show up here."), bob.page(0).shownTexts())
    }

    @Test
    fun searchesAndSortsFromTheMenu() {
        val y = "\"dateEnd\":\"2099-12-31T00:00:00Z\",\"dateStart\":\"2099-0"
        // Every trip ends in the far future, so all are Active. y is completed with a month to
        // give starts in months 02, 04, 01 and 03, with activity 96, 24, 72 and 48 hours ago.
        val a = open(listOf(t(1, "Bern", "${y}2-01T00:00:00Z\",\"lastActivity\":\"${iso(-96)}\","),
            t(2, "amsterdam", "${y}4-01T00:00:00Z\",\"lastActivity\":\"${iso(-24)}\","),
            t(3, "Cork", "${y}1-01T00:00:00Z\",\"lastActivity\":\"${iso(-72)}\","),
            t(4, "Dover", "${y}3-01T00:00:00Z\",\"lastActivity\":\"${iso(-48)}\",")).joinToString(","))
        waitUntil { a.names(0).size == 4 && a.menu.findItem(R.id.menu_search) != null }
        // Created order follows the ids, and name order ignores case, so amsterdam sorts first.
        mapOf(R.id.menu_sort_created_ascending to "Bern amsterdam Cork Dover", R.id.menu_sort_created_descending to "Dover Cork amsterdam Bern",
            R.id.menu_sort_startdate_ascending to "Cork Bern Dover amsterdam", R.id.menu_sort_startdate_descending to "amsterdam Dover Bern Cork",
            R.id.menu_sort_activedate_descending to "amsterdam Dover Cork Bern", R.id.menu_sort_activedate_ascending to "Bern Cork Dover amsterdam",
            R.id.menu_sort_name_ascending to "amsterdam Bern Cork Dover", R.id.menu_sort_name_descending to "Dover Cork Bern amsterdam"
        ).forEach { (id, order) ->
            assertTrue(a.menu.findItem(id).isVisible)
            a.onOptionsItemSelected(a.menu.findItem(id))
            assertEquals(order, a.names(0).joinToString(" "))
        }
        val search = a.menu.findItem(R.id.menu_search).actionView as SearchView
        // Search ignores case: ER matches Dover, Bern and amsterdam, which keep the current
        // name-descending order.
        search.setQuery("ER", false)
        assertEquals(listOf("Dover", "Bern", "amsterdam"), a.names(0))
        search.setQuery("zz", false)
        assertEquals(listOf("No matching trips", "Try searching for another name."), a.page(0).shownTexts())
    }

    @Test
    fun tappingATripOpensItsDaysAsTheCurrentTrip() {
        // Lisbon carries trip key k11. Porto lists user 1 with a null trip-user id, so opening it
        // must ask the server.
        val a = open(t(11, "Lisbon", "\"tripKey\":\"k11\",") + "," + t(12, "Porto", m = "\"1\":null"))
        val trips = ServiceLocator.tripService as TripServiceImpl
        fun tap(i: Int): List<Intent> {
            a.rows(0)[i].performClick()
            val l = mutableListOf<Intent>()
            // Collects every activity started until one carries a TripUserAuthorization, since the
            // tap may start others first.
            waitUntil { l += generateSequence { shadowOf(a).nextStartedActivity }; l.any { it.extras!!.get("tripAuthorization") is TripUserAuthorization } }
            return l
        }
        waitUntil { a.names(0) == listOf("Porto", "Lisbon") }
        val lisbon = tap(1)
        // Opening the trip also makes it the service's current trip.
        assertEquals(11L, trips.currentTripId)
        // The trip-user id 111 is 100 plus the trip id, from t's default members.
        assertEquals(listOf(TripUserAuthorization(11, 1, 111)), lisbon.map { it.extras!!.get("tripAuthorization") })
        a.fragment(0).startTripDaysActivity(null, 11, null, "k11") // without a user, the trip key opens it
        val byKey = shadowOf(a).nextStartedActivity
        assertEquals(TripKeyAuthorization("k11", 11), byKey.extras!!.get("tripAuthorization"))
        (lisbon + byKey).map { Robolectric.buildActivity(TripDaysActivity::class.java, it).setup().get() }
            .forEach { d -> waitUntil { d.window.decorView.shownTexts() == listOf("Lisbon") } }
        // User 1 gets a trip-user id for Porto only now, so the value must come from the server
        // when the row is tapped.
        synchronized(server!!) { server!!.trips[12]!!.tripUsers[1L] = 555L }
        assertEquals(listOf(TripUserAuthorization(12, 1, 555)), tap(0).map { it.extras!!.get("tripAuthorization") })
        assertEquals(12L, trips.currentTripId)
    }

    @Test
    fun pagesSplitSevenDaysBackKeepCanceledTripsApartAndAreUpdatedAfterRecreation() {
        // Example: a trip that ended 167 hours ago is within seven days (168 hours), so it is
        // Active, while 169 hours is Past. A trip with no end date stays Active, and canceled
        // trips go to Canceled whatever their end date, also after the activity is recreated.
        val a = open(listOf(t(1, "Six", "\"dateEnd\":\"${iso(-167)}\","), t(2, "Eight", "\"dateEnd\":\"${iso(-169)}\","), t(3, "Open"),
            t(4, "Gone", "\"isCanceled\":true,"), t(5, "Old", "\"isCanceled\":true,\"dateEnd\":\"${iso(-169)}\",")).joinToString(","), recreate = true)
        waitUntil { a.names(2) == listOf("Gone", "Old") }
        assertEquals(listOf(listOf("Six", "Open"), listOf("Eight")), listOf(a.names(0), a.names(1)))
    }

    @Test
    fun aReboundRowDropsTheMemberLoadItWaitedFor() {
        // Bern's members are users 1 and 3, so its row must load user 3 to show the initials
        // badge.
        val a = open(t(1, "Bern", m = "\"1\":100,\"3\":101") + "," + t(2, "Cork"))
        waitUntil { a.menu.findItem(R.id.menu_search) != null && a.page(0).findViewById<RecyclerView>(R.id.trips_fragment_recyclerview).adapter!!.itemCount == 2 }
        a.onOptionsItemSelected(a.menu.findItem(R.id.menu_sort_name_ascending))
        synchronized(server!!) { // Cy's load is answered only after the rows have been rebound
            assertEquals(listOf("Bern", "Cork"), a.names(0))
            a.onOptionsItemSelected(a.menu.findItem(R.id.menu_sort_name_descending))
            assertEquals(listOf("Cork", "Bern"), a.names(0))
        }
        waitUntil { "CD" in a.rows(0)[1].shownTexts() }
        // After rebinding, the badge lands on Bern's new second row, and Cork shows no member.
        assertEquals(listOf(listOf("Cork", "with 0 people"), listOf("Bern", "CD", "with 1 person")), a.rows(0).map { it.shownTexts() })
    }

    @Test
    fun sortsPutMissingDatesLastAndSearchDropsNullNames() {
        // Full has every date, Bare has none, and the third trip has a null name with earlier
        // dates and activity.
        val a = open(listOf(t(1, "Full", "\"dateStart\":\"2027-02-01T00:00:00Z\",\"dateEnd\":\"2099-12-31T00:00:00Z\",\"lastActivity\":\"${iso(-1)}\","),
            t(2, "Bare"), t(3, null, "\"dateStart\":\"2027-01-01T00:00:00Z\",\"dateEnd\":\"2099-12-31T00:00:00Z\",\"lastActivity\":\"${iso(-2)}\",")).joinToString(","))
        waitUntil { a.names(0).size == 3 && a.menu.findItem(R.id.menu_search) != null }
        // Trips that miss a date sort last in both directions; a null name shows as empty and
        // sorts first in ascending name order.
        mapOf(R.id.menu_sort_activedate_descending to "Full,,Bare", R.id.menu_sort_activedate_ascending to ",Full,Bare",
            R.id.menu_sort_startdate_descending to "Full,,Bare", R.id.menu_sort_startdate_ascending to ",Full,Bare",
            R.id.menu_sort_name_ascending to ",Bare,Full", R.id.menu_sort_name_descending to "Full,Bare,"
        ).forEach { (id, order) ->
            a.onOptionsItemSelected(a.menu.findItem(id))
            assertEquals(order, a.names(0).joinToString(","))
        }
        val search = a.menu.findItem(R.id.menu_search).actionView as SearchView
        // The trip with a null name never matches a search, and an empty query brings every trip
        // back.
        search.setQuery("U", false)
        assertEquals(listOf("Full"), a.names(0))
        search.setQuery("", false)
        assertEquals(listOf("Full", "Bare", ""), a.names(0))
    }
}
