/*
 * Binds the views of the account profile fragment layout to final fields, so callers reach them
 * without repeated lookups: two edit texts, a save button, a floating action button, image views,
 * a name LinearLayout and a toolbar. inflate builds the tree from
 * R.layout.account_profile_fragment, can add it to a parent, and hands the root to bind. bind
 * looks up nine ids in a fixed order. It either builds the binding with every view found or throws
 * a NullPointerException naming the first absent id. The root must be a LinearLayout.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renbevia.renbevia.R;

/**
 * Instances are created only in bind, and only after all nine lookups return non-null, so every
 * public field of an existing binding is non-null.
 */
public final class AccountProfileFragmentBinding {
  private final LinearLayout rootView;

  public final ImageView AccountProfileFragmentImageviewEmail;

  public final ImageView AccountProfileFragmentImageviewProfile;

  public final LinearLayout AccountProfileFragmentLayoutName;

  public final Button accountProfileFragmentButtonSave;

  public final EditText accountProfileFragmentEdittextEmail;

  public final EditText accountProfileFragmentEdittextName;

  public final FloatingActionButton accountProfileFragmentFloatingactionbutton;

  public final ImageView accountProfileFragmentImageview;

  public final Toolbar toolbar;

  private AccountProfileFragmentBinding(LinearLayout rootView,
      ImageView AccountProfileFragmentImageviewEmail,
      ImageView AccountProfileFragmentImageviewProfile,
      LinearLayout AccountProfileFragmentLayoutName,
      Button accountProfileFragmentButtonSave,
      EditText accountProfileFragmentEdittextEmail,
      EditText accountProfileFragmentEdittextName,
      FloatingActionButton accountProfileFragmentFloatingactionbutton,
      ImageView accountProfileFragmentImageview, Toolbar toolbar) {
    this.rootView = rootView;
    this.AccountProfileFragmentImageviewEmail = AccountProfileFragmentImageviewEmail;
    this.AccountProfileFragmentImageviewProfile = AccountProfileFragmentImageviewProfile;
    this.AccountProfileFragmentLayoutName = AccountProfileFragmentLayoutName;
    this.accountProfileFragmentButtonSave = accountProfileFragmentButtonSave;
    this.accountProfileFragmentEdittextEmail = accountProfileFragmentEdittextEmail;
    this.accountProfileFragmentEdittextName = accountProfileFragmentEdittextName;
    this.accountProfileFragmentFloatingactionbutton = accountProfileFragmentFloatingactionbutton;
    this.accountProfileFragmentImageview = accountProfileFragmentImageview;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a parent and is not
   * attached anywhere.
   */
  public static AccountProfileFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so parent only supplies layout
   * parameters and the layout's own root is returned rather than parent. The root is then added by
   * hand. parent must be non-null when attachToParent is true.
   */
  public static AccountProfileFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_profile_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order, and the first null stops the search. Example: if the email
   * EditText is absent, the first four lookups succeed and the fifth returns null. break then
   * skips the return, and the exception names account_profile_fragment_edittext_email.
   */
  public static AccountProfileFragmentBinding bind(View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    // break missingId leaves this labeled block and skips the return, so the code after the block
    // runs only when a required view is missing.
    missingId: {
      id = R.id._account_profile_fragment_imageview_email;
      ImageView AccountProfileFragmentImageviewEmail = ViewBindings.findChildViewById(rootView, id);
      if (AccountProfileFragmentImageviewEmail == null) {
        break missingId;
      }

      id = R.id._account_profile_fragment_imageview_profile;
      ImageView AccountProfileFragmentImageviewProfile = ViewBindings.findChildViewById(rootView, id);
      if (AccountProfileFragmentImageviewProfile == null) {
        break missingId;
      }

      id = R.id._account_profile_fragment_layout_name;
      LinearLayout AccountProfileFragmentLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (AccountProfileFragmentLayoutName == null) {
        break missingId;
      }

      id = R.id.account_profile_fragment_button_save;
      Button accountProfileFragmentButtonSave = ViewBindings.findChildViewById(rootView, id);
      if (accountProfileFragmentButtonSave == null) {
        break missingId;
      }

      id = R.id.account_profile_fragment_edittext_email;
      EditText accountProfileFragmentEdittextEmail = ViewBindings.findChildViewById(rootView, id);
      if (accountProfileFragmentEdittextEmail == null) {
        break missingId;
      }

      id = R.id.account_profile_fragment_edittext_name;
      EditText accountProfileFragmentEdittextName = ViewBindings.findChildViewById(rootView, id);
      if (accountProfileFragmentEdittextName == null) {
        break missingId;
      }

      id = R.id.account_profile_fragment_floatingactionbutton;
      FloatingActionButton accountProfileFragmentFloatingactionbutton = ViewBindings.findChildViewById(rootView, id);
      if (accountProfileFragmentFloatingactionbutton == null) {
        break missingId;
      }

      id = R.id.account_profile_fragment_imageview;
      ImageView accountProfileFragmentImageview = ViewBindings.findChildViewById(rootView, id);
      if (accountProfileFragmentImageview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. It runs only after
      // all nine views were found.
      return new AccountProfileFragmentBinding((LinearLayout) rootView,
          AccountProfileFragmentImageviewEmail, AccountProfileFragmentImageviewProfile,
          AccountProfileFragmentLayoutName, accountProfileFragmentButtonSave,
          accountProfileFragmentEdittextEmail, accountProfileFragmentEdittextName,
          accountProfileFragmentFloatingactionbutton, accountProfileFragmentImageview, toolbar);
    }
    // getResourceName gives the full package:type/entry name of the id whose lookup failed, so the
    // message identifies it exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
