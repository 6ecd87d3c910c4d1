/*
 * Holds typed references to the views of the fragment_operations_list layout: an AppBarLayout, a
 * Toolbar, a SwipeRefreshLayout, a RecyclerView, a LoadingView, a FloatingActionButton, five
 * LinearLayouts and two TextViews. inflate builds the layout from its resource and passes the root
 * to bind, which can also be used on a root that already exists. bind looks up all thirteen
 * children in a fixed order, and the binding is created only once every one of them is present;
 * otherwise a NullPointerException names the first absent id. The root must be a RelativeLayout,
 * and all fields are final.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentOperationsListBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; the thirteen public fields are views that bind found
   * beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout fabLayout1;

  @NonNull
  public final LinearLayout fabLayout2;

  @NonNull
  public final LinearLayout fabLayout3;

  @NonNull
  public final LinearLayout fabLayout4;

  @NonNull
  public final LinearLayout fabLayout5;

  @NonNull
  public final TextView fabTextOpenWorkOrder;

  /**
   * Typed as the app's own LoadingView. bind assigns whatever view has the id loading_view to this
   * field, so the layout must declare that id on a LoadingView, or the assignment throws
   * ClassCastException.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FloatingActionButton mainFab;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCreateWorkorder;

  /**
   * Private, so that only bind can create an instance, after its null checks; the arguments follow
   * the order of the fields.
   */
  private FragmentOperationsListBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull LinearLayout fabLayout1,
      @NonNull LinearLayout fabLayout2, @NonNull LinearLayout fabLayout3,
      @NonNull LinearLayout fabLayout4, @NonNull LinearLayout fabLayout5,
      @NonNull TextView fabTextOpenWorkOrder, @NonNull LoadingView loadingView,
      @NonNull FloatingActionButton mainFab, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull Toolbar toolbar,
      @NonNull TextView tvCreateWorkorder) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.fabLayout1 = fabLayout1;
    this.fabLayout2 = fabLayout2;
    this.fabLayout3 = fabLayout3;
    this.fabLayout4 = fabLayout4;
    this.fabLayout5 = fabLayout5;
    this.fabTextOpenWorkOrder = fabTextOpenWorkOrder;
    this.loadingView = loadingView;
    this.mainFab = mainFab;
    this.recyclerView = recyclerView;
    this.swipeContainer = swipeContainer;
    this.toolbar = toolbar;
    this.tvCreateWorkorder = tvCreateWorkorder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOperationsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the result is unattached and the root's layout_ attributes
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOperationsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, since attaching through it would return the
    // parent, while bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_operations_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the root joins parent before bind
      // checks its children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOperationsListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each of the thirteen searches, so a break carries the id that
    // failed. For example, if fabLayout3 is absent, appbar, fabLayout1 and fabLayout2 are found,
    // the fourth search returns null, and the message names fabLayout3.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.fabLayout1;
      LinearLayout fabLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout1 == null) {
        break missingId;
      }

      id = R.id.fabLayout2;
      LinearLayout fabLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout2 == null) {
        break missingId;
      }

      id = R.id.fabLayout3;
      LinearLayout fabLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout3 == null) {
        break missingId;
      }

      id = R.id.fabLayout4;
      LinearLayout fabLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout4 == null) {
        break missingId;
      }

      id = R.id.fabLayout5;
      LinearLayout fabLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (fabLayout5 == null) {
        break missingId;
      }

      id = R.id.fabTextOpenWorkOrder;
      TextView fabTextOpenWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (fabTextOpenWorkOrder == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.main_fab;
      FloatingActionButton mainFab = ViewBindings.findChildViewById(rootView, id);
      if (mainFab == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      id = R.id.tv_create_workorder;
      TextView tvCreateWorkorder = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateWorkorder == null) {
        break missingId;
      }

      // This is reached only when all thirteen lookups returned non-null; the cast requires a
      // RelativeLayout root.
      return new FragmentOperationsListBinding((RelativeLayout) rootView, appbar, fabLayout1,
          fabLayout2, fabLayout3, fabLayout4, fabLayout5, fabTextOpenWorkOrder, loadingView, mainFab,
          recyclerView, swipeContainer, toolbar, tvCreateWorkorder);
    }
    // getResourceName converts the failed id into its package:type/entry name, which is appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
