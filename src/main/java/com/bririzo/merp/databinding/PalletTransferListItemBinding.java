/*
 * Binds one pallet-transfer list row: a ConstraintLayout root with text views for the pallet, the
 * transfer, and the source and destination locations, plus a separator view. inflate loads
 * pallet_transfer_list_item and bind finds the five children in order. A row view can be bound
 * again through bind without inflating. Any missing child ends bind with a NullPointerException
 * naming it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class PalletTransferListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView destinationLocation;

  @NonNull
  public final TextView palletName;

  /**
   * Typed as plain View, so the separator can be any widget class without breaking the lookup;
   * callers get only generic View operations.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView sourceLocation;

  @NonNull
  public final TextView transferName;

  /**
   * Four of the five children are TextViews passed by position, so the order here must match the
   * call in bind.
   */
  private PalletTransferListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView destinationLocation, @NonNull TextView palletName,
      @NonNull View separator, @NonNull TextView sourceLocation, @NonNull TextView transferName) {
    this.rootView = rootView;
    this.destinationLocation = destinationLocation;
    this.palletName = palletName;
    this.separator = separator;
    this.sourceLocation = sourceLocation;
    this.transferName = transferName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PalletTransferListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PalletTransferListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The root is attached afterwards, and parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.pallet_transfer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PalletTransferListItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.destination_location;
      TextView destinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (destinationLocation == null) {
        break missingId;
      }

      id = R.id.pallet_name;
      TextView palletName = ViewBindings.findChildViewById(rootView, id);
      if (palletName == null) {
        break missingId;
      }

      // This lookup cannot fail on type, only on absence, because the target type is View itself.
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.source_location;
      TextView sourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocation == null) {
        break missingId;
      }

      id = R.id.transfer_name;
      TextView transferName = ViewBindings.findChildViewById(rootView, id);
      if (transferName == null) {
        break missingId;
      }

      return new PalletTransferListItemBinding((ConstraintLayout) rootView, destinationLocation,
          palletName, separator, sourceLocation, transferName);
    }
    // Reached after a break. For example, if only transfer_name is absent, the four earlier
    // lookups pass and the message names transfer_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
