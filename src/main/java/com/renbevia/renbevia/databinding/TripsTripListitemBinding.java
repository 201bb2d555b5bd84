/*
 * Binds the trips_trip_listitem layout, whose root is itself a CardView, to typed fields for its
 * background image, a user image, three numbered person images, three numbered person text views
 * and four further text views. The inflate methods build the tree and defer to bind. bind casts
 * the root to CardView, then looks up twelve children by ID in a fixed order and stops at the
 * first absent one with an exception naming it. Because the root is the card, rootView and
 * tripsTripCardView refer to the same object, and getRoot returns that card.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.renbevia.renbevia.R;

public final class TripsTripListitemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    /**
     * Public alias of rootView; bind fills both from the same cast of the root view, so changes
     * made through either affect the one card.
     */
    @NonNull
    public final CardView tripsTripCardView;

    /**
     * The three numbered person text views; bind requires all three, so a layout with fewer fails
     * with the missing-view exception.
     */
    @NonNull
    public final TextView tripsTripListitemIconviewPerson1;

    @NonNull
    public final TextView tripsTripListitemIconviewPerson2;

    @NonNull
    public final TextView tripsTripListitemIconviewPerson3;

    @NonNull
    public final ImageView tripsTripListitemImageviewBackground;

    /**
     * CircularImageView comes from an external library. All four circular views, the three
     * numbered person images and the user image, must be present for bind to succeed.
     */
    @NonNull
    public final CircularImageView tripsTripListitemImageviewPerson1;

    @NonNull
    public final CircularImageView tripsTripListitemImageviewPerson2;

    @NonNull
    public final CircularImageView tripsTripListitemImageviewPerson3;

    @NonNull
    public final CircularImageView tripsTripListitemImageviewUser;

    /**
     * The four text views for date, name, people and time ago are checked last in bind, in this
     * order.
     */
    @NonNull
    public final TextView tripsTripListitemTextviewDate;

    @NonNull
    public final TextView tripsTripListitemTextviewName;

    @NonNull
    public final TextView tripsTripListitemTextviewPeople;

    @NonNull
    public final TextView tripsTripListitemTextviewTimeago;

    /**
     * Private and called only from bind, which supplies the root card as both of the first two
     * arguments.
     */
    private TripsTripListitemBinding(@NonNull CardView rootView, @NonNull CardView tripsTripCardView,
            @NonNull TextView tripsTripListitemIconviewPerson1,
            @NonNull TextView tripsTripListitemIconviewPerson2,
            @NonNull TextView tripsTripListitemIconviewPerson3,
            @NonNull ImageView tripsTripListitemImageviewBackground,
            @NonNull CircularImageView tripsTripListitemImageviewPerson1,
            @NonNull CircularImageView tripsTripListitemImageviewPerson2,
            @NonNull CircularImageView tripsTripListitemImageviewPerson3,
            @NonNull CircularImageView tripsTripListitemImageviewUser,
            @NonNull TextView tripsTripListitemTextviewDate,
            @NonNull TextView tripsTripListitemTextviewName,
            @NonNull TextView tripsTripListitemTextviewPeople,
            @NonNull TextView tripsTripListitemTextviewTimeago) {
        this.rootView = rootView;
        this.tripsTripCardView = tripsTripCardView;
        this.tripsTripListitemIconviewPerson1 = tripsTripListitemIconviewPerson1;
        this.tripsTripListitemIconviewPerson2 = tripsTripListitemIconviewPerson2;
        this.tripsTripListitemIconviewPerson3 = tripsTripListitemIconviewPerson3;
        this.tripsTripListitemImageviewBackground = tripsTripListitemImageviewBackground;
        this.tripsTripListitemImageviewPerson1 = tripsTripListitemImageviewPerson1;
        this.tripsTripListitemImageviewPerson2 = tripsTripListitemImageviewPerson2;
        this.tripsTripListitemImageviewPerson3 = tripsTripListitemImageviewPerson3;
        this.tripsTripListitemImageviewUser = tripsTripListitemImageviewUser;
        this.tripsTripListitemTextviewDate = tripsTripListitemTextviewDate;
        this.tripsTripListitemTextviewName = tripsTripListitemTextviewName;
        this.tripsTripListitemTextviewPeople = tripsTripListitemTextviewPeople;
        this.tripsTripListitemTextviewTimeago = tripsTripListitemTextviewTimeago;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching; the caller places getRoot into a hierarchy.
     */
    @NonNull
    public static TripsTripListitemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TripsTripListitemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the inflater returns the card root itself for bind. Passing
        // attachToParent as true adds it to parent afterwards and needs a non-null parent.
        View root = inflater.inflate(R.layout.trips_trip_listitem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripsTripListitemBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so when the block is left early it still holds the
        // ID of the view that was not found.
        int id;
        missingId: {
            // The cast runs before any lookup and outside the null checks. A root that is not a
            // CardView fails here with ClassCastException rather than with the missing-view
            // message.
            CardView tripsTripCardView = (CardView) rootView;

            // Lookups run in field order. If several views are missing, only the first in this
            // order is reported; for example, with both icon person_1 and textview date absent,
            // the message names the icon.
            id = R.id.trips_trip_listitem_iconview_person_1;
            TextView tripsTripListitemIconviewPerson1 = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemIconviewPerson1 == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_iconview_person_2;
            TextView tripsTripListitemIconviewPerson2 = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemIconviewPerson2 == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_iconview_person_3;
            TextView tripsTripListitemIconviewPerson3 = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemIconviewPerson3 == null) {
                break missingId;
            }

            // findChildViewById returns a generic view that is cast to the assigned type. A layout
            // view of a different class with this ID fails at the assignment rather than reaching
            // the null check.
            id = R.id.trips_trip_listitem_imageview_background;
            ImageView tripsTripListitemImageviewBackground = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemImageviewBackground == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_imageview_person_1;
            CircularImageView tripsTripListitemImageviewPerson1 = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemImageviewPerson1 == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_imageview_person_2;
            CircularImageView tripsTripListitemImageviewPerson2 = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemImageviewPerson2 == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_imageview_person_3;
            CircularImageView tripsTripListitemImageviewPerson3 = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemImageviewPerson3 == null) {
                break missingId;
            }

            // The user image is looked up after the three person images and is required just like
            // them.
            id = R.id.trips_trip_listitem_imageview_user;
            CircularImageView tripsTripListitemImageviewUser = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemImageviewUser == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_textview_date;
            TextView tripsTripListitemTextviewDate = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemTextviewDate == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_textview_name;
            TextView tripsTripListitemTextviewName = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemTextviewName == null) {
                break missingId;
            }

            id = R.id.trips_trip_listitem_textview_people;
            TextView tripsTripListitemTextviewPeople = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemTextviewPeople == null) {
                break missingId;
            }

            // This is the last of the twelve checks; passing it means every child was found and
            // the binding can be built.
            id = R.id.trips_trip_listitem_textview_timeago;
            TextView tripsTripListitemTextviewTimeago = ViewBindings.findChildViewById(rootView, id);
            if (tripsTripListitemTextviewTimeago == null) {
                break missingId;
            }

            // The same CardView is passed twice, once as the root and once as the card.
            return new TripsTripListitemBinding(tripsTripCardView, tripsTripCardView,
                    tripsTripListitemIconviewPerson1, tripsTripListitemIconviewPerson2,
                    tripsTripListitemIconviewPerson3, tripsTripListitemImageviewBackground,
                    tripsTripListitemImageviewPerson1, tripsTripListitemImageviewPerson2,
                    tripsTripListitemImageviewPerson3, tripsTripListitemImageviewUser,
                    tripsTripListitemTextviewDate, tripsTripListitemTextviewName,
                    tripsTripListitemTextviewPeople, tripsTripListitemTextviewTimeago);
        }
        // The message carries the full resource name, in the package:id/entry form, of the first
        // missing view. It is thrown as NullPointerException, so callers see the same exception
        // type as the four-view binding uses.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
