/*
 * Binds the additional_barcodes_list_item layout, a LinearLayout row with an editable barcode
 * field and a clear icon, to typed fields. The inflate overloads build the view tree and pass it
 * to bind, which finds both children by id and either returns the binding or throws, naming the
 * missing one. Callers reach the row itself through getRoot.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class AdditionalBarcodesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText additionalBarcodeTitle;

  @NonNull
  public final ImageView clearAdditionalBarcode;

  private AdditionalBarcodesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull EditText additionalBarcodeTitle, @NonNull ImageView clearAdditionalBarcode) {
    this.rootView = rootView;
    this.additionalBarcodeTitle = additionalBarcodeTitle;
    this.clearAdditionalBarcode = clearAdditionalBarcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalBarcodesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdditionalBarcodesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then adding by hand keeps parent's layout parameters
    // on the row; a null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.additional_barcodes_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalBarcodesListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The EditText is looked up first; if it is missing, id keeps this value and the second
      // lookup never runs.
      id = R.id.additional_barcode_title;
      EditText additionalBarcodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodeTitle == null) {
        break missingId;
      }

      id = R.id.clear_additional_barcode;
      ImageView clearAdditionalBarcode = ViewBindings.findChildViewById(rootView, id);
      if (clearAdditionalBarcode == null) {
        break missingId;
      }

      return new AdditionalBarcodesListItemBinding((LinearLayout) rootView,
          additionalBarcodeTitle, clearAdditionalBarcode);
    }
    // Turns the numeric id left by the failed step into its resource name, for example
    // package:id/clear_additional_barcode, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
