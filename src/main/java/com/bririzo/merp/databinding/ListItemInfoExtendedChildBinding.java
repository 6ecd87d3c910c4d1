/*
 * Wraps one inflated list_item_info_extended_child layout and holds a typed, non-null reference to
 * each of its id'd child views, so callers reach them without repeated lookups. Callers go through
 * inflate, which builds the view tree and hands it to bind, or they call bind directly on an
 * existing tree. bind looks up every required id in a fixed order and either builds the holder or
 * throws, naming the first id it could not find. The holder cannot change after construction, and
 * getRoot returns the top ConstraintLayout for adding to a screen or list.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Every public field is final and set once by the private constructor, which only bind calls after
 * confirming each view exists, so no field is null on an instance.
 */
public final class ListItemInfoExtendedChildBinding implements ViewBinding {
  /**
   * The same View passed to bind, kept as a ConstraintLayout after the cast there; it is private
   * and reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper; this one and titleBarrier are required like the other
   * children, so bind fails if either id is absent from the layout.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Button btnRelocate;

  @NonNull
  public final Button btnTransfer;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final ConstraintLayout buttonsContent;

  @NonNull
  public final ImageView ivQuantDetails;

  @NonNull
  public final TextView labelLocate;

  /**
   * Expiration date, incoming date, lot, owner, pack, qty and reserved qty each come as a colon,
   * label and value set of TextViews, and lot and pack add an arrow ImageView; every one of these
   * is a separate id that bind requires.
   */
  @NonNull
  public final TextView quantExpirationDateColon;

  @NonNull
  public final TextView quantExpirationDateLabel;

  @NonNull
  public final TextView quantExpirationDateValue;

  @NonNull
  public final TextView quantIncomingDateColon;

  @NonNull
  public final TextView quantIncomingDateLabel;

  @NonNull
  public final TextView quantIncomingDateValue;

  @NonNull
  public final TextView quantLotColon;

  @NonNull
  public final ImageView quantLotImageArrow;

  @NonNull
  public final TextView quantLotLabel;

  @NonNull
  public final TextView quantLotValue;

  @NonNull
  public final TextView quantOwnerColon;

  @NonNull
  public final TextView quantOwnerLabel;

  @NonNull
  public final TextView quantOwnerValue;

  @NonNull
  public final TextView quantPackColon;

  @NonNull
  public final ImageView quantPackImageArrow;

  @NonNull
  public final TextView quantPackLabel;

  @NonNull
  public final TextView quantPackValue;

  @NonNull
  public final TextView quantQtyColon;

  @NonNull
  public final TextView quantQtyLabel;

  @NonNull
  public final TextView quantQtyValue;

  @NonNull
  public final TextView quantReservedQtyColon;

  @NonNull
  public final TextView quantReservedQtyLabel;

  @NonNull
  public final TextView quantReservedQtyValue;

