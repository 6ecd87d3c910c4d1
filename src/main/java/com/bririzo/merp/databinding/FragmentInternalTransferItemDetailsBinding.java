/*
 * Binds the internal transfer item details layout, whose LinearLayout root holds a toolbar, a
 * number pad and three scan buttons. inflate builds the tree and passes it to bind. bind finds
 * each required child by id in a fixed order and either returns an immutable holder of all five or
 * throws, naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;

/**
 * A view binding implementation for {@code R.layout.fragment_internal_transfer_item_details} to reduce boilerplate code.
 */
public final class FragmentInternalTransferItemDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * destinationButton and locationButton share the type ScanButtonLocationView, so only their ids
   * in bind tell them apart.
   */
  @NonNull
  public final ScanButtonLocationView destinationButton;

  @NonNull
  public final ScanButtonLocationView locationButton;

  @NonNull
  public final InventoryNumPadComponent numPad;

  @NonNull
  public final ScanButtonProductView productButton;

  @NonNull
  public final Toolbar toolbar;

  private FragmentInternalTransferItemDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull ScanButtonLocationView destinationButton,
      @NonNull ScanButtonLocationView locationButton, @NonNull InventoryNumPadComponent numPad,
      @NonNull ScanButtonProductView productButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.destinationButton = destinationButton;
    this.locationButton = locationButton;
    this.numPad = numPad;
    this.productButton = productButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalTransferItemDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A shortcut with no parent and no attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalTransferItemDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout parameters. Attaching is done by addView below, so that
    // inflate returns the root itself. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_internal_transfer_item_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalTransferItemDetailsBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the lookup that failed, and the code after the block turns it into the
    // error message. The order here decides which id is reported when several are missing.
    missingId: {
      id = R.id.destination_button;
      ScanButtonLocationView destinationButton = ViewBindings.findChildViewById(rootView, id);
      if (destinationButton == null) {
        break missingId;
      }

      id = R.id.location_button;
      ScanButtonLocationView locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      id = R.id.product_button;
      ScanButtonProductView productButton = ViewBindings.findChildViewById(rootView, id);
      if (productButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentInternalTransferItemDetailsBinding((LinearLayout) rootView,
          destinationButton, locationButton, numPad, productButton, toolbar);
    }
    // getResourceName gives the full name, such as com.bririzo.merp:id/toolbar, and throws if the
    // id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
