/*
 * Binds the app_bar_layout layout, an AppBarLayout root that contains a toolbar. With only one
 * child to look up, bind skips the labeled-block pattern and throws directly when the toolbar is
 * absent. The root itself is exposed both through getRoot() and as mainAppbar.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;

public final class AppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final Toolbar toolbar;

  private AppBarLayoutBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout mainAppbar,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.mainAppbar = mainAppbar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout parameters only; the addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutBinding bind(@NonNull View rootView) {
    // No lookup happens here: mainAppbar is the root view, cast, which throws ClassCastException
    // if the root is another type.
    AppBarLayout mainAppbar = (AppBarLayout) rootView;

    int id = R.id.toolbar;
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
    if (toolbar == null) {
      // Resolves R.id.toolbar to its resource name so that the message names the view rather than
      // a raw integer.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AppBarLayoutBinding((AppBarLayout) rootView, mainAppbar, toolbar);
  }
}
