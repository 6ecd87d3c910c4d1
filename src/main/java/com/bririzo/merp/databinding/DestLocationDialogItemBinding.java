/*
 * Binds dest_location_dialog_item, a LinearLayout with four TextViews for location, lot, product
 * and quantity. inflate builds the tree and bind finds the four views in that order. The first one
 * absent ends the search with a NullPointerException naming it. When all four are found, they go
 * into the binding in the same order as the constructor parameters.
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
 * Holds the views of dest_location_dialog_item. Every field is non-null once bind returns.
 */
public final class DestLocationDialogItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView destLocation;

  @NonNull
  public final TextView tvLot;

  @NonNull
  public final TextView tvProduct;

  @NonNull
  public final TextView tvQuantity;

  private DestLocationDialogItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView destLocation, @NonNull TextView tvLot, @NonNull TextView tvProduct,
      @NonNull TextView tvQuantity) {
    this.rootView = rootView;
    this.destLocation = destLocation;
    this.tvLot = tvLot;
    this.tvProduct = tvProduct;
    this.tvQuantity = tvQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DestLocationDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DestLocationDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout params only. The explicit add needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dest_location_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DestLocationDialogItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first sets id, so a break reports the view that was missing. If tv_lot is
    // absent, for instance, id is R.id.tv_lot, and tv_product and tv_quantity are never searched.
    missingId: {
      id = R.id.dest_location;
      TextView destLocation = ViewBindings.findChildViewById(rootView, id);
      if (destLocation == null) {
        break missingId;
      }

      id = R.id.tv_lot;
      TextView tvLot = ViewBindings.findChildViewById(rootView, id);
      if (tvLot == null) {
        break missingId;
      }

      id = R.id.tv_product;
      TextView tvProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvProduct == null) {
        break missingId;
      }

      id = R.id.tv_quantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new DestLocationDialogItemBinding((LinearLayout) rootView, destLocation, tvLot, tvProduct,
          tvQuantity);
    }
    // Reached only through a break. The numeric id becomes a package:id/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
