/*
 * Maps the fragment_picking_wave_details_main layout onto fourteen typed view fields, with a
 * ConstraintLayout root. inflate builds the view tree and forwards its root to bind. bind looks up
 * every child by id in a fixed sequence, stops at the first absent one and throws with its
 * resource name; otherwise it hands all fourteen views to the private constructor. Callers keep
 * the returned binding and read its public final fields. getRoot gives the view to install, for
 * example as a fragment's content.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentPickingWaveDetailsMainBinding implements ViewBinding {
  /**
   * Private layout root, returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCheckAvailability;

  @NonNull
  public final Button btnFinishBatchPicking;

  @NonNull
  public final Button btnQualityChecks;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ScrollView detailsLayout;

  @NonNull
  public final TextView informationTitle;

  /**
   * Shares the loading_view id name with other layouts, but here the view is typed as a
   * ProgressBar, so the layout must declare a ProgressBar under that id.
   */
  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView operationTypeTv;

  @NonNull
  public final TextView pickingWaveDocumentsTextView;

  @NonNull
  public final TextView pickingWaveResponsibleTextView;

  @NonNull
  public final TextView referencesTv;

  @NonNull
  public final TextView scheduledDateTv;

  @NonNull
  public final Button startPickingWaveButton;

  @NonNull
  public final TextView stateId;

  /**
   * Only bind calls this, after every lookup has produced a non-null view. The constructor just
   * stores the references.
   */
  private FragmentPickingWaveDetailsMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCheckAvailability, @NonNull Button btnFinishBatchPicking,
      @NonNull Button btnQualityChecks, @NonNull LinearLayout buttonsLayout,
      @NonNull ScrollView detailsLayout, @NonNull TextView informationTitle,
      @NonNull ProgressBar loadingView, @NonNull TextView operationTypeTv,
      @NonNull TextView pickingWaveDocumentsTextView,
      @NonNull TextView pickingWaveResponsibleTextView, @NonNull TextView referencesTv,
      @NonNull TextView scheduledDateTv, @NonNull Button startPickingWaveButton,
      @NonNull TextView stateId) {
    this.rootView = rootView;
    this.btnCheckAvailability = btnCheckAvailability;
    this.btnFinishBatchPicking = btnFinishBatchPicking;
    this.btnQualityChecks = btnQualityChecks;
    this.buttonsLayout = buttonsLayout;
    this.detailsLayout = detailsLayout;
    this.informationTitle = informationTitle;
    this.loadingView = loadingView;
    this.operationTypeTv = operationTypeTv;
    this.pickingWaveDocumentsTextView = pickingWaveDocumentsTextView;
    this.pickingWaveResponsibleTextView = pickingWaveResponsibleTextView;
    this.referencesTv = referencesTv;
    this.scheduledDateTv = scheduledDateTv;
    this.startPickingWaveButton = startPickingWaveButton;
    this.stateId = stateId;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attach.
   */
  @NonNull
  public static FragmentPickingWaveDetailsMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickingWaveDetailsMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters because attachToRoot is false. This keeps root as
    // the layout's top view, which bind expects.
    View root = inflater.inflate(R.layout.fragment_picking_wave_details_main, parent, false);
    // The manual add happens only on request. With a null parent and attachToParent true, this
    // line fails.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a failed lookup leaves the root already inside
    // parent.
    return bind(root);
  }

  /**
   * Looks up the fourteen children in a fixed order and returns a binding only when all are
   * present. The first absent id decides the error message.
   */
  @NonNull
  public static FragmentPickingWaveDetailsMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every step stores its id before searching, so a break carries the failing id out of the
    // block. If btn_check_availability and btn_finish_batch_picking are found but
    // btn_quality_checks is not, id ends as R.id.btn_quality_checks.
    missingId: {
      id = R.id.btn_check_availability;
      Button btnCheckAvailability = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAvailability == null) {
        break missingId;
      }

      id = R.id.btn_finish_batch_picking;
      Button btnFinishBatchPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishBatchPicking == null) {
        break missingId;
      }

      id = R.id.btn_quality_checks;
      Button btnQualityChecks = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityChecks == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.details_layout;
      ScrollView detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.information_title;
      TextView informationTitle = ViewBindings.findChildViewById(rootView, id);
      if (informationTitle == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // findChildViewById is generic, so the cast to ProgressBar happens at this assignment. A
      // view of another type under loading_view throws ClassCastException here rather than
      // breaking out.
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.operation_type_tv;
      TextView operationTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (operationTypeTv == null) {
        break missingId;
      }

      id = R.id.pickingWaveDocumentsTextView;
      TextView pickingWaveDocumentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (pickingWaveDocumentsTextView == null) {
        break missingId;
      }

      id = R.id.pickingWaveResponsibleTextView;
      TextView pickingWaveResponsibleTextView = ViewBindings.findChildViewById(rootView, id);
      if (pickingWaveResponsibleTextView == null) {
        break missingId;
      }

      id = R.id.references_tv;
      TextView referencesTv = ViewBindings.findChildViewById(rootView, id);
      if (referencesTv == null) {
        break missingId;
      }

      id = R.id.scheduled_date_tv;
      TextView scheduledDateTv = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateTv == null) {
        break missingId;
      }

      id = R.id.startPickingWaveButton;
      Button startPickingWaveButton = ViewBindings.findChildViewById(rootView, id);
      if (startPickingWaveButton == null) {
        break missingId;
      }

      id = R.id.state_id;
      TextView stateId = ViewBindings.findChildViewById(rootView, id);
      if (stateId == null) {
        break missingId;
      }

      // All lookups succeeded. The root cast requires the inflated top view to be a
      // ConstraintLayout.
      return new FragmentPickingWaveDetailsMainBinding((ConstraintLayout) rootView,
          btnCheckAvailability, btnFinishBatchPicking, btnQualityChecks, buttonsLayout,
          detailsLayout, informationTitle, loadingView, operationTypeTv,
          pickingWaveDocumentsTextView, pickingWaveResponsibleTextView, referencesTv,
          scheduledDateTv, startPickingWaveButton, stateId);
    }
    // Converts the stored id into a name like package:id/btn_quality_checks, so the message
    // identifies the view by name and not by number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as a NullPointerException, and the caller receives no
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
