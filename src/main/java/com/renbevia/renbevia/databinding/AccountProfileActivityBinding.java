/*
 * Wraps the root view inflated from R.layout.account_profile_activity. No child views are looked
 * up, so callers reach the layout only through getRoot.
 */
package com.renbevia.renbevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbevia.renbevia.R;

public final class AccountProfileActivityBinding {
  private final View rootView;

  private AccountProfileActivityBinding(View rootView) {
    this.rootView = rootView;
  }

  /**
   * Throws a NullPointerException whose message is "rootView" when given null. The view's type is
   * not checked, so any non-null View is accepted.
   */
  public static AccountProfileActivityBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new AccountProfileActivityBinding(rootView);
  }

  public static AccountProfileActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AccountProfileActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToRoot) {
    View root = inflater.inflate(R.layout.account_profile_activity, parent, false);
    // parent must be non-null when attachToRoot is true, because addView is called on it.
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  public View getRoot() {
    return rootView;
  }
}
