/*
 * Wraps one inflated quantity-field layout so callers get typed references to its text input, the
 * input layout around it, and a nested binding for the clear-field view. Both inflate overloads
 * end in bind. bind looks up each required child by id under the root and either builds the holder
 * or throws, naming the first id it could not find. The root must be a LinearLayout, and getRoot
 * hands that same view back to be used as content.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class EditableFieldForQuantFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editableText;

  @NonNull
  public final TextInputLayout editableTextContent;

  /**
   * Holds the result of IvEditFieldForQuantFragmentBinding.bind on the iv_clear_field child, not
   * the raw view.
   */
  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearField;

  private EditableFieldForQuantFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editableText, @NonNull TextInputLayout editableTextContent,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearField) {
    this.rootView = rootView;
    this.editableText = editableText;
    this.editableTextContent = editableTextContent;
    this.ivClearField = ivClearField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditableFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditableFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches the root itself; attaching is a separate step
    // below, and bind runs on the same root either way.
    View root = inflater.inflate(R.layout.editable_field_for_quant_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditableFieldForQuantFragmentBinding bind(@NonNull View rootView) {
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
      // The clear-field child is wrapped in its own binding before it is stored; if that nested
      // bind throws, the exception comes out of this method.
      IvEditFieldForQuantFragmentBinding binding_ivClearField = IvEditFieldForQuantFragmentBinding.bind(ivClearField);

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new EditableFieldForQuantFragmentBinding((LinearLayout) rootView, editableText,
          editableTextContent, binding_ivClearField);
    }
    // Only the first absent view in lookup order is named, e.g.
    // "com.bririzo.merp:id/editable_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
