/*
 * Binds the layout for internal transfers with multiple items. Its ConstraintLayout root holds a
 * banner and a motion container, a product list, scan buttons, a status label, a create button and
 * six fab layouts. inflate builds the view tree and passes it to bind. bind finds fifteen children
 * by id in a fixed order, reuses the root itself for internalTransferMultipleContent, and returns
 * an immutable holder. The first missing child aborts with an exception naming it. getRoot and
 * internalTransferMultipleContent return the same object.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.BannerView;

/**
 * A view binding implementation for {@code R.layout.fragment_internal_transfers_multiple_items} to reduce boilerplate code.
 */
public final class FragmentInternalTransfersMultipleItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerView banner;

  @NonNull
  public final MotionLayout bannerContainer;

  @NonNull
  public final FloatingActionButton createFab;

  /**
   * The six fabLayout fields all share the type LinearLayout, so swapping two ids in bind would
   * still compile and bind the wrong rows without any error.
   */
  @NonNull
  public final LinearLayout fabLayoutAddNewLotSN;

  @NonNull
  public final LinearLayout fabLayoutLocation;

  @NonNull
  public final LinearLayout fabLayoutLotOrSerial;

  @NonNull
  public final LinearLayout fabLayoutOwner;

  @NonNull
  public final LinearLayout fabLayoutProduct;

  @NonNull
  public final LinearLayout fabLayoutSrcPackage;

  @NonNull
  public final LinearLayout headerView;

  /**
   * Not a separate child: bind fills this with the root view, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout internalTransferMultipleContent;

  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final ImageView scanButton;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentInternalTransfersMultipleItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerView banner, @NonNull MotionLayout bannerContainer,
      @NonNull FloatingActionButton createFab, @NonNull LinearLayout fabLayoutAddNewLotSN,
      @NonNull LinearLayout fabLayoutLocation, @NonNull LinearLayout fabLayoutLotOrSerial,
      @NonNull LinearLayout fabLayoutOwner, @NonNull LinearLayout fabLayoutProduct,
      @NonNull LinearLayout fabLayoutSrcPackage, @NonNull LinearLayout headerView,
      @NonNull ConstraintLayout internalTransferMultipleContent, @NonNull TextView labelStatus,
      @NonNull RecyclerView productList, @NonNull ImageView scanButton,
      @NonNull View shadowView, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.createFab = createFab;
    this.fabLayoutAddNewLotSN = fabLayoutAddNewLotSN;
    this.fabLayoutLocation = fabLayoutLocation;
    this.fabLayoutLotOrSerial = fabLayoutLotOrSerial;
    this.fabLayoutOwner = fabLayoutOwner;
    this.fabLayoutProduct = fabLayoutProduct;
    this.fabLayoutSrcPackage = fabLayoutSrcPackage;
    this.headerView = headerView;
    this.internalTransferMultipleContent = internalTransferMultipleContent;
    this.labelStatus = labelStatus;
    this.productList = productList;
    this.scanButton = scanButton;
    this.shadowView = shadowView;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalTransfersMultipleItemsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout parameters and nothing
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalTransfersMultipleItemsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build the root's layout parameters. Attaching is
    // left to addView below, so that inflate returns the root and not the parent. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_internal_transfers_multiple_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalTransfersMultipleItemsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order, and each one writes id first. A break jumps past the return to
    // the code below with id still holding the failed lookup, so only the first missing view is
    // reported.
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

      id = R.id.fabLayoutAddNewLotSN;
      LinearLayout fabLayoutAddNewLotSN = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutAddNewLotSN == null) {
        break missingId;
      }

      id = R.id.fabLayoutLocation;
      LinearLayout fabLayoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutLocation == null) {
        break missingId;
      }

      id = R.id.fabLayoutLotOrSerial;
      LinearLayout fabLayoutLotOrSerial = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutLotOrSerial == null) {
        break missingId;
      }

      id = R.id.fabLayoutOwner;
      LinearLayout fabLayoutOwner = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutOwner == null) {
        break missingId;
      }

      id = R.id.fabLayoutProduct;
      LinearLayout fabLayoutProduct = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutProduct == null) {
        break missingId;
      }

      id = R.id.fabLayoutSrcPackage;
      LinearLayout fabLayoutSrcPackage = ViewBindings.findChildViewById(rootView, id);
      if (fabLayoutSrcPackage == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // The root is used here instead of a child lookup, so no id is set and this step cannot
      // break out. A root that is not a ConstraintLayout throws ClassCastException at this cast,
      // after the ten lookups above have succeeded.
      ConstraintLayout internalTransferMultipleContent = (ConstraintLayout) rootView;

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.product_list;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.shadowView;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field, so the same ConstraintLayout is passed
      // as both rootView and internalTransferMultipleContent.
      return new FragmentInternalTransfersMultipleItemsBinding((ConstraintLayout) rootView, banner,
          bannerContainer, createFab, fabLayoutAddNewLotSN, fabLayoutLocation, fabLayoutLotOrSerial,
          fabLayoutOwner, fabLayoutProduct, fabLayoutSrcPackage, headerView,
          internalTransferMultipleContent, labelStatus, productList, scanButton, shadowView,
          zebraScannerButton);
    }
    // The message uses the full resource name, for example com.bririzo.merp:id/shadowView when
    // that child is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
