/*
 * Wraps the list_item_one_location_inventory_line layout, whose root must be a CardView, and keeps
 * typed references to thirteen child views found by id. Both inflate methods build the view
 * hierarchy and pass its root to bind, the only caller of the private constructor. bind fetches
 * each child in a fixed order and stops at the first absent one, so no instance exists with part
 * of its views missing. The root and every child field are final, so a binding always points at
 * the hierarchy it was created from.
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

public final class ListItemOneLocationInventoryLineBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to CardView, so a root of another type fails
   * with ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Must be an ImageButton under btn_edit_inventory; a view of another type there fails the
   * assignment cast in bind.
   */
  @NonNull
  public final ImageButton btnEditInventory;

  @NonNull
  public final TextView inventoryLineLocation;

  @NonNull
  public final TextView inventoryLineLot;

  @NonNull
  public final TextView inventoryLineOwner;

  @NonNull
  public final TextView inventoryLinePack;

  @NonNull
  public final TextView inventoryLineProduct;

  @NonNull
  public final TextView inventoryLineRealQty;

  @NonNull
  public final TextView inventoryLineTheoreticalQty;

  @NonNull
  public final TextView quantityTitle;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final TextView theoreticalTitle;

  /**
   * viewBackground must be a RelativeLayout and viewForeground a LinearLayout; bind enforces these
   * types through its assignment casts, not through the id alone.
   */
  @NonNull
  public final RelativeLayout viewBackground;

  @NonNull
  public final LinearLayout viewForeground;

  /**
   * Private so that instances come only from bind, which passes the root and then the thirteen
   * children in this parameter order; a new view needs a matching change in both places.
   */
  private ListItemOneLocationInventoryLineBinding(@NonNull CardView rootView,
      @NonNull ImageButton btnEditInventory, @NonNull TextView inventoryLineLocation,
      @NonNull TextView inventoryLineLot, @NonNull TextView inventoryLineOwner,
      @NonNull TextView inventoryLinePack, @NonNull TextView inventoryLineProduct,
      @NonNull TextView inventoryLineRealQty, @NonNull TextView inventoryLineTheoreticalQty,
      @NonNull TextView quantityTitle, @NonNull LinearLayout stateView,
      @NonNull TextView theoreticalTitle, @NonNull RelativeLayout viewBackground,
      @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.btnEditInventory = btnEditInventory;
    this.inventoryLineLocation = inventoryLineLocation;
    this.inventoryLineLot = inventoryLineLot;
    this.inventoryLineOwner = inventoryLineOwner;
    this.inventoryLinePack = inventoryLinePack;
    this.inventoryLineProduct = inventoryLineProduct;
    this.inventoryLineRealQty = inventoryLineRealQty;
    this.inventoryLineTheoreticalQty = inventoryLineTheoreticalQty;
    this.quantityTitle = quantityTitle;
    this.stateView = stateView;
    this.theoreticalTitle = theoreticalTitle;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemOneLocationInventoryLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflater has no container to build layout params for the root from,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemOneLocationInventoryLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from it yet return the root
    // itself; addView then attaches it only on request and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_one_location_inventory_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemOneLocationInventoryLineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks follow field order, so only the earliest missing id is reported: if
    // inventory_line_pack and view_foreground are both absent, the block breaks at
    // inventory_line_pack and the later lookups never run.
    missingId: {
      id = R.id.btn_edit_inventory;
      ImageButton btnEditInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnEditInventory == null) {
        break missingId;
      }

      id = R.id.inventory_line_location;
      TextView inventoryLineLocation = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineLocation == null) {
        break missingId;
      }

      id = R.id.inventory_line_lot;
      TextView inventoryLineLot = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineLot == null) {
        break missingId;
      }

      id = R.id.inventory_line_owner;
      TextView inventoryLineOwner = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineOwner == null) {
        break missingId;
      }

      id = R.id.inventory_line_pack;
      TextView inventoryLinePack = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLinePack == null) {
        break missingId;
      }

      id = R.id.inventory_line_product;
      TextView inventoryLineProduct = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineProduct == null) {
        break missingId;
      }

      id = R.id.inventory_line_real_qty;
      TextView inventoryLineRealQty = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineRealQty == null) {
        break missingId;
      }

      id = R.id.inventory_line_theoretical_qty;
      TextView inventoryLineTheoreticalQty = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineTheoreticalQty == null) {
        break missingId;
      }

      id = R.id.quantity_title;
      TextView quantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (quantityTitle == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.theoretical_title;
      TextView theoreticalTitle = ViewBindings.findChildViewById(rootView, id);
      if (theoreticalTitle == null) {
        break missingId;
      }

      id = R.id.view_background;
      RelativeLayout viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null views; the CardView cast of the
      // root is the last check.
      return new ListItemOneLocationInventoryLineBinding((CardView) rootView, btnEditInventory,
          inventoryLineLocation, inventoryLineLot, inventoryLineOwner, inventoryLinePack,
          inventoryLineProduct, inventoryLineRealQty, inventoryLineTheoreticalQty, quantityTitle,
          stateView, theoreticalTitle, viewBackground, viewForeground);
    }
    // id still holds the value from the failed lookup; getResourceName turns it into a full
    // resource name, and the failure is thrown as an unchecked NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
