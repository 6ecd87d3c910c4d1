/*
 * Binds the claim_line_list_item layout: a RelativeLayout root with a buttons panel, delete, minus
 * and plus image buttons, and text views for available quantity, description, price, product and
 * quantity value. inflate builds the layout and calls bind, which resolves all nine children by ID
 * and throws on the first absent one, so callers never see a null field. The class only keeps
 * references and sets no text, listener or visibility itself.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ClaimLineListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final TextView tvAvailable;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProduct;

  @NonNull
  public final TextView tvQuantityValue;

  /**
   * Reachable only from bind, after all nine lookups have succeeded.
   */
  private ClaimLineListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsPanel, @NonNull ImageButton deleteButton,
      @NonNull ImageButton ibMinus, @NonNull ImageButton ibPlus, @NonNull TextView tvAvailable,
      @NonNull TextView tvDescription, @NonNull TextView tvPrice, @NonNull TextView tvProduct,
      @NonNull TextView tvQuantityValue) {
    this.rootView = rootView;
    this.buttonsPanel = buttonsPanel;
    this.deleteButton = deleteButton;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.tvAvailable = tvAvailable;
    this.tvDescription = tvDescription;
    this.tvPrice = tvPrice;
    this.tvProduct = tvProduct;
    this.tvQuantityValue = tvQuantityValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Same object bind received; the row's outermost RelativeLayout.
    return rootView;
  }

  @NonNull
  public static ClaimLineListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the row that parent's layout params while
   * leaving it detached, so the caller decides when to add it.
   */
  @NonNull
  public static ClaimLineListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.claim_line_list_item, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClaimLineListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in alphabetical ID order, buttons_panel first and tv_quantity_value last; if
    // ib_plus and tv_price are both absent, the break at ib_plus means the message names ib_plus
    // and the remaining five lookups never run.
    missingId: {
      id = R.id.buttons_panel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

      id = R.id.delete_button;
      // A lookup that finds a view of a different type for this ID still returns it, and the
      // assignment fails with ClassCastException.
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.ib_minus;
      ImageButton ibMinus = ViewBindings.findChildViewById(rootView, id);
      if (ibMinus == null) {
        break missingId;
      }

      id = R.id.ib_plus;
      ImageButton ibPlus = ViewBindings.findChildViewById(rootView, id);
      if (ibPlus == null) {
        break missingId;
      }

      id = R.id.tv_available;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_product;
      TextView tvProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvProduct == null) {
        break missingId;
      }

      id = R.id.tv_quantity_value;
      TextView tvQuantityValue = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantityValue == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after every child is found, so a wrong root type
      // raises ClassCastException rather than the missing-ID error.
      return new ClaimLineListItemBinding((RelativeLayout) rootView, buttonsPanel, deleteButton,
          ibMinus, ibPlus, tvAvailable, tvDescription, tvPrice, tvProduct, tvQuantityValue);
    }
    // The resource name, for example com.bririzo.merp:id/tv_price, is resolved only on failure, so
    // successful binds never look it up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
