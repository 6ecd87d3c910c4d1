/*
 * Binds the activity_warehouse_transfer layout, whose root is a DrawerLayout, to typed fields for
 * its content area, navigation drawer, toolbar and an included toolbar layout. Both inflate
 * overloads end in bind, which looks up each child by id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The root doubles as the drawer field,
 * so drawer and getRoot() return the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;

public final class ActivityWarehouseTransferBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final ConstraintLayout idContent;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Holds the included toolbar layout as its own binding, so that layout's inner views are reached
   * through this object rather than through fields here.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  private ActivityWarehouseTransferBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull ConstraintLayout idContent,
      @NonNull NavigationView navigationView, @NonNull Toolbar toolbar,
      @NonNull ToolbarLayoutBinding toolbarLayout) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarehouseTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that parent only supplies layout parameters; attaching is done separately
    // below, and parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_warehouse_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseTransferBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The root is the drawer, so no lookup is needed; the cast throws ClassCastException if the
      // inflated root is not a DrawerLayout.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.id_content;
      ConstraintLayout idContent = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // ToolbarLayoutBinding.bind runs its own required-view checks on the included subtree.
      ToolbarLayoutBinding binding_toolbarLayout = ToolbarLayoutBinding.bind(toolbarLayout);

      return new ActivityWarehouseTransferBinding((DrawerLayout) rootView, drawer, idContent,
          navigationView, toolbar, binding_toolbarLayout);
    }
    // Reached only through a break, so id still holds the failed lookup: if the toolbar is
    // missing, id is R.id.toolbar and the message ends with a name of the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
