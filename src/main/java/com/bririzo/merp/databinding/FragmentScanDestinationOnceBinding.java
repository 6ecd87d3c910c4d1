/*
 * Wraps the inflated scan destination layout, rooted at a ConstraintLayout, and exposes a search
 * button, two scan image buttons and two labels as final fields. Both inflate overloads end in
 * bind. bind looks up five children by id in a fixed order, uses the root itself as coordinator,
 * and throws a NullPointerException naming the first missing child.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentScanDestinationOnceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSearchLocations;

  /**
   * Despite the name, this is the root ConstraintLayout itself, the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout coordinator;

  @NonNull
  public final ImageView ivZebraScannerButton;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView tvExpectedLocation;

  @NonNull
  public final TextView tvScanLabel;

  private FragmentScanDestinationOnceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSearchLocations, @NonNull ConstraintLayout coordinator,
      @NonNull ImageView ivZebraScannerButton, @NonNull ImageView scanButton,
      @NonNull TextView tvExpectedLocation, @NonNull TextView tvScanLabel) {
    this.rootView = rootView;
    this.btnSearchLocations = btnSearchLocations;
    this.coordinator = coordinator;
    this.ivZebraScannerButton = ivZebraScannerButton;
    this.scanButton = scanButton;
    this.tvExpectedLocation = tvExpectedLocation;
    this.tvScanLabel = tvScanLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanDestinationOnceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanDestinationOnceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root and not the parent. When
    // attachToParent is true, parent must be non-null or the next call throws.
    View root = inflater.inflate(R.layout.fragment_scan_destination_once, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanDestinationOnceBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.btn_search_locations;
      Button btnSearchLocations = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchLocations == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root of another type throws ClassCastException
      // here, after the btn_search_locations check but before the remaining lookups.
      ConstraintLayout coordinator = (ConstraintLayout) rootView;

      id = R.id.iv_zebra_scanner_button;
      ImageView ivZebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (ivZebraScannerButton == null) {
        break missingId;
      }

      // The scan_button id is also used by the sales order creation layout; bind searches only
      // under this root, so each binding finds its own view.
      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.tv_expected_location;
      TextView tvExpectedLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvExpectedLocation == null) {
        break missingId;
      }

      id = R.id.tv_scan_label;
      TextView tvScanLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvScanLabel == null) {
        break missingId;
      }

      return new FragmentScanDestinationOnceBinding((ConstraintLayout) rootView, btnSearchLocations,
          coordinator, ivZebraScannerButton, scanButton, tvExpectedLocation, tvScanLabel);
    }
    // Turns the id of the first missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
