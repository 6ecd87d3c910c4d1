/*
 * Gives typed access to the new-lot dialog's views: the name, quantity and best-before date
 * editors plus the two TextInputLayout wrappers. inflate builds the tree from new_lot_dialog and
 * passes it to bind. Bind must find all five children before the private constructor runs, so a
 * returned binding has no null fields.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class NewLotDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText lotBestBeforeDateField;

  @NonNull
  public final TextInputLayout lotBestBeforeDateView;

  @NonNull
  public final EditText lotNameTextView;

  @NonNull
  public final TextInputLayout lotQuantityTextContainer;

  @NonNull
  public final EditText lotQuantityTextView;

  private NewLotDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText lotBestBeforeDateField, @NonNull TextInputLayout lotBestBeforeDateView,
      @NonNull EditText lotNameTextView, @NonNull TextInputLayout lotQuantityTextContainer,
      @NonNull EditText lotQuantityTextView) {
    this.rootView = rootView;
    this.lotBestBeforeDateField = lotBestBeforeDateField;
    this.lotBestBeforeDateView = lotBestBeforeDateView;
    this.lotNameTextView = lotNameTextView;
    this.lotQuantityTextContainer = lotQuantityTextContainer;
    this.lotQuantityTextView = lotQuantityTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewLotDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewLotDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is allowed only when attachToParent is false; otherwise the addView call below
    // throws.
    View root = inflater.inflate(R.layout.new_lot_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewLotDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // ViewBindings.findChildViewById searches the views below rootView, so the root's own ID is
    // never matched. If the root is not a ViewGroup, every lookup returns null and the first check
    // fails.
    missingId: {
      id = R.id.lot_best_before_date_field;
      EditText lotBestBeforeDateField = ViewBindings.findChildViewById(rootView, id);
      if (lotBestBeforeDateField == null) {
        break missingId;
      }

      id = R.id.lot_best_before_date_view;
      TextInputLayout lotBestBeforeDateView = ViewBindings.findChildViewById(rootView, id);
      if (lotBestBeforeDateView == null) {
        break missingId;
      }

      id = R.id.lot_name_text_view;
      EditText lotNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotNameTextView == null) {
        break missingId;
      }

      id = R.id.lot_quantity_text_container;
      TextInputLayout lotQuantityTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (lotQuantityTextContainer == null) {
        break missingId;
      }

      id = R.id.lot_quantity_text_view;
      EditText lotQuantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotQuantityTextView == null) {
        break missingId;
      }

      // Casting to LinearLayout fixes the root type; a root of another class fails here with
      // ClassCastException.
      return new NewLotDialogBinding((LinearLayout) rootView, lotBestBeforeDateField,
          lotBestBeforeDateView, lotNameTextView, lotQuantityTextContainer, lotQuantityTextView);
    }
    // id still holds the lookup that broke out. For example, it is lot_name_text_view if both date
    // views were found but the name field was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
