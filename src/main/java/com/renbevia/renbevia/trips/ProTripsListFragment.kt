/*
 * Shows trips on two tabbed pages, "Active" and "Archived", each a ProTripsFragment inside a
 * ViewPager, with one SwipeRefreshLayout around the whole pager. Each time filteredTrips changes,
 * both pages get the same list, their page index and a weak reference back to this fragment.
 * Pull-to-refresh is allowed only while the pager is idle and the selected page has a scrollOffset
 * of zero. After the view is recreated, the pages already held by the child fragment manager are
 * reused instead of new ones being built.
 */
package com.renbevia.renbevia.trips

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.views.SlidingTabLayout
import com.renbevia.travefycommon.RenbeviaLog
import io.intercom.android.sdk.Intercom
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

class ProTripsListFragment : BaseTripsFragment<ProTripsListPresenter>(R.layout.pro_trips_list_fragment), ProTripsListInteractor {
  private val presenter = ProTripsListPresenter(this)

  private var viewPager: ViewPager? = null
  private var slidingTabLayout: SlidingTabLayout? = null
  internal var swipeRefresh: SwipeRefreshLayout? = null

  // Fragments shown on the two pages
  private var fragment0: ProTripsFragment by Delegates.notNull()
  /**
   * Delegates.notNull throws IllegalStateException if either page is read before onViewCreated
   * assigns it, for example by filteredTripsDidChange or the adapter.
   */
  private var fragment1: ProTripsFragment by Delegates.notNull()

  private val pushService = ServiceLocator.pushService

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Intercom.client().handlePushMessage()
    pushService.registerIfNecessary(requireContext())
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    RenbeviaLog.d("creating trips list fragment $this")

    viewPager = view.findViewById(R.id.pro_trips_list_fragment_viewpager)
    slidingTabLayout = view.findViewById(R.id.pro_trips_list_fragment_slidingtablayout)
    swipeRefresh = view.findViewById(R.id.pro_trips_list_fragment_swiperefresh)

    // FragmentPagerAdapter finds pages it has already added by tag and only calls getItem for
    // missing ones. Taking the restored pages here keeps fragment0 and fragment1 the same
    // instances the pager shows. The restored list is read as page 0, then page 1.
    if (childFragmentManager.fragments.size > 0) {
      fragment0 = childFragmentManager.fragments[0] as ProTripsFragment
      fragment1 = childFragmentManager.fragments[1] as ProTripsFragment
    } else {
      fragment0 = ProTripsFragment.newInstance()
      fragment1 = ProTripsFragment.newInstance()
    }

    viewPager?.adapter = TripsViewPager(childFragmentManager)
    // With only two pages, a limit of 3 keeps both pages attached at all times.
    viewPager?.offscreenPageLimit = 3
    slidingTabLayout?.distributeEvenly = true
    slidingTabLayout?.setViewPager(viewPager)

    swipeRefresh?.setOnRefreshListener {
      // The spinner is cleared in the subscriber callback, so it stays visible until refresh()
      // emits.
      subscribeOnLifecycle(refresh()) {
        swipeRefresh?.isRefreshing = false
      }
    }

    viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

      override fun onPageSelected(position: Int) {
        when (position) {
          // The swipe gesture is enabled only when the new page is scrolled to the top. For
          // example, scrollOffset 120 disables it and 0 enables it.
          0 -> swipeRefresh?.isEnabled = fragment0.scrollOffset == 0
          1 -> swipeRefresh?.isEnabled = fragment1.scrollOffset == 0
        }
      }

      override fun onPageScrollStateChanged(state: Int) {
        // Elvis binds tighter than == and &&, so this reads (isEnabled ?: false) && (state ==
        // IDLE). Dragging or settling switches refresh off, and an idle state never switches it
        // back on. Only onPageSelected or enableRefreshView can enable it again.
        swipeRefresh?.isEnabled = swipeRefresh?.isEnabled ?: false && state == ViewPager.SCROLL_STATE_IDLE
      }
    })
  }

  override fun getPresenter(): ProTripsListPresenter = presenter

  override fun enableRefreshView(enabled: Boolean) {
    // Sets the enabled state directly, overriding the state the pager listener set.
    swipeRefresh?.isEnabled = enabled
  }

  override fun filteredTripsDidChange() {
    // The WeakReference does not keep this fragment reachable from the pages.
    fragment0.tripsUpdated(filteredTrips, 0, WeakReference(this))
    fragment1.tripsUpdated(filteredTrips, 1, WeakReference(this))
  }

  private inner class TripsViewPager(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Only called when the fragment manager has no page yet at that position. Any index other than
     * 0 or 1 fails fast.
     */
    override fun getItem(position: Int): Fragment = when (position) {
      0 -> fragment0
      1 -> fragment1
      else -> throw IllegalStateException("Position can only be 0 or 1. Was $position")
    }

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence? = when (position) {
      0 -> "Active"
      1 -> "Archived"
      else -> throw IllegalStateException("Position should only be 0 or 1! Was $position")
    }
  }
}
