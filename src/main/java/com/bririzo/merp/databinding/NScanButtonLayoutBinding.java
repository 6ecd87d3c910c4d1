/*
 * Gives typed access to the child views of the n_scan_button_layout layout. Both inflate methods
 * build the view tree and pass it to bind. Bind resolves every required child once and calls the
 * private constructor only if all of them are found. A binding object therefore never exists with
 * a null field. The nested manual search button is stored as its own binding rather than as a raw
 * view.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class NScanButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ImageView imageIndicator;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final ConstraintLayout layoutProduct;

  /**
   * Holds the binding built from the manual_search_button child, not the child view itself.
   */
  @NonNull
  public final EditButtonBinding manualSearchButton;

  @NonNull
  public final CardView scanButtonLayout;

  private NScanButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout2, @NonNull ImageView imageIndicator,
      @NonNull ImageView itemIcon, @NonNull TextView itemName, @NonNull TextView itemTitle,
      @NonNull ConstraintLayout layoutProduct, @NonNull EditButtonBinding manualSearchButton,
      @NonNull CardView scanButtonLayout) {
    this.rootView = rootView;
    this.constraintLayout2 = constraintLayout2;
    this.imageIndicator = imageIndicator;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
    this.itemTitle = itemTitle;
    this.layoutProduct = layoutProduct;
    this.manualSearchButton = manualSearchButton;
    this.scanButtonLayout = scanButtonLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NScanButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NScanButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit that container, while the
    // false flag stops it from attaching. Attachment is done by hand below so that bind receives
    // the layout root and not the parent. If attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.n_scan_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NScanButtonLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is declared outside the labelled block so that after a break it still holds the ID whose
    // lookup just failed. Example: if both item_icon and item_title are absent, constraintLayout2
    // and image_indicator pass, item_icon breaks out, and the error names item_icon; item_title is
    // never examined.
    missingId: {
      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.image_indicator;
      ImageView imageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageIndicator == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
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
      // Looked up as a plain View because it is then handed to EditButtonBinding.bind, and the
      // resulting binding is what the constructor stores.
      View manualSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (manualSearchButton == null) {
        break missingId;
      }
      EditButtonBinding binding_manualSearchButton = EditButtonBinding.bind(manualSearchButton);

      id = R.id.scan_button_layout;
      CardView scanButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanButtonLayout == null) {
        break missingId;
      }

      // The cast assumes the passed root is a ConstraintLayout; any other root class throws
      // ClassCastException here even when every child was found.
      return new NScanButtonLayoutBinding((ConstraintLayout) rootView, constraintLayout2,
          imageIndicator, itemIcon, itemName, itemTitle, layoutProduct,
          binding_manualSearchButton, scanButtonLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
