/*
 * Binds the additional_barcodes_add_new_line_item layout, a LinearLayout root holding a
 * camera-scan icon and a title text, to typed fields. Either inflate overload builds the view tree
 * and hands it to bind, which requires both children and throws a NullPointerException naming the
 * first one that is absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class AdditionalBarcodesAddNewLineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivScanWithCamera;

  @NonNull
  public final TextView textViewTitle;

  private AdditionalBarcodesAddNewLineItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivScanWithCamera, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.ivScanWithCamera = ivScanWithCamera;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdditionalBarcodesAddNewLineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdditionalBarcodesAddNewLineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent supplies only layout parameters; the root is attached below, and only on
    // request, in which case parent must not be null.
    View root = inflater.inflate(R.layout.additional_barcodes_add_new_line_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalBarcodesAddNewLineItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // Lookups run in field order, so when both views are missing the icon is checked first and
      // is the one reported.
      id = R.id.iv_scan_with_camera;
      ImageView ivScanWithCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivScanWithCamera == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new AdditionalBarcodesAddNewLineItemBinding((LinearLayout) rootView, ivScanWithCamera,
          textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
