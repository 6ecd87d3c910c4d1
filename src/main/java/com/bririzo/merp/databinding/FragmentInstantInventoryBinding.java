/*
 * Wraps the five widgets of the fragment_instant_inventory layout, a LinearLayout root holding
 * scan buttons and a number pad, in one object with a final field for each. The inflate overloads
 * build the tree and pass its root to bind. bind looks each id up in turn and calls the private
 * constructor only when all five are present. Otherwise it throws an exception naming the first
 * missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;

public final class FragmentInstantInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScanButtonView btnAddition;

  @NonNull
  public final ScanButtonLocationView btnLocation;

  @NonNull
  public final ScanButtonProductView btnProduct;

  @NonNull
  public final ScanButtonView btnScrapLocation;

  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentInstantInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonView btnAddition, @NonNull ScanButtonLocationView btnLocation,
      @NonNull ScanButtonProductView btnProduct, @NonNull ScanButtonView btnScrapLocation,
      @NonNull InventoryNumPadComponent numPad) {
    this.rootView = rootView;
    this.btnAddition = btnAddition;
    this.btnLocation = btnLocation;
    this.btnProduct = btnProduct;
    this.btnScrapLocation = btnScrapLocation;
    this.numPad = numPad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstantInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstantInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout's own LinearLayout and not
    // the parent. With attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_instant_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstantInventoryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Ids are checked in the order btn_addition, btn_location, btn_product, btn_scrap_location,
    // num_pad. If several are missing, only the earliest in that order appears in the message.
    missingId: {
      id = R.id.btn_addition;
      ScanButtonView btnAddition = ViewBindings.findChildViewById(rootView, id);
      if (btnAddition == null) {
        break missingId;
      }

      id = R.id.btn_location;
      ScanButtonLocationView btnLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnLocation == null) {
        break missingId;
      }

      id = R.id.btn_product;
      ScanButtonProductView btnProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnProduct == null) {
        break missingId;
      }

      id = R.id.btn_scrap_location;
      ScanButtonView btnScrapLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnScrapLocation == null) {
        break missingId;
      }

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new FragmentInstantInventoryBinding((LinearLayout) rootView, btnAddition, btnLocation,
          btnProduct, btnScrapLocation, numPad);
    }
    // id still holds the lookup that returned null, because each id is assigned before its lookup
    // runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
