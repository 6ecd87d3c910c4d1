/*
 * Binds the rfid_tag_item layout: a CardView root holding twenty required children, namely text
 * views with paired labels, a checkbox, a product image, a progress bar, a ConstraintLayout
 * barrier and two plain views. The inflate overloads build the tree and delegate to bind. bind
 * looks every child up by id in a fixed order, stops at the first one absent and throws naming it,
 * so a constructed binding holds only non-null references. The fields are final and public, so
 * callers read the views directly; the binding keeps no other state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class RfidTagItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView barcode;

  @NonNull
  public final TextView barcodeLabel;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView epc;

  @NonNull
  public final TextView epcLabel;

  @NonNull
  public final TextView labelInfo;

  @NonNull
  public final TextView labelLocate;

  @NonNull
  public final Barrier labelLocateBarrier;

  @NonNull
  public final TextView labelSetSn;

  @NonNull
  public final TextView lot;

  @NonNull
  public final TextView lotLabel;

  @NonNull
  public final TextView newSn;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View separator;

  @NonNull
  public final View stateView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView unknownBarcodeLabel;

  @NonNull
  public final TextView unknownEpcEncodingLabel;

  @NonNull
  public final TextView unknownSnLabel;

  /**
   * Private, so every instance comes from bind after all twenty lookups succeed; it only stores
   * the references it is given.
   */
  private RfidTagItemBinding(@NonNull CardView rootView, @NonNull TextView barcode,
      @NonNull TextView barcodeLabel, @NonNull CheckBox checkbox, @NonNull TextView epc,
      @NonNull TextView epcLabel, @NonNull TextView labelInfo, @NonNull TextView labelLocate,
      @NonNull Barrier labelLocateBarrier, @NonNull TextView labelSetSn, @NonNull TextView lot,
      @NonNull TextView lotLabel, @NonNull TextView newSn, @NonNull ImageView productImage,
      @NonNull ProgressBar progressBar, @NonNull View separator, @NonNull View stateView,
      @NonNull TextView title, @NonNull TextView unknownBarcodeLabel,
      @NonNull TextView unknownEpcEncodingLabel, @NonNull TextView unknownSnLabel) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.barcodeLabel = barcodeLabel;
    this.checkbox = checkbox;
    this.epc = epc;
    this.epcLabel = epcLabel;
    this.labelInfo = labelInfo;
    this.labelLocate = labelLocate;
    this.labelLocateBarrier = labelLocateBarrier;
    this.labelSetSn = labelSetSn;
    this.lot = lot;
    this.lotLabel = lotLabel;
    this.newSn = newSn;
    this.productImage = productImage;
    this.progressBar = progressBar;
    this.separator = separator;
    this.stateView = stateView;
    this.title = title;
    this.unknownBarcodeLabel = unknownBarcodeLabel;
    this.unknownEpcEncodingLabel = unknownEpcEncodingLabel;
    this.unknownSnLabel = unknownSnLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RfidTagItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes are not applied and the view is
    // left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RfidTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attaching: the parent is used just to build layout
    // parameters, and the explicit addView below does the attaching, so attachToParent true with a
    // null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.rfid_tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RfidTagItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing child can be reported by name.
    int id;
    // Breaking out of this labeled block is the single failure path; id is reassigned before each
    // lookup, so it always holds the id that came back null.
    missingId: {
      id = R.id.barcode;
      // Lookups run in alphabetical id order, so when several children are absent only the first
      // in this sequence is reported.
      TextView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_label;
      TextView barcodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLabel == null) {
        break missingId;
      }

      id = R.id.checkbox;
      // The result type is inferred from the assignment, so if the view with this id is not a
      // CheckBox the implicit cast throws ClassCastException here rather than returning null.
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.epc;
      TextView epc = ViewBindings.findChildViewById(rootView, id);
      if (epc == null) {
        break missingId;
      }

      id = R.id.epc_label;
      TextView epcLabel = ViewBindings.findChildViewById(rootView, id);
      if (epcLabel == null) {
        break missingId;
      }

      id = R.id.label_info;
      TextView labelInfo = ViewBindings.findChildViewById(rootView, id);
      if (labelInfo == null) {
        break missingId;
      }

      id = R.id.label_locate;
      TextView labelLocate = ViewBindings.findChildViewById(rootView, id);
      if (labelLocate == null) {
        break missingId;
      }

      // A Barrier is a ConstraintLayout helper, but it still needs this id in the layout, or bind
      // fails as it would for any widget.
      id = R.id.label_locate_barrier;
      Barrier labelLocateBarrier = ViewBindings.findChildViewById(rootView, id);
      if (labelLocateBarrier == null) {
        break missingId;
      }

      id = R.id.label_set_sn;
      TextView labelSetSn = ViewBindings.findChildViewById(rootView, id);
      if (labelSetSn == null) {
        break missingId;
      }

      id = R.id.lot;
      TextView lot = ViewBindings.findChildViewById(rootView, id);
      if (lot == null) {
        break missingId;
      }

      id = R.id.lot_label;
      TextView lotLabel = ViewBindings.findChildViewById(rootView, id);
      if (lotLabel == null) {
        break missingId;
      }

      id = R.id.new_sn;
      TextView newSn = ViewBindings.findChildViewById(rootView, id);
      if (newSn == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.separator;
      // Typed as View, so any view class in the layout satisfies this lookup and the next one.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unknown_barcode_label;
      TextView unknownBarcodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (unknownBarcodeLabel == null) {
        break missingId;
      }

      id = R.id.unknown_epc_encoding_label;
      TextView unknownEpcEncodingLabel = ViewBindings.findChildViewById(rootView, id);
      if (unknownEpcEncodingLabel == null) {
        break missingId;
      }

      id = R.id.unknown_sn_label;
      TextView unknownSnLabel = ViewBindings.findChildViewById(rootView, id);
      if (unknownSnLabel == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed; the root cast fails with ClassCastException
      // if the layout's root is not a CardView.
      return new RfidTagItemBinding((CardView) rootView, barcode, barcodeLabel, checkbox, epc,
          epcLabel, labelInfo, labelLocate, labelLocateBarrier, labelSetSn, lot, lotLabel, newSn,
          productImage, progressBar, separator, stateView, title, unknownBarcodeLabel,
          unknownEpcEncodingLabel, unknownSnLabel);
    }
    // For example, if only unknown_sn_label is absent, every earlier lookup passes, id stays
    // R.id.unknown_sn_label, and getResourceName gives its full package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
