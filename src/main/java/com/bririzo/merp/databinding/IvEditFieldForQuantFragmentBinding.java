/*
 * Wraps iv_edit_field_for_quant_fragment, a layout made of a single ImageView. There are no child
 * views to find, so bind only checks and casts the root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

/**
 * Binding for iv_edit_field_for_quant_fragment, whose only view is its ImageView root.
 */
public final class IvEditFieldForQuantFragmentBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private IvEditFieldForQuantFragmentBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IvEditFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IvEditFieldForQuantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the result the ImageView itself rather than parent. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.iv_edit_field_for_quant_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvEditFieldForQuantFragmentBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message rootView, even though the parameter is
    // annotated NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not an ImageView throws ClassCastException.
    return new IvEditFieldForQuantFragmentBinding((ImageView) rootView);
  }
}
