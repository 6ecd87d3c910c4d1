/*
 * Binds one inflated list_item_inventory tree, whose root is a CardView, to fourteen typed child
 * references: thirteen text views and one AppCompatImageButton. Inflation goes through either
 * inflate method, both of which hand the inflated root to bind; callers with an existing tree call
 * bind directly. bind looks up each child by id in a fixed order and builds the binding only when
 * all are present, otherwise it throws naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemInventoryBinding implements ViewBinding {
  /**
   * Same object passed to bind, cast to CardView, and returned by getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView inventoryDateValue;

  @NonNull
  public final TextView inventoryName;

  @NonNull
  public final TextView locationValue;

  @NonNull
  public final TextView lotValue;

  /**
   * Typed as AppCompatImageButton rather than a plain ImageButton, so the view in the layout under
   * menu_button must be an AppCompatImageButton or a subclass for the lookup in bind to succeed.
   */
  @NonNull
  public final AppCompatImageButton menuButton;

  @NonNull
  public final TextView ownerValue;

  @NonNull
  public final TextView packageValue;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView tvWarning;

  @NonNull
  public final TextView updateDateTitle;

  @NonNull
  public final TextView updateDateValue;

  @NonNull
  public final TextView updatedByTitle;

  @NonNull
  public final TextView updatedByValue;

  /**
   * Called only from bind, with arguments in this exact order; many parameters are TextView, so
   * swapped positions would compile and bind the wrong views.
   */
  private ListItemInventoryBinding(@NonNull CardView rootView,
      @NonNull TextView inventoryDateValue, @NonNull TextView inventoryName,
      @NonNull TextView locationValue, @NonNull TextView lotValue,
      @NonNull AppCompatImageButton menuButton, @NonNull TextView ownerValue,
      @NonNull TextView packageValue, @NonNull TextView productValue,
      @NonNull TextView textViewState, @NonNull TextView tvWarning,
      @NonNull TextView updateDateTitle, @NonNull TextView updateDateValue,
      @NonNull TextView updatedByTitle, @NonNull TextView updatedByValue) {
    this.rootView = rootView;
    this.inventoryDateValue = inventoryDateValue;
    this.inventoryName = inventoryName;
    this.locationValue = locationValue;
    this.lotValue = lotValue;
    this.menuButton = menuButton;
    this.ownerValue = ownerValue;
    this.packageValue = packageValue;
    this.productValue = productValue;
    this.textViewState = textViewState;
    this.tvWarning = tvWarning;
    this.updateDateTitle = updateDateTitle;
    this.updateDateValue = updateDateValue;
    this.updatedByTitle = updatedByTitle;
    this.updatedByValue = updatedByValue;
  }

  /**
   * Returns the CardView root without further lookup.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so no container supplies layout parameters to the root.
   */
  @NonNull
  public static ListItemInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, which keeps the return value the inflated root; when attachToParent
   * is true the root is added to parent by hand, so parent must then be non-null.
   */
  @NonNull
  public static ListItemInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up all fourteen children in order from inventory_date_value to updated_by_value; the
   * CardView cast happens only after every lookup has returned a view.
   */
  @NonNull
  public static ListItemInventoryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.inventory_date_value;
      TextView inventoryDateValue = ViewBindings.findChildViewById(rootView, id);
      if (inventoryDateValue == null) {
        break missingId;
      }

      id = R.id.inventory_name;
      TextView inventoryName = ViewBindings.findChildViewById(rootView, id);
      if (inventoryName == null) {
        break missingId;
      }

      id = R.id.location_value;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      id = R.id.lot_value;
      TextView lotValue = ViewBindings.findChildViewById(rootView, id);
      if (lotValue == null) {
        break missingId;
      }

      id = R.id.menu_button;
      // Returns null when no child has the id; a child of an unrelated class fails with
      // ClassCastException on this assignment instead.
      AppCompatImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.owner_value;
      TextView ownerValue = ViewBindings.findChildViewById(rootView, id);
      if (ownerValue == null) {
        break missingId;
      }

      id = R.id.package_value;
      TextView packageValue = ViewBindings.findChildViewById(rootView, id);
      if (packageValue == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      // Ids textViewState and tv_warning use different spellings, and each lookup needs the exact
      // one used in the layout.
      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.tv_warning;
      TextView tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      id = R.id.update_date_title;
      TextView updateDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateDateTitle == null) {
        break missingId;
      }

      id = R.id.update_date_value;
      TextView updateDateValue = ViewBindings.findChildViewById(rootView, id);
      if (updateDateValue == null) {
        break missingId;
      }

      id = R.id.updated_by_title;
      TextView updatedByTitle = ViewBindings.findChildViewById(rootView, id);
      if (updatedByTitle == null) {
        break missingId;
      }

      id = R.id.updated_by_value;
      TextView updatedByValue = ViewBindings.findChildViewById(rootView, id);
      if (updatedByValue == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a non-null view.
      return new ListItemInventoryBinding((CardView) rootView, inventoryDateValue, inventoryName,
          locationValue, lotValue, menuButton, ownerValue, packageValue, productValue,
          textViewState, tvWarning, updateDateTitle, updateDateValue, updatedByTitle,
          updatedByValue);
    }
    // For example, if only tv_warning is missing, every earlier lookup passes, id holds
    // R.id.tv_warning, and the resolved name ends in id/tv_warning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
