/*
 * Holds typed references to the eighteen public views of the fragment_picking_transfer_odoo11
 * layout, and keeps its ConstraintLayout root privately. The inflate overloads create the tree,
 * and bind looks up seventeen children by ID in the written order. bind takes mainLayout from the
 * root itself instead of searching for it. Only when every lookup succeeds does it pass the views
 * to the private constructor; otherwise it throws, naming the first ID missing. The views include
 * three scan-button views, a NumPadComponentNew, a LinearProgressIndicator, a Guideline, and two
 * ExpandableTextView notes with their ConstraintLayout containers and title TextViews.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.ExpandableTextView;
import com.bririzo.merp.ui.warehouse.views.NumPadComponentNew;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;

public final class FragmentPickingTransferOdoo11Binding implements ViewBinding {
  /**
   * Returned by getRoot. The same view is also stored as mainLayout, since both come from the root
   * passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScanButtonLocationView btnDestination;

  @NonNull
  public final ScanButtonProductView btnProduct;

  @NonNull
  public final ScanButtonLocationView btnSource;

  /**
   * A Guideline is a ConstraintLayout positioning helper with nothing drawn, yet bind still
   * requires it to be present.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView indicatorQty;

  @NonNull
  public final ImageView ivCloseNote;

  @NonNull
  public final ImageView ivCloseProductInfo;

  /**
   * Same object as rootView: bind casts the root instead of looking up a child with this name.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ConstraintLayout noteLayout;

  @NonNull
  public final NumPadComponentNew numPad;

  @NonNull
  public final ConstraintLayout productNoteLayout;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final TextView teamModeLineCounter;

  @NonNull
  public final TextView textViewAddition;

  @NonNull
  public final ExpandableTextView tvPickingNote;

  @NonNull
  public final TextView tvPickingNoteTitle;

  @NonNull
  public final ExpandableTextView tvProductNote;

  @NonNull
  public final TextView tvProductNoteTitle;

  /**
   * Only bind calls this, and only after checking every argument for null. The parameters come in
   * the same order as the fields are declared.
   */
  private FragmentPickingTransferOdoo11Binding(@NonNull ConstraintLayout rootView,
      @NonNull ScanButtonLocationView btnDestination, @NonNull ScanButtonProductView btnProduct,
      @NonNull ScanButtonLocationView btnSource, @NonNull Guideline guideline,
      @NonNull TextView indicatorQty, @NonNull ImageView ivCloseNote,
      @NonNull ImageView ivCloseProductInfo, @NonNull ConstraintLayout mainLayout,
      @NonNull ConstraintLayout noteLayout, @NonNull NumPadComponentNew numPad,
      @NonNull ConstraintLayout productNoteLayout,
      @NonNull LinearProgressIndicator progressIndicator,
      @NonNull TextView teamModeLineCounter, @NonNull TextView textViewAddition,
      @NonNull ExpandableTextView tvPickingNote, @NonNull TextView tvPickingNoteTitle,
      @NonNull ExpandableTextView tvProductNote, @NonNull TextView tvProductNoteTitle) {
    this.rootView = rootView;
    this.btnDestination = btnDestination;
    this.btnProduct = btnProduct;
    this.btnSource = btnSource;
    this.guideline = guideline;
    this.indicatorQty = indicatorQty;
    this.ivCloseNote = ivCloseNote;
    this.ivCloseProductInfo = ivCloseProductInfo;
    this.mainLayout = mainLayout;
    this.noteLayout = noteLayout;
    this.numPad = numPad;
    this.productNoteLayout = productNoteLayout;
    this.progressIndicator = progressIndicator;
    this.teamModeLineCounter = teamModeLineCounter;
    this.textViewAddition = textViewAddition;
    this.tvPickingNote = tvPickingNote;
    this.tvPickingNoteTitle = tvPickingNoteTitle;
    this.tvProductNote = tvProductNote;
    this.tvProductNoteTitle = tvProductNoteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickingTransferOdoo11Binding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent and default layout parameters. The caller is responsible for
    // adding it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickingTransferOdoo11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. parent provides layout parameters, and when
    // attachToParent is true it also receives the root through addView, so it must not be null in
    // that case.
    View root = inflater.inflate(R.layout.fragment_picking_transfer_odoo11, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickingTransferOdoo11Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With seventeen lookups, the labeled block keeps a single error path. Each failed check
    // breaks out with id still naming the view that was not found.
    missingId: {
      id = R.id.btn_destination;
      // The generic result of findChildViewById is cast to the variable's type. A view with this
      // ID but a different class throws ClassCastException instead of reaching the null check.
      ScanButtonLocationView btnDestination = ViewBindings.findChildViewById(rootView, id);
      if (btnDestination == null) {
        break missingId;
      }

      id = R.id.btn_product;
      ScanButtonProductView btnProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnProduct == null) {
        break missingId;
      }

      id = R.id.btn_source;
      ScanButtonLocationView btnSource = ViewBindings.findChildViewById(rootView, id);
      if (btnSource == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.indicator_qty;
      TextView indicatorQty = ViewBindings.findChildViewById(rootView, id);
      if (indicatorQty == null) {
        break missingId;
      }

      id = R.id.iv_close_note;
      ImageView ivCloseNote = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseNote == null) {
        break missingId;
      }

      id = R.id.iv_close_product_info;
      ImageView ivCloseProductInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseProductInfo == null) {
        break missingId;
      }

      // Taken by cast between the lookups. If the root is not a ConstraintLayout, this throws
      // ClassCastException, but only after the seven lookups before it have succeeded.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.note_layout;
      ConstraintLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.num_pad;
      NumPadComponentNew numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      id = R.id.product_note_layout;
      ConstraintLayout productNoteLayout = ViewBindings.findChildViewById(rootView, id);
      if (productNoteLayout == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      // Assigned to a Material LinearProgressIndicator variable, so the layout must declare that
      // class under progress_indicator.
      LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.team_mode_line_counter;
      TextView teamModeLineCounter = ViewBindings.findChildViewById(rootView, id);
      if (teamModeLineCounter == null) {
        break missingId;
      }

      id = R.id.textViewAddition;
      TextView textViewAddition = ViewBindings.findChildViewById(rootView, id);
      if (textViewAddition == null) {
        break missingId;
      }

      id = R.id.tv_picking_note;
      ExpandableTextView tvPickingNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingNote == null) {
        break missingId;
      }

      id = R.id.tv_picking_note_title;
      TextView tvPickingNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPickingNoteTitle == null) {
        break missingId;
      }

      id = R.id.tv_product_note;
      ExpandableTextView tvProductNote = ViewBindings.findChildViewById(rootView, id);
      if (tvProductNote == null) {
        break missingId;
      }

      id = R.id.tv_product_note_title;
      TextView tvProductNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductNoteTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so rootView and mainLayout refer to one
      // object.
      return new FragmentPickingTransferOdoo11Binding((ConstraintLayout) rootView, btnDestination,
          btnProduct, btnSource, guideline, indicatorQty, ivCloseNote, ivCloseProductInfo,
          mainLayout, noteLayout, numPad, productNoteLayout, progressIndicator, teamModeLineCounter,
          textViewAddition, tvPickingNote, tvPickingNoteTitle, tvProductNote, tvProductNoteTitle);
    }
    // For example, if all lookups through num_pad succeed and product_note_layout is missing, id
    // holds that ID. The message then ends with its package:id/product_note_layout name, and
    // progress_indicator and the later IDs are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
