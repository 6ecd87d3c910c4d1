/*
 * Wraps the inflated sales order creation layout, rooted at a RelativeLayout, and exposes its
 * customer controls, text fields, scan buttons, loading indicator and field container as final
 * fields. Both inflate overloads end in bind. bind looks up thirteen children by id in a fixed
 * order, takes mainLayout from the root itself, and only then calls the private constructor. The
 * first missing child aborts with a NullPointerException naming its resource.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentSalesOrderCreationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chooseCustomerTextView;

  @NonNull
  public final Button customerManualInputButton;

  @NonNull
  public final EditText etCustomer;

  @NonNull
  public final EditText etCustomerRef;

  @NonNull
  public final EditText etDelAddress;

  @NonNull
  public final EditText etDeliveryDate;

  @NonNull
  public final EditText etInvAddress;

  @NonNull
  public final EditText etShippingPolicy;

  @NonNull
  public final EditText etWarehouse;

  @NonNull
  public final LinearLayout fieldsLayout;

  /**
   * LoadingView is a class of this project. It is found by id like the other children, so a view
   * with the loading_view id that is not a LoadingView fails with ClassCastException in bind.
   */
  @NonNull
  public final LoadingView loadingView;

  /**
   * Refers to the very same object as rootView, because bind takes it from the root with a cast
   * instead of searching for it.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final ImageView zebraScannerButton;

  /**
   * Private so that bind is the only way in. It takes 15 positional parameters, seven of them
   * EditTexts, so arguments must follow this order exactly; swapping two EditTexts would compile
   * and mislabel the fields.
   */
  private FragmentSalesOrderCreationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView chooseCustomerTextView, @NonNull Button customerManualInputButton,
      @NonNull EditText etCustomer, @NonNull EditText etCustomerRef, @NonNull EditText etDelAddress,
      @NonNull EditText etDeliveryDate, @NonNull EditText etInvAddress,
      @NonNull EditText etShippingPolicy, @NonNull EditText etWarehouse,
      @NonNull LinearLayout fieldsLayout, @NonNull LoadingView loadingView,
      @NonNull RelativeLayout mainLayout, @NonNull ImageView scanButton,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.chooseCustomerTextView = chooseCustomerTextView;
    this.customerManualInputButton = customerManualInputButton;
    this.etCustomer = etCustomer;
    this.etCustomerRef = etCustomerRef;
    this.etDelAddress = etDelAddress;
    this.etDeliveryDate = etDeliveryDate;
    this.etInvAddress = etInvAddress;
    this.etShippingPolicy = etShippingPolicy;
    this.etWarehouse = etWarehouse;
    this.fieldsLayout = fieldsLayout;
    this.loadingView = loadingView;
    this.mainLayout = mainLayout;
    this.scanButton = scanButton;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSalesOrderCreationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSalesOrderCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root rather than the parent.
    // Attaching is done by hand below, and parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_sales_order_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout; bind checks child views first and casts the root only
   * partway through.
   */
  @NonNull
  public static FragmentSalesOrderCreationBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.choose_customer_text_view;
      TextView chooseCustomerTextView = ViewBindings.findChildViewById(rootView, id);
      if (chooseCustomerTextView == null) {
        break missingId;
      }

      id = R.id.customer_manual_input_button;
      Button customerManualInputButton = ViewBindings.findChildViewById(rootView, id);
      if (customerManualInputButton == null) {
        break missingId;
      }

      id = R.id.et_customer;
      EditText etCustomer = ViewBindings.findChildViewById(rootView, id);
      if (etCustomer == null) {
        break missingId;
      }

      id = R.id.et_customer_ref;
      EditText etCustomerRef = ViewBindings.findChildViewById(rootView, id);
      if (etCustomerRef == null) {
        break missingId;
      }

      id = R.id.et_del_address;
      EditText etDelAddress = ViewBindings.findChildViewById(rootView, id);
      if (etDelAddress == null) {
        break missingId;
      }

      id = R.id.et_delivery_date;
      EditText etDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (etDeliveryDate == null) {
        break missingId;
      }

      id = R.id.et_inv_address;
      EditText etInvAddress = ViewBindings.findChildViewById(rootView, id);
      if (etInvAddress == null) {
        break missingId;
      }

      id = R.id.et_shipping_policy;
      EditText etShippingPolicy = ViewBindings.findChildViewById(rootView, id);
      if (etShippingPolicy == null) {
        break missingId;
      }

      id = R.id.et_warehouse;
      EditText etWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (etWarehouse == null) {
        break missingId;
      }

      id = R.id.fields_layout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Taken from the root by a cast instead of a lookup. If the root is not a RelativeLayout,
      // this throws ClassCastException after the loading_view check but before the scan button
      // lookups run.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // rootView and mainLayout are passed as the same instance under two names.
      return new FragmentSalesOrderCreationBinding((RelativeLayout) rootView, chooseCustomerTextView,
          customerManualInputButton, etCustomer, etCustomerRef, etDelAddress, etDeliveryDate,
          etInvAddress, etShippingPolicy, etWarehouse, fieldsLayout, loadingView, mainLayout,
          scanButton, zebraScannerButton);
    }
    // The id still holds the step that failed, so the message names the first missing view in
    // lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
