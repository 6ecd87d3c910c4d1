/*
 * Binds the views of the order_line_add_product_dialog layout. It exposes the title, the close and
 * clear-packaging buttons, the product name and quantity editors, the packaging,
 * packaging-quantity and taxes fields, and their containers and helper texts as typed fields.
 * inflate creates the view tree and hands it to bind. Bind resolves thirteen children in a fixed
 * order and throws on the first absent one. The private constructor is reached only when all of
 * them are present.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.bririzo.merp.R;

public final class OrderLineAddProductDialogBinding implements ViewBinding {
  /**
   * Root of the dialog layout, returned by getRoot. Unlike the other fields it is not looked up;
   * it is the view passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClearPackaging;

  @NonNull
  public final ImageButton btnClose;

  /**
   * etPackaging, etPackagingQty and etTaxes are typed as TextInputEditText. The views with those
   * IDs must be that class or a subclass, or the assignment in bind fails at runtime with
   * ClassCastException.
   */
  @NonNull
  public final TextInputEditText etPackaging;

  @NonNull
  public final TextInputEditText etPackagingQty;

  @NonNull
  public final TextInputEditText etTaxes;

  @NonNull
  public final TextView packagingHint;

  @NonNull
  public final ConstraintLayout packagingLayout;

  @NonNull
  public final LinearLayout packagingQtyLayout;

  @NonNull
  public final EditText productNameTextView;

  @NonNull
  public final EditText productQuantityTextView;

  @NonNull
  public final TextView qtyHelper;

  @NonNull
  public final LinearLayout taxesLayout;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * bind passes the arguments by position in field order. Reordering one list without the other
   * would silently swap views of the same type, such as the three TextInputEditText fields.
   */
  private OrderLineAddProductDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClearPackaging, @NonNull ImageButton btnClose,
      @NonNull TextInputEditText etPackaging, @NonNull TextInputEditText etPackagingQty,
      @NonNull TextInputEditText etTaxes, @NonNull TextView packagingHint,
      @NonNull ConstraintLayout packagingLayout, @NonNull LinearLayout packagingQtyLayout,
      @NonNull EditText productNameTextView, @NonNull EditText productQuantityTextView,
      @NonNull TextView qtyHelper, @NonNull LinearLayout taxesLayout, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnClearPackaging = btnClearPackaging;
    this.btnClose = btnClose;
    this.etPackaging = etPackaging;
    this.etPackagingQty = etPackagingQty;
    this.etTaxes = etTaxes;
    this.packagingHint = packagingHint;
    this.packagingLayout = packagingLayout;
    this.packagingQtyLayout = packagingQtyLayout;
    this.productNameTextView = productNameTextView;
    this.productQuantityTextView = productQuantityTextView;
    this.qtyHelper = qtyHelper;
    this.taxesLayout = taxesLayout;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderLineAddProductDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, leaving the caller to place getRoot() wherever it is
    // shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderLineAddProductDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching, so that bind gets the dialog root
    // itself. The root is then added to parent by hand, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.order_line_add_product_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderLineAddProductDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Lookups run in alphabetical ID order, so when several views are missing the error reports
    // the first in that order. With both qty_helper and btn_close absent, it names btn_close.
    missingId: {
      id = R.id.btn_clear_packaging;
      ImageButton btnClearPackaging = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPackaging == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.et_packaging;
      TextInputEditText etPackaging = ViewBindings.findChildViewById(rootView, id);
      if (etPackaging == null) {
        break missingId;
      }

      id = R.id.et_packaging_qty;
      TextInputEditText etPackagingQty = ViewBindings.findChildViewById(rootView, id);
      if (etPackagingQty == null) {
        break missingId;
      }

      id = R.id.et_taxes;
      TextInputEditText etTaxes = ViewBindings.findChildViewById(rootView, id);
      if (etTaxes == null) {
        break missingId;
      }

      id = R.id.packaging_hint;
      TextView packagingHint = ViewBindings.findChildViewById(rootView, id);
      if (packagingHint == null) {
        break missingId;
      }

      id = R.id.packaging_layout;
      ConstraintLayout packagingLayout = ViewBindings.findChildViewById(rootView, id);
      if (packagingLayout == null) {
        break missingId;
      }

      id = R.id.packaging_qty_layout;
      LinearLayout packagingQtyLayout = ViewBindings.findChildViewById(rootView, id);
      if (packagingQtyLayout == null) {
        break missingId;
      }

      id = R.id.product_name_text_view;
      EditText productNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (productNameTextView == null) {
        break missingId;
      }

      id = R.id.product_quantity_text_view;
      EditText productQuantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (productQuantityTextView == null) {
        break missingId;
      }

      id = R.id.qty_helper;
      TextView qtyHelper = ViewBindings.findChildViewById(rootView, id);
      if (qtyHelper == null) {
        break missingId;
      }

      id = R.id.taxes_layout;
      LinearLayout taxesLayout = ViewBindings.findChildViewById(rootView, id);
      if (taxesLayout == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The root is not type-checked until this cast, so a different root class shows up as
      // ClassCastException only after all thirteen lookups pass.
      return new OrderLineAddProductDialogBinding((LinearLayout) rootView, btnClearPackaging,
          btnClose, etPackaging, etPackagingQty, etTaxes, packagingHint, packagingLayout,
          packagingQtyLayout, productNameTextView, productQuantityTextView, qtyHelper, taxesLayout,
          tvDialogTitle);
    }
    // The message carries the full resource name from getResourceName rather than the raw integer
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
