/*
 * Binds the checking-mode screen. Its CoordinatorLayout root holds a banner, search and report
 * buttons, a filter header, scan controls, a MotionLayout and a RecyclerView list. bind looks up
 * fifteen required children by id in a fixed order and stops at the first absent one with a
 * NullPointerException that names it. The root itself is exposed twice, through getRoot and
 * through the coordinator field. Both inflate overloads go through bind, so callers receive either
 * a holder with all sixteen public fields set or an exception.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public final class FragmentCheckingModeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * BannerView is a custom view. If a view of another type carries this id, the assignment throws
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final BannerView banner;

  @NonNull
  public final Button btnSearchPicking;

  @NonNull
  public final Button btnSendReport;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as rootView, taken by casting the root rather than by an id lookup, so it is never
   * reported missing.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final RelativeLayout listContent;

  /**
   * Only its presence is checked; this class starts no transition on it.
   */
  @NonNull
  public final MotionLayout motionLayout;

  /**
   * No adapter or layout manager is set here; the binding only supplies the reference.
   */
  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ConstraintLayout scanImageContainer;

  @NonNull
  public final TextView scanLabel;

  @NonNull
  public final TextView titleFilter;

  /**
   * Last in lookup order, so its absence is reported only when all fourteen earlier lookups
   * succeeded.
   */
  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentCheckingModeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BannerView banner, @NonNull Button btnSearchPicking, @NonNull Button btnSendReport,
      @NonNull LinearLayout buttonContainer, @NonNull ConstraintLayout contentLayout,
      @NonNull CoordinatorLayout coordinator, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout linearFilter, @NonNull RelativeLayout listContent,
      @NonNull MotionLayout motionLayout, @NonNull RecyclerView rvList,
      @NonNull ImageView scanButton, @NonNull ConstraintLayout scanImageContainer,
      @NonNull TextView scanLabel, @NonNull TextView titleFilter,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.btnSearchPicking = btnSearchPicking;
    this.btnSendReport = btnSendReport;
    this.buttonContainer = buttonContainer;
    this.contentLayout = contentLayout;
    this.coordinator = coordinator;
    this.headerLayout = headerLayout;
    this.linearFilter = linearFilter;
    this.listContent = listContent;
    this.motionLayout = motionLayout;
    this.rvList = rvList;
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
  public static FragmentCheckingModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCheckingModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the optional addView below keeps attaching separate from
    // the lookups in bind.
    View root = inflater.inflate(R.layout.fragment_checking_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCheckingModeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // The order of these lookups decides which id the exception names when several views are
      // missing. Reordering them changes the reported id, not the outcome.
      id = R.id.banner;
      BannerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btn_search_picking;
      Button btnSearchPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchPicking == null) {
        break missingId;
      }

      id = R.id.btn_send_report;
      Button btnSendReport = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReport == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // No lookup or null check here. If the root is another type, the cast throws
      // ClassCastException before any of the later lookups run.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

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

      id = R.id.list_content;
      RelativeLayout listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      id = R.id.motion_layout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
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

      // rootView is passed twice, once for getRoot and once as coordinator, so both fields refer
      // to the same view.
      return new FragmentCheckingModeBinding((CoordinatorLayout) rootView, banner, btnSearchPicking,
          btnSendReport, buttonContainer, contentLayout, coordinator, headerLayout, linearFilter,
          listContent, motionLayout, rvList, scanButton, scanImageContainer, scanLabel, titleFilter,
          zebraScannerButton);
    }
    // Names the first absent view, e.g. "com.bririzo.merp:id/scan_label".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
