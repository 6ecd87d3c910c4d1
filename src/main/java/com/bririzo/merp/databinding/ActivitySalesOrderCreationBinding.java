/*
 * Binds the activity_sales_order_creation layout, rooted in a DrawerLayout, to typed fields for
 * the content frame, navigation view and Toolbar. Both inflate overloads finish in bind, which can
 * also wrap a root inflated elsewhere. bind looks up three child IDs in order and throws a
 * NullPointerException naming the first one it cannot find.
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

public final class ActivitySalesOrderCreationBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same instance as drawer.
   */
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

  private ActivitySalesOrderCreationBinding(@NonNull DrawerLayout rootView,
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
  public static ActivitySalesOrderCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySalesOrderCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sales_order_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySalesOrderCreationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The root itself is the drawer, so a root of any other type throws ClassCastException
      // before the lookups start.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.id_content;
      FrameLayout idContent = ViewBindings.findChildViewById(rootView, id);
      if (idContent == null) {
        break missingId;
      }

      // Checked after id_content, so if both are missing, only id_content appears in the error.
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

      // Every lookup succeeded, so each constructor argument is non-null, as its annotation
      // states.
      return new ActivitySalesOrderCreationBinding((DrawerLayout) rootView, drawer, idContent,
          navigationView, toolbar);
    }
    // Converts the numeric id into its resource name, such as package:id/toolbar, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
