/*
 * Binds the item_internal_transfer_card layout, a CardView with nineteen required children:
 * thirteen text views, three LinearLayouts, one RelativeLayout, one ConstraintLayout and one plain
 * View. The inflate overloads build the view tree and hand it to bind. bind finds every child, or
 * throws naming the first one absent. The resulting instance is a fixed set of references whose
 * fields never change after construction. Callers read and write the views through these fields,
 * and getRoot gives the card to insert into a container.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemInternalTransferCardBinding implements ViewBinding {
  /**
   * Same object that bind received, held as CardView; getRoot returns it with that type so callers
   * need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView btnActionDelete;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView lotSnName;

  @NonNull
  public final LinearLayout nameContent;

  @NonNull
  public final TextView ownerName;

  @NonNull
  public final TextView packageName;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView qty;

  @NonNull
  public final TextView quantityValue;

  /**
   * Declared as plain View, so any widget carrying this id is accepted, and callers get only View
   * methods without casting.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvLocationTitle;

  @NonNull
  public final TextView tvLotTitle;

  @NonNull
  public final TextView tvOwnerTitle;

  @NonNull
  public final TextView tvPackageTitle;

  @NonNull
  public final TextView tvQuantityTitle;

  @NonNull
  public final RelativeLayout viewBackground;

  @NonNull
  public final ConstraintLayout viewForeground;

  /**
   * Private so that instances come only from bind, where each argument has already been checked
   * for null.
   */
  private ItemInternalTransferCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView btnActionDelete,
      @NonNull LinearLayout cardContent, @NonNull TextView locationName,
      @NonNull TextView lotSnName, @NonNull LinearLayout nameContent, @NonNull TextView ownerName,
      @NonNull TextView packageName, @NonNull TextView productName, @NonNull TextView qty,
      @NonNull TextView quantityValue, @NonNull View separator, @NonNull TextView tvLocationTitle,
      @NonNull TextView tvLotTitle, @NonNull TextView tvOwnerTitle,
      @NonNull TextView tvPackageTitle, @NonNull TextView tvQuantityTitle,
      @NonNull RelativeLayout viewBackground, @NonNull ConstraintLayout viewForeground) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnActionDelete = btnActionDelete;
    this.cardContent = cardContent;
    this.locationName = locationName;
    this.lotSnName = lotSnName;
    this.nameContent = nameContent;
    this.ownerName = ownerName;
    this.packageName = packageName;
    this.productName = productName;
    this.qty = qty;
    this.quantityValue = quantityValue;
    this.separator = separator;
    this.tvLocationTitle = tvLocationTitle;
    this.tvLotTitle = tvLotTitle;
    this.tvOwnerTitle = tvOwnerTitle;
    this.tvPackageTitle = tvPackageTitle;
    this.tvQuantityTitle = tvQuantityTitle;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false, so the returned card is detached.
   */
  @NonNull
  public static ItemInternalTransferCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToRoot false whatever attachToParent is, so the returned view
   * is always the card itself. When attachToParent is true, the card is added to the parent after
   * inflation, and a null parent then throws NullPointerException at addView.
   */
  @NonNull
  public static ItemInternalTransferCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets the inflater give the card layout parameters suited to that parent,
    // even though the card is not attached yet.
    View root = inflater.inflate(R.layout.item_internal_transfer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the nineteen ids in field order and returns a binding only if each one resolves under
   * rootView. The first that does not resolve decides the error message.
   */
  @NonNull
  public static ItemInternalTransferCardBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // id is updated before each lookup, so at any break it names exactly the view that was not
    // found.
    missingId: {
      id = R.id.background_view;
      // The assignment casts the found view to LinearLayout, so a view with this id of another
      // type throws ClassCastException rather than reaching the missing-id message.
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.btn_action_delete;
      TextView btnActionDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnActionDelete == null) {
        break missingId;
      }

      id = R.id.card_content;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.lot_sn_name;
      TextView lotSnName = ViewBindings.findChildViewById(rootView, id);
      if (lotSnName == null) {
        break missingId;
      }

      id = R.id.name_content;
      LinearLayout nameContent = ViewBindings.findChildViewById(rootView, id);
      if (nameContent == null) {
        break missingId;
      }

      id = R.id.owner_name;
      TextView ownerName = ViewBindings.findChildViewById(rootView, id);
      if (ownerName == null) {
        break missingId;
      }

      id = R.id.package_name;
      TextView packageName = ViewBindings.findChildViewById(rootView, id);
      if (packageName == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      id = R.id.quantity_value;
      TextView quantityValue = ViewBindings.findChildViewById(rootView, id);
      if (quantityValue == null) {
        break missingId;
      }

      // Unlike the other lookups, this one accepts a view of any type, because the target type is
      // View.
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tv_location_title;
      TextView tvLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationTitle == null) {
        break missingId;
      }

      id = R.id.tv_lot_title;
      TextView tvLotTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLotTitle == null) {
        break missingId;
      }

      id = R.id.tv_owner_title;
      TextView tvOwnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOwnerTitle == null) {
        break missingId;
      }

      id = R.id.tv_package_title;
      TextView tvPackageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageTitle == null) {
        break missingId;
      }

      id = R.id.tv_quantity_title;
      TextView tvQuantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantityTitle == null) {
        break missingId;
      }

      id = R.id.view_background;
      RelativeLayout viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      // Last check; once view_foreground is found, every field has a non-null value and the
      // constructor can run.
      id = R.id.view_foreground;
      ConstraintLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // The CardView cast runs only after all children are found, so a non-CardView root that
      // holds all nineteen children throws ClassCastException here.
      return new ItemInternalTransferCardBinding((CardView) rootView, backgroundView,
          btnActionDelete, cardContent, locationName, lotSnName, nameContent, ownerName,
          packageName, productName, qty, quantityValue, separator, tvLocationTitle, tvLotTitle,
          tvOwnerTitle, tvPackageTitle, tvQuantityTitle, viewBackground, viewForeground);
    }
    // For example, if all children but view_foreground are found, id is R.id.view_foreground and
    // the message ends with id/view_foreground.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
