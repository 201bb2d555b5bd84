/*
 * Shows the signed-in or guest user's trips in swipeable tabs of a view pager, with a navigation
 * drawer for account and app actions. onCreate wires the pager, pull-to-refresh and drawer, then
 * starts a refresh. The base class calls filteredTripsDidChange when its filtered list changes,
 * and that list is pushed to every page fragment. The three fragment fields are shared by the
 * adapter, the page listener and that callback. They must be assigned in onCreate before any of
 * these reads them.
 */
package com.renbevia.renbevia.trips

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.mikhaellopez.circularimageview.CircularImageView
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.extensions.toVisible
import com.renbevia.renbevia.core.openWebPage
import com.renbevia.renbevia.core.views.SlidingTabLayout
import com.renbevia.renbevia.databinding.TripsActivityBinding
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.travefycommon.AppFlavor
import com.renbevia.travefycommon.UserAuthorization
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isBeta
import com.renbevia.travefycommon.isDebug
import com.renbevia.travefycommon.isTripPlans
import kotlin.properties.Delegates

/**
 * The layout id passed to the base class is the one whose views the bindView delegates below look
 * up.
 */
class PersonalTripsActivity : BaseUserOptionalTripsActivity(R.layout.trips_activity) {

    private lateinit var binding: TripsActivityBinding

    private var drawerToggle: ActionBarDrawerToggle? = null
    private val viewPager: ViewPager by bindView(R.id.trips_activity_viewpager)

    /**
     * Assigned once in onCreate, either reused from the fragment manager or newly created; the
     * index matches the page position.
     */
    private var fragment0: PersonalTripsFragment by Delegates.notNull()
    private var fragment1: PersonalTripsFragment by Delegates.notNull()
    private var fragment2: PersonalTripsFragment by Delegates.notNull()

    /**
     * FragmentPagerAdapter only calls getItem for a position whose fragment is not already in the
     * fragment manager, so each field is handed over once per fragment manager state.
     */
    private inner class TripsViewPager(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> {
                    fragment0
                }
                1 -> {
                    fragment1
                }
                2 -> {
                    fragment2
                }
                else -> throw IllegalStateException("Position can only be 0,1 or 2. Was $position")
            }

        // Titles follow the same position order as getItem and the tripsUpdated modes.
        override fun getPageTitle(position: Int): CharSequence = when (position) {
            0 -> "Active"
            1 -> "Past"
            2 -> "Canceled"
            else -> throw IllegalStateException("Position should only be 0, 1 or 2! Was $position")
        }

