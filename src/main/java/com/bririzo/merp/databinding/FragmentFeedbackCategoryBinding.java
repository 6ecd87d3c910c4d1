/*
 * Binds the fragment_feedback_category layout, a LinearLayout root with five TextViews:
 * activation, bug, feature, feedback and support. inflate creates the views and passes the root to
 * bind, which finds each TextView by id and builds the binding. Callers then read the public
 * fields, which are never reassigned.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentFeedbackCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvActivation;

  @NonNull
  public final TextView tvBug;

  @NonNull
  public final TextView tvFeature;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvSupport;

  /**
   * Only bind calls this constructor, after all five views are found. All five parameters are
   * TextViews, so argument order alone decides which field gets which view.
   */
  private FragmentFeedbackCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvActivation, @NonNull TextView tvBug, @NonNull TextView tvFeature,
      @NonNull TextView tvFeedback, @NonNull TextView tvSupport) {
    this.rootView = rootView;
    this.tvActivation = tvActivation;
    this.tvBug = tvBug;
    this.tvFeature = tvFeature;
    this.tvFeedback = tvFeedback;
    this.tvSupport = tvSupport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so that bind gets the LinearLayout root. Attaching needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_feedback_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackCategoryBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Checks ids in field order and exits at the first null. If tv_bug and tv_support are both
    // absent, only tv_bug is reported.
    missingId: {
      id = R.id.tv_activation;
      TextView tvActivation = ViewBindings.findChildViewById(rootView, id);
      if (tvActivation == null) {
        break missingId;
      }

      id = R.id.tv_bug;
      TextView tvBug = ViewBindings.findChildViewById(rootView, id);
      if (tvBug == null) {
        break missingId;
      }

      id = R.id.tv_feature;
      TextView tvFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tv_support;
      TextView tvSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvSupport == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentFeedbackCategoryBinding((LinearLayout) rootView, tvActivation, tvBug,
          tvFeature, tvFeedback, tvSupport);
    }
    // Gives a package-qualified name, e.g. "com.bririzo.merp:id/tv_support", so the failure points
    // at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
