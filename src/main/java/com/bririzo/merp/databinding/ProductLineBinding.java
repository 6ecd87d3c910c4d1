/*
 * Gives typed access to the eight TextViews of product_line under a LinearLayout root: expiration
 * date, owner, pack, lot, name, quantity, quantity on hand and source location. inflate builds the
 * layout and hands its root to bind. bind resolves all eight in a fixed order and throws on the
 * first one that is missing, so a returned binding always has every field set.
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
 * Holds the views of product_line. Every field is non-null once bind returns.
 */
public final class ProductLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expirationDate;

  @NonNull
  public final TextView owner;

  @NonNull
  public final TextView pack;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final TextView qtyOnHand;

  @NonNull
  public final TextView sourceLocation;

  /**
   * Private, so every instance passes through bind's eight checks before any field is assigned.
   */
  private ProductLineBinding(@NonNull LinearLayout rootView, @NonNull TextView expirationDate,
      @NonNull TextView owner, @NonNull TextView pack, @NonNull TextView productLot,
      @NonNull TextView productName, @NonNull TextView productQty, @NonNull TextView qtyOnHand,
      @NonNull TextView sourceLocation) {
    this.rootView = rootView;
    this.expirationDate = expirationDate;
    this.owner = owner;
    this.pack = pack;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
    this.qtyOnHand = qtyOnHand;
    this.sourceLocation = sourceLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the layout's LinearLayout root rather than parent, so bind can cast it. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.product_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductLineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Views are looked up in field order, expiration_date through source_location, and the first
    // null leaves the block with id still pointing at it. If product_lot and qty_on_hand are both
    // absent, the first three lookups succeed, the fourth breaks, and only product_lot is
    // reported.
    missingId: {
      id = R.id.expiration_date;
      TextView expirationDate = ViewBindings.findChildViewById(rootView, id);
      if (expirationDate == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = ViewBindings.findChildViewById(rootView, id);
      if (owner == null) {
        break missingId;
      }

      id = R.id.pack;
      TextView pack = ViewBindings.findChildViewById(rootView, id);
      if (pack == null) {
        break missingId;
      }

      id = R.id.product_lot;
      TextView productLot = ViewBindings.findChildViewById(rootView, id);
      if (productLot == null) {
        break missingId;
      }

      // All lookups are by id only, so each view must be a TextView or the assignment throws
      // ClassCastException rather than reporting it as missing.
      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_qty;
      TextView productQty = ViewBindings.findChildViewById(rootView, id);
      if (productQty == null) {
        break missingId;
      }

      id = R.id.qty_on_hand;
      TextView qtyOnHand = ViewBindings.findChildViewById(rootView, id);
      if (qtyOnHand == null) {
        break missingId;
      }

      id = R.id.source_location;
      TextView sourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocation == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout fails only after all eight
      // views have been found.
      return new ProductLineBinding((LinearLayout) rootView, expirationDate, owner, pack, productLot,
          productName, productQty, qtyOnHand, sourceLocation);
    }
    // getResourceName turns the failing numeric id into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
