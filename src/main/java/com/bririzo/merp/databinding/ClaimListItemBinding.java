/*
 * Holds direct references to the views of the claim_list_item layout so callers can read and set
 * them without repeated id lookups. Either inflate overload loads the layout and hands its root to
 * bind. bind looks up each required child by id in a fixed order and fails on the first one that
 * is absent. Only when all are found does the private constructor store the root and the children
 * together. The root must be a CardView, and all fifteen child references stay fixed once the
 * object exists.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ClaimListItemBinding implements ViewBinding {
  /**
   * The inflated root, kept private and exposed through getRoot; its declared type means bind only
   * accepts a CardView root.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View idSeparator;

  @NonNull
  public final TextView locationValue;

  @NonNull
  public final AppCompatImageButton menuButton;

  @NonNull
  public final TextView packageValue;

  @NonNull
  public final TextView productValue;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvInvoice;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvResponsible;

  @NonNull
  public final TextView updateDateTitle;

  @NonNull
  public final TextView updateDateValue;

  @NonNull
  public final TextView updatedByTitle;

  @NonNull
  public final TextView updatedByValue;

  /**
   * Private so that instances come only from bind, after every view has been found; the argument
   * order in bind's final call must match this parameter order, since most parameters share the
   * TextView type and a swap would still compile.
   */
  private ClaimListItemBinding(@NonNull CardView rootView, @NonNull View idSeparator,
      @NonNull TextView locationValue, @NonNull AppCompatImageButton menuButton,
      @NonNull TextView packageValue, @NonNull TextView productValue, @NonNull TextView textViewState,
      @NonNull TextView tvDate, @NonNull TextView tvInvoice, @NonNull TextView tvName,
      @NonNull TextView tvPartner, @NonNull TextView tvResponsible,
      @NonNull TextView updateDateTitle, @NonNull TextView updateDateValue,
      @NonNull TextView updatedByTitle, @NonNull TextView updatedByValue) {
    this.rootView = rootView;
    this.idSeparator = idSeparator;
    this.locationValue = locationValue;
    this.menuButton = menuButton;
    this.packageValue = packageValue;
    this.productValue = productValue;
    this.textViewState = textViewState;
    this.tvDate = tvDate;
    this.tvInvoice = tvInvoice;
    this.tvName = tvName;
    this.tvPartner = tvPartner;
    this.tvResponsible = tvResponsible;
    this.updateDateTitle = updateDateTitle;
    this.updateDateValue = updateDateValue;
    this.updatedByTitle = updatedByTitle;
    this.updatedByValue = updatedByValue;
  }

  /**
   * Returns the CardView given to bind; every public field refers to a view inside it.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; callers must add it themselves if needed.
   */
  @NonNull
  public static ClaimListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClaimListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted, so parent only supplies
    // layout params and the call returns the inflated root rather than parent, which bind needs.
    View root = inflater.inflate(R.layout.claim_list_item, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a layout missing a required view is rejected only after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ClaimListItemBinding bind(@NonNull View rootView) {
    // The id of the first missing view is kept for the error message.
    int id;
    // Each lookup stores its id in id before searching, so a break out of this block leaves id
    // naming the first absent view; the order of lookups therefore decides which id is reported
    // when several are missing.
    missingId: {
      id = R.id.id_separator;
      View idSeparator = ViewBindings.findChildViewById(rootView, id);
      if (idSeparator == null) {
        break missingId;
      }

      id = R.id.location_value;
      TextView locationValue = ViewBindings.findChildViewById(rootView, id);
      if (locationValue == null) {
        break missingId;
      }

      id = R.id.menu_button;
      AppCompatImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.package_value;
      TextView packageValue = ViewBindings.findChildViewById(rootView, id);
      if (packageValue == null) {
        break missingId;
      }

      id = R.id.product_value;
      TextView productValue = ViewBindings.findChildViewById(rootView, id);
      if (productValue == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_invoice;
      TextView tvInvoice = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoice == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_partner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tv_responsible;
      TextView tvResponsible = ViewBindings.findChildViewById(rootView, id);
      if (tvResponsible == null) {
        break missingId;
      }

      id = R.id.update_date_title;
      TextView updateDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateDateTitle == null) {
        break missingId;
      }

      id = R.id.update_date_value;
      TextView updateDateValue = ViewBindings.findChildViewById(rootView, id);
      if (updateDateValue == null) {
        break missingId;
      }

      id = R.id.updated_by_title;
      TextView updatedByTitle = ViewBindings.findChildViewById(rootView, id);
      if (updatedByTitle == null) {
        break missingId;
      }

      id = R.id.updated_by_value;
      TextView updatedByValue = ViewBindings.findChildViewById(rootView, id);
      if (updatedByValue == null) {
        break missingId;
      }

      // The cast assumes the root is a CardView; a different root type raises ClassCastException
      // here, after all children were found.
      return new ClaimListItemBinding((CardView) rootView, idSeparator, locationValue, menuButton,
          packageValue, productValue, textViewState, tvDate, tvInvoice, tvName, tvPartner,
          tvResponsible, updateDateTitle, updateDateValue, updatedByTitle, updatedByValue);
    }
    // Resolves the numeric id to its resource name; for example, if tv_date is the first view
    // absent, id holds R.id.tv_date and the message ends with id/tv_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
