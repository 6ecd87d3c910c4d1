/*
 * Gives typed access to the capture-file dialog layout: a LinearLayout root with two TextView
 * entries and a cancel Button. inflate creates the view tree and hands it to bind, which resolves
 * the three children in order and throws on the first absent one. The resulting binding holds
 * final references only.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class CaptureFileDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * filePickerButton and imagePickerCameraButton are typed as TextView, not Button, so callers get
   * only TextView members through them.
   */
  @NonNull
  public final TextView filePickerButton;

  @NonNull
  public final TextView imagePickerCameraButton;

  /**
   * Unlike the two picker entries, the cancel entry is bound as a Button.
   */
  @NonNull
  public final Button imagePickerCancelButton;

  private CaptureFileDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView filePickerButton, @NonNull TextView imagePickerCameraButton,
      @NonNull Button imagePickerCancelButton) {
    this.rootView = rootView;
    this.filePickerButton = filePickerButton;
    this.imagePickerCameraButton = imagePickerCameraButton;
    this.imagePickerCancelButton = imagePickerCancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptureFileDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptureFileDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true it must be non-null, because it
    // is attached below.
    View root = inflater.inflate(R.layout.capture_file_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptureFileDialogFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups run in the order filePickerButton, imagePickerCameraButton, imagePickerCancelButton;
    // if the first two are both missing, only filePickerButton is reported.
    missingId: {
      id = R.id.filePickerButton;
      TextView filePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (filePickerButton == null) {
        break missingId;
      }

      id = R.id.imagePickerCameraButton;
      TextView imagePickerCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (imagePickerCameraButton == null) {
        break missingId;
      }

      id = R.id.imagePickerCancelButton;
      Button imagePickerCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (imagePickerCancelButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CaptureFileDialogFragmentBinding((LinearLayout) rootView, filePickerButton,
          imagePickerCameraButton, imagePickerCancelButton);
    }
    // The resource name keeps the camelCase ID, for example
    // com.bririzo.merp:id/imagePickerCancelButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
