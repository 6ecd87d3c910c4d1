/*
 * Binds the item_time_tracking layout, a ConstraintLayout root holding four text views, to final
 * public fields. inflate creates the view tree and hands it to bind, which finds each text view
 * among the root's descendants in a fixed order. bind returns an instance only when all four are
 * found; otherwise it throws at the first missing one.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemTimeTrackingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * These four fields are the only views this binding reaches; other views in the layout need
   * their own lookups.
   */
  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final TextView endDateTextView;

  @NonNull
  public final TextView startDateTextView;

  @NonNull
  public final TextView userTextView;

  private ItemTimeTrackingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView durationTextView, @NonNull TextView endDateTextView,
      @NonNull TextView startDateTextView, @NonNull TextView userTextView) {
    this.rootView = rootView;
    this.durationTextView = durationTextView;
    this.endDateTextView = endDateTextView;
    this.startDateTextView = startDateTextView;
    this.userTextView = userTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimeTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root has no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimeTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the root cannot be added twice; addView below attaches it
    // when asked.
    View root = inflater.inflate(R.layout.item_time_tracking, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a failed lookup throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ItemTimeTrackingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception below.
    int id;
    // A null result breaks to the throw below; finding all four returns from inside the block.
    missingId: {
      id = R.id.duration_text_view;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.end_date_text_view;
      TextView endDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (endDateTextView == null) {
        break missingId;
      }

      id = R.id.start_date_text_view;
      TextView startDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (startDateTextView == null) {
        break missingId;
      }

      id = R.id.user_text_view;
      TextView userTextView = ViewBindings.findChildViewById(rootView, id);
      if (userTextView == null) {
        break missingId;
      }

      // Every lookup has passed, so none of these arguments is null.
      return new ItemTimeTrackingBinding((ConstraintLayout) rootView, durationTextView,
          endDateTextView, startDateTextView, userTextView);
    }
    // For example, a layout lacking end_date_text_view is reported by that id, and
    // start_date_text_view and user_text_view are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
