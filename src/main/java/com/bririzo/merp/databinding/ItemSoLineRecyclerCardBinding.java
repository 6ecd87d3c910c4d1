/*
 * Holds direct references to the fifteen child views of the item_so_line_recycler_card layout,
 * whose root is a CardView, so callers can reach them without repeated lookups. Both inflate
 * overloads build the view tree from the layout resource and pass its root to bind. bind looks up
 * every child by id in a fixed order and either returns a fully filled instance or throws, naming
 * the first id it could not find. All fields are final, so one instance stays tied to the single
 * view tree it was bound to.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemSoLineRecyclerCardBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which the ViewBinding interface requires; it is the
   * same object bind received, cast to CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final LinearLayout packagingContent;

  @NonNull
  public final TextView packagingQtyTextView;

  @NonNull
  public final TextView packagingTextView;

  @NonNull
  public final TextView productNameTextView;

  @NonNull
  public final TextView qtyCountTextView;

  @NonNull
  public final TextView subtotalTextView;

  @NonNull
  public final LinearLayout taxesGroup;

  @NonNull
  public final TextView taxesTitle;

  @NonNull
  public final TextView tvPriceTitle;

  @NonNull
  public final TextView tvSubtotalTitle;

  @NonNull
  public final TextView unitPriceTextView;

  @NonNull
  public final RelativeLayout viewBackground;

  @NonNull
  public final RelativeLayout viewForeground;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself checks nothing.
   */
  private ItemSoLineRecyclerCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull ImageButton deleteButton,
      @NonNull LinearLayout packagingContent, @NonNull TextView packagingQtyTextView,
      @NonNull TextView packagingTextView, @NonNull TextView productNameTextView,
      @NonNull TextView qtyCountTextView, @NonNull TextView subtotalTextView,
      @NonNull LinearLayout taxesGroup, @NonNull TextView taxesTitle,
      @NonNull TextView tvPriceTitle, @NonNull TextView tvSubtotalTitle,
      @NonNull TextView unitPriceTextView, @NonNull RelativeLayout viewBackground,
      @NonNull RelativeLayout viewForeground) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.deleteButton = deleteButton;
    this.packagingContent = packagingContent;
    this.packagingQtyTextView = packagingQtyTextView;
    this.packagingTextView = packagingTextView;
    this.productNameTextView = productNameTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.subtotalTextView = subtotalTextView;
    this.taxesGroup = taxesGroup;
    this.taxesTitle = taxesTitle;
    this.tvPriceTitle = tvPriceTitle;
    this.tvSubtotalTitle = tvSubtotalTitle;
    this.unitPriceTextView = unitPriceTextView;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSoLineRecyclerCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout parameters from,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSoLineRecyclerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, so here the
    // parent only supplies layout parameters; attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.item_so_line_recycler_card, parent, false);
    // When attachToParent is true, parent must be non-null despite the Nullable annotation, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so if a child id is missing the root has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ItemSoLineRecyclerCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception below.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call straight to the
    // throw; the block cannot finish normally because it ends in a return.
    missingId: {
      id = R.id.background_view;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself.
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.packaging_content;
      LinearLayout packagingContent = ViewBindings.findChildViewById(rootView, id);
      if (packagingContent == null) {
        break missingId;
      }

      id = R.id.packaging_qty_text_view;
      TextView packagingQtyTextView = ViewBindings.findChildViewById(rootView, id);
      if (packagingQtyTextView == null) {
        break missingId;
      }

      id = R.id.packaging_text_view;
      TextView packagingTextView = ViewBindings.findChildViewById(rootView, id);
      if (packagingTextView == null) {
        break missingId;
      }

      id = R.id.product_name_text_view;
      TextView productNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (productNameTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.subtotal_text_view;
      TextView subtotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTextView == null) {
        break missingId;
      }

      id = R.id.taxes_group;
      LinearLayout taxesGroup = ViewBindings.findChildViewById(rootView, id);
      if (taxesGroup == null) {
        break missingId;
      }

      id = R.id.taxes_title;
      TextView taxesTitle = ViewBindings.findChildViewById(rootView, id);
      if (taxesTitle == null) {
        break missingId;
      }

      id = R.id.tv_price_title;
      TextView tvPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTitle == null) {
        break missingId;
      }

      id = R.id.tv_subtotal_title;
      TextView tvSubtotalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtotalTitle == null) {
        break missingId;
      }

      id = R.id.unit_price_text_view;
      TextView unitPriceTextView = ViewBindings.findChildViewById(rootView, id);
      if (unitPriceTextView == null) {
        break missingId;
      }

      id = R.id.view_background;
      RelativeLayout viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      RelativeLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so no argument passed here is null.
      return new ItemSoLineRecyclerCardBinding((CardView) rootView, backgroundView, deleteButton,
          packagingContent, packagingQtyTextView, packagingTextView, productNameTextView,
          qtyCountTextView, subtotalTextView, taxesGroup, taxesTitle, tvPriceTitle,
          tvSubtotalTitle, unitPriceTextView, viewBackground, viewForeground);
    }
    // Reached only through a break, so id holds the first id whose lookup returned null;
    // getResourceName gives its full package:type/name form, so a missing delete button is
    // reported with a name ending in id/delete_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never holds a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
