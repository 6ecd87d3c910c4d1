/*
 * Holds typed references to the views of the fragment_pallet_transfers layout, whose root must be
 * a ConstraintLayout. Both inflate overloads create the tree and hand it to bind. bind looks up
 * six required children by ID in the written order. It then either builds the binding through the
 * private constructor or throws an error that names the first ID not found.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonView;

public final class FragmentPalletTransfersBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which returns it as a ConstraintLayout rather than as a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ScanButtonView btnDestination;

  @NonNull
  public final ScanButtonView btnPallet;

  @NonNull
  public final ImageButton btnScan;

  @NonNull
  public final View buttonsBackground;

  /**
   * Called only from bind, once every lookup has returned non-null.
   */
  private FragmentPalletTransfersBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnConfirm,
      @NonNull ScanButtonView btnDestination, @NonNull ScanButtonView btnPallet,
      @NonNull ImageButton btnScan, @NonNull View buttonsBackground) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnDestination = btnDestination;
    this.btnPallet = btnPallet;
    this.btnScan = btnScan;
    this.buttonsBackground = buttonsBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPalletTransfersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPalletTransfersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout parameters only; attaching is done by addView below. For that
    // reason parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pallet_transfers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPalletTransfersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID before its lookup, so a break leaves id set to the missing view. For
    // example, if btn_cancel and btn_confirm resolve but btn_destination does not, the last three
    // lookups are skipped and the error names btn_destination.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_destination;
      ScanButtonView btnDestination = ViewBindings.findChildViewById(rootView, id);
      if (btnDestination == null) {
        break missingId;
      }

      id = R.id.btn_pallet;
      ScanButtonView btnPallet = ViewBindings.findChildViewById(rootView, id);
      if (btnPallet == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      ImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.buttons_background;
      View buttonsBackground = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBackground == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout throws
      // ClassCastException after all six children were found.
      return new FragmentPalletTransfersBinding((ConstraintLayout) rootView, btnCancel, btnConfirm,
          btnDestination, btnPallet, btnScan, buttonsBackground);
    }
    // getResourceName supplies the full package:id/entry name for the message. The failure reaches
    // callers of bind as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
