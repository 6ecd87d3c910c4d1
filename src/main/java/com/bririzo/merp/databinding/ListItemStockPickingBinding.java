/*
 * Wraps one inflated row of the list_item_stock_picking layout, whose root must be a CardView.
 * inflate builds the tree and passes its root to bind. bind resolves twenty-four children by id in
 * alphabetical id order, takes the root itself as the cardView field, and throws a
 * NullPointerException naming the first id it cannot find. Only a complete set reaches the private
 * constructor, so all twenty-five public fields are non-null and fixed once built.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.TagView;

public final class ListItemStockPickingBinding implements ViewBinding {
  /**
   * Same object as the public cardView field; getRoot returns it typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView actionPrint;

  @NonNull
  public final TextView actionValidateTransfer;

  /**
   * Must be a RelativeLayout; a view of another class under R.id.batch_transfers_btns_layout makes
   * bind throw ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final RelativeLayout batchTransfersBtnsLayout;

  /**
   * Plain View type, so any view class under R.id.bottom_anchor passes bind.
   */
  @NonNull
  public final View bottomAnchor;

  /**
   * Not looked up by id: bind assigns the root view here, so cardView and getRoot always refer to
   * the same CardView, and changes made through either show on the other.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView pickingHeadline;

  /**
   * Must be a LinearLayout under R.id.popup_anchor; the same id name appears in the
   * list_item_so_po layout, but each lookup only searches its own row's root.
   */
  @NonNull
  public final LinearLayout popupAnchor;

  @NonNull
  public final View separator2;

  /**
   * Typed as the app's TagView, so the view under R.id.tags_view must be that class or a subclass
   * for bind to succeed.
   */
  @NonNull
  public final TagView tagsView;

  @NonNull
  public final TextView textViewAssignedUser;

  @NonNull
  public final TextView textViewBackOrder;

  @NonNull
  public final TextView textViewCarrier;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDest;

  @NonNull
  public final TextView textViewPartner;

  @NonNull
  public final TextView textViewPrioritiseOrders;

  @NonNull
  public final TextView textViewPrioritiseOrdersLabel;

  @NonNull
  public final TextView textViewSourceDocument;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView textViewWeight;

  @NonNull
  public final TextView tvAvailability;

  @NonNull
  public final TextView tvOrderNr;

  @NonNull
  public final TextView tvRecipientName;

  @NonNull
  public final TextView tvRelatedBatch;

  @NonNull
  public final TextView tvTeamModeBadge;

  /**
   * Private, so instances come only from bind; the first argument and the cardView argument are
   * the same root view.
   */
  private ListItemStockPickingBinding(@NonNull CardView rootView, @NonNull TextView actionPrint,
      @NonNull TextView actionValidateTransfer,
      @NonNull RelativeLayout batchTransfersBtnsLayout, @NonNull View bottomAnchor,
      @NonNull CardView cardView, @NonNull TextView pickingHeadline,
      @NonNull LinearLayout popupAnchor, @NonNull View separator2,
      @NonNull TagView tagsView, @NonNull TextView textViewAssignedUser,
      @NonNull TextView textViewBackOrder, @NonNull TextView textViewCarrier,
      @NonNull TextView textViewDate, @NonNull TextView textViewDest,
      @NonNull TextView textViewPartner, @NonNull TextView textViewPrioritiseOrders,
      @NonNull TextView textViewPrioritiseOrdersLabel,
      @NonNull TextView textViewSourceDocument, @NonNull TextView textViewState,
      @NonNull TextView textViewWeight, @NonNull TextView tvAvailability,
      @NonNull TextView tvOrderNr, @NonNull TextView tvRecipientName,
      @NonNull TextView tvRelatedBatch, @NonNull TextView tvTeamModeBadge) {
    this.rootView = rootView;
    this.actionPrint = actionPrint;
    this.actionValidateTransfer = actionValidateTransfer;
    this.batchTransfersBtnsLayout = batchTransfersBtnsLayout;
    this.bottomAnchor = bottomAnchor;
    this.cardView = cardView;
    this.pickingHeadline = pickingHeadline;
    this.popupAnchor = popupAnchor;
    this.separator2 = separator2;
    this.tagsView = tagsView;
    this.textViewAssignedUser = textViewAssignedUser;
    this.textViewBackOrder = textViewBackOrder;
    this.textViewCarrier = textViewCarrier;
    this.textViewDate = textViewDate;
    this.textViewDest = textViewDest;
    this.textViewPartner = textViewPartner;
    this.textViewPrioritiseOrders = textViewPrioritiseOrders;
    this.textViewPrioritiseOrdersLabel = textViewPrioritiseOrdersLabel;
    this.textViewSourceDocument = textViewSourceDocument;
    this.textViewState = textViewState;
    this.textViewWeight = textViewWeight;
    this.tvAvailability = tvAvailability;
    this.tvOrderNr = tvOrderNr;
    this.tvRecipientName = tvRecipientName;
    this.tvRelatedBatch = tvRelatedBatch;
    this.tvTeamModeBadge = tvTeamModeBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemStockPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the XML root's layout_ attributes unapplied; the row gets default
    // layout parameters from the container that later adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemStockPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is this layout's root even when a
    // parent is given; the parent only provides the root's layout parameters.
    View root = inflater.inflate(R.layout.list_item_stock_picking, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly;
    // RecyclerView adapters pass false since the list attaches rows itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow alphabetical id order; with textViewCarrier and tv_order_nr both missing, the
   * message names only textViewCarrier and later ids are not checked. A CardView root that lacks
   * several children therefore reports only the earliest missing name.
   */
  @NonNull
  public static ListItemStockPickingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.action_print;
      TextView actionPrint = ViewBindings.findChildViewById(rootView, id);
      if (actionPrint == null) {
        break missingId;
      }

      id = R.id.action_validate_transfer;
      TextView actionValidateTransfer = ViewBindings.findChildViewById(rootView, id);
      if (actionValidateTransfer == null) {
        break missingId;
      }

      id = R.id.batch_transfers_btns_layout;
      RelativeLayout batchTransfersBtnsLayout = ViewBindings.findChildViewById(rootView, id);
      if (batchTransfersBtnsLayout == null) {
        break missingId;
      }

      id = R.id.bottom_anchor;
      View bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      // The root cast happens here, between the bottom_anchor and picking_headline lookups: a root
      // that is not a CardView throws ClassCastException once the first four children are found,
      // before the rest are checked.
      CardView cardView = (CardView) rootView;

      id = R.id.picking_headline;
      TextView pickingHeadline = ViewBindings.findChildViewById(rootView, id);
      if (pickingHeadline == null) {
        break missingId;
      }

      id = R.id.popup_anchor;
      LinearLayout popupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (popupAnchor == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.tags_view;
      TagView tagsView = ViewBindings.findChildViewById(rootView, id);
      if (tagsView == null) {
        break missingId;
      }

      id = R.id.textViewAssignedUser;
      TextView textViewAssignedUser = ViewBindings.findChildViewById(rootView, id);
      if (textViewAssignedUser == null) {
        break missingId;
      }

      id = R.id.textViewBackOrder;
      TextView textViewBackOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrder == null) {
        break missingId;
      }

      id = R.id.textViewCarrier;
      TextView textViewCarrier = ViewBindings.findChildViewById(rootView, id);
      if (textViewCarrier == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDest;
      TextView textViewDest = ViewBindings.findChildViewById(rootView, id);
      if (textViewDest == null) {
        break missingId;
      }

      id = R.id.textViewPartner;
      TextView textViewPartner = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartner == null) {
        break missingId;
      }

      id = R.id.textViewPrioritiseOrders;
      TextView textViewPrioritiseOrders = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrioritiseOrders == null) {
        break missingId;
      }

      id = R.id.textViewPrioritiseOrdersLabel;
      TextView textViewPrioritiseOrdersLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrioritiseOrdersLabel == null) {
        break missingId;
      }

      id = R.id.textViewSourceDocument;
      TextView textViewSourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceDocument == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.textViewWeight;
      TextView textViewWeight = ViewBindings.findChildViewById(rootView, id);
      if (textViewWeight == null) {
        break missingId;
      }

      id = R.id.tv_availability;
      TextView tvAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailability == null) {
        break missingId;
      }

      id = R.id.tv_order_nr;
      TextView tvOrderNr = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNr == null) {
        break missingId;
      }

      id = R.id.tv_recipient_name;
      TextView tvRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientName == null) {
        break missingId;
      }

      id = R.id.tv_related_batch;
      TextView tvRelatedBatch = ViewBindings.findChildViewById(rootView, id);
      if (tvRelatedBatch == null) {
        break missingId;
      }

      id = R.id.tv_team_mode_badge;
      TextView tvTeamModeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamModeBadge == null) {
        break missingId;
      }

      // The root is cast again for rootView; by this point it has already passed the cast above,
      // so this one cannot fail.
      return new ListItemStockPickingBinding((CardView) rootView, actionPrint,
          actionValidateTransfer, batchTransfersBtnsLayout, bottomAnchor, cardView, pickingHeadline,
          popupAnchor, separator2, tagsView, textViewAssignedUser, textViewBackOrder,
          textViewCarrier, textViewDate, textViewDest, textViewPartner, textViewPrioritiseOrders,
          textViewPrioritiseOrdersLabel, textViewSourceDocument, textViewState, textViewWeight,
          tvAvailability, tvOrderNr, tvRecipientName, tvRelatedBatch, tvTeamModeBadge);
    }
    // id holds the lookup that broke out; getResourceName turns it into package:id/entry form for
    // the message, and the resulting NullPointerException propagates to whoever called bind or
    // inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
