/*
 * Binds the item_product_history card layout, a CardView root with eleven TextView children, to
 * public final fields. Either inflate overload builds the tree and passes its root to bind. bind
 * resolves the children by id one at a time in a fixed order. It either passes all eleven to the
 * private constructor or throws a NullPointerException carrying the resource name of the first id
 * not found. Because construction goes only through bind, a binding never holds a null field.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemProductHistoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView analyticAccountTextView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView destinationLocationTextView;

  @NonNull
  public final TextView partnerTextView;

  @NonNull
  public final TextView quantityTextView;

  @NonNull
  public final TextView quantityTitle;

  @NonNull
  public final TextView sourceDocTextView;

  @NonNull
  public final TextView sourceDocTitle;

  @NonNull
  public final TextView sourceLocationTextView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView transferRefTextView;

  /**
   * Takes the eleven children in the same order bind finds them; adding a view to the layout means
   * adding a field, a parameter here and a lookup in bind.
   */
  private ItemProductHistoryBinding(@NonNull CardView rootView,
      @NonNull TextView analyticAccountTextView, @NonNull TextView dateTextView,
      @NonNull TextView destinationLocationTextView, @NonNull TextView partnerTextView,
      @NonNull TextView quantityTextView, @NonNull TextView quantityTitle,
      @NonNull TextView sourceDocTextView, @NonNull TextView sourceDocTitle,
      @NonNull TextView sourceLocationTextView, @NonNull TextView statusTextView,
      @NonNull TextView transferRefTextView) {
    this.rootView = rootView;
    this.analyticAccountTextView = analyticAccountTextView;
    this.dateTextView = dateTextView;
    this.destinationLocationTextView = destinationLocationTextView;
    this.partnerTextView = partnerTextView;
    this.quantityTextView = quantityTextView;
    this.quantityTitle = quantityTitle;
    this.sourceDocTextView = sourceDocTextView;
    this.sourceDocTitle = sourceDocTitle;
    this.sourceLocationTextView = sourceLocationTextView;
    this.statusTextView = statusTextView;
    this.transferRefTextView = transferRefTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so layout_width and the other layout_ attributes on the root are not
   * resolved against a container and the card is not attached; callers add getRoot() themselves.
   */
  @NonNull
  public static ItemProductHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false gives the root the parent's layout params,
    // while the separate addView controls attaching; that call needs parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_product_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductHistoryBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its resource name can be reported.
    int id;
    // Order matters only for the message: a layout lacking both date_text_view and
    // status_text_view is reported as missing date_text_view, because the block is left at the
    // first null.
    missingId: {
      id = R.id.analytic_account_text_view;
      TextView analyticAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (analyticAccountTextView == null) {
        break missingId;
      }

      id = R.id.date_text_view;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.destination_location_text_view;
      TextView destinationLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (destinationLocationTextView == null) {
        break missingId;
      }

      id = R.id.partner_text_view;
      TextView partnerTextView = ViewBindings.findChildViewById(rootView, id);
      if (partnerTextView == null) {
        break missingId;
      }

      id = R.id.quantity_text_view;
      TextView quantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (quantityTextView == null) {
        break missingId;
      }

      id = R.id.quantity_title;
      TextView quantityTitle = ViewBindings.findChildViewById(rootView, id);
      if (quantityTitle == null) {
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

      id = R.id.source_location_text_view;
      TextView sourceLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (sourceLocationTextView == null) {
        break missingId;
      }

      id = R.id.status_text_view;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.transfer_ref_text_view;
      TextView transferRefTextView = ViewBindings.findChildViewById(rootView, id);
      if (transferRefTextView == null) {
        break missingId;
      }

      // The root is cast without checking, so a root that is not a CardView throws
      // ClassCastException even after all eleven children were found.
      return new ItemProductHistoryBinding((CardView) rootView, analyticAccountTextView,
          dateTextView, destinationLocationTextView, partnerTextView, quantityTextView,
          quantityTitle, sourceDocTextView, sourceDocTitle, sourceLocationTextView, statusTextView,
          transferRefTextView);
    }
    // getResourceName turns the stored int id into a name of the form package:id/entry, which is
    // appended to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
