/*
 * Binds the activity_picking_wave_processing layout: a LinearLayout root with a LoadingView, a
 * text view for the no-operations state and a toolbar. inflate creates the layout and passes it to
 * bind, which resolves the three children by ID and throws if any is absent, so a returned binding
 * always has all fields set.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class ActivityPickingWaveProcessingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final TextView noOperationsTextView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPickingWaveProcessingBinding(@NonNull LinearLayout rootView,
      @NonNull LoadingView loadingView, @NonNull TextView noOperationsTextView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.noOperationsTextView = noOperationsTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPickingWaveProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPickingWaveProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false applies its layout params without attaching; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_picking_wave_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPickingWaveProcessingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before the lookup, so breaking out leaves id pointing at the
    // first missing view; with loading_view present and noOperationsTextView absent, the message
    // names noOperationsTextView and toolbar is never looked up.
    missingId: {
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.noOperationsTextView;
      TextView noOperationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noOperationsTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only here, after every child is found, so a missing child is reported
      // before a wrong root type could throw ClassCastException.
      return new ActivityPickingWaveProcessingBinding((LinearLayout) rootView, loadingView,
          noOperationsTextView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
