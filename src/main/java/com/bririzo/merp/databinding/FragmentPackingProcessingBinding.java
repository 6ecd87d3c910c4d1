/*
 * Holds typed references to the views of the fragment_packing_processing layout, whose root must
 * be a CoordinatorLayout. Both inflate overloads build the view tree and pass it to bind. bind
 * resolves six required children by ID and calls the private constructor only when all of them are
 * found. A caller that already has an inflated tree can call bind directly.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.ExpandableTextView;

public final class FragmentPackingProcessingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnValidatePicking;

  @NonNull
  public final LinearLayout buttonContainer;

  /**
   * Same object as rootView and as what getRoot returns, because bind takes it by casting the root
   * rather than by looking up a child.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ImageView ivCloseNote;

  @NonNull
  public final ConstraintLayout noteLayout;

  @NonNull
  public final RecyclerView packingList;

  @NonNull
  public final ExpandableTextView tvPickingNote;

  /**
   * Only bind calls this, after every lookup has returned non-null, which is what keeps the
   * NonNull markings true.
   */
  private FragmentPackingProcessingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnValidatePicking, @NonNull LinearLayout buttonContainer,
      @NonNull CoordinatorLayout coordinator, @NonNull ImageView ivCloseNote,
      @NonNull ConstraintLayout noteLayout, @NonNull RecyclerView packingList,
      @NonNull ExpandableTextView tvPickingNote) {
    this.rootView = rootView;
    this.btnValidatePicking = btnValidatePicking;
    this.buttonContainer = buttonContainer;
    this.coordinator = coordinator;
    this.ivCloseNote = ivCloseNote;
    this.noteLayout = noteLayout;
    this.packingList = packingList;
    this.tvPickingNote = tvPickingNote;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackingProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackingProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; addView below does that instead. parent only supplies
    // layout parameters, and it must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_packing_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackingProcessingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so breaking out of this block leaves it naming the first view
    // not found, and the later lookups are skipped.
    missingId: {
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

      // A root of any other type throws ClassCastException here, but only after the two lookups
      // above have succeeded.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.iv_close_note;
      ImageView ivCloseNote = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseNote == null) {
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

      id = R.id.tv_picking_note;
      ExpandableTextView tvPickingNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingNote == null) {
        break missingId;
      }

      return new FragmentPackingProcessingBinding((CoordinatorLayout) rootView, btnValidatePicking,
          buttonContainer, coordinator, ivCloseNote, noteLayout, packingList, tvPickingNote);
    }
    // For example, if btn_validate_picking and button_container are found but iv_close_note is
    // not, id holds that ID, and getResourceName turns it into its package:id/iv_close_note form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