        // With the trip plans flavor only the first two pages exist, so position 2 is never
        // requested and "Canceled" is not shown, though fragment2 is still created and updated.
        override fun getCount(): Int {
            return if (appFlavor.isTripPlans) {
                2
            } else {
                3
            }
        }
    }

    private val slidingTabLayout: SlidingTabLayout by bindView(R.id.trips_activity_slidingtablayout)
    internal val swipeRefresh: SwipeRefreshLayout by bindView(R.id.trips_activity_swiperefresh)
    /**
     * Id of the menu item that setupDrawer adds for system admins; the item listener matches on
     * this same value.
     */
    internal val ADMIN_MENU_ID = 3412

    private val drawerLayout: DrawerLayout by bindView(R.id.trips_activity_drawer)
    internal val navigationView: NavigationView by bindView(R.id.trips_activity_navigationview)

    /**
     * Every page gets the same filtered list. The index matches the page position, 0 for
     * "Active", 1 for "Past" and 2 for "Canceled".
     */
    override fun filteredTripsDidChange() {
        fragment0.tripsUpdated(filteredTrips, PersonalTripsFragment.MODE_ACTIVE)
        fragment1.tripsUpdated(filteredTrips, PersonalTripsFragment.MODE_PAST)
        fragment2.tripsUpdated(filteredTrips, 2)
    }

    /**
     * Lets the base class turn pull-to-refresh on or off, for example when a page's list is
     * scrolled away from the top.
     */
    override fun enableRefreshView(enabled: Boolean) {
        swipeRefresh.isEnabled = enabled
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The drawer is the layout's root view, so the generated binding is attached to it rather
        // than inflating a new one.
        binding = TripsActivityBinding.bind(drawerLayout)

        // Trip plans builds show a logo view in the toolbar in place of the title text.
        if (appFlavor == AppFlavor.RENBEVIA_TRIP_PLANS) {
            binding.tripsActivityToolbarLogo.toVisible()
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        viewPager.adapter = TripsViewPager(supportFragmentManager)
        // With at most three pages a limit of 3 keeps every page fragment alive, so each one
        // receives trip updates and keeps its scroll offset while off screen.
        viewPager.offscreenPageLimit = 3
        slidingTabLayout.distributeEvenly = true
        slidingTabLayout.setViewPager(viewPager)

        // getItem reads these through Delegates.notNull, which throws IllegalStateException if
        // they are read before assignment. They must be set before the pager first asks for a
        // page. After recreation the fragment manager already holds the restored pages, in page
        // order, so they are reused: new instances would never be shown by the pager.
        val restored = supportFragmentManager.fragments.filterIsInstance<PersonalTripsFragment>()
        fragment0 = restored.getOrNull(0) ?: PersonalTripsFragment.newInstance()
        fragment1 = restored.getOrNull(1) ?: PersonalTripsFragment.newInstance()
        fragment2 = restored.getOrNull(2) ?: PersonalTripsFragment.newInstance()

        // A user pull runs the same refresh as launch and hides the spinner only when the refresh
        // completes.
        swipeRefresh.setOnRefreshListener {
            refresh().subscribeOnLifecycle(onComplete = {
                swipeRefresh.isRefreshing = false
            })
        }
        viewPager.addOnPageChangeListener(
            object: ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // Any drag or settle disables refresh, and the idle state only keeps whatever
                    // value is already set. For example, swiping from page 0 to 1: dragging
                    // disables it, onPageSelected(1) sets it from fragment1's offset, and idle
                    // leaves that value unchanged.
                    swipeRefresh.isEnabled = swipeRefresh.isEnabled && state == ViewPager.SCROLL_STATE_IDLE
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Refresh is allowed only when the newly selected page is scrolled to its top, so
                // a pull on a scrolled list scrolls it instead.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> swipeRefresh.isEnabled = fragment0.scrollOffset == 0
                        1 -> swipeRefresh.isEnabled = fragment1.scrollOffset == 0
                        2 -> swipeRefresh.isEnabled = fragment2.scrollOffset == 0
                    }
                }
            }
        )

        // Starts loading trips as soon as the screen is created, without waiting for a pull.
        refresh().subscribeOnLifecycle(onComplete = {
            swipeRefresh.isRefreshing = false
        })

        setupDrawer()
        ServiceLocator.pushService.registerIfNecessary(this)

        currentSortOption = SortOption.START_DATE_ASC
    }

    private fun setupDrawer() {
        val name = navigationView.getHeaderView(0).findViewById<TextView>(R.id.drawer_header_textview_name)
        val email = navigationView.getHeaderView(0).findViewById<TextView>(R.id.drawer_header_textview_email)
        val imageView = navigationView.getHeaderView(0).findViewById<CircularImageView>(R.id.drawer_header_imageview)

        if (!isDebug() && !isBeta()) {
            navigationView.menu.removeItem(R.id.menu_drawer_test_crashlytics)
        }
        if (appFlavor != AppFlavor.RENBEVIA_TRIP_PLANS) {
            navigationView.menu.removeItem(R.id.menu_drawer_tripplans_info)
        }

        // A signed-in user gets no login entry, and the header follows the user record. Each
        // emission rewrites name, email and picture.
        if (userId != null) {
            navigationView.menu.removeItem(R.id.menu_drawer_login_or_create_account)
            userService.monitorUserAsync(userId!!).subscribeOnLifecycle(onNext = { user ->
                email.text = user?.username
                name.text = user?.fullName

                imageView.loadUrl(user?.imageUrl)

                if (user?.isSysAdmin == true) {
                    // Removed before it is added, so repeated user emissions leave one Admin item
                    // rather than stacking duplicates.
                    navigationView.menu.removeItem(ADMIN_MENU_ID)
                    navigationView.menu.add(0, ADMIN_MENU_ID, 0, "Admin")
                }
            })
        }

        // A guest has no account to delete or sign out of.
        if (userId == null) {
            navigationView.menu.removeItem(R.id.menu_drawer_delete_account)
            navigationView.menu.removeItem(R.id.menu_drawer_personal_logout)
        }

        // The toolbar comes from the base class. Both description strings are the app name.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        drawerLayout.addDrawerListener(drawerToggle!!)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.menu_drawer_test_crashlytics -> {
                    // Crashes on purpose. The item stays in the menu only for debug or beta
                    // builds.
                    throw RuntimeException("Test Crash")
                }
                R.id.menu_drawer_tripplans_info -> {
                    openWebPage("https://planner-site.example")
                }
                R.id.menu_drawer_delete_account -> {
                    showDeleteAccountConfirmation()
                }
                R.id.menu_drawer_personal_logout -> {
                    // The login screen opens only after logout completes, and this activity
                    // finishes so back does not return to the signed-in trips.
                    userService.logout().subscribeOnMainThread(onComplete = {
                        val intent = LoginActivity.defaultIntent(this)
                        startActivity(intent)

                        finish()
                    })
                }
                R.id.menu_drawer_login_or_create_account -> {
                    startActivity(LoginActivity.defaultIntent(this))
                }
                // Lets a system admin type a link in a dialog. It is sent to LoginActivity as the
                // "creepLink" extra, and this screen then closes.
                ADMIN_MENU_ID -> {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Invite Code")

                    val input = EditText(this)
                    input.setHint("Creep Link")

                    input.setTextColor(Color.BLACK)
                    builder.setView(input)

                    builder.setPositiveButton("Creep In") { _, _ ->
                        startActivity(Intent(this, LoginActivity::class.java).putExtra("creepLink", input.textValue))
                        finish()
                    }
                    builder.setNegativeButton("Cancel") { _, _ ->
                    }

                    builder.show()
                }
            }

            // Every handled item closes the drawer and returns true, marking the selection as
            // consumed.
            drawerLayout.closeDrawers()
            true
        }

        // Synced here and again in onPostCreate, so the toggle icon matches the drawer state after
        // it is restored.
        this.drawerToggle?.syncState()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Runs after the activity state is restored, so the toggle shows the drawer's restored
        // open or closed state.
        drawerToggle?.syncState()
    }

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK drops the current task's activities, so this screen becomes the
         * only one. A null authorization is still put as the extra.
         */
        fun defaultIntent(context: Context, userAuthorization: UserAuthorization?): Intent {
            return Intent(context, PersonalTripsActivity::class.java).putExtra("userAuthorization", userAuthorization)
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
        }
    }
}
