/*
 * Wraps one inflated SKU row, the list_item_product_sku layout with a CardView root, and exposes
 * its three TextView children. inflate builds the tree and passes the root to bind, which resolves
 * sku_description, sku_name and sku_price in that order and either returns the holder or throws
 * naming the first id it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemProductSkuBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView skuDescription;

  @NonNull
  public final TextView skuName;

  @NonNull
  public final TextView skuPrice;

  private ListItemProductSkuBinding(@NonNull CardView rootView, @NonNull TextView skuDescription,
      @NonNull TextView skuName, @NonNull TextView skuPrice) {
    this.rootView = rootView;
    this.skuDescription = skuDescription;
    this.skuName = skuName;
    this.skuPrice = skuPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemProductSkuBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater drops the layout_ attributes on the XML root, so its size
    // comes from whatever container it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemProductSkuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_product_sku, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemProductSkuBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.sku_description;
      TextView skuDescription = ViewBindings.findChildViewById(rootView, id);
      if (skuDescription == null) {
        break missingId;
      }

      id = R.id.sku_name;
      TextView skuName = ViewBindings.findChildViewById(rootView, id);
      if (skuName == null) {
        break missingId;
      }

      id = R.id.sku_price;
      TextView skuPrice = ViewBindings.findChildViewById(rootView, id);
      if (skuPrice == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CardView, even after all three children
      // were found.
      return new ListItemProductSkuBinding((CardView) rootView, skuDescription, skuName, skuPrice);
    }
    // id still holds the lookup that failed; getResourceName turns it into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
