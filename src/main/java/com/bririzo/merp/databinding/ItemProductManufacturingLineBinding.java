/*
 * Connects the views of the item_product_manufacturing_line layout to typed public fields, so
 * callers never look them up by ID themselves. Both inflate overloads build the view tree and pass
 * it to bind, which finds six required children and throws if any is absent. bind can also wrap a
 * tree built elsewhere. The object keeps only final references, so it stays tied to the one tree
 * it was built from, and getRoot returns that tree's FrameLayout root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemProductManufacturingLineBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView reservedTextView;

  @NonNull
  public final LinearLayout toConsumeLayout;

  @NonNull
  public final TextView toConsumeTextView;

  @NonNull
  public final TextView toConsumeTitle;

  private ItemProductManufacturingLineBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView lotTextView,
      @NonNull TextView reservedTextView, @NonNull LinearLayout toConsumeLayout,
      @NonNull TextView toConsumeTextView, @NonNull TextView toConsumeTitle) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.lotTextView = lotTextView;
    this.reservedTextView = reservedTextView;
    this.toConsumeLayout = toConsumeLayout;
    this.toConsumeTextView = toConsumeTextView;
    this.toConsumeTitle = toConsumeTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductManufacturingLineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductManufacturingLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the inflater build the root's layout params
    // from parent without adding it. Adding happens just below, so bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_product_manufacturing_line, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductManufacturingLineBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before the lookup. Breaking out of this labeled block
    // therefore leaves id naming the view that was not found. Lookups run in a fixed order and
    // stop at the first miss.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.lotTextView;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.reservedTextView;
      TextView reservedTextView = ViewBindings.findChildViewById(rootView, id);
      if (reservedTextView == null) {
        break missingId;
      }

      id = R.id.to_consume_layout;
      LinearLayout toConsumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeLayout == null) {
        break missingId;
      }

      id = R.id.toConsumeTextView;
      TextView toConsumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeTextView == null) {
        break missingId;
      }

      id = R.id.toConsumeTitle;
      TextView toConsumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeTitle == null) {
        break missingId;
      }

      // The cast expects the root to be a FrameLayout. A root of another type passed to bind
      // raises ClassCastException here.
      return new ItemProductManufacturingLineBinding((FrameLayout) rootView, backgroundView,
          lotTextView, reservedTextView, toConsumeLayout, toConsumeTextView, toConsumeTitle);
    }
    // getResourceName turns the int ID back into its name, so a missing lotTextView produces a
    // message ending in the form package:id/lotTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
