/*
 * Gives typed access to the nine children of a list_item_move_item row: eight text views and a
 * scan icon image under a RelativeLayout root. A caller gets an instance from either inflate
 * overload, which builds the row and calls bind, or from bind on an existing row. bind resolves
 * every child in turn and refuses to build a partial object. A row missing any of the nine IDs
 * throws an exception naming the first missing one in lookup order.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemMoveItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView initialQty;

  @NonNull
  public final TextView itemAmount;

  @NonNull
  public final TextView itemDestination;

  @NonNull
  public final TextView itemLot;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemOwner;

  @NonNull
  public final TextView itemPackage;

  @NonNull
  public final TextView itemSource;

  @NonNull
  public final ImageView scanIcon;

  private ListItemMoveItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView initialQty,
      @NonNull TextView itemAmount, @NonNull TextView itemDestination, @NonNull TextView itemLot,
      @NonNull TextView itemName, @NonNull TextView itemOwner, @NonNull TextView itemPackage,
      @NonNull TextView itemSource, @NonNull ImageView scanIcon) {
    this.rootView = rootView;
    this.initialQty = initialQty;
    this.itemAmount = itemAmount;
    this.itemDestination = itemDestination;
    this.itemLot = itemLot;
    this.itemName = itemName;
    this.itemOwner = itemOwner;
    this.itemPackage = itemPackage;
    this.itemSource = itemSource;
    this.scanIcon = scanIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMoveItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is built detached and without container layout params, because no parent is given.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMoveItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated unattached, so the inflater returns the row root instead of
    // parent. A requested attach is done by the addView call below.
    View root = inflater.inflate(R.layout.list_item_move_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMoveItemBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each of the nine lookups, so a break leaves the failing ID in it.
    // For example, if item_lot and item_owner were both missing, the loop of checks stops at
    // item_lot and only that ID is reported.
    missingId: {
      id = R.id.initial_qty;
      TextView initialQty = ViewBindings.findChildViewById(rootView, id);
      if (initialQty == null) {
        break missingId;
      }

      id = R.id.item_amount;
      TextView itemAmount = ViewBindings.findChildViewById(rootView, id);
      if (itemAmount == null) {
        break missingId;
      }

      id = R.id.item_destination;
      TextView itemDestination = ViewBindings.findChildViewById(rootView, id);
      if (itemDestination == null) {
        break missingId;
      }

      id = R.id.item_lot;
      TextView itemLot = ViewBindings.findChildViewById(rootView, id);
      if (itemLot == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_owner;
      TextView itemOwner = ViewBindings.findChildViewById(rootView, id);
      if (itemOwner == null) {
        break missingId;
      }

      id = R.id.item_package;
      TextView itemPackage = ViewBindings.findChildViewById(rootView, id);
      if (itemPackage == null) {
        break missingId;
      }

      id = R.id.item_source;
      TextView itemSource = ViewBindings.findChildViewById(rootView, id);
      if (itemSource == null) {
        break missingId;
      }

      // The generic lookup casts to the assigned type. A view with this ID that is not an
      // ImageView therefore throws ClassCastException instead of returning null.
      id = R.id.scan_icon;
      ImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
      if (scanIcon == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The root itself must be a RelativeLayout for
      // this cast.
      return new ListItemMoveItemBinding((RelativeLayout) rootView, initialQty, itemAmount,
          itemDestination, itemLot, itemName, itemOwner, itemPackage, itemSource, scanIcon);
    }
    // The label and this local share the name missingId, but they live in separate namespaces.
    // Here the name is the resource name string for id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
