/*
 * Gives typed access to the twenty-seven child views of the list layout. Its root is a
 * DrawerLayout, and among the children are a NavigationView, an AppBarLayout with a Toolbar and
 * two image buttons, filter and state rows, a RecyclerView inside a SwipeRefreshLayout field, a
 * LoadingView, an empty-data message, a BannerView with its MotionLayout container, and floating
 * action button controls. inflate builds the tree and passes its root to bind, which resolves each
 * child by id in a fixed order and stops at the first one absent. The object only stores
 * references; callers read the public fields to drive these views.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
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
import com.bririzo.merp.ui.util.components.TagLayout;
import com.bririzo.merp.ui.warehouse.views.BannerView;

public final class FragmentListBinding implements ViewBinding {
  /**
   * The same object as the public drawer field, since bind sets both from the root view.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * BannerView, TagLayout and LoadingView are app view classes; bind finds them by id like
   * platform views, and the fields keep their concrete types.
   */
  @NonNull
  public final BannerView banner;

  @NonNull
  public final MotionLayout bannerContainer;

  @NonNull
  public final FloatingActionButton createFab;

  /**
   * Not searched for among the children. bind takes it from the root itself, so drawer and getRoot
   * return the same instance.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final TextView emptyDataMessage;

  @NonNull
  public final TextView fab1Text;

  @NonNull
  public final TextView fab2Text;

  @NonNull
  public final LinearLayout fabLayoutBatch;

  @NonNull
  public final LinearLayout fabLayoutPicking;

  @NonNull
  public final TextView fabTitle;

  @NonNull
  public final TagLayout filters;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final LinearLayout linearState;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ImageView scanButton;

  /**
   * Typed only as View, so using subclass methods requires a cast.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView textViewStateLabel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * bind passes the arguments by position. Several share a type, such as the seven LinearLayout
   * and six TextView arguments, so swapping two of them in the call still compiles but wires the
   * wrong views.
   */
  private FragmentListBinding(@NonNull DrawerLayout rootView, @NonNull BannerView banner,
      @NonNull MotionLayout bannerContainer, @NonNull FloatingActionButton createFab,
      @NonNull DrawerLayout drawer, @NonNull TextView emptyDataMessage, @NonNull TextView fab1Text,
      @NonNull TextView fab2Text, @NonNull LinearLayout fabLayoutBatch,
      @NonNull LinearLayout fabLayoutPicking, @NonNull TextView fabTitle,
      @NonNull TagLayout filters, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout headerView, @NonNull LinearLayout linearFilter,
      @NonNull LinearLayout linearState, @NonNull RecyclerView list, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull LinearLayout mainContent,
      @NonNull NavigationView navigationView, @NonNull ImageView scanButton,
      @NonNull View shadowView, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView textViewState, @NonNull TextView textViewStateLabel,
      @NonNull Toolbar toolbar, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.createFab = createFab;
    this.drawer = drawer;
    this.emptyDataMessage = emptyDataMessage;
    this.fab1Text = fab1Text;
    this.fab2Text = fab2Text;
    this.fabLayoutBatch = fabLayoutBatch;
    this.fabLayoutPicking = fabLayoutPicking;
    this.fabTitle = fabTitle;
    this.filters = filters;
    this.headerLayout = headerLayout;
    this.headerView = headerView;
    this.linearFilter = linearFilter;
    this.linearState = linearState;
    this.list = list;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.mainContent = mainContent;
    this.navigationView = navigationView;
    this.scanButton = scanButton;
    this.shadowView = shadowView;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
    this.textViewStateLabel = textViewStateLabel;
    this.toolbar = toolbar;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Narrows the interface's View return type to DrawerLayout, so callers can open or close the
    // drawer without casting.
    return rootView;
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent; the root's layout_* attributes are ignored because there
    // is no container to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; attaching is done by addView below. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is updated before every lookup, so a break leaves it at the first missing view. For
    // example, if banner and banner_container are found but create_fab is not, control exits at
    // the third check and the message names create_fab.
    missingId: {
      id = R.id.banner;
      BannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_container;
      MotionLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.create_fab;
      FloatingActionButton createFab = ViewBindings.findChildViewById(rootView, id);
      if (createFab == null) {
        break missingId;
      }

      // Cast instead of looked up, so the root can never be reported as missing. If the inflated
      // root is not a DrawerLayout, this throws ClassCastException before the remaining ids are
      // checked.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.empty_data_message;
      TextView emptyDataMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyDataMessage == null) {
        break missingId;
      }

      id = R.id.fab_1_text;
      TextView fab1Text = ViewBindings.findChildViewById(rootView, id);
      if (fab1Text == null) {
        break missingId;
      }

      id = R.id.fab_2_text;
      TextView fab2Text = ViewBindings.findChildViewById(rootView, id);
      if (fab2Text == null) {
        break missingId;
      }

      id = R.id.fabLayoutBatch;
      LinearLayout fabLayoutBatch = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutBatch == null) {
        break missingId;
      }

      id = R.id.fabLayoutPicking;
      LinearLayout fabLayoutPicking = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutPicking == null) {
        break missingId;
      }

      id = R.id.fab_title;
      TextView fabTitle = ViewBindings.findChildViewById(rootView, id);
      if (fabTitle == null) {
        break missingId;
      }

      id = R.id.filters;
      TagLayout filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      LinearLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.linearState;
      LinearLayout linearState = ViewBindings.findChildViewById(rootView, id);
      if (linearState == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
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

      id = R.id.main_content;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      // Fetched as a plain View, so a view of any type carrying this id satisfies the check.
      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.textViewStateLabel;
      TextView textViewStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewStateLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The last lookup: reaching the constructor requires all twenty-seven lookups to succeed in
      // this order.
      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // rootView is cast again here and is passed both as the root and, through drawer, as its own
      // field.
      return new FragmentListBinding((DrawerLayout) rootView, banner, bannerContainer, createFab,
          drawer, emptyDataMessage, fab1Text, fab2Text, fabLayoutBatch, fabLayoutPicking, fabTitle,
          filters, headerLayout, headerView, linearFilter, linearState, list, loadingView,
          mainAppbar, mainContent, navigationView, scanButton, shadowView, swipeContainer,
          textViewState, textViewStateLabel, toolbar, zebraScannerButton);
    }
    // Reached only through a break; the numeric id is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
