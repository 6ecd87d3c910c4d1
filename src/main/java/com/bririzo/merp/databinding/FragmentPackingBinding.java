/*
 * Holds typed references to the views of the fragment_packing layout, whose root is a
 * CoordinatorLayout: three Buttons, three ImageViews, four TextViews, three LinearLayouts, three
 * ConstraintLayouts and a RecyclerView. inflate builds the layout from its resource and passes the
 * root to bind, which can also take an existing root. bind fetches seventeen descendants by id in
 * a fixed order and takes the coordinator from the root itself. It returns a binding only when
 * none of the seventeen is missing; otherwise it throws a NullPointerException naming the first
 * absent id. All fields are final and are set once.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentPackingBinding implements ViewBinding {
  /**
   * The layout root; coordinator holds the same object, so getRoot and coordinator are
   * interchangeable.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnRfidInventory;

  @NonNull
  public final Button btnSearchPicking;

  @NonNull
  public final Button btnValidatePicking;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView detailsPicking;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView ivCloseNote;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final ConstraintLayout noteLayout;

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
  public final TextView tvPickingNote;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private, so instances come only from bind; the argument order matches the field order, and
   * coordinator is passed the same object as rootView.
   */
  private FragmentPackingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnRfidInventory, @NonNull Button btnSearchPicking,
      @NonNull Button btnValidatePicking, @NonNull LinearLayout buttonContainer,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView detailsPicking,
      @NonNull LinearLayout headerLayout, @NonNull ImageView ivCloseNote,
      @NonNull LinearLayout linearFilter, @NonNull ConstraintLayout noteLayout,
      @NonNull RecyclerView packingList, @NonNull ConstraintLayout relativeLayout,
      @NonNull ImageView scanButton, @NonNull ConstraintLayout scanImageContainer,
      @NonNull TextView scanLabel, @NonNull TextView titleFilter, @NonNull TextView tvPickingNote,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnRfidInventory = btnRfidInventory;
    this.btnSearchPicking = btnSearchPicking;
    this.btnValidatePicking = btnValidatePicking;
    this.buttonContainer = buttonContainer;
    this.coordinator = coordinator;
    this.detailsPicking = detailsPicking;
    this.headerLayout = headerLayout;
    this.ivCloseNote = ivCloseNote;
    this.linearFilter = linearFilter;
    this.noteLayout = noteLayout;
    this.packingList = packingList;
    this.relativeLayout = relativeLayout;
    this.scanButton = scanButton;
    this.scanImageContainer = scanImageContainer;
    this.scanLabel = scanLabel;
    this.titleFilter = titleFilter;
    this.tvPickingNote = tvPickingNote;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root stays detached and its layout_ attributes are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root, which bind requires; a non-null parent
    // still shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_packing, parent, false);
    // parent cannot be null when this branch runs, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every search is preceded by storing its id, so leaving the block by break keeps the id of
    // the first missing view, and the searches after it never run.
    missingId: {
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

      // Not searched for: the coordinator view is the root, so it is cast directly. No null check
      // applies, though a root that is not a CoordinatorLayout throws ClassCastException here,
      // before the remaining lookups.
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

      id = R.id.iv_close_note;
      ImageView ivCloseNote = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseNote == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      LinearLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.note_layout;
      ConstraintLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.packing_list;
      RecyclerView packingList = ViewBindings.findChildViewById(rootView, id);
      if (packingList == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      // The relativeLayout id is fetched as a ConstraintLayout, so the view carrying that id in
      // the layout must be one, or the assignment throws ClassCastException.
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

      id = R.id.tv_picking_note;
      TextView tvPickingNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingNote == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // This is reached only when all seventeen lookups succeed. For example, a layout lacking
      // tv_picking_note breaks at the sixteenth search, and the message names that id instead of
      // control getting here.
      return new FragmentPackingBinding((CoordinatorLayout) rootView, btnRfidInventory,
          btnSearchPicking, btnValidatePicking, buttonContainer, coordinator, detailsPicking,
          headerLayout, ivCloseNote, linearFilter, noteLayout, packingList, relativeLayout,
          scanButton, scanImageContainer, scanLabel, titleFilter, tvPickingNote, zebraScannerButton);
    }
    // getResourceName yields the full package:type/entry name of the failed id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