  /**
   * Typed as plain View, so bind accepts any view class under state_view, and callers get only the
   * base View API without a cast.
   */
  @NonNull
  public final View stateView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier titleBarrier;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every parameter in
   * the same order as the fields.
   */
  private ListItemInfoExtendedChildBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull Button btnRelocate, @NonNull Button btnTransfer,
      @NonNull Button btnUpdate, @NonNull ConstraintLayout buttonsContent,
      @NonNull ImageView ivQuantDetails, @NonNull TextView labelLocate,
      @NonNull TextView quantExpirationDateColon, @NonNull TextView quantExpirationDateLabel,
      @NonNull TextView quantExpirationDateValue, @NonNull TextView quantIncomingDateColon,
      @NonNull TextView quantIncomingDateLabel, @NonNull TextView quantIncomingDateValue,
      @NonNull TextView quantLotColon, @NonNull ImageView quantLotImageArrow,
      @NonNull TextView quantLotLabel, @NonNull TextView quantLotValue,
      @NonNull TextView quantOwnerColon, @NonNull TextView quantOwnerLabel,
      @NonNull TextView quantOwnerValue, @NonNull TextView quantPackColon,
      @NonNull ImageView quantPackImageArrow, @NonNull TextView quantPackLabel,
      @NonNull TextView quantPackValue, @NonNull TextView quantQtyColon,
      @NonNull TextView quantQtyLabel, @NonNull TextView quantQtyValue,
      @NonNull TextView quantReservedQtyColon, @NonNull TextView quantReservedQtyLabel,
      @NonNull TextView quantReservedQtyValue, @NonNull View stateView, @NonNull TextView title,
      @NonNull Barrier titleBarrier) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnRelocate = btnRelocate;
    this.btnTransfer = btnTransfer;
    this.btnUpdate = btnUpdate;
    this.buttonsContent = buttonsContent;
    this.ivQuantDetails = ivQuantDetails;
    this.labelLocate = labelLocate;
    this.quantExpirationDateColon = quantExpirationDateColon;
    this.quantExpirationDateLabel = quantExpirationDateLabel;
    this.quantExpirationDateValue = quantExpirationDateValue;
    this.quantIncomingDateColon = quantIncomingDateColon;
    this.quantIncomingDateLabel = quantIncomingDateLabel;
    this.quantIncomingDateValue = quantIncomingDateValue;
    this.quantLotColon = quantLotColon;
    this.quantLotImageArrow = quantLotImageArrow;
    this.quantLotLabel = quantLotLabel;
    this.quantLotValue = quantLotValue;
    this.quantOwnerColon = quantOwnerColon;
    this.quantOwnerLabel = quantOwnerLabel;
    this.quantOwnerValue = quantOwnerValue;
    this.quantPackColon = quantPackColon;
    this.quantPackImageArrow = quantPackImageArrow;
    this.quantPackLabel = quantPackLabel;
    this.quantPackValue = quantPackValue;
    this.quantQtyColon = quantQtyColon;
    this.quantQtyLabel = quantQtyLabel;
    this.quantQtyValue = quantQtyValue;
    this.quantReservedQtyColon = quantReservedQtyColon;
    this.quantReservedQtyLabel = quantReservedQtyLabel;
    this.quantReservedQtyValue = quantReservedQtyValue;
    this.stateView = stateView;
    this.title = title;
    this.titleBarrier = titleBarrier;
  }

  /**
   * Returns the root held since bind; each call yields the same object.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; with a null parent, LayoutInflater has no
   * container from which to build layout params for the root.
   */
  @NonNull
  public static ListItemInfoExtendedChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it; parent may be null only when attachToParent is false,
   * because attaching calls parent.addView.
   */
  @NonNull
  public static ListItemInfoExtendedChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params for
    // that parent, while the adding itself is left to the step below.
    View root = inflater.inflate(R.layout.list_item_info_extended_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if an id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Checks each required id under rootView in field order and returns a holder only if all
   * thirty-three are found; rootView must be a ConstraintLayout or the cast at the end fails.
   */
  @NonNull
  public static ListItemInfoExtendedChildBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it still names the view that came back
    // null, which the error below reports.
    int id;
    // A labeled block lets any failed lookup jump straight to the error code after it, skipping
    // the remaining checks and the constructor.
    missingId: {
      // The order matters for reporting: if barrier and title are both missing, id is left at
      // R.id.barrier and only barrier is named in the exception.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_relocate;
      // The lookup returns a generic type, so if the view under btn_relocate is not a Button, the
      // assignment throws ClassCastException before the null check is reached.
      Button btnRelocate = ViewBindings.findChildViewById(rootView, id);
      if (btnRelocate == null) {
        break missingId;
      }

      id = R.id.btn_transfer;
      Button btnTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnTransfer == null) {
        break missingId;
      }

      id = R.id.btn_update;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.buttons_content;
      ConstraintLayout buttonsContent = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContent == null) {
        break missingId;
      }

      id = R.id.iv_quant_details;
      ImageView ivQuantDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivQuantDetails == null) {
        break missingId;
      }

      id = R.id.label_locate;
      TextView labelLocate = ViewBindings.findChildViewById(rootView, id);
      if (labelLocate == null) {
        break missingId;
      }

      id = R.id.quant_expiration_date_colon;
      TextView quantExpirationDateColon = ViewBindings.findChildViewById(rootView, id);
      if (quantExpirationDateColon == null) {
        break missingId;
      }

      id = R.id.quant_expiration_date_label;
      TextView quantExpirationDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantExpirationDateLabel == null) {
        break missingId;
      }

      id = R.id.quant_expiration_date_value;
      TextView quantExpirationDateValue = ViewBindings.findChildViewById(rootView, id);
      if (quantExpirationDateValue == null) {
        break missingId;
      }

      id = R.id.quant_incoming_date_colon;
      TextView quantIncomingDateColon = ViewBindings.findChildViewById(rootView, id);
      if (quantIncomingDateColon == null) {
        break missingId;
      }

      id = R.id.quant_incoming_date_label;
      TextView quantIncomingDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantIncomingDateLabel == null) {
        break missingId;
      }

      id = R.id.quant_incoming_date_value;
      TextView quantIncomingDateValue = ViewBindings.findChildViewById(rootView, id);
      if (quantIncomingDateValue == null) {
        break missingId;
      }

      id = R.id.quant_lot_colon;
      TextView quantLotColon = ViewBindings.findChildViewById(rootView, id);
      if (quantLotColon == null) {
        break missingId;
      }

      id = R.id.quant_lot_image_arrow;
      ImageView quantLotImageArrow = ViewBindings.findChildViewById(rootView, id);
      if (quantLotImageArrow == null) {
        break missingId;
      }

      id = R.id.quant_lot_label;
      TextView quantLotLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantLotLabel == null) {
        break missingId;
      }

      id = R.id.quant_lot_value;
      TextView quantLotValue = ViewBindings.findChildViewById(rootView, id);
      if (quantLotValue == null) {
        break missingId;
      }

      id = R.id.quant_owner_colon;
      TextView quantOwnerColon = ViewBindings.findChildViewById(rootView, id);
      if (quantOwnerColon == null) {
        break missingId;
      }

      id = R.id.quant_owner_label;
      TextView quantOwnerLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantOwnerLabel == null) {
        break missingId;
      }

      id = R.id.quant_owner_value;
      TextView quantOwnerValue = ViewBindings.findChildViewById(rootView, id);
      if (quantOwnerValue == null) {
        break missingId;
      }

      id = R.id.quant_pack_colon;
      TextView quantPackColon = ViewBindings.findChildViewById(rootView, id);
      if (quantPackColon == null) {
        break missingId;
      }

      id = R.id.quant_pack_image_arrow;
      ImageView quantPackImageArrow = ViewBindings.findChildViewById(rootView, id);
      if (quantPackImageArrow == null) {
        break missingId;
      }

      id = R.id.quant_pack_label;
      TextView quantPackLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantPackLabel == null) {
        break missingId;
      }

      id = R.id.quant_pack_value;
      TextView quantPackValue = ViewBindings.findChildViewById(rootView, id);
      if (quantPackValue == null) {
        break missingId;
      }

      id = R.id.quant_qty_colon;
      TextView quantQtyColon = ViewBindings.findChildViewById(rootView, id);
      if (quantQtyColon == null) {
        break missingId;
      }

      id = R.id.quant_qty_label;
      TextView quantQtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantQtyLabel == null) {
        break missingId;
      }

      id = R.id.quant_qty_value;
      TextView quantQtyValue = ViewBindings.findChildViewById(rootView, id);
      if (quantQtyValue == null) {
        break missingId;
      }

      id = R.id.quant_reserved_qty_colon;
      TextView quantReservedQtyColon = ViewBindings.findChildViewById(rootView, id);
      if (quantReservedQtyColon == null) {
        break missingId;
      }

      id = R.id.quant_reserved_qty_label;
      TextView quantReservedQtyLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantReservedQtyLabel == null) {
        break missingId;
      }

      id = R.id.quant_reserved_qty_value;
      TextView quantReservedQtyValue = ViewBindings.findChildViewById(rootView, id);
      if (quantReservedQtyValue == null) {
        break missingId;
      }

      id = R.id.state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is the last required id; passing this check means every local passed to the
      // constructor below is non-null.
      id = R.id.title_barrier;
      Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
      if (titleBarrier == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; getRoot and the rootView
      // field rely on that type.
      return new ListItemInfoExtendedChildBinding((ConstraintLayout) rootView, barrier, btnRelocate,
          btnTransfer, btnUpdate, buttonsContent, ivQuantDetails, labelLocate,
          quantExpirationDateColon, quantExpirationDateLabel, quantExpirationDateValue,
          quantIncomingDateColon, quantIncomingDateLabel, quantIncomingDateValue, quantLotColon,
          quantLotImageArrow, quantLotLabel, quantLotValue, quantOwnerColon, quantOwnerLabel,
          quantOwnerValue, quantPackColon, quantPackImageArrow, quantPackLabel, quantPackValue,
          quantQtyColon, quantQtyLabel, quantQtyValue, quantReservedQtyColon, quantReservedQtyLabel,
          quantReservedQtyValue, stateView, title, titleBarrier);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that wants to handle a missing view must catch
    // that type rather than a resource error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
