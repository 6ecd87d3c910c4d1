/*
 * Binds the item_product_produce_line card, a CardView root with eleven children: three
 * LinearLayouts, two ImageButtons (ibMinus, ibPlus), a ConstraintLayout and five TextViews. The
 * inflate overloads create the tree and delegate to bind. bind looks up every child by id in a
 * fixed order and throws a NullPointerException naming the first one missing; only when all are
 * found does it call the private constructor. Views are exposed as public final fields, and this
 * class sets no listeners or text on them.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemProductProduceLineBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final LinearLayout buttonsPanel;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final LinearLayout infoContent;

  @NonNull
  public final TextView lotTextView;

  @NonNull
  public final TextView productNameTextView;

  @NonNull
  public final TextView reservedTextView;

  /**
   * Unlike the field of the same name in ItemManufacturingBinding, this one is a ConstraintLayout
   * found under to_consume_layout, so code written against one binding's toConsumeLayout cannot be
   * reused unchanged on the other.
   */
  @NonNull
  public final ConstraintLayout toConsumeLayout;

  @NonNull
  public final TextView toConsumeTextView;

  @NonNull
  public final TextView toConsumeTitle;

  private ItemProductProduceLineBinding(@NonNull CardView rootView,
      @NonNull LinearLayout backgroundView, @NonNull LinearLayout buttonsPanel,
      @NonNull ImageButton ibMinus, @NonNull ImageButton ibPlus, @NonNull LinearLayout infoContent,
      @NonNull TextView lotTextView, @NonNull TextView productNameTextView,
      @NonNull TextView reservedTextView, @NonNull ConstraintLayout toConsumeLayout,
      @NonNull TextView toConsumeTextView, @NonNull TextView toConsumeTitle) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.buttonsPanel = buttonsPanel;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.infoContent = infoContent;
    this.lotTextView = lotTextView;
    this.productNameTextView = productNameTextView;
    this.reservedTextView = reservedTextView;
    this.toConsumeLayout = toConsumeLayout;
    this.toConsumeTextView = toConsumeTextView;
    this.toConsumeTitle = toConsumeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Leaves the card detached and without a parent for its layout_ attributes; the caller must add
   * getRoot() to a container.
   */
  @NonNull
  public static ItemProductProduceLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductProduceLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens only through the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_product_produce_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductProduceLineBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its resource name can be reported.
    int id;
    // id keeps the last looked-up value, so after a break it names the missing child; if ib_minus
    // and ib_plus were both absent, the message names ib_minus.
    missingId: {
      id = R.id.background_view;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.buttons_panel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

      id = R.id.ib_minus;
      // The lookup result is cast to ImageButton at this assignment, so a view of another type
      // under ib_minus throws ClassCastException instead of reaching the null check.
      ImageButton ibMinus = ViewBindings.findChildViewById(rootView, id);
      if (ibMinus == null) {
        break missingId;
      }

      id = R.id.ib_plus;
      ImageButton ibPlus = ViewBindings.findChildViewById(rootView, id);
      if (ibPlus == null) {
        break missingId;
      }

      id = R.id.info_content;
      LinearLayout infoContent = ViewBindings.findChildViewById(rootView, id);
      if (infoContent == null) {
        break missingId;
      }

      id = R.id.lotTextView;
      TextView lotTextView = ViewBindings.findChildViewById(rootView, id);
      if (lotTextView == null) {
        break missingId;
      }

      id = R.id.productNameTextView;
      TextView productNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (productNameTextView == null) {
        break missingId;
      }

      id = R.id.reservedTextView;
      TextView reservedTextView = ViewBindings.findChildViewById(rootView, id);
      if (reservedTextView == null) {
        break missingId;
      }

      id = R.id.to_consume_layout;
      // Same rule for to_consume_layout: anything that is not a ConstraintLayout fails the cast
      // here.
      ConstraintLayout toConsumeLayout = ViewBindings.findChildViewById(rootView, id);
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

      // The root is cast to CardView without a check, so only a view tree whose root is a CardView
      // can be bound.
      return new ItemProductProduceLineBinding((CardView) rootView, backgroundView, buttonsPanel,
          ibMinus, ibPlus, infoContent, lotTextView, productNameTextView, reservedTextView,
          toConsumeLayout, toConsumeTextView, toConsumeTitle);
    }
    // Reached only through a break, with id holding the child that was not found; its full name
    // becomes the message suffix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
