/*
 * Maps the package-choice dialog layout onto typed fields: a RelativeLayout root, a LinearLayout
 * section, a confirm Button, eleven EditTexts and two TextInputLayouts. inflate passes its new
 * view to bind, which resolves all fifteen children and builds the binding only when each one
 * exists. The binding holds views only and does no parsing or validation of the text entered in
 * them.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

/**
 * Instances exist only through bind, so every public field is non-null once a caller holds a
 * binding.
 */
public final class ChoicePackageDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Despite the Id suffix in its name, this is a LinearLayout view reference, not a numeric ID.
   */
  @NonNull
  public final LinearLayout addressEditableLayoutId;

  @NonNull
  public final EditText carrier;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText deliveryPackaging;

  /**
   * height, length and width are raw EditTexts; nothing here converts or checks their text as
   * numbers.
   */
  @NonNull
  public final EditText height;

  @NonNull
  public final EditText labelBarcode;

  @NonNull
  public final EditText length;

  @NonNull
  public final EditText maxWeight;

  @NonNull
  public final EditText packageCode;

  @NonNull
  public final EditText packageType;

  @NonNull
  public final EditText shippingVolume;

  /**
   * shippingWeight and shippingVolume are bound separately from the TextInputLayout fields; this
   * class does not link any EditText to a layout.
   */
  @NonNull
  public final EditText shippingWeight;

  @NonNull
  public final TextInputLayout shippingWeightLayout;

  /**
   * Its name does not mirror shippingVolume's; each is looked up under its own ID (volume_layout
   * and shipping_volume).
   */
  @NonNull
  public final TextInputLayout volumeLayout;

  @NonNull
  public final EditText width;

  /**
   * The argument order must match the call in bind, because the eleven EditText parameters can be
   * swapped with no compile error and would silently fill the wrong fields.
   */
  private ChoicePackageDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addressEditableLayoutId, @NonNull EditText carrier,
      @NonNull Button confirmButton, @NonNull EditText deliveryPackaging, @NonNull EditText height,
      @NonNull EditText labelBarcode, @NonNull EditText length, @NonNull EditText maxWeight,
      @NonNull EditText packageCode, @NonNull EditText packageType,
      @NonNull EditText shippingVolume, @NonNull EditText shippingWeight,
      @NonNull TextInputLayout shippingWeightLayout, @NonNull TextInputLayout volumeLayout,
      @NonNull EditText width) {
    this.rootView = rootView;
    this.addressEditableLayoutId = addressEditableLayoutId;
    this.carrier = carrier;
    this.confirmButton = confirmButton;
    this.deliveryPackaging = deliveryPackaging;
    this.height = height;
    this.labelBarcode = labelBarcode;
    this.length = length;
    this.maxWeight = maxWeight;
    this.packageCode = packageCode;
    this.packageType = packageType;
    this.shippingVolume = shippingVolume;
    this.shippingWeight = shippingWeight;
    this.shippingWeightLayout = shippingWeightLayout;
    this.volumeLayout = volumeLayout;
    this.width = width;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoicePackageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChoicePackageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, so the inflated RelativeLayout is what gets returned and
    // bound.
    View root = inflater.inflate(R.layout.choice_package_dialog, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoicePackageDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups follow the alphabetical order of the IDs, from address_editable_layout_id to width;
    // if height and width are both missing, height is reported.
    missingId: {
      id = R.id.address_editable_layout_id;
      LinearLayout addressEditableLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (addressEditableLayoutId == null) {
        break missingId;
      }

      id = R.id.carrier;
      EditText carrier = ViewBindings.findChildViewById(rootView, id);
      if (carrier == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.delivery_packaging;
      EditText deliveryPackaging = ViewBindings.findChildViewById(rootView, id);
      if (deliveryPackaging == null) {
        break missingId;
      }

      id = R.id.height;
      EditText height = ViewBindings.findChildViewById(rootView, id);
      if (height == null) {
        break missingId;
      }

      id = R.id.label_barcode;
      EditText labelBarcode = ViewBindings.findChildViewById(rootView, id);
      if (labelBarcode == null) {
        break missingId;
      }

      id = R.id.length;
      EditText length = ViewBindings.findChildViewById(rootView, id);
      if (length == null) {
        break missingId;
      }

      id = R.id.max_weight;
      EditText maxWeight = ViewBindings.findChildViewById(rootView, id);
      if (maxWeight == null) {
        break missingId;
      }

      id = R.id.package_code;
      EditText packageCode = ViewBindings.findChildViewById(rootView, id);
      if (packageCode == null) {
        break missingId;
      }

      id = R.id.package_type;
      EditText packageType = ViewBindings.findChildViewById(rootView, id);
      if (packageType == null) {
        break missingId;
      }

      id = R.id.shipping_volume;
      EditText shippingVolume = ViewBindings.findChildViewById(rootView, id);
      if (shippingVolume == null) {
        break missingId;
      }

      id = R.id.shipping_weight;
      EditText shippingWeight = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeight == null) {
        break missingId;
      }

      id = R.id.shipping_weight_layout;
      // The layout must use the Material TextInputLayout class at this ID, or the typed assignment
      // throws ClassCastException.
      TextInputLayout shippingWeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeightLayout == null) {
        break missingId;
      }

      id = R.id.volume_layout;
      TextInputLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      id = R.id.width;
      EditText width = ViewBindings.findChildViewById(rootView, id);
      if (width == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ChoicePackageDialogBinding((RelativeLayout) rootView, addressEditableLayoutId,
          carrier, confirmButton, deliveryPackaging, height, labelBarcode, length, maxWeight,
          packageCode, packageType, shippingVolume, shippingWeight, shippingWeightLayout,
          volumeLayout, width);
    }
    // The message gives the resource name, for example com.bririzo.merp:id/shipping_weight_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
