/*
 * Binds the activity_emdk_scan layout, whose LinearLayout root holds one required button,
 * btn_soft_scan; inflate creates the layout and hands it to bind.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ActivityEmdkScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSoftScan;

  private ActivityEmdkScanBinding(@NonNull LinearLayout rootView, @NonNull Button btnSoftScan) {
    this.rootView = rootView;
    this.btnSoftScan = btnSoftScan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmdkScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmdkScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false gives the root that parent's layout
    // params without attaching it; parent.addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_emdk_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmdkScanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_soft_scan;
      Button btnSoftScan = ViewBindings.findChildViewById(rootView, id);
      if (btnSoftScan == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the button is found, so a missing button is reported by
      // ID before a root of the wrong type could raise ClassCastException.
      return new ActivityEmdkScanBinding((LinearLayout) rootView, btnSoftScan);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
