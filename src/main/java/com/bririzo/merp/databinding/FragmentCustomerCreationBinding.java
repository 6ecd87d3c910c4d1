/*
 * Binds the fragment_customer_creation layout, which holds editable address, contact and company
 * inputs, two radio buttons, a confirm button, and containers for the address and company
 * sections. inflate builds the views and delegates to bind. bind resolves seventeen children by id
 * and then builds the binding, using the root itself as mainLayout. Callers read the public fields
 * after either entry point, and the object holds no other state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentCustomerCreationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addressEditableLayoutId;

  @NonNull
  public final LinearLayout addressNonEditableLayoutId;

  @NonNull
  public final TextView addressTvId;

  @NonNull
  public final EditText cityId;

  @NonNull
  public final EditText commentId;

  @NonNull
  public final RadioButton companyButtonId;

  @NonNull
  public final EditText companyId;

  @NonNull
  public final LinearLayout companyLayoutId;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText countryId;

  @NonNull
  public final EditText emailId;

  @NonNull
  public final RadioButton individualButtonId;

  /**
   * Same object as rootView, not a separate child, so getRoot() and mainLayout return one view.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final EditText nameId;

  @NonNull
  public final EditText phoneId;

  @NonNull
  public final EditText stateId;

  @NonNull
  public final EditText streetId;

  @NonNull
  public final EditText zipCodeId;

  /**
   * Only bind calls this private constructor, after every argument has been found, so each field
   * holds a real view. The argument order must match the call in bind, since several parameters
   * share a type and a swap would still compile.
   */
  private FragmentCustomerCreationBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addressEditableLayoutId,
      @NonNull LinearLayout addressNonEditableLayoutId, @NonNull TextView addressTvId,
      @NonNull EditText cityId, @NonNull EditText commentId, @NonNull RadioButton companyButtonId,
      @NonNull EditText companyId, @NonNull LinearLayout companyLayoutId,
      @NonNull Button confirmButton, @NonNull EditText countryId, @NonNull EditText emailId,
      @NonNull RadioButton individualButtonId, @NonNull RelativeLayout mainLayout,
      @NonNull EditText nameId, @NonNull EditText phoneId, @NonNull EditText stateId,
      @NonNull EditText streetId, @NonNull EditText zipCodeId) {
    this.rootView = rootView;
    this.addressEditableLayoutId = addressEditableLayoutId;
    this.addressNonEditableLayoutId = addressNonEditableLayoutId;
    this.addressTvId = addressTvId;
    this.cityId = cityId;
    this.commentId = commentId;
    this.companyButtonId = companyButtonId;
    this.companyId = companyId;
    this.companyLayoutId = companyLayoutId;
    this.confirmButton = confirmButton;
    this.countryId = countryId;
    this.emailId = emailId;
    this.individualButtonId = individualButtonId;
    this.mainLayout = mainLayout;
    this.nameId = nameId;
    this.phoneId = phoneId;
    this.stateId = stateId;
    this.streetId = streetId;
    this.zipCodeId = zipCodeId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that bind gets the RelativeLayout root. If attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_customer_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Use this when the view tree already exists. It does no inflation and either returns a complete
   * binding or throws NullPointerException naming the first missing id.
   */
  @NonNull
  public static FragmentCustomerCreationBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Ids are checked in alphabetical order. If city_id and zip_code_id are both absent, the block
    // exits at city_id, and that is the only name reported.
    missingId: {
      id = R.id.address_editable_layout_id;
      LinearLayout addressEditableLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (addressEditableLayoutId == null) {
        break missingId;
      }

      id = R.id.address_non_editable_layout_id;
      LinearLayout addressNonEditableLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (addressNonEditableLayoutId == null) {
        break missingId;
      }

      id = R.id.address_tv_id;
      TextView addressTvId = ViewBindings.findChildViewById(rootView, id);
      if (addressTvId == null) {
        break missingId;
      }

      id = R.id.city_id;
      EditText cityId = ViewBindings.findChildViewById(rootView, id);
      if (cityId == null) {
        break missingId;
      }

      id = R.id.comment_id;
      EditText commentId = ViewBindings.findChildViewById(rootView, id);
      if (commentId == null) {
        break missingId;
      }

      id = R.id.company_button_id;
      RadioButton companyButtonId = ViewBindings.findChildViewById(rootView, id);
      if (companyButtonId == null) {
        break missingId;
      }

      id = R.id.company_id;
      EditText companyId = ViewBindings.findChildViewById(rootView, id);
      if (companyId == null) {
        break missingId;
      }

      id = R.id.company_layout_id;
      LinearLayout companyLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (companyLayoutId == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.country_id;
      EditText countryId = ViewBindings.findChildViewById(rootView, id);
      if (countryId == null) {
        break missingId;
      }

      id = R.id.email_id;
      EditText emailId = ViewBindings.findChildViewById(rootView, id);
      if (emailId == null) {
        break missingId;
      }

      id = R.id.individual_button_id;
      RadioButton individualButtonId = ViewBindings.findChildViewById(rootView, id);
      if (individualButtonId == null) {
        break missingId;
      }

      // mainLayout is taken directly from the root without a lookup, so it cannot be missing. A
      // root that is not a RelativeLayout throws ClassCastException here, before name_id and the
      // later ids are checked.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.name_id;
      EditText nameId = ViewBindings.findChildViewById(rootView, id);
      if (nameId == null) {
        break missingId;
      }

      id = R.id.phone_id;
      EditText phoneId = ViewBindings.findChildViewById(rootView, id);
      if (phoneId == null) {
        break missingId;
      }

      id = R.id.state_id;
      EditText stateId = ViewBindings.findChildViewById(rootView, id);
      if (stateId == null) {
        break missingId;
      }

      id = R.id.street_id;
      EditText streetId = ViewBindings.findChildViewById(rootView, id);
      if (streetId == null) {
        break missingId;
      }

      id = R.id.zip_code_id;
      EditText zipCodeId = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeId == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. rootView is passed both as the root and
      // as mainLayout.
      return new FragmentCustomerCreationBinding((RelativeLayout) rootView,
          addressEditableLayoutId, addressNonEditableLayoutId, addressTvId, cityId, commentId,
          companyButtonId, companyId, companyLayoutId, confirmButton, countryId, emailId,
          individualButtonId, mainLayout, nameId, phoneId, stateId, streetId, zipCodeId);
    }
    // Resolves the stored id to a readable name such as "com.bririzo.merp:id/zip_code_id" for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
