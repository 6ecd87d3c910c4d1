/*
 * Binds the putaway_line_content layout, a LinearLayout root holding two ScanButtonLocationView
 * children and one ScanButtonProductView. Each inflate overload inflates the layout and passes its
 * root to bind, which finds each child by id and builds the holder; a holder exists only when all
 * three were found.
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
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;

public final class PutawayLineContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnDestinationLocation and btnLocation share a type, so only the ids used in bind tell them
   * apart. Swapping those ids would silently swap the fields.
   */
  @NonNull
  public final ScanButtonLocationView btnDestinationLocation;

  @NonNull
  public final ScanButtonLocationView btnLocation;

  @NonNull
  public final ScanButtonProductView btnProduct;

  private PutawayLineContentBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonLocationView btnDestinationLocation,
      @NonNull ScanButtonLocationView btnLocation, @NonNull ScanButtonProductView btnProduct) {
    this.rootView = rootView;
    this.btnDestinationLocation = btnDestinationLocation;
    this.btnLocation = btnLocation;
    this.btnProduct = btnProduct;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PutawayLineContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PutawayLineContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that a given parent only supplies layout params; the addView below
    // attaches the root when asked.
    View root = inflater.inflate(R.layout.putaway_line_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PutawayLineContentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // The three lookups run in field order. If btn_location is missing while
    // btn_destination_location exists, id still holds btn_location when the block is left, so that
    // name is reported.
    missingId: {
      id = R.id.btn_destination_location;
      ScanButtonLocationView btnDestinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnDestinationLocation == null) {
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

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new PutawayLineContentBinding((LinearLayout) rootView, btnDestinationLocation,
          btnLocation, btnProduct);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
