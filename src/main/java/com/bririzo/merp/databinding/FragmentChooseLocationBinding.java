/*
 * Binds the location-picking screen, exposing a search button, an empty-data message, a header
 * container and two scan image views under a ConstraintLayout root. bind checks five children by
 * id in the order listed and throws a NullPointerException naming the first one absent. Otherwise
 * it casts the root and builds the holder. Both inflate overloads end in bind, so callers get
 * either a complete holder or an exception.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentChooseLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSearchLocation;

  @NonNull
  public final TextView emptyDataMessage;

  @NonNull
  public final LinearLayout headerView;

  /**
   * scanButton and zebraScannerButton are separate ImageViews found by their own ids, and both
   * must exist for bind to succeed.
   */
  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentChooseLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSearchLocation, @NonNull TextView emptyDataMessage,
      @NonNull LinearLayout headerView, @NonNull ImageView scanButton,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnSearchLocation = btnSearchLocation;
    this.emptyDataMessage = emptyDataMessage;
    this.headerView = headerView;
    this.scanButton = scanButton;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so no parent-based layout params are built for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params without adding the root;
    // the addView below is the only step that attaches it.
    View root = inflater.inflate(R.layout.fragment_choose_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseLocationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.btn_search_location;
      Button btnSearchLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchLocation == null) {
        break missingId;
      }

      id = R.id.empty_data_message;
      TextView emptyDataMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyDataMessage == null) {
        break missingId;
      }

      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // The same ids appear in the checking-mode binding. Each lookup searches only under the
      // rootView passed in, so the shared names do not mix up the two screens.
      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentChooseLocationBinding((ConstraintLayout) rootView, btnSearchLocation,
          emptyDataMessage, headerView, scanButton, zebraScannerButton);
    }
    // Names the first absent view in lookup order, e.g. "com.bririzo.merp:id/header_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
