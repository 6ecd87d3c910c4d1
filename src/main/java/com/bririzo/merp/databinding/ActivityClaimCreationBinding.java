/*
 * Holds typed references to the views of the activity_claim_creation layout: a DrawerLayout root
 * that is also the drawer field, a FrameLayout content container, a navigation view and a toolbar.
 * inflate always passes its result to bind, which finds each child by ID and throws
 * NullPointerException naming the first one absent, so no field is ever null.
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

public final class ActivityClaimCreationBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout idContent;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityClaimCreationBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull FrameLayout idContent,
      @NonNull NavigationView navigationView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClaimCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClaimCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only used for layout params here; it is added to explicitly below and must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_claim_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to DrawerLayout before the lookups, so a root of another type fails with
   * ClassCastException instead of the missing-ID error.
   */
  @NonNull
  public static ActivityClaimCreationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    DrawerLayout drawer = (DrawerLayout) rootView;

    int id;
    // Lookups run id_content, navigation_view, toolbar; if only the toolbar is missing, the first
    // two succeed and the message names toolbar.
    missingId: {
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

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityClaimCreationBinding((DrawerLayout) rootView, drawer, idContent,
          navigationView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
