/*
 * Wraps the list_item_manufacturing layout, whose root must be a CardView, and keeps typed
 * references to fourteen child views found by id. Both inflate methods create the view hierarchy
 * and hand its root to bind, and bind is the only place that calls the private constructor. bind
 * fetches each child in a fixed order and stops at the first one that is absent, so an instance is
 * never built with part of its views missing. The public view fields are final, so each binding
 * stays tied to the one hierarchy it was built from.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemManufacturingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to CardView, so a layout whose top view has
   * another type fails with ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Bound to the view with id action_cancel; like every public view field here, it is set once in
   * the constructor from the value bind found.
   */
  @NonNull
  public final TextView actionCancel;

  @NonNull
  public final TextView actionProduce;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final LinearLayout buttonBlock;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView manufacturingNameTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final LinearLayout qtyContent;

  @NonNull
  public final TextView qtyCountTextView;

  /**
   * Declared as plain View, so bind accepts any view type under the separator id, whereas the
   * TextView and LinearLayout fields need their own types.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView stateTextView;

  @NonNull
  public final TextView tvMaterialAvailability;

  @NonNull
  public final TextView tvScheduledDateTitle;

  /**
   * Private so that instances come only from bind, which passes the root and then the fourteen
   * children in this parameter order; adding a view means changing both this list and the lookups
   * in bind.
   */
  private ListItemManufacturingBinding(@NonNull CardView rootView,
      @NonNull TextView actionCancel, @NonNull TextView actionProduce,
      @NonNull LinearLayout backgroundView, @NonNull LinearLayout buttonBlock,
      @NonNull TextView dateTextView, @NonNull TextView manufacturingNameTextView,
      @NonNull TextView materialTextView, @NonNull TextView productTextView,
      @NonNull LinearLayout qtyContent, @NonNull TextView qtyCountTextView,
      @NonNull View separator, @NonNull TextView stateTextView,
      @NonNull TextView tvMaterialAvailability, @NonNull TextView tvScheduledDateTitle) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.actionProduce = actionProduce;
    this.backgroundView = backgroundView;
    this.buttonBlock = buttonBlock;
    this.dateTextView = dateTextView;
    this.manufacturingNameTextView = manufacturingNameTextView;
    this.materialTextView = materialTextView;
    this.productTextView = productTextView;
    this.qtyContent = qtyContent;
    this.qtyCountTextView = qtyCountTextView;
    this.separator = separator;
    this.stateTextView = stateTextView;
    this.tvMaterialAvailability = tvMaterialAvailability;
    this.tvScheduledDateTitle = tvScheduledDateTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemManufacturingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflater has no container to build layout params for the root from,
    // and the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemManufacturingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root for that container but return the
    // root itself; the addView below attaches it only on request and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_manufacturing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemManufacturingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks run in field order, so the reported id is the earliest missing one: if both
    // qty_content and state_text_view are absent, the block breaks at qty_content and the
    // exception names it, leaving state_text_view unchecked.
    missingId: {
      id = R.id.action_cancel;
      TextView actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.action_produce;
      TextView actionProduce = ViewBindings.findChildViewById(rootView, id);
      if (actionProduce == null) {
        break missingId;
      }

      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.button_block;
      LinearLayout buttonBlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBlock == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.manufacturing_name_text_view;
      TextView manufacturingNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (manufacturingNameTextView == null) {
        break missingId;
      }

      id = R.id.material_text_view;
      TextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qty_content;
      LinearLayout qtyContent = ViewBindings.findChildViewById(rootView, id);
      if (qtyContent == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      id = R.id.tv_material_availability;
      TextView tvMaterialAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvMaterialAvailability == null) {
        break missingId;
      }

      id = R.id.tv_scheduled_date_title;
      TextView tvScheduledDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduledDateTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views, so the constructor
      // receives no null children.
      return new ListItemManufacturingBinding((CardView) rootView, actionCancel, actionProduce,
          backgroundView, buttonBlock, dateTextView, manufacturingNameTextView, materialTextView,
          productTextView, qtyContent, qtyCountTextView, separator, stateTextView,
          tvMaterialAvailability, tvScheduledDateTitle);
    }
    // id still holds the value from the failed lookup; getResourceName turns it into a full
    // resource name for the message, and the failure is thrown as an unchecked
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
