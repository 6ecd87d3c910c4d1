/*
 * Gives typed access to the pick_group_filter_picking screen, rooted in a CoordinatorLayout. The
 * screen holds an app bar with a toolbar, a switch, a linear container, a LoadingView and a
 * TagView. inflate creates the tree and passes it to bind. bind resolves the six children in a
 * fixed order and throws on the first missing one, so a returned object has all of them. The
 * project's own LoadingView and TagView classes are bound the same way as the platform widgets.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.views.TagView;

public final class PickGroupFilterPickingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout additionLayout;

  /**
   * Typed as the project's LoadingView, so the view under this ID must be that class or a
   * subclass.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final Switch saveFavorite;

  @NonNull
  public final TagView tagAdditionally;

  @NonNull
  public final Toolbar toolbar;

  private PickGroupFilterPickingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout additionLayout, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull Switch saveFavorite,
      @NonNull TagView tagAdditionally, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.additionLayout = additionLayout;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.saveFavorite = saveFavorite;
    this.tagAdditionally = tagAdditionally;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickGroupFilterPickingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickGroupFilterPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The screen root is returned unattached and
    // added below when attachToParent is true.
    View root = inflater.inflate(R.layout.pick_group_filter_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickGroupFilterPickingBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id records the view being sought. On a break it still holds the missing
    // one, for example main_appbar if the app bar is absent, and the later lookups are skipped.
    missingId: {
      id = R.id.additionLayout;
      LinearLayout additionLayout = ViewBindings.findChildViewById(rootView, id);
      if (additionLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // The lookup's generic return is cast to LoadingView. A different view class under this ID
      // throws ClassCastException here rather than counting as missing.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.saveFavorite;
      Switch saveFavorite = ViewBindings.findChildViewById(rootView, id);
      if (saveFavorite == null) {
        break missingId;
      }

      id = R.id.tag_additionally;
      TagView tagAdditionally = ViewBindings.findChildViewById(rootView, id);
      if (tagAdditionally == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All six children were found. The root must be a CoordinatorLayout for this cast.
      return new PickGroupFilterPickingBinding((CoordinatorLayout) rootView, additionLayout,
          loadingView, mainAppbar, saveFavorite, tagAdditionally, toolbar);
    }
    // The exception message carries the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
