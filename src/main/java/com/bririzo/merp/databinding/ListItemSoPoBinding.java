/*
 * Wraps one inflated row of the list_item_so_po layout, whose root is a CardView, and exposes
 * nineteen child views: one plain View, one LinearLayout and seventeen TextViews. inflate builds
 * the tree and hands its root to bind. bind resolves every child by id in alphabetical id order,
 * stops at the first absent one and throws a NullPointerException naming it. Only a fully resolved
 * tree reaches the private constructor, so each public field is non-null and never reassigned.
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

public final class ListItemSoPoBinding implements ViewBinding {
  /**
   * The row root; getRoot returns this same object typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Declared as plain View, so bind accepts any view class under R.id.bottom_anchor.
   */
  @NonNull
  public final View bottomAnchor;

  @NonNull
  public final TextView customerNameTextView;

  @NonNull
  public final TextView customerNameTitle;

  @NonNull
  public final TextView orderDateTextView;

  @NonNull
  public final TextView orderDateTitle;

  /**
   * Unlike the other children this must be a LinearLayout; any other class under R.id.popup_anchor
   * makes bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final LinearLayout popupAnchor;

  @NonNull
  public final TextView saleName;

  @NonNull
  public final TextView salespersonNameTextView;

  @NonNull
  public final TextView salespersonNameTitle;

  @NonNull
  public final TextView scheduledDateTextView;

  @NonNull
  public final TextView scheduledDateTitle;

  @NonNull
  public final TextView sourceDocTextView;

  @NonNull
  public final TextView sourceDocTitle;

  @NonNull
  public final TextView statusTextView;

  /**
   * Its id is written in camelCase, R.id.textViewAssignedUser, unlike the snake_case ids around
   * it. Lookups are scoped to this row's root, so the same id used in the list_item_stock_picking
   * layout cannot be picked up here.
   */
  @NonNull
  public final TextView textViewAssignedUser;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final TextView totalTitle;

  @NonNull
  public final TextView untaxedAmountTextView;

  @NonNull
  public final TextView untaxedAmountTitle;

  /**
   * Private: only bind calls it, after checking every argument, which is what lets the fields
   * carry NonNull.
   */
  private ListItemSoPoBinding(@NonNull CardView rootView, @NonNull View bottomAnchor,
      @NonNull TextView customerNameTextView, @NonNull TextView customerNameTitle,
      @NonNull TextView orderDateTextView, @NonNull TextView orderDateTitle,
      @NonNull LinearLayout popupAnchor, @NonNull TextView saleName,
      @NonNull TextView salespersonNameTextView, @NonNull TextView salespersonNameTitle,
      @NonNull TextView scheduledDateTextView, @NonNull TextView scheduledDateTitle,
      @NonNull TextView sourceDocTextView, @NonNull TextView sourceDocTitle,
      @NonNull TextView statusTextView, @NonNull TextView textViewAssignedUser,
      @NonNull TextView totalTextView, @NonNull TextView totalTitle,
      @NonNull TextView untaxedAmountTextView, @NonNull TextView untaxedAmountTitle) {
    this.rootView = rootView;
    this.bottomAnchor = bottomAnchor;
    this.customerNameTextView = customerNameTextView;
    this.customerNameTitle = customerNameTitle;
    this.orderDateTextView = orderDateTextView;
    this.orderDateTitle = orderDateTitle;
    this.popupAnchor = popupAnchor;
    this.saleName = saleName;
    this.salespersonNameTextView = salespersonNameTextView;
    this.salespersonNameTitle = salespersonNameTitle;
    this.scheduledDateTextView = scheduledDateTextView;
    this.scheduledDateTitle = scheduledDateTitle;
    this.sourceDocTextView = sourceDocTextView;
    this.sourceDocTitle = sourceDocTitle;
    this.statusTextView = statusTextView;
    this.textViewAssignedUser = textViewAssignedUser;
    this.totalTextView = totalTextView;
    this.totalTitle = totalTitle;
    this.untaxedAmountTextView = untaxedAmountTextView;
    this.untaxedAmountTitle = untaxedAmountTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSoPoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes from the XML are ignored, and the
    // row takes default layout parameters from whichever container later adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSoPoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; a supplied parent is used only to build the root's layout
    // parameters, so bind always receives the root of this layout rather than the parent.
    View root = inflater.inflate(R.layout.list_item_so_po, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it without a check;
    // RecyclerView adapters pass false because the list attaches rows itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in alphabetical id order and stop at the first absent child: if status_text_view
   * and total_title were both missing, the message names only status_text_view, and total_title is
   * never looked up.
   */
  @NonNull
  public static ListItemSoPoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.bottom_anchor;
      View bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      id = R.id.customer_name_text_view;
      TextView customerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTextView == null) {
        break missingId;
      }

      id = R.id.customer_name_title;
      TextView customerNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTitle == null) {
        break missingId;
      }

      id = R.id.order_date_text_view;
      TextView orderDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (orderDateTextView == null) {
        break missingId;
      }

      id = R.id.order_date_title;
      TextView orderDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderDateTitle == null) {
        break missingId;
      }

      id = R.id.popup_anchor;
      LinearLayout popupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (popupAnchor == null) {
        break missingId;
      }

      id = R.id.sale_name;
      TextView saleName = ViewBindings.findChildViewById(rootView, id);
      if (saleName == null) {
        break missingId;
      }

      id = R.id.salesperson_name_text_view;
      TextView salespersonNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (salespersonNameTextView == null) {
        break missingId;
      }

      id = R.id.salesperson_name_title;
      TextView salespersonNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (salespersonNameTitle == null) {
        break missingId;
      }

      id = R.id.scheduled_date_text_view;
      TextView scheduledDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateTextView == null) {
        break missingId;
      }

      id = R.id.scheduled_date_title;
      TextView scheduledDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (scheduledDateTitle == null) {
        break missingId;
      }

      id = R.id.source_doc_text_view;
      TextView sourceDocTextView = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocTextView == null) {
        break missingId;
      }

      id = R.id.source_doc_title;
      TextView sourceDocTitle = ViewBindings.findChildViewById(rootView, id);
      if (sourceDocTitle == null) {
        break missingId;
      }

      id = R.id.status_text_view;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.textViewAssignedUser;
      TextView textViewAssignedUser = ViewBindings.findChildViewById(rootView, id);
      if (textViewAssignedUser == null) {
        break missingId;
      }

      id = R.id.total_text_view;
      TextView totalTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTextView == null) {
        break missingId;
      }

      id = R.id.total_title;
      TextView totalTitle = ViewBindings.findChildViewById(rootView, id);
      if (totalTitle == null) {
        break missingId;
      }

      id = R.id.untaxed_amount_text_view;
      TextView untaxedAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (untaxedAmountTextView == null) {
        break missingId;
      }

      id = R.id.untaxed_amount_title;
      TextView untaxedAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (untaxedAmountTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException when bind is given a view that is not a
      // CardView, even though all nineteen children were found.
      return new ListItemSoPoBinding((CardView) rootView, bottomAnchor, customerNameTextView,
          customerNameTitle, orderDateTextView, orderDateTitle, popupAnchor, saleName,
          salespersonNameTextView, salespersonNameTitle, scheduledDateTextView, scheduledDateTitle,
          sourceDocTextView, sourceDocTitle, statusTextView, textViewAssignedUser, totalTextView,
          totalTitle, untaxedAmountTextView, untaxedAmountTitle);
    }
    // Reached only by a break, with id holding the failed lookup; getResourceName gives a name of
    // the form package:id/entry, which is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
