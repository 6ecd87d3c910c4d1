/*
 * Gives typed access to the three TextViews of product_in_pack_item: a quantity, a text and a unit
 * of measure, under a LinearLayout root. inflate builds the layout and passes its root to bind,
 * which resolves the views in order and throws on the first absent one.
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
 * Holds the views of product_in_pack_item. Every field is non-null once bind returns.
 */
public final class ProductInPackItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvQnty;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvUnitsOfMeasure;

  /**
   * Only bind calls this, so all three TextViews are non-null.
   */
  private ProductInPackItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvQnty,
      @NonNull TextView tvText, @NonNull TextView tvUnitsOfMeasure) {
    this.rootView = rootView;
    this.tvQnty = tvQnty;
    this.tvText = tvText;
    this.tvUnitsOfMeasure = tvUnitsOfMeasure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductInPackItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductInPackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the LinearLayout root instead of parent. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.product_in_pack_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductInPackItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The order is tv_qnty, tv_text, tv_units_of_measure. If tv_text is missing, id is
    // R.id.tv_text when the block exits, and tv_units_of_measure is never looked up.
    missingId: {
      id = R.id.tv_qnty;
      TextView tvQnty = ViewBindings.findChildViewById(rootView, id);
      if (tvQnty == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tv_units_of_measure;
      TextView tvUnitsOfMeasure = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitsOfMeasure == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, after the three lookups.
      return new ProductInPackItemBinding((LinearLayout) rootView, tvQnty, tvText, tvUnitsOfMeasure);
    }
    // Reached only through a break, so id identifies the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
