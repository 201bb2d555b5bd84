/*
 * Binds the trips activity layout R.layout.trips_activity. Its root is a DrawerLayout holding a
 * toolbar, a logo image, a NavigationView, a SlidingTabLayout, a SwipeRefreshLayout and a
 * ViewPager. inflate creates the tree and passes it to bind. bind looks up six children in order,
 * casting the root to DrawerLayout after the first. It either builds the binding or throws naming
 * the first absent id.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.views.SlidingTabLayout;

public final class TripsActivityBinding {
  private final DrawerLayout rootView;

  public final Toolbar toolbar;

  /**
   * Same object as rootView, because bind passes the cast root for both.
   */
  public final DrawerLayout tripsActivityDrawer;

  public final NavigationView tripsActivityNavigationview;

  public final SlidingTabLayout tripsActivitySlidingtablayout;

  public final SwipeRefreshLayout tripsActivitySwiperefresh;

  public final ImageView tripsActivityToolbarLogo;

  public final ViewPager tripsActivityViewpager;

  private TripsActivityBinding(DrawerLayout rootView, Toolbar toolbar,
      DrawerLayout tripsActivityDrawer,
      NavigationView tripsActivityNavigationview,
      SlidingTabLayout tripsActivitySlidingtablayout,
      SwipeRefreshLayout tripsActivitySwiperefresh,
      ImageView tripsActivityToolbarLogo, ViewPager tripsActivityViewpager) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tripsActivityDrawer = tripsActivityDrawer;
    this.tripsActivityNavigationview = tripsActivityNavigationview;
    this.tripsActivitySlidingtablayout = tripsActivitySlidingtablayout;
    this.tripsActivitySwiperefresh = tripsActivitySwiperefresh;
    this.tripsActivityToolbarLogo = tripsActivityToolbarLogo;
    this.tripsActivityViewpager = tripsActivityViewpager;
  }

  public DrawerLayout getRoot() {
    return rootView;
  }

  public static TripsActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. The layout is inflated detached and added
   * afterwards, so bind always gets the layout's own root.
   */
  public static TripsActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trips_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TripsActivityBinding bind(View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // The toolbar is looked up before the root is cast. A root lacking R.id.toolbar is therefore
      // reported as a missing view even when it is not a DrawerLayout.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException here when the root contains the toolbar but is not a
      // DrawerLayout.
      DrawerLayout tripsActivityDrawer = (DrawerLayout) rootView;

      id = R.id.trips_activity_navigationview;
      NavigationView tripsActivityNavigationview = ViewBindings.findChildViewById(rootView, id);
      if (tripsActivityNavigationview == null) {
        break missingId;
      }

      id = R.id.trips_activity_slidingtablayout;
      SlidingTabLayout tripsActivitySlidingtablayout = ViewBindings.findChildViewById(rootView, id);
      if (tripsActivitySlidingtablayout == null) {
        break missingId;
      }

      id = R.id.trips_activity_swiperefresh;
      SwipeRefreshLayout tripsActivitySwiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (tripsActivitySwiperefresh == null) {
        break missingId;
      }

      id = R.id.trips_activity_toolbar_logo;
      ImageView tripsActivityToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (tripsActivityToolbarLogo == null) {
        break missingId;
      }

      // With every other view present and no pager, this lookup returns null. id stays at
      // trips_activity_viewpager, and the thrown message names that resource.
      id = R.id.trips_activity_viewpager;
      ViewPager tripsActivityViewpager = ViewBindings.findChildViewById(rootView, id);
      if (tripsActivityViewpager == null) {
        break missingId;
      }

      return new TripsActivityBinding(tripsActivityDrawer, toolbar, tripsActivityDrawer,
          tripsActivityNavigationview, tripsActivitySlidingtablayout, tripsActivitySwiperefresh,
          tripsActivityToolbarLogo, tripsActivityViewpager);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
