/*
 * Binds the activity_warehouse_operations layout, whose root FrameLayout is also its only exposed
 * view. bind does no child lookups, and idContent and getRoot return the same object.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

/**
 * Holds the views of activity_warehouse_operations. Every field is non-null once bind returns.
 */
public final class ActivityWarehouseOperationsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout idContent;

  private ActivityWarehouseOperationsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout idContent) {
    this.rootView = rootView;
    this.idContent = idContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarehouseOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_warehouse_operations, parent, false);
    // This add happens only when attachToParent is true, and then parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseOperationsBinding bind(@NonNull View rootView) {
    // No child lookup runs in this method, so this check is what rejects a null root, with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // idContent is the root itself, cast rather than searched for. A root that is not a
    // FrameLayout throws ClassCastException.
    FrameLayout idContent = (FrameLayout) rootView;

    return new ActivityWarehouseOperationsBinding((FrameLayout) rootView, idContent);
  }
}
