/*
 * Binds the relocate_dialog layout, a ConstraintLayout root with eleven required children: two
 * Buttons, an ImageButton, three TextInputEditText fields, four TextViews and a RelativeLayout.
 * inflate inflates the layout and hands its root to bind. bind looks each child up by id in field
 * order and builds the holder through the private constructor. The holder only keeps references,
 * so reading the text fields and wiring the buttons is left to whoever owns the binding.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.bririzo.merp.R;

/**
 * The private constructor leaves bind as the only way to get an instance, so all eleven fields are
 * non-null for any instance.
 */
public final class RelocateDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageButton btnClearPackage;

  @NonNull
  public final Button btnRelocate;

  /**
   * reason, toLocation and toPackage are the only editable views this binding holds.
   */
  @NonNull
  public final TextInputEditText reason;

  @NonNull
  public final TextView reasonLabel;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextInputEditText toLocation;

  @NonNull
  public final TextView toLocationLabel;

  @NonNull
  public final TextInputEditText toPackage;

  @NonNull
  public final TextView toPackageLabel;

  /**
   * Stores the references without checks; the argument order must match the parameter order, since
   * several parameters share a type.
   */
  private RelocateDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageButton btnClearPackage, @NonNull Button btnRelocate,
      @NonNull TextInputEditText reason, @NonNull TextView reasonLabel,
      @NonNull RelativeLayout relativeLayout2, @NonNull TextView title,
      @NonNull TextInputEditText toLocation, @NonNull TextView toLocationLabel,
      @NonNull TextInputEditText toPackage, @NonNull TextView toPackageLabel) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClearPackage = btnClearPackage;
    this.btnRelocate = btnRelocate;
    this.reason = reason;
    this.reasonLabel = reasonLabel;
    this.relativeLayout2 = relativeLayout2;
    this.title = title;
    this.toLocation = toLocation;
    this.toLocationLabel = toLocationLabel;
    this.toPackage = toPackage;
    this.toPackageLabel = toPackageLabel;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so no cast is needed to use the root
   * as one.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelocateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelocateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater itself; a non-null parent only supplies layout params, and
    // addView below attaches the root when asked.
    View root = inflater.inflate(R.layout.relocate_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelocateDialogBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    // Lookups follow field order and the block is left at the first failure. If both btn_cancel
    // and reason are missing, only btn_cancel is reported.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_clear_package;
      ImageButton btnClearPackage = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPackage == null) {
        break missingId;
      }

      id = R.id.btn_relocate;
      Button btnRelocate = ViewBindings.findChildViewById(rootView, id);
      if (btnRelocate == null) {
        break missingId;
      }

      id = R.id.reason;
      TextInputEditText reason = ViewBindings.findChildViewById(rootView, id);
      if (reason == null) {
        break missingId;
      }

      id = R.id.reason_label;
      TextView reasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (reasonLabel == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      // R.id.title is an app-wide id that replenish_dialog also uses, but the lookup only searches
      // under this root, so it finds this dialog's view.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.to_location;
      TextInputEditText toLocation = ViewBindings.findChildViewById(rootView, id);
      if (toLocation == null) {
        break missingId;
      }

      id = R.id.to_location_label;
      TextView toLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (toLocationLabel == null) {
        break missingId;
      }

      id = R.id.to_package;
      TextInputEditText toPackage = ViewBindings.findChildViewById(rootView, id);
      if (toPackage == null) {
        break missingId;
      }

      id = R.id.to_package_label;
      TextView toPackageLabel = ViewBindings.findChildViewById(rootView, id);
      if (toPackageLabel == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new RelocateDialogBinding((ConstraintLayout) rootView, btnCancel, btnClearPackage,
          btnRelocate, reason, reasonLabel, relativeLayout2, title, toLocation, toLocationLabel,
          toPackage, toPackageLabel);
    }
    // Converts the id held at the failed lookup into its full resource name, so the message names
    // the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
