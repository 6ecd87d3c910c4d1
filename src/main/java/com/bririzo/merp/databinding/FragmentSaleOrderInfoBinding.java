/*
 * Wraps the inflated sale order info layout, whose root is a CoordinatorLayout, and exposes its 28
 * required child views as final fields so callers need no lookups of their own. Both inflate
 * overloads end in bind, and callers holding an already inflated root can call bind directly. bind
 * looks up every child by id in a fixed order and calls the private constructor only after all of
 * them are found. The object holds view references and nothing else. The first missing child
 * aborts construction with a NullPointerException naming that view's resource.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.bririzo.merp.R;

public final class FragmentSaleOrderInfoBinding implements ViewBinding {
  /**
   * Same instance bind received, narrowed to CoordinatorLayout; it stays private and is reached
   * through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each field is assigned once in the constructor, and because bind builds the object only after
   * every lookup returned a view, none of them is ever null.
   */
  @NonNull
  public final LinearLayout customerContainer;

  @NonNull
  public final LinearLayout customerReferenceContainer;

  @NonNull
  public final LinearLayout deliveryAddressContainer;

  @NonNull
  public final LinearLayout deliveryDateContainer;

  @NonNull
  public final LinearLayout expirationDateContainer;

  @NonNull
  public final LinearLayout invoiceAddressContainer;

  @NonNull
  public final LinearLayout orderDateContainer;

  @NonNull
  public final LinearLayout paymentTermsContainer;

  @NonNull
  public final LinearLayout pricelistContainer;

  @NonNull
  public final LinearLayout quotationTemplateContainer;

  @NonNull
  public final LinearLayout salespersonContainer;

  @NonNull
  public final LinearLayout shippingPolicyContainer;

  @NonNull
  public final LinearLayout tagsContainer;

  /**
   * These editable fields match the containers above one for one by name, but bind finds each of
   * them by its own id under the root, not by position inside a container.
   */
  @NonNull
  public final TextInputEditText textViewCustomer;

  @NonNull
  public final TextInputEditText textViewCustomerReference;

  @NonNull
  public final TextInputEditText textViewDeliveryAddress;

  @NonNull
  public final TextInputEditText textViewDeliveryDate;

  @NonNull
  public final TextInputEditText textViewExpirationDate;

  @NonNull
  public final TextInputEditText textViewInvoiceAddress;

  @NonNull
  public final TextInputEditText textViewOrderDate;

  @NonNull
  public final TextInputEditText textViewPaymentTerms;

  @NonNull
  public final TextInputEditText textViewPricelist;

  @NonNull
  public final TextInputEditText textViewQuotationTemplate;

  @NonNull
  public final TextInputEditText textViewSalesperson;

  @NonNull
  public final TextInputEditText textViewShippingPolicy;

  @NonNull
  public final TextInputEditText textViewTags;

  @NonNull
  public final TextInputEditText textViewWarehouse;

  /**
   * Members follow the alphabetical order of their view ids, which places warehouse_container
   * after text_view_warehouse; the constructor and bind keep that same order.
   */
  @NonNull
  public final LinearLayout warehouseContainer;

  /**
   * Private so that bind is the only way to get an instance. Its 29 parameters are positional and
   * many share a type, so the call in bind must list them in exactly this order. Swapping two
   * LinearLayouts or two TextInputEditTexts would still compile and would silently expose the
   * wrong views.
   */
  private FragmentSaleOrderInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout customerContainer, @NonNull LinearLayout customerReferenceContainer,
      @NonNull LinearLayout deliveryAddressContainer, @NonNull LinearLayout deliveryDateContainer,
      @NonNull LinearLayout expirationDateContainer,
      @NonNull LinearLayout invoiceAddressContainer, @NonNull LinearLayout orderDateContainer,
      @NonNull LinearLayout paymentTermsContainer, @NonNull LinearLayout pricelistContainer,
      @NonNull LinearLayout quotationTemplateContainer,
      @NonNull LinearLayout salespersonContainer,
      @NonNull LinearLayout shippingPolicyContainer, @NonNull LinearLayout tagsContainer,
      @NonNull TextInputEditText textViewCustomer,
      @NonNull TextInputEditText textViewCustomerReference,
      @NonNull TextInputEditText textViewDeliveryAddress,
      @NonNull TextInputEditText textViewDeliveryDate,
      @NonNull TextInputEditText textViewExpirationDate,
      @NonNull TextInputEditText textViewInvoiceAddress, @NonNull TextInputEditText textViewOrderDate,
      @NonNull TextInputEditText textViewPaymentTerms, @NonNull TextInputEditText textViewPricelist,
      @NonNull TextInputEditText textViewQuotationTemplate,
      @NonNull TextInputEditText textViewSalesperson,
      @NonNull TextInputEditText textViewShippingPolicy, @NonNull TextInputEditText textViewTags,
      @NonNull TextInputEditText textViewWarehouse,
      @NonNull LinearLayout warehouseContainer) {
    this.rootView = rootView;
    this.customerContainer = customerContainer;
    this.customerReferenceContainer = customerReferenceContainer;
    this.deliveryAddressContainer = deliveryAddressContainer;
    this.deliveryDateContainer = deliveryDateContainer;
    this.expirationDateContainer = expirationDateContainer;
    this.invoiceAddressContainer = invoiceAddressContainer;
    this.orderDateContainer = orderDateContainer;
    this.paymentTermsContainer = paymentTermsContainer;
    this.pricelistContainer = pricelistContainer;
    this.quotationTemplateContainer = quotationTemplateContainer;
    this.salespersonContainer = salespersonContainer;
    this.shippingPolicyContainer = shippingPolicyContainer;
    this.tagsContainer = tagsContainer;
    this.textViewCustomer = textViewCustomer;
    this.textViewCustomerReference = textViewCustomerReference;
    this.textViewDeliveryAddress = textViewDeliveryAddress;
    this.textViewDeliveryDate = textViewDeliveryDate;
    this.textViewExpirationDate = textViewExpirationDate;
    this.textViewInvoiceAddress = textViewInvoiceAddress;
    this.textViewOrderDate = textViewOrderDate;
    this.textViewPaymentTerms = textViewPaymentTerms;
    this.textViewPricelist = textViewPricelist;
    this.textViewQuotationTemplate = textViewQuotationTemplate;
    this.textViewSalesperson = textViewSalesperson;
    this.textViewShippingPolicy = textViewShippingPolicy;
    this.textViewTags = textViewTags;
    this.textViewWarehouse = textViewWarehouse;
    this.warehouseContainer = warehouseContainer;
  }

  /**
   * Returns the root under its concrete CoordinatorLayout type, narrowing the View that
   * ViewBinding declares; this is the instance passed to bind.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater has no parent from which to build layout params for the
   * root's layout attributes; whoever adds the root to a container later supplies them.
   */
  @NonNull
  public static FragmentSaleOrderInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaleOrderInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, the inflater would return the parent instead
    // of the layout root, and bind would then search and cast the wrong view. Passing parent still
    // lets the inflater build layout params that suit it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_sale_order_info, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws a
      // NullPointerException; the root is added as the parent's last child.
      parent.addView(root);
    }
    // bind runs after attaching, so if a child is missing the exception is thrown while the root
    // is already added to parent.
    return bind(root);
  }

  /**
   * Accepts a root already inflated from this layout. The root must be a CoordinatorLayout, or the
   * cast in the return statement throws ClassCastException, and that cast runs only after all 28
   * lookups pass.
   */
  @NonNull
  public static FragmentSaleOrderInfoBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with id set to the first missing view.
    int id;
    // The labeled block gives a single failure exit: each null check breaks to the code after the
    // block, while the success path returns from inside it. Reaching the end of the block
    // therefore always means a view was missing.
    missingId: {
      // Lookups run in declaration order and stop at the first absent view, so only that one is
      // reported. For example, if both text_view_customer and warehouse_container are missing, the
      // text_view_customer check fails first and the message names it.
      id = R.id.customer_container;
      // findChildViewById returns a generic type that is assigned here without an explicit cast. A
      // view with this id but an incompatible class therefore fails with ClassCastException at
      // this assignment rather than yielding null.
      LinearLayout customerContainer = ViewBindings.findChildViewById(rootView, id);
      if (customerContainer == null) {
        break missingId;
      }

      id = R.id.customer_reference_container;
      LinearLayout customerReferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (customerReferenceContainer == null) {
        break missingId;
      }

      id = R.id.delivery_address_container;
      LinearLayout deliveryAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (deliveryAddressContainer == null) {
        break missingId;
      }

      id = R.id.delivery_date_container;
      LinearLayout deliveryDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (deliveryDateContainer == null) {
        break missingId;
      }

      id = R.id.expiration_date_container;
      LinearLayout expirationDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateContainer == null) {
        break missingId;
      }

      id = R.id.invoice_address_container;
      LinearLayout invoiceAddressContainer = ViewBindings.findChildViewById(rootView, id);
      if (invoiceAddressContainer == null) {
        break missingId;
      }

      id = R.id.order_date_container;
      LinearLayout orderDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (orderDateContainer == null) {
        break missingId;
      }

      id = R.id.payment_terms_container;
      LinearLayout paymentTermsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentTermsContainer == null) {
        break missingId;
      }

      id = R.id.pricelist_container;
      LinearLayout pricelistContainer = ViewBindings.findChildViewById(rootView, id);
      if (pricelistContainer == null) {
        break missingId;
      }

      id = R.id.quotation_template_container;
      LinearLayout quotationTemplateContainer = ViewBindings.findChildViewById(rootView, id);
      if (quotationTemplateContainer == null) {
        break missingId;
      }

      id = R.id.salesperson_container;
      LinearLayout salespersonContainer = ViewBindings.findChildViewById(rootView, id);
      if (salespersonContainer == null) {
        break missingId;
      }

      id = R.id.shipping_policy_container;
      LinearLayout shippingPolicyContainer = ViewBindings.findChildViewById(rootView, id);
      if (shippingPolicyContainer == null) {
        break missingId;
      }

      id = R.id.tags_container;
      LinearLayout tagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainer == null) {
        break missingId;
      }

      // From here the lookups move from the containers to the editable fields, still in
      // alphabetical order of ids.
      id = R.id.text_view_customer;
      TextInputEditText textViewCustomer = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomer == null) {
        break missingId;
      }

      id = R.id.text_view_customer_reference;
      TextInputEditText textViewCustomerReference = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerReference == null) {
        break missingId;
      }

      id = R.id.text_view_delivery_address;
      TextInputEditText textViewDeliveryAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeliveryAddress == null) {
        break missingId;
      }

      id = R.id.text_view_delivery_date;
      TextInputEditText textViewDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeliveryDate == null) {
        break missingId;
      }

      id = R.id.text_view_expiration_date;
      TextInputEditText textViewExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpirationDate == null) {
        break missingId;
      }

      id = R.id.text_view_invoice_address;
      TextInputEditText textViewInvoiceAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewInvoiceAddress == null) {
        break missingId;
      }

      id = R.id.text_view_order_date;
      TextInputEditText textViewOrderDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewOrderDate == null) {
        break missingId;
      }

      id = R.id.text_view_payment_terms;
      TextInputEditText textViewPaymentTerms = ViewBindings.findChildViewById(rootView, id);
      if (textViewPaymentTerms == null) {
        break missingId;
      }

      id = R.id.text_view_pricelist;
      TextInputEditText textViewPricelist = ViewBindings.findChildViewById(rootView, id);
      if (textViewPricelist == null) {
        break missingId;
      }

      id = R.id.text_view_quotation_template;
      TextInputEditText textViewQuotationTemplate = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuotationTemplate == null) {
        break missingId;
      }

      id = R.id.text_view_salesperson;
      TextInputEditText textViewSalesperson = ViewBindings.findChildViewById(rootView, id);
      if (textViewSalesperson == null) {
        break missingId;
      }

      id = R.id.text_view_shipping_policy;
      TextInputEditText textViewShippingPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textViewShippingPolicy == null) {
        break missingId;
      }

      id = R.id.text_view_tags;
      TextInputEditText textViewTags = ViewBindings.findChildViewById(rootView, id);
      if (textViewTags == null) {
        break missingId;
      }

      id = R.id.text_view_warehouse;
      TextInputEditText textViewWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (textViewWarehouse == null) {
        break missingId;
      }

      id = R.id.warehouse_container;
      LinearLayout warehouseContainer = ViewBindings.findChildViewById(rootView, id);
      if (warehouseContainer == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded; the arguments must stay in the constructor's
      // exact order.
      return new FragmentSaleOrderInfoBinding((CoordinatorLayout) rootView, customerContainer,
          customerReferenceContainer, deliveryAddressContainer, deliveryDateContainer,
          expirationDateContainer, invoiceAddressContainer, orderDateContainer,
          paymentTermsContainer, pricelistContainer, quotationTemplateContainer,
          salespersonContainer, shippingPolicyContainer, tagsContainer, textViewCustomer,
          textViewCustomerReference, textViewDeliveryAddress, textViewDeliveryDate,
          textViewExpirationDate, textViewInvoiceAddress, textViewOrderDate, textViewPaymentTerms,
          textViewPricelist, textViewQuotationTemplate, textViewSalesperson, textViewShippingPolicy,
          textViewTags, textViewWarehouse, warehouseContainer);
    }
    // getResourceName turns the numeric id kept from the failing step into its full resource name,
    // in the package:type/entry form, so the message identifies the view by name instead of by
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object; the
    // message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
