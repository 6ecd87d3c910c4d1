/*
 * Wraps the warehouse_item layout so callers reach its one TextView without their own lookups.
 * Either inflate overload builds the view tree and hands its root to bind. bind finds the TextView
 * by id and pairs it with the root, or throws a NullPointerException naming the missing resource,
 * so a layout that lost the id fails at bind time.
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

/**
 * Holds the views of warehouse_item. Every field is non-null once bind returns.
 */
public final class WarehouseItemBinding implements ViewBinding {
  /**
   * Set from the view passed to bind, which casts it, so the layout's root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewWarehouse;

  private WarehouseItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewWarehouse) {
    this.rootView = rootView;
    this.textViewWarehouse = textViewWarehouse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarehouseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarehouseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached: passing true here would make inflate return the parent rather than
    // the layout root, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.warehouse_item, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarehouseItemBinding bind(@NonNull View rootView) {
    int id = R.id.text_view_warehouse;
    // Searches the views below rootView for the id; null means the layout has no such view.
    TextView textViewWarehouse = ViewBindings.findChildViewById(rootView, id);
    if (textViewWarehouse == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WarehouseItemBinding((LinearLayout) rootView, textViewWarehouse);
  }
}
