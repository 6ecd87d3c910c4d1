/*
 * Binds the camera scanner quantity-controls layout to typed references, so callers can reach its
 * buttons, containers, scanner views and label without repeated lookups. A caller either uses one
 * of the two inflate overloads, which both end in bind, or passes an already inflated root
 * straight to bind. bind resolves seventeen required children by ID and builds the binding only
 * when every one is present; otherwise it throws and names the first absent ID. All references are
 * final, so they keep pointing at the views found at bind time.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.CameraScannerComponent;
import com.bririzo.merp.ui.warehouse.views.SelectableImageButton;

/**
 * The constructor is private and the class final, so instances come only from bind, which has
 * already checked that every field it passes in is non-null.
 */
public final class CameraScannerQtyControlsComponentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, typed as ConstraintLayout because bind casts the given view to
   * that type; reachable from outside only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btnDecrement, btnIncrement and flashToggle use a project view type, so the layout must declare
   * that class at these IDs; otherwise the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SelectableImageButton btnDecrement;

  /**
   * The binding only holds these buttons and attaches no listeners to them, here or in any other
   * member of this class.
   */
  @NonNull
  public final Button btnDecrement1;

  @NonNull
  public final Button btnDecrement5;

  @NonNull
  public final Button btnDecrementC;

  @NonNull
  public final SelectableImageButton btnIncrement;

  @NonNull
  public final Button btnIncrement1;

  /**
   * Fields and lookups follow the alphabetical order of the IDs (btn_increment_1,
   * btn_increment_10, btn_increment_5), which is why btnIncrement10 comes before btnIncrement5.
   */
  @NonNull
  public final Button btnIncrement10;

  @NonNull
  public final Button btnIncrement5;

  /**
   * The four ConstraintLayout containers are required children just like the buttons; a layout
   * without any one of them fails in bind.
   */
  @NonNull
  public final ConstraintLayout btnIncrementDecrementContainer;

  /**
   * cameraScannerComponent and decoratedBarcodeView are looked up under separate IDs, so the
   * layout must contain both; holding only one of them makes bind throw.
   */
  @NonNull
  public final CameraScannerComponent cameraScannerComponent;

  @NonNull
  public final DecoratedBarcodeView decoratedBarcodeView;

  @NonNull
  public final ConstraintLayout decrementContainer;

  @NonNull
  public final SelectableImageButton flashToggle;

  @NonNull
  public final ConstraintLayout incrementContainer;

  /**
   * A plain TextView; nothing in this class sets its text or visibility.
   */
  @NonNull
  public final TextView labelTapBarcodeToScan;

  @NonNull
  public final ConstraintLayout modeBtnContainer;

  @NonNull
  public final ImageButton modeToggle;

  /**
   * Only stores the views bind resolved. The argument order must match the call in bind exactly,
   * because many parameters share a type (for example seven Buttons), so a swap would still
   * compile and quietly mix up the fields.
   */
  private CameraScannerQtyControlsComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull SelectableImageButton btnDecrement, @NonNull Button btnDecrement1,
      @NonNull Button btnDecrement5, @NonNull Button btnDecrementC,
      @NonNull SelectableImageButton btnIncrement, @NonNull Button btnIncrement1,
      @NonNull Button btnIncrement10, @NonNull Button btnIncrement5,
      @NonNull ConstraintLayout btnIncrementDecrementContainer,
      @NonNull CameraScannerComponent cameraScannerComponent,
      @NonNull DecoratedBarcodeView decoratedBarcodeView,
      @NonNull ConstraintLayout decrementContainer, @NonNull SelectableImageButton flashToggle,
      @NonNull ConstraintLayout incrementContainer, @NonNull TextView labelTapBarcodeToScan,
      @NonNull ConstraintLayout modeBtnContainer, @NonNull ImageButton modeToggle) {
    this.rootView = rootView;
    this.btnDecrement = btnDecrement;
    this.btnDecrement1 = btnDecrement1;
    this.btnDecrement5 = btnDecrement5;
    this.btnDecrementC = btnDecrementC;
    this.btnIncrement = btnIncrement;
    this.btnIncrement1 = btnIncrement1;
    this.btnIncrement10 = btnIncrement10;
    this.btnIncrement5 = btnIncrement5;
    this.btnIncrementDecrementContainer = btnIncrementDecrementContainer;
    this.cameraScannerComponent = cameraScannerComponent;
    this.decoratedBarcodeView = decoratedBarcodeView;
    this.decrementContainer = decrementContainer;
    this.flashToggle = flashToggle;
    this.incrementContainer = incrementContainer;
    this.labelTapBarcodeToScan = labelTapBarcodeToScan;
    this.modeBtnContainer = modeBtnContainer;
    this.modeToggle = modeToggle;
  }

  /**
   * Satisfies ViewBinding by returning the root that bind received, already typed as
   * ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no parent layout params until
   * someone adds it to a container.
   */
  @NonNull
  public static CameraScannerQtyControlsComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent requires a non-null parent, since parent.addView is then
   * called directly.
   */
  @NonNull
  public static CameraScannerQtyControlsComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while still returning the inflated root itself rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.camera_scanner_qty_controls_component, parent, false);
    if (attachToParent) {
      // The view is added before bind runs, so if bind then throws, the root stays attached to the
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraScannerQtyControlsComponentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the failing ID;
    // only the path where every lookup succeeds reaches the constructor.
    missingId: {
      id = R.id.btn_decrement;
      SelectableImageButton btnDecrement = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrement == null) {
        break missingId;
      }

      id = R.id.btn_decrement_1;
      Button btnDecrement1 = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrement1 == null) {
        break missingId;
      }

      id = R.id.btn_decrement_5;
      Button btnDecrement5 = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrement5 == null) {
        break missingId;
      }

      id = R.id.btn_decrement_c;
      Button btnDecrementC = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrementC == null) {
        break missingId;
      }

      id = R.id.btn_increment;
      SelectableImageButton btnIncrement = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrement == null) {
        break missingId;
      }

      id = R.id.btn_increment_1;
      Button btnIncrement1 = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrement1 == null) {
        break missingId;
      }

      id = R.id.btn_increment_10;
      Button btnIncrement10 = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrement10 == null) {
        break missingId;
      }

      id = R.id.btn_increment_5;
      Button btnIncrement5 = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrement5 == null) {
        break missingId;
      }

      id = R.id.btn_increment_decrement_container;
      ConstraintLayout btnIncrementDecrementContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrementDecrementContainer == null) {
        break missingId;
      }

      id = R.id.camera_scanner_component;
      CameraScannerComponent cameraScannerComponent = ViewBindings.findChildViewById(rootView, id);
      if (cameraScannerComponent == null) {
        break missingId;
      }

      id = R.id.decorated_barcode_view;
      DecoratedBarcodeView decoratedBarcodeView = ViewBindings.findChildViewById(rootView, id);
      if (decoratedBarcodeView == null) {
        break missingId;
      }

      id = R.id.decrement_container;
      ConstraintLayout decrementContainer = ViewBindings.findChildViewById(rootView, id);
      if (decrementContainer == null) {
        break missingId;
      }

      id = R.id.flash_toggle;
      SelectableImageButton flashToggle = ViewBindings.findChildViewById(rootView, id);
      if (flashToggle == null) {
        break missingId;
      }

      id = R.id.increment_container;
      ConstraintLayout incrementContainer = ViewBindings.findChildViewById(rootView, id);
      if (incrementContainer == null) {
        break missingId;
      }

      id = R.id.label_tap_barcode_to_scan;
      TextView labelTapBarcodeToScan = ViewBindings.findChildViewById(rootView, id);
      if (labelTapBarcodeToScan == null) {
        break missingId;
      }

      id = R.id.mode_btn_container;
      ConstraintLayout modeBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (modeBtnContainer == null) {
        break missingId;
      }

      id = R.id.mode_toggle;
      ImageButton modeToggle = ViewBindings.findChildViewById(rootView, id);
      if (modeToggle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here,
      // even after every child was found.
      return new CameraScannerQtyControlsComponentBinding((ConstraintLayout) rootView, btnDecrement,
          btnDecrement1, btnDecrement5, btnDecrementC, btnIncrement, btnIncrement1, btnIncrement10,
          btnIncrement5, btnIncrementDecrementContainer, cameraScannerComponent, decoratedBarcodeView,
          decrementContainer, flashToggle, incrementContainer, labelTapBarcodeToScan, modeBtnContainer,
          modeToggle);
    }
    // getResourceName turns the numeric ID into its full resource name, for example
    // com.bririzo.merp:id/btn_decrement, so the message names the XML ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means a caller never receives a partly filled binding when the
    // layout and this class disagree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
