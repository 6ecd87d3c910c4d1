/*
 * Binds edit_button, a layout that is a single ImageButton with no child views. bind only rejects
 * null and casts the root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

/**
 * Binding for edit_button, whose only view is its ImageButton root.
 */
public final class EditButtonBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  private EditButtonBinding(@NonNull ImageButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static EditButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params. Attaching is done below only on request and then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.edit_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditButtonBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this is the only check on the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an ImageButton.
    return new EditButtonBinding((ImageButton) rootView);
  }
}
