/*
 * Binds one packing-line card: a CardView root holding text views for product name, lot, several
 * quantities and their titles, source location, carrier and owner, plus three LinearLayout
 * containers. inflate loads the packing_line layout and passes it to bind. Bind looks up sixteen
 * children in order and throws on the first missing one, so a constructed binding has every field
 * set. bind can also wrap an existing card view without inflating again.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PackingLineBinding implements ViewBinding {
  /**
   * The card root; getRoot returns it typed as CardView so callers can use card-specific methods
   * without a cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView initialQty;

  @NonNull
  public final TextView inventoryLineOwner;

  @NonNull
  public final TextView labelLocate;

  @NonNull
  public final TextView productLot;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productQty;

  @NonNull
  public final TextView qtyOnHand;

  @NonNull
  public final TextView quantityTitle;

  @NonNull
  public final LinearLayout reservedContainer;

  @NonNull
  public final TextView reservedQty;

  @NonNull
  public final TextView sourceLocation;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final TextView textViewCarrier;

  @NonNull
  public final TextView theoreticalTitle;

  /**
   * sourceLocation and tvSrcLocation are separate lookups of the IDs source_location and
   * tvSrcLocation. Both must exist, and each field points at the view with its own ID.
   */
  @NonNull
  public final TextView tvSrcLocation;

  @NonNull
  public final LinearLayout viewForeground;

  /**
   * Sixteen children plus the root are passed by position. Most share the TextView type, so the
   * argument order must match bind's call exactly, or values land in the wrong fields with no
   * error.
   */
  private PackingLineBinding(@NonNull CardView rootView, @NonNull TextView initialQty,
      @NonNull TextView inventoryLineOwner, @NonNull TextView labelLocate,
      @NonNull TextView productLot, @NonNull TextView productName, @NonNull TextView productQty,
      @NonNull TextView qtyOnHand, @NonNull TextView quantityTitle,
      @NonNull LinearLayout reservedContainer, @NonNull TextView reservedQty,
      @NonNull TextView sourceLocation, @NonNull LinearLayout stateView,
      @NonNull TextView textViewCarrier, @NonNull TextView theoreticalTitle,
      @NonNull TextView tvSrcLocation, @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.initialQty = initialQty;
    this.inventoryLineOwner = inventoryLineOwner;
    this.labelLocate = labelLocate;
    this.productLot = productLot;
    this.productName = productName;
    this.productQty = productQty;
    this.qtyOnHand = qtyOnHand;
    this.quantityTitle = quantityTitle;
    this.reservedContainer = reservedContainer;
    this.reservedQty = reservedQty;
    this.sourceLocation = sourceLocation;
    this.stateView = stateView;
    this.textViewCarrier = textViewCarrier;
    this.theoreticalTitle = theoreticalTitle;
    this.tvSrcLocation = tvSrcLocation;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PackingLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container-specific layout params are applied to the card.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackingLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. attachToParent is honoured by the explicit addView below,
    // so the card itself, not parent, is what bind receives. parent may be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.packing_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackingLineBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Each lookup reassigns id before searching, so after a break id is the ID that failed.
    // Example: if tvSrcLocation were missing, fourteen lookups would succeed first and the message
    // would name tvSrcLocation; view_foreground would never be checked.
    missingId: {
      id = R.id.initial_qty;
      TextView initialQty = ViewBindings.findChildViewById(rootView, id);
      if (initialQty == null) {
        break missingId;
      }

      id = R.id.inventory_line_owner;
      TextView inventoryLineOwner = ViewBindings.findChildViewById(rootView, id);
      if (inventoryLineOwner == null) {
        break missingId;
      }

      id = R.id.label_locate;
      TextView labelLocate = ViewBindings.findChildViewById(rootView, id);
      if (labelLocate == null) {
        break missingId;
      }

      id = R.id.product_lot;
      TextView productLot = ViewBindings.findChildViewById(rootView, id);
      if (productLot == null) {
        break missingId;
      }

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

      id = R.id.quantity_title;
      TextView quantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (quantityTitle == null) {
        break missingId;
      }

      // reservedContainer is found independently of reservedQty. The search covers the whole tree
      // under the root, so finding either view does not depend on where the other sits.
      id = R.id.reserved_container;
      LinearLayout reservedContainer = ViewBindings.findChildViewById(rootView, id);
      if (reservedContainer == null) {
        break missingId;
      }

      id = R.id.reserved_qty;
      TextView reservedQty = ViewBindings.findChildViewById(rootView, id);
      if (reservedQty == null) {
        break missingId;
      }

      id = R.id.source_location;
      TextView sourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocation == null) {
        break missingId;
      }

      id = R.id.state_view;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.textViewCarrier;
      TextView textViewCarrier = ViewBindings.findChildViewById(rootView, id);
      if (textViewCarrier == null) {
        break missingId;
      }

      id = R.id.theoretical_title;
      TextView theoreticalTitle = ViewBindings.findChildViewById(rootView, id);
      if (theoreticalTitle == null) {
        break missingId;
      }

      id = R.id.tvSrcLocation;
      TextView tvSrcLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvSrcLocation == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // The CardView cast runs only after all lookups succeed, so a root of the wrong class is
      // reported as ClassCastException, not as a missing view.
      return new PackingLineBinding((CardView) rootView, initialQty, inventoryLineOwner, labelLocate,
          productLot, productName, productQty, qtyOnHand, quantityTitle, reservedContainer,
          reservedQty, sourceLocation, stateView, textViewCarrier, theoreticalTitle, tvSrcLocation,
          viewForeground);
    }
    // Builds the message from the resource name of the failed ID rather than its raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
