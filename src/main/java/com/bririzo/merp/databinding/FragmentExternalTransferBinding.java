/*
 * Binds the fragment_external_transfer layout under a CoordinatorLayout root. The layout holds
 * incoming, outgoing and validate buttons, three TextViews, a product RecyclerView, a floating add
 * button, two ImageViews, two containers and a plain shadow View. inflate creates the views and
 * hands the root to bind. bind resolves thirteen children by id, reuses the root as coordinator,
 * and constructs the binding. The object stores only these view references, so callers reach every
 * widget through its public fields.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;

public final class FragmentExternalTransferBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnIncoming;

  @NonNull
  public final Button btnOutgoing;

  @NonNull
  public final Button btnValidatePicking;

  /**
   * Same object as rootView. bind assigns it without a lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView detailsTransfer;

  @NonNull
  public final FloatingActionButton fabAddProduct;

  @NonNull
  public final RecyclerView productList;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView scanButton;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View shadowView;

  @NonNull
  public final TextView sourceDocument;

  @NonNull
  public final TextView textViewStart;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Called only from bind, with arguments in field order. Many parameters share Button, TextView
   * or ImageView types, so a misordered call would still compile but wire the wrong views.
   */
  private FragmentExternalTransferBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnIncoming, @NonNull Button btnOutgoing,
      @NonNull Button btnValidatePicking, @NonNull CoordinatorLayout coordinator,
      @NonNull TextView detailsTransfer, @NonNull FloatingActionButton fabAddProduct,
      @NonNull RecyclerView productList, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView scanButton, @NonNull View shadowView, @NonNull TextView sourceDocument,
      @NonNull TextView textViewStart, @NonNull LinearLayout typeLayout,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnIncoming = btnIncoming;
    this.btnOutgoing = btnOutgoing;
    this.btnValidatePicking = btnValidatePicking;
    this.coordinator = coordinator;
    this.detailsTransfer = detailsTransfer;
    this.fabAddProduct = fabAddProduct;
    this.productList = productList;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.shadowView = shadowView;
    this.sourceDocument = sourceDocument;
    this.textViewStart = textViewStart;
    this.typeLayout = typeLayout;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExternalTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExternalTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the CoordinatorLayout root rather than parent.
    // When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_external_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExternalTransferBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Lookups follow the field order, and the block exits at the first null. With both
    // btn_outgoing and type_layout absent, only btn_outgoing is named.
    missingId: {
      id = R.id.btn_incoming;
      Button btnIncoming = ViewBindings.findChildViewById(rootView, id);
      if (btnIncoming == null) {
        break missingId;
      }

      id = R.id.btn_outgoing;
      Button btnOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (btnOutgoing == null) {
        break missingId;
      }

      id = R.id.btn_validate_picking;
      Button btnValidatePicking = ViewBindings.findChildViewById(rootView, id);
      if (btnValidatePicking == null) {
        break missingId;
      }

      // The root serves as coordinator with no lookup. A root of another type throws
      // ClassCastException here, before details_transfer and the later ids are checked.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.details_transfer;
      TextView detailsTransfer = ViewBindings.findChildViewById(rootView, id);
      if (detailsTransfer == null) {
        break missingId;
      }

      id = R.id.fab_add_product;
      FloatingActionButton fabAddProduct = ViewBindings.findChildViewById(rootView, id);
      if (fabAddProduct == null) {
        break missingId;
      }

      id = R.id.product_list;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      // This id and shadowView and textViewStart below use camelCase names, unlike the snake_case
      // ids around them, so each must match the layout's id exactly.
      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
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

      id = R.id.source_document;
      TextView sourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocument == null) {
        break missingId;
      }

      id = R.id.textViewStart;
      TextView textViewStart = ViewBindings.findChildViewById(rootView, id);
      if (textViewStart == null) {
        break missingId;
      }

      id = R.id.type_layout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The root is cast again and passed both as
      // rootView and as coordinator.
      return new FragmentExternalTransferBinding((CoordinatorLayout) rootView, btnIncoming,
          btnOutgoing, btnValidatePicking, coordinator, detailsTransfer, fabAddProduct, productList,
          relativeLayout, scanButton, shadowView, sourceDocument, textViewStart, typeLayout,
          zebraScannerButton);
    }
    // For example, a layout lacking only the zebra scanner button yields
    // "com.bririzo.merp:id/zebra_scanner_button" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
