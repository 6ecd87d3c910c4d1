/*
 * Binds the views of the activity_putaway layout, rooted in a DrawerLayout, to typed fields: a
 * content frame, a navigation view, a Toolbar and a plain shadow View. The inflate overloads
 * inflate the layout and hand the root to bind. bind checks four child IDs in a fixed order and
 * stops at the first missing one with a NullPointerException carrying that ID's resource name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;

public final class ActivityPutawayBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout idContent;

  @NonNull
  public final NavigationView navigationView;

  /**
   * Typed only as View, so widget-specific methods need a cast.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPutawayBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull FrameLayout idContent, @NonNull NavigationView navigationView,
      @NonNull View shadowView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.navigationView = navigationView;
    this.shadowView = shadowView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPutawayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the root have no parent to build
    // layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPutawayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_putaway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPutawayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run id_content, navigation_view, shadowView, then toolbar. A root that holds only
    // id_content and toolbar fails on navigation_view, since id then names the first gap.
    missingId: {
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.id_content;
      FrameLayout idContent = ViewBindings.findChildViewById(rootView, id);
      if (idContent == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The found view must be the androidx Toolbar class; a view of another type under this ID
      // fails the cast on assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityPutawayBinding((DrawerLayout) rootView, drawer, idContent, navigationView,
          shadowView, toolbar);
    }
    // getResourceName yields a qualified name such as package:id/toolbar, and itself throws if the
    // ID has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
