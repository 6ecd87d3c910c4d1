/*
 * Holds typed references to the card row inflated from the item_manufacturing layout: a CardView
 * root and eight children, two LinearLayouts and six TextViews. Either inflate overload builds the
 * view tree and hands the root to bind. bind looks up each child by id and throws a
 * NullPointerException naming the first one not found; otherwise it passes them all to the private
 * constructor. Since the constructor is private and only bind calls it, every public field is set
 * once and is never null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemManufacturingBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final TextView consumeTextView;

  @NonNull
  public final TextView consumedTextView;

  @NonNull
  public final TextView productTextView;

  @NonNull
  public final TextView reservedTextView;

  @NonNull
  public final LinearLayout toConsumeLayout;

  @NonNull
  public final TextView trackingLabelTextView;

  @NonNull
  public final TextView trackingTextView;

  private ItemManufacturingBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull TextView consumeTextView,
      @NonNull TextView consumedTextView, @NonNull TextView productTextView,
      @NonNull TextView reservedTextView, @NonNull LinearLayout toConsumeLayout,
      @NonNull TextView trackingLabelTextView, @NonNull TextView trackingTextView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.consumeTextView = consumeTextView;
    this.consumedTextView = consumedTextView;
    this.productTextView = productTextView;
    this.reservedTextView = reservedTextView;
    this.toConsumeLayout = toConsumeLayout;
    this.trackingLabelTextView = trackingLabelTextView;
    this.trackingTextView = trackingTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout_ attributes have no container to resolve against and
   * the card stays detached; the caller must add getRoot() itself.
   */
  @NonNull
  public static ItemManufacturingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemManufacturingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params for the root; attaching is done by the
    // addView below, which needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_manufacturing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManufacturingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its resource name can be reported.
    int id;
    // Lookups run in this fixed order and id always holds the one just tried, so the message names
    // the first missing view: with consumed_text_view and tracking_text_view both absent, only
    // consumed_text_view is reported.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.consume_text_view;
      TextView consumeTextView = ViewBindings.findChildViewById(rootView, id);
      if (consumeTextView == null) {
        break missingId;
      }

      id = R.id.consumed_text_view;
      TextView consumedTextView = ViewBindings.findChildViewById(rootView, id);
      if (consumedTextView == null) {
        break missingId;
      }

      id = R.id.product_text_view;
      TextView productTextView = ViewBindings.findChildViewById(rootView, id);
      if (productTextView == null) {
        break missingId;
      }

      id = R.id.reserved_text_view;
      TextView reservedTextView = ViewBindings.findChildViewById(rootView, id);
      if (reservedTextView == null) {
        break missingId;
      }

      id = R.id.toConsumeLayout;
      LinearLayout toConsumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (toConsumeLayout == null) {
        break missingId;
      }

      id = R.id.tracking_label_text_view;
      TextView trackingLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackingLabelTextView == null) {
        break missingId;
      }

      id = R.id.tracking_text_view;
      TextView trackingTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackingTextView == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a view that is not a CardView throws
      // ClassCastException here even when all eight children were found.
      return new ItemManufacturingBinding((CardView) rootView, backgroundView, consumeTextView,
          consumedTextView, productTextView, reservedTextView, toConsumeLayout,
          trackingLabelTextView, trackingTextView);
    }
    // Reached only through a break; getResourceName turns the numeric id into a name of the form
    // package:id/entry for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
