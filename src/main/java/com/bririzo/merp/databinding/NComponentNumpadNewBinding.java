/*
 * Ties the numpad layout whose root is a ConstraintLayout to typed view fields. The inflate
 * methods create the tree and pass its root to bind, which resolves each required child by id in a
 * set order. The binding is built only once every child is found, and the first absent id ends
 * binding with a NullPointerException carrying that id's resource name. Every field is final and
 * set once, so the binding reflects the tree at bind time.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * One public field per bound view; the only way to obtain an instance is bind, called directly or
 * via inflate.
 */
public final class NComponentNumpadNewBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot; numpadMainLayout refers to the same
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ImageButton btnScan;

  /**
   * Keeps the stub found at bind time, which leaves the tree once inflated, so the inflated view
   * must be taken from the stub's inflate call.
   */
  @NonNull
  public final ViewStub cameraScannerComponentViewStub;

  @NonNull
  public final TextView idInfoLabel;

  @NonNull
  public final TextView idQtyLabel;

  @NonNull
  public final TextView idSecondLabel;

  @NonNull
  public final TextView itemsCount;

  @NonNull
  public final ConstraintLayout labelsContainer;

  @NonNull
  public final ConstraintLayout numpadMainLayout;

  @NonNull
  public final TextView packagingAmountLabel;

  @NonNull
  public final Button pad0;

  @NonNull
  public final Button pad1;

  @NonNull
  public final Button pad2;

  @NonNull
  public final Button pad3;

  @NonNull
  public final Button pad4;

  @NonNull
  public final Button pad5;

  @NonNull
  public final Button pad6;

  @NonNull
  public final Button pad7;

  @NonNull
  public final Button pad8;

  @NonNull
  public final Button pad9;

  @NonNull
  public final Button padDecimal;

  @NonNull
  public final Button padDot;

  @NonNull
  public final View separator;

  private NComponentNumpadNewBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnClear, @NonNull Button btnConfirm, @NonNull ImageButton btnScan,
      @NonNull ViewStub cameraScannerComponentViewStub, @NonNull TextView idInfoLabel,
      @NonNull TextView idQtyLabel, @NonNull TextView idSecondLabel, @NonNull TextView itemsCount,
      @NonNull ConstraintLayout labelsContainer, @NonNull ConstraintLayout numpadMainLayout,
      @NonNull TextView packagingAmountLabel, @NonNull Button pad0, @NonNull Button pad1,
      @NonNull Button pad2, @NonNull Button pad3, @NonNull Button pad4, @NonNull Button pad5,
      @NonNull Button pad6, @NonNull Button pad7, @NonNull Button pad8, @NonNull Button pad9,
      @NonNull Button padDecimal, @NonNull Button padDot, @NonNull View separator) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.btnConfirm = btnConfirm;
    this.btnScan = btnScan;
    this.cameraScannerComponentViewStub = cameraScannerComponentViewStub;
    this.idInfoLabel = idInfoLabel;
    this.idQtyLabel = idQtyLabel;
    this.idSecondLabel = idSecondLabel;
    this.itemsCount = itemsCount;
    this.labelsContainer = labelsContainer;
    this.numpadMainLayout = numpadMainLayout;
    this.packagingAmountLabel = packagingAmountLabel;
    this.pad0 = pad0;
    this.pad1 = pad1;
    this.pad2 = pad2;
    this.pad3 = pad3;
    this.pad4 = pad4;
    this.pad5 = pad5;
    this.pad6 = pad6;
    this.pad7 = pad7;
    this.pad8 = pad8;
    this.pad9 = pad9;
    this.padDecimal = padDecimal;
    this.padDot = padDot;
    this.separator = separator;
  }

  /**
   * Narrows ViewBinding's View return type to the layout's ConstraintLayout root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, no layout params are built for the root from a container, and the caller
   * attaches getRoot where needed.
   */
  @NonNull
  public static NComponentNumpadNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is only acceptable with attachToParent false, since attaching calls
   * parent.addView.
   */
  @NonNull
  public static NComponentNumpadNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater derive layout params for the root
    // while leaving the return value as the layout's own root.
    View root = inflater.inflate(R.layout.n_component_numpad_new, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the returned root as the layout's root instead of the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose children carry these ids and whose own type is ConstraintLayout;
   * otherwise bind throws.
   */
  @NonNull
  public static NComponentNumpadNewBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, which is what the error path reports.
    int id;
    // A failed lookup breaks out to the exception below. For example, if every view up to
    // items_count is found but labels_container is missing, id is R.id.labels_container when the
    // break runs and no later id is tried.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      ImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.camera_scanner_component_view_stub;
      ViewStub cameraScannerComponentViewStub = ViewBindings.findChildViewById(rootView, id);
      if (cameraScannerComponentViewStub == null) {
        break missingId;
      }

      id = R.id.id_info_label;
      TextView idInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (idInfoLabel == null) {
        break missingId;
      }

      id = R.id.id_qty_label;
      TextView idQtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (idQtyLabel == null) {
        break missingId;
      }

      id = R.id.id_second_label;
      TextView idSecondLabel = ViewBindings.findChildViewById(rootView, id);
      if (idSecondLabel == null) {
        break missingId;
      }

      id = R.id.items_count;
      TextView itemsCount = ViewBindings.findChildViewById(rootView, id);
      if (itemsCount == null) {
        break missingId;
      }

      id = R.id.labels_container;
      ConstraintLayout labelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelsContainer == null) {
        break missingId;
      }

      // Taken from the root by cast because findChildViewById searches only below the root; an
      // earlier missing view is reported before a wrong root type could throw ClassCastException.
      ConstraintLayout numpadMainLayout = (ConstraintLayout) rootView;

      id = R.id.packaging_amount_label;
      TextView packagingAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (packagingAmountLabel == null) {
        break missingId;
      }

      id = R.id.pad_0;
      Button pad0 = ViewBindings.findChildViewById(rootView, id);
      if (pad0 == null) {
        break missingId;
      }

      id = R.id.pad_1;
      Button pad1 = ViewBindings.findChildViewById(rootView, id);
      if (pad1 == null) {
        break missingId;
      }

      id = R.id.pad_2;
      Button pad2 = ViewBindings.findChildViewById(rootView, id);
      if (pad2 == null) {
        break missingId;
      }

      id = R.id.pad_3;
      Button pad3 = ViewBindings.findChildViewById(rootView, id);
      if (pad3 == null) {
        break missingId;
      }

      id = R.id.pad_4;
      Button pad4 = ViewBindings.findChildViewById(rootView, id);
      if (pad4 == null) {
        break missingId;
      }

      id = R.id.pad_5;
      Button pad5 = ViewBindings.findChildViewById(rootView, id);
      if (pad5 == null) {
        break missingId;
      }

      id = R.id.pad_6;
      Button pad6 = ViewBindings.findChildViewById(rootView, id);
      if (pad6 == null) {
        break missingId;
      }

      id = R.id.pad_7;
      Button pad7 = ViewBindings.findChildViewById(rootView, id);
      if (pad7 == null) {
        break missingId;
      }

      id = R.id.pad_8;
      Button pad8 = ViewBindings.findChildViewById(rootView, id);
      if (pad8 == null) {
        break missingId;
      }

      id = R.id.pad_9;
      Button pad9 = ViewBindings.findChildViewById(rootView, id);
      if (pad9 == null) {
        break missingId;
      }

      id = R.id.pad_decimal;
      Button padDecimal = ViewBindings.findChildViewById(rootView, id);
      if (padDecimal == null) {
        break missingId;
      }

      id = R.id.pad_dot;
      Button padDot = ViewBindings.findChildViewById(rootView, id);
      if (padDot == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Runs only once all required views were found; the root is passed both as rootView and as
      // numpadMainLayout.
      return new NComponentNumpadNewBinding((ConstraintLayout) rootView, btnCancel, btnClear,
          btnConfirm, btnScan, cameraScannerComponentViewStub, idInfoLabel, idQtyLabel,
          idSecondLabel, itemsCount, labelsContainer, numpadMainLayout, packagingAmountLabel, pad0,
          pad1, pad2, pad3, pad4, pad5, pad6, pad7, pad8, pad9, padDecimal, padDot, separator);
    }
    // Resolves the failing numeric id to its resource name in package:type/entry form for a
    // readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
