/*
 * Inflates multi_packages_details_dialog, a ConstraintLayout root with two buttons, three text
 * fields and the TextInputLayout used for the shipping weight, and bundles them in one binding.
 * The inflate overloads inflate the layout and delegate to bind. bind looks up the six ids in
 * order and throws a NullPointerException naming the first missing one. A returned binding
 * therefore has every field set.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class MultiPackagesDetailsDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button finishButton;

  @NonNull
  public final EditText name;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final EditText packageType;

  @NonNull
  public final EditText shippingWeight;

  /**
   * Bound separately from shippingWeight under its own id, so the layout must give both the
   * TextInputLayout and the EditText an id.
   */
  @NonNull
  public final TextInputLayout shippingWeightLayout;

  /**
   * The constructor is private; bind is the only caller and supplies a found view for every
   * parameter.
   */
  private MultiPackagesDetailsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button finishButton, @NonNull EditText name, @NonNull Button nextButton,
      @NonNull EditText packageType, @NonNull EditText shippingWeight,
      @NonNull TextInputLayout shippingWeightLayout) {
    this.rootView = rootView;
    this.finishButton = finishButton;
    this.name = name;
    this.nextButton = nextButton;
    this.packageType = packageType;
    this.shippingWeight = shippingWeight;
    this.shippingWeightLayout = shippingWeightLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiPackagesDetailsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form gives the root no container layout params and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiPackagesDetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached; the addView below is the only place it is attached, and it
    // throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.multi_packages_details_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiPackagesDetailsDialogBinding bind(@NonNull View rootView) {
    int id;
    // On any null lookup, control breaks to the code after this block, where id still names that
    // view.
    missingId: {
      // Order is finish_button, name, next_button, package_type, shipping_weight,
      // shipping_weight_layout. If both name and package_type are missing, only name is reported.
      id = R.id.finish_button;
      Button finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.package_type;
      EditText packageType = ViewBindings.findChildViewById(rootView, id);
      if (packageType == null) {
        break missingId;
      }

      id = R.id.shipping_weight;
      EditText shippingWeight = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeight == null) {
        break missingId;
      }

      id = R.id.shipping_weight_layout;
      TextInputLayout shippingWeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeightLayout == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. finishButton and nextButton share a type, as do
      // the three EditTexts, so the argument order must match the constructor exactly.
      return new MultiPackagesDetailsDialogBinding((ConstraintLayout) rootView, finishButton, name,
          nextButton, packageType, shippingWeight, shippingWeightLayout);
    }
    // Builds the message from the resource name of the id that failed, so a layout without
    // shipping_weight_layout reports that id after the other five were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
