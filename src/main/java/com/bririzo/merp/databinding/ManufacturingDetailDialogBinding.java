/*
 * Inflates the manufacturing_detail_dialog layout and binds its background container and seven
 * text views into one immutable object rooted at a RelativeLayout. Callers get an instance from
 * either inflate overload, which inflates and then delegates to bind, or by calling bind directly
 * on a view from elsewhere. bind resolves the eight ids one after another in a fixed order. The
 * first id not found ends the search and is reported by resource name in a NullPointerException,
 * so a partly built binding is never returned.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ManufacturingDetailDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView manufacturingNameTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView materialTitleTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView qtyCountTextView;

  @NonNull
  public final TextView stateTextView;

  /**
   * The constructor is private, so instances come only from bind, which passes a found view for
   * every field.
   */
  private ManufacturingDetailDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView dateTextView,
      @NonNull TextView manufacturingNameTextView, @NonNull TextView materialTextView,
      @NonNull TextView materialTitleTextView, @NonNull TextView productTextView,
      @NonNull TextView qtyCountTextView, @NonNull TextView stateTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.dateTextView = dateTextView;
    this.manufacturingNameTextView = manufacturingNameTextView;
    this.materialTextView = materialTextView;
    this.materialTitleTextView = materialTitleTextView;
    this.productTextView = productTextView;
    this.qtyCountTextView = qtyCountTextView;
    this.stateTextView = stateTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManufacturingDetailDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the root is inflated without container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManufacturingDetailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only consulted for layout params here. Attachment is left to the addView below,
    // which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.manufacturing_detail_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManufacturingDetailDialogBinding bind(@NonNull View rootView) {
    // id holds the id of the most recent lookup and is read after the labeled block to name the
    // missing view.
    int id;
    missingId: {
      // The lookups run in field declaration order, so when several views are missing, only the
      // first in this order is reported.
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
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

      id = R.id.material_title_text_view;
      TextView materialTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTitleTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.qty_count_text_view;
      TextView qtyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (qtyCountTextView == null) {
        break missingId;
      }

      id = R.id.state_text_view;
      TextView stateTextView = ViewBindings.findChildViewById(rootView, id);
      if (stateTextView == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Seven of them are TextView, so
      // swapping two would still compile but bind the wrong views.
      return new ManufacturingDetailDialogBinding((RelativeLayout) rootView, backgroundView,
          dateTextView, manufacturingNameTextView, materialTextView, materialTitleTextView,
          productTextView, qtyCountTextView, stateTextView);
    }
    // Reached only through a break. For example, if background_view through
    // material_title_text_view exist but product_text_view does not, id is still product_text_view
    // and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
