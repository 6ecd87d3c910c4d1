/*
 * Inflates multi_packages_dialog, a ConstraintLayout root with cancel and confirm buttons, four
 * text fields and one TextInputLayout, and exposes them as public final fields. Both inflate
 * overloads inflate the layout unattached, optionally add it to the parent, and hand it to bind.
 * bind resolves the seven ids in a fixed order and stops at the first absent one, putting its
 * resource name into a NullPointerException. Every returned binding therefore has all seven views
 * set.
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

public final class MultiPackagesDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText itemsPerPackage;

  @NonNull
  public final EditText numberOfPackages;

  /**
   * Looked up under its own id, independently of numberOfPackages, so the layout must give both
   * views an id.
   */
  @NonNull
  public final TextInputLayout numberOfPackagesLayout;

  @NonNull
  public final EditText packageType;

  /**
   * Looked up last under the id qunatity_total, so it is reported missing only when all six
   * earlier views are present.
   */
  @NonNull
  public final EditText qunatityTotal;

  /**
   * The constructor is private, so bind is the only source of instances and never passes a view it
   * failed to find.
   */
  private MultiPackagesDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull Button confirmButton,
      @NonNull EditText itemsPerPackage, @NonNull EditText numberOfPackages,
      @NonNull TextInputLayout numberOfPackagesLayout, @NonNull EditText packageType,
      @NonNull EditText qunatityTotal) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.itemsPerPackage = itemsPerPackage;
    this.numberOfPackages = numberOfPackages;
    this.numberOfPackagesLayout = numberOfPackagesLayout;
    this.packageType = packageType;
    this.qunatityTotal = qunatityTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiPackagesDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiPackagesDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. The root is added to it solely by the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.multi_packages_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiPackagesDialogBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the shared exception, skipping the
    // constructor.
    missingId: {
      // Lookups run cancel_button, confirm_button, items_per_package, number_of_packages,
      // number_of_packages_layout, package_type, qunatity_total. This order decides which missing
      // id is named.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.items_per_package;
      EditText itemsPerPackage = ViewBindings.findChildViewById(rootView, id);
      if (itemsPerPackage == null) {
        break missingId;
      }

      id = R.id.number_of_packages;
      EditText numberOfPackages = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPackages == null) {
        break missingId;
      }

      id = R.id.number_of_packages_layout;
      TextInputLayout numberOfPackagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPackagesLayout == null) {
        break missingId;
      }

      id = R.id.package_type;
      EditText packageType = ViewBindings.findChildViewById(rootView, id);
      if (packageType == null) {
        break missingId;
      }

      id = R.id.qunatity_total;
      EditText qunatityTotal = ViewBindings.findChildViewById(rootView, id);
      if (qunatityTotal == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Four arguments are EditText and two are Button,
      // so a swapped argument would compile but bind the wrong view to a field.
      return new MultiPackagesDialogBinding((ConstraintLayout) rootView, cancelButton,
          confirmButton, itemsPerPackage, numberOfPackages, numberOfPackagesLayout, packageType,
          qunatityTotal);
    }
    // For example, if items_per_package is absent, the lookups stop there with id set to it, and
    // its resource name goes into the message even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
