/*
 * Binds the activity_sale_order_lines layout, rooted in a DrawerLayout, to typed fields. These are
 * the drawer's content frame, navigation view and toolbar, text views for an order title, a sale
 * state, and a total label and value, and a ConstraintLayout Barrier. inflate turns the layout
 * into views and passes the root to bind. bind resolves eight child IDs in a fixed sequence and
 * stops at the first missing one with a NullPointerException naming it, so any binding it returns
 * has every field non-null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;

public final class ActivitySaleOrderLinesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout idContent;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final TextView orderTitle;

  @NonNull
  public final TextView saleState;

  /**
   * A Barrier is a ConstraintLayout helper that other views are positioned against. It draws
   * nothing, but bind still requires it like any other view.
   */
  @NonNull
  public final Barrier titleBarrier;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView totalLabel;

  /**
   * Paired with totalLabel; both are required, so a layout lacking either one fails in bind.
   */
  @NonNull
  public final TextView totalValue;

  private ActivitySaleOrderLinesBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull FrameLayout idContent,
      @NonNull NavigationView navigationView, @NonNull TextView orderTitle,
      @NonNull TextView saleState, @NonNull Barrier titleBarrier, @NonNull Toolbar toolbar,
      @NonNull TextView totalLabel, @NonNull TextView totalValue) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.idContent = idContent;
    this.navigationView = navigationView;
    this.orderTitle = orderTitle;
    this.saleState = saleState;
    this.titleBarrier = titleBarrier;
    this.toolbar = toolbar;
    this.totalLabel = totalLabel;
    this.totalValue = totalValue;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySaleOrderLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaleOrderLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching still applies its layout params;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_sale_order_lines, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySaleOrderLinesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Eight lookups follow in field order. For example, if sale_state and total_value are both
    // absent, id is R.id.sale_state when the block breaks, so that is the name reported.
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

      id = R.id.order_title;
      TextView orderTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderTitle == null) {
        break missingId;
      }

      id = R.id.sale_state;
      TextView saleState = ViewBindings.findChildViewById(rootView, id);
      if (saleState == null) {
        break missingId;
      }

      id = R.id.title_barrier;
      // Assignment casts the found view to Barrier, so a view of another type under this ID throws
      // ClassCastException here rather than NullPointerException.
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total_label;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = R.id.total_value;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The same root is passed as both rootView and
      // drawer.
      return new ActivitySaleOrderLinesBinding((DrawerLayout) rootView, drawer, idContent,
          navigationView, orderTitle, saleState, titleBarrier, toolbar, totalLabel, totalValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
