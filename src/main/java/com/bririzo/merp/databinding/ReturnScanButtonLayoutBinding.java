/*
 * Wraps the return_scan_button_layout layout, whose root is a CardView, exposing two containers,
 * two text views and a nested binding for the manual search control. Inflation goes through bind,
 * which looks up five children in order and throws with the name of the first absent id. The
 * scanButtonLayout field is not looked up: it is the root itself, so it and getRoot() refer to the
 * same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ReturnScanButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final ConstraintLayout layoutProduct;

  @NonNull
  public final EditButtonBinding manualSearchButton;

  @NonNull
  public final CardView scanButtonLayout;

  private ReturnScanButtonLayoutBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout constraintLayout2, @NonNull TextView itemName,
      @NonNull TextView itemTitle, @NonNull ConstraintLayout layoutProduct,
      @NonNull EditButtonBinding manualSearchButton, @NonNull CardView scanButtonLayout) {
    this.rootView = rootView;
    this.constraintLayout2 = constraintLayout2;
    this.itemName = itemName;
    this.itemTitle = itemTitle;
    this.layoutProduct = layoutProduct;
    this.manualSearchButton = manualSearchButton;
    this.scanButtonLayout = scanButtonLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReturnScanButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReturnScanButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent, when given, only supplies layout parameters until addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.return_scan_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReturnScanButtonLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing child can be reported by name.
    int id;
    // Any null lookup jumps past the return to the error path, with id naming the child that was
    // missing.
    missingId: {
      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.layout_product;
      ConstraintLayout layoutProduct = ViewBindings.findChildViewById(rootView, id);
      if (layoutProduct == null) {
        break missingId;
      }

      id = R.id.manual_search_button;
      // Fetched as a plain View because it is handed to EditButtonBinding.bind, so the field
      // exposes a binding object rather than a raw view.
      View manualSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButton == null) {
        break missingId;
      }
      // Exceptions from this call propagate as they are instead of reaching the missing-id message
      // below.
      EditButtonBinding binding_manualSearchButton = EditButtonBinding.bind(manualSearchButton);

      // This is the same cast as in the constructor call below, so a root that is not a CardView
      // throws ClassCastException here first.
      CardView scanButtonLayout = (CardView) rootView;

      return new ReturnScanButtonLayoutBinding((CardView) rootView, constraintLayout2, itemName,
          itemTitle, layoutProduct, binding_manualSearchButton, scanButtonLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
