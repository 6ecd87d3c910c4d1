/*
 * Wraps one inflated list_item_info_location_group view tree and holds direct references to its
 * root ConstraintLayout and to its twenty-two named child views: two buttons, three arrow images
 * and seventeen text views. Callers either inflate the layout through one of the two inflate
 * methods or pass an existing view to bind. Both paths end in bind, which finds each child by id
 * and hands them all to the private constructor. If any required child cannot be found, no binding
 * is built and bind throws instead.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemInfoLocationGroupBinding implements ViewBinding {
  /**
   * Root of the bound tree, set once by the constructor from the view passed to bind and returned
   * unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like each public field below, this is final and assigned only in the constructor, and bind
   * never passes null for any of them, so a binding's view references stay fixed and non-null
   * after bind returns.
   */
  @NonNull
  public final Button btnRelocate;

  @NonNull
  public final Button btnReplenish;

  @NonNull
  public final TextView locationBarcodeColon;

  @NonNull
  public final ImageView locationBarcodeImageArrow;

  @NonNull
  public final TextView locationBarcodeLabel;

  @NonNull
  public final TextView locationBarcodeValue;

  @NonNull
  public final TextView locationParentColon;

  @NonNull
  public final TextView locationParentLabel;

  @NonNull
  public final TextView locationParentValue;

  @NonNull
  public final TextView locationTitle;

  @NonNull
  public final TextView locationTypeColon;

  @NonNull
  public final TextView locationTypeLabel;

  @NonNull
  public final TextView locationTypeValue;

  @NonNull
  public final TextView packageTypeColon;

  @NonNull
  public final ImageView packageTypeImageArrow;

  @NonNull
  public final TextView packageTypeLabel;

  @NonNull
  public final TextView packageTypeValue;

  @NonNull
  public final TextView putaway;

  @NonNull
  public final TextView shippingWeightColon;

  @NonNull
  public final ImageView shippingWeightImageArrow;

  @NonNull
  public final TextView shippingWeightLabel;

  @NonNull
  public final TextView shippingWeightValue;

  /**
   * Private, so bind is the only way to obtain an instance, and bind has already checked every
   * argument for null. The parameter order must match the argument order at the single call in
   * bind; reordering one without the other would silently swap views of the same type.
   */
  private ListItemInfoLocationGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnRelocate, @NonNull Button btnReplenish,
      @NonNull TextView locationBarcodeColon, @NonNull ImageView locationBarcodeImageArrow,
      @NonNull TextView locationBarcodeLabel, @NonNull TextView locationBarcodeValue,
      @NonNull TextView locationParentColon, @NonNull TextView locationParentLabel,
      @NonNull TextView locationParentValue, @NonNull TextView locationTitle,
      @NonNull TextView locationTypeColon, @NonNull TextView locationTypeLabel,
      @NonNull TextView locationTypeValue, @NonNull TextView packageTypeColon,
      @NonNull ImageView packageTypeImageArrow, @NonNull TextView packageTypeLabel,
      @NonNull TextView packageTypeValue, @NonNull TextView putaway,
      @NonNull TextView shippingWeightColon, @NonNull ImageView shippingWeightImageArrow,
      @NonNull TextView shippingWeightLabel, @NonNull TextView shippingWeightValue) {
    this.rootView = rootView;
    this.btnRelocate = btnRelocate;
    this.btnReplenish = btnReplenish;
    this.locationBarcodeColon = locationBarcodeColon;
    this.locationBarcodeImageArrow = locationBarcodeImageArrow;
    this.locationBarcodeLabel = locationBarcodeLabel;
    this.locationBarcodeValue = locationBarcodeValue;
    this.locationParentColon = locationParentColon;
    this.locationParentLabel = locationParentLabel;
    this.locationParentValue = locationParentValue;
    this.locationTitle = locationTitle;
    this.locationTypeColon = locationTypeColon;
    this.locationTypeLabel = locationTypeLabel;
    this.locationTypeValue = locationTypeValue;
    this.packageTypeColon = packageTypeColon;
    this.packageTypeImageArrow = packageTypeImageArrow;
    this.packageTypeLabel = packageTypeLabel;
    this.packageTypeValue = packageTypeValue;
    this.putaway = putaway;
    this.shippingWeightColon = shippingWeightColon;
    this.shippingWeightImageArrow = shippingWeightImageArrow;
    this.shippingWeightLabel = shippingWeightLabel;
    this.shippingWeightValue = shippingWeightValue;
  }

  /**
   * Returns the same ConstraintLayout given to bind, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the inflater has no parent from which to build
   * layout parameters for the root; use the three-argument form when a container must honour the
   * row's own size attributes.
   */
  @NonNull
  public static ListItemInfoLocationGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the root to parent separately, because with true the
   * inflater would return parent instead of the inflated root that bind needs. Passing parent
   * still lets the inflater build layout parameters for the root. parent must be non-null whenever
   * attachToParent is true, since parent.addView is then called on it.
   */
  @NonNull
  public static ListItemInfoLocationGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_info_location_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here, a root already added to parent by the step above stays there.
    return bind(root);
  }

  /**
   * Checks the children of rootView in a fixed order, from btn_relocate to shipping_weight_value,
   * and builds the binding only if all twenty-two are found. The cast to ConstraintLayout comes
   * last, so a root of another type fails with ClassCastException only after every lookup has
   * succeeded.
   */
  @NonNull
  public static ListItemInfoLocationGroupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labelled block lets a failed lookup jump straight past it; a successful pass returns
    // from inside the block, so reaching the code after it means a view was missing.
    missingId: {
      id = R.id.btn_relocate;
      // findChildViewById looks among rootView's children and returns null when none has the id; a
      // view with the id but of another class is not caught by the null check and instead fails
      // with ClassCastException on this assignment.
      Button btnRelocate = ViewBindings.findChildViewById(rootView, id);
      if (btnRelocate == null) {
        break missingId;
      }

      id = R.id.btn_replenish;
      Button btnReplenish = ViewBindings.findChildViewById(rootView, id);
      if (btnReplenish == null) {
        break missingId;
      }

      id = R.id.location_barcode_colon;
      TextView locationBarcodeColon = ViewBindings.findChildViewById(rootView, id);
      if (locationBarcodeColon == null) {
        break missingId;
      }

      id = R.id.location_barcode_image_arrow;
      ImageView locationBarcodeImageArrow = ViewBindings.findChildViewById(rootView, id);
      if (locationBarcodeImageArrow == null) {
        break missingId;
      }

      id = R.id.location_barcode_label;
      TextView locationBarcodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationBarcodeLabel == null) {
        break missingId;
      }

      id = R.id.location_barcode_value;
      TextView locationBarcodeValue = ViewBindings.findChildViewById(rootView, id);
      if (locationBarcodeValue == null) {
        break missingId;
      }

      id = R.id.location_parent_colon;
      TextView locationParentColon = ViewBindings.findChildViewById(rootView, id);
      if (locationParentColon == null) {
        break missingId;
      }

      id = R.id.location_parent_label;
      TextView locationParentLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationParentLabel == null) {
        break missingId;
      }

      id = R.id.location_parent_value;
      TextView locationParentValue = ViewBindings.findChildViewById(rootView, id);
      if (locationParentValue == null) {
        break missingId;
      }

      id = R.id.location_title;
      TextView locationTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationTitle == null) {
        break missingId;
      }

      id = R.id.location_type_colon;
      TextView locationTypeColon = ViewBindings.findChildViewById(rootView, id);
      if (locationTypeColon == null) {
        break missingId;
      }

      id = R.id.location_type_label;
      TextView locationTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationTypeLabel == null) {
        break missingId;
      }

      id = R.id.location_type_value;
      TextView locationTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (locationTypeValue == null) {
        break missingId;
      }

      id = R.id.package_type_colon;
      TextView packageTypeColon = ViewBindings.findChildViewById(rootView, id);
      if (packageTypeColon == null) {
        break missingId;
      }

      id = R.id.package_type_image_arrow;
      ImageView packageTypeImageArrow = ViewBindings.findChildViewById(rootView, id);
      if (packageTypeImageArrow == null) {
        break missingId;
      }

      id = R.id.package_type_label;
      TextView packageTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (packageTypeLabel == null) {
        break missingId;
      }

      id = R.id.package_type_value;
      TextView packageTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (packageTypeValue == null) {
        break missingId;
      }

      id = R.id.putaway;
      TextView putaway = ViewBindings.findChildViewById(rootView, id);
      if (putaway == null) {
        break missingId;
      }

      id = R.id.shipping_weight_colon;
      TextView shippingWeightColon = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeightColon == null) {
        break missingId;
      }

      id = R.id.shipping_weight_image_arrow;
      ImageView shippingWeightImageArrow = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeightImageArrow == null) {
        break missingId;
      }

      id = R.id.shipping_weight_label;
      TextView shippingWeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeightLabel == null) {
        break missingId;
      }

      id = R.id.shipping_weight_value;
      TextView shippingWeightValue = ViewBindings.findChildViewById(rootView, id);
      if (shippingWeightValue == null) {
        break missingId;
      }

      return new ListItemInfoLocationGroupBinding((ConstraintLayout) rootView, btnRelocate,
          btnReplenish, locationBarcodeColon, locationBarcodeImageArrow, locationBarcodeLabel,
          locationBarcodeValue, locationParentColon, locationParentLabel, locationParentValue,
          locationTitle, locationTypeColon, locationTypeLabel, locationTypeValue, packageTypeColon,
          packageTypeImageArrow, packageTypeLabel, packageTypeValue, putaway, shippingWeightColon,
          shippingWeightImageArrow, shippingWeightLabel, shippingWeightValue);
    }
    // Turns the numeric id left by the failed lookup into a readable resource name; for example,
    // if btn_relocate is found but btn_replenish is not, id still holds R.id.btn_replenish and the
    // name ends in id/btn_replenish.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries that name, so the failure points at the exact view the layout lacks
    // rather than at a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
