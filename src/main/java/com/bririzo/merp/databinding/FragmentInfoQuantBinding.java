/*
 * Wraps the views of the fragment_info_quant layout in one object whose public fields give typed
 * access to each of them, so callers never look ids up themselves. Control enters through either
 * inflate overload, which builds the view tree and hands its root to bind, or through bind
 * directly for a tree that already exists. bind resolves every required id in a fixed order and
 * wraps each included sub-layout in its own binding class. Only when all of them are found does it
 * pass them to the private constructor. Each instance holds its own views and shares no state with
 * other instances.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;

/**
 * Instances only hold views. Every field is final and assigned once in the constructor, and the
 * constructor is private. The only way to get one is through inflate or bind, which throw rather
 * than leave any field null.
 */
public final class FragmentInfoQuantBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AdditionalBarcodesAddNewLineItemBinding addNewBarcodeLine;

  @NonNull
  public final LinearLayout additionalBarcodesContent;

  @NonNull
  public final LinearLayout additionalBarcodesDropDown;

  @NonNull
  public final RecyclerView additionalBarcodesList;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout bestBeforeDateContent;

  /**
   * The only field using the scan variant of the editable-field binding. The other editable fields
   * share EditableFieldForQuantFragmentBinding, and each of them is bound to a different included
   * view, so each holds its own child views even though the type is the same.
   */
  @NonNull
  public final EditableFieldForQuantFragmentScanBinding contentBarcode;

  @NonNull
  public final EditableFieldForQuantFragmentBinding contentInternalReference;

  @NonNull
  public final EditableFieldForQuantFragmentBinding contentPackage;

  @NonNull
  public final EditableFieldForQuantFragmentBinding contentProductName;

  @NonNull
  public final EditableFieldForQuantFragmentBinding costContent;

  @NonNull
  public final LinearLayout expirationDateContent;

  @NonNull
  public final ImageView ivChooseCategory;

  /**
   * This field and ivClearExpirationDate have the same nested binding type but are bound to two
   * different included views, so their child views are distinct objects.
   */
  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearBestBeforeDate;

  @NonNull
  public final IvEditFieldForQuantFragmentBinding ivClearExpirationDate;

  @NonNull
  public final ImageView ivDropDownBarcodes;

  @NonNull
  public final EditableFieldForQuantFragmentBinding priceContent;

  @NonNull
  public final SimpleTextField productCategoryContent;

  @NonNull
  public final LinearLayout productCategoryLayout;

  @NonNull
  public final SimpleTextField routes;

  @NonNull
  public final LinearLayout routesContent;

  @NonNull
  public final SimpleTextField textAlertDate;

  @NonNull
  public final SimpleTextField textBestBeforeDate;

  @NonNull
  public final SimpleTextField textCustomerLeadTime;

  @NonNull
  public final SimpleTextField textExpirationDate;

  @NonNull
  public final SimpleTextField textHsCode;

  @NonNull
  public final SimpleTextField textIncomingDate;

  @NonNull
  public final SimpleTextField textLocation;

  @NonNull
  public final SimpleTextField textLotSerialNumber;

  @NonNull
  public final SimpleTextField textManufacturingLeadTime;

  @NonNull
  public final SimpleTextField textOwner;

  @NonNull
  public final SimpleTextField textQuantityOnHand;

  @NonNull
  public final SimpleTextField textQuantityReserved;

  @NonNull
  public final SimpleTextField textResponsible;

  @NonNull
  public final SimpleTextField textTracking;

  @NonNull
  public final SimpleTextField textUnitOfMeasure;

  @NonNull
  public final SimpleTextField textUomPurchase;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditableFieldForQuantFragmentBinding volumeContent;

  @NonNull
  public final EditableFieldForQuantFragmentBinding weightContent;

  /**
   * Parameters follow the order in which bind finds the views, and each maps one-to-one onto a
   * field. Adding a view to the layout means adding a field, a parameter here, an assignment below
   * and a lookup in bind, and keeping the argument order in bind's constructor call aligned with
   * this list.
   */
  private FragmentInfoQuantBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AdditionalBarcodesAddNewLineItemBinding addNewBarcodeLine,
      @NonNull LinearLayout additionalBarcodesContent,
      @NonNull LinearLayout additionalBarcodesDropDown,
      @NonNull RecyclerView additionalBarcodesList, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout bestBeforeDateContent,
      @NonNull EditableFieldForQuantFragmentScanBinding contentBarcode,
      @NonNull EditableFieldForQuantFragmentBinding contentInternalReference,
      @NonNull EditableFieldForQuantFragmentBinding contentPackage,
      @NonNull EditableFieldForQuantFragmentBinding contentProductName,
      @NonNull EditableFieldForQuantFragmentBinding costContent,
      @NonNull LinearLayout expirationDateContent, @NonNull ImageView ivChooseCategory,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearBestBeforeDate,
      @NonNull IvEditFieldForQuantFragmentBinding ivClearExpirationDate,
      @NonNull ImageView ivDropDownBarcodes, @NonNull EditableFieldForQuantFragmentBinding priceContent,
      @NonNull SimpleTextField productCategoryContent,
      @NonNull LinearLayout productCategoryLayout, @NonNull SimpleTextField routes,
      @NonNull LinearLayout routesContent, @NonNull SimpleTextField textAlertDate,
      @NonNull SimpleTextField textBestBeforeDate,
      @NonNull SimpleTextField textCustomerLeadTime,
      @NonNull SimpleTextField textExpirationDate, @NonNull SimpleTextField textHsCode,
      @NonNull SimpleTextField textIncomingDate, @NonNull SimpleTextField textLocation,
      @NonNull SimpleTextField textLotSerialNumber,
      @NonNull SimpleTextField textManufacturingLeadTime, @NonNull SimpleTextField textOwner,
      @NonNull SimpleTextField textQuantityOnHand,
      @NonNull SimpleTextField textQuantityReserved, @NonNull SimpleTextField textResponsible,
      @NonNull SimpleTextField textTracking, @NonNull SimpleTextField textUnitOfMeasure,
      @NonNull SimpleTextField textUomPurchase, @NonNull Toolbar toolbar,
      @NonNull EditableFieldForQuantFragmentBinding volumeContent,
      @NonNull EditableFieldForQuantFragmentBinding weightContent) {
    this.rootView = rootView;
    this.addNewBarcodeLine = addNewBarcodeLine;
    this.additionalBarcodesContent = additionalBarcodesContent;
    this.additionalBarcodesDropDown = additionalBarcodesDropDown;
    this.additionalBarcodesList = additionalBarcodesList;
    this.appbar = appbar;
    this.bestBeforeDateContent = bestBeforeDateContent;
    this.contentBarcode = contentBarcode;
    this.contentInternalReference = contentInternalReference;
    this.contentPackage = contentPackage;
    this.contentProductName = contentProductName;
    this.costContent = costContent;
    this.expirationDateContent = expirationDateContent;
    this.ivChooseCategory = ivChooseCategory;
    this.ivClearBestBeforeDate = ivClearBestBeforeDate;
    this.ivClearExpirationDate = ivClearExpirationDate;
    this.ivDropDownBarcodes = ivDropDownBarcodes;
    this.priceContent = priceContent;
    this.productCategoryContent = productCategoryContent;
    this.productCategoryLayout = productCategoryLayout;
    this.routes = routes;
    this.routesContent = routesContent;
    this.textAlertDate = textAlertDate;
    this.textBestBeforeDate = textBestBeforeDate;
    this.textCustomerLeadTime = textCustomerLeadTime;
    this.textExpirationDate = textExpirationDate;
    this.textHsCode = textHsCode;
    this.textIncomingDate = textIncomingDate;
    this.textLocation = textLocation;
    this.textLotSerialNumber = textLotSerialNumber;
    this.textManufacturingLeadTime = textManufacturingLeadTime;
    this.textOwner = textOwner;
    this.textQuantityOnHand = textQuantityOnHand;
    this.textQuantityReserved = textQuantityReserved;
    this.textResponsible = textResponsible;
    this.textTracking = textTracking;
    this.textUnitOfMeasure = textUnitOfMeasure;
    this.textUomPurchase = textUomPurchase;
    this.toolbar = toolbar;
    this.volumeContent = volumeContent;
    this.weightContent = weightContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the root given to bind, which is the view produced by inflate when that path was
    // used.
    return rootView;
  }

  @NonNull
  public static FragmentInfoQuantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoQuantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true. Passing parent
    // still lets LayoutInflater create layout parameters suited to it. The view is added by hand
    // below so that root is the layout's own root and not the parent, which the cast in bind
    // depends on.
    View root = inflater.inflate(R.layout.fragment_info_quant, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after the view has been added, so with attachToParent true a missing id throws
    // while root is already a child of parent.
    return bind(root);
  }

  @NonNull
  public static FragmentInfoQuantBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Ids are checked in alphabetical order, and the first null ends the search. If both appbar
    // and toolbar were missing, only appbar would be reported. The return at the end of this block
    // runs only when every lookup succeeded.
    missingId: {
      // Each step stores the id before looking it up, so when a lookup returns null the break
      // leaves id naming exactly that view. Moving the assignment after the lookup would report
      // the previous id instead.
      id = R.id.add_new_barcode_line;
      View addNewBarcodeLine = ViewBindings.findChildViewById(rootView, id);
      if (addNewBarcodeLine == null) {
        break missingId;
      }
      // The included layout is bound before the next id is checked, so anything the nested bind
      // throws surfaces before the lookups further down run.
      AdditionalBarcodesAddNewLineItemBinding binding_addNewBarcodeLine = AdditionalBarcodesAddNewLineItemBinding.bind(addNewBarcodeLine);

      id = R.id.additional_barcodes_content;
      LinearLayout additionalBarcodesContent = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodesContent == null) {
        break missingId;
      }

      id = R.id.additional_barcodes_drop_down;
      LinearLayout additionalBarcodesDropDown = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodesDropDown == null) {
        break missingId;
      }

      id = R.id.additional_barcodes_list;
      RecyclerView additionalBarcodesList = ViewBindings.findChildViewById(rootView, id);
      if (additionalBarcodesList == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.best_before_date_content;
      LinearLayout bestBeforeDateContent = ViewBindings.findChildViewById(rootView, id);
      if (bestBeforeDateContent == null) {
        break missingId;
      }

      id = R.id.content_barcode;
      // Looked up as a plain View because only the nested binding uses it. It is handed to
      // EditableFieldForQuantFragmentScanBinding.bind, and only that result is kept.
      View contentBarcode = ViewBindings.findChildViewById(rootView, id);
      if (contentBarcode == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentScanBinding binding_contentBarcode = EditableFieldForQuantFragmentScanBinding.bind(contentBarcode);

      id = R.id.content_internal_reference;
      View contentInternalReference = ViewBindings.findChildViewById(rootView, id);
      if (contentInternalReference == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_contentInternalReference = EditableFieldForQuantFragmentBinding.bind(contentInternalReference);

      id = R.id.content_package;
      View contentPackage = ViewBindings.findChildViewById(rootView, id);
      if (contentPackage == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_contentPackage = EditableFieldForQuantFragmentBinding.bind(contentPackage);

      id = R.id.content_product_name;
      View contentProductName = ViewBindings.findChildViewById(rootView, id);
      if (contentProductName == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_contentProductName = EditableFieldForQuantFragmentBinding.bind(contentProductName);

      id = R.id.cost_content;
      View costContent = ViewBindings.findChildViewById(rootView, id);
      if (costContent == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_costContent = EditableFieldForQuantFragmentBinding.bind(costContent);

      id = R.id.expiration_date_content;
      LinearLayout expirationDateContent = ViewBindings.findChildViewById(rootView, id);
      if (expirationDateContent == null) {
        break missingId;
      }

      id = R.id.iv_choose_category;
      ImageView ivChooseCategory = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseCategory == null) {
        break missingId;
      }

      id = R.id.iv_clear_best_before_date;
      View ivClearBestBeforeDate = ViewBindings.findChildViewById(rootView, id);
      if (ivClearBestBeforeDate == null) {
        break missingId;
      }
      // Bound separately from ivClearExpirationDate below, even though both use
      // IvEditFieldForQuantFragmentBinding, so each clear-date field gets the children of its own
      // included view.
      IvEditFieldForQuantFragmentBinding binding_ivClearBestBeforeDate = IvEditFieldForQuantFragmentBinding.bind(ivClearBestBeforeDate);

      id = R.id.iv_clear_expiration_date;
      View ivClearExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (ivClearExpirationDate == null) {
        break missingId;
      }
      IvEditFieldForQuantFragmentBinding binding_ivClearExpirationDate = IvEditFieldForQuantFragmentBinding.bind(ivClearExpirationDate);

      id = R.id.iv_drop_down_barcodes;
      ImageView ivDropDownBarcodes = ViewBindings.findChildViewById(rootView, id);
      if (ivDropDownBarcodes == null) {
        break missingId;
      }

      id = R.id.price_content;
      View priceContent = ViewBindings.findChildViewById(rootView, id);
      if (priceContent == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_priceContent = EditableFieldForQuantFragmentBinding.bind(priceContent);

      id = R.id.product_category_content;
      // Unlike the content fields, this id maps straight to a SimpleTextField, so no nested bind
      // follows.
      SimpleTextField productCategoryContent = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryContent == null) {
        break missingId;
      }

      id = R.id.product_category_layout;
      LinearLayout productCategoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (productCategoryLayout == null) {
        break missingId;
      }

      id = R.id.routes;
      SimpleTextField routes = ViewBindings.findChildViewById(rootView, id);
      if (routes == null) {
        break missingId;
      }

      id = R.id.routes_content;
      LinearLayout routesContent = ViewBindings.findChildViewById(rootView, id);
      if (routesContent == null) {
        break missingId;
      }

      id = R.id.text_alert_date;
      SimpleTextField textAlertDate = ViewBindings.findChildViewById(rootView, id);
      if (textAlertDate == null) {
        break missingId;
      }

      id = R.id.text_best_before_date;
      SimpleTextField textBestBeforeDate = ViewBindings.findChildViewById(rootView, id);
      if (textBestBeforeDate == null) {
        break missingId;
      }

      id = R.id.text_customer_lead_time;
      SimpleTextField textCustomerLeadTime = ViewBindings.findChildViewById(rootView, id);
      if (textCustomerLeadTime == null) {
        break missingId;
      }

      id = R.id.text_expiration_date;
      SimpleTextField textExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textExpirationDate == null) {
        break missingId;
      }

      id = R.id.text_hs_code;
      SimpleTextField textHsCode = ViewBindings.findChildViewById(rootView, id);
      if (textHsCode == null) {
        break missingId;
      }

      id = R.id.text_incoming_date;
      SimpleTextField textIncomingDate = ViewBindings.findChildViewById(rootView, id);
      if (textIncomingDate == null) {
        break missingId;
      }

      id = R.id.text_location;
      SimpleTextField textLocation = ViewBindings.findChildViewById(rootView, id);
      if (textLocation == null) {
        break missingId;
      }

      id = R.id.text_lot_serial_number;
      SimpleTextField textLotSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (textLotSerialNumber == null) {
        break missingId;
      }

      id = R.id.text_manufacturing_lead_time;
      SimpleTextField textManufacturingLeadTime = ViewBindings.findChildViewById(rootView, id);
      if (textManufacturingLeadTime == null) {
        break missingId;
      }

      id = R.id.text_owner;
      SimpleTextField textOwner = ViewBindings.findChildViewById(rootView, id);
      if (textOwner == null) {
        break missingId;
      }

      id = R.id.text_quantity_on_hand;
      SimpleTextField textQuantityOnHand = ViewBindings.findChildViewById(rootView, id);
      if (textQuantityOnHand == null) {
        break missingId;
      }

      id = R.id.text_quantity_reserved;
      SimpleTextField textQuantityReserved = ViewBindings.findChildViewById(rootView, id);
      if (textQuantityReserved == null) {
        break missingId;
      }

      id = R.id.text_responsible;
      SimpleTextField textResponsible = ViewBindings.findChildViewById(rootView, id);
      if (textResponsible == null) {
        break missingId;
      }

      id = R.id.text_tracking;
      SimpleTextField textTracking = ViewBindings.findChildViewById(rootView, id);
      if (textTracking == null) {
        break missingId;
      }

      id = R.id.text_unit_of_measure;
      SimpleTextField textUnitOfMeasure = ViewBindings.findChildViewById(rootView, id);
      if (textUnitOfMeasure == null) {
        break missingId;
      }

      id = R.id.text_uom_purchase;
      SimpleTextField textUomPurchase = ViewBindings.findChildViewById(rootView, id);
      if (textUomPurchase == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.volume_content;
      View volumeContent = ViewBindings.findChildViewById(rootView, id);
      if (volumeContent == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_volumeContent = EditableFieldForQuantFragmentBinding.bind(volumeContent);

      id = R.id.weight_content;
      View weightContent = ViewBindings.findChildViewById(rootView, id);
      if (weightContent == null) {
        break missingId;
      }
      EditableFieldForQuantFragmentBinding binding_weightContent = EditableFieldForQuantFragmentBinding.bind(weightContent);

      // Reached only once all 40 lookups have succeeded. The cast narrows the root for getRoot.
      // The 11 included layouts are passed as their binding_ objects rather than as the raw views
      // found above.
      return new FragmentInfoQuantBinding((CoordinatorLayout) rootView, binding_addNewBarcodeLine,
          additionalBarcodesContent, additionalBarcodesDropDown, additionalBarcodesList, appbar,
          bestBeforeDateContent, binding_contentBarcode, binding_contentInternalReference,
          binding_contentPackage, binding_contentProductName, binding_costContent,
          expirationDateContent, ivChooseCategory, binding_ivClearBestBeforeDate,
          binding_ivClearExpirationDate, ivDropDownBarcodes, binding_priceContent,
          productCategoryContent, productCategoryLayout, routes, routesContent, textAlertDate,
          textBestBeforeDate, textCustomerLeadTime, textExpirationDate, textHsCode,
          textIncomingDate, textLocation, textLotSerialNumber, textManufacturingLeadTime,
          textOwner, textQuantityOnHand, textQuantityReserved, textResponsible, textTracking,
          textUnitOfMeasure, textUomPurchase, toolbar, binding_volumeContent, binding_weightContent);
    }
    // Reached only through a break, so id holds the first missing view's id. getResourceName turns
    // it into the full package:type/entry form for the message; a missing toolbar, for example,
    // yields a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a binding with a null
    // field, which matches the @NonNull declarations.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
