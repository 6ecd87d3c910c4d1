/*
 * Binds the warehouse-operations layout, whose top view is a DrawerLayout, to typed final fields.
 * These cover an app bar, toolbar, navigation view, loading view, swipe container, list and
 * empty-state text. inflate creates the tree and hands its root to bind. bind treats the root
 * itself as the drawer and resolves the other seven views by id. It throws on the first id not
 * found.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentWarehouseOperationsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Refers to the same object as rootView: the drawer is the layout's top view, not a child with
   * its own lookup.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RecyclerView pickingTypesList;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView warehouseEmptyMessage;

  private FragmentWarehouseOperationsBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawer, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull NavigationView navigationView,
      @NonNull RecyclerView pickingTypesList, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull Toolbar toolbar, @NonNull TextView warehouseEmptyMessage) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.navigationView = navigationView;
    this.pickingTypesList = pickingTypesList;
    this.swipeContainer = swipeContainer;
    this.toolbar = toolbar;
    this.warehouseEmptyMessage = warehouseEmptyMessage;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWarehouseOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWarehouseOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new DrawerLayout root rather than parent; the
    // manual addView afterwards needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_warehouse_operations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWarehouseOperationsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the lookup that failed.
    int id;
    missingId: {
      // This cast runs before any id lookup, so a root that is not a DrawerLayout throws
      // ClassCastException before any missing child could be reported.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.loading_view;
      // LoadingView is a project view type, found by id like the library widgets; a view of
      // another class under this id fails the assignment with ClassCastException.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The lookup order decides which id is reported: if both picking_types_list and toolbar are
      // absent, the block breaks at picking_types_list and id holds R.id.picking_types_list.
      id = R.id.picking_types_list;
      RecyclerView pickingTypesList = ViewBindings.findChildViewById(rootView, id);
      if (pickingTypesList == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.warehouse_empty_message;
      TextView warehouseEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (warehouseEmptyMessage == null) {
        break missingId;
      }

      // rootView is cast again for the root field, and drawer is passed as well, so both fields
      // end up holding the same DrawerLayout.
      return new FragmentWarehouseOperationsBinding((DrawerLayout) rootView, drawer, loadingView,
          mainAppbar, navigationView, pickingTypesList, swipeContainer, toolbar,
          warehouseEmptyMessage);
    }
    // Reached only through a break, so id always holds the id of a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
