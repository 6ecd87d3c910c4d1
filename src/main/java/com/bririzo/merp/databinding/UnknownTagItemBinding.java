/*
 * Gives typed access to the eleven child views of unknown_tag_item under a LinearLayout root:
 * barcode, EPC and lot values, their labels, a title, a locate label and a state view. inflate
 * builds the layout and passes its root to bind. bind resolves each view in field order and throws
 * on the first one that is absent, so a returned binding always has all eleven set.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of unknown_tag_item. Every field is non-null once bind returns.
 */
public final class UnknownTagItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView barcode;

  @NonNull
  public final TextView barcodeLabel;

  @NonNull
  public final TextView epc;

  @NonNull
  public final TextView labelLocate;

  @NonNull
  public final TextView lot;

  @NonNull
  public final TextView lotLabel;

  /**
   * Declared as a plain View rather than a TextView, so any widget carrying the state_view id
   * satisfies the lookup.
   */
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
   * Private, so each instance comes only from bind, after all eleven lookups have succeeded.
   */
  private UnknownTagItemBinding(@NonNull LinearLayout rootView, @NonNull TextView barcode,
      @NonNull TextView barcodeLabel, @NonNull TextView epc, @NonNull TextView labelLocate,
      @NonNull TextView lot, @NonNull TextView lotLabel, @NonNull View stateView,
      @NonNull TextView title, @NonNull TextView unknownBarcodeLabel,
      @NonNull TextView unknownEpcEncodingLabel, @NonNull TextView unknownSnLabel) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.barcodeLabel = barcodeLabel;
    this.epc = epc;
    this.labelLocate = labelLocate;
    this.lot = lot;
    this.lotLabel = lotLabel;
    this.stateView = stateView;
    this.title = title;
    this.unknownBarcodeLabel = unknownBarcodeLabel;
    this.unknownEpcEncodingLabel = unknownEpcEncodingLabel;
    this.unknownSnLabel = unknownSnLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnknownTagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnknownTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's LinearLayout root instead of parent, which bind
    // casts. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.unknown_tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnknownTagItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Eleven lookups run in the order the fields are declared, and any null ends the block with id
    // left on that view. If both lot and title are absent, the first four succeed, the fifth
    // breaks, and the message names lot alone.
    missingId: {
      id = R.id.barcode;
      TextView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_label;
      TextView barcodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLabel == null) {
        break missingId;
      }

      id = R.id.epc;
      TextView epc = ViewBindings.findChildViewById(rootView, id);
      if (epc == null) {
        break missingId;
      }

      id = R.id.label_locate;
      TextView labelLocate = ViewBindings.findChildViewById(rootView, id);
      if (labelLocate == null) {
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

      // This lookup has no TextView type, so it cannot fail on the view's class, unlike the ten
      // TextView lookups around it.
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

      // Last lookup. When it succeeds, no break has fired, so execution reaches the constructor
      // and never the throw below.
      id = R.id.unknown_sn_label;
      TextView unknownSnLabel = ViewBindings.findChildViewById(rootView, id);
      if (unknownSnLabel == null) {
        break missingId;
      }

      // The root cast runs only after all eleven children are found, so a wrong root type surfaces
      // as ClassCastException, not a missing-view message.
      return new UnknownTagItemBinding((LinearLayout) rootView, barcode, barcodeLabel, epc, labelLocate,
          lot, lotLabel, stateView, title, unknownBarcodeLabel, unknownEpcEncodingLabel, unknownSnLabel);
    }
    // Reached only through a break, with id holding the first view that was not found.
    // getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
