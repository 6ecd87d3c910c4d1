/*
 * Binds the camera_scanner_component layout, a ConstraintLayout holding a CameraGraphicOverlay and
 * a CameraX PreviewView, to typed fields. Both inflate overloads end in bind, which requires both
 * children and throws a NullPointerException naming the first one absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.CameraGraphicOverlay;

public final class CameraScannerComponentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraGraphicOverlay graphicOverlay;

  @NonNull
  public final PreviewView previewView;

  private CameraScannerComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraGraphicOverlay graphicOverlay, @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.graphicOverlay = graphicOverlay;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraScannerComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraScannerComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent contributes layout parameters only; the root is attached below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.camera_scanner_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraScannerComponentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // The overlay is looked up first; a view with this id that is not a CameraGraphicOverlay
      // throws ClassCastException at this assignment.
      id = R.id.graphic_overlay;
      CameraGraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      return new CameraScannerComponentBinding((ConstraintLayout) rootView, graphicOverlay,
          previewView);
    }
    // If the overlay is missing, the preview lookup is skipped and the message names
    // graphic_overlay, as package:id/graphic_overlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
