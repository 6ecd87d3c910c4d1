/*
 * Binds the fragment_stock_picking layout, a ConstraintLayout root with 29 children, to final
 * typed fields so callers can fill in the screen and react to it without id lookups. The children
 * are five buttons, a card, an image, a progress bar, a tag view, a banner and many text views.
 * Both inflate overloads end in bind. bind looks up the 29 children one at a time in field order
 * and passes them, with the root, to the private constructor. The first lookup that finds nothing
 * stops the sequence, and bind throws a NullPointerException naming that id, so a partial binding
 * is never returned.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.BannerView;
import com.bririzo.merp.ui.warehouse.views.TagView;

public final class FragmentStockPickingBinding implements ViewBinding {
  /**
   * Held privately; getRoot returns this same ConstraintLayout, which is the view bind casts the
   * passed root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView assignedView;

  /**
   * Each of the five Button fields must match a view of Button type in the layout. The generic
   * lookup result is cast on assignment in bind, so a mismatched type throws ClassCastException
   * there.
   */
  @NonNull
  public final Button btnCheckAvailability;

  @NonNull
  public final Button btnCompleteTransfer;

  @NonNull
  public final Button btnQualityChecks;

  @NonNull
  public final Button btnSign;

  @NonNull
  public final Button btnStartTransfer;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView copyDetailsToClipboard;

  /**
   * Typed as ProgressBar, so the view with id loading_view in this layout must be a ProgressBar or
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ProgressBar loadingView;

  /**
   * TagView and BannerView are project views; bind only requires that views with these ids exist
   * and have these types.
   */
  @NonNull
  public final TagView tagsView;

  @NonNull
  public final BannerView teamModeValidateBanner;

  /**
   * Field names follow the layout ids: camelCase ids such as textViewBackOrder keep their
   * spelling, while snake_case ids such as tv_order_nr become tvOrderNr.
   */
  @NonNull
  public final TextView textViewBackOrder;

  @NonNull
  public final TextView textViewCarrier;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDest;

  @NonNull
  public final TextView textViewItems;

  @NonNull
  public final TextView textViewPartner;

  @NonNull
  public final TextView textViewPriority;

  @NonNull
  public final TextView textViewShippingWeight;

  @NonNull
  public final TextView textViewSku;

  @NonNull
  public final TextView textViewSourceDocument;

  @NonNull
  public final TextView textViewWeight;

  @NonNull
  public final TextView trackingRef;

  @NonNull
  public final TextView tvAvailability;

  @NonNull
  public final TextView tvOrderNr;

  @NonNull
  public final TextView tvPackCount;

  @NonNull
  public final TextView tvRecipientName;

  @NonNull
  public final TextView tvRelatedBatch;

  @NonNull
  public final TextView tvVendorRef;

  /**
   * Takes the root plus 29 children in the same order as the fields. Most parameters share the
   * TextView type, so swapping two of them would still compile but bind the wrong views. The order
   * of the call in bind must match this list.
   */
  private FragmentStockPickingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assignedView, @NonNull Button btnCheckAvailability,
      @NonNull Button btnCompleteTransfer, @NonNull Button btnQualityChecks, @NonNull Button btnSign,
      @NonNull Button btnStartTransfer, @NonNull CardView cardView,
      @NonNull ImageView copyDetailsToClipboard, @NonNull ProgressBar loadingView,
      @NonNull TagView tagsView, @NonNull BannerView teamModeValidateBanner,
      @NonNull TextView textViewBackOrder, @NonNull TextView textViewCarrier,
      @NonNull TextView textViewDate, @NonNull TextView textViewDest,
      @NonNull TextView textViewItems, @NonNull TextView textViewPartner,
      @NonNull TextView textViewPriority, @NonNull TextView textViewShippingWeight,
      @NonNull TextView textViewSku, @NonNull TextView textViewSourceDocument,
      @NonNull TextView textViewWeight, @NonNull TextView trackingRef,
      @NonNull TextView tvAvailability, @NonNull TextView tvOrderNr, @NonNull TextView tvPackCount,
      @NonNull TextView tvRecipientName, @NonNull TextView tvRelatedBatch,
      @NonNull TextView tvVendorRef) {
    this.rootView = rootView;
    this.assignedView = assignedView;
    this.btnCheckAvailability = btnCheckAvailability;
    this.btnCompleteTransfer = btnCompleteTransfer;
    this.btnQualityChecks = btnQualityChecks;
    this.btnSign = btnSign;
    this.btnStartTransfer = btnStartTransfer;
    this.cardView = cardView;
    this.copyDetailsToClipboard = copyDetailsToClipboard;
    this.loadingView = loadingView;
    this.tagsView = tagsView;
    this.teamModeValidateBanner = teamModeValidateBanner;
    this.textViewBackOrder = textViewBackOrder;
    this.textViewCarrier = textViewCarrier;
    this.textViewDate = textViewDate;
    this.textViewDest = textViewDest;
    this.textViewItems = textViewItems;
    this.textViewPartner = textViewPartner;
    this.textViewPriority = textViewPriority;
    this.textViewShippingWeight = textViewShippingWeight;
    this.textViewSku = textViewSku;
    this.textViewSourceDocument = textViewSourceDocument;
    this.textViewWeight = textViewWeight;
    this.trackingRef = trackingRef;
    this.tvAvailability = tvAvailability;
    this.tvOrderNr = tvOrderNr;
    this.tvPackCount = tvPackCount;
    this.tvRecipientName = tvRecipientName;
    this.tvRelatedBatch = tvRelatedBatch;
    this.tvVendorRef = tvVendorRef;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStockPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so layout params on the root are not resolved and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStockPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, which keeps the return value the inflated
    // root; passing the parent still lets its layout params apply.
    View root = inflater.inflate(R.layout.fragment_stock_picking, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    // bind receives the freshly inflated root, not the parent, because attachment was handled
    // separately.
    return bind(root);
  }

  @NonNull
  public static FragmentStockPickingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The labeled block lets each miss jump past the constructor call straight to the error code,
    // with id still holding the failing resource.
    missingId: {
      id = R.id.assigned_view;
      // findChildViewById searches the root's descendants and returns null when no view has this
      // id; its generic result is cast to TextView on assignment.
      TextView assignedView = ViewBindings.findChildViewById(rootView, id);
      if (assignedView == null) {
        break missingId;
      }

      id = R.id.btn_check_availability;
      Button btnCheckAvailability = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAvailability == null) {
        break missingId;
      }

      id = R.id.btn_complete_transfer;
      Button btnCompleteTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteTransfer == null) {
        break missingId;
      }

      id = R.id.btn_quality_checks;
      Button btnQualityChecks = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityChecks == null) {
        break missingId;
      }

      id = R.id.btn_sign;
      Button btnSign = ViewBindings.findChildViewById(rootView, id);
      if (btnSign == null) {
        break missingId;
      }

      id = R.id.btn_start_transfer;
      Button btnStartTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTransfer == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.copy_details_to_clipboard;
      ImageView copyDetailsToClipboard = ViewBindings.findChildViewById(rootView, id);
      if (copyDetailsToClipboard == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tags_view;
      TagView tagsView = ViewBindings.findChildViewById(rootView, id);
      if (tagsView == null) {
        break missingId;
      }

      // Because lookups follow declaration order, when several views are absent the error names
      // the earliest one. For example, a missing banner is reported before any missing textView
      // id.
      id = R.id.team_mode_validate_banner;
      BannerView teamModeValidateBanner = ViewBindings.findChildViewById(rootView, id);
      if (teamModeValidateBanner == null) {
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

      id = R.id.textViewItems;
      TextView textViewItems = ViewBindings.findChildViewById(rootView, id);
      if (textViewItems == null) {
        break missingId;
      }

      id = R.id.textViewPartner;
      TextView textViewPartner = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartner == null) {
        break missingId;
      }

      id = R.id.textViewPriority;
      TextView textViewPriority = ViewBindings.findChildViewById(rootView, id);
      if (textViewPriority == null) {
        break missingId;
      }

      id = R.id.textViewShippingWeight;
      TextView textViewShippingWeight = ViewBindings.findChildViewById(rootView, id);
      if (textViewShippingWeight == null) {
        break missingId;
      }

      id = R.id.textViewSku;
      TextView textViewSku = ViewBindings.findChildViewById(rootView, id);
      if (textViewSku == null) {
        break missingId;
      }

      id = R.id.textViewSourceDocument;
      TextView textViewSourceDocument = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceDocument == null) {
        break missingId;
      }

      id = R.id.textViewWeight;
      TextView textViewWeight = ViewBindings.findChildViewById(rootView, id);
      if (textViewWeight == null) {
        break missingId;
      }

      id = R.id.tracking_ref;
      TextView trackingRef = ViewBindings.findChildViewById(rootView, id);
      if (trackingRef == null) {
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

      id = R.id.tv_pack_count;
      TextView tvPackCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPackCount == null) {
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

      id = R.id.tv_vendor_ref;
      TextView tvVendorRef = ViewBindings.findChildViewById(rootView, id);
      if (tvVendorRef == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout; a different root
      // type throws ClassCastException even after every child was found.
      return new FragmentStockPickingBinding((ConstraintLayout) rootView, assignedView,
          btnCheckAvailability, btnCompleteTransfer, btnQualityChecks, btnSign, btnStartTransfer,
          cardView, copyDetailsToClipboard, loadingView, tagsView, teamModeValidateBanner,
          textViewBackOrder, textViewCarrier, textViewDate, textViewDest, textViewItems,
          textViewPartner, textViewPriority, textViewShippingWeight, textViewSku,
          textViewSourceDocument, textViewWeight, trackingRef, tvAvailability, tvOrderNr,
          tvPackCount, tvRecipientName, tvRelatedBatch, tvVendorRef);
    }
    // Reached only through a break. For example, if only tv_pack_count is absent, the 25 earlier
    // lookups succeed, id stays at R.id.tv_pack_count, and getResourceName turns it into a
    // readable package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, so code catching that type around inflation
    // also catches a missing-view error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
