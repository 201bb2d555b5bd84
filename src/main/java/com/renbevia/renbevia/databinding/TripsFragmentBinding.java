/*
 * Wraps the trips_fragment layout so callers reach its four child views as typed fields instead of
 * looking them up by ID. Both inflate methods build the view tree and hand its root to bind. bind
 * finds each required child under that root and throws if any is absent, so every returned binding
 * holds non-null views. The root is cast to RelativeLayout and kept privately, reachable only
 * through getRoot.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.views.BlankStateView;

public final class TripsFragmentBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final BlankStateView tripsFragmentEmptySearchView;

    @NonNull
    public final BlankStateView tripsFragmentEmptyTripsListView;

    @NonNull
    public final RecyclerView tripsFragmentRecyclerview;

    @NonNull
    public final ComposeView tripsFragmentTripplansInfoButton;

    /**
     * Private, so instances come only from bind, and only after all four child lookups have
     * succeeded.
     */
    private TripsFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull BlankStateView tripsFragmentEmptySearchView,
            @NonNull BlankStateView tripsFragmentEmptyTripsListView,
            @NonNull RecyclerView tripsFragmentRecyclerview,
            @NonNull ComposeView tripsFragmentTripplansInfoButton) {
        this.rootView = rootView;
        this.tripsFragmentEmptySearchView = tripsFragmentEmptySearchView;
        this.tripsFragmentEmptyTripsListView = tripsFragmentEmptyTripsListView;
        this.tripsFragmentRecyclerview = tripsFragmentRecyclerview;
        this.tripsFragmentTripplansInfoButton = tripsFragmentTripplansInfoButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the caller must place getRoot into a
     * hierarchy itself.
     */
    @NonNull
    public static TripsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TripsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout root rather than the
        // parent, and bind receives that root. When attachToParent is true the root is added by
        // hand below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.trips_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripsFragmentBinding bind(@NonNull View rootView) {
        // id holds the most recently tried lookup, so when the block is left early it names the
        // view that was not found.
        int id;
        // Each failed lookup breaks out of this labeled block to the exception below; reaching the
        // return means all four views were found.
        missingId: {
            id = R.id.trips_fragment_empty_search_view;
            BlankStateView tripsFragmentEmptySearchView = ViewBindings.findChildViewById(rootView, id);
            if (tripsFragmentEmptySearchView == null) {
                break missingId;
            }

            id = R.id.trips_fragment_empty_trips_list_view;
            BlankStateView tripsFragmentEmptyTripsListView = ViewBindings.findChildViewById(rootView, id);
            if (tripsFragmentEmptyTripsListView == null) {
                break missingId;
            }

            id = R.id.trips_fragment_recyclerview;
            RecyclerView tripsFragmentRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (tripsFragmentRecyclerview == null) {
                break missingId;
            }

            id = R.id.trips_fragment_tripplans_info_button;
            ComposeView tripsFragmentTripplansInfoButton = ViewBindings.findChildViewById(rootView, id);
            if (tripsFragmentTripplansInfoButton == null) {
                break missingId;
            }

            // The cast requires the layout root to be a RelativeLayout; any other root type fails
            // here with ClassCastException instead of the missing-view error.
            return new TripsFragmentBinding((RelativeLayout) rootView, tripsFragmentEmptySearchView,
                    tripsFragmentEmptyTripsListView, tripsFragmentRecyclerview,
                    tripsFragmentTripplansInfoButton);
        }
        // getResourceName turns the numeric ID into its full name in the package:id/entry form,
        // such as one ending in id/trips_fragment_recyclerview, so the message says which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
