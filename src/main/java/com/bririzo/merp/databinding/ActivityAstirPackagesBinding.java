/*
 * Holds typed references to the views of the activity_astir_packages layout. Both inflate
 * overloads end in bind, which looks up the recycler list, navigation view and toolbar by ID and
 * throws if any is absent, so every field is non-null once an instance exists. The layout root
 * must be a DrawerLayout, and the drawer field and getRoot return that same root object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;

public final class ActivityAstirPackagesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAstirPackagesBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull RecyclerView list, @NonNull NavigationView navigationView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.list = list;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAstirPackagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no parent-derived layout params are created and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAstirPackagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view itself; when attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_astir_packages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casting the root to DrawerLayout throws ClassCastException before any child lookup when the
   * root is another view type.
   */
  @NonNull
  public static ActivityAstirPackagesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    DrawerLayout drawer = (DrawerLayout) rootView;

    int id;
    // id is set before each lookup, so after a break it names the first view that was missing, in
    // the order list, navigation_view, toolbar.
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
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

      return new ActivityAstirPackagesBinding((DrawerLayout) rootView, drawer, list, navigationView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
