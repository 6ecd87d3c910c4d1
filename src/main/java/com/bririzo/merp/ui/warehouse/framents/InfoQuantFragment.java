/*
 * Shows an editable detail screen for one product, together with either a stock quant or a
 * production lot, and writes the user's edits back to the server. When the view is created, three
 * requests run one after another: route names, the product category list, and the additional
 * barcodes. A single progress dialog is passed down that chain and closed at its end. Text
 * watchers and pickers set shared dirty flags as fields change. On apply, refreshData sends
 * product, lot and package updates in turn, each only when its flag is set, then posts a fragment
 * result so the parent screen can reload.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.adapters.AdditionalBarcodesAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocationRoute;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InfoSettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.widgets.text.view.SimpleTextField;
import com.bririzo.merp.util.AndroidPreferenceHelper;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ErpPreferenceHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

public class InfoQuantFragment extends BaseScannerFragment implements InfoActivity.IOBackPressed {

    /**
     * Result key for a boolean that is true when the screen was opened for a lot rather than a
     * quant.
     */
    public static final String ARG_IS_LOT_DETAILS = "InfoQuantFragment.IS_LOT_DETAILS";
    public static final String ARG_NEW_PRODUCT_TITLE = "InfoQuantFragment.NEW_PRODUCT_TITLE";
    /**
     * Request key under which reloadDataOnInfoFragment publishes its result bundle to the parent
     * fragment manager.
     */
    public static final String ARG_REQUEST_TO_REFRESH_ADAPTER = "REQUEST_TO_REFRESH_ADAPTER";
    public static final String ARG_ON_FRAGMENT_RESULT_KEY_QUANT = "ON_FRAGMENT_RESULT_KEY_QUANT";
    public static final String ARG_ON_FRAGMENT_RESULT_KEY_PRODUCT = "ON_FRAGMENT_RESULT_KEY_PRODUCT";
    private static final String ARG_PRODUCT = "InfoQuantFragment.PRODUCT";
    private static final String ARG_STOCK_QUANTITY = "InfoQuantFragment.STOCK_QUANTITY";
    private static final String ARG_LOT = "InfoQuantFragment.LOT";
    private SimpleTextField routesField, expirationDateText, bestBeforeDateField;
    private StockProductionLot mLot;
    private StockQuantity stockQuant;
    private ImageView clearInternalReference, clearProductName, clearBarcode, scanBarcode,
            clearExpirationDate, clearBestBeforeDate, clearPackage,
            clearPrice, clearCost, clearWeight, clearVolume;
    private LinearLayout additionalBarcodesContent, expirationDateContent, bestBeforeDateContent,
            packageContent, routesContent;
    private RecyclerView additionalBarcodesRecycler;
    private AdditionalBarcodesAdapter mAdapter;
    /**
     * Live list of additional barcode records; it is null until loadAdditionalBarcodes runs with
     * the isVentorBaseModuleInstalled flag set, and scanned barcodes are inserted at its head.
     */
    private List<ErpRecord> additionalBarcodes;
    /**
     * Routes currently assigned to the product; refilled by loadRoutesById and replaced in place
     * by the route picker, and the ids here are sent as route_ids on save.
     */
    private List<ErpIdPair> routes;
    private InfoSettings quickInfoSettings;

    private final ErpDataService erpDataService = ErpService.getInstance().getDataService();
    private ProductVariant productVariant;
    private Toolbar toolbar;
    private TextInputLayout productNameTextLayout;
    private TextInputEditText internalReferenceText, productNameText, barcodeText, packageText, priceText, costText, weightText, volumeText;
    private String productBarcode, internalReference, productName;
    /**
     * Server ids of the product, its lot and its package; lotId and packageId stay null when no
     * quant or lot supplies them, and the package update is skipped when packageId is null.
     */
    private ErpId lotId, packageId, productId;
    /**
     * Snapshot of the barcodes as loaded, compared by id and name against the adapter contents to
     * tell kept, renamed and new barcodes apart.
     */
    private List<ErpRecord> initialAdditionalBarcodes = new ArrayList<>();
    private List<ErpIdPair> productCategoryList;
    /**
     * isDataChanged drives the unsaved-changes prompt and the save on apply; the three model flags
     * choose which of the product, lot and package updates refreshData actually sends.
     */
    private boolean isDataChanged = false, isProductModelChanged = false, isLotModelChanged = false, isPackageModelChanged = false,
            isAdditionalBarcodesExpanded = true, isVentorBaseModuleInstalled = false, scanAdditionalBarcode = false, accessWriteProduct = false;
    /**
     * Lot date value to send: null until a date is picked or a date field is emptied, an empty
     * string after emptying, otherwise the value from ValueHelper.getDateToPutOdoo; the expiration
     * and best-before handling both write it.
     */
    private Object mDate;
    /**
     * Last date chosen in the expiration picker, used to compute the extra lot dates through
     * getLotDates.
     */
    private Date bestExpirationDate;
    /**
     * Category picked from the popup menu; categ_id is sent only when this is non-null.
     */
    private ErpIdPair chosenCategory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the arguments and caches ids and settings before any view exists, because
        // onCreateView and initFields read these fields directly.
        super.onCreate(savedInstanceState);

        // Lets this fragment replace the host menu with the apply item in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            stockQuant = (StockQuantity) getArguments().getSerializable(ARG_STOCK_QUANTITY);
            productVariant = (ProductVariant) getArguments().getSerializable(ARG_PRODUCT);
            mLot = (StockProductionLot) getArguments().getSerializable(ARG_LOT);
        }

        if (productVariant != null) {
            productBarcode = productVariant.getBarcode();
            internalReference = productVariant.getInternalReference();
            productName = productVariant.getName();
            productId = productVariant.getId();
        }

        // The quant's lot takes priority; the lot argument supplies lotId only when there is no
        // quant lot, as in the lot-details newInstance variant.
        if (stockQuant != null && stockQuant.getLot() != null) {
            lotId = stockQuant.getLot().getKey();
        } else if (mLot != null) {
            lotId = mLot.getId();
        }

        if (stockQuant != null && stockQuant.getPackage() != null) {
            packageId = stockQuant.getPackage().getKey();
        }

        // Additional barcodes are treated as supported only when the field registry reports a
        // "name" field on the ProductBarcodeMulti model; this flag gates the barcode UI, loading
        // and saving.
        isVentorBaseModuleInstalled = FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name");
        quickInfoSettings = WHTransferSettings.getInstance(mActivity, StockPickingZone.INFO).getInfoSettings(mActivity);
        // Write access decides whether price and cost are editable and whether they are included
        // in the product update.
        accessWriteProduct = ErpPreference.getAccessWriteProduct(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.setActionBarTitle(R.string.title_general_information);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores the host title and removes the close icon set by initToolbar, so toolbar must
        // already have been assigned in onCreateView.
        mActivity.setActionBarTitle(R.string.title_quick_info);
        toolbar.setNavigationIcon(null);
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the press as handled; leaving goes through dismiss so unsaved edits can
        // be confirmed first.
        dismiss();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_quant, container, false);

        // Fields must exist and be filled before the loads start, because setRoutes and
        // loadAdditionalBarcodes write into views created here.
        initFields(view);
        initToolbar();

        // Loads run strictly in sequence: routes, then categories, then additional barcodes. Each
        // step calls the next on success and on both failure paths, so the shared progress dialog
        // is always hidden by the last step.
        loadRoutesById(productVariant.getRoutes(),
                progressDialog -> loadProductCategories(progressDialog,
                    progressDialog1 -> loadAdditionalBarcodes(progressDialog1, productVariant.getFieldBarcodeIds())
                ));

        return view;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A focused text field handles key events itself.
        View view = getView();
        View focus = (view != null) ? view.findFocus() : null;

        if (focus instanceof EditText) {
            return focus.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Looks up the display names of the product's route ids, limited to product-selectable routes,
     * and shows them; the routes list is reset first so a repeated call does not append
     * duplicates.
     */
    private void loadRoutesById(List<ErpId> routesIds, Consumer<ProgressDialog> action){
        routes = new ArrayList<>();

        // Created here and handed to the following steps; loadAdditionalBarcodes is the step that
        // hides it.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);

        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_selectable", "true"));
        domain.add(OEDomain.eq("id", routesIds));

        erpDataService.nameSearch(null, StockLocationRoute.getModel(), domain, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                // The results become the working route list that the picker edits and
                // refreshProductModel sends.
                routes.addAll(response.result);
                setRoutes(routes);
                action.accept(progressDialog);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                super.onFailure(error, errorMessage);
                action.accept(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse failResponse) {
                super.onFail(failResponse);
                action.accept(progressDialog);
            }
        }, true);
    }

    /**
     * Fetches every product category as id/name pairs with an empty name search, filling the list
     * the category popup menu offers; on failure the list stays empty and the chain continues.
     */
    private void loadProductCategories(ProgressDialog progressDialog, Consumer<ProgressDialog> callback) {
        productCategoryList = new ArrayList<>();

        erpDataService.nameSearch("", "product.category", null, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                // With an empty result the next step is still called.
                if (!ValueHelper.isEmpty(response.result)) {
                    productCategoryList.addAll(response.result);
                }
                callback.accept(progressDialog);
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                super.onFailure(error, errorMessage);
                callback.accept(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse failResponse) {
                super.onFail(failResponse);
                callback.accept(progressDialog);
            }
        }, true);
    }

    /**
     * Takes over the host activity's toolbar with a close icon whose click behaves like the back
     * button.
     */
    private void initToolbar() {
        toolbar = ((ErpBaseUserActivity) mActivity).getToolBar();
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * With pending edits the back stack is popped only after the user confirms the unsaved-changes
     * dialog; without edits it pops immediately.
     */
    private void dismiss() {
        if (isDataChanged) {
            DialogUtil
                    .confirmDialog(mActivity)
                    .setTitle(R.string.title_unsaved_cnanges)
                    .setMessage(R.string.message_unsaved_cnanges)
                    .setOkAction(() -> mActivity.getSupportFragmentManager().popBackStack())
                    .show();
        } else {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears the menu items the host added so only the apply item from menu_filter remains.
        menu.clear();
        menuInflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.id_menu_apply) {
            // Saving requires both a change and a non-empty product name; if the name is empty the
            // method returns false and the screen stays open, which matches the error shown under
            // the name field.
            if (isDataChanged && !ValueHelper.isEmpty(productNameText.getText())) {
                // The screen is closed only after every update in refreshData has succeeded; if
                // any request fails, the callback never runs and the user remains on the screen.
                refreshData(() -> mActivity.getSupportFragmentManager().popBackStack());
                return true;
            } else if (!ValueHelper.isEmpty(productNameText.getText())) {
                mActivity.getSupportFragmentManager().popBackStack();
                return true;
            } else {
                return false;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Listeners are attached here rather than in initFields, after the initial values have
        // been written, so filling the fields in initFields does not count as a user edit.
        super.onViewCreated(view, savedInstanceState);

        // Events

        handleFocusEvent(productNameText, "focus_product_name");
        handleFocusEvent(internalReferenceText, "focus_internal_reference");
        handleFocusEvent(barcodeText, "focus_barcode");
        handleFocusEvent(priceText, "focus_price");
        handleFocusEvent(costText, "focus_cost");
        handleFocusEvent(weightText, "focus_weight");
        handleFocusEvent(volumeText, "focus_volume");

        // Listeners

        clearInternalReference.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_internal_reference");
            clearField(internalReferenceText);
        });
        clearProductName.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_product_name");
            clearField(productNameText);
        });
        clearBarcode.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_barcode");
            clearField(barcodeText);
        });
        scanBarcode.setOnClickListener(v -> {
            Events.evenInfoMenu("scan_barcode");
            scanWithCamera();
        });
        expirationDateText.setOnClickListener(v -> {
            Events.evenInfoMenu("click_expiration_date");
            // Picking a date records it both for the lot date calculation and, through
            // showSetDateDialog, in mDate; the field's own watcher then sets the lot flag.
            showSetDateDialog(expirationDateText, pickedExpirationDate -> {
                Events.evenInfoMenu("set_expiration_date");
                bestExpirationDate = pickedExpirationDate;
            });
        });
        clearExpirationDate.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_expiration_date");
            clearField(expirationDateText);
        });
        clearPackage.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_package");
            clearField(packageText);
        });
        clearPrice.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_price");
            clearField(priceText);
        });
        clearCost.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_cost");
            clearField(costText);
        });
        clearWeight.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_weight");
            clearField(weightText);
        });
        clearVolume.setOnClickListener(v -> {
            Events.evenInfoMenu("clear_volume");
            clearField(volumeText);
        });

        // Text Listeners

        internalReferenceText.addTextChangedListener(getTextListener(internalReferenceText, clearInternalReference));
        productNameText.addTextChangedListener(getTextListener(productNameText, clearProductName));
        barcodeText.addTextChangedListener(getTextListener(barcodeText, clearBarcode));
        packageText.addTextChangedListener(getTextListener(packageText, clearPackage));
        // SimpleTextField exposes its inner text view, so the watcher is attached to getValueView
        // rather than to the field itself.
        expirationDateText.getValueView().addTextChangedListener(getTextListener(expirationDateText.getValueView(), clearExpirationDate));
        // Without write access, price and cost edits are neither watched nor sent, and their clear
        // icons keep the visibility set in initProductPrice and initProductCost.
        if (accessWriteProduct) {
            priceText.addTextChangedListener(getTextListener(priceText, clearPrice));
            costText.addTextChangedListener(getTextListener(costText, clearCost));
        }
        weightText.addTextChangedListener(getTextListener(weightText, clearWeight));
        volumeText.addTextChangedListener(getTextListener(volumeText, clearVolume));
    }

    @Override
    public void onScan(String barcode) {
        if (!ValueHelper.isEmpty(barcode)) {
            if (!scanAdditionalBarcode) {
                barcodeText.setText(barcode);
            } else {
                // The flag is one-shot, so the next scan goes back to the main barcode field
                // unless the additional-barcode button is pressed again.
                scanAdditionalBarcode = false;

                ErpRecord newRecord = new ErpRecord();
                newRecord.put("name", barcode);

                // The new record has no id, so on save it is treated as a new barcode rather than
                // a link to an existing one.
                additionalBarcodes.add(0, newRecord);

                mAdapter.submitList(additionalBarcodes);

                isDataChanged = true;
                // The list change bypasses the text watchers, so both flags are set by hand here.
                isProductModelChanged = true;
            }
        }
    }

    @Override
    protected void processScanResult(@NonNull String barcode, int quantity, ErpRecord productRecord) {

    }

    /**
     * Quant variant: lotId and packageId are taken from the quant's lot and package in onCreate.
     */
    public static InfoQuantFragment newInstance(StockQuantity stockQuant, ProductVariant product) {
        InfoQuantFragment fragment = new InfoQuantFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STOCK_QUANTITY, stockQuant);
        args.putSerializable(ARG_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lot variant: no quant is passed, so initFields hides the quant-only rows and the result
     * reports lot details.
     */
    public static InfoQuantFragment newInstance(ProductVariant product, StockProductionLot lot) {
        InfoQuantFragment fragment = new InfoQuantFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putSerializable(ARG_LOT, lot);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds every view reference, then fills the product fields and shows or hides the quant and
     * lot rows according to whether a quant, a lot or neither was supplied.
     */
    private void initFields(@NonNull View view) {
        initProductField(view);
        initInternalReferenceField(view);
        initBarcodeField(view);
        initAdditionalBarcodesField(view);
        initExpirationDateField(view);
        initBestBeforeDateField(view);
        initPackageFields(view);
        initProductPrice(view);
        initProductCost(view);
        initProductWeight(view);
        initProductVolume(view);
        initProductCategory(view);
        initRoutesContent(view);

        SimpleTextField textLot = view.findViewById(R.id.text_lot_serial_number);
        SimpleTextField textAlertDate = view.findViewById(R.id.text_alert_date);
        SimpleTextField textOwner = view.findViewById(R.id.text_owner);
        SimpleTextField textQuantity = view.findViewById(R.id.text_quantity_on_hand);
        SimpleTextField textUom = view.findViewById(R.id.text_unit_of_measure);
        SimpleTextField textLocation = view.findViewById(R.id.text_location);
        SimpleTextField textQuantityReserved = view.findViewById(R.id.text_quantity_reserved);
        SimpleTextField textIncomingDate = view.findViewById(R.id.text_incoming_date);
        SimpleTextField textTracking = view.findViewById(R.id.text_tracking);
        SimpleTextField textResponsible = view.findViewById(R.id.text_responsible);
        SimpleTextField textManufacturingLeadTime = view.findViewById(R.id.text_manufacturing_lead_time);
        SimpleTextField textCustomerLeadTime = view.findViewById(R.id.text_customer_lead_time);
        SimpleTextField textHsCode = view.findViewById(R.id.text_hs_code);
        SimpleTextField textUomPurchase = view.findViewById(R.id.text_uom_purchase);

        // These read-only rows copy their value to the clipboard on long press.
        setCopyToClipBoardListener(textLot, textAlertDate, textOwner, textQuantity, textUom, textLocation,
                textQuantityReserved, textIncomingDate, textTracking, textResponsible, textManufacturingLeadTime,
                textCustomerLeadTime, textHsCode, textUomPurchase);

        // Writing these values before onViewCreated attaches the watchers makes them the starting
        // text each watcher compares against.
        productNameText.setText(productName);
        internalReferenceText.setText(internalReference);
        barcodeText.setText(productBarcode);
        priceText.setText(ValueHelper.floatToString(productVariant.getPrice()));
        costText.setText(ValueHelper.floatToString(productVariant.getStandardPrice()));
        weightText.setText(ValueHelper.floatToString(productVariant.getProductWeight()));
        volumeText.setText(ValueHelper.floatToString(productVariant.getProductVolume()));

        // Unknown tracking keys show as an empty value.
        ProductVariant.TrackingState trackingState = ProductVariant.TrackingState.fromKey(this.productVariant.getTracking());
        textTracking.setValue(trackingState != null ? trackingState.getTrackingState() : "");

        textUomPurchase.setValue(this.productVariant.getUnitOfMeasurePO().getValue());

        if (productVariant.getResponsible() == null || productVariant.getResponsible().size() < 1) {
            textResponsible.setVisibility(View.GONE);
        } else {
            textResponsible.setValue(productVariant.getResponsible().get(1).stringValue());
        }

        if (!ValueHelper.isEmpty(productVariant.getUnitOfMeasure())) {
            textUom.setValue(productVariant.getUnitOfMeasure().getValue());
            setVisibility(textUom, true);
        } else setVisibility(textUom, false);

        textManufacturingLeadTime.setValue(ValueHelper.floatToString(productVariant.getManufacturingLeadTime()) + " days");

        textCustomerLeadTime.setValue(ValueHelper.floatToString(productVariant.getCustomerLeadTime()) + " days");

        if (!ValueHelper.isEmpty(productVariant.getHsCode())) {
            textHsCode.setValue(productVariant.getHsCode());
        } else {
            textHsCode.setVisibility(View.GONE);
        }

        // All dates below are shown in the session's time zone, and the date picker uses the same
        // zone.
        TimeZone timeZone = ErpService.getInstance().getSession().getTimeZone();

        if (stockQuant != null) {
            if (stockQuant.getLocation() != null) {
                textLocation.setValue(stockQuant.getLocation().getValue());
                textLocation.setVisibility(View.VISIBLE);
            } else {
                textLocation.setVisibility(View.GONE);
            }

            if (stockQuant.getLot() != null) {
                textLot.setValue(stockQuant.getLot().getValue());
                textLot.setVisibility(View.VISIBLE);
            } else {
                textLot.setVisibility(View.GONE);
            }

            // When the quant has a lot but no expiration date, the visibility chosen in
            // initExpirationDateField is left unchanged, so the empty field can still be filled in
            // for that lot.
            if (stockQuant.getExpirationDate() != null) {
                Object expirationDate = ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getExpirationDate(), ErpFieldType.DATE_TIME, timeZone);
                expirationDateText.setValue(expirationDate.toString());
                expirationDateContent.setVisibility(View.VISIBLE);
            } else if (stockQuant.getLot() == null) {
                expirationDateContent.setVisibility(View.GONE);
            }

            if (stockQuant.getBestBeforeDate() != null) {
                Object bestBeforeDate = ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getBestBeforeDate(), ErpFieldType.DATE_TIME, timeZone);
                bestBeforeDateField.setValue(bestBeforeDate.toString());
                bestBeforeDateContent.setVisibility(View.VISIBLE);
            } else {
                bestBeforeDateContent.setVisibility(View.GONE);
            }

            if (stockQuant.getAlertDate() != null) {
                textAlertDate.setValue(ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getAlertDate(), ErpFieldType.DATE_TIME, timeZone).toString());
                textAlertDate.setVisibility(View.VISIBLE);
            } else {
                textAlertDate.setVisibility(View.GONE);
            }

            if (stockQuant.getPackage() != null) {
                packageText.setText(stockQuant.getPackage().getValue());
                packageContent.setVisibility(View.VISIBLE);
            } else {
                packageContent.setVisibility(View.GONE);
            }

            if (stockQuant.getOwner() != null) {
                textOwner.setValue(stockQuant.getOwner().getValue());
                textOwner.setVisibility(View.VISIBLE);
            } else {
                textOwner.setVisibility(View.GONE);
            }

            textQuantity.setValue(ValueHelper.dataToString(stockQuant.getQuantity()));
            // The quantity is always filled in but can be hidden by the quick-info setting
            // isHideProductsQuantity.
            textQuantity.setVisibility(quickInfoSettings.isHideProductsQuantity() ? View.GONE : View.VISIBLE);

            textQuantityReserved.setValue(ValueHelper.dataToString(stockQuant.getReservedQuantity()));

            if (stockQuant.getIncomingDate() != null) {
                Object incomingDate = ValueHelper.applyDateTimeTranslation(mActivity, stockQuant.getIncomingDate(), ErpFieldType.DATE_TIME, timeZone);
                textIncomingDate.setValue(incomingDate.toString());
                textIncomingDate.setVisibility(View.VISIBLE);
            } else {
                textIncomingDate.setVisibility(View.GONE);
            }

        } else if (mLot != null) {
            if (mLot.getDisplayName() != null) {
                textLot.setValue(mLot.getDisplayName());
                textLot.setVisibility(View.VISIBLE);
            } else {
                textLot.setVisibility(View.GONE);
            }

            // For a lot, the expiration row is forced visible under the same product and
            // server-version rule used in initExpirationDateField, and it is cleared when the lot
            // has no life date.
            if (productVariant.getBooleanValue("use_expiration_date") ||
                    ErpService.getInstance().isV12AndBelow() || ErpService.getInstance().isV13Only()) {

                expirationDateContent.setVisibility(View.VISIBLE);

                if (mLot.getLifeDate() != null) {
                    Object expirationDate = ValueHelper.applyDateTimeTranslation(mActivity, mLot.getLifeDate(), ErpFieldType.DATE_TIME, timeZone);
                    expirationDateText.setValue(expirationDate.toString());
                } else {
                    expirationDateText.setValue("");
                }
            }

            if (mLot.getBestBeforeDate() != null) {
                Object bestBeforeDate = ValueHelper.applyDateTimeTranslation(mActivity, mLot.getBestBeforeDate(), ErpFieldType.DATE_TIME, timeZone);
                bestBeforeDateField.setValue(bestBeforeDate.toString());
                bestBeforeDateContent.setVisibility(View.VISIBLE);
            } else {
                bestBeforeDateContent.setVisibility(View.GONE);
            }

            if (mLot.getAlertDate() != null) {
                textAlertDate.setValue(ValueHelper.applyDateTimeTranslation(mActivity, mLot.getAlertDate(), ErpFieldType.DATE_TIME, timeZone).toString());
                textAlertDate.setVisibility(View.VISIBLE);
            } else {
                textAlertDate.setVisibility(View.GONE);
            }

            // A lot alone has no location, reservation, incoming date, owner, quantity or package,
            // so those rows are hidden.
            setVisibility(textLocation, false);
            setVisibility(textQuantityReserved, false);
            setVisibility(textIncomingDate, false);
            setVisibility(textOwner, false);
            setVisibility(textQuantity, false);
            setVisibility(packageContent, false);

        } else {
            // With neither a quant nor a lot, only the product-level rows remain.
            setVisibility(textLot, false);
            setVisibility(textLocation, false);
            setVisibility(textAlertDate, false);
            setVisibility(textQuantityReserved, false);
            setVisibility(textIncomingDate, false);
            setVisibility(expirationDateContent, false);
            setVisibility(bestBeforeDateContent, false);
            setVisibility(textOwner, false);
            setVisibility(textQuantity, false);
            setVisibility(packageContent, false);
        }
    }

    private void setVisibility(@NonNull View view, boolean uomVisibility) {
        view.setVisibility(uomVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins the route names with ", " into the routes field, falling back to the set-routes hint
     * when none are present. For example, names A, B and C become "A, B, C", and a single route A
     * stays "A".
     */
    private void setRoutes(List<ErpIdPair> routes) {
        List<String> pickedRoutes = new ArrayList<>();

        for (ErpIdPair route: routes) {
            pickedRoutes.add(route.getValue());
        }

        StringBuilder sb = new StringBuilder();

        for (String route: pickedRoutes) {
            // The separator is skipped for the element equal to the last name, so only the final
            // entry is written without a trailing comma.
            if (pickedRoutes.size() > 1 && !route.equals(pickedRoutes.get(pickedRoutes.size() - 1))) {
                sb.append(route);
                sb.append(", ");
            } else {
                sb.append(route);
            }
        }

        routesField.setValue(!ValueHelper.isEmpty(sb.toString()) ? sb.toString() : getString(R.string.hint_set_routes));
        // The watcher is given no clear icon because the routes field has none.
        routesField.getValueView().addTextChangedListener(getTextListener(routesField.getValueView(), null));
    }

    /**
     * Opens a multi-select picker of product-selectable routes, pre-selecting the current ones;
     * confirming replaces the routes list in place and marks the product for update.
     */
    private void callChooseRoutes() {
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(StockLocationRoute.getModel(), "Routes");
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> pickedData) {
                Events.evenInfoMenu("set_routes");
                routes.clear();
                routes.addAll(pickedData);

                setRoutes(routes);

                // Only the product flag is set here; isDataChanged changes only if the routes
                // field's watcher sees its text differ from the starting text.
                isProductModelChanged = true;
            }
        });
        dialog.setDomain(OEDomain.create(OEDomain.eq("product_selectable", true)));
        dialog.setSelectedData(routes);
        dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Emptying a field goes through its text view, so the attached watcher updates the clear icon
     * and the dirty flags. An editable field also takes focus.
     */
    private void clearField(View view) {
        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setText("");
            view.requestFocus();
        } else if (view instanceof SimpleTextField) {
            ((SimpleTextField) view).setValue("");
        }
    }

    /**
     * The initial value is captured when the listener is created, so registration must come after
     * initFields has filled the fields. onViewCreated runs after onCreateView, which keeps that
     * order. Typing a field back to its starting text leaves isDataChanged set.
     */
    private TextWatcher getTextListener(TextView textView, ImageView clearImage) {
        // Trimmed, so surrounding whitespace in the starting value does not count as a difference
        // later; the current text compared in afterTextChanged is not trimmed.
        String initialValue = textView.getText().toString().trim();

        if (clearImage != null) {
            // Hides the clear icon when the field starts empty.
            clearImage.setVisibility(initialValue.isEmpty() ? View.GONE : View.VISIBLE);
        }

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (clearImage != null) {
                    clearImage.setVisibility(textView.getText().length() == 0 ? View.GONE : View.VISIBLE);
                }

                // Sets the shared flag once any field differs from its starting text.
                isDataChanged = isDataChanged || !initialValue.equals(editable.toString());
                // The per-field comparison passed here reflects only the current text, while the
                // model flags it may set stay set.
                checkForModelChanged(textView, !initialValue.equals(editable.toString()));
            }
        };
    }

    /**
     * Sorts a changed view into the model it belongs to: product fields set the product flag and
     * check that the name is present, date fields set the lot flag, and the package field sets the
     * package flag. An unchanged view does nothing.
     */
    private void checkForModelChanged(View viewToCheck, boolean isDataChanged) {
        if (isDataChanged) {
            List<Object> viewsToCheck = Arrays.asList(
                    productNameText,
                    internalReferenceText,
                    barcodeText,
                    priceText,
                    costText,
                    weightText,
                    volumeText,
                    routes
                );

            if (viewsToCheck.contains(viewToCheck)) {
                isProductModelChanged = true;

                // The empty-name error is shown while editing; onOptionsItemSelected also refuses
                // to save while the name is empty.
                if (ValueHelper.isEmpty(productNameText.getText())) {
                    productNameTextLayout.setErrorEnabled(true);
                    productNameTextLayout.setError("Error: Product name can not be empty!");
                } else {
                    productNameTextLayout.setErrorEnabled(false);
                }
            } else if (viewToCheck.equals(expirationDateText.getValueView())) {
                isLotModelChanged = true;
                // An emptied expiration date is recorded as an empty mDate, which makes
                // refreshStockProductionLotModel send false for the lot's expiration field.
                if (ValueHelper.isEmpty(expirationDateText.getValue())) {
                    mDate = "";
                    isLotModelChanged = true;
                }
            } else if (viewToCheck.equals(bestBeforeDateField.getValueView())) {
                isLotModelChanged = true;
                if (ValueHelper.isEmpty(bestBeforeDateField.getValue())) {
                    mDate = "";
                    isLotModelChanged = true;
                }
            } else if (viewToCheck.equals(packageText)) {
                isPackageModelChanged = true;
            }
        }
    }

    /**
     * Builds the product.product values from the current fields and writes them, then runs action;
     * with no product change it goes straight to action.
     */
    private void refreshProductModel(Runnable action) {
        if (isProductModelChanged) {
            ErpRecord productValues = new ErpRecord();

            String barcode = barcodeText.getText().toString().trim();
            // An empty barcode is sent as false rather than as an empty string.
            productValues.put("barcode", barcode.isEmpty() ? false : barcode);
            productValues.put("default_code", internalReferenceText.getText().toString().trim());
            productValues.put("name", productNameText.getText().toString().trim());
            // Routes are sent as one replace-links operation carrying the ids of every current
            // route, so the product's route set becomes exactly this list.
            productValues.put("route_ids", getRoutesToSendToOdoo(ValueHelper.getErpIdFromData(routes)));
            if (chosenCategory != null) {
                productValues.put("categ_id", chosenCategory.getKey());
            }

            if (accessWriteProduct) {
                // An empty price or cost field is sent as 0 rather than left unchanged.
                if (!ValueHelper.isEmpty(priceText.getText())) {
                    productValues.put("lst_price", ValueHelper.dataToFloat(priceText.getText().toString().trim()));
                } else {
                    productValues.put("lst_price", 0f);
                }

                // Cost is sent only when the loaded product record has a standard_price key.
                if (productVariant.contains("standard_price")) {
                    if (!ValueHelper.isEmpty(costText.getText())) {
                        productValues.put("standard_price", ValueHelper.dataToFloat(costText.getText().toString().trim()));
                    } else {
                        productValues.put("standard_price", 0f);
                    }
                }
            }

            if (!ValueHelper.isEmpty(weightText.getText())) {
                productValues.put("weight", ValueHelper.dataToFloat(weightText.getText().toString().trim()));
            } else {
                productValues.put("weight", 0f);
            }

            if (!ValueHelper.isEmpty(volumeText.getText())) {
                productValues.put("volume", ValueHelper.dataToFloat(volumeText.getText().toString().trim()));
            } else {
                productValues.put("volume", 0f);
            }

            // In this case barcode_ids is built from delete operations for every loaded barcode
            // with an id and create operations for every named barcode now in the adapter.
            if (isVentorBaseModuleInstalled && !ErpService.getInstance().isV13Only()) {
                // Additional barcodes are sent together with the product values
                productValues.put("barcode_ids", getBarcodesToSendToOdoo(additionalBarcodes, mAdapter.getAdditionalBarcodes()));
            }

            // The follow-up barcode update is sent only after the first update succeeds, and
            // action runs only after the last request succeeds.
            updateProduct(productValues, () -> {
                if (ErpService.getInstance().isV13Only() && isVentorBaseModuleInstalled) {
                    // Odoo 13 gets the additional barcodes in a separate update call
                    ErpRecord barcodeValues = new ErpRecord();
                    barcodeValues.put("barcode_ids", getBarcodesToSendToOdoo13());
                    updateProduct(barcodeValues, action);
                } else {
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    /**
     * Writes the given values to the product; callback runs only on success, so a failure stops
     * whatever chain called it.
     */
    private void updateProduct(ErpRecord productValues, Runnable callback) {
        // updates the product
        erpDataService.updateModel(productValues, productId, "product.product", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                callback.run();
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                super.onFailure(error, errorMessage);
            }

            @Override
            public void onFail(ErpBaseResponse failResponse) {
                super.onFail(failResponse);
            }
        });
    }

    /**
     * Builds barcode_ids commands by comparing the adapter contents with the loaded snapshot and
     * the product's barcode ids. Example: snapshot id1 "A", id2 "B"; adapter id1 "A", id2 "C", new
     * "D"; field ids id1, id2. The result is {4, id1, false}, then {0, "D", record}, then an
     * update operation for id2, and there is nothing to unlink.
     */
    private List<Object> getBarcodesToSendToOdoo13() {
        // Blank names are dropped, names are trimmed on each record, and only the first record for
        // each trimmed name is kept.
        List<ErpRecord> rawBarcodes = Stream.of(mAdapter.getAdditionalBarcodes())
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getName()))
                .map(barcode -> {
                    barcode.put("name", barcode.getName().trim());
                    return barcode;
                })
                .distinctBy(ErpRecord::getName)
                .toList();

        // Ids are taken from the untrimmed adapter list, so a record removed by the name filter
        // above still keeps its id from being unlinked.
        List<ErpId> rawIds = Stream.of(mAdapter.getAdditionalBarcodes())
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getId()))
                .map(ErpRecord::getId)
                .toList();

        List<ErpId> fieldBarcodeIds = productVariant.getFieldBarcodeIds();

        // A barcode is linked only when it has an id, that id is one of the product's barcode ids,
        // and its name matches a loaded name.
        List<ErpId> idsToLink = Stream.of(rawBarcodes)
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getId()) && fieldBarcodeIds.contains(barcode.getId())
                        && Stream.of(initialAdditionalBarcodes).anyMatch(initialBarcode -> initialBarcode.getName().equals(barcode.getName())))
                .map(ErpRecord::getId)
                .toList();

        // Product barcode ids that no adapter record carries anymore, because those rows were
        // removed.
        List<ErpId> idsToUnlink = Stream.of(fieldBarcodeIds)
                .filter(id -> !rawIds.contains(id))
                .toList();

        List<ErpRecord> newBarcodes = Stream.of(rawBarcodes)
                .filter(barcode -> ValueHelper.isEmpty(barcode.getId()))
                .toList();

        // Records whose id matches a loaded barcode but whose name differs from it, meaning the
        // barcode was renamed.
        List<ErpRecord> changedBarcodes = Stream.of(rawBarcodes)
                .filter(barcode -> !ValueHelper.isEmpty(barcode.getId()) && Stream.of(initialAdditionalBarcodes)
                                    .anyMatch(initialBarcode -> ValueHelper.eq(initialBarcode.getId(), barcode.getId()) && !initialBarcode.getName().equals(barcode.getName())))
                .toList();

        List<Object> barcodes = new ArrayList<>();

        if (!ValueHelper.isEmpty(idsToLink)) {
            barcodes.addAll(Stream.of(idsToLink).map(id -> new Object[]{4, id, false}).toList());
        }

        if (!ValueHelper.isEmpty(idsToUnlink)) {
            barcodes.addAll(Stream.of(idsToUnlink).map(id -> new Object[]{2, id, false}).toList());
        }

        if (!ValueHelper.isEmpty(newBarcodes)) {
            barcodes.addAll(Stream.of(newBarcodes).map(barcode -> new Object[]{0, barcode.getName(), barcode}).toList());
        }

        if (!ValueHelper.isEmpty(changedBarcodes)) {
            barcodes.addAll(Stream.of(changedBarcodes).map(barcode -> new OE2ManyUpdateOperation(barcode.getId(), barcode)).toList());
        }

        return barcodes;
    }

    /**
     * Replaces the whole barcode set: every named barcode now in the list is created and every
     * loaded barcode with an id is deleted. Example: old id1 "A" and new id1 "A" plus "B" gives
     * create A, create B, delete id1, with creates listed before deletes.
     */
    private List<Object> getBarcodesToSendToOdoo(List<ErpRecord> oldAdditionalBarcodes, List<ErpRecord> newAdditionalBarcodes) {
        // puts both operations into single list because only one field(barcode_ids) is used for that
        List<Object> barcodes = new ArrayList<>();
        List<Object> deleteBarcodes = new ArrayList<>();
        for (ErpRecord barcode : oldAdditionalBarcodes) {
            if (!ValueHelper.isEmpty(barcode.getId())) {
                deleteBarcodes.add(new OE2ManyDeleteOperation(barcode.getId()));
            }
        }
        for (ErpRecord barcode : newAdditionalBarcodes) {
            if (!ValueHelper.isEmpty(barcode.getName())) {
                barcodes.add(new OE2ManyCreateOperation(barcode));
            }
        }
        barcodes.addAll(deleteBarcodes);
        return barcodes;
    }

    /**
     * Wraps the ids in a single replace-links operation inside a mutable list.
     */
    private Object getRoutesToSendToOdoo(List<ErpId> routes) {
        return new ArrayList<>(Collections.singletonList(new OE2ManyReplaceLinksOperation(routes)));
    }

    /**
     * Updates the lot only when a date was picked or emptied and a lot date field changed;
     * otherwise callback runs at once. The request uses lotId, which comes from the quant's lot or
     * the lot argument.
     */
    private void refreshStockProductionLotModel(Runnable callback) {
        if (mDate != null && isLotModelChanged) {
            ErpRecord stockProductionLotValues = new ErpRecord();

            // With a picked expiration date, the extra lot dates are derived from it and the
            // expiration field gets mDate; an emptied field, or a best-before edit made without a
            // picked expiration date, sends false for the expiration field instead.
            if (bestExpirationDate != null && !mDate.toString().isEmpty()){
                stockProductionLotValues.putAll(new ErpRecord(ErpRecordExtensionsKt.getLotDates(new ProductVariant(productVariant), bestExpirationDate)));
                stockProductionLotValues.put(StockProductionLot.getLifeExpirationDateField(), !mDate.toString().isEmpty() ? mDate : false);
            } else {
                stockProductionLotValues.put(StockProductionLot.getLifeExpirationDateField(), false);
            }

            // updates the lot
            erpDataService.updateModel(stockProductionLotValues, lotId, StockProductionLot.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    callback.run();
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    super.onFailure(error, errorMessage);
                }

                @Override
                public void onFail(ErpBaseResponse failResponse) {
                    super.onFail(failResponse);
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * Renames the quant's package only when the quant has a package and its text changed; callback
     * runs only after a successful update.
     */
    private void refreshStockPackageModel(Runnable callback) {
        if (packageId != null && isPackageModelChanged) {
            ErpRecord stockPackageValues = new ErpRecord();

            stockPackageValues.put("name", packageText.getText().toString().trim());

            // updates the package
            erpDataService.updateModel(stockPackageValues, packageId, StockQuantPackage.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    callback.run();
                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {
                    super.onFailure(error, errorMessage);
                }

                @Override
                public void onFail(ErpBaseResponse failResponse) {
                    super.onFail(failResponse);
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * Opens a date picker that starts on the field's current date, or today when the field is
     * empty or unparsable. The picked day is stored as 23:59:59 in the session zone; for example,
     * picking the 10th gives the 10th at 23:59:59.
     */
    private void showSetDateDialog(SimpleTextField dateText, Consumer<Date> date) {
        GregorianCalendar calendar = new GregorianCalendar(
                ErpService.getInstance().getSession().getTimeZone());
        // Captured before the calendar is moved to the field's date, so the picker's minimum is
        // now and past days cannot be chosen.
        long now = calendar.getTimeInMillis();

        if (!ValueHelper.isEmpty(dateText.getValue())) {
            Date lifeDate = ValueHelper.getConvertedDateTimeToDate(dateText.getValue());

            if (lifeDate != null) {
                calendar.setTime(lifeDate);
            }
        }

        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The time is pushed to the end of the day, so the chosen date stays valid until the
            // day is over.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            date.accept(calendar.getTime());
            // The date is handed to the caller first, then stored in mDate in server form, then
            // shown; setting the text triggers the field's watcher and so sets the lot flag.
            mDate = ValueHelper.getDateToPutOdoo(calendar.getTime());

            dateText.setValue(ValueHelper.applyDateTimeTranslation(mActivity, calendar.getTime(),
                    ErpFieldType.DATE_TIME, ErpService.getInstance().getSession().getTimeZone()).toString());
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                mActivity, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.getDatePicker().setMinDate(now);
        datePickerDialog.show();
    }

    /**
     * Publishes the quant, product id, new title and lot-details flag for the parent screen, then
     * runs callback. The title is the trimmed reference and name joined by a space; for example,
     * "A100" and "Chair" become "A100 Chair".
     */
    private void reloadDataOnInfoFragment (Runnable callback) {
        Bundle result = new Bundle();
        String productTitle = internalReferenceText.getText().toString().trim() + " " + productNameText.getText().toString().trim();
        result.putSerializable(ARG_ON_FRAGMENT_RESULT_KEY_QUANT, stockQuant);
        result.putSerializable(ARG_ON_FRAGMENT_RESULT_KEY_PRODUCT, productId);
        result.putString(ARG_NEW_PRODUCT_TITLE, productTitle);
        result.putBoolean(ARG_IS_LOT_DETAILS, mLot != null);
        getParentFragmentManager().setFragmentResult(ARG_REQUEST_TO_REFRESH_ADAPTER, result);
        callback.run();
    }

    private void refreshData(Runnable callback) {
        // The order is fixed: product, then lot, then package, then the result. Each step waits
        // for the previous request to succeed, so a failure stops every later step.
        refreshProductModel(() -> refreshStockProductionLotModel(() -> refreshStockPackageModel(() -> reloadDataOnInfoFragment(callback))));
    }

    private void setCopyToClipBoardListener(View... views) {
        for (View view : views) {
            // The long press is always consumed, even for views that are not SimpleTextField and
            // copy nothing.
            view.setOnLongClickListener(v -> {
                if (v instanceof SimpleTextField) {
                    SimpleTextField value = (SimpleTextField) v;
                    String copyText = value.getValue();
                    ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(copyText, copyText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(v.getContext(), getString(R.string.copied, value.getValue()), Toast.LENGTH_SHORT).show();
                }
                return true;
            });
        }
    }

    private void initProductField(View view) {
        LinearLayout productNameContent = view.findViewById(R.id.content_product_name);

        productNameTextLayout = productNameContent.findViewById(R.id.editable_text_content);
        productNameTextLayout.setPlaceholderText(getString(R.string.input_product_name));

        productNameText = productNameContent.findViewById(R.id.editable_text);
        productNameTextLayout.setHint(getString(R.string.title_product_name).toUpperCase(Locale.ROOT));

        clearProductName = productNameContent.findViewById(R.id.iv_clear_field);
    }

    private void initInternalReferenceField(View view) {
        LinearLayout internalReferenceContent = view.findViewById(R.id.content_internal_reference);

        TextInputLayout hintText = internalReferenceContent.findViewById(R.id.editable_text_content);
        hintText.setHint(getString(R.string.title_internal_reference).toUpperCase(Locale.ROOT));
        hintText.setPlaceholderText(getString(R.string.input_internal_reference));

        internalReferenceText = internalReferenceContent.findViewById(R.id.editable_text);

        clearInternalReference = internalReferenceContent.findViewById(R.id.iv_clear_field);
    }

    private void initBarcodeField(View view) {
        LinearLayout barcodeContent = view.findViewById(R.id.content_barcode);

        TextInputLayout hintText = barcodeContent.findViewById(R.id.editable_text_content);
        hintText.setHint(getString(R.string.label_barcode).toUpperCase(Locale.ROOT));
        hintText.setPlaceholderText(getString(R.string.input_product_barcode));

        barcodeText = barcodeContent.findViewById(R.id.editable_text);

        clearBarcode = barcodeContent.findViewById(R.id.iv_clear_field);

        scanBarcode = barcodeContent.findViewById(R.id.iv_scan_with_camera);
        // The camera scan icon appears only on devices without a built-in scanner.
        scanBarcode.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);
    }

    private void initAdditionalBarcodesField(View view) {
        additionalBarcodesContent = view.findViewById(R.id.additional_barcodes_content);

        LinearLayout addNewBarcodeLine = view.findViewById(R.id.add_new_barcode_line);
        TextView addNewBarcodeTitle = addNewBarcodeLine.findViewById(R.id.text_view_title);
        ImageView scanWithCameraButton = addNewBarcodeLine.findViewById(R.id.iv_scan_with_camera);
        scanWithCameraButton.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);

        LinearLayout additionalBarcodesHeader = additionalBarcodesContent.findViewById(R.id.additional_barcodes_drop_down);
        ImageView dropDownImage = additionalBarcodesContent.findViewById(R.id.iv_drop_down_barcodes);

        additionalBarcodesHeader.setOnClickListener(v -> changeAdditionalBarcodesContentHeight(dropDownImage));

        additionalBarcodesRecycler = view.findViewById(R.id.additional_barcodes_list);

        // Without the barcode module the whole additional-barcodes section is hidden and mAdapter
        // stays null, which is why every later use of mAdapter sits behind the same flag.
        if (isVentorBaseModuleInstalled) {
            // An inserted row marks the product as changed and scrolls to the top, where the new
            // row is placed.
            mAdapter = new AdditionalBarcodesAdapter(inserted -> {
                if (inserted) {
                    isDataChanged = true;
                    isProductModelChanged = true;
                    additionalBarcodesRecycler.scrollToPosition(0);
                }
                // Returns null because the adapter's callback type requires a return value.
                return null;
            });

            mAdapter.submitList(additionalBarcodes);

            additionalBarcodesRecycler.setAdapter(mAdapter);

            addNewBarcodeTitle.setOnClickListener(newBarcodeLine -> {
                Events.evenInfoMenu("add_additional_barcode");
                mAdapter.insertNewItem();
            });
            scanWithCameraButton.setOnClickListener(vScanBarcode -> {
                // Tells onScan to put the next scan into the additional barcode list instead of
                // the main barcode field.
                scanAdditionalBarcode = true;
                scanWithCamera();
            });

            additionalBarcodesRecycler.setNestedScrollingEnabled(false);

            additionalBarcodesRecycler.addItemDecoration(
                    new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
            );
        } else {
            additionalBarcodesContent.setVisibility(View.GONE);
        }
    }

    private void initRoutesContent(View view) {
        routesContent = view.findViewById(R.id.routes_content);
        routesField = view.findViewById(R.id.routes);
        routesContent.setOnClickListener(v -> {
            Events.evenInfoMenu("click_routes");
            callChooseRoutes();
        });
    }

    private void initExpirationDateField(View view) {
        expirationDateContent = view.findViewById(R.id.expiration_date_content);
        expirationDateText = view.findViewById(R.id.text_expiration_date);
        expirationDateText.getValueView().setHint(getString(R.string.input_lot_expiration_date));
        clearExpirationDate = view.findViewById(R.id.iv_clear_expiration_date);

        // The expiration row is shown on servers matched by isV12AndBelow or isV13Only, and on
        // isV14AndHigher servers only when the product has use_expiration_date set.
        expirationDateContent.setVisibility(
                (ErpService.getInstance().isV14AndHigher() && productVariant.getBooleanValue("use_expiration_date")) ||
                        ErpService.getInstance().isV12AndBelow() ||
                        ErpService.getInstance().isV13Only() ?
                        View.VISIBLE : View.GONE
        );
    }

    private void initBestBeforeDateField(View view) {
        bestBeforeDateContent = view.findViewById(R.id.best_before_date_content);
        bestBeforeDateField = view.findViewById(R.id.text_best_before_date);
        bestBeforeDateField.getValueView().setHint(getString(R.string.input_lot_best_before_date));

        clearBestBeforeDate = view.findViewById(R.id.iv_clear_best_before_date);
        // Clearing empties the field through setValue; the clear icon starts hidden and this
        // method sets no watcher to show it again.
        clearBestBeforeDate.setOnClickListener(v -> clearField(bestBeforeDateField));
        clearBestBeforeDate.setVisibility(View.GONE);
    }

    private void initPackageFields(View view) {
        packageContent = view.findViewById(R.id.content_package);

        TextInputLayout hintText = packageContent.findViewById(R.id.editable_text_content);
        hintText.setHint(getString(R.string.label_package).toUpperCase(Locale.ROOT));

        packageText = packageContent.findViewById(R.id.editable_text);

        clearPackage = packageContent.findViewById(R.id.iv_clear_field);
    }

    private void initProductPrice(View view) {
        LinearLayout priceContent = view.findViewById(R.id.price_content);

        if (ErpService.getInstance().isV15AndHigher()) {
            // price available from v15 version
            priceContent.setVisibility(View.VISIBLE);
        } else {
            priceContent.setVisibility(View.GONE);
        }

        priceContent.setVisibility(hasAccessToPrice() ? View.VISIBLE : View.GONE);

        TextInputLayout hintText = priceContent.findViewById(R.id.editable_text_content);

        String currencySymbol = productVariant.getCurrencySymbol();
        String fullPriceText = getString(R.string.label_price).toUpperCase(Locale.ROOT);

        hintText.setHint(!ValueHelper.isEmpty(currencySymbol) ? (fullPriceText + ", " + currencySymbol) : fullPriceText);

        hintText.setPlaceholderText(getString(R.string.input_product_price));

        priceText = priceContent.findViewById(R.id.editable_text);
        // Decimal numeric keyboard, with the text limited to 30 characters.
        priceText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        clearPrice = priceContent.findViewById(R.id.iv_clear_field);

        // Without write access the price can be viewed but not edited, and its clear icon is
        // hidden.
        if (accessWriteProduct) {
            priceText.setEnabled(true);
            clearPrice.setVisibility(View.VISIBLE);
        } else {
            priceText.setEnabled(false);
            clearPrice.setVisibility(View.GONE);
        }
    }

    private void initProductCost(View view) {
        LinearLayout costContent = view.findViewById(R.id.cost_content);

        if (ErpService.getInstance().isV15AndHigher() && productVariant.contains("standard_price")) {
            // cost available from v15 version
            costContent.setVisibility(View.VISIBLE);
        } else {
            costContent.setVisibility(View.GONE);
        }

        costContent.setVisibility(hasAccessToPrice() ? View.VISIBLE : View.GONE);

        TextInputLayout hintText = costContent.findViewById(R.id.editable_text_content);

        String currencySymbol = productVariant.getCurrencySymbol();
        String fullCostText = getString(R.string.label_cost).toUpperCase(Locale.ROOT);

        hintText.setHint(!ValueHelper.isEmpty(currencySymbol) ? (fullCostText + ", " + currencySymbol) : fullCostText);

        hintText.setPlaceholderText(getString(R.string.input_product_cost));

        costText = costContent.findViewById(R.id.editable_text);
        costText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        costText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        clearCost = costContent.findViewById(R.id.iv_clear_field);

        // Same access rule as the price field: cost is read-only without write access, and
        // refreshProductModel then leaves it out.
        if (accessWriteProduct) {
            costText.setEnabled(true);
            clearCost.setVisibility(View.VISIBLE);
        } else {
            costText.setEnabled(false);
            clearCost.setVisibility(View.GONE);
        }
    }

    private void initProductWeight(View view) {
        LinearLayout weightContent = view.findViewById(R.id.weight_content);

        TextInputLayout hintText = weightContent.findViewById(R.id.editable_text_content);

        // The unit is appended to the hint when the product has one, for example "WEIGHT, kg";
        // otherwise the hint is just the label.
        hintText.setHint(!ValueHelper.isEmpty(productVariant.getProductWeightUnits()) ?
                (getString(R.string.weight).toUpperCase(Locale.ROOT) + ", " + productVariant.getProductWeightUnits()) :
                getString(R.string.weight).toUpperCase(Locale.ROOT));

        hintText.setPlaceholderText(getString(R.string.input_product_weight));

        weightText = weightContent.findViewById(R.id.editable_text);
        weightText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        weightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        clearWeight = weightContent.findViewById(R.id.iv_clear_field);
    }

    private void initProductVolume(View view) {
        LinearLayout volumeContent = view.findViewById(R.id.volume_content);

        TextInputLayout hintText = volumeContent.findViewById(R.id.editable_text_content);

        hintText.setHint(!ValueHelper.isEmpty(productVariant.getProductVolumeUnits()) ?
                (getString(R.string.label_product_volume).toUpperCase(Locale.ROOT) + ", " + productVariant.getProductVolumeUnits()) :
                getString(R.string.label_product_volume).toUpperCase(Locale.ROOT));

        hintText.setPlaceholderText(getString(R.string.input_product_volume));

        volumeText = volumeContent.findViewById(R.id.editable_text);
        volumeText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        volumeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        clearVolume = volumeContent.findViewById(R.id.iv_clear_field);
    }

    private void initProductCategory(View view) {
        LinearLayout chooseCategoryContent = view.findViewById(R.id.product_category_layout);
        SimpleTextField categoryText = view.findViewById(R.id.product_category_content);
        ImageView categoryImage = view.findViewById(R.id.iv_choose_category);

        // The current category is shown as text, while chosenCategory stays null until the user
        // picks one, so an untouched category is never sent.
        if (productVariant.getProductCategoryId() != null) {
            categoryText.setValue(productVariant.getProductCategoryId().getValue());
        }

        chooseCategoryContent.setOnClickListener(v -> {
            Events.evenInfoMenu("click_product_category");
            showDropDownMenu(categoryText.getValueView(), productCategoryList, categoryImage);
        });
    }

    /**
     * Toggles the barcode list between a fixed 32dp height and full height, rotating the arrow to
     * match and logging each direction.
     */
    private void changeAdditionalBarcodesContentHeight(ImageView dropDownImage) {
        ViewGroup.LayoutParams layoutParams = additionalBarcodesRecycler.getLayoutParams();

        if (isAdditionalBarcodesExpanded) {
            Events.evenInfoMenu("collapse_additional_barcodes");
            layoutParams.height = (int)getResources().getDimension(R.dimen.dimen_32dp);
            isAdditionalBarcodesExpanded = false;
            dropDownImage.animate().rotation(0).start();
        } else {
            Events.evenInfoMenu("expand_additional_barcodes");
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            isAdditionalBarcodesExpanded = true;
            dropDownImage.animate().rotation(180).start();
        }

        additionalBarcodesRecycler.setLayoutParams(layoutParams);
    }

    /**
     * Choosing the category already shown leaves isDataChanged as it was and the product unmarked.
     * The chosen category is matched by display name, taking the first match.
     */
    private void showDropDownMenu(TextView view, List<ErpIdPair> categories, ImageView imageView) {
        // Captured before the menu opens; a pick is compared against it to decide whether anything
        // changed.
        String initialValue = view.getText().toString();
        PopupMenu popupMenu = new PopupMenu(mActivity, view);

        for(ErpIdPair c: categories) {
            popupMenu.getMenu().add(c.getValue());

            // The id is resolved by the first category whose name equals the picked title, so
            // among categories with the same name the first one wins.
            popupMenu.setOnMenuItemClickListener(i -> {
                Events.evenInfoMenu("set_product_category");
                view.setText(i.getTitle());

                boolean isDataRefreshed = initialValue.equals(view.getText().toString());

                isDataChanged = isDataChanged || !isDataRefreshed;

                if (!isDataRefreshed) {
                    isProductModelChanged = true;

                    for (ErpIdPair category: categories) {
                        if (ValueHelper.eq(category.getValue(), view.getText().toString())) {
                            chosenCategory = category;
                            break;
                        }
                    }
                }
            // Returns false, leaving the click unconsumed by this listener.
            return false;
            });
        }

        popupMenu.setOnDismissListener(menu -> imageView.animate().rotation(0).start());

        popupMenu.show();

        // The arrow turns while the menu is open and turns back when it is dismissed.
        imageView.animate().rotation(180).start();
    }

    /**
     * Last step of the loading chain: fetches the product's barcode records, fills both the live
     * list and the snapshot, shows them, and hides the shared progress dialog on every outcome.
     */
    private void loadAdditionalBarcodes(ProgressDialog progressDialog, List<ErpId> barcodeIDs) {
        // Additional barcodes are only available with the Ventor base module
        if (isVentorBaseModuleInstalled) {
            additionalBarcodes = new ArrayList<>();
            // Both lists are reset, so the snapshot compared on save always matches the data just
            // loaded.
            initialAdditionalBarcodes = new ArrayList<>();

            erpDataService.loadModelData(ProductBarcodeMulti.getModel(), barcodeIDs,
                    ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields()), new JsonResponseHandler<FormDataResponse>() {
                        @Override
                        public void onSuccess(FormDataResponse response) {
                            additionalBarcodes.addAll(response.getResult());
                            // The snapshot holds separate ErpRecord instances built from the
                            // response, so getBarcodesToSendToOdoo13 can compare names as they
                            // were loaded with names as they are now.
                            initialAdditionalBarcodes.addAll(Stream.of(response.getResult()).map(ErpRecord::new).toList());
                            mAdapter.submitList(response.getResult());

                            DialogUtil.hideDialog(progressDialog);
                        }

                        @Override
                        public void onFailure(Throwable error, String errorMessage) {
                            super.onFailure(error, errorMessage);
                            DialogUtil.hideDialog(progressDialog);
                        }

                        @Override
                        public void onFail(ErpBaseResponse failResponse) {
                            super.onFail(failResponse);
                            DialogUtil.hideDialog(progressDialog);
                        }
                    });
        } else {
            DialogUtil.hideDialog(progressDialog);
        }
    }

    /**
     * Logs an analytics event each time the field gains focus; losing focus logs nothing.
     */
    private void handleFocusEvent(EditText view, String eventTitle) {
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) Events.evenInfoMenu(eventTitle);
        });
    }

    /**
     * Reads the price-access preference fresh on each call; initProductPrice and initProductCost
     * use it to show or hide their sections.
     */
    private boolean hasAccessToPrice() {
        ErpPreferenceHelper preferenceHelper = new ErpPreferenceHelper(new AndroidPreferenceHelper(requireContext()));
        return preferenceHelper.hasAccessToPrice();
    }

}
