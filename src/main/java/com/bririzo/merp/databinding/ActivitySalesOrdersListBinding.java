/*
 * Binds the activity_sales_orders_list layout, rooted in a DrawerLayout, to typed fields for a
 * list screen. These include an AppBarLayout, a Toolbar, a header, two image buttons, a
 * SwipeRefreshLayout, a RecyclerView of sale orders, a LoadingView, status and message text, and a
 * floating action button with its title. The inflate overloads inflate the layout and pass its
 * root to bind. bind resolves thirteen child IDs in the alphabetical order of their fields and
 * casts the root for the drawer. It throws a NullPointerException naming the first ID it cannot
 * find, so any binding it returns has all fifteen fields non-null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class ActivitySalesOrdersListBinding implements ViewBinding {
  /**
   * Same instance as drawer, exposed through getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FloatingActionButton createOrderFab;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final TextView fabTitle;

  @NonNull
  public final RelativeLayout headerView;

  /**
   * Custom widget type from the ui.util.components package; bind requires one under
   * R.id.loading_view.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final NavigationView navigationView;

  /**
   * The lookup searches descendants of the root at any depth, so this view need not be a direct
   * child of the drawer.
   */
  @NonNull
  public final RecyclerView saleOrdersRecyclerView;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Distinct from scanButton; both are required ImageViews, and either one missing aborts bind.
   */
  @NonNull
  public final ImageView zebraScannerButton;

  private ActivitySalesOrdersListBinding(@NonNull DrawerLayout rootView,
      @NonNull FloatingActionButton createOrderFab, @NonNull DrawerLayout drawer,
      @NonNull TextView fabTitle, @NonNull RelativeLayout headerView,
      @NonNull LoadingView loadingView, @NonNull AppBarLayout mainAppbar,
      @NonNull TextView messageTv, @NonNull NavigationView navigationView,
      @NonNull RecyclerView saleOrdersRecyclerView, @NonNull ImageView scanButton,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textViewState,
      @NonNull Toolbar toolbar, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.createOrderFab = createOrderFab;
    this.drawer = drawer;
    this.fabTitle = fabTitle;
    this.headerView = headerView;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.messageTv = messageTv;
    this.navigationView = navigationView;
    this.saleOrdersRecyclerView = saleOrdersRecyclerView;
    this.scanButton = scanButton;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
    this.toolbar = toolbar;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySalesOrdersListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySalesOrdersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a true attachToParent then requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.activity_sales_orders_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySalesOrdersListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The button is looked up before the root is cast. A root that is not a DrawerLayout and
      // lacks create_order_fab therefore fails with NullPointerException, not ClassCastException.
      id = R.id.create_order_fab;
      FloatingActionButton createOrderFab = ViewBindings.findChildViewById(rootView, id);
      if (createOrderFab == null) {
        break missingId;
      }

      // Sits between lookups in field order; from here on, a wrong root type throws
      // ClassCastException.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.fab_title;
      TextView fabTitle = ViewBindings.findChildViewById(rootView, id);
      if (fabTitle == null) {
        break missingId;
      }

      id = R.id.header_view;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.message_tv;
      TextView messageTv = ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.sale_orders_recycler_view;
      RecyclerView saleOrdersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (saleOrdersRecyclerView == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Last lookup, so a missing zebra_scanner_button is reported only when the twelve earlier
      // IDs all resolved.
      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, with rootView and drawer both the cast root.
      return new ActivitySalesOrdersListBinding((DrawerLayout) rootView, createOrderFab, drawer,
          fabTitle, headerView, loadingView, mainAppbar, messageTv, navigationView,
          saleOrdersRecyclerView, scanButton, swipeContainer, textViewState, toolbar,
          zebraScannerButton);
    }
    // For example, with message_tv and toolbar both absent, id holds R.id.message_tv here, so the
    // message names message_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
