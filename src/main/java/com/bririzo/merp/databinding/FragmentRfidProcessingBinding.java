/*
 * Binds the RFID processing screen, whose root CoordinatorLayout holds a banner, a motion layout,
 * header and filter areas, a packing RecyclerView, two image buttons and five action buttons. The
 * inflate overloads inflate the layout and pass its root to bind. bind resolves eighteen child
 * views by ID in a fixed order, takes the coordinator field from the root itself, then calls the
 * private constructor. Any absent child stops bind with an exception naming that ID, so a returned
 * binding has every field non-null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.BannerView;

public final class FragmentRfidProcessingBinding implements ViewBinding {
  /**
   * The same object as the public coordinator field, because bind passes the root for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BannerView banner;

  @NonNull
  public final Button btnRedjepacket;

  @NonNull
  public final Button btnReserve;

  @NonNull
  public final Button btnRfidInventory;

  @NonNull
  public final Button btnSearchPicking;

  @NonNull
  public final Button btnValidatePicking;

  @NonNull
  public final LinearLayout buttonContainer;

  /**
   * Set from the root view rather than a child lookup, so it is never absent, and getRoot()
   * returns this same object.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView detailsPicking;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final RecyclerView packingList;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ConstraintLayout scanImageContainer;

  @NonNull
  public final TextView scanLabel;

  @NonNull
  public final TextView titleFilter;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Callable only from bind, which supplies the root twice, once as rootView and once as
   * coordinator.
   */
  private FragmentRfidProcessingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BannerView banner, @NonNull Button btnRedjepacket, @NonNull Button btnReserve,
      @NonNull Button btnRfidInventory, @NonNull Button btnSearchPicking,
      @NonNull Button btnValidatePicking, @NonNull LinearLayout buttonContainer,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView detailsPicking,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout linearFilter,
      @NonNull MotionLayout motionLayout, @NonNull RecyclerView packingList,
      @NonNull ConstraintLayout relativeLayout, @NonNull ImageView scanButton,
      @NonNull ConstraintLayout scanImageContainer, @NonNull TextView scanLabel,
      @NonNull TextView titleFilter, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.btnRedjepacket = btnRedjepacket;
    this.btnReserve = btnReserve;
    this.btnRfidInventory = btnRfidInventory;
    this.btnSearchPicking = btnSearchPicking;
    this.btnValidatePicking = btnValidatePicking;
    this.buttonContainer = buttonContainer;
    this.coordinator = coordinator;
    this.detailsPicking = detailsPicking;
    this.headerLayout = headerLayout;
    this.linearFilter = linearFilter;
    this.motionLayout = motionLayout;
    this.packingList = packingList;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.scanImageContainer = scanImageContainer;
    this.scanLabel = scanLabel;
    this.titleFilter = titleFilter;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRfidProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRfidProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, when given, only shapes the root's layout parameters,
    // and attaching happens below only on request.
    View root = inflater.inflate(R.layout.fragment_rfid_processing, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; a true attachToParent with a null parent throws here before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRfidProcessingBinding bind(@NonNull View rootView) {
    // id is declared outside the block so the throw after it can report whichever lookup last ran.
    int id;
    missingId: {
      // Each lookup either yields a view or breaks out, so later IDs are never searched once one
      // is absent; for example, with both banner and packing_list absent, the error names banner.
      id = R.id.banner;
      BannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btn_redjepacket;
      Button btnRedjepacket = ViewBindings.findChildViewById(rootView, id);
      if (btnRedjepacket == null) {
        break missingId;
      }

      id = R.id.btn_reserve;
      Button btnReserve = ViewBindings.findChildViewById(rootView, id);
      if (btnReserve == null) {
        break missingId;
      }

      id = R.id.btn_rfid_inventory;
      Button btnRfidInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnRfidInventory == null) {
        break missingId;
      }

      id = R.id.btn_search_picking;
      Button btnSearchPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchPicking == null) {
        break missingId;
      }

      id = R.id.btn_validate_picking;
      Button btnValidatePicking = ViewBindings.findChildViewById(rootView, id);
      if (btnValidatePicking == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      // The coordinator needs no ID, so it sits between lookups without touching id; a root that
      // is not a CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.details_picking;
      TextView detailsPicking = ViewBindings.findChildViewById(rootView, id);
      if (detailsPicking == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      LinearLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.motion_layout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.packing_list;
      RecyclerView packingList = ViewBindings.findChildViewById(rootView, id);
      if (packingList == null) {
        break missingId;
      }

      // The view under this ID is read as a ConstraintLayout; a view of another class here throws
      // ClassCastException on assignment.
      id = R.id.relativeLayout;
      ConstraintLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_image_container;
      ConstraintLayout scanImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanImageContainer == null) {
        break missingId;
      }

      id = R.id.scan_label;
      TextView scanLabel = ViewBindings.findChildViewById(rootView, id);
      if (scanLabel == null) {
        break missingId;
      }

      id = R.id.title_filter;
      TextView titleFilter = ViewBindings.findChildViewById(rootView, id);
      if (titleFilter == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // Reached only when all eighteen child lookups succeeded; the root goes in both as rootView
      // and as coordinator.
      return new FragmentRfidProcessingBinding((CoordinatorLayout) rootView, banner,
          btnRedjepacket, btnReserve, btnRfidInventory, btnSearchPicking, btnValidatePicking,
          buttonContainer, coordinator, detailsPicking, headerLayout, linearFilter, motionLayout,
          packingList, relativeLayout, scanButton, scanImageContainer, scanLabel, titleFilter,
          zebraScannerButton);
    }
    // Converts the last tried ID into its package:type/name form so the message says which
    // required view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
