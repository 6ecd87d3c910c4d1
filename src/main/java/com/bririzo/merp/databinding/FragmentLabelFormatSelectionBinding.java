/*
 * Holds typed references to the nine views of the label format selection layout: a title, a cancel
 * and a confirm button, and three EditText fields, each paired with a TextInputLayout. Either
 * inflate overload builds the view tree and passes its root to bind. bind looks up every child by
 * id and constructs the binding only once all nine are found; otherwise it throws, naming the
 * first id that was missing. The public final fields are set once in the constructor and never
 * reassigned, and getRoot gives the tree to place on screen.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class FragmentLabelFormatSelectionBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as a ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final EditText formatEditText;

  @NonNull
  public final TextInputLayout formatInputLayout;

  @NonNull
  public final EditText quantityEditText;

  @NonNull
  public final TextInputLayout quantityTextInputLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText zldLabelEditText;

  @NonNull
  public final TextInputLayout zldLabelInputLayout;

  /**
   * Private, so each instance comes from bind, after every argument has been checked for null.
   */
  private FragmentLabelFormatSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull EditText formatEditText,
      @NonNull TextInputLayout formatInputLayout, @NonNull EditText quantityEditText,
      @NonNull TextInputLayout quantityTextInputLayout, @NonNull TextView title,
      @NonNull EditText zldLabelEditText, @NonNull TextInputLayout zldLabelInputLayout) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.formatEditText = formatEditText;
    this.formatInputLayout = formatInputLayout;
    this.quantityEditText = quantityEditText;
    this.quantityTextInputLayout = quantityTextInputLayout;
    this.title = title;
    this.zldLabelEditText = zldLabelEditText;
    this.zldLabelInputLayout = zldLabelInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLabelFormatSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root has no container to build layout params from, so its layout_*
    // attributes are ignored and it comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLabelFormatSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the parent still supplies the root's layout
    // params, and attaching happens below through addView. When attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.fragment_label_format_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLabelFormatSelectionBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each step stores its id in id before the lookup, so a break leaves id naming the missing
    // view. For example, if btn_cancel is found but btn_confirm is not, control leaves at the
    // second check and the exception names btn_confirm.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.format_edit_text;
      EditText formatEditText = ViewBindings.findChildViewById(rootView, id);
      if (formatEditText == null) {
        break missingId;
      }

      id = R.id.format_input_layout;
      TextInputLayout formatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (formatInputLayout == null) {
        break missingId;
      }

      id = R.id.quantity_edit_text;
      EditText quantityEditText = ViewBindings.findChildViewById(rootView, id);
      if (quantityEditText == null) {
        break missingId;
      }

      id = R.id.quantity_text_input_layout;
      TextInputLayout quantityTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantityTextInputLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.zld_label_edit_text;
      EditText zldLabelEditText = ViewBindings.findChildViewById(rootView, id);
      if (zldLabelEditText == null) {
        break missingId;
      }

      id = R.id.zld_label_input_layout;
      TextInputLayout zldLabelInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (zldLabelInputLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a tree with another root type fails here
      // with a ClassCastException rather than a missing-id error.
      return new FragmentLabelFormatSelectionBinding((ConstraintLayout) rootView, btnCancel,
          btnConfirm, formatEditText, formatInputLayout, quantityEditText,
          quantityTextInputLayout, title, zldLabelEditText, zldLabelInputLayout);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
