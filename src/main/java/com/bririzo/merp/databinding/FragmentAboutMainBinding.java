/*
 * Wraps a layout whose root is itself a ListView, so there are no child lookups and the list is
 * reached only through getRoot. Inflation goes through bind, which checks for null and then casts.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

public final class FragmentAboutMainBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  private FragmentAboutMainBinding(@NonNull ListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutMainBinding bind(@NonNull View rootView) {
    // Rejects null explicitly with the message "rootView". A non-null view that is not a ListView
    // fails instead on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentAboutMainBinding((ListView) rootView);
  }
}
