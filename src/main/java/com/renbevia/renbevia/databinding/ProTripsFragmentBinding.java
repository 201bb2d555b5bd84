/*
 * Holds the trips screen's two views, a BlankStateView and a RecyclerView, under the
 * RelativeLayout root of R.layout.pro_trips_fragment. inflate creates the tree and passes it to
 * bind. bind looks up the blank-state view first and the list second, and throws naming whichever
 * is absent first.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.views.BlankStateView;

public final class ProTripsFragmentBinding {
  private final RelativeLayout rootView;

  public final BlankStateView tripsFragmentEmptySearchView;

  public final RecyclerView tripsFragmentRecyclerview;

  private ProTripsFragmentBinding(RelativeLayout rootView,
      BlankStateView tripsFragmentEmptySearchView,
      RecyclerView tripsFragmentRecyclerview) {
    this.rootView = rootView;
    this.tripsFragmentEmptySearchView = tripsFragmentEmptySearchView;
    this.tripsFragmentRecyclerview = tripsFragmentRecyclerview;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ProTripsFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. The layout is inflated detached, so bind
   * receives the layout's own RelativeLayout root and not parent.
   */
  public static ProTripsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pro_trips_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProTripsFragmentBinding bind(View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.trips_fragment_empty_search_view;
      BlankStateView tripsFragmentEmptySearchView = ViewBindings.findChildViewById(rootView, id);
      if (tripsFragmentEmptySearchView == null) {
        break missingId;
      }

      id = R.id.trips_fragment_recyclerview;
      RecyclerView tripsFragmentRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (tripsFragmentRecyclerview == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root is not a RelativeLayout, but only after
      // both child views were found.
      return new ProTripsFragmentBinding((RelativeLayout) rootView, tripsFragmentEmptySearchView,
          tripsFragmentRecyclerview);
    }
    // Reached only through break, with id still set to the lookup that returned null. Example:
    // when only the list is absent, the message names trips_fragment_recyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
