/*
 * Binds the tabbed trips list layout R.layout.pro_trips_list_fragment: a SlidingTabLayout, a
 * SwipeRefreshLayout and a ViewPager inside a RelativeLayout root. inflate creates the tree and
 * can attach it, then bind casts the root and looks up the three children in order. The binding is
 * built only when all three exist.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.views.SlidingTabLayout;

public final class ProTripsListFragmentBinding {
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, because bind stores the cast root in both fields.
   */
  public final RelativeLayout proTripsListFragment;

  public final SlidingTabLayout proTripsListFragmentSlidingtablayout;

  public final SwipeRefreshLayout proTripsListFragmentSwiperefresh;

  public final ViewPager proTripsListFragmentViewpager;

  private ProTripsListFragmentBinding(RelativeLayout rootView,
      RelativeLayout proTripsListFragment,
      SlidingTabLayout proTripsListFragmentSlidingtablayout,
      SwipeRefreshLayout proTripsListFragmentSwiperefresh,
      ViewPager proTripsListFragmentViewpager) {
    this.rootView = rootView;
    this.proTripsListFragment = proTripsListFragment;
    this.proTripsListFragmentSlidingtablayout = proTripsListFragmentSlidingtablayout;
    this.proTripsListFragmentSwiperefresh = proTripsListFragmentSwiperefresh;
    this.proTripsListFragmentViewpager = proTripsListFragmentViewpager;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ProTripsListFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. Inflating detached keeps the layout's own
   * root, not parent, as what bind receives.
   */
  public static ProTripsListFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pro_trips_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a new binding on each call, and nothing is cached between calls.
   */
  public static ProTripsListFragmentBinding bind(View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // The cast happens before any lookup. A root of another type therefore throws
      // ClassCastException even when all children are present, instead of the missing-view error.
      RelativeLayout proTripsListFragment = (RelativeLayout) rootView;

      id = R.id.pro_trips_list_fragment_slidingtablayout;
      SlidingTabLayout proTripsListFragmentSlidingtablayout = ViewBindings.findChildViewById(rootView, id);
      if (proTripsListFragmentSlidingtablayout == null) {
        break missingId;
      }

      id = R.id.pro_trips_list_fragment_swiperefresh;
      SwipeRefreshLayout proTripsListFragmentSwiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (proTripsListFragmentSwiperefresh == null) {
        break missingId;
      }

      // If the tab layout and swipe view exist but the pager does not, id is left at this value
      // and the error names pro_trips_list_fragment_viewpager.
      id = R.id.pro_trips_list_fragment_viewpager;
      ViewPager proTripsListFragmentViewpager = ViewBindings.findChildViewById(rootView, id);
      if (proTripsListFragmentViewpager == null) {
        break missingId;
      }

      return new ProTripsListFragmentBinding((RelativeLayout) rootView, proTripsListFragment,
          proTripsListFragmentSlidingtablayout, proTripsListFragmentSwiperefresh,
          proTripsListFragmentViewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
