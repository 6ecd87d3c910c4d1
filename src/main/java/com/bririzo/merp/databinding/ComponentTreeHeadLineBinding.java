/*
 * Binds component_tree_head_line, a layout whose only exposed view is its LinearLayout root. bind
 * does no child lookups.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

/**
 * Binding for component_tree_head_line, whose only view is its LinearLayout root.
 */
public final class ComponentTreeHeadLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ComponentTreeHeadLineBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentTreeHeadLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentTreeHeadLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument shapes layout params only. The add below happens only when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.component_tree_head_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentTreeHeadLineBinding bind(@NonNull View rootView) {
    // No child lookup can fail here, so this guard is the only rejection of a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new ComponentTreeHeadLineBinding((LinearLayout) rootView);
  }
}
