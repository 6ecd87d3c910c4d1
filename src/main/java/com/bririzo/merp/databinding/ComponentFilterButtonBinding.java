/*
 * Binds component_filter_button, whose root is a FilterButtonView. The class exposes no child
 * views, so bind only checks for null and casts the root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.FilterButtonView;

/**
 * Binding for component_filter_button, whose only view is its FilterButtonView root.
 */
public final class ComponentFilterButtonBinding implements ViewBinding {
  @NonNull
  private final FilterButtonView rootView;

  private ComponentFilterButtonBinding(@NonNull FilterButtonView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FilterButtonView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentFilterButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can derive layout params. The view is attached in the
    // next step when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.component_filter_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentFilterButtonBinding bind(@NonNull View rootView) {
    // Nothing else in bind would reject a null root, so this guard does.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated or given root is not a FilterButtonView.
    return new ComponentFilterButtonBinding((FilterButtonView) rootView);
  }
}
