/*
 * Holds typed references into the scan-enabled quantity-field layout. It has the same text input,
 * input layout and nested clear-field binding as EditableFieldForQuantFragmentBinding, plus an
 * image view for starting a camera scan. Callers get an instance from either inflate overload or
 * from bind on an already inflated view. Each path ends in bind, which checks the four required
 * children in a fixed order. A missing child aborts with a NullPointerException that names it, so
 * a partly filled holder is never returned.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class EditableFieldForQuantFragmentScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editableText;

  @NonNull
  public final TextInputLayout editableTextContent;

  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearField;

  /**
   * Looked up last, so it is reported missing only when the three earlier children were all found.
   */
  @NonNull
  public final ImageView ivScanWithCamera;

  private EditableFieldForQuantFragmentScanBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editableText, @NonNull TextInputLayout editableTextContent,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearField,
      @NonNull ImageView ivScanWithCamera) {
    this.rootView = rootView;
    this.editableText = editableText;
    this.editableTextContent = editableTextContent;
    this.ivClearField = ivClearField;
    this.ivScanWithCamera = ivScanWithCamera;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditableFieldForQuantFragmentScanBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditableFieldForQuantFragmentScanBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, the inflater uses it here only to build the root's layout params;
    // adding the root to it is a separate step.
    View root = inflater.inflate(R.layout.editable_field_for_quant_fragment_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditableFieldForQuantFragmentScanBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.editable_text;
      TextInputEditText editableText = ViewBindings.findChildViewById(rootView, id);
      if (editableText == null) {
        break missingId;
      }

      id = R.id.editable_text_content;
      TextInputLayout editableTextContent = ViewBindings.findChildViewById(rootView, id);
      if (editableTextContent == null) {
        break missingId;
      }

      id = R.id.iv_clear_field;
      View ivClearField = ViewBindings.findChildViewById(rootView, id);
      if (ivClearField == null) {
        break missingId;
      }
      // The nested binding is built before the camera icon is looked up, so a broken clear-field
      // sub-layout fails here even if the camera icon is also absent.
      IvEditFieldForQuantFragmentBinding binding_ivClearField = IvEditFieldForQuantFragmentBinding.bind(ivClearField);

      id = R.id.iv_scan_with_camera;
      ImageView ivScanWithCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivScanWithCamera == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise the cast throws ClassCastException.
      return new EditableFieldForQuantFragmentScanBinding((LinearLayout) rootView, editableText,
          editableTextContent, binding_ivClearField, ivScanWithCamera);
    }
    // Names the first absent view, e.g. "com.bririzo.merp:id/iv_scan_with_camera".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
