/*
 * Binds one trip entry view from R.layout.protrips_trip_listitem: a card holding a circular host
 * image, a trip image, and four text views for activity, date, name and people. inflate creates
 * the card and passes it to bind. bind casts the root to CardView, then looks up the six children
 * in order. A binding is built only when all six are found; otherwise a NullPointerException names
 * the first missing id.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.renbevia.renbevia.R;

public final class ProtripsTripListitemBinding {
  private final CardView rootView;

  /**
   * Refers to the root card itself, so this field and getRoot return the same object.
   */
  public final CardView protripsTripCardView;

  public final CircularImageView protripsTripListitemImageviewHost;

  public final ImageView protripsTripListitemImageviewTrip;

  public final TextView protripsTripListitemTextviewActivity;

  public final TextView protripsTripListitemTextviewDate;

  public final TextView protripsTripListitemTextviewName;

  public final TextView protripsTripListitemTextviewPeople;

  private ProtripsTripListitemBinding(CardView rootView,
      CardView protripsTripCardView,
      CircularImageView protripsTripListitemImageviewHost,
      ImageView protripsTripListitemImageviewTrip,
      TextView protripsTripListitemTextviewActivity,
      TextView protripsTripListitemTextviewDate,
      TextView protripsTripListitemTextviewName,
      TextView protripsTripListitemTextviewPeople) {
    this.rootView = rootView;
    this.protripsTripCardView = protripsTripCardView;
    this.protripsTripListitemImageviewHost = protripsTripListitemImageviewHost;
    this.protripsTripListitemImageviewTrip = protripsTripListitemImageviewTrip;
    this.protripsTripListitemTextviewActivity = protripsTripListitemTextviewActivity;
    this.protripsTripListitemTextviewDate = protripsTripListitemTextviewDate;
    this.protripsTripListitemTextviewName = protripsTripListitemTextviewName;
    this.protripsTripListitemTextviewPeople = protripsTripListitemTextviewPeople;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static ProtripsTripListitemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the card layout parameters built from parent
   * without adding it. Passing true also calls parent.addView, so parent must then be non-null.
   */
  public static ProtripsTripListitemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.protrips_trip_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in this order: host image, trip image, activity, date, name, people. With a layout
   * lacking only the date text view, the first three succeed and the error names
   * protrips_trip_listitem_textview_date.
   */
  public static ProtripsTripListitemBinding bind(View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a CardView throws
      // ClassCastException rather than the missing-view error.
      CardView protripsTripCardView = (CardView) rootView;

      id = R.id.protrips_trip_listitem_imageview_host;
      CircularImageView protripsTripListitemImageviewHost = ViewBindings.findChildViewById(rootView, id);
      if (protripsTripListitemImageviewHost == null) {
        break missingId;
      }

      id = R.id.protrips_trip_listitem_imageview_trip;
      ImageView protripsTripListitemImageviewTrip = ViewBindings.findChildViewById(rootView, id);
      if (protripsTripListitemImageviewTrip == null) {
        break missingId;
      }

      id = R.id.protrips_trip_listitem_textview_activity;
      TextView protripsTripListitemTextviewActivity = ViewBindings.findChildViewById(rootView, id);
      if (protripsTripListitemTextviewActivity == null) {
        break missingId;
      }

      id = R.id.protrips_trip_listitem_textview_date;
      TextView protripsTripListitemTextviewDate = ViewBindings.findChildViewById(rootView, id);
      if (protripsTripListitemTextviewDate == null) {
        break missingId;
      }

      id = R.id.protrips_trip_listitem_textview_name;
      TextView protripsTripListitemTextviewName = ViewBindings.findChildViewById(rootView, id);
      if (protripsTripListitemTextviewName == null) {
        break missingId;
      }

      id = R.id.protrips_trip_listitem_textview_people;
      TextView protripsTripListitemTextviewPeople = ViewBindings.findChildViewById(rootView, id);
      if (protripsTripListitemTextviewPeople == null) {
        break missingId;
      }

      // The cast card is passed twice, once as the root and once as protripsTripCardView.
      return new ProtripsTripListitemBinding(protripsTripCardView, protripsTripCardView,
          protripsTripListitemImageviewHost, protripsTripListitemImageviewTrip,
          protripsTripListitemTextviewActivity, protripsTripListitemTextviewDate,
          protripsTripListitemTextviewName, protripsTripListitemTextviewPeople);
    }
    // When control arrives here through break, id still holds the resource id whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
