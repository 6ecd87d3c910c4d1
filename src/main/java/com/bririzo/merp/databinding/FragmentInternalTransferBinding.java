/*
 * Binds the internal transfer layout. inflate builds the view tree from the layout resource, can
 * add it to a parent, and hands it to bind. bind looks up five required children by id and wraps
 * them with the root in an immutable holder. The root must be a LinearLayout, and every child
 * lookup must succeed, or bind throws before any holder is created. Callers then reach the views
 * through the public final fields and getRoot.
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

/**
 * A view binding implementation for {@code R.layout.fragment_internal_transfer} to reduce boilerplate code.
 */
public final class FragmentInternalTransferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScanButtonView btnAdditional;

  @NonNull
  public final ScanButtonLocationView btnDestinationLocation;

  @NonNull
  public final ScanButtonProductView btnProduct;

  /**
   * Has the same view type as btnDestinationLocation, so only the id looked up in bind tells the
   * two apart.
   */
  @NonNull
  public final ScanButtonLocationView btnSourceLocation;

  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentInternalTransferBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonView btnAdditional,
      @NonNull ScanButtonLocationView btnDestinationLocation,
      @NonNull ScanButtonProductView btnProduct,
      @NonNull ScanButtonLocationView btnSourceLocation,
      @NonNull InventoryNumPadComponent numPad) {
    this.rootView = rootView;
    this.btnAdditional = btnAdditional;
    this.btnDestinationLocation = btnDestinationLocation;
    this.btnProduct = btnProduct;
    this.btnSourceLocation = btnSourceLocation;
    this.numPad = numPad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout attributes from XML have no parent to be resolved
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching stays false so that inflate returns the new root rather than the parent, and the
    // add is done by hand below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_internal_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalTransferBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first missing
    // view in this order. With btn_product and num_pad both absent, the error names btn_product.
    missingId: {
      id = R.id.btn_additional;
      ScanButtonView btnAdditional = ViewBindings.findChildViewById(rootView, id);
      if (btnAdditional == null) {
        break missingId;
      }

      id = R.id.btn_destination_location;
      ScanButtonLocationView btnDestinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnDestinationLocation == null) {
        break missingId;
      }

      id = R.id.btn_product;
      ScanButtonProductView btnProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnProduct == null) {
        break missingId;
      }

      id = R.id.btn_source_location;
      ScanButtonLocationView btnSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSourceLocation == null) {
        break missingId;
      }

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      // The root is cast only after all five children are found. A root that is not a LinearLayout
      // fails here with a ClassCastException.
      return new FragmentInternalTransferBinding((LinearLayout) rootView, btnAdditional,
          btnDestinationLocation, btnProduct, btnSourceLocation, numPad);
    }
    // Fails fast with the full resource name, such as "com.bririzo.merp:id/btn_product", rather
    // than building a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
