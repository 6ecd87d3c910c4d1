/*
 * Holds direct references to the views of the fragment_claim_info layout: a button, a card and
 * nine text views. The inflate overloads load the layout and pass its root to bind. bind checks
 * each of the eleven children by id in the listed order and throws a NullPointerException with the
 * resource name of the first one absent. Only when all are found does it build an instance over
 * the LinearLayout root, so every public field is non-null and fixed for the object's life.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentClaimInfoBinding implements ViewBinding {
  /**
   * Private; callers reach the LinearLayout root through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNewProductReturn;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDocument;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvPartner;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvResponsible;

  @NonNull
  public final TextView tvStage;

  @NonNull
  public final TextView tvWarehouse;

  /**
   * Private, so a binding cannot exist with any view missing; argument order here must follow the
   * constructor call in bind, as nine parameters share the TextView type.
   */
  private FragmentClaimInfoBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnNewProductReturn, @NonNull CardView cardView, @NonNull TextView tvAddress,
      @NonNull TextView tvDate, @NonNull TextView tvDocument, @NonNull TextView tvEmail,
      @NonNull TextView tvPartner, @NonNull TextView tvPhone, @NonNull TextView tvResponsible,
      @NonNull TextView tvStage, @NonNull TextView tvWarehouse) {
    this.rootView = rootView;
    this.btnNewProductReturn = btnNewProductReturn;
    this.cardView = cardView;
    this.tvAddress = tvAddress;
    this.tvDate = tvDate;
    this.tvDocument = tvDocument;
    this.tvEmail = tvEmail;
    this.tvPartner = tvPartner;
    this.tvPhone = tvPhone;
    this.tvResponsible = tvResponsible;
    this.tvStage = tvStage;
    this.tvWarehouse = tvWarehouse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClaimInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, leaving the returned root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClaimInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's root itself, which bind needs;
    // attaching, if asked, is done by hand just after.
    View root = inflater.inflate(R.layout.fragment_claim_info, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // If attaching was asked, the root is already in parent at this point, even if bind then
    // throws.
    return bind(root);
  }

  @NonNull
  public static FragmentClaimInfoBinding bind(@NonNull View rootView) {
    // The id of the first missing view is kept for the error message.
    int id;
    // Every step writes the next id before its lookup, so the break leaves id at the first view
    // not found; e.g. if tv_email and tv_phone are both absent, tv_email is reported.
    missingId: {
      id = R.id.btn_new_product_return;
      Button btnNewProductReturn = ViewBindings.findChildViewById(rootView, id);
      if (btnNewProductReturn == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_document;
      TextView tvDocument = ViewBindings.findChildViewById(rootView, id);
      if (tvDocument == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_partner;
      TextView tvPartner = ViewBindings.findChildViewById(rootView, id);
      if (tvPartner == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_responsible;
      TextView tvResponsible = ViewBindings.findChildViewById(rootView, id);
      if (tvResponsible == null) {
        break missingId;
      }

      id = R.id.tv_stage;
      TextView tvStage = ViewBindings.findChildViewById(rootView, id);
      if (tvStage == null) {
        break missingId;
      }

      id = R.id.tv_warehouse;
      TextView tvWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (tvWarehouse == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type fails here with
      // ClassCastException.
      return new FragmentClaimInfoBinding((LinearLayout) rootView, btnNewProductReturn, cardView,
          tvAddress, tvDate, tvDocument, tvEmail, tvPartner, tvPhone, tvResponsible, tvStage,
          tvWarehouse);
    }
    // The numeric id is resolved to its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
