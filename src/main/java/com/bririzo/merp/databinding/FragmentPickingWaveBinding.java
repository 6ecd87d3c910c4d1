/*
 * Binds the fragment_picking_wave layout to typed fields, so callers reach its eleven child views
 * without looking them up by id. Both inflate overloads inflate the layout and pass the new root
 * to bind. bind finds each child in a fixed order and then either builds the binding or throws,
 * naming the first id it could not find. The root must be a RelativeLayout, because bind casts it
 * to that type for getRoot. Every reference is final and set once in the private constructor, so
 * an instance comes only from inflate or bind.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentPickingWaveBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot with its concrete
   * RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSearchLocation;

  @NonNull
  public final Button btnSearchTransfer;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView pickingRecyclerView;

  /**
   * Looked up by id under the root, so this is a separate field from rootView even though both are
   * RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final Button saveWaveButton;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final Button startProcessWave;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Receives views that bind has already resolved and does no checks itself, so the non-null
   * contract on every field depends on bind.
   */
  private FragmentPickingWaveBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSearchLocation, @NonNull Button btnSearchTransfer,
      @NonNull TextView errorTextView, @NonNull TextView labelStatus,
      @NonNull LoadingView loadingView, @NonNull RecyclerView pickingRecyclerView,
      @NonNull RelativeLayout relativeLayout, @NonNull Button saveWaveButton,
      @NonNull ImageView scanButton, @NonNull Button startProcessWave,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnSearchLocation = btnSearchLocation;
    this.btnSearchTransfer = btnSearchTransfer;
    this.errorTextView = errorTextView;
    this.labelStatus = labelStatus;
    this.loadingView = loadingView;
    this.pickingRecyclerView = pickingRecyclerView;
    this.relativeLayout = relativeLayout;
    this.saveWaveButton = saveWaveButton;
    this.scanButton = scanButton;
    this.startProcessWave = startProcessWave;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent, so the root gets no layout parameters from a container
   * and is not attached anywhere.
   */
  @NonNull
  public static FragmentPickingWaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickingWaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take its layout parameters from it. The false flag keeps the
    // inflater from attaching, so root is this layout's own root and not the parent.
    View root = inflater.inflate(R.layout.fragment_picking_wave, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout root. When
    // attachToParent is true, parent must be non-null or this call fails.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so a missing child throws only after the root has already been added
    // to parent.
    return bind(root);
  }

  /**
   * Resolves each required child under rootView in field order. ViewBindings.findChildViewById
   * returns null when no view carries the id, and any null jumps out of the labelled block.
   */
  @NonNull
  public static FragmentPickingWaveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so after a break it still holds the id that failed. For
    // example, if btn_search_location is found but btn_search_transfer is not, the second check
    // breaks with id equal to R.id.btn_search_transfer.
    missingId: {
      id = R.id.btn_search_location;
      Button btnSearchLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchLocation == null) {
        break missingId;
      }

      id = R.id.btn_search_transfer;
      Button btnSearchTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchTransfer == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.picking_recycler_view;
      RecyclerView pickingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pickingRecyclerView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.saveWaveButton;
      Button saveWaveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveWaveButton == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.startProcessWave;
      Button startProcessWave = ViewBindings.findChildViewById(rootView, id);
      if (startProcessWave == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new FragmentPickingWaveBinding((RelativeLayout) rootView, btnSearchLocation,
          btnSearchTransfer, errorTextView, labelStatus, loadingView, pickingRecyclerView,
          relativeLayout, saveWaveButton, scanButton, startProcessWave, zebraScannerButton);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry. In
    // the traced case it ends in id/btn_search_transfer.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; a missing required view always ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
