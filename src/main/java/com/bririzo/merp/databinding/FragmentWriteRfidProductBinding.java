/*
 * Binds the write-RFID-product layout, a ConstraintLayout with a choose-product button, a status
 * label and a scan ImageView, to typed final fields. Either inflate method inflates the layout and
 * calls bind. bind searches for the three children in order and returns the binding only if all
 * are found. Otherwise it throws, naming the missing view.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentWriteRfidProductBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnChooseProduct;

  @NonNull
  public final TextView labelStatus;

  /**
   * The scan control is an ImageView, not a Button, so code reaching it through this field sees
   * ImageView methods only.
   */
  @NonNull
  public final ImageView scanButton;

  private FragmentWriteRfidProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnChooseProduct, @NonNull TextView labelStatus,
      @NonNull ImageView scanButton) {
    this.rootView = rootView;
    this.btnChooseProduct = btnChooseProduct;
    this.labelStatus = labelStatus;
    this.scanButton = scanButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWriteRfidProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWriteRfidProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false third argument makes inflate return the layout root, which bind needs as its
    // starting point; attaching afterwards through addView throws if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_write_rfid_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWriteRfidProductBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the lookup that failed.
    int id;
    // Setting id before each search lets the shared exit code report whichever lookup failed; with
    // btn_choose_product and label_status present and scan_button missing, id is R.id.scan_button
    // on exit.
    missingId: {
      id = R.id.btn_choose_product;
      Button btnChooseProduct = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseProduct == null) {
        break missingId;
      }

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      // The unchecked cast assumes the layout's top view is a ConstraintLayout; any other root
      // type throws ClassCastException here.
      return new FragmentWriteRfidProductBinding((ConstraintLayout) rootView, btnChooseProduct,
          labelStatus, scanButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
