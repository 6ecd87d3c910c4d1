/*
 * Binds the RFID options menu: a ConstraintLayout root holding six menu entries and a Barrier,
 * with each entry a HomeItemViewBinding wrapped around a child view. bind finds each entry by id
 * and wraps it at once with HomeItemViewBinding.bind. It then takes the root as coordinator and
 * looks up the barrier last. The first failed lookup throws a NullPointerException naming its id,
 * so no holder is built with entries missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentChooseRfidOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each menu field holds a nested binding rather than a View; the child view is reached through
   * that binding's getRoot.
   */
  @NonNull
  public final HomeItemViewBinding btnMenuCheckingMode;

  @NonNull
  public final HomeItemViewBinding btnMenuInventoryAdjustments;

  @NonNull
  public final HomeItemViewBinding btnMenuKillTags;

  @NonNull
  public final HomeItemViewBinding btnMenuQuickInfo;

  @NonNull
  public final HomeItemViewBinding btnMenuTransfers;

  @NonNull
  public final HomeItemViewBinding btnMenuWriteTags;

  /**
   * Same object as rootView, obtained by casting rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout coordinator;

  /**
   * A ConstraintLayout helper widget; only its presence is checked here.
   */
  @NonNull
  public final Barrier line1Barrier;

  private FragmentChooseRfidOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull HomeItemViewBinding btnMenuCheckingMode,
      @NonNull HomeItemViewBinding btnMenuInventoryAdjustments,
      @NonNull HomeItemViewBinding btnMenuKillTags,
      @NonNull HomeItemViewBinding btnMenuQuickInfo,
      @NonNull HomeItemViewBinding btnMenuTransfers,
      @NonNull HomeItemViewBinding btnMenuWriteTags, @NonNull ConstraintLayout coordinator,
      @NonNull Barrier line1Barrier) {
    this.rootView = rootView;
    this.btnMenuCheckingMode = btnMenuCheckingMode;
    this.btnMenuInventoryAdjustments = btnMenuInventoryAdjustments;
    this.btnMenuKillTags = btnMenuKillTags;
    this.btnMenuQuickInfo = btnMenuQuickInfo;
    this.btnMenuTransfers = btnMenuTransfers;
    this.btnMenuWriteTags = btnMenuWriteTags;
    this.coordinator = coordinator;
    this.line1Barrier = line1Barrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseRfidOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseRfidOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; addView runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_choose_rfid_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseRfidOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.btn_menu_checking_mode;
      View btnMenuCheckingMode = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuCheckingMode == null) {
        break missingId;
      }
      // Each entry is wrapped right after its lookup, so a nested bind failure here surfaces
      // before the later entries are checked.
      HomeItemViewBinding binding_btnMenuCheckingMode = HomeItemViewBinding.bind(btnMenuCheckingMode);

      id = R.id.btn_menu_inventory_adjustments;
      View btnMenuInventoryAdjustments = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuInventoryAdjustments == null) {
        break missingId;
      }
      HomeItemViewBinding binding_btnMenuInventoryAdjustments = HomeItemViewBinding.bind(btnMenuInventoryAdjustments);

      id = R.id.btn_menu_kill_tags;
      View btnMenuKillTags = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuKillTags == null) {
        break missingId;
      }
      HomeItemViewBinding binding_btnMenuKillTags = HomeItemViewBinding.bind(btnMenuKillTags);

      id = R.id.btn_menu_quick_info;
      View btnMenuQuickInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuQuickInfo == null) {
        break missingId;
      }
      HomeItemViewBinding binding_btnMenuQuickInfo = HomeItemViewBinding.bind(btnMenuQuickInfo);

      id = R.id.btn_menu_transfers;
      View btnMenuTransfers = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuTransfers == null) {
        break missingId;
      }
      HomeItemViewBinding binding_btnMenuTransfers = HomeItemViewBinding.bind(btnMenuTransfers);

      id = R.id.btn_menu_write_tags;
      View btnMenuWriteTags = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuWriteTags == null) {
        break missingId;
      }
      HomeItemViewBinding binding_btnMenuWriteTags = HomeItemViewBinding.bind(btnMenuWriteTags);

      // The cast comes before the barrier lookup, so a root of the wrong type throws
      // ClassCastException even when the barrier is also missing.
      ConstraintLayout coordinator = (ConstraintLayout) rootView;

      id = R.id.line_1_barrier;
      Barrier line1Barrier = ViewBindings.findChildViewById(rootView, id);
      if (line1Barrier == null) {
        break missingId;
      }

      // Arguments follow the private constructor's order: the six menu bindings, then coordinator,
      // then the barrier.
      return new FragmentChooseRfidOptionsBinding((ConstraintLayout) rootView,
          binding_btnMenuCheckingMode, binding_btnMenuInventoryAdjustments, binding_btnMenuKillTags,
          binding_btnMenuQuickInfo, binding_btnMenuTransfers, binding_btnMenuWriteTags, coordinator,
          line1Barrier);
    }
    // Names the first absent view, e.g. "com.bririzo.merp:id/line_1_barrier".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
