/*
 * Gives typed, non-null references to the views of the fragment_filter_picking layout so callers
 * can reach each view without calling findViewById themselves. A caller either inflates the layout
 * through one of the two inflate methods or passes an already inflated root to bind; both paths
 * end in bind. bind looks up every required view by its resource id in a fixed order and builds
 * the binding only when all of them are found. If any view is missing or the root is not a
 * CoordinatorLayout, it throws instead of returning a partial binding. Each instance is immutable
 * after construction and holds only references to views it does not create.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.views.TagView;

/**
 * Objects of this class can only be made through bind, because the constructor is private. Every
 * public field is final and set exactly once, so a binding always reflects the view tree it was
 * bound to, even if that tree is later changed or detached.
 */
public final class FragmentFilterPickingBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the ViewBinding contract
   * from View to CoordinatorLayout so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout additionLayout;

  @NonNull
  public final LinearLayout assigneeLayout;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final RelativeLayout carrierLayout;

  @NonNull
  public final RelativeLayout deadlineContainer;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final ImageView imageClearDate;

  @NonNull
  public final ImageView imageClearDeadline;

  @NonNull
  public final ImageView imageClearLocation;

  @NonNull
  public final ImageView imageClearProductFilter;

  @NonNull
  public final ImageView ivClearCarrier;

  @NonNull
  public final ImageView ivClearCompany;

  @NonNull
  public final ImageView ivClearPartner;

  @NonNull
  public final ImageView ivClearReservationState;

  @NonNull
  public final ImageView ivClearSourceDoc;

  @NonNull
  public final TextView labelScheduledDate;

  /**
   * Typed as the app's LoadingView; the view declared at R.id.loading_view must be that class or a
   * subclass, otherwise the assignment in bind fails with a ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RelativeLayout locationContainer;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final LinearLayout operationsTypeLayout;

  @NonNull
  public final LinearLayout partnerLayout;

  @NonNull
  public final RelativeLayout productContainer;

  @NonNull
  public final RelativeLayout rlCompanyContainer;

  @NonNull
  public final RelativeLayout rlPartnerLayout;

  @NonNull
  public final RelativeLayout rlReservationState;

  /**
   * This is the platform android.widget.Switch, so the layout element at R.id.saveFavorite has to
   * be that class or a subclass for bind's typed assignment to succeed.
   */
  @NonNull
  public final Switch saveFavorite;

  @NonNull
  public final ConstraintLayout scheduledDateLayout;

  @NonNull
  public final RelativeLayout sourceDocumentLayout;

  @NonNull
  public final TextView sourceLocationLabel;

  @NonNull
  public final LinearLayout statusLayout;

  /**
   * First of ten TagView fields, all of the app's own TagView type, each bound from its own tag_*
   * id.
   */
  @NonNull
  public final TagView tagAdditionally;

  @NonNull
  public final TagView tagAssigned;

  @NonNull
  public final TagView tagAssignee;

  @NonNull
  public final TagView tagExtra;

  @NonNull
  public final TagView tagLate;

  @NonNull
  public final TagView tagOperationsType;

  @NonNull
  public final TagView tagScheduledDate;

  @NonNull
  public final TagView tagState;

  @NonNull
  public final TagView tagTodayDate;

  @NonNull
  public final TagView tagWarehouse;

  @NonNull
  public final TextView textViewPickingDate;

  @NonNull
  public final TextView textViewPickingDeadline;

  @NonNull
  public final TextView textViewPickingProduct;

  @NonNull
  public final TextView textViewSourceLocation;

  /**
   * Uses the AppCompat Toolbar; a platform android.widget.Toolbar at R.id.toolbar would not be
   * assignable here, and bind would throw a ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCarrier;

  @NonNull
  public final TextView tvCarrierTitle;

  @NonNull
  public final TextView tvCompanyText;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvPartnerTitle;

  @NonNull
  public final TextView tvReservationState;

  @NonNull
  public final TextView tvSourceDoc;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final LinearLayout warehouseLayout;

  /**
   * Only stores its arguments, with no checks; bind has already done the null checks. Many
   * neighbouring parameters share a type (for example several LinearLayout or TextView arguments
   * in a row), so reordering them here without changing the call in bind would still compile but
   * wire fields to the wrong views.
   */
  private FragmentFilterPickingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout additionLayout, @NonNull LinearLayout assigneeLayout,
      @NonNull Button btnReset, @NonNull RelativeLayout carrierLayout,
      @NonNull RelativeLayout deadlineContainer, @NonNull LinearLayout extraLayout,
      @NonNull ImageView imageClearDate, @NonNull ImageView imageClearDeadline,
      @NonNull ImageView imageClearLocation, @NonNull ImageView imageClearProductFilter,
      @NonNull ImageView ivClearCarrier, @NonNull ImageView ivClearCompany,
      @NonNull ImageView ivClearPartner, @NonNull ImageView ivClearReservationState,
      @NonNull ImageView ivClearSourceDoc, @NonNull TextView labelScheduledDate,
      @NonNull LoadingView loadingView, @NonNull RelativeLayout locationContainer,
      @NonNull LinearLayout locationLayout, @NonNull AppBarLayout mainAppbar,
      @NonNull LinearLayout operationsTypeLayout, @NonNull LinearLayout partnerLayout,
      @NonNull RelativeLayout productContainer, @NonNull RelativeLayout rlCompanyContainer,
      @NonNull RelativeLayout rlPartnerLayout, @NonNull RelativeLayout rlReservationState,
      @NonNull Switch saveFavorite, @NonNull ConstraintLayout scheduledDateLayout,
      @NonNull RelativeLayout sourceDocumentLayout, @NonNull TextView sourceLocationLabel,
      @NonNull LinearLayout statusLayout, @NonNull TagView tagAdditionally,
      @NonNull TagView tagAssigned, @NonNull TagView tagAssignee, @NonNull TagView tagExtra,
      @NonNull TagView tagLate, @NonNull TagView tagOperationsType,
      @NonNull TagView tagScheduledDate, @NonNull TagView tagState, @NonNull TagView tagTodayDate,
      @NonNull TagView tagWarehouse, @NonNull TextView textViewPickingDate,
      @NonNull TextView textViewPickingDeadline, @NonNull TextView textViewPickingProduct,
      @NonNull TextView textViewSourceLocation, @NonNull Toolbar toolbar,
      @NonNull TextView tvCarrier, @NonNull TextView tvCarrierTitle,
      @NonNull TextView tvCompanyText, @NonNull TextView tvPartner, @NonNull TextView tvPartnerTitle,
      @NonNull TextView tvReservationState, @NonNull TextView tvSourceDoc,
      @NonNull TextView tvStatus, @NonNull LinearLayout warehouseLayout) {
    this.rootView = rootView;
    this.additionLayout = additionLayout;
    this.assigneeLayout = assigneeLayout;
    this.btnReset = btnReset;
    this.carrierLayout = carrierLayout;
    this.deadlineContainer = deadlineContainer;
    this.extraLayout = extraLayout;
    this.imageClearDate = imageClearDate;
    this.imageClearDeadline = imageClearDeadline;
    this.imageClearLocation = imageClearLocation;
    this.imageClearProductFilter = imageClearProductFilter;
    this.ivClearCarrier = ivClearCarrier;
    this.ivClearCompany = ivClearCompany;
    this.ivClearPartner = ivClearPartner;
    this.ivClearReservationState = ivClearReservationState;
    this.ivClearSourceDoc = ivClearSourceDoc;
    this.labelScheduledDate = labelScheduledDate;
    this.loadingView = loadingView;
    this.locationContainer = locationContainer;
    this.locationLayout = locationLayout;
    this.mainAppbar = mainAppbar;
    this.operationsTypeLayout = operationsTypeLayout;
    this.partnerLayout = partnerLayout;
    this.productContainer = productContainer;
    this.rlCompanyContainer = rlCompanyContainer;
    this.rlPartnerLayout = rlPartnerLayout;
    this.rlReservationState = rlReservationState;
    this.saveFavorite = saveFavorite;
    this.scheduledDateLayout = scheduledDateLayout;
    this.sourceDocumentLayout = sourceDocumentLayout;
    this.sourceLocationLabel = sourceLocationLabel;
    this.statusLayout = statusLayout;
    this.tagAdditionally = tagAdditionally;
    this.tagAssigned = tagAssigned;
    this.tagAssignee = tagAssignee;
    this.tagExtra = tagExtra;
    this.tagLate = tagLate;
    this.tagOperationsType = tagOperationsType;
    this.tagScheduledDate = tagScheduledDate;
    this.tagState = tagState;
    this.tagTodayDate = tagTodayDate;
    this.tagWarehouse = tagWarehouse;
    this.textViewPickingDate = textViewPickingDate;
    this.textViewPickingDeadline = textViewPickingDeadline;
    this.textViewPickingProduct = textViewPickingProduct;
    this.textViewSourceLocation = textViewSourceLocation;
    this.toolbar = toolbar;
    this.tvCarrier = tvCarrier;
    this.tvCarrierTitle = tvCarrierTitle;
    this.tvCompanyText = tvCompanyText;
    this.tvPartner = tvPartner;
    this.tvPartnerTitle = tvPartnerTitle;
    this.tvReservationState = tvReservationState;
    this.tvSourceDoc = tvSourceDoc;
    this.tvStatus = tvStatus;
    this.warehouseLayout = warehouseLayout;
  }

  /**
   * Returns the exact view passed to bind, which for the inflate paths is the freshly inflated
   * layout root, not the parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. Without a parent the inflater cannot build
   * LayoutParams from the root element's layout attributes, so those attributes take effect only
   * once the caller adds the root to a container.
   */
  @NonNull
  public static FragmentFilterPickingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with a null parent and attachToParent
   * true, the addView call below throws a NullPointerException.
   */
  @NonNull
  public static FragmentFilterPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater even when attaching is wanted. With true, the inflater
    // would return the parent rather than the new root, and bind would then search the wrong tree
    // and try to cast the parent to CoordinatorLayout. Passing the parent still lets the inflater
    // generate LayoutParams suited to it.
    View root = inflater.inflate(R.layout.fragment_filter_picking, parent, false);
    // Attaching happens here instead, after inflation, so the returned root is always the layout's
    // own CoordinatorLayout whether or not it was attached.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so all lookup and validation lives in bind.
    return bind(root);
  }

  /**
   * Works on any already inflated tree. rootView must be a CoordinatorLayout, or the cast in the
   * final constructor call throws a ClassCastException after every lookup has succeeded.
   */
  @NonNull
  public static FragmentFilterPickingBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id of the
    // lookup that failed, which the error message below is built from.
    int id;
    // The only normal way out of this block is the return at its end; every failed lookup breaks
    // out of it and falls through to the throw.
    missingId: {
      id = R.id.additionLayout;
      // ViewBindings.findChildViewById searches the views below rootView and returns null when the
      // id is absent. Its result is cast to the declared local type, so a view of the wrong class
      // fails here rather than later.
      LinearLayout additionLayout = ViewBindings.findChildViewById(rootView, id);
      if (additionLayout == null) {
        break missingId;
      }

      id = R.id.assigneeLayout;
      LinearLayout assigneeLayout = ViewBindings.findChildViewById(rootView, id);
      if (assigneeLayout == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.carrier_layout;
      RelativeLayout carrierLayout = ViewBindings.findChildViewById(rootView, id);
      if (carrierLayout == null) {
        break missingId;
      }

      id = R.id.deadline_container;
      RelativeLayout deadlineContainer = ViewBindings.findChildViewById(rootView, id);
      if (deadlineContainer == null) {
        break missingId;
      }

      id = R.id.extraLayout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.imageClearDate;
      ImageView imageClearDate = ViewBindings.findChildViewById(rootView, id);
      if (imageClearDate == null) {
        break missingId;
      }

      id = R.id.image_clear_deadline;
      ImageView imageClearDeadline = ViewBindings.findChildViewById(rootView, id);
      if (imageClearDeadline == null) {
        break missingId;
      }

      id = R.id.imageClearLocation;
      ImageView imageClearLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageClearLocation == null) {
        break missingId;
      }

      id = R.id.image_clear_product_filter;
      ImageView imageClearProductFilter = ViewBindings.findChildViewById(rootView, id);
      if (imageClearProductFilter == null) {
        break missingId;
      }

      id = R.id.iv_clear_carrier;
      ImageView ivClearCarrier = ViewBindings.findChildViewById(rootView, id);
      if (ivClearCarrier == null) {
        break missingId;
      }

      id = R.id.iv_clear_company;
      ImageView ivClearCompany = ViewBindings.findChildViewById(rootView, id);
      if (ivClearCompany == null) {
        break missingId;
      }

      id = R.id.iv_clear_partner;
      ImageView ivClearPartner = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPartner == null) {
        break missingId;
      }

      id = R.id.iv_clear_reservation_state;
      ImageView ivClearReservationState = ViewBindings.findChildViewById(rootView, id);
      if (ivClearReservationState == null) {
        break missingId;
      }

      id = R.id.iv_clear_source_doc;
      ImageView ivClearSourceDoc = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSourceDoc == null) {
        break missingId;
      }

      id = R.id.label_scheduled_date;
      TextView labelScheduledDate = ViewBindings.findChildViewById(rootView, id);
      if (labelScheduledDate == null) {
        break missingId;
      }

      // Reached only if all views checked above were found; the lookups stop at the first missing
      // id, so later views are never searched for once one fails.
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.locationContainer;
      RelativeLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
      if (locationContainer == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.main_appbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.operationsTypeLayout;
      LinearLayout operationsTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationsTypeLayout == null) {
        break missingId;
      }

      id = R.id.partner_layout;
      LinearLayout partnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (partnerLayout == null) {
        break missingId;
      }

      id = R.id.product_container;
      RelativeLayout productContainer = ViewBindings.findChildViewById(rootView, id);
      if (productContainer == null) {
        break missingId;
      }

      id = R.id.rl_company_container;
      RelativeLayout rlCompanyContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlCompanyContainer == null) {
        break missingId;
      }

      id = R.id.rl_partner_layout;
      RelativeLayout rlPartnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlPartnerLayout == null) {
        break missingId;
      }

      id = R.id.rl_reservation_state;
      RelativeLayout rlReservationState = ViewBindings.findChildViewById(rootView, id);
      if (rlReservationState == null) {
        break missingId;
      }

      // The views are checked in this fixed order, so if several are missing, only the first one
      // in this sequence is reported.
      id = R.id.saveFavorite;
      Switch saveFavorite = ViewBindings.findChildViewById(rootView, id);
      if (saveFavorite == null) {
        break missingId;
      }

      id = R.id.scheduledDateLayout;
      ConstraintLayout scheduledDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateLayout == null) {
        break missingId;
      }

      id = R.id.source_document_layout;
      RelativeLayout sourceDocumentLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocumentLayout == null) {
        break missingId;
      }

      id = R.id.sourceLocationLabel;
      TextView sourceLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationLabel == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.tag_additionally;
      TagView tagAdditionally = ViewBindings.findChildViewById(rootView, id);
      if (tagAdditionally == null) {
        break missingId;
      }

      id = R.id.tag_assigned;
      TagView tagAssigned = ViewBindings.findChildViewById(rootView, id);
      if (tagAssigned == null) {
        break missingId;
      }

      id = R.id.tag_assignee;
      TagView tagAssignee = ViewBindings.findChildViewById(rootView, id);
      if (tagAssignee == null) {
        break missingId;
      }

      id = R.id.tag_extra;
      TagView tagExtra = ViewBindings.findChildViewById(rootView, id);
      if (tagExtra == null) {
        break missingId;
      }

      // Example: if the layout lacked tag_late, every lookup above would succeed, this one would
      // return null, id would keep R.id.tag_late, and the thrown message would end with the
      // resource name of that id, of the form package:id/tag_late.
      id = R.id.tag_late;
      TagView tagLate = ViewBindings.findChildViewById(rootView, id);
      if (tagLate == null) {
        break missingId;
      }

      id = R.id.tag_operations_type;
      TagView tagOperationsType = ViewBindings.findChildViewById(rootView, id);
      if (tagOperationsType == null) {
        break missingId;
      }

      id = R.id.tag_scheduled_date;
      TagView tagScheduledDate = ViewBindings.findChildViewById(rootView, id);
      if (tagScheduledDate == null) {
        break missingId;
      }

      id = R.id.tag_state;
      TagView tagState = ViewBindings.findChildViewById(rootView, id);
      if (tagState == null) {
        break missingId;
      }

      id = R.id.tag_today_date;
      TagView tagTodayDate = ViewBindings.findChildViewById(rootView, id);
      if (tagTodayDate == null) {
        break missingId;
      }

      id = R.id.tag_warehouse;
      TagView tagWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (tagWarehouse == null) {
        break missingId;
      }

      id = R.id.textViewPickingDate;
      TextView textViewPickingDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewPickingDate == null) {
        break missingId;
      }

      id = R.id.textViewPickingDeadline;
      TextView textViewPickingDeadline = ViewBindings.findChildViewById(rootView, id);
      if (textViewPickingDeadline == null) {
        break missingId;
      }

      id = R.id.text_view_picking_product;
      TextView textViewPickingProduct = ViewBindings.findChildViewById(rootView, id);
      if (textViewPickingProduct == null) {
        break missingId;
      }

      id = R.id.textViewSourceLocation;
      TextView textViewSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceLocation == null) {
        break missingId;
      }

      // The resource id is toolbar while the local and field type is the AppCompat Toolbar class,
      // so both the id and the element class in the layout matter.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_carrier;
      TextView tvCarrier = ViewBindings.findChildViewById(rootView, id);
      if (tvCarrier == null) {
        break missingId;
      }

      id = R.id.tv_carrier_title;
      TextView tvCarrierTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCarrierTitle == null) {
        break missingId;
      }

      id = R.id.tv_company_text;
      TextView tvCompanyText = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyText == null) {
        break missingId;
      }

      id = R.id.tv_partner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tv_partner_title;
      TextView tvPartnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPartnerTitle == null) {
        break missingId;
      }

      id = R.id.tv_reservation_state;
      TextView tvReservationState = ViewBindings.findChildViewById(rootView, id);
      if (tvReservationState == null) {
        break missingId;
      }

      id = R.id.tv_source_doc;
      TextView tvSourceDoc = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceDoc == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Last required view; after this check every local is known to be non-null, which is what
      // the constructor's @NonNull parameters rely on.
      id = R.id.warehouseLayout;
      LinearLayout warehouseLayout = ViewBindings.findChildViewById(rootView, id);
      if (warehouseLayout == null) {
        break missingId;
      }

      // Cast and construction happen only after all lookups pass, so a caller never gets a binding
      // with some fields unset.
      return new FragmentFilterPickingBinding((CoordinatorLayout) rootView, additionLayout,
          assigneeLayout, btnReset, carrierLayout, deadlineContainer, extraLayout, imageClearDate,
          imageClearDeadline, imageClearLocation, imageClearProductFilter, ivClearCarrier,
          ivClearCompany, ivClearPartner, ivClearReservationState, ivClearSourceDoc,
          labelScheduledDate, loadingView, locationContainer, locationLayout, mainAppbar,
          operationsTypeLayout, partnerLayout, productContainer, rlCompanyContainer, rlPartnerLayout,
          rlReservationState, saveFavorite, scheduledDateLayout, sourceDocumentLayout,
          sourceLocationLabel, statusLayout, tagAdditionally, tagAssigned, tagAssignee, tagExtra,
          tagLate, tagOperationsType, tagScheduledDate, tagState, tagTodayDate, tagWarehouse,
          textViewPickingDate, textViewPickingDeadline, textViewPickingProduct,
          textViewSourceLocation, toolbar, tvCarrier, tvCarrierTitle, tvCompanyText, tvPartner,
          tvPartnerTitle, tvReservationState, tvSourceDoc, tvStatus, warehouseLayout);
    }
    // Turns the numeric id left by the failed lookup into its resource name, so the error names
    // the missing view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, keeping bind's @NonNull return type true; callers see the
    // failure when binding, not later when they first use a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
