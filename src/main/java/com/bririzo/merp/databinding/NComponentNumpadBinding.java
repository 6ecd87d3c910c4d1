/*
 * Binds the numpad layout's view tree to typed fields, so callers reach each control without
 * repeated id lookups. Either inflate method inflates the layout and hands the resulting root to
 * bind. bind looks up every required child by id in a fixed order and passes them to the private
 * constructor only when all are found. A single missing child stops binding with a
 * NullPointerException naming that id, so a built binding always has every field set. Fields are
 * final and never reassigned, so the binding mirrors the tree as it stood at bind time.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds one reference per bound view of the layout, plus the root; instances come only from bind,
 * reached directly or through inflate.
 */
public final class NComponentNumpadBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot; the field stays private while the same
   * object is public as numpadMainLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageButton btnScan;

  @NonNull
  public final ConstraintLayout buttonsLayout;

  /**
   * Refers to the stub as found at bind time; a ViewStub removes itself from its parent when
   * inflated, so the view it produces has to be taken from the stub's inflate result, not from
   * this field.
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

  /**
   * Not looked up by id: bind casts the root itself to LinearLayout and stores it here.
   */
  @NonNull
  public final LinearLayout numpadMainLayout;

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
  public final Button padF1;

  @NonNull
  public final Button padF2;

  @NonNull
  public final Button padF3;

  @NonNull
  public final ConstraintLayout row1;

  @NonNull
  public final ConstraintLayout row2;

  @NonNull
  public final ConstraintLayout row3;

  @NonNull
  public final ConstraintLayout row4;

  @NonNull
  public final View separator;

  private NComponentNumpadBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnClear, @NonNull Button btnConfirm, @NonNull Button btnNext,
      @NonNull ImageButton btnScan, @NonNull ConstraintLayout buttonsLayout,
      @NonNull ViewStub cameraScannerComponentViewStub, @NonNull TextView idInfoLabel,
      @NonNull TextView idQtyLabel, @NonNull TextView idSecondLabel, @NonNull TextView itemsCount,
      @NonNull ConstraintLayout labelsContainer, @NonNull LinearLayout numpadMainLayout,
      @NonNull TextView packagingAmountLabel, @NonNull Button pad0, @NonNull Button pad1,
      @NonNull Button pad2, @NonNull Button pad3, @NonNull Button pad4, @NonNull Button pad5,
      @NonNull Button pad6, @NonNull Button pad7, @NonNull Button pad8, @NonNull Button pad9,
      @NonNull Button padDecimal, @NonNull Button padDot, @NonNull Button padF1,
      @NonNull Button padF2, @NonNull Button padF3, @NonNull ConstraintLayout row1,
      @NonNull ConstraintLayout row2, @NonNull ConstraintLayout row3,
      @NonNull ConstraintLayout row4, @NonNull View separator) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.btnConfirm = btnConfirm;
    this.btnNext = btnNext;
    this.btnScan = btnScan;
    this.buttonsLayout = buttonsLayout;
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
    this.padF1 = padF1;
    this.padF2 = padF2;
    this.padF3 = padF3;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
    this.separator = separator;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to the LinearLayout the layout inflates
   * to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params built from a
   * container and the caller must add getRoot somewhere itself.
   */
  @NonNull
  public static NComponentNumpadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because the root is then
   * added with parent.addView.
   */
  @NonNull
  public static NComponentNumpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, even when attachToParent is true; passing the
    // parent still lets it build layout params for the root from the parent's type, while the
    // attach is done separately below.
    View root = inflater.inflate(R.layout.n_component_numpad, parent, false);
    if (attachToParent) {
      // Adding after inflation keeps the returned binding's root as the layout's own root, whereas
      // inflating with attach set to true would return the parent instead.
      parent.addView(root);
    }
    // Binding the inflated root, not the parent, keeps the lookups scoped to this layout's views.
    return bind(root);
  }

  /**
   * Works on any view whose tree matches the layout, for example a root already inflated
   * elsewhere; the root must be a LinearLayout or the cast further down fails.
   */
  @NonNull
  public static NComponentNumpadBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, on a break out of the block, it names exactly the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path below, and the block
    // can only be left otherwise by its return. For example, if btn_cancel is found but btn_clear
    // is not, id still equals R.id.btn_clear at the break, the exception names that view, and
    // later ids are never looked up.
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

      id = R.id.btn_next;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      ImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      ConstraintLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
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

      // The root is cast rather than searched for, since findChildViewById only looks among the
      // root's children. Because this comes after the earlier lookups, a missing earlier view is
      // reported before a root of the wrong type would throw ClassCastException.
      LinearLayout numpadMainLayout = (LinearLayout) rootView;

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

      id = R.id.pad_f1;
      Button padF1 = ViewBindings.findChildViewById(rootView, id);
      if (padF1 == null) {
        break missingId;
      }

      id = R.id.pad_f2;
      Button padF2 = ViewBindings.findChildViewById(rootView, id);
      if (padF2 == null) {
        break missingId;
      }

      id = R.id.pad_f3;
      Button padF3 = ViewBindings.findChildViewById(rootView, id);
      if (padF3 == null) {
        break missingId;
      }

      id = R.id.row_1;
      ConstraintLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row_2;
      ConstraintLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.row_3;
      ConstraintLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      id = R.id.row_4;
      ConstraintLayout row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the root appears twice, as rootView and as
      // numpadMainLayout.
      return new NComponentNumpadBinding((LinearLayout) rootView, btnCancel, btnClear, btnConfirm,
          btnNext, btnScan, buttonsLayout, cameraScannerComponentViewStub, idInfoLabel, idQtyLabel,
          idSecondLabel, itemsCount, labelsContainer, numpadMainLayout, packagingAmountLabel, pad0,
          pad1, pad2, pad3, pad4, pad5, pad6, pad7, pad8, pad9, padDecimal, padDot, padF1, padF2,
          padF3, row1, row2, row3, row4, separator);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported; other absent views stay unreported
    // until that one is present.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
