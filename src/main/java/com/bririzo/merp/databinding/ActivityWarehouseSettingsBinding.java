/*
 * Binds activity_warehouse_settings: a FrameLayout root with a plain overlay View, a FrameLayout
 * container, a Toolbar and an included view wrapped as WidgetPreferenceCornerVbInfoBinding. bind
 * checks the four ids in declaration order and throws a NullPointerException that names the first
 * one absent. Otherwise it builds the binding with every field set.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of activity_warehouse_settings. Every field is non-null once bind returns.
 */
public final class ActivityWarehouseSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed only as View, so callers get no widget-specific methods through this field.
   */
  @NonNull
  public final View settingsBlurOverlay;

  @NonNull
  public final FrameLayout settingsContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding. The included layout's own views are reached through it, not through fields of
   * this class.
   */
  @NonNull
  public final WidgetPreferenceCornerVbInfoBinding vbInfoView;

  private ActivityWarehouseSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull View settingsBlurOverlay, @NonNull FrameLayout settingsContainer,
      @NonNull Toolbar toolbar, @NonNull WidgetPreferenceCornerVbInfoBinding vbInfoView) {
    this.rootView = rootView;
    this.settingsBlurOverlay = settingsBlurOverlay;
    this.settingsContainer = settingsContainer;
    this.toolbar = toolbar;
    this.vbInfoView = vbInfoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarehouseSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_warehouse_settings, parent, false);
    // When attachToParent is true, parent must not be null. With false, parent only shapes the
    // root's layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the latest lookup. If toolbar is missing, for example, the break leaves id
    // as R.id.toolbar, and vb_info_view is never searched.
    missingId: {
      id = R.id.settings_blur_overlay;
      View settingsBlurOverlay = ViewBindings.findChildViewById(rootView, id);
      if (settingsBlurOverlay == null) {
        break missingId;
      }

      id = R.id.settings_container;
      FrameLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vb_info_view;
      View vbInfoView = ViewBindings.findChildViewById(rootView, id);
      if (vbInfoView == null) {
        break missingId;
      }
      // Runs only after vb_info_view was found. Any exception from the nested bind propagates
      // unchanged, before the binding is built.
      WidgetPreferenceCornerVbInfoBinding binding_vbInfoView = WidgetPreferenceCornerVbInfoBinding.bind(vbInfoView);

      // Casting to FrameLayout throws ClassCastException for any other root type.
      return new ActivityWarehouseSettingsBinding((FrameLayout) rootView, settingsBlurOverlay,
          settingsContainer, toolbar, binding_vbInfoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
