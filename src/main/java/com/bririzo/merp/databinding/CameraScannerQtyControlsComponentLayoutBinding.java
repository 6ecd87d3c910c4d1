/*
 * Wraps a layout whose root is itself a CameraScannerQtyControlsComponent, so the binding holds
 * that single custom view and looks up no children. inflate produces the view, and bind only
 * checks it and casts it.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.CameraScannerQtyControlsComponent;

public final class CameraScannerQtyControlsComponentLayoutBinding implements ViewBinding {
  @NonNull
  private final CameraScannerQtyControlsComponent rootView;

  private CameraScannerQtyControlsComponentLayoutBinding(
      @NonNull CameraScannerQtyControlsComponent rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CameraScannerQtyControlsComponent getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraScannerQtyControlsComponentLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraScannerQtyControlsComponentLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; with attachToParent true it must be non-null,
    // because it is attached below.
    View root = inflater.inflate(R.layout.camera_scanner_qty_controls_component_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraScannerQtyControlsComponentLayoutBinding bind(@NonNull View rootView) {
    // This explicit check makes a null root fail with a NullPointerException naming rootView
    // before the cast runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a CameraScannerQtyControlsComponent, or this cast throws
    // ClassCastException.
    return new CameraScannerQtyControlsComponentLayoutBinding((CameraScannerQtyControlsComponent) rootView);
  }
}
