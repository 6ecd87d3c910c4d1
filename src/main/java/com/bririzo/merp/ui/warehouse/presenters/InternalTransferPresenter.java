package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;
import com.annimon.stream.DoubleStream;
import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.DateUtilsKt;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ContainerType;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import static com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig.getLocationTypeForSearchQuants;
import static com.bririzo.merp.util.ValueHelper.isEmpty;
import static java.util.Arrays.asList;

/**
 * Every repository callback reads and writes the same plain fields. Results of parallel requests
 * are either joined through pairs of AtomicReference holders (getAvailableQty,
 * searchAvailableFromQuants), or dropped when the id they were requested for is no longer the
 * selected one (loadSrcPackageIfNeeded, loadDestPackageChainName, loadOuterContainer,
 * completeDestinationContainerChain).
 */
public class InternalTransferPresenter {

    /**
     * SAVE and CANCEL equal the case labels that askSaveTransfer compares against
     * mSettings.askSaveInternalTransfer(); ASK, like any other value, falls through to the default
     * branch, which shows the confirmation dialog.
     */
    public static final String SAVE = "save transfer";
    public static final String CANCEL = "cancel transfer";
    public static final String ASK = "ask me every time";
    private final InternalTransferView mView;
    private final InternalTransferRepository mRepository;
    /**
     * Replaced through setSettings. Most methods dereference it directly; isAllowMoveMore,
     * canSetItemsCount, checkScannedMore and the unknown-code filter are the places that also
     * accept null.
     */
    private InternalTransferSettings mSettings;
    /**
     * The selected product, or null. With null, a set source package and both locations, the
     * screen is in whole-package move mode (isPackageMoveMode). Its available and reserved
     * quantities are overwritten by every quant computation and are what count limits and colours
     * are checked against.
     */
    private ProductVariant mProductData;

    // SN or lot
    private StockProductionLot mLot;
    /**
     * Null until a source location is scanned, picked from the quant dialog, or copied from a
     * scanned source package. Many enable rules and every quant domain branch on it, and onCancel
     * keeps it only while the hold-source setting is on.
     */
    private StockLocation mSourceLocation;
    /**
     * Package id whose chain name was last requested in loadSrcPackageIfNeeded. It serves both as
     * the cache key, so the same package is not requested twice, and as the staleness check that
     * makes late responses for another package be ignored.
     */
    private ErpId mSrcPackageChainId;
    /**
     * True only when applyDestinationPackage copied the destination location from the package
     * itself. While a destination package is set, it keeps the destination location button
     * disabled (updateScreenData and refreshEnable); every other way of setting the destination
     * location resets it to false.
     */
    private boolean destinationLocationFromDestinationPackage = false;
    /**
     * Source package. When it is set with no product and both locations are known, the whole
     * package is moved instead of a product quantity.
     */
    private StockQuantPackage mSrcPackage;
    private StockQuantPackage mDestPackage; // lowest level

    /**
     * Owner of the stock to move. Quant domains filter owner_id by it, and it is dropped when the
     * source location changes, when no quants are found, and when an overstock move falls back to
     * unowned stock.
     */
    private Customer mCustomer;

    /**
     * Unit of measure stored by processUnitOfMeasure; only its display name is read, and
     * setQTYData falls back to "Unit(s)" while it is null.
     */
    private UnitOfMeasure currentUom;

    /**
     * Total on-hand quantity from the last quant computation, reservations ignored. It is kept
     * apart from the product's available quantity so warnings can tell missing stock (total 0)
     * from stock that exists but is reserved (total above 0, available 0 or less).
     */
    private float allAvailableQuants = 0;
    private final List<ErpId> mDestPackageChain = new ArrayList<>(); // [destination package, its container, ...]
    private final List<String> mDestPackageChainNames = new ArrayList<>(); // ^^^ same with package names
    /**
     * Containers chosen on this screen but not yet written to the server, keyed by the id of the
     * package placed inside them. They take precedence over the server's container in
     * getPendingOrServerContainerOf and loadOuterContainer, are written through
     * restoreDestinationContainerChain after the picking update, and are cleared whenever the
     * destination package changes or disappears.
     */
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();
    /**
     * Moves outward as loadOuterContainer or completeDestinationContainerChain discover further
     * containers; mPackageInDestContainer always names the package directly inside it.
     */
    private StockQuantPackage mDestContainer; // outermost known container of the destination package

    // Known serial numbers, matched against scanned codes
    private List<StockProductionLot> mSNsList = new ArrayList<>();

    /**
     * Quants behind the last computation. processQuantsForLocation indexes it with the dialog
     * choice, and checkEmptyOwner scans it for owners at the source location; onCancel sets it to
     * null.
     */
    private List<StockQuantity> resultQuant = new ArrayList<>();
    /**
     * When the lot-for-location setting is on and no lot is chosen, holds the quants of the chosen
     * source location, so getDomainForLot restricts lot search to their lot ids; getQuantsLot
     * exposes it.
     */
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();

    /**
     * Quants of the scanned source package, loaded by loadQuantsForPackage; getDomainForProduct
     * limits product search to the products they hold.
     */
    private List<StockQuantity> quantsForPackage = new ArrayList<>();

    /**
     * The three flags are recomputed by checkHasAvailableQuants from positive quants of the broad
     * query. showProductMissingWarning uses them to name which of package, owner or lot the user
     * still has to scan to match existing stock.
     */
    private boolean hasAvailableQuantsWithPackage = false;
    private boolean hasAvailableQuantsWithLot = false;
    private boolean hasAvailableQuantsWithOwner = false;

    /**
     * Outermost container of the source package, shown on its own button by
     * updateSrcContainerButton when package tracking is on.
     */
    private StockQuantPackage mSrcContainer;
    /**
     * Display name of the source package chain as returned by the server, or null until loaded;
     * getSrcPackageName falls back to the package's own display name.
     */
    private String mSrcPackageChain;

    private StockLocation mDestinationLocation;
    /**
     * Default destination of the internal picking type, loaded by getDefaultData. confirmMove and
     * updateStockMoveLine use it as a fallback when no destination location was scanned.
     */
    private ErpIdPair destLocation;

    /**
     * Pack operations built by addProductToMove for the current confirmation. They are matched by
     * product to the server's moves or pack operations, counted by showTransferCompleteMessage,
     * and cleared on a failed create or validation and in onCancel.
     */
    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();
    /**
     * Move values built by addProductToMove; a non-null value also makes onBackPressed ask whether
     * to save the transfer.
     */
    private StockMove stockMoveToTransfer;

    // the internal picking type of the current warehouse
    private ErpIdPair intTypeId;
    /**
     * Quantity of a scanned packaging waiting for its product to be loaded; 0 means nothing is
     * pending, and each branch that applies it resets it to 0.
     */
    private float packagingCount;

    /**
     * Deferred count update built by applyProduct. It needs the product's available quantity, so
     * it is run from the quant-processing callbacks (processQuantsForLocation,
     * processsedQuantsForOneLocation, processAvailableQuants) and sets itself back to null after
     * running.
     */
    private Runnable productApplyHandler = null;

    /**
     * Copied from the current locations by addPackageToMove and addProductToMove just before the
     * picking is created; confirmMove reads them on version 11 and higher.
     */
    private ErpId mPickingSourceLocation; // Internal Transfer Source Location
    private ErpId mPickingDestinationLocation; // Internal Transfer Destination Location
    /**
     * Both are set to the same location id by getDefaultStockPicking. The value 0 means no
     * default, and confirmMove then falls back to the picking or scanned location fields.
     */
    private long defSrcLocation;
    private long defDestLocation;

    /**
     * Quantity or weight parsed from the last GS1 barcode. getCurrentGS1Qty prefers the quantity,
     * and applyProduct sets both to null once it has applied one of them.
     */
    private BaseScannerFragment.GS1BarcodeResult GS1Qty;
    private BigDecimal GS1Weight;
    /**
     * Quantity from the last HIBC barcode. applyProduct only clears it, because
     * processHIBCBarcodeResult adds the HIBC quantity to the count itself.
     */
    private Float HIBCQty;
    /**
     * Set by the GS1 and HIBC handlers and cleared only through the public setters; while either
     * is true, incrementByScanningLot returns false, so rescanning a lot does not add to the
     * count.
     */
    private boolean isGS1Code;
    private boolean isHIBCCode;

    /**
     * Products with positive stock at the current source location, collected by
     * loadInitialQuantsForLocation. The scan filter accepts only these products and packagings of
     * them, unless no source location is set or moving more than available is allowed.
     */
    private Set<ErpId> initialProductIds;
    /**
     * Both come from the internal picking type in setStockPickingType and stay false when the type
     * leaves them unset. useExistingLots gates isProductTracking; createLots allows creating lots
     * from unknown codes and GS1 or HIBC lot fields.
     */
    private boolean createLots;
    private boolean useExistingLots;
    /**
     * Set when the user accepts moving more than available; on servers below version 11
     * assignPackOperations consumes it once and forces availability on the picking.
     */
    private boolean isForceAvailability;
    /**
     * Remembers the numpad visibility that package-move mode found before hiding the keyboard, so
     * onCancel can reopen the keyboard.
     */
    private boolean keyboardWasHidden;
    /**
     * Note entered through the menu; validateTransfer posts it to the picking after a successful
     * validation, and addLogNote skips it when empty.
     */
    private String logNote;

    /**
     * Default listener for most apply calls. false means an ordinary accepted scan and triggers
     * the view's expected-scan feedback. true comes from setItemsCount when a count was refused or
     * exceeded the plan; both paths have already shown their own warning, so no feedback is added.
     */
    private final OnExpectedListener onExpectedListener = new OnExpectedListener() {
        @Override
        public void onExpected(boolean isExpected) {
            if(!isExpected) {
                mView.expectedBarcodeScan();
            }
        }
    };

    private Warehouse mWarehouse;
    /**
     * Id of the package that sits directly inside mDestContainer; clearDestinationContainer
     * removes exactly this link.
     */
    private ErpId mPackageInDestContainer;

    /**
     * Callback fired after a scan has been applied; the boolean is either what setItemsCount
     * returned or a fixed value chosen by the caller.
     */
    public interface OnExpectedListener {
        void onExpected(boolean isExpected);

        /**
         * Wraps a listener so that only the first call is forwarded. The GS1 and HIBC handlers
         * hand one wrapper to several apply calls and to their own fallback calls, so whichever of
         * them reports first decides the feedback and later reports are dropped.
         */
        static OnExpectedListener createOneShotOnExpectedListener(OnExpectedListener onExpectedListener) {
            return new OnExpectedListener() {
                private boolean calledOnce = false;

                @Override
                public void onExpected(boolean isExpected) {
                    if (!calledOnce) {
                        calledOnce = true;
                        onExpectedListener.onExpected(isExpected);
                    }
                }
            };
        }
    }

    public InternalTransferPresenter(InternalTransferView view,
                                     InternalTransferSettings settings,
                                     InternalTransferRepository repository) {

        this.mView = view;
        this.mSettings = settings;
        this.mRepository = repository;

    }

    //region SCANNED RESULT

    public ExpectedScanSearchResultFilter getExpectedScanSearchRecordFilter() {
        // Builds a filter over scan-search results whose methods read the presenter's fields when
        // they run, not when the filter is created, so one instance follows later selection
        // changes.
        return new ExpectedScanSearchResultFilter() {

            @Override
            protected boolean filterProducts(Map<ErpId, ? extends ProductVariant> products) {
                // With no source location, or when moving more than available is allowed, every
                // product passes. Otherwise only products with stock at the source location
                // (initialProductIds) pass. Example: source set, initialProductIds {7}, results
                // {5, 7} → true because 7 matches; results {5} → false.
                if (mSourceLocation == null || isAllowMoveMore()) {
                    return true;
                }
                if (!ValueHelper.isEmpty(initialProductIds)) {
                    for (ErpId productId : products.keySet()) {
                        if (initialProductIds.contains(productId)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            protected boolean filterPackaging(ProductPackaging packaging) {
                // Same rule as products, applied to the packaging's product: an empty
                // initialProductIds or a packaging without product is rejected once a source
                // location restricts the search.
                if (mSourceLocation == null || isAllowMoveMore()) {
                    return true;
                } else {
                    if(ValueHelper.isEmpty(initialProductIds)) {
                        return false;
                    }
                    ErpIdPair product = packaging.getProduct();
                    if(ValueHelper.isEmpty(product)) {
                        return false;
                    }
                    return initialProductIds.contains(product.getKey());
                }
            }

            @Override
            protected boolean filterLots(Map<ErpId, ? extends StockProductionLot> lots) {
                // With no product selected, any lot passes; otherwise the result passes when at
                // least one of its lots belongs to the selected product.
                if (mProductData == null) return true;
                for (StockProductionLot lot : lots.values()) {
                    if (ValueHelper.eq(lot.getProduct(), mProductData.getId())) return true;
                }
                return false;
            }

            @Override
            protected boolean filterPackage(StockQuantPackage stockQuantPackage) {
                // Only a source location set with neither a source package nor a product restricts
                // packages to that location; every other state accepts any package.
                if (mSourceLocation == null) return true; //ANY
                if (mSrcPackage != null) return true; //ANY
                if (mProductData != null) return true; //ANY

                return ValueHelper.eq(stockQuantPackage.getLocation(), mSourceLocation.getId()); //LOCATION RESTRICTED
            }

            @Override
            public boolean filterUnknown(String code) {
                // An unknown code is accepted only with a product selected, and only if it could
                // become a new lot (lot or serial tracking, no lot yet, lot creation allowed) or a
                // new package (package creation allowed and the view tracks packages). These are
                // the same conditions that tryCreateLot and tryCreateDestPackage check in
                // processScanResult.
                if (mProductData == null) return false;

                boolean isWaitingForLot = (trackingBy("lot") || trackingBy("serial"))
                        && mLot == null && createLots;

                boolean canCreatePackage = mProductData != null
                        && mSettings != null
                        && mSettings.isAllowCreatingPackages()
                        && mView.isTrackingPackages();

                return isWaitingForLot || canCreatePackage;
            }

        };
    }

    public void setSettings(InternalTransferSettings settings) {
        this.mSettings = settings;
    }

    public void applyProduct(ProductVariant product) {
        applyProduct(product, onExpectedListener);
    }

    public void applyProduct(ProductVariant product, OnExpectedListener listener) {
        applyProduct(product, null, listener);
    }

    /**
     * Three cases: first product, a different product after the user confirms, or the same product
     * again. For a first or changed product the count depends on the available quantity, so it is
     * wrapped in productApplyHandler and verifyDecimal starts the load chain whose quant callback
     * runs it. For the same product the count is updated at once.
     */
    public void applyProduct(ProductVariant product, StockProductionLot applyingLot, OnExpectedListener listener) {
        if (product == null) return;

        // A lot that belongs to this product is attached before the product logic: a lot-tracked
        // product replaces mLot, a serial-tracked one appends the serial to mSNsList only if it is
        // not already there.
        if (applyingLot != null && ValueHelper.eq(applyingLot.getProduct(),product.getId())) {
            if (product.isLotTracking()) {
                mLot = applyingLot;
            } else if (product.isSerialTracking()) {
                if (!mSNsList.contains(applyingLot)) {
                    mSNsList.add(applyingLot);
                    // The count shows the serial count only when this product is, or is about to
                    // become, the current one, and not when counting is driven by rescanning lots.
                    if (mProductData == null
                            || ValueHelper.eq(mProductData, product)) {
                        if (!product.isProductTracking() || !incrementByScanningLot()) {
                            mView.setItemsCount(mSNsList.size());
                        }
                    }
                }
            }

        }

        if (mProductData == null) {
            mProductData = product;
            updateScanSearchRecordsConfig();
            mView.setProductIcon(mProductData);

            productApplyHandler = () -> {
                // A packaging scan left its quantity in packagingCount; for a first product that
                // quantity becomes the whole count.
                if (packagingCount != 0) { //APPLY PACKAGING
                    boolean isApplied = setItemsCount(packagingCount);
                    if(listener != null) {
                        listener.onExpected(isApplied);
                    }
                    packagingCount = 0;
                    productApplyHandler = null;
                    return;
                }

                // APPLY GS1 QUANTITY
                Float GS1QtyFromBarcode = getCurrentGS1Qty();
                // A GS1 quantity or weight becomes the count, applied only when stock is available
                // or moving more is allowed; both GS1 fields are cleared either way so they are
                // not applied twice.
                if (GS1QtyFromBarcode != null) {
                    GS1Qty = null;
                    GS1Weight = null;
                    if(product.getAvailableQty()>0 || isAllowMoveMore()){
                        boolean isApplied = setItemsCount(GS1QtyFromBarcode);
                        if (listener != null) {
                            listener.onExpected(isApplied);
                        }
                    }
                }else if (HIBCQty != null){
                    // HIBC quantity is consumed without changing the count
                    HIBCQty = null;
                } else {
                    // Plain product scan: when lots drive the count, a serial-tracked product
                    // takes the number of scanned serials; otherwise the count is 1, or the whole
                    // available quantity when autofill is on and a source location is set.
                    // Example: autofill on, 12 available → count 12.
                    if (product.getAvailableQty()>0 || isAllowMoveMore()) {

                        boolean isPicked = false;
                        if (product.isProductTracking() && incrementByScanningLot()) {
                            if(product.isSerialTracking() && !ValueHelper.isEmpty(mSNsList)) {
                                isPicked = setItemsCount(mSNsList.size());
                            }
                        } else {
                            if (mSourceLocation == null
                                    || mProductData == null || !mSettings.isAutofillItemQuantity()) {
                                isPicked = setItemsCount(1);
                            } else {
                                isPicked = setItemsCount(mProductData.getAvailableQty());
                            }
                        }

                        if (listener != null) {
                            listener.onExpected(isPicked);
                        }
                    } else {
                        // No available stock and moving more is not allowed: the listener gets
                        // false and the count is left alone.
                        if (listener != null) {

                            listener.onExpected(false);
                        }
                    }
                }

                productApplyHandler = null;
            };

            // Starts the chain extra barcodes → unit of measure → processUnitOfMeasure → quant
            // search, at whose end productApplyHandler runs.
            verifyDecimal();
        } else if (!ValueHelper.eq(mProductData, product)) {
            // IS PRODUCT CHANGED CONFIRM IT
            mView.confirmProductChange(mProductData.getDisplayName(), product.getDisplayName(), () -> {
                // Runs only if the user confirms the change; declining keeps the previous product,
                // lot and count.
                mProductData = product;

                updateScanSearchRecordsConfig();

                // If user changed product it should abandon lot if it was picked.
                if (applyingLot == null) {
                    mLot = null;
                }

                mView.setProductIcon(mProductData);
                updateScreenData();

                // Changed product: the serial count when a serial came with the scan, else a
                // pending GS1 quantity, else 1 unless lots drive the count (then nothing). With no
                // stock and moving more disallowed, the view's count is reset instead.
                productApplyHandler = () -> {
                    if(product.getAvailableQty()>0 || isAllowMoveMore()) {

                        boolean isApplied = false;
                        if (applyingLot != null
                                && product.isSerialTracking()) {
                            isApplied = setItemsCount(mSNsList.size());
                        } else {
                            Float GS1QtyFromBarcode = getCurrentGS1Qty();
                            if (GS1QtyFromBarcode != null) {
                                GS1Qty = null;
                                GS1Weight = null;
                                isApplied = setItemsCount(GS1QtyFromBarcode);
                            } else {
                                if (product.isProductTracking() && incrementByScanningLot()) {
                                    isApplied = false;
                                } else {
                                    isApplied = setItemsCount(1);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onExpected(isApplied);
                        }
                    }else{
                        mView.resetItemsCount();
                    }
                    productApplyHandler = null;
                };

                verifyDecimal();
            });
        } else { // PRODUCT IS SAME
            // Same product with a packaging scan: the packaging quantity is added to the current
            // count. Example: count 4, packaging of 6 → 10.
            if (packagingCount != 0) { //APPLY PACKAGING
                float qt = getQTY();
                boolean isApplied = setItemsCount(qt + packagingCount);
                if(listener != null) {
                    listener.onExpected(isApplied);
                }
                packagingCount = 0;
                return;
            }

            // APPLY GS1 QUANTITY
            Float GS1QtyFromBarcode = getCurrentGS1Qty();
            if (GS1QtyFromBarcode != null) {
                GS1Qty = null;
                GS1Weight = null;
                // A GS1 quantity is added to the current count and passed through
                // ValueHelper.scale with 3 before being set.
                boolean isApplied = setItemsCount(
                        ValueHelper.scale(mView.getItemsCount() + GS1QtyFromBarcode, 3));

                if (listener != null) {
                    listener.onExpected(isApplied);
                }
            }else if (HIBCQty != null){
                // HIBC quantity is consumed without changing the count
                HIBCQty = null;
            } else {
                boolean isApplied = false;
                // When lots drive the count, scanning the product again changes nothing and
                // reports false.
                if (product.isProductTracking() && incrementByScanningLot()) {
                    isApplied = false;
                } else {
                    // Otherwise each repeated product scan adds one unit.
                    isApplied = setItemsCount(mView.getItemsCount() + 1);
                }
                if (listener != null) {
                    listener.onExpected(isApplied);
                }
            }
        }
    }

    /**
     * Changing the source drops the owner, since owners are matched per location. With a product
     * already selected, quants are searched again for the new location; without one the screen is
     * refreshed. Either way the location's product list is reloaded for the scan filter.
     */
    public void applySourceLocation(StockLocation location) {
        mSourceLocation = location;
        mCustomer = null;
        mView.setEnabledProductBtn(true);

        if(mProductData!=null) {

            searchAvailableFromQuants(false);
        }else{

            updateScreenData();
        }

        loadInitialQuantsForLocation();
    }

    public void applyDestinationLocation(StockLocation location) {
        mDestinationLocation = location;
        destinationLocationFromDestinationPackage = false;
        updateScreenData();
    }

    /**
     * Same product: the packaging quantity is added at once, except when lots drive the count.
     * Otherwise the packaging's product is loaded, packagingCount is primed when lots do not drive
     * the count, and applyProduct runs with the lot; its first-product handler consumes
     * packagingCount.
     */
    public void applyProductPackage(ProductPackaging packaging, StockProductionLot lot, OnExpectedListener onExpectedListener) {
        ErpIdPair packProductPair = packaging.getProduct();
        boolean incrementByScanningLot = incrementByScanningLot();

        if (ValueHelper.notNull(mProductData, packProductPair)
                && ValueHelper.eq(packProductPair, mProductData)) {
            // IF PRODUCT IS SAME
            if (!isProductTracking() || !incrementByScanningLot) {
                boolean isApplied = setItemsCount(getQTY() + packaging.getQuantityByPackage());
                if (onExpectedListener != null) {
                    onExpectedListener.onExpected(isApplied);
                }
            }
            return;
        }

        if (packProductPair != null) {
            mView.showLoading();
            mRepository.loadProduct(packProductPair.getKey(), product -> {
                        if (!product.isProductTracking() || !incrementByScanningLot) {
                            // Reads the record's "qty" field, while the same-product branch above
                            // adds getQuantityByPackage.
                            packagingCount = packaging.getFloatValue("qty");
                        }
                        applyProduct(product, lot, onExpectedListener);
                    },
                    mView::hideLoading);
        } else {
            mView.showWrongToast(mView.getString(R.string.cant_find_product));
        }
    }

    /**
     * Stores the owner. With a product set, quants are searched again with "none" filters for an
     * unchosen package; onReady then runs only if that search reaches processQuantsForLocation and
     * it returns true. Without a product onReady runs at once.
     */
    public void applyCustomer(ErpRecord customer, Runnable onReady) {

        mCustomer = new Customer(customer);

        if(mProductData!=null){

            searchAvailableFromQuantsForLotOrPackage(onReady);

        }else if(onReady!=null){

            onReady.run();
        }

        updateScreenData();
    }

    /**
     * With no product, the lot's product is loaded and the lot is stored in mLot or mSNsList by
     * the product's tracking before applyProduct runs, so the first-product handler already sees
     * it. With a product, applyLot checks that the lot belongs to it.
     */
    private void handleLot(StockProductionLot lot, OnExpectedListener listener) {
        if (mProductData == null) {
            mView.showLoading();
            mRepository.loadProduct(lot.getProduct().getKey(), product -> {
                if(product.isSerialTracking()) {
                    mSNsList.add(lot);
                } else {
                    mLot = lot;
                }
                applyProduct(product, listener);
            }, mView::hideLoading);
        } else {
            applyLot(lot, listener);
        }
    }

    //endregion Scanned Result Receiver

    public void loadProduct(ErpId productIdPair, ErpIdPair lotIdPair,
                            StockLocation destLocation,
                            StockLocation srcLocation,
                            StockQuantPackage srcPackage,
                            Customer customer) {

        // Prefills the screen for one product, lot and set of locations, and does nothing once a
        // product is selected. verifyDecimalOnly only toggles decimals, so no quant dialog is
        // shown; getAvailableQty then computes availability and the count is set to 0.
        if (mProductData == null) {
            mView.showLoading();
            mRepository.loadProduct(productIdPair, productVariant -> {
                mProductData = productVariant;

                updateScanSearchRecordsConfig();

                mView.setProductIcon(mProductData);

                if(lotIdPair!=null) {

                    mLot = new StockProductionLot(lotIdPair);
                }

                if (!ValueHelper.isEmpty(mProductData.getUnitOfMeasure())) {
                    verifyDecimalOnly();
                }

                mDestinationLocation = destLocation;
                destinationLocationFromDestinationPackage = false;
                mSourceLocation = srcLocation;
                mSrcPackage = srcPackage;
                mCustomer = customer;

                getAvailableQty(() -> mView.setItemsCount((float) 0));

            }, mView::hideLoading);
        }

    }

    //region LOTS HANDLING

    public void applyLot(StockProductionLot lot) {
        applyLot(lot, onExpectedListener);
    }

    /**
     * Acts only on a lot of the selected product. Lot tracking: when lots drive the count,
     * rescanning the same lot adds one and a different lot restarts at 1, then availability is
     * reloaded. Serial tracking: each new serial is appended and the count becomes the serial
     * count; a repeated serial only shows a toast.
     */
    public void applyLot(StockProductionLot lot, OnExpectedListener onExpectedListener) {
        if(ValueHelper.equals(lot.getProduct(), mProductData)) {
            if (trackingBy("lot")) {
                boolean isApplied = false;
                if (incrementByScanningLot()) {
                    if(ValueHelper.eq(lot, mLot)) {
                        isApplied = setItemsCount(mView.getItemsCount() + 1);
                    } else {
                        isApplied = setItemsCount(1);
                    }
                }
                mLot = lot;
                if (onExpectedListener != null) {
                    onExpectedListener.onExpected(isApplied);
                }
                getAvailableQty();
            } else if (!mSNsList.contains(lot)) {
                mSNsList.add(lot);
                mView.setItemsCount(mSNsList.size());
                boolean isApplied = checkScannedMore();

                if (onExpectedListener != null) {
                    onExpectedListener.onExpected(isApplied);
                }
            } else {
                mView.showToast(R.string.serial_exist);
            }
        }

        updateScreenData();
    }

    /**
     * Runs only with a product, lot management enabled in the view and tracking by existing lots.
     * On success the new lot is reloaded, stored as mLot or appended to mSNsList, and quants for
     * product, location, owner and package are reloaded to recompute what is free.
     */
    private void createLot(String lotName, Date manufacturingDate, Date expirationDate) {
        if (mProductData != null
                && mView.isLotManagementEnable()
                && isProductTracking()) {
            mView.showLoading();
            WarehouseService.shared().createNewLot(lotName, mProductData,
                    manufacturingDate, expirationDate, new JsonResponseHandler<ErpNewRecordResponse>() {
                        @Override
                        public void onSuccess(ErpNewRecordResponse result) {
                            if (ValueHelper.isEmpty(result.getResult())) return;

                            mView.resetScanSearchResult(lotName);

                            mRepository.loadLot(result.getResult(), lot -> {
                                        if (trackingBy("lot")) {
                                            mLot = lot;
                                        } else {
                                            mSNsList.add(lot);
                                        }

                                        mRepository.loadQuants(getDomainForNewLot(),
                                                quantsList -> {

                                                    mView.hideLoading();

                                                    DoubleStream qtyForThisLot;
                                                    // Version 11 and higher: quantity of quants carrying
                                                    // a lot plus the reserved quantity of quants without
                                                    // one. Example: a lot quant of 4 and a lotless quant
                                                    // of 10 with 2 reserved → 6; with 14 on hand the
                                                    // available value becomes 8.
                                                    if (isV11andHigher()) {
                                                        qtyForThisLot = Stream.of(quantsList).mapToDouble(value -> {
                                                            if (!ValueHelper.isEmpty(value.getLot())) {
                                                                return value.getQuantity();
                                                            }
                                                            return value.getReservedQuantity();
                                                        });
                                                    } else {
                                                        // Older servers: sums quants whose lot differs from
                                                        // the new lot and that carry a reservation or some
                                                        // lot.
                                                        qtyForThisLot = Stream.of(quantsList)
                                                                .filter(value -> !ValueHelper.eq(value.getLot(), lot.getId())
                                                                        && (!ValueHelper.isEmpty(value.getReservationId()) || !ValueHelper.isEmpty(value.getLot())))
                                                                .mapToDouble(StockQuantity::getQuantity);
                                                    }

                                                    allAvailableQuants = calculateAllQtyForLocation(quantsList);
                                                    if(mProductData!=null) {
                                                        // Available quantity is the location total minus the
                                                        // lot-bound part just summed.
                                                        float qty = allAvailableQuants - (float) qtyForThisLot.sum();
                                                        mProductData.setAvailableQty(qty);
                                                        if(mSourceLocation!=null){
                                                            // Serial products set the count to the number of
                                                            // serials; other products take the whole available
                                                            // quantity only with autofill on.
                                                            if(trackingBy("serial") && !ValueHelper.isEmpty(mSNsList)){
                                                                setItemsCount(mSNsList.size());
                                                            }else if(mSettings.isAutofillItemQuantity()) {
                                                                setItemsCount(qty);
                                                            }
                                                        }
                                                    }

                                                    setQTYData();

                                                    updateScreenData();
                                                }, mView::hideLoading);
                                    },
                                    () -> {
                                    },
                                    mView::hideLoading
                            );
                        }

                        @Override
                        public void onFailure(Throwable throwable, String response) {
                            mView.hideLoading();
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            mView.hideLoading();
                        }
                    });
        }
    }

    /**
     * An empty name asks the repository for the default package name and then creates the package
     * with it.
     */
    public void createPackageWithName(String name) {
        if (ValueHelper.isEmpty(name)) {
            mView.showLoading();
            mRepository.getDefaultPackageName(this::createPackage, mView::hideLoading);
        } else {
            createPackage(name);
        }
    }

    /**
     * The created package becomes the destination package through applyDestinationPackage, built
     * from the server's new id and the given name.
     */
    private void createPackage(String name) {
        mView.showLoading();
        WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                mView.resetScanSearchResult(name);
                applyDestinationPackage(new ErpRecord(new ErpIdPair(response.getResult(), name)));
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    /**
     * Works like createPackage, but the new package is applied as a container around the
     * destination package; failures only show a toast.
     */
    public void createDestinationContainer(String name) {
        mView.showLoading();
        WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                mView.resetScanSearchResult(name);
                applyDestinationContainer(new ErpRecord(new ErpIdPair(response.getResult(), name)));
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mView.showToast(R.string.error_creating_package);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                mView.showToast(R.string.error_creating_package);
            }
        });
    }

    /**
     * An empty name makes the repository supply a default lot name first; the two dates are passed
     * on to createLot in the same positions.
     */
    public void applyManualLot(String name, Date expirationDate, Date alertDate) {
        if (ValueHelper.isEmpty(name)) {
            mView.showLoading();
            mRepository.getDefaultLotName(lotName -> {
                createLot(lotName, expirationDate, alertDate);
            }, mView::hideLoading);
        } else {
            createLot(name, expirationDate, alertDate);
        }
    }

    /**
     * Extra barcodes are loaded first so the product record carries them; onFinish is both the
     * success continuation and the repository's second callback, and the unit-of-measure load then
     * continues in processUnitOfMeasure.
     */
    private void verifyDecimal() {
        mView.showLoading();
        loadAdditionalBarcodes(() ->
                mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(),
                        this::processUnitOfMeasure, mView::hideLoading)
        );
    }

    /**
     * Only toggles the decimal numpad from the unit's rounding and starts no quant search, unlike
     * verifyDecimal. A rounding below 1, such as 0.01, means fractional quantities are allowed.
     */
    private void verifyDecimalOnly() {
        mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(),
                uom -> mView.setDecimalNumPadEnabled(uom.getRounding() < 1), () -> {});
    }

    /**
     * With no extra barcode ids, onFinish runs at once; otherwise the loaded barcodes are stored
     * on the product before onFinish runs.
     */
    private void loadAdditionalBarcodes(Runnable onFinish) {
        List barcodeId = mProductData != null ? mProductData.getFieldBarcodeIds() : null;
        if (!ValueHelper.isEmpty(barcodeId)) {
            mRepository.loadProductBarcodesMulti(barcodeId, barcodes -> {
                mProductData.setAdditionalBarcodes(barcodes);
                onFinish.run();
            }, onFinish);
        } else {
            onFinish.run();
        }
    }

    /**
     * Returns what OnExpectedListener expects: checkScannedMore's result after the count was set,
     * or true when canSetItemsCount refused the count, in which case the view's count is left
     * unchanged.
     */
    private boolean setItemsCount(float count) {
        if (canSetItemsCount(count)) {
            mView.setItemsCount(count);
            return checkScannedMore();
        }
        return true;
    }

    /**
     * No limit applies without product, source location or settings, or when moving more is
     * allowed. Otherwise a count above the available quantity is refused with one of three
     * warnings. Example: available 5, total 5, count 6 → "expected quantity exceeded"; available
     * 0, total 8 → "reserved by another operation"; total 0 → the missing-in-location warning.
     */
    private boolean canSetItemsCount(float count) {
        if (mProductData == null || mSourceLocation == null || mSettings == null
                || mSettings.isAllowMoveMore()) {
            return true;
        }
        float available = mProductData.getAvailableQty();
        if (count > available) {
            if (allAvailableQuants <= 0) {
                showProductMissingWarning();
            } else if (available <= 0) {
                mView.showWrongToast(R.string.warning_product_reserved_by_another_operation);
            } else {
                mView.showWrongToast(R.string.warning_expected_quantity_is_exceeded);
            }
            return false;
        }
        return true;
    }

    /**
     * Continuation of verifyDecimal: sets decimal input, stores the unit, searches quants as after
     * a product scan (which is when productApplyHandler gets run), and loads the product's
     * locations for the view.
     */
    private void processUnitOfMeasure(UnitOfMeasure uom) {
        mView.setDecimalNumPadEnabled(uom.getRounding() < 1);
        currentUom = uom;
        searchAvailableFromQuants(false, true);
        getInitialLocationsForProduct();
    }

    /**
     * Searches with getDomain(true, true), so an unchosen package or owner is filtered as "none"
     * instead of being left open.
     */
    private void searchAvailableFromQuantsForLotOrPackage(Runnable onAfterFinish) {
        searchAvailableFromQuants(false, false, true, onAfterFinish);
    }

    private void searchAvailableFromQuants(boolean isSearchForDest) {
        searchAvailableFromQuants(isSearchForDest, false);
    }

    private void searchAvailableFromQuants(boolean isSearchForDest, boolean isAfterProductScan) {
        searchAvailableFromQuants(isSearchForDest, isAfterProductScan, false, null);
    }

    /**
     * Collects the selections that would match existing stock, in the order package, owner, lot,
     * and picks the three-, two- or one-argument message by how many were found, or the generic
     * warning for none. Example: no package while some quant has one, and no lot while some quant
     * has one → two-argument message with package and lot.
     */
    private void showProductMissingWarning() {
        // if source location not defined
        if (mSourceLocation == null) {
            return;
        }

        List<String> missingScanCodes = new ArrayList<>(3);
        if (mSrcPackage == null && hasAvailableQuantsWithPackage) {
            missingScanCodes.add(mView.getString(R.string.label_package));
        }
        if (mCustomer == null && hasAvailableQuantsWithOwner) {
            missingScanCodes.add(mView.getString(R.string.label_owner));
        }
        if (mLot == null
                && ValueHelper.isEmpty(mSNsList)
                && isProductTracking()
                && hasAvailableQuantsWithLot) {

            missingScanCodes.add(mView.getString(R.string.lot_serial_sn));
        }

        if (missingScanCodes.size() == 3) {
            mView.showWrongToast(mView.getFormatString(
                    R.string.warning_product_missing_in_location_pls_scan_3_params,
                    missingScanCodes.get(0),
                    missingScanCodes.get(1),
                    missingScanCodes.get(2))
            );
        } else if (missingScanCodes.size() == 2) {
            mView.showWrongToast(mView.getFormatString(
                    R.string.warning_product_missing_in_location_pls_scan_2_params,
                    missingScanCodes.get(0),
                    missingScanCodes.get(1))
            );
        } else if (missingScanCodes.size() == 1) {
            mView.showWrongToast(mView.getFormatString(
                    R.string.warning_product_missing_in_location_pls_scan_1_param,
                    missingScanCodes.get(0))
            );
        } else {
            mView.showWrongToast(R.string.warning_product_missing_in_location);
        }
    }

    /**
     * Central quant search. Without source-location autofill, and when not searching a
     * destination, it only recomputes availability and warns. A destination search on version 13
     * goes through putaway rules. Otherwise up to two requests run, a broad one for
     * checkHasAvailableQuants and the main one, and onAllLoad processes them once both have
     * answered.
     */
    private void searchAvailableFromQuants(boolean isSearchForDest, boolean isAfterProductScan,
                                           boolean checkLotOrPackage, Runnable onAfterFinish) {
        if (mProductData == null) {
            mView.showSnackbar(R.string.putaway_scan_product_first);
            return;
        }

        // Without autofill the location is not picked from quants. Example: stock missing
        // everywhere → missing warning; stock present but fully reserved → reserved warning; no
        // warning when moving more is allowed.
        if (!mSettings.isAutoFillSrcLocation() && !isSearchForDest) {
            getAvailableQty(() -> {
                if (mProductData != null && mProductData.getAvailableQty() <= 0 && !isAllowMoveMore()) {
                    if (allAvailableQuants <= 0) {
                        showProductMissingWarning();
                    } else {
                        mView.showWrongToast(R.string.warning_product_reserved_by_another_operation);
                    }
                }
            });
            return;
        }

        if (isSearchForDest && mSourceLocation == null) {
            mView.showSnackbar(R.string.toast_transfer_no_source);
            return;
        }

        // Domain used for destination searches: all stock of the product in the warehouse company,
        // plus the configured location-type filter, with no location restriction.
        List<Object[]> quantsSearchDomain = Arrays.asList(
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        );
        mView.showLoading();
        if (isSearchForDest && ErpService.getInstance().isV13()) {
            loadQuantsPutaway(quantsSearchDomain,
                    (quants, rules) -> {
                if (processQuantsPutaway(quants, rules)) {
                    if (onAfterFinish != null) {
                        onAfterFinish.run();
                    }
                }
            }, mView::hideLoading);
        } else {
            // Each holder stays null until its request answers, then holds an Optional that is
            // empty on error, so onAllLoad can tell "not yet" from "failed" and proceeds only when
            // both are set.
            AtomicReference<Optional<List<StockQuantity>>> quantsResult = new AtomicReference<>();
            AtomicReference<Optional<List<StockQuantity>>> availableFromResult = new AtomicReference<>();
            Runnable onAllLoad = () -> {
                if (quantsResult.get() == null || availableFromResult.get() == null) {
                    return;
                }
                availableFromResult.get().ifPresent(this::checkHasAvailableQuants);
                quantsResult.get().ifPresent(quants -> {
                    if (processQuantsForLocation(quants, isSearchForDest, isAfterProductScan)) {
                        if (onAfterFinish != null) {
                            onAfterFinish.run();
                        }
                    }
                });
                mView.hideLoading();
            };

            if (isSearchForDest) {
                // A destination search needs no broad query, so its slot is filled at once and the
                // single main request completes the join.
                availableFromResult.set(Optional.empty());
                mRepository.loadQuants(quantsSearchDomain, quants -> {
                    quantsResult.set(Optional.ofNullable(quants));
                    onAllLoad.run();
                }, e -> {
                    quantsResult.set(Optional.empty());
                    onAllLoad.run();
                });
                return;
            } else {
                // The broad query runs only if a package, owner or lot could still narrow the
                // stock; its domain leaves those fields open so it sees every quant of the product
                // at the location.
                if ((mSrcPackage == null && isPackageButtonVisible())
                        || (mCustomer == null && isOwnerButtonVisible())
                        || (mLot == null || ValueHelper.isEmpty(mSNsList)) && isProductTracking()) {

                    List<Object[]> availableSearchDomain = new ArrayList<>();
                    if (mProductData != null) {
                        availableSearchDomain.add(OEDomain.eq("product_id", mProductData.getId()));
                    }
                    if (mSourceLocation != null) {
                        availableSearchDomain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
                    }
                    if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                        availableSearchDomain.add(OEDomain.in("company_id",
                                Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
                    }
                    availableSearchDomain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
                    mRepository.loadQuants(availableSearchDomain, quants -> {
                        availableFromResult.set(Optional.ofNullable(quants));
                        onAllLoad.run();
                    }, e -> {
                        availableFromResult.set(Optional.empty());
                        onAllLoad.run();
                    });
                } else {
                    // Filling the slot before the main request starts lets that request's callback
                    // alone complete the join.
                    availableFromResult.set(Optional.empty());
                }
            }

            // checkLotOrPackage forces "none" filters for an unchosen package and owner.
            List<Object[]> domain = checkLotOrPackage
                    ? getDomain(true, true)
                    : getDomain();

            mRepository.loadQuants(domain, quants -> {
                quantsResult.set(Optional.ofNullable(quants));
                onAllLoad.run();
            }, e -> {
                quantsResult.set(Optional.empty());
                onAllLoad.run();
            });
        }
    }

    /**
     * Fills the view's location suggestions with every location holding the product in the
     * warehouse company; errors are ignored.
     */
    private void getInitialLocationsForProduct() {
        List<Object[]> domain = Arrays.asList(
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        mRepository.loadQuants(domain, this::setInitialItemsForLocation, () -> {});
    }

    /**
     * Chains three loads: quants, the lots they reference (each lot's life-expiration date is
     * copied onto its quants for the dialog labels), then putaway rules for the product and
     * company. Any failure calls onAfterFinishAll.
     */
    private void loadQuantsPutaway(List<Object[]> quantsSearchDomain,
                                   BiConsumer<List<StockQuantity>, List<StockPutawayRule>> onAfterFinish,
                                   Runnable onAfterFinishAll) {
        mRepository.loadQuants(quantsSearchDomain, quants -> {
            List<ErpId> lotIds = Stream.of(quants)
                    .map(StockQuantity::getLot)
                    .withoutNulls()
                    .map(ErpIdPair::getKey)
                    .distinct()
                    .toList();
            mRepository.loadLots(lotIds, lots -> {
                Stream.of(lots).forEach(lot -> {
                   Stream.of(quants)
                           .filter(q -> ValueHelper.eq(q.getLot(), lot))
                           .forEach(q -> q.setExpirationDate(lot.getDateValue(StockProductionLot.getLifeExpirationDateField())));
                });

                List<Object[]> rulesDomain = Arrays.asList(
                        OEDomain.eq("product_id", mProductData.getId()),
                        OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey())
                );
                mRepository.loadPutawayRules(rulesDomain, rules -> onAfterFinish.accept(quants, rules), onAfterFinishAll);
            }, onAfterFinishAll);
        }, onAfterFinishAll);
    }

    /**
     * Empty result: warn, zero availability and total, drop the owner, and still run
     * productApplyHandler so a pending count update is resolved. Otherwise only positive quants
     * are kept; with a source location and no destination search processsedQuantsForOneLocation
     * takes over, else quants are grouped into dialog choices.
     */
    private boolean processQuantsForLocation(List<StockQuantity> quants,
                                             boolean isSearchForDest, boolean isAfterProductScan) {
        if (quants.isEmpty()) {
            if (isAllowMoveMore()) {
                mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            } else {
                showProductMissingWarning();
            }
            mProductData.setAvailableQty(0);
            allAvailableQuants = 0;
            mCustomer = null;
            if (productApplyHandler != null) {
                productApplyHandler.run();
            }
            updateScreenData();
            return false;
        }

        // Zero and negative quants are dropped before grouping, so they never appear as choices.
        List<StockQuantity> filteredQuants = Stream.of(quants)
                .filter(q -> q.getQuantity() > 0)
                .toList();

        setInitialItemsForLocation(filteredQuants);

        if (mSourceLocation != null && !isSearchForDest) {
            return processsedQuantsForOneLocation(filteredQuants, isAfterProductScan);
        }

        Optional<StockQuantity> quantOpt = Stream.of(filteredQuants).findFirst();
        if (!quantOpt.isPresent()) {
            mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            updateScreenData();
            return false;
        }
        resultQuant = new ArrayList<>();
        List<String> locationNames = new ArrayList<>();
        collectQuant(filteredQuants, resultQuant, locationNames, quantOpt.get());

        // Adds one choice per distinct combination of location, owner, package and lot;
        // collectQuant sums every quant of that combination into the label.
        for (StockQuantity fQuant : filteredQuants) {
            boolean isPresent = false;
            for (StockQuantity qQuant : resultQuant) {
                if (ValueHelper.eq(qQuant.getLocation(), fQuant.getLocation())
                        && ValueHelper.eq(fQuant.getOwner(), qQuant.getOwner())
                        && ValueHelper.eq(fQuant.getPackage(), qQuant.getPackage())
                        && ValueHelper.eq(fQuant.getLot(), qQuant.getLot())) {
                    isPresent = true;
                    break;
                }
            }
            if (isPresent) {
                continue;
            }
            collectQuant(filteredQuants, resultQuant, locationNames, fQuant);
        }

        // Applying a choice: a destination search sets destination location and package; a source
        // choice also adopts the quant's owner, package and lot, and recomputes available and
        // reserved quantity for that exact combination.
        Consumer<StockQuantity> processQuantConsumer = quant -> {
            if (isSearchForDest) {
                mDestinationLocation = new StockLocation(quant.getLocation());
                destinationLocationFromDestinationPackage = false;
                if (!ValueHelper.isEmpty(quant.getPackage())) {
                    mDestPackage = new StockQuantPackage(quant.getPackage());
                } else {
                    mDestPackage = null;
                }
            } else {
                mSourceLocation = new StockLocation(quant.getLocation());
                loadInitialQuantsForLocation();
                float available = calculateAvailableQty(filteredQuants, quant.getLocation(), new Customer(quant.getOwner()),
                        quant.getPackage(), new StockProductionLot(quant.getLot()));
                float reserved = calculateReservedQty(filteredQuants, quant.getLocation(), new Customer(quant.getOwner()),
                        new StockProductionLot(quant.getLot()), quant.getPackage());
                // The total was stored on the quant by collectQuant when the choice was built.
                allAvailableQuants = quant.getAllQuantForLocation();
                if (mSettings.isLotForLocation() && mLot == null) {
                    quantsForOneLocation = Stream.of(filteredQuants)
                            .filter(q -> ValueHelper.eq(q.getLocation(), quant.getLocation()))
                            .toList();
                }
                mCustomer = quant.getOwner() != null ? new Customer(quant.getOwner()) : null;
                mSrcPackage = quant.getPackage() != null ? new StockQuantPackage(quant.getPackage()) : null;
                mLot = quant.getLot() != null ? new StockProductionLot(quant.getLot()) : null;
                mView.setEnabledSrcLocationBtn(true);
                mProductData.setAvailableQty(available);
                mProductData.setReservedQty(reserved);
                mView.setEnabledDestLocationBtn(true);
                updateQtyAvailableQty();
            }
            if (productApplyHandler != null) {
                productApplyHandler.run();
            }
            updateScreenData();
        };
        // A single source choice is applied directly; several choices, or any destination search,
        // go through the dialog.
        if (locationNames.size() > 1 || isSearchForDest) {
            mView.showChooseRecordDialog(locationNames, R.string.many_places,
                    index -> processQuantConsumer.accept(resultQuant.get(index)), this::updateScreenData);
            return true;
        }

        processQuantConsumer.accept(resultQuant.get(0));
        return true;
    }

    /**
     * Works on quants already limited to the source location. Adopts the owner when all quants
     * share one, warns on the first negative quant, and computes available and reserved quantity
     * for the first quant's location and package with the current owner. Returns false when a
     * negative quant was found or nothing is available.
     */
    private boolean processsedQuantsForOneLocation(List<StockQuantity> quantList, boolean isStrict) {
        // The filter keeps only quants with neither owner nor package, and is applied only when
        // all four conditions hold.
        quantList = isStrict && mSettings.isAutoFillSrcLocation() &&
                mSourceLocation == null && mSrcPackage == null ?
                Stream.of(quantList)
                .filter(quantity -> isEmpty(quantity.getOwner())
                        && isEmpty(quantity.getPackage())).toList() : quantList;
        resultQuant = new ArrayList<>();
        resultQuant.addAll(quantList);
        if (mSettings.isLotForLocation() && mLot == null) {
            quantsForOneLocation = resultQuant;
        }
        boolean isSomeQtyIsNegative = false;
        // Example: owners A and A → owner A is applied; owners A and B, or A and none → the
        // current owner is left as it is.
        ErpIdPair oneOwner = getOneCustomer(quantList);
        if (oneOwner != null) {
            mCustomer = new Customer(oneOwner);
        }
        for (StockQuantity stockQuantity : quantList) {
            if (stockQuantity.getQuantity() < 0) {
                isSomeQtyIsNegative = true;
                mView.showWrongToast(mView.getFormatString(
                        R.string.negative_quants_internal_transfers,
                        mSourceLocation.getDisplayName(), mProductData.getDisplayName()));
                break;
            }
        }

        float avail = 0;
        float res = 0;

        allAvailableQuants = calculateAllQtyForLocation(quantList);
        if (!isEmpty(quantList)) {
            avail = calculateAvailableQty(quantList, quantList.get(0).getLocation(),
                    mCustomer, quantList.get(0).getPackage());
            res = calculateReservedQty(quantList, quantList.get(0).getLocation(),
                    mCustomer, new StockProductionLot(quantList.get(0).getLot()), quantList.get(0).getPackage());
            if (avail <= 0) {
                isSomeQtyIsNegative = true;
                // Moving more is allowed: with no owner only a warning is shown; with an owner,
                // the owner is dropped and quantities are recomputed for unowned quants without a
                // package.
                if (isAllowMoveMore()) {
                    if (mCustomer == null) {
                        mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, quantList.get(0).getProduct().getValue()));
                    } else {
                        mView.showWrongToast(mView.getFormatString(R.string.no_quants_product_owner,
                                quantList.get(0).getProduct().getValue(), mCustomer.getName()));
                        mCustomer = null;
                        avail = calculateAvailableQty(quantList, quantList.get(0).getLocation(), mCustomer, null);
                        res = calculateReservedQty(quantList, quantList.get(0).getLocation(),
                                mCustomer, new StockProductionLot(quantList.get(0).getLot()), null);
                    }
                } else {
                    if (allAvailableQuants <= 0) {
                        mView.showWrongToast(R.string.warning_product_missing_in_location);
                    } else {
                        mView.showWrongToast(R.string.warning_product_reserved_by_another_operation);
                    }
                }
            }
        }

        // Stored before productApplyHandler runs, since that handler reads the product's available
        // quantity.
        mProductData.setAvailableQty(avail);
        mProductData.setReservedQty(res);

        if (productApplyHandler != null) {
            productApplyHandler.run();
        }
        if (mProductData != null && mSourceLocation != null &&
                mSettings.isAutofillItemQuantity()) {
            setItemsCount(avail);
        }
        updateScreenData();
        return !isSomeQtyIsNegative;
    }

    /**
     * Collects products with positive stock at the source location, each once, into
     * initialProductIds and into the view's product suggestions. The set is created lazily and not
     * cleared here, so ids from an earlier location stay until onCancel clears it.
     */
    private void loadInitialQuantsForLocation() {
        List<Object[]> domain = asList(
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                OEDomain.eq("location_id", mSourceLocation.getId()),
                getLocationTypeForSearchQuants());
        mRepository.loadQuants(domain, result -> {
            List<ErpIdPair> productList = new ArrayList<>(result.size());
            for (StockQuantity quantity : result) {
                ErpIdPair product = quantity.getProduct();
                if (isEmpty(product)) {
                    continue;
                }
                if (quantity.getQuantity() <= 0) {
                    continue;
                }
                if (initialProductIds == null) {
                    initialProductIds = new HashSet<>(result.size());
                }
                if (initialProductIds.add(product.getKey())) {
                    productList.add(product);
                }
            }
            mView.setInitialItemsForProduct(productList);
        }, () -> {});
    }

    /**
     * Sums free stock over quants matching location, owner and package, with any lot. Version 11
     * and higher: quantity minus reserved quantity; older servers: full quantity of quants without
     * a reservation. Example on version 11: quants 10 (3 reserved) and 5 → 12.
     */
    private float calculateAvailableQty(List<StockQuantity> quantList, final ErpIdPair srcLoc, final Customer owner, final ErpIdPair pack) {
        float avail = 0;
        for (StockQuantity quantity : quantList) {
            if (ValueHelper.eq(srcLoc, quantity.getLocation()) && ValueHelper.eq(quantity.getOwner(), owner) && ValueHelper.eq(quantity.getPackage(), pack)) {
                if (isV11andHigher()) {
                    avail += quantity.getQuantity() - quantity.getReservedQuantity();
                } else {
                    if (quantity.getReservationId() == null) {
                        avail += quantity.getQuantity();
                    }
                }
            }
        }
        return avail;
    }

    /**
     * Same sum as above, but the lot must match as well.
     */
    private float calculateAvailableQty(List<StockQuantity> quantList, final ErpIdPair srcLoc, final Customer owner, final ErpIdPair pack, final StockProductionLot lot) {
        float avail = 0;
        for (StockQuantity quantity : quantList) {
            if (ValueHelper.eq(srcLoc, quantity.getLocation())
                    && ValueHelper.eq(quantity.getOwner(), owner)
                    && ValueHelper.eq(quantity.getPackage(), pack)
                    && ValueHelper.eq(quantity.getLot(), lot)) {
                if (isV11andHigher()) {
                    avail += quantity.getQuantity() - quantity.getReservedQuantity();
                } else {
                    if (quantity.getReservationId() == null) {
                        avail += quantity.getQuantity();
                    }
                }
            }
        }
        return avail;
    }

    /**
     * Version 11 and higher: reserved quantity of matching quants; older servers: quantity minus
     * available quantity, only for quants carrying a reservation id.
     */
    private float calculateReservedQty(List<StockQuantity> quantList, final ErpIdPair srcLoc, final Customer owner, final StockProductionLot lot, final ErpIdPair pack) {
        float res = 0;
        for (StockQuantity quantity : quantList) {
            if (ValueHelper.eq(srcLoc, quantity.getLocation()) && ValueHelper.eq(quantity.getOwner(), owner) && ValueHelper.eq(quantity.getPackage(), pack) && ValueHelper.eq(quantity.getLot(), lot)) {
                if (ErpService.getInstance().isV11AndHigher()) {
                    res += quantity.getReservedQuantity();
                } else {
                    if (quantity.getReservationId() != null) {
                        res += quantity.getQuantity() - quantity.getAvailableQty();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Adds one dialog choice: a label with location, free and total quantity for the quant's
     * combination, followed by package, owner and lot lines when present. The total is also stored
     * on the quant, where the choice consumer reads it.
     */
    private void collectQuant(List<StockQuantity> quantList, List<StockQuantity> quants, List<String> labels, final StockQuantity quantity) {
        float availableQty = calculateAvailableQty(quantList, quantity.getLocation(), quantity.getOwner() != null ?
                        new Customer(quantity.getOwner()) : null, quantity.getPackage(),
                quantity.getLot() != null ? new StockProductionLot(quantity.getLot()) : null);
        float allQuantForLocation = calculateAllQty(quantList, quantity.getLocation(), quantity.getOwner(), quantity.getPackage(), quantity.getLot());
        quantity.setAllQuantForLocation(allQuantForLocation);
        String s = mView.getFormatString(R.string.qty_on_hand_available
                , quantity.getLocation().getValue(), String.valueOf(availableQty), String.valueOf(allQuantForLocation));
        if (!isEmpty(quantity.getPackage()) && !isEmpty(quantity.getPackage().getValue())) {
            s += "\n" + mView.getFormatString(R.string.package_format, quantity.getPackage().getValue());
        }

        if (!isEmpty(quantity.getOwner()) && !isEmpty(quantity.getOwner().getValue())) {
            s += "\n" + mView.getFormatString(R.string.owner_format
                    , quantity.getOwner().getValue());
        }

        if (!isEmpty(quantity.getLot()) && !isEmpty(quantity.getLot().getValue())) {
            s += "\n" + mView.getFormatString(R.string.lot_format
                    , quantity.getLot().getValue());
        }
        labels.add(s);
        quants.add(quantity);
    }

    /**
     * Putaway variant: a lot-tracked quant is its own entry with its own quantity and available
     * quantity, others are summed over their combination. Locations named by a putaway rule get
     * the putaway label, and the expiration line uses a different label from version 14.
     */
    private void collectQuantPutaway(List<StockQuantity> quantList, List<StockPutawayRule> putawayRules
            , List<StockQuantity> quants, List<String> labels, final StockQuantity quantity) {
        float allQtyForLocation = quantity.isLotTracking()
                ? quantity.getQuantity() : calculateAllQty(quantList, quantity.getLocation(), quantity.getOwner(), quantity.getPackage(), quantity.getLot());
        float availableQty = quantity.isLotTracking()
                ? quantity.getAvailableQty() : calculateAvailableQty(quantList, quantity.getLocation(), quantity.getOwner() != null ?
                        new Customer(quantity.getOwner()) : null,
                quantity.getPackage(),
                quantity.getLot() != null ? new StockProductionLot(quantity.getLot()) : null);

        quantity.setAllQuantForLocation(allQtyForLocation);

        String s;
        if (!isEmpty(putawayRules) &&
                putawayRules.stream()
                .anyMatch(rule -> isRuleForLocation(quantity, rule))) {
            s = mView.getFormatString(R.string.qty_on_hand_available_putaway
                    , quantity.getLocation().getValue(), String.valueOf(availableQty), String.valueOf(allQtyForLocation));
        } else {
            s = mView.getFormatString(R.string.qty_on_hand_available
                    , quantity.getLocation().getValue(), String.valueOf(availableQty), String.valueOf(allQtyForLocation));
        }

        if (quantity.isLotTracking() && !isEmpty(quantity.getLot()) && !isEmpty(quantity.getLot().getValue())) {
            s += "\n" + mView.getFormatString(R.string.format_lot_number, quantity.getLot().getValue());
        }

        if (quantity.getExpirationDate() != null) {

            s += "\n" + mView.getFormatString(
                    ErpService.getInstance().isV14AndHigher()
                            ? R.string.expiration_date_format
                            : R.string.best_before_format_3,
                    mView.applyDateTranslation(quantity.getExpirationDate(), ErpFieldType.DATE_TIME)
            );
        }

        if (!isEmpty(quantity.getPackage()) && !isEmpty(quantity.getPackage().getValue())) {
            s += "\n" + mView.getFormatString(R.string.package_format, quantity.getPackage().getValue());
        }

        if (!isEmpty(quantity.getOwner()) && !isEmpty(quantity.getOwner().getValue())) {
            s += "\n" + mView.getFormatString(R.string.owner_format
                    , quantity.getOwner().getValue());
        }
        labels.add(s);
        quants.add(quantity);
    }

    static boolean isRuleForLocation(StockQuantity quantity, StockPutawayRule rule) {
        return ValueHelper.eq(rule.getOutLocation(), quantity.getLocation());
    }

    /**
     * Total on-hand for one exact location, owner, package and lot combination, reservations
     * ignored.
     */
    private float calculateAllQty(List<StockQuantity> quantList, final ErpIdPair srcLoc
            , final ErpIdPair owner, final ErpIdPair pack, final ErpIdPair lot) {
        return (float) Stream.of(quantList)
                .filter(quantity -> ValueHelper.eq(srcLoc, quantity.getLocation())
                        && ValueHelper.eq(quantity.getOwner(), owner)
                        && ValueHelper.eq(quantity.getPackage(), pack)
                        && ValueHelper.eq(quantity.getLot(), lot))
                .mapToDouble(StockQuantity::getQuantity).sum();

    }

    /**
     * Total on-hand over the whole list, reservations ignored; allAvailableQuants is set from it.
     */
    private float calculateAllQtyForLocation(List<StockQuantity> quantList) {
        return (float) Stream.of(quantList)
                .mapToDouble(StockQuantity::getQuantity).sum();

    }

    /**
     * Returns the owner shared by every quant, which is null when all are unowned; also null when
     * owners differ or the list is empty.
     */
    private ErpIdPair getOneCustomer(List<StockQuantity> quantList) {
        if (isEmpty(quantList)) {
            return null;
        }
        ErpIdPair firstOwner = quantList.get(0).getOwner();
        for (StockQuantity quant: quantList) {
            if (!ValueHelper.eq(firstOwner, quant.getOwner())) {
                return null;
            }
        }
        return firstOwner;
    }

    /**
     * Builds the putaway choice dialog: positive quants grouped per location, owner, package and
     * lot, and putaway rule locations moved or added to the top. The choice sets the destination
     * location and package.
     */
    private boolean processQuantsPutaway(List<StockQuantity> quantList, List<StockPutawayRule> putawayRules) {
        quantList = Stream.of(quantList).filter(quantity -> quantity.getQuantity() > 0).toList();

        if (quantList.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            return false;
        }
        ArrayList<StockQuantity> quants = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // short locations instead of full names
        if (mView.showShortLocationNamesEnabled()) {
            // With short names enabled, location names on quants and rules are cut to the part
            // after the last '/'. Example: "WH/Stock/Shelf 2" → "Shelf 2".
            for (StockQuantity quantity : quantList) {
                ErpIdPair location = quantity.getLocation();
                if (isEmpty(location)) {
                    continue;
                }
                quantity.put("location_id", new ErpIdPair(
                        location.getKey(),
                        ValueHelper.substringAfterLast(location.getValue(), '/')
                ));
            }

            for (StockPutawayRule rule : putawayRules) {
                ErpIdPair location = rule.getOutLocation();
                if (isEmpty(location)) {
                    continue;
                }
                rule.put("location_out_id", new ErpIdPair(
                        location.getKey(),
                        ValueHelper.substringAfterLast(location.getValue(), '/')
                ));
            }
        }

        // Sorted by the (possibly shortened) location name, so the grouped choices come out
        // alphabetically.
        quantList = Stream.of(quantList).sortBy(stockQuantity -> stockQuantity.getLocation().getValue()).toList();
        collectQuantPutaway(quantList, putawayRules, quants, labels, quantList.get(0));
        boolean found;
        for (StockQuantity mStockQuant : quantList) {
            found = false;
            for (StockQuantity putaway : quants) {
                // Grouping key is location, owner, package and lot, but the lot is ignored when
                // neither quant is lot-tracked.
                if (ValueHelper.eq(putaway.getLocation(), mStockQuant.getLocation()) &&
                        ValueHelper.eq(mStockQuant.getOwner(), putaway.getOwner()) &&
                        ValueHelper.eq(mStockQuant.getPackage(), putaway.getPackage()) &&
                        (ValueHelper.eq(mStockQuant.getLot(), putaway.getLot())
                                || !mStockQuant.isLotTracking() && !putaway.isLotTracking())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                collectQuantPutaway(quantList, putawayRules, quants, labels, mStockQuant);
            }
        }

        // Rule locations are handled in descending name order and each is moved or inserted at
        // index 0, so they end up ascending at the top. Example: rules for B and A → B goes first,
        // then A in front of it → A, B, then the other entries.
        putawayRules.stream()
                .map(StockPutawayRule::getOutLocation)
                .sorted((o0, o1) -> o1.getValue().compareTo(o0.getValue()))
                .forEach(location -> addPlaceholderForLocation(quants, labels, location));

        // A placeholder entry has no package, so choosing it clears the destination package.
        mView.showChooseRecordDialog(labels, R.string.locations_product_placed
                , integer -> {
                    mDestinationLocation = new StockLocation(quants.get(integer).getLocation());
                    if (quants.get(integer).getPackage() != null) {
                        mDestPackage = new StockQuantPackage(quants.get(integer).getPackage());
                    } else {
                        mDestPackage = null;
                    }
                    mDestinationLocation = new StockLocation(quants.get(integer).getLocation());
                    destinationLocationFromDestinationPackage = false;
                    updateScreenData();
                }, () -> {
                });
        return true;
    }

    /**
     * Quants already listed for the rule's location are moved to the front together with their
     * labels; otherwise an empty quant carrying only the location is inserted at the front with a
     * putaway-rule label.
     */
    private void addPlaceholderForLocation(ArrayList<StockQuantity> quants, List<String> labels, ErpIdPair location) {
        List<IntPair<StockQuantity>> samePairList = Stream.of(quants)
                .indexed()
                .filter(pair -> ValueHelper.eq(location, pair.getSecond().getLocation()))
                .toList();

        if (!samePairList.isEmpty()) {
            for (IntPair<StockQuantity> samePair : samePairList) {
                // Move the record to top
                String label = labels.get(samePair.getFirst());
                labels.remove(samePair.getFirst());
                labels.add(0, label);
                quants.remove(samePair.getSecond());
                quants.add(0, samePair.getSecond());
            }
            return;
        }

        // Add new
        StockQuantity stockQuantity = new StockQuantity();
        stockQuantity.put("location_id", location);
        quants.add(0, stockQuantity);
        labels.add(0, mView.getFormatString(R.string.qty_putaway_rule, location.getValue()));
    }

    /**
     * Until a warehouse with an internal picking type is chosen, every item is swallowed by
     * returning true without action. Returns false only for ids it does not handle.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (intTypeId == null) {
            return true;
        }
        if (itemId == R.id.settings) {
            mView.event("setting");
            mView.transferToSettingsScreen();
            return true;
        }
        if (itemId == R.id.menu_keyboard) {
            mView.openHideKeyboard();
            mView.invalidateOptionsMenu();
            mView.event(Events.getKeyboardEvent(mView.getVisibilityNumpad()));
            return true;
        }

        if (itemId == R.id.menu_putaway) {
            mView.event("putaway");
            searchAvailableFromQuants(true);
            return true;
        }

        if (itemId == R.id.menu_moves_history) {
            openProductHistory();
            return true;
        }

        if (itemId == R.id.menu_unpack) {
            Events.eventInternalTransfer("unpack");
            unpack();
            return true;
        }
        if (itemId == R.id.menu_note) {
            mView.showLogNoteDialog(logNote -> this.logNote = logNote);
            return true;
        }
        if (itemId == R.id.menu_print) {
            if (mProductData != null) {
                mView.printDefaultLabel(mProductData.getId().longValue());
                Events.eventInternalTransfer("print");
            }
            return true;
        }
        if (itemId == R.id.menu_add_to_container) {
            addToContainer();
            return true;
        }
        return false;
    }

    private void addToContainer() {
        Events.eventInternalTransfer("menu_add_to_container");
        showDestinationContainerDialog();
    }

    /**
     * Offers the current outermost destination container as the preselected entry, or no entry.
     */
    public void showDestinationContainerDialog() {
        mView.showDestinationContainerDialog(mDestContainer != null ?
                Collections.singletonList(new ErpIdPair(mDestContainer)) : null);
    }

    /**
     * Records the container locally instead of writing it: it becomes the container of the current
     * outermost container, or of the destination package when there is none, and the chain is
     * rebuilt. Example: P already in C1, applying C2 → pending {C1: C2}, chain [P, C1, C2].
     * Ignored without support, destination package or id, or when it already is the outermost
     * container.
     */
    public void applyDestinationContainer(ErpRecord containerRecord) {
        if (!isDestinationContainerSupported()
                || mDestPackage == null || containerRecord.getId() == null) {
            return;
        }
        if (mDestContainer != null && ValueHelper.eq(mDestContainer.getId(),
                containerRecord.getId())) {
            return;
        }
        ErpId dPackageId = ((mDestContainer != null) ? mDestContainer : mDestPackage).getId();
        mPendingDestContainers.put(dPackageId, new StockQuantPackage(containerRecord));
        updateDestinationContainer();
        updateScreenData();
    }

    /**
     * A pending link is only removed locally. A link that already exists on the server is cleared
     * by writing false to the inner package's package_dest_id, after which the destination package
     * is reloaded.
     */
    private void clearDestinationContainer() {
        if (mDestPackage == null || mDestContainer == null ||
                mPackageInDestContainer == null) {
            return;
        }
        if (mPendingDestContainers.remove(mPackageInDestContainer) != null) {
            updateDestinationContainer();
            updateScreenData();
        } else {
            setPackageContainer(mPackageInDestContainer, false);
        }
    }

    /**
     * Every pending entry naming the container, as key or as value, is removed before the
     * container is deleted on the server and the destination package reloaded.
     */
    private void deleteDestinationContainer() {
        if (mDestPackage != null && mDestContainer != null) {
            ErpId containerId = mDestContainer.getId();
            mPendingDestContainers.remove(containerId);
            mPendingDestContainers.values().removeIf(container -> ValueHelper.eq(container.getId(), containerId));
            mView.showLoading();
            mRepository.deletePackage(containerId,
                    () -> reloadDestinationPackage(mDestPackage.getId()),
                    () -> mView.hideLoading());
        }
    }

    /**
     * Replacing mDestPackage with the server record lets updateDestinationContainer rebuild the
     * chain from the server's container data.
     */
    private void reloadDestinationPackage(ErpId packageId) {
        mRepository.loadPackage(packageId, ContainerType.DESTINATION_CONTAINER, destPackage -> {
            this.mDestPackage = destPackage;
            updateDestinationContainer();
            mView.hideLoading();
            updateScreenData();
        }, () -> {
            mView.hideLoading();
            updateScreenData();
        });
    }

    /**
     * Writes the package's package_dest_id; false unlinks it from its container.
     */
    private void setPackageContainer(ErpId packageId, Object containerValue) {
        ErpRecord record = new ErpRecord();
        record.put("package_dest_id", containerValue);
        mView.showLoading();
        mRepository.updateModel(StockQuantPackage.getModel(), packageId, record,
                () -> reloadDestinationPackage(mDestPackage.getId()),
                () -> mView.hideLoading());
    }

    /**
     * Loads the destination package in destination-container mode only when containers are
     * supported, to replace its display name.
     */
    private void loadDestPackageChainName() {
        ErpId destPackageId = mDestPackage != null && isDestinationContainerSupported() ? mDestPackage.getId() : null;
        if (destPackageId == null) {
            return;
        }
        mRepository.loadPackage(destPackageId, ContainerType.DESTINATION_CONTAINER, loadedPackage -> {
            // Apply the name only if the destination package hasn't changed meanwhile
            if (mDestPackage != null && ValueHelper.eq(mDestPackage.getId(), destPackageId)
                    && !ValueHelper.isEmpty(loadedPackage.getDisplayName())) {
                mDestPackage.put("display_name", loadedPackage.getDisplayName());
                updateScreenData();
            }
        }, () -> {});
    }

    private StockQuantPackage getContainerOf(StockQuantPackage quantPackage) {
        if (quantPackage != null && isDestinationContainerSupported()) {
            return quantPackage.getContainer();
        }
        return null;
    }

    private StockQuantPackage getOutermostContainerOf(StockQuantPackage quantPackage) {
        if (quantPackage != null && isDestinationContainerSupported()) {
            return quantPackage.getOutermostContainer();
        }
        return null;
    }

    /**
     * Rebuilds the chain from scratch. The first container comes from a pending link or the
     * package record; loadOuterContainer then walks outward one level at a time. Example: P
     * pending in C1, C1 in C2 on the server → chain [P, C1, C2] with names in the same order.
     */
    private void updateDestinationContainer() {
        mDestContainer = getPendingOrServerContainerOf(mDestPackage);
        mPackageInDestContainer = mDestContainer != null ? mDestPackage.getId() : null;
        mDestPackageChain.clear();
        mDestPackageChainNames.clear();
        if (mDestContainer != null) {
            mDestPackageChain.add(mDestPackage.getId());
            mDestPackageChain.add(mDestContainer.getId());
            mDestPackageChainNames.add(mDestPackage.getOwnName());
            mDestPackageChainNames.add(mDestContainer.getOwnName());
            Set<ErpId> visitedIds = new HashSet<>();
            visitedIds.add(mDestPackage.getId());
            loadOuterContainer(visitedIds);
        }
    }

    private void loadOuterContainer(Set<ErpId> visitedIds) {
        ErpId containerId = mDestContainer.getId();
        // stop on cycles
        if (!visitedIds.add(containerId)) {
            return;
        }
        // A pending link for this container is used without a request; otherwise the container is
        // loaded, and a response is ignored if the outermost container has changed meanwhile.
        StockQuantPackage pendingContainer = mPendingDestContainers.get(containerId);
        if (pendingContainer != null) {
            putIntoOuterContainer(containerId, pendingContainer, visitedIds);
            return;
        }
        mRepository.loadPackage(containerId, ContainerType.DESTINATION_CONTAINER, loadedContainer -> {
            if (mDestContainer != null && ValueHelper.eq(mDestContainer.getId(), containerId)) {
                StockQuantPackage outerContainer = getContainerOf(loadedContainer);
                if (outerContainer != null) {
                    putIntoOuterContainer(containerId, outerContainer, visitedIds);
                }
            }
        }, () -> {});
    }

    private void putIntoOuterContainer(ErpId innerPackageId, StockQuantPackage outerContainer, Set<ErpId> visitedIds) {
        if (addOuterContainer(innerPackageId, outerContainer)) {
            loadOuterContainer(visitedIds);
        }
    }

    /**
     * Refuses a container already in the chain, which together with visitedIds stops loops. The
     * parameters have the same names as the fields they assign.
     */
    private boolean addOuterContainer(ErpId mPackageInDestContainer, StockQuantPackage mDestContainer) {
        if (mDestPackageChain.contains(mDestContainer.getId())) {
            return false;
        }
        this.mDestContainer = mDestContainer;
        this.mPackageInDestContainer = mPackageInDestContainer;
        mDestPackageChain.add(mDestContainer.getId());
        mDestPackageChainNames.add(mDestContainer.getOwnName());
        updateScreenData();
        return true;
    }

    /**
     * Pending links win over the container stored on the server record.
     */
    private StockQuantPackage getPendingOrServerContainerOf(StockQuantPackage quantPackage) {
        if (quantPackage != null && isDestinationContainerSupported()) {
            StockQuantPackage pendingContainer = mPendingDestContainers.get(quantPackage.getId());
            if (pendingContainer != null) {
                return pendingContainer;
            }
            return getContainerOf(quantPackage);
        }
        return null;
    }

    /**
     * Offers two actions on the outermost container: unlink it (clearDestinationContainer) or
     * delete it (deleteDestinationContainer).
     */
    public void editDestinationContainer() {
        if (mDestContainer == null) {
            return;
        }
        Events.eventInternalTransfer("manage_dest_container_dialog");
        mView.showEditPackageDialog(mView.getFormatString(R.string.manage_package, mDestContainer.getName()),
                this::clearDestinationContainer, this::deleteDestinationContainer);
    }

    /**
     * Posts the note as a message on the stock.picking record; only success is handled, to record
     * an analytics event.
     */
    private void addLogNote(ErpId pickingId, String note) {
        if (ValueHelper.isEmpty(note)) {
            return;
        }
        ErpService.getInstance().getDataService()
                .postMessage(pickingId, "stock.picking", note, new JsonResponseHandler<ErpGenericResponse<ErpId>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpId> response) {
                Events.eventInternalTransfer("log_note");
            }
        });
    }

    /**
     * Unpacking needs both a source package and a source location; otherwise the user is told to
     * scan the source package.
     */
    private void unpack() {
        if (mSrcPackage != null && mSourceLocation != null) {
            mView.showConfirmDialog(R.string.unpack_label, mView.getFormatString(R.string.confirm_unpack_message),
                    this::unpackAction);
            return;
        }
        mView.showToast(R.string.scan_src_package_toast);
    }

    /**
     * After the server unpacks the package, a toast names package and location and onCancel resets
     * the screen.
     */
    private void unpackAction() {
        mView.event("unpackAction");
        mView.showLoading();
        mRepository.unpackAction(mSrcPackage.getId(), () -> {
            mView.showToast(mView.getFormatString(R.string.package_was_unpacked, mSrcPackage.getDisplayName(),
                    mSourceLocation.getDisplayName()));
            onCancel();
        }, () -> mView.hideLoading());
    }

    private void openProductHistory() {
        if (mProductData != null) {
            mView.transferToMoveHistoryScreen(mProductData);
            return;
        }
        mView.showToast(R.string.toast_transfer_no_product);
    }

    /**
     * Restricts package search to the source location once one is set.
     */
    public Object[] getSourcePackageDomain() {
        if (mSourceLocation != null) {
            return new Object[] { OEDomain.eq("location_id", mSourceLocation.getId()) };
        } else {
            return new Object[] {};
        }
    }

    /**
     * Container candidates exclude the destination package and the inner part of its chain, and
     * take the destination location into account when one is set.
     */
    public Object[] getDestinationContainerDomain() {
        ErpId destPackageId = mDestPackage != null ? mDestPackage.getId() : null;
        List<ErpId> destPackageChainBelowContainer = getDestPackageChainBelowContainer();
        ErpId destLocationId = mDestinationLocation != null ? mDestinationLocation.getId() : null;

        return StockQuantPackage.getDestinationContainerDomain(destPackageId, destPackageChainBelowContainer, destLocationId);
    }

    /**
     * With a destination package and container support, a scanned destination package is treated
     * as a container candidate; the packages of the chain, the destination package itself and the
     * source package are excluded.
     */
    public Object[] getDestinationPackageScanDomain() {
        if (!isDestinationContainerToApply()) {
            return getDestinationPackageDomain();
        }

        // Exclude the packages already in the destination chain and the source package
        Set<ErpId> hiddenPackageIds = new LinkedHashSet<>(mDestPackageChain);
        hiddenPackageIds.add(mDestPackage.getId());
        if (mSrcPackage != null) {
            hiddenPackageIds.add(mSrcPackage.getId());
        }

        ErpId destPackageId = mDestPackage.getId();
        List<ErpId> destPackageChainBelowContainer = getDestPackageChainBelowContainer();
        ErpId destLocationId = mDestinationLocation != null ? mDestinationLocation.getId() : null;

        return StockQuantPackage.getDestinationContainerScanDomain(destPackageId, destPackageChainBelowContainer, destLocationId, hiddenPackageIds);
    }

    /**
     * The chain without its outermost container; the inner packages cannot become containers
     * again.
     */
    private List<ErpId> getDestPackageChainBelowContainer() {
        List<ErpId> packageIdChainBelowContainer = new ArrayList<>(mDestPackageChain);
        if (mDestContainer != null) {
            packageIdChainBelowContainer.remove(mDestContainer.getId());
        }
        return packageIdChainBelowContainer;
    }

    /**
     * The two leading "|" operators combine the three following terms with OR in prefix form:
     * packages at the destination location (or, without one, internal locations), packages without
     * a location, and the source package.
     */
    public Object[] getDestinationPackageDomain() {
        if (mDestinationLocation != null) {
            // Allow packages in the location, packages without a location, and the source package
            return new Object[] {
                    "|", "|",
                        OEDomain.eq("location_id", mDestinationLocation.getId()),
                        OEDomain.eq("location_id", false),
                        mSrcPackage != null ?
                                OEDomain.eq("id", mSrcPackage.getId())
                                : OEDomain.eq("id", false),
            };
        } else {
            return new Object[] {
                    "|", "|",
                    OEDomain.eq("location_id", false),
                    mSrcPackage != null ?
                            OEDomain.eq("id", mSrcPackage.getId())
                            : OEDomain.eq("id", false),
                    OEDomain.eq("location_id.usage", LocationType.INTERNAL.getValue())
            };
        }
    }

    public boolean isWarehouseSelected() {
        return intTypeId != null;
    }

    /**
     * && binds tighter than ||: asks to save when source, product and a positive count are set, or
     * when a move was already built. Returns true when it takes over the back action.
     */
    public boolean onBackPressed() {
        if (mSourceLocation != null && mProductData != null && getQTY() > 0.0F || stockMoveToTransfer != null) {
            askSaveTransfer();
            return true;
        }
        return false;
    }

    /**
     * Saving without a destination location first loads the picking type's default destination; a
     * count failing checkIncorrectCount asks for confirmation before moving. popBackStack is false
     * on every path.
     */
    private void askSaveTransfer() {
        Runnable cancelTransfer = () -> {
            onCancel();
            mView.onBack();
        };
        Runnable saveTransfer = () -> {
            // startToMove(false) ends in confirmMove(false), which creates the picking and only
            // saves it, without validation.
            Runnable move = () -> {
                if (mProductData != null && checkIncorrectCount()) {
                    askConfirmIncorrectCount(false);
                    return;
                }
                startToMove(false);
            };
            if (mDestinationLocation == null) {
                getDefaultData(move);
                return;
            }
            move.run();
        };
        switch (mSettings.askSaveInternalTransfer()) {
            case "cancel transfer":
                cancelTransfer.run();
                return;
            case "save transfer":
                saveTransfer.run();
                return;
            default:
                mView.showConfirmDialog(R.string.delete_of_all_scanned_items, R.string.going_to_exit_transfer,
                        cancelTransfer, saveTransfer);
        }
    }

    /**
     * Unlike getDomain, owner and package are always constrained, to the chosen one or to none,
     * while the lot is left open so the sum covers every lot at the location.
     */
    private List<Object[]> getDomainForNewLot() {
        List<Object[]> domain = new ArrayList<>();
        if (mProductData != null) {
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        if (mSourceLocation != null) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }
        if (mCustomer != null) {
            domain.add(OEDomain.eq("owner_id", mCustomer.getId()));
        } else {
            domain.add(OEDomain.eq("owner_id", false));
        }
        if (mSrcPackage != null) {
            domain.add(OEDomain.eq("package_id", mSrcPackage.getId()));
        } else {
            domain.add(OEDomain.eq("package_id", false));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    private List<Object[]> getDomain() {
        return getDomain(false, false);
    }

    /**
     * Builds the main quant filter from the selections. An unchosen owner or package is left open
     * only while autofill of the source location is on, isTransferFromQI() is false and the caller
     * did not ask to remove it; otherwise it is restricted to none. Example: autofill off and no
     * package → package_id = false.
     */
    private List<Object[]> getDomain(boolean shouldRemovePackageId, boolean shouldRemoveOwner) {
        List<Object[]> domain = new ArrayList<>();
        if (mProductData != null) {
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        if (mSourceLocation != null) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }
        if (mCustomer != null) {
            domain.add(OEDomain.eq("owner_id", mCustomer.getId()));
        } else if (shouldRemoveOwner || !mSettings.isAutoFillSrcLocation() || mView.isTransferFromQI()) {
            domain.add(OEDomain.eq("owner_id", false));
        }
        if (mSrcPackage != null) {
            domain.add(OEDomain.eq("package_id", mSrcPackage.getId()));
        } else if (shouldRemovePackageId || !mSettings.isAutoFillSrcLocation() || mView.isTransferFromQI()) {
            domain.add(OEDomain.eq("package_id", false));
        }
        if (mLot != null) {
            domain.add(OEDomain.eq("lot_id", mLot.getId()));
        } else if (!ValueHelper.isEmpty(mSNsList)){
            domain.add(OEDomain.eq("lot_id", mSNsList.get(0).getId()));
        }
        // Accepts quants of the warehouse company or with no company.
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    public Object[] getDomainForLot() {
        return getDomainForLot(true, false);
    }

    /**
     * With a product: the product filter if asked for, plus a restriction to the lot ids of the
     * chosen location's quants when lot-for-location is on and such quants are known. Without a
     * product: lots with positive product_qty when the model has that field and it is not ignored,
     * otherwise no filter.
     */
    public Object[] getDomainForLot(boolean shouldIncludeProduct, boolean shouldIgnoreProductQty) {
        if (mProductData != null) {
            List<Object> domainList = new ArrayList<>();
            if (shouldIncludeProduct) {
                domainList.add(OEDomain.eq("product_id", mProductData.getId()));
            }
            if (mSourceLocation != null && mSettings.isLotForLocation() && !ValueHelper.isEmpty(quantsForOneLocation)) {
                List<ErpId> lotIds = new ArrayList<>();
                for (StockQuantity quantity : quantsForOneLocation) {
                    if (quantity.getLot() != null) {
                        lotIds.add(quantity.getLot().getKey());
                    }
                }
                domainList.add(OEDomain.in("id", lotIds));
            }

            return domainList.toArray();
        } else {
            Set<String> fieldsSet = FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel());
            if (fieldsSet != null && fieldsSet.contains("product_qty") && !shouldIgnoreProductQty) {
                return new Object[] { OEDomain.gt("product_qty", 0) };
            } else {
                return new Object[0];
            }
        }
    }

    public <T extends ErpRecord> List<T> filterMultipleScanResults(int scanMode, List<T> entities) {
        Set<String> lotFields = FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel());
        // Lot scan with no product: only lots with positive product_qty are kept. Product scan
        // with a product: if the current product is among the results it alone is returned.
        if (scanMode == BaseScannerFragment.REQUEST_CODE_SCAN_LOT && mProductData == null &&
            lotFields != null && lotFields.contains("product_qty")) {
            // for quant searching, we show exact available quants
            return Stream.of(entities)
                    .filter(lot -> lot.getFloatValue("product_qty") > 0)
                    .toList();
        } else if (scanMode == BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT && mProductData != null) {
            // product should be selected correctly, without searching for other results
            for (T product : entities) {
                if (ValueHelper.eq(product.getId(), mProductData.getId())) {
                    return Collections.singletonList(product);
                }
            }
        }

        return entities;
    }

    public Object[] getDomainForLocation() {
        List<Object> domain = new ArrayList<>();
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        return domain.toArray();
    }

    /**
     * Once a source package's quants are loaded, product search is limited to their distinct
     * products; otherwise no filter.
     */
    public Object[] getDomainForProduct() {
        if (!ValueHelper.isEmpty(quantsForPackage)) {
            List<ErpId> ids = Stream.of(quantsForPackage)
                    .map(StockQuantity::getProduct)
                    .filter(product -> !ValueHelper.isEmpty(product))
                    .map(ErpIdPair::getKey)
                    .distinct()
                    .toList();
            if (!ValueHelper.isEmpty(ids)) {
                return new Object[]{OEDomain.in("id", ids)};
            }
        }

        return new Object[0];
    }

    public List<StockQuantity> getQuantsLot() {
        if (mSettings.isLotForLocation()) {
            return quantsForOneLocation;
        } else {
            return null;
        }
    }

    public Object[] getDomainForQuantDestinationLocation() {
        if (mProductData != null) {
            return new Object[] {
                    OEDomain.eq("product_id", mProductData.getId()),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants()
            };
        }
        return new Object[] { DefaultWarehouseConfig.getLocationTypeForSearchQuants() };
    }

    /**
     * Runs only when the source package lists quant ids; the loaded quants replace
     * quantsForPackage.
     */
    private void loadQuantsForPackage() {
        if (mSrcPackage != null && !ValueHelper.isEmpty(mSrcPackage.getQuants())) {
            mView.showLoading();
            List<Object[]> domain = new ArrayList<>();
            domain.add(OEDomain.in("id", mSrcPackage.getQuants()));
            mRepository.loadQuants(domain, quants -> this.quantsForPackage = quants, () -> mView.hideLoading());
        }
    }

    private void getAvailableQty() {
        getAvailableQty(null);
    }

    /**
     * Only positive quants set a flag, and the loop stops once all three flags are true.
     */
    private void checkHasAvailableQuants(List<StockQuantity> filteredQuantities) {
        hasAvailableQuantsWithPackage = false;
        hasAvailableQuantsWithLot = false;
        hasAvailableQuantsWithOwner = false;
        for (StockQuantity quantity : filteredQuantities) {
            if (quantity.getQuantity() > 0) {
                hasAvailableQuantsWithPackage = hasAvailableQuantsWithPackage || !ValueHelper.isEmpty(quantity.getPackage());
                hasAvailableQuantsWithLot = hasAvailableQuantsWithLot || !ValueHelper.isEmpty(quantity.getLot());
                hasAvailableQuantsWithOwner = hasAvailableQuantsWithOwner || !ValueHelper.isEmpty(quantity.getOwner());
            }
            if (hasAvailableQuantsWithPackage && hasAvailableQuantsWithLot && hasAvailableQuantsWithOwner) {
                break;
            }
        }
    }

    /**
     * Same two-request join as searchAvailableFromQuants: a broad request, skipped when nothing
     * can narrow the stock further, and the main request with getDomain(true, true).
     * processAvailableQuants handles the main result, checkHasAvailableQuants the broad one, then
     * success runs.
     */
    private void getAvailableQty(Runnable success) {
        mView.showLoading();
        AtomicReference<Optional<List<StockQuantity>>> filteredQuants = new AtomicReference<>();
        AtomicReference<Optional<List<StockQuantity>>> allQuants = new AtomicReference<>();

        // Runs after each request; proceeds only once both results are in
        Runnable onLoaded = () -> {
            // The flags are reset on every callback, including the first one that only waits, so
            // they reflect this load alone.
            hasAvailableQuantsWithPackage = false;
            hasAvailableQuantsWithLot = false;
            hasAvailableQuantsWithOwner = false;
            if (filteredQuants.get() == null || allQuants.get() == null) {
                return;
            }

            allQuants.get().ifPresent(this::processAvailableQuants);
            filteredQuants.get().ifPresent(this::checkHasAvailableQuants);
            if (success != null) {
                success.run();
            }
            mView.hideLoading();
        };

        if (mSrcPackage == null && isPackageButtonVisible()
                    || mCustomer == null && isOwnerButtonVisible()
                    || (mLot == null || ValueHelper.isEmpty(mSNsList)) && isProductTracking()
        ) {
            List<Object[]> filteredQuantsDomain = new ArrayList<>();
            if (mProductData != null) {
                filteredQuantsDomain.add(OEDomain.eq("product_id", mProductData.getId()));
            }
            if (mSourceLocation != null) {
                filteredQuantsDomain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
            }
            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                filteredQuantsDomain.add(OEDomain.in("company_id",
                        Arrays.asList(new Serializable[]{mWarehouse.getCompanyId().getKey(), Boolean.FALSE})));
            }
            Object[] locationTypeForSearchQuants = DefaultWarehouseConfig.getLocationTypeForSearchQuants();
            filteredQuantsDomain.add(locationTypeForSearchQuants);
            mRepository.loadQuants(filteredQuantsDomain,
                    result -> {
                        filteredQuants.set(Optional.ofNullable(result));
                        onLoaded.run();
                    },
                    error -> {
                        filteredQuants.set(Optional.empty());
                        onLoaded.run();
                    });
        } else {
            // Filling the slot before the main request starts lets that request's callback alone
            // complete the join.
            filteredQuants.set(Optional.empty());
        }

        mRepository.loadQuants(getDomain(true, true),
                result -> {
                    allQuants.set(Optional.ofNullable(result));
                    onLoaded.run();
                },
                error -> {
                    allQuants.set(Optional.empty());
                    onLoaded.run();
                });
    }

    /**
     * Only replaces resultQuant with quants for the new selection, so checkEmptyOwner sees them;
     * quantities are not recomputed.
     */
    private void updateQtyAvailableQty() {
        mView.showLoading();
        mRepository.loadQuants(getDomain(),
                this::applyAvailableQuants,
                mView::hideLoading);
    }


    private void applyAvailableQuants(List<StockQuantity> result) {
        resultQuant = result;
    }

    /**
     * Computes available, reserved and total from positive quants. Example on version 11: quants
     * 10 (4 reserved) and 6 → available 12, total 16, reserved 16 − 12 = 4. Then runs
     * productApplyHandler and, with autofill, sets the count to the available quantity.
     */
    private void processAvailableQuants(List<StockQuantity> quantities) {
        List<StockQuantity> positiveQuantities = Stream.of(quantities)
                .filter(q -> q.getQuantity() > 0)
                .toList();
        resultQuant = new ArrayList<>();
        if (!ValueHelper.isEmpty(positiveQuantities)) {
            allAvailableQuants = 0;
            DoubleStream availableQuanQty = isV11andHigher()
                    ? Stream.of(positiveQuantities).mapToDouble(q -> q.getQuantity() - q.getReservedQuantity())
                    : Stream.of(positiveQuantities).filter(i -> i.getReservationId() == null).mapToDouble(StockQuantity::getQuantity);
            if (mSettings.isLotForLocation() && mLot == null) {
                quantsForOneLocation = positiveQuantities;
            }
            resultQuant.addAll(positiveQuantities);
            allAvailableQuants = calculateAllQtyForLocation(positiveQuantities);
            if (mProductData != null) {
                float availableQty = ValueHelper.scale(availableQuanQty.sum(), 3);
                float reservedQty = ValueHelper.scale(allAvailableQuants - availableQty, 3);
                mProductData.setAvailableQty(availableQty);
                mProductData.setReservedQty(reservedQty);
            }
        } else {
            if (mProductData != null) {
                mProductData.setAvailableQty(0);
                mProductData.setReservedQty(0);
            }
            allAvailableQuants = 0;
        }
        if (productApplyHandler != null) {
            productApplyHandler.run();
        }
        if (mProductData != null && mSourceLocation != null && mSettings.isAutofillItemQuantity()) {
            setItemsCount(mProductData.getAvailableQty());
        }
        updateScreenData();
    }

    /**
     * Final check before moving: sums on-hand quantity, reservations ignored, for the exact
     * selection and compares it with the entered count. Package-move mode filters only location,
     * package and a chosen owner. A request error counts as not enough.
     */
    private void checkAvailability(Consumer<Boolean> action) {
        mView.showLoading();
        List<Object[]> criteria = new ArrayList<>();
        if (!isPackageMoveMode()) {
            criteria.add(OEDomain.eq("product_id", mProductData != null ? mProductData.getId() : false));
            if (!ValueHelper.isEmpty(mSNsList)) {
                criteria.add(OEDomain.in("lot_id", Stream.of(mSNsList).map(StockProductionLot::getId).toList()));
            } else if (mLot != null) {
                criteria.add(OEDomain.eq("lot_id", mLot.getId()));
            } else {
                criteria.add(OEDomain.eq("lot_id", false));
            }
        }
        criteria.add(OEDomain.eq("location_id", mSourceLocation != null ? mSourceLocation.getId() : false));
        criteria.add(OEDomain.eq("package_id", mSrcPackage != null ? mSrcPackage.getId() : false));
        if (mCustomer != null) {
            criteria.add(OEDomain.eq("owner_id", mCustomer.getId()));
        } else if (!isPackageMoveMode()) {
            criteria.add(OEDomain.eq("owner_id", false));
        }

        mRepository.loadQuants(criteria, result -> {
            mView.hideLoading();
            double availableQTY = Stream.of(result).mapToDouble(StockQuantity::getQuantity).sum();
            action.accept(getQTY() <= availableQTY);
        }, error -> {
            mView.hideLoading();
            action.accept(false);
        });
    }

    /**
     * Pushes the whole state to the view and is called after nearly every change. Steps run in
     * order, and refreshEnable near the end overrides enable states set earlier. Returns at once
     * when the view has no context.
     */
    public void updateScreenData() {
        if (!mView.isContextPresent()) return;

        if (mSourceLocation != null) {
            mView.hideSnackbar();
            mView.setEnabledCancelBtn(true);
            mView.setTitleSrcLocationBtn(mSourceLocation.getDisplayName());
            mView.setEnabledSrcPackageBtn(true);
            mView.setEnabledSrcLocationBtn(false);
        } else {
            mView.setEnabledProductBtn(true);
            mView.setEnabledOwnerBtn(false);
            mView.setEnabledDestLocationBtn(false);
            mView.setEnabledDestPackageBtn(false);
            mView.setEnabledSrcPackageBtn(true);
            mView.resetSrcLocationBtn();
        }

        if (mSrcPackage != null) {
            mView.setEnabledSrcPackageBtn(false);
            mView.setForceVisibilitySrcPackageBtn(true);
        } else {
            mView.resetSrcPackageBtn();
        }
        if (mProductData != null) {
            mView.hideSnackbar();
            mView.setTitleProductBtn(mProductData.getDisplayName());
            mView.setEnabledCancelBtn(true);
            mView.setEnabledDestLocationBtn(true);
            mView.setEnabledSrcLocationBtn(true);
            mView.setProductIcon(mProductData);
        } else {
            mView.resetProductBtn();
        }
        mView.resetAnalyticAccountBtn();
        // && binds tighter than ||: the lot button shows when tracking with existing lots, or when
        // the product is lot- or serial-tracked and lot creation is allowed.
        if(isProductTracking() || (trackingBy("lot") || trackingBy("serial")) && createLots) {
            if (mLot == null && mSNsList.isEmpty()) {
                if (trackingBy("serial")) {
                    mView.resetLotBtn();
                } else {
                    mView.resetLotBtn();
                }
            }
            mView.setVisibilityLotBtn(true);
            mView.setEnabledLotBtn(true);

        } else {
            mView.setVisibilityLotBtn(false);
            mView.setEnabledLotBtn(false);
        }
        mView.setLotSettings(createLots, useExistingLots);
        // Serials are listed newest first, since each name is prepended. Example: S1 then S2
        // scanned → "S2\nS1".
        if (!mSNsList.isEmpty()) {
            String title = "";
            for (StockProductionLot record : mSNsList) {
                if (!title.isEmpty()) {
                    title = "\n" + title;
                }
                title = record.getDisplayName() + title;
            }
            mView.setTitleLotBtn(title);
        }
        if (mLot != null) {
            String title = mLot.getDisplayName();

            if (trackingBy("lot")) {
                Date lifeExpirationDate = mLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
                if (lifeExpirationDate != null) {
                    // On version 14 the life date uses the best-before wording, on other versions
                    // the end-of-life wording.
                    int mask = ErpService.getInstance().isV14() ? R.string.best_before_format : R.string.end_of_life_format;
                    String lifeDate = ValueHelper.formatDate(lifeExpirationDate, true, ErpService.getInstance().getSession().getTimeZone());

                    title = title + "\n" + mView.getFormatString(mask, lifeDate);
                }
            }
            mView.setTitleLotBtn(title);
        }
        if (mDestinationLocation != null) {
            mView.setTitleDestLocationBtn(mDestinationLocation.getDisplayName());
            mView.setEnabledDestLocationBtn(mDestPackage == null || !destinationLocationFromDestinationPackage);
        } else {
            mView.resetDestLocationBtn();
        }
        // May start a request whose callback calls updateScreenData again once the chain name
        // arrives.
        loadSrcPackageIfNeeded();
        if (mSrcPackage != null) {
            mView.setTitleSrcPackageBtn(StockQuantPackage.formatPackageChain(getSrcPackageName()));
        } else {
            mView.resetSrcPackageBtn();
        }
        if (mDestPackage != null) {
            mView.setTitleDestPackageBtn(StockQuantPackage.formatPackageChain(getDestPackageName()));
        } else {
            // Without a destination package there is no container chain, so all chain state,
            // including pending links, is dropped.
            mDestContainer = null;
            mPackageInDestContainer = null;
            mDestPackageChain.clear();
            mDestPackageChainNames.clear();
            mPendingDestContainers.clear();
            mView.resetDestPackageBtn();
        }
        updateDestContainerButton();
        if (mCustomer != null) {
            mView.setTitleCustomerBtn(mCustomer.getDisplayName());
            mView.setForceVisibilityCustomerBtn(true);
        } else {
            mView.resetCustomerBtn();
        }
        updateMoveButton();
        refreshEnable();
        updateDestPackageManualButton();
        updateSrcContainerButton();
        setQTYData();
        mView.invalidateOptionsMenu();
    }

    private String getSrcPackageName() {
        return mSrcPackageChain != null ? mSrcPackageChain : mSrcPackage.getDisplayName();
    }

    /**
     * Joins chain names outermost first with " > ". Example: names [P, C1, C2] → "C2 > C1 > P".
     */
    private String getDestPackageName() {
        if (mDestPackageChainNames.isEmpty()) {
            return mDestPackage.getDisplayName();
        }
        StringBuilder result = new StringBuilder();
        for (int i = mDestPackageChainNames.size() - 1; i >= 0; i--) {
            result.append(mDestPackageChainNames.get(i));
            if (i > 0) {
                result.append(" > ");
            }
        }
        return result.toString();
    }

    /**
     * Requests the source package chain once per package id. The outermost container is taken at
     * once from the local record and replaced from the response.
     */
    private void loadSrcPackageIfNeeded() {
        ErpId packageId = mSrcPackage != null && isDestinationContainerSupported() ? mSrcPackage.getId() : null;

        if (packageId == null) {
            mSrcPackageChainId = null;
            mSrcPackageChain = null;
            mSrcContainer = null;
            return;
        }

        if (ValueHelper.eq(packageId, mSrcPackageChainId)) {
            return;
        }

        mSrcPackageChainId = packageId;
        mSrcPackageChain = null;
        mSrcContainer = getOutermostContainerOf(mSrcPackage);

        ErpId requestedId = packageId;
        mRepository.loadPackage(packageId, ContainerType.SOURCE_CONTAINER, span -> {
            // Ignore responses for a package that is no longer selected
            if (ValueHelper.eq(requestedId, mSrcPackageChainId)) {
                mSrcPackageChain = span.getDisplayName();
                mSrcContainer = getOutermostContainerOf(span);
                updateScreenData();
            }
        }, () -> {});
    }

    private void updateSrcContainerButton() {
        boolean visible = mSrcContainer != null && mView.isTrackingPackages();
        mView.setVisibilitySrcContainerBtn(visible);
        if (visible) {
            mView.setTitleSrcContainerBtn(mSrcContainer.getDisplayName());
        }
    }

    private void updateDestContainerButton() {
        boolean visible = hasDestContainer();
        mView.setVisibilityDestContainerBtn(visible);
        if (visible) {
            mView.setTitleDestContainerBtn(mDestContainer.getDisplayName());
        }
    }

    private void updateDestPackageManualButton() {
        if (hasDestContainer()) {
            mView.hideManualSearchDestPackageBtn();
        }
    }

    private boolean hasDestContainer() {
        return mDestContainer != null && isDestinationContainerSupported() && mView.isTrackingPackages();
    }

    /**
     * && binds tighter than ||: the source location button is enabled when there is no source, or
     * when neither a product nor a source package is set.
     */
    private void refreshEnable() {
        mView.setEnabledSrcLocationBtn(mSourceLocation == null || mProductData == null && mSrcPackage == null);
        mView.setEnabledSrcPackageBtn(true);
        if (mSrcPackage == null) {
            mView.setVisibilitySrcPackageBtn(true);
        }
        if (mDestinationLocation != null) {
            mView.setEnabledSrcPackageBtn(true);
        }
        mView.setEnabledOwnerBtn(mProductData != null);
        mView.setEnabledDestPackageBtn(mProductData != null && mDestinationLocation != null);
        // The destination location button stays enabled unless a destination package has supplied
        // the location; in that case the destination package button is enabled instead.
        if (mSourceLocation != null && (mSrcPackage != null || mProductData != null)
                    && (mDestPackage == null || mDestinationLocation == null || !destinationLocationFromDestinationPackage)) {
            mView.setEnabledDestLocationBtn(true);
        } else {
            mView.setEnabledDestLocationBtn(false);
            if (mSourceLocation != null && (mSrcPackage != null || mProductData != null)) {
                mView.setEnabledDestPackageBtn(true);
            }
        }

        // Package-move mode disables and hides product entry, hides the keyboard while saving its
        // previous state, and fixes the count at 1.
        if (isPackageMoveMode()) {
            mView.setEnabledProductBtn(false);
            mView.setEnabledDestPackageBtn(false);
            keyboardWasHidden = mView.getVisibilityNumpad();
            mView.openHideKeyboard(false);
            mView.setVisibleProductBtn(false);
            setItemsCount(1);
            return;
        }
        if(mDestPackage != null) {
            mView.setForceVisibilityDestPackageBtn(true);
        } else {
            mView.setVisibilityDestPackageBtn(true);
        }
    }

    private boolean isPackageMoveMode() {
        return mSourceLocation != null && mDestinationLocation != null && mProductData == null && mSrcPackage != null;
    }

    /**
     * Move needs a source (location or package), something to move, a destination location, a
     * positive quantity or a package, and a count passing checkIncorrectCount unless moving more
     * is allowed. Tracked products also need a lot, or for serials a lot or a serial.
     */
    private void updateMoveButton() {
        boolean enable = (mSourceLocation != null || mSrcPackage != null) && (mProductData != null || mSrcPackage != null) && mDestinationLocation != null
                && (getQTY() > 0 || mSrcPackage != null && mDestinationLocation != null)
                && (mSettings.isAllowMoveMore() || !checkIncorrectCount());

        if (isProductTracking()) {
            if (trackingBy("serial")) {
                enable = enable && (!ValueHelper.isEmpty(mSNsList) || mLot != null);
            } else if (trackingBy("lot")) {
                enable = enable && mLot != null;
            }
        }
        mView.setConfirmEnabled(enable);
    }

    /**
     * Example: 0.5 with the integer numpad → 0; 0.5 with the decimal numpad → 0.5; 3 → 3.
     */
    private float getQTY() {
        float qty = mView.getItemsCount();
        return qty < 1 && !mView.isDecimalNumPadEnabled() ? 0f : qty;
    }

    /**
     * Version 14 reads the product's use_expiration_date flag; other versions treat every
     * lot-tracked product as using it.
     */
    public boolean isUseLotExpirationDate() {
        return ErpService.getInstance().isV14() ? (mProductData != null && mProductData.getBooleanValue("use_expiration_date")) : trackingBy("lot");
    }

    private boolean trackingBy(String by) {
        return mProductData != null && mProductData.getTracking() != null && mProductData.getTracking().equals(by);
    }

    public boolean isProductTracking() {
        return useExistingLots && (trackingBy("serial") || trackingBy("lot"));

    }

    public boolean isSourcePackage() {
        return mSrcPackage != null && mSourceLocation != null ? true : false;
    }

    /**
     * Accepting sets isForceAvailability and then moves.
     */
    private void askConfirmIncorrectCount(boolean popBackStack) {
        String msg = mSourceLocation != null ? mSourceLocation.getName() : "";
        mView.showConfirmDialog(R.string.transfer_more_qty_than_available,
                mView.getFormatString(R.string.transfer_more_qty_than_available_mess, msg),
                () -> {
                    isForceAvailability = true;
                    startToMove(popBackStack);
                });
    }

    /**
     * With moving more allowed the server stock check is skipped. In both paths the destination
     * container chain is completed before confirmMove runs.
     */
    private void startToMove(boolean popBackStack) {
        Runnable runnable = () -> completeDestinationContainerChain(() -> confirmMove(popBackStack));
        if (mSettings.isAllowMoveMore()) {
            runnable.run();
            return;
        }
        checkAvailability(enough -> {
            if (enough) {
                runnable.run();
            } else {
                mView.showConfirmIndefiniteSnackbar(R.string.not_enough_qty_of_products);
            }
        });
    }

    /**
     * Builds and creates the picking. A source package without product adds a whole-package
     * operation; a product adds pack operations and a stock move. From version 11 default
     * locations take precedence for the move, while older servers use the scanned locations.
     */
    private void confirmMove(final boolean confirm) {

        if (intTypeId == null) {
            mView.showWrongToast(mView.getString(R.string.internal_type_not_found));
            return;
        }

        List<Object> moveIds = new ArrayList<>();
        OE2ManyCreateOperation moveOperation = null;
        if (mSrcPackage != null && mProductData == null) {
            moveOperation = addPackageToMove();
        } else if (mProductData != null) {
            addProductToMove();
        }

        // The move is sent as a create command triple (0, false, values) in the picking's move
        // list.
        if (stockMoveToTransfer != null) {
            StockMove sm = new StockMove(stockMoveToTransfer);
            if (isV11andHigher()) {
                sm.put("location_id", defSrcLocation != 0 ? defSrcLocation : mPickingSourceLocation);
            } else {
                sm.put("location_id", mSourceLocation != null ? mSourceLocation.getId() : defSrcLocation);
            }
            sm.put("picking_type_id", intTypeId.getKey());
            if (isV11andHigher()) {
                if (defDestLocation != 0) {
                    sm.put("location_dest_id", defDestLocation);
                } else if (destLocation != null) {
                    sm.put("location_dest_id", destLocation.getKey());
                } else {
                    sm.put("location_dest_id", mDestinationLocation.getId());
                }
            } else {
                if (mDestinationLocation != null) {
                    sm.put("location_dest_id", mDestinationLocation.getId());
                } else if (destLocation != null) {
                    sm.put("location_dest_id", destLocation.getKey());
                }
                if (mSourceLocation != null) {
                    sm.put("location_id", mSourceLocation.getId());
                }
            }
            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                sm.put("company_id", mWarehouse.getCompanyId().getKey());
            }
            moveIds.add(Arrays.asList(0, false, sm));
        }

        final ErpRecord picking = new ErpRecord();
        if (!moveIds.isEmpty()) {
            picking.put(StockPicking.getMoveIdsField(), moveIds);
        }
        // From version 19 the package is not sent with the create values; confirmTransfer attaches
        // it afterwards through addEntirePacks.
        if (moveOperation != null && !ErpService.getInstance().isV19andHigher()) {
            picking.put(StockPicking.getFieldsPackageIds(), Collections.singletonList(moveOperation));
        }
        picking.put("picking_type_id", intTypeId.getKey());
        if (isV11andHigher()) {
            if (mSourceLocation != null) {
                picking.put("location_id", mSourceLocation.getId());
            } else if (defSrcLocation != 0) {
                picking.put("location_id", defSrcLocation);
            }
            if (defDestLocation != 0) {
                picking.put("location_dest_id", defDestLocation);
            } else {
                picking.put("location_dest_id", mPickingDestinationLocation);
            }
        } else {
            if (mDestinationLocation != null) {
                picking.put("location_dest_id", mDestinationLocation.getId());
            } else if (destLocation != null) {
                picking.put("location_dest_id", destLocation.getKey());
            }
            picking.put("location_id", mSourceLocation.getId());
        }
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            picking.put("company_id", mWarehouse.getCompanyId().getKey());
        }
        mView.showLoading();
        // immediate_transfer is sent for version 14 and higher except version 17.
        if (ErpService.getInstance().isV14AndHigher() && !ErpService.getInstance().isV17()) {
            picking.put("immediate_transfer", true);
        }
        final OE2ManyCreateOperation finalMoveOperation = moveOperation;
        mRepository.createPicking(picking, id -> {
            AmplitudeAnalytics.INSTANCE.track("it_created");
            if (confirm) {
                confirmTransfer(id, finalMoveOperation);
            } else {
                loadStockPicking(id, false, finalMoveOperation);
            }
        }, () -> {
            // On failure the built operations and move are cleared, so a retry builds them again.
            mView.showWrongToast(mView.getString(R.string.msg_error));
            mView.hideLoading();
            packOperationsToTransfer.clear();
            stockMoveToTransfer = null;
        });
    }

    private boolean isV11andHigher() {
        return ErpService.getInstance().isV11AndHigher();
    }

    /**
     * After confirmation: version 19 and higher with a package adds the package, then loads and
     * validates; version 11 and higher recomputes operations for package moves or loads directly;
     * older servers assign pack operations for product moves and validate package moves directly.
     */
    private void confirmTransfer(final ErpId id, final OE2ManyCreateOperation moveOperation) {
        mRepository.confirmTransfer(id, () -> {
            if (isV11andHigher()) {
                if (ErpService.getInstance().isV19andHigher() && moveOperation != null) {
                    List<ErpId> packages = new ArrayList<>();
                    packages.add(moveOperation.getModel().getErpIdValue("package_id"));
                    mView.showLoading();
                    mRepository.addEntirePacks(id, packages,
                            () -> loadStockPicking(id, true, moveOperation), mView::hideLoading);
                } else {
                    if (moveOperation == null) {
                        loadStockPicking(id, true, null);
                    } else {
                        checkAvailability(id, moveOperation);
                    }
                }
            } else {
                if (moveOperation == null) {
                    assignPackOperations(id, null);
                } else {
                    validateTransfer(id, moveOperation);
                }
            }
        }, () -> {
            mView.hideLoading();
            mView.showWrongToast(mView.getString(R.string.transfer_confirmation_error));
        });
    }

    /**
     * Older servers: once operations are assigned, availability is forced first if the user
     * accepted an over count, then the picking is loaded for validation.
     */
    private void assignPackOperations(final ErpId id, final OE2ManyCreateOperation moveOperation) {
        if (isV11andHigher()) {
            validateTransfer(id, moveOperation);
        } else {
            mRepository.assignPackOperation(id,
                    () -> {
                        if (isForceAvailability) {
                            isForceAvailability = false;
                            forceAvailability(id, () -> loadStockPicking(id, true, moveOperation));
                        } else {
                            loadStockPicking(id, true, moveOperation);
                        }
                    }, mView::hideLoading);
        }
    }

    private void forceAvailability(final ErpId id, final Runnable onSuccess) {
        mRepository.forceAvailability(id, onSuccess, mView::hideLoading);
    }

    private void checkAvailability(final ErpId id, final OE2ManyCreateOperation moveOperation) {
        mRepository.recomputePackOperations(id,
                () -> loadStockPicking(id, true, moveOperation),
                mView::hideLoading);
    }

    /**
     * Without any pack operation a toast is shown and the screen reset.
     */
    private void loadPackOperations(List<ErpId> operations, final ErpId id,
                                    final OE2ManyCreateOperation moveOperation) {
        mRepository.loadPackOperations(operations,
                (operationList) -> {
                    if (!ValueHelper.isEmpty(operationList)) {
                        updatePackOperation(operationList, id, moveOperation);
                    } else {
                        mView.showToast(R.string.no_operations_error_message);
                        onCancel();
                    }
                }, mView::hideLoading);
    }

    /**
     * validate false is the save-only path: older servers reset the screen at once, while version
     * 11 and higher still write the move lines and then leave the screen.
     */
    private void loadStockPicking(final ErpId id, final boolean validate,
                                  final OE2ManyCreateOperation moveOperation) {
        mRepository.loadStockPicking(id,
                (stockPicking) -> {
                    if (isV11andHigher()) {
                        loadStockMove(stockPicking, id, validate, moveOperation);
                    } else {
                        if (!validate) {
                            onCancel();
                            mView.showToastPositive(R.string.transfer_saved);
                            mView.askForReviewGP();
                        } else if (ErpService.getInstance().isV8()) {
                            transferPickingOdoo8(stockPicking, moveOperation);
                        } else {
                            loadPackOperations(stockPicking.getPackOperations(), id, moveOperation);
                        }
                    }
                }, mView::hideLoading);
    }

    /**
     * Server version 8 validates the loaded picking directly; the context check protects against a
     * closed screen.
     */
    private void transferPickingOdoo8(StockPicking stockPicking, final OE2ManyCreateOperation moveOperation) {
        mRepository.validateTransferOdoo8(stockPicking, () -> {
            if (!mView.isContextPresent()) {
                return;
            }
            showTransferCompleteMessage(moveOperation);
            onCancel();
        }, this::onCancel);
    }

    /**
     * An empty move list stops the flow with an error toast.
     */
    private void loadStockMove(final StockPicking stockPicking, final ErpId id,
                               final boolean validate, final OE2ManyCreateOperation moveOperation) {
        mRepository.loadStockMove(stockPicking.getMoveLinesIds(),
                list -> {
                    if (!list.isEmpty()) {
                        updateStockMoveLine(stockPicking, list, id, validate, moveOperation);
                    } else {
                        mView.hideLoading();
                        mView.showWrongToast(mView.getString(R.string.toast_error));
                    }
                }, mView::hideLoading);
    }

    /**
     * For each move, every built pack operation of the same product becomes a new move line with
     * destination and picking filled in. Package levels are marked done in package-move mode, the
     * picking is updated, and then the container chain is written.
     */
    private void updateStockMoveLine(final StockPicking stockPicking,
                                     List<StockMove> moves,
                                     final ErpId id, final boolean validate,
                                     final OE2ManyCreateOperation moveOperation) {
        List<Object> moveLines = new ArrayList<>();
        for (StockMove stockMove : moves) {
            List<Object> stockMoveLines = new ArrayList<>();
            ArrayDeque<ErpId> existingMoveLinesIds = !ValueHelper.isEmpty(stockMove.getMoveLinesIds())
                    ? new ArrayDeque<>(stockMove.getMoveLinesIds())
                    : null;
            for (PackOperation operation : packOperationsToTransfer) {
                if (stockMove.getProduct().getKey().equals(operation.get("product_id"))) {
                    // Save-only path on servers below version 14: the done quantity is set to 0.
                    if (!validate && !ErpService.getInstance().isV14AndHigher()) {
                        operation.put(PackOperation.getFieldDoneQty(), 0);
                    }
                    // Version 17: a missing done quantity defaults to the entered count.
                    if (ErpService.getInstance().isV17()) {
                        Float quantity = operation.getFloatValue(PackOperation.getFieldDoneQty(), null);
                        operation.put(PackOperation.getFieldDoneQty(), quantity != null
                                ? quantity
                                : getQTY());
                    }
                    // Destination fallback order: scanned location, picking type default, then
                    // defDestLocation.
                    operation.put("location_dest_id", mDestinationLocation != null
                            ? mDestinationLocation.getId()
                            : destLocation != null
                            ? destLocation.getKey()
                            : defDestLocation);
                    operation.put("picking_id", id);
                    // On version 17 each new line is paired with deleting one existing line, taken
                    // in order, so lines already on the move are replaced one for one.
                    if (ErpService.getInstance().isV17() && !ValueHelper.isEmpty(existingMoveLinesIds)) {
                        stockMoveLines.add(new OE2ManyDeleteOperation(existingMoveLinesIds.poll()));
                    }
                    stockMoveLines.add(new OE2ManyCreateOperation(operation));
                }
            }
            moveLines.add(new OE2ManyUpdateOperation(stockMove.getId(), new ErpRecord("move_line_ids", stockMoveLines)));
        }

        List<Object> packageLevel = new ArrayList<>();
        if (!ValueHelper.isEmpty(stockPicking.getPackageLevelIds())) {
            for (ErpId packageId : stockPicking.getPackageLevelIds()) {
                packageLevel.add(new OE2ManyUpdateOperation(packageId, new ErpRecord("is_done", true)));
            }
        }
        ErpRecord pickingUpdateRec = new ErpRecord();
        if (!moveLines.isEmpty()) {
            pickingUpdateRec.put(StockPicking.getMoveIdsField(), moveLines);
        }
        if (!packageLevel.isEmpty() && isPackageMoveMode()) {
            pickingUpdateRec.put(StockPicking.getFieldsPackageIds(), packageLevel);
        }

        // Copied before the update so what is written does not depend on chain changes made while
        // the request runs.
        List<ErpId> destinationChainSnapshot = hasDestContainer()
                ? new ArrayList<>(mDestPackageChain)
                : Collections.emptyList();

        Runnable onPickingUpdated = () -> {
            if (validate) {
                assignPackOperations(id, moveOperation);
            } else {
                mView.hideLoading();
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                mSourceLocation = null;
                stockMoveToTransfer = null;
                mView.onBack();
            }
        };

        mRepository.updateStockPicking(stockPicking.getId(), pickingUpdateRec,
                () -> restoreDestinationContainerChain(destinationChainSnapshot, 0, onPickingUpdated),
                mView::hideLoading);
    }

    // Links each package in the chain to the next one as its destination package, one update at a time.
    private void restoreDestinationContainerChain(List<ErpId> chain, int index, Runnable onDone) {
        // Example: chain [P, C1, C2] → P gets package_dest_id C1, then C1 gets C2, then onDone
        // runs. A failed update offers a retry from the same index.
        int childIndex = index + 1;
        if (childIndex >= chain.size()) {
            onDone.run();
            return;
        }

        ErpRecord parentPackageRec = new ErpRecord();
        parentPackageRec.put("package_dest_id", chain.get(childIndex));
        mRepository.updateModel(StockQuantPackage.getModel(), chain.get(index), parentPackageRec,
                () -> restoreDestinationContainerChain(chain, index + 1, onDone),
                () -> {
                    mView.hideLoading();
                    mView.showDestinationContainerRetryDialog(() -> {
                        mView.showLoading();
                        restoreDestinationContainerChain(chain, index, onDone);
                    }, () -> {
                    });
                });
    }

    /**
     * Before moving, walks the chain outward to its end through pending links and server records.
     * A load error stops the move with a toast, and onDone is not called then.
     */
    private void completeDestinationContainerChain(Runnable onDone) {
        if (!hasDestContainer()) {
            onDone.run();
            return;
        }

        ErpId destContainerId = mDestContainer.getId();
        StockQuantPackage knownParent = mPendingDestContainers.get(destContainerId);
        if (knownParent != null) {
            if (addOuterContainer(destContainerId, knownParent)) {
                completeDestinationContainerChain(onDone);
                return;
            }
            onDone.run();
            return;
        }

        mView.showLoading();
        mRepository.loadPackage(destContainerId, ContainerType.DESTINATION_CONTAINER,
                destContainerPkg -> {
                    // The outermost container changed while loading: restart from the new one.
                    if (mDestContainer == null || !ValueHelper.eq(mDestContainer.getId(), destContainerId)) {
                        completeDestinationContainerChain(onDone);
                        return;
                    }

                    StockQuantPackage parentPackage = getContainerOf(destContainerPkg);
                    if (parentPackage != null && addOuterContainer(destContainerId, parentPackage)) {
                        completeDestinationContainerChain(onDone);
                    } else {
                        onDone.run();
                    }
                },
                () -> {
                    mView.hideLoading();
                    mView.showWrongToast(R.string.error_loading_destination_container);
                });
    }

    /**
     * Resets everything for the next transfer, keeping source or destination location only while
     * the hold settings say so. Returns early when the view has no context.
     */
    public void onCancel() {
        if (!mView.isContextPresent()) {
            return;
        }
        if (keyboardWasHidden) {
            mView.openHideKeyboard();
            keyboardWasHidden = false;
        }
        mView.resetProductBtn();
        if (!mSettings.isHoldSrcLocation()) {
            mView.resetSrcLocationBtn();
            mSourceLocation = null;
        }
        logNote = null;
        mSrcPackage = null;
        quantsForPackage = new ArrayList<>();
        mView.resetSrcPackageBtn();
        mView.setVisibilitySrcContainerBtn(false);
        mDestPackage = null;
        mDestContainer = null;
        mPackageInDestContainer = null;
        mDestPackageChain.clear();
        mDestPackageChainNames.clear();
        mPendingDestContainers.clear();
        mView.resetDestPackageBtn();
        mView.setVisibilityDestContainerBtn(false);
        mView.resetAnalyticAccountBtn();
        stockMoveToTransfer = null;
        mProductData = null;
        updateScanSearchRecordsConfig();
        mView.setVisibleProductBtn(true);
        destinationLocationFromDestinationPackage = false;
        if (!mSettings.isHoldDestLocation()) {
            mDestinationLocation = null;
            mView.resetDestLocationBtn();
            mView.setVisibilityDestPackageBtn(true);
            mView.resetDestPackageBtn();
        }
        mLot = null;
        mView.resetLotBtn();
        mView.setVisibilityLotBtn(false);
        mCustomer = null;
        mView.resetCustomerBtn();
        // resultQuant becomes null here; checkEmptyOwner checks for that before reading it.
        resultQuant = null;
        mView.setItemsCount(0.0f);
        mView.setDecimalNumPadEnabled(false);
        mView.resetAvailableQuantity(R.string.label_available);
        mView.setConfirmEnabled(false);
        mView.setEnabledCancelBtn(false);
        if (mWarehouse != null) {
            mView.setSubTitle(mWarehouse.getName());
        }
        mView.setProductIcon(null);
        packOperationsToTransfer.clear();
        allAvailableQuants = 0;
        // quantsForOneLocation becomes null; getDomainForLot tests it with ValueHelper.isEmpty.
        quantsForOneLocation = null;
        hasAvailableQuantsWithPackage = false;
        hasAvailableQuantsWithLot = false;
        hasAvailableQuantsWithOwner = false;
        refreshEnable();
        mView.hideLoading();
        mSNsList.clear();
        mView.setVisibilityInfoLabel(View.GONE);
        if (initialProductIds != null) {
            initialProductIds.clear();
        }
        mView.setInitialItemsForProduct(new ArrayList<>());
        mView.setInitialItemsForLocation(new ArrayList<>());
        mView.invalidateOptionsMenu();
    }

    public void onClickLotButton() {
        mView.showChooseSerialDialog(mSNsList);
    }

    /**
     * Order of checks: owner first, then count, then startToMove(true). An unowned move while
     * owned stock exists, or an over count, each ask before continuing.
     */
    public void onClickMoveButton() {
        Runnable proceed = () -> {
            if (checkIncorrectCount()) {
                askConfirmIncorrectCount(true);
            } else {
                startToMove(true);
            }
        };

        if (!checkEmptyOwner()) {
            askConfirmEmptyOwner(proceed);
        } else {
            proceed.run();
        }
    }

    private void askConfirmEmptyOwner(Runnable positiveCallback) {
        String locationName = mSourceLocation != null ? mSourceLocation.getName() : "";
        mView.showConfirmDialog(R.string.product_owner,
                mView.getFormatString(R.string.move_items_without_product_owner_message, locationName),
                positiveCallback);
    }

    /**
     * Create new pack operation entity based on current data
     * @return pack operation object
     */
    private PackOperation getCurrentPackOperation(float doneQty) {
        PackOperation operation = new PackOperation(new ErpRecord());
        operation.put("product_id", mProductData.getId());

        if (mSourceLocation != null) {
            operation.put("location_id", mSourceLocation.getId());
        }
        if (mDestinationLocation != null) {
            operation.put("location_dest_id", mDestinationLocation.getId());
        }
        operation.put(PackOperation.getFieldDoneQty(), doneQty);
        operation.put(PackOperation.getProductUomField(), ValueHelper.getToOneKey(mProductData.get("uom_id")));
        operation.setProductName(mProductData.getDisplayName());
        if (mCustomer != null) {
            operation.put("owner_id", mCustomer.getId());
        }
        if (mSrcPackage != null) {
            operation.put("package_id", mSrcPackage.getId());
        }
        if (mDestPackage != null) {
            operation.put("result_package_id", mDestPackage.getId());
        }
        if (mLot != null) {
            operation.put("lot_id", mLot.getId());
            // Under one custom behavior setting, weight, length and ip are copied from the lot
            // when present.
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.ALTERTECNIA)) {
                if (mLot.contains("real_weight")) {
                    operation.put("weight", mLot.getRealWeight());
                }
                if (mLot.contains("real_length")) {
                    operation.put("length", mLot.getRealLength());
                }
                if (mLot.contains("ip")) {
                    operation.put("ip", mLot.isIp());
                }
            }
            // Stores the count on the lot; addLotSerial later reads it as the quantity of the lot
            // line.
            mLot.setQuantity(getQTY());
        }
        return operation;
    }

    /**
     * Version 11 and higher sends destination and package, plus the session company on version 13;
     * older servers also send the source and a done quantity of 1.
     */
    private OE2ManyCreateOperation addPackageToMove() {
        ErpRecord values = new ErpRecord();
        if (ErpService.getInstance().isV11AndHigher()) {
            values.put("location_dest_id", mDestinationLocation.getId());

            values.put("package_id", mSrcPackage.getId());

            if (ErpService.getInstance().isV13()) {
                values.put("company_id", ErpService.getInstance().getSession().getCompanyId());
            }
        } else {
            values.put("location_dest_id", mDestinationLocation.getId());
            values.put("package_id", mSrcPackage.getId());
            values.put("location_id", mSourceLocation.getId());
            values.put("qty_done", 1);
        }
        OE2ManyCreateOperation operation = new OE2ManyCreateOperation(values);

        mPickingSourceLocation = mSourceLocation.getId();
        if (mDestinationLocation != null) {
            mPickingDestinationLocation = mDestinationLocation.getId();
        }
        updateScreenData();
        return operation;
    }

    /**
     * Serials: one operation per serial with done quantity 1, so the move quantity equals the
     * serial count. Otherwise one operation carries the entered count.
     */
    private void addProductToMove() {
        float quantity;
        if (!ValueHelper.isEmpty(mSNsList)) {
            quantity = 0.0f;
            for (StockProductionLot stockProductionLot : mSNsList) {
                PackOperation packOperation = getCurrentPackOperation(1);
                packOperation.put("lot_id", stockProductionLot.getId());

                if (stockProductionLot.contains("real_weight")) {
                    packOperation.put("weight", stockProductionLot.getRealWeight());
                }
                if (stockProductionLot.contains("real_length")) {
                    packOperation.put("length", stockProductionLot.getRealLength());
                }
                if (stockProductionLot.contains("ip")) {
                    packOperation.put("ip", stockProductionLot.isIp());
                }

                quantity += packOperation.getDoneQTY();
                packOperationsToTransfer.add(packOperation);
            }
        } else {
            quantity = getQTY();
            packOperationsToTransfer.add(getCurrentPackOperation(quantity));
        }
        stockMoveToTransfer = getCurrentStockMove(quantity);

        mPickingSourceLocation = mSourceLocation.getId();

        if (mDestinationLocation != null) {
            mPickingDestinationLocation = mDestinationLocation.getId();
        }
        updateScreenData();
    }

    /**
     * Keeps only serials whose display name matches a picked value, in the current list order,
     * then recounts.
     */
    public void pickedMultiple(List<ErpIdPair> lots){
        List<StockProductionLot> localSnsList = new ArrayList<>();
        for (int i = 0; i < mSNsList.size(); i++) {
            for (ErpIdPair lot: lots) {
                if (lot.getValue().equals(mSNsList.get(i).getDisplayName())) {
                    localSnsList.add(mSNsList.get(i));
                }
            }
        }
        mSNsList = localSnsList;
        mView.setItemsCount(localSnsList.size());
        checkScannedMore();
        updateScreenData();
    }

    /**
     * Version 17 and higher also embeds the lot ids and a move line built from the current
     * selection in the move itself.
     */
    private StockMove getCurrentStockMove(float doneQty) {
        StockMove stockMove = new StockMove(new ErpRecord());
        stockMove.put("product_id", mProductData.getId());

        stockMove.put("location_id", mSourceLocation.getId());
        stockMove.put("product_uom_qty", doneQty);
        stockMove.put(StockMove.getProductUomField(), mProductData.getUnitOfMeasure().getKey());

        // Uses "name" when the stock.move model has that field, else display_name.
        if (FieldsProvider.getInstance().isContainsField("stock.move", "name")) {
            stockMove.put("name", mProductData.getDisplayName());
        } else {
            stockMove.put("display_name", mProductData.getDisplayName());
        }

        if (ErpService.getInstance().isV17AndHigher()) {
            if (mLot != null) {
                stockMove.put("lot_ids", Collections.singletonList(mLot.getId()));
            }
            stockMove.put("move_line_ids", Collections.singletonList(new OE2ManyCreateOperation(getCurrentPackOperation(getQTY()))));
        }
        return stockMove;
    }

    /**
     * With a product: wrong when the count is not positive or exceeds the available quantity.
     * Example, available 5: 0 → wrong, 5 → fine, 6 → wrong. Without a product: wrong unless a
     * source package and destination location are set.
     */
    private boolean checkIncorrectCount() {
        if (mProductData != null) {
            return !(getQTY() > 0) || !(getQTY() <= mProductData.getAvailableQty());
        } else {
            return mSrcPackage == null || mDestinationLocation == null;
        }
    }

    /**
     * Package moves always pass. Otherwise the check fails when no owner is chosen but some quant
     * at the source location has one.
     */
    private boolean checkEmptyOwner() {
        if (mSrcPackage != null && mDestinationLocation != null && mProductData == null) {
            return true;
        }
        if (mCustomer == null && mSourceLocation != null && resultQuant != null) {
            for (StockQuantity quantity : resultQuant) {
                if (ValueHelper.eq(quantity.getLocation(), mSourceLocation)) {
                    if (quantity.getOwner() != null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Colour: red by default, yellow for 0 < count < available, green when equal.
     * Integer.toHexString of an opaque ARGB colour gives eight digits and substring(2) drops the
     * alpha byte. Example: 0xFF00FF00 → "ff00ff00" → "00ff00".
     */
    public void setQTYData() {
        if (!mView.isAdded()) {
            return;
        }

        if(mProductData != null && mSourceLocation != null){
            int color = R.color.red;
            float enteredQty = getQTY();
            float available = mProductData.getAvailableQty();
            if (enteredQty > 0 && enteredQty < available)
                color = R.color.yellow;
            else if (enteredQty == available)
                color = R.color.green;

            InternalTransferView fragment = mView;
            String currentUomName = currentUom != null ? currentUom.getDisplayName() : "Unit(s)";
            String quantInfoFormat;
            // The total is shown next to the available quantity only when it is non-zero.
            if (allAvailableQuants != 0) {
                quantInfoFormat = fragment.getFormatString(R.string.format_qty_with_all,
                        Integer.toHexString(fragment.getColor(color)).substring(2),
                        ValueHelper.floatToString(available),
                        ValueHelper.floatToString(allAvailableQuants),
                        currentUomName);
            } else {
                quantInfoFormat = fragment.getFormatString(R.string.format_qty_short,
                        Integer.toHexString(fragment.getColor(color)).substring(2),
                        ValueHelper.floatToString(available),
                        currentUomName);
            }
            mView.setAvailableQuantity(quantInfoFormat);
            mView.setVisibilityInfoLabel(View.VISIBLE);

            updateButton(enteredQty);
        } else {
            // check if package was selected and reset available text
            if (isPackageMoveMode()) {
                mView.resetAvailableQuantity(R.string.label_package);
            } else {
                mView.resetAvailableQuantity(R.string.label_available);
            }
        }
        updateMoveButton();
    }

    /**
     * Enables confirmation for a positive quantity with a destination, then updateMoveButton
     * applies the full rules and may disable it again.
     */
    private void updateButton(float quantity) {
        mView.setConfirmEnabled((quantity > 0 && mDestinationLocation != null && (mSettings.isAllowMoveMore() || !checkIncorrectCount())));
        updateMoveButton();
    }

    /**
     * Older servers: for each server pack operation, differing locations and the packages from
     * built operations of the same product are copied, lot lines and quantities set, all written
     * in one update, and then the picking is validated.
     */
    private void updatePackOperation(List<PackOperation> packOperations, ErpId transferId, OE2ManyCreateOperation packageToTransfer) {
        List operations = new ArrayList<>();

        for (PackOperation packOperation : packOperations) {
            ErpRecord vals = new ErpRecord();

            for (PackOperation operation : packOperationsToTransfer) {
                if (ValueHelper.eq(operation.getErpIdValue("product_id"), packOperation.getProduct().getKey())) {

                    if (ValueHelper.neq(operation.getErpIdValue("location_id"), packOperation.getLocation().getKey())) {
                        vals.put("location_id", operation.get("location_id"));
                    }
                    if (ValueHelper.neq(operation.getErpIdValue("location_dest_id"), packOperation.getDestination().getKey())) {
                        vals.put("location_dest_id", operation.getErpIdValue("location_dest_id"));
                    }
                    ErpId packageId = operation.getErpIdValue("package_id");
                    ErpId resultPackageId = operation.getErpIdValue("result_package_id");
                    if (packageId != null) {
                        vals.put("package_id", packageId);
                    }
                    if (resultPackageId != null) {
                        vals.put("result_package_id", resultPackageId);
                    }
                }
            }
            addLotSerial(vals, packOperation);
            operations.add(new OE2ManyUpdateOperation(packOperation.getId(), vals));
        }

        Runnable onSuccess = () -> validateTransfer(transferId, packageToTransfer);
        mRepository.updateStockPicking(
                transferId,
                new ErpRecord("pack_operation_ids", operations),
                onSuccess,
                mView::hideLoading
        );
    }

    /**
     * The success callback posts the log note, shows the result and closes or resets the screen.
     * The failure callback clears the built operations. The third callback, on version 14 only,
     * cancels the created picking and resets the screen whatever the result.
     */
    private void validateTransfer(ErpId transferId, OE2ManyCreateOperation packageToTransfer) {
        mRepository.validateTransfer(transferId, intTypeId.getKey(), () -> {
            addLogNote(transferId, logNote);

            if (!mView.isContextPresent()) {
                return;
            }

            showTransferCompleteMessage(packageToTransfer);
            mView.askForReviewGP();
            if (mView.isTransferFromQI()) {
                mView.finish();
                return;
            }
            onCancel();
        },
        () -> {
            mView.hideLoading();
            packOperationsToTransfer.clear();
            stockMoveToTransfer = null;
        },
        () -> {
            if (ErpService.getInstance().isV14()) {
                mView.showLoading();
                mRepository.cancelPicking(transferId, this::onCancel, this::onCancel);
            }
        });
    }

    /**
     * The message depends on how many operations were built: several name the destination, one
     * names product, source and destination, none with a package names the two locations.
     */
    private void showTransferCompleteMessage(OE2ManyCreateOperation packageToTransfer) {
        String text;
        String notification = mView.getFormatString(R.string.transfer_complete);
        if (packOperationsToTransfer.size() > 1) {
            notification = mView.getFormatString(R.string.internal_transfer_multi_complete, mDestinationLocation.getName());
        } else if (packOperationsToTransfer.size() == 1) {
            String productName = packOperationsToTransfer.get(0).getProductName();
            notification = mView.getFormatString(R.string.internal_transfer_complete,
                    productName,
                    mSourceLocation.getName(),
                    mDestinationLocation.getName());
        } else if (packageToTransfer != null && mSourceLocation != null && mDestinationLocation != null) {
            notification = mView.getFormatString(R.string.internal_transfer_complete_for_package,
                    mSourceLocation.getName(),
                    mDestinationLocation.getName());
        }
        text = notification;
        mView.showToastPositive(text);
    }

    public void applySourcePackage(ErpRecord spPackage) {
        applySourcePackage(spPackage, null);
    }

    /**
     * An empty barcode means the package was chosen, not scanned, and always sets the source
     * package. A scanned package lying outside the source location becomes a destination package
     * once a product or source package is set. Otherwise it becomes the source package and its
     * location the source location.
     */
    public void applySourcePackage(ErpRecord p, String barcode) {
        StockQuantPackage sp = new StockQuantPackage(p);
        boolean sourceLocationChanged = ValueHelper.isEmpty(barcode);
        // a scanned package lying outside the source location is taken as destination package
        if (!sourceLocationChanged && mSourceLocation != null &&
                        ((mProductData != null && !ValueHelper.eq(sp.getLocation(), mSourceLocation.getId())) ||
                                (mSrcPackage != null && !ValueHelper.eq(sp.getLocation(), mSourceLocation.getId())))) {
            applyScannedDestinationPackage(p);
        } else if (sourceLocationChanged || (mSourceLocation != null && ValueHelper.eq(sp.getLocation(), mSourceLocation.getId())) || mSourceLocation == null) {
            mSrcPackage = sp;
            if (sp.getLocation() != null) {
                mSourceLocation = new StockLocation(mSrcPackage.getLocation());
            }
            loadQuantsForPackage();
            getAvailableQty();
        } else if (!ValueHelper.isEmpty(barcode)) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }

    /**
     * Only offered while no container chain is in place; both actions clear the destination
     * package, the second after deleting it on the server.
     */
    public void editPackage() {
        if (mDestPackage != null && !hasDestContainer()) {
            mView.showEditPackageDialog(mView.getFormatString(R.string.manage_package, mDestPackage.getName()),
                                        () -> {
                                            mDestPackage = null;
                                            destinationLocationFromDestinationPackage = false;
                                            updateScreenData();
                                        },
                                        () -> {
                                            mView.showLoading();
                                            mRepository.deletePackage(mDestPackage.getId(), () -> {
                                                mView.hideLoading();
                                                mDestPackage = null;
                                                destinationLocationFromDestinationPackage = false;
                                                updateScreenData();
                                            }, mView::hideLoading);
                                        });
        }
    }

    /**
     * With a container chain in place only packages of that chain are accepted, returning true;
     * others get a warning. Choosing a different package drops pending container links. A missing
     * destination location is taken from the package.
     */
    public boolean applyDestinationPackage(ErpRecord destination) {
        if (isDestPackageLockedByContainer(destination)) {
            return isPackageOfDestChain(destination.getId());
        }

        if (mDestPackage == null || !ValueHelper.eq(mDestPackage.getId(), destination.getId())) {
            mPendingDestContainers.clear();
        }
        this.mDestPackage = new StockQuantPackage(destination);
        updateDestinationContainer();
        loadDestPackageChainName();
        // take the destination location from the package when none is set
        if (mDestinationLocation == null) {
            ErpIdPair destinationFromPackageId = mDestPackage.getLocation();
            if (!ValueHelper.isEmpty(destinationFromPackageId)) {
                mDestinationLocation = new StockLocation(destinationFromPackageId);
                destinationLocationFromDestinationPackage = true;
            }
        }
        updateScreenData();

        return true;
    }

    /**
     * Once a destination package is set and containers are supported, any other scanned package
     * except the source one becomes its container; packages already in the chain are ignored.
     */
    private boolean applyScannedDestinationPackage(ErpRecord destination) {
        if (isDestinationContainerToApply() && !isSourcePackage(destination.getId())) {
            if (!isPackageOfDestChain(destination.getId())) {
                applyDestinationContainer(destination);
            }
            return true;
        }
        return applyDestinationPackage(destination);
    }

    private boolean isDestinationContainerToApply() {
        return mDestPackage != null && isDestinationContainerSupported() && mView.isTrackingPackages();
    }

    private boolean isSourcePackage(ErpId scannedPackageId) {
        return mSrcPackage != null && ValueHelper.eq(scannedPackageId, mSrcPackage.getId());
    }

    private boolean isDestPackageLockedByContainer(ErpRecord destination) {
        if (mDestPackage != null && hasDestContainer()) {
            if (!isPackageOfDestChain(destination.getId())) {
                mView.showWrongToast(R.string.clear_destination_container_first);
            }
            return true;
        }
        return false;
    }

    private boolean isPackageOfDestChain(ErpId id) {
        return ValueHelper.eq(id, mDestPackage.getId()) || (mDestContainer != null && ValueHelper.eq(id, mDestContainer.getId())) || mDestPackageChain.contains(id);
    }

    /**
     * Serials: one lot line of quantity 1 for each serial of this product. Otherwise mLot gives
     * one line with its stored quantity and is then cleared. Done and planned quantity come from
     * the operation itself.
     */
    private void addLotSerial(ErpRecord vals, PackOperation op) {
        List ops = new ArrayList<>();
        if (!ValueHelper.isEmpty(op.getLotsOdoo9())) {
            // command 2 drops each existing lot line
            for (ErpId lotId : op.getLotsOdoo9()) {
                ops.add(Arrays.asList(new Serializable[]{2, lotId, false}));
            }
        }
        if (!mSNsList.isEmpty()) {
            for (StockProductionLot lot : mSNsList) {
                if (lot.getProduct().getKey().equals(op.getProduct().getKey())) {
                    ErpRecord lotSNVals = new ErpRecord();
                    lotSNVals.put("qty", 1);
                    lotSNVals.put("qty_todo", 1);
                    lotSNVals.put("lot_id", lot.getId());
                    lotSNVals.put("plus_visible", false);
                    lotSNVals.put("lot_name", false);
                    ops.add(new OE2ManyCreateOperation(lotSNVals));
                }
            }
        } else if (mLot != null) {
            ErpRecord lotSNVals = new ErpRecord();
            lotSNVals.put("qty", mLot.getQuantity());
            lotSNVals.put("lot_id", mLot.getId());
            lotSNVals.put("plus_visible", false);
            lotSNVals.put("lot_name", false);
            mLot = null;
            ops.add(new OE2ManyCreateOperation(lotSNVals));
        }
        if (!ops.isEmpty()) {
            vals.put("pack_lot_ids", ops);
        }
        vals.put(PackOperation.getFieldDoneQty(), op.getProductQTY());
        vals.put(PackOperation.getFieldQty(), op.getProductQTY());
    }

    /**
     * onSuccess runs only when the picking type has a default destination.
     */
    private void getDefaultData(Runnable onSuccess) {
        mView.showLoading();

        mRepository.getDefaultData(intTypeId.getKey(),
                pickingType -> {
                    if (pickingType.getDefaultDestination() != null) {
                        destLocation = pickingType.getDefaultDestination();
                        onSuccess.run();
                    }
                },
                mView::hideLoading);
    }

    /**
     * Several warehouses: a sorted choice list; exactly one: applied directly; none: a toast and
     * the screen closes.
     */
    public void loadWarehouse() {
        mRepository.loadWarehouse(
                warehouseList -> {
                    if (warehouseList.size() > 1) {
                        ArrayList<Warehouse> sortedList = sortWarehouseByCompany(warehouseList);
                        List<String> namesList = new ArrayList<>();
                        for (Warehouse warehouse : sortedList) {
                            namesList.add(warehouse.getName());
                        }
                        mView.showBottomSheetList(namesList, (position) -> applyWarehouse(sortedList.get(position)));
                        return;
                    }

                    if (warehouseList.size() == 1) {
                        applyWarehouse(warehouseList.get(0));
                        return;
                    }

                    mView.showToastLong(R.string.no_warehouse_found);
                    mView.onBack();
                },
                mView::hideLoading
        );
    }

    /**
     * Warehouses of the session company come first in their original order, then the rest.
     * Example: [W1 (c2), W2 (c1), W3 (c1)] with company c1 → [W2, W3, W1].
     */
    private ArrayList<Warehouse> sortWarehouseByCompany(List<Warehouse> warehouseList) {
        long currentCompanyId = ErpService.getInstance().getSession().getCompanyId();

        ArrayList<Warehouse> sortedList = new ArrayList<>();
        int counter = 0;
        for (Warehouse warehouse : warehouseList) {
            if (currentCompanyId > 0 && warehouse.getCompanyId() != null && warehouse.getCompanyId().getKey().longValue() == currentCompanyId) {
                sortedList.add(counter, warehouse);
                counter++;
            } else {
                sortedList.add(warehouse);
            }
        }

        return sortedList;
    }

    /**
     * Without an internal picking type a dialog closes the screen; otherwise the type's lot
     * settings and default location are loaded.
     */
    public void applyWarehouse(Warehouse warehouse) {
        intTypeId = warehouse.getInternalType();
        this.mWarehouse = warehouse;

        if (intTypeId != null) {
            loadStockPickingType();
        } else {
            onStockPickingTypeUnavailable(R.string.internal_transfers_are_not_set);
        }
        mView.setSubTitle(warehouse.getName());
        updateScanSearchRecordsConfig();
    }

    private void updateScanSearchRecordsConfig() {
        ScanSearchRecordsConfig.LocationConfig stockLocationConfig = new ScanSearchRecordsConfig.LocationConfig(mWarehouse != null ? mWarehouse.getId() : null);
        ScanSearchRecordsConfig config = new ScanSearchRecordsConfig(stockLocationConfig);
        mView.setScanSearchRecordsConfig(config);
    }

    /**
     * Both an unset type and a network failure end in a dialog that closes the screen.
     */
    private void loadStockPickingType() {
      mRepository.loadPickingType(intTypeId.getKey(),
              this::setStockPickingType,
              () -> onStockPickingTypeUnavailable(R.string.internal_transfers_are_not_set),
              () -> onStockPickingTypeUnavailable(R.string.network_request_failed));
    }

    private void onStockPickingTypeUnavailable(int message) {
      mView.showConfirmDialog(message, "", mView::onBack, true);
    }

    /**
     * A null setting keeps the previous value, false by default.
     */
    private void setStockPickingType(StockPickingType pickingType) {
      Boolean useExistLots = pickingType.getExistLotSetting();
      Boolean createLots = pickingType.getCreateLotSetting();

      if (useExistLots != null) {
        this.useExistingLots = useExistLots;
      }

      if (createLots != null) {
        this.createLots = createLots;
      }

      getDefaultStockPicking(pickingType.getId());
    }

    /**
     * Both default locations get the same id. With multiple-item mode, and not coming from
     * isTransferFromQI, the view switches to that mode instead of refreshing.
     */
    private void getDefaultStockPicking(ErpId id) {
        mView.invalidateOptionsMenu();
        mRepository.getDefaultStockPicking(id,
          locationId -> {
            defSrcLocation = locationId;
            defDestLocation = locationId;

            if (mSettings.isAllowMoveMultipleItems() && !mView.isTransferFromQI()) {
                mView.setMultipleItemsFragmentVisibility();
                return;
            }

              updateScreenData();
              mView.hideShadowView();
          },
          () -> mView.hideLoading());
    }

    /**
     * Hands the distinct locations of the quants to the view as suggestions.
     */
    private void setInitialItemsForLocation(List<StockQuantity> quants) {
        List locations = Stream.of(quants).map(StockQuantity::getLocation).distinct().toList();
        mView.setInitialItemsForLocation(locations);
    }

    public boolean isAllowMoveMultipleItems() {
        return mSettings.isAllowMoveMultipleItems();
    }

    public boolean isPackageButtonVisible() {
        return mSettings.isPackageButtonVisible();
    }

    public boolean isOwnerButtonVisible() {
        return mSettings.isOwnerButtonVisible();
    }

    public boolean isAllowCreatingPackages() {
        return mSettings.isAllowCreatingPackages();
    }

    public boolean isAllowMoveMore() {
        InternalTransferSettings settings = mSettings;
        return settings != null && settings.isAllowMoveMore();
    }

    /**
     * Creating packages needs a product, the setting and package tracking in the view.
     */
    private boolean canCreateDestPackage() {
        return mProductData != null && mSettings.isAllowCreatingPackages() && mView.isTrackingPackages();
    }

    /**
     * Returns true once a creation has started: a container when a destination package is set and
     * containers are supported, otherwise a destination package.
     */
    private boolean tryCreateDestPackage(String code) {
        if (!canCreateDestPackage()) {
            return false;
        }

        if (isDestinationContainerToApply()) {
            createDestinationContainer(code);
        } else {
            createPackage(code);
        }

        return true;
    }

    /**
     * Starts creating a lot named by the code only for a lot- or serial-tracked product with no
     * lot yet and lot creation allowed.
     */
    private boolean tryCreateLot(String code) {
        if (!trackingBy("lot") &&
                !trackingBy("serial")) {
            return false;
        }
        if (mLot == null && createLots) {
            if (mProductData != null) {
                createLot(code, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a raw code against the current product, then the current lot, then the known
     * serials. Returns true on a match so the caller stops searching.
     */
    public boolean handleScannedCode(String string) {
        if (ValueHelper.isEmpty(string)) {
            return false;
        }
        int code = 0;
        if (mProductData != null) {
            // countCodeMatches gives how many units the code stands for, and they are added to the
            // count unless lots drive the count.
            code = ErpRecordExtensionsKt.countCodeMatches(mProductData, string);

            if (code > 0) {
                if (!mProductData.isProductTracking() || !incrementByScanningLot()) {
                    onExpectedListener.onExpected(setItemsCount(getQTY() + code));
                }
                return true;
            }
        }
        if (mLot != null) {
            if ((code = ErpRecordExtensionsKt.countCodeMatchesInName(mLot, string)) > 0) {
                // quantities based on SN's
                if (incrementByScanningLot()) {
                    onExpectedListener.onExpected(setItemsCount(getQTY() + code));
                }
                return true;
            }
        }
        // List scanning for other sn
        if (!ValueHelper.isEmpty(mSNsList)) {
            // A serial matching the code goes through handleLot, where applyLot reports it as
            // already scanned.
            for (StockProductionLot sn: mSNsList) {
                if ((code = ErpRecordExtensionsKt.countCodeMatchesInName(sn, string)) > 0) {
                    handleLot(sn, onExpectedListener);
                    return true;
                }
            }
        }

        return false;
    }

    public void processScanResult(String barcode, int requestCode, ErpRecord record, Float qty) {
        // No record: try creating a lot first, then a destination package; if neither applies the
        // code is reported as not found.
        if (record == null) {
            // Manual creation on not found lot
            if (ValueHelper.isEmpty(barcode) || (!tryCreateLot(barcode) && !tryCreateDestPackage(barcode))) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            } else {
                mView.expectedBarcodeScan();
            }
            return;
        }
        switch (requestCode) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                // A location scanned into the source slot becomes the destination when the source
                // button is disabled or the destination button is enabled.
                if (!mView.isEnabledSrcLocationBtn() || mView.isEnabledDestLocationBtn()) {
                    applyDestinationLocation(new StockLocation(record));
                    mView.expectedBarcodeScan();
                    mView.event("scan_dest");
                } else {
                    applySourceLocation(new StockLocation(record));
                    mView.expectedBarcodeScan();
                    mView.event("scan_source");
                }
                break;

            case BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestinationLocation(new StockLocation(record));
                mView.expectedBarcodeScan();
                mView.event("scan_dest");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(new ProductVariant(record), onExpectedListener);
                mView.event("scan_product");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyProductPackage(new ProductPackaging(record), null, onExpectedListener);
                mView.event("scan_packaging");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                StockProductionLot lot = new StockProductionLot(record);
                // A lot of another product is rejected with a not-found toast.
                if (mProductData == null || ValueHelper.eq(lot.getProduct(), mProductData.getId())) {
                    handleLot(lot, onExpectedListener);
                } else {
                    mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
                }
                mView.event("scan_lot");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                applySourcePackage(record, barcode);
                mView.expectedBarcodeScan();
                mView.event("scan_src_pack");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE:
                if (applyScannedDestinationPackage(record)) {
                    mView.expectedBarcodeScan();
                }
                mView.event("scan_dest_pack");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER:
                applyCustomer(record, mView::expectedBarcodeScan);
                mView.event("scan_owner");
                break;
        }

        // Adds qty − 1 because the same-product branch of applyProduct has already added one.
        // Example: count 5, qty 4 → 8.000 after HALF_UP scaling.
        if (qty != null) {
            BigDecimal newCount = new BigDecimal(mView.getItemsCount() + qty - 1)
                    .setScale(3, RoundingMode.HALF_UP);
            setItemsCount(newCount.floatValue());
        }
    }

    public void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper hibcBarcode) {
        isHIBCCode = true;

        HIBCQty = hibcBarcode.getQuantity();

        HIBCBarcodeResult productResult = hibcBarcode.getProduct();
        HIBCBarcodeResult lotResult = hibcBarcode.getLot();
        HIBCBarcodeResult snResult = hibcBarcode.getSerial();
        String lotNumberPlaceholder = hibcBarcode.getLotField();
        String serialNumberPlaceholder = hibcBarcode.getSNField();
        LocalDateTime expirationLocalDateTime = hibcBarcode.getExpirationDate();

        Date expDate = expirationLocalDateTime != null
                ? DateUtilsKt.convertLocalDateTimeToDate(hibcBarcode.getExpirationDate())
                : null;

        // One wrapper for all applies below, so only the first report reaches the user.
        OnExpectedListener listener = OnExpectedListener.createOneShotOnExpectedListener(onExpectedListener);

        // if HIBC contains product and lot - try auto apply
        if (productResult != null) {
            // The product call reports only when no lot or serial follows; otherwise applyLot
            // reports.
            applyProduct(new ProductVariant(productResult.getRecord()), lotResult == null && snResult == null ? listener : null);
            if (lotResult != null) {
                applyLot(new StockProductionLot(lotResult.getRecord()), listener);
            } else if (snResult != null) {
                applyLot(new StockProductionLot(snResult.getRecord()), listener);
            } else if (lotNumberPlaceholder != null && trackingBy("lot")) {
                mView.showInputLotDialog(lotNumberPlaceholder, expDate);
            } else if (serialNumberPlaceholder != null && trackingBy("serial")) {
                mView.showInputLotDialog(serialNumberPlaceholder, expDate);
            }
        } else if (lotResult != null) {
            handleLot(new StockProductionLot(lotResult.getRecord()), listener);
        } else if (snResult != null) {
            handleLot(new StockProductionLot(snResult.getRecord()), listener);
        }

        // Proper handling of HIBC quantity
        if (hibcBarcode.getQuantity() != null) {
            // The HIBC quantity is added here, which is why applyProduct only clears HIBCQty.
            boolean updated = setItemsCount(ValueHelper.scale(mView.getItemsCount() + hibcBarcode.getQuantity(), 3));
            if (lotResult == null && snResult == null) {
                listener.onExpected(updated);
            }
        }

        // The fallback false reaches the user only if nothing earlier reported, because of the
        // one-shot wrapper.
        if (hibcBarcode.getHibcResults().isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        } else {
            if (lotResult == null && snResult == null) {
                listener.onExpected(false);
            }
        }

        getAvailableQty();

        updateScreenData();

    }

    /**
     * Applies every part of a GS1 barcode: owner, then product with its lot or serial, or
     * packaging, or a lone lot, then package, then quantity. Reports through one one-shot listener
     * and refreshes the screen unless nothing was recognised.
     */
    public void processGS1BarcodeResult(String string, BaseScannerFragment.GS1BarcodeWrapper gs1Barcode) {

        this.isGS1Code = true;

        GS1Qty = gs1Barcode.getQty();
        GS1Weight = gs1Barcode.getWeight();

        // The owner is applied first so later quant searches already filter by it.
        if (gs1Barcode.getOwner() != null) {
            applyCustomer(gs1Barcode.getOwner().record, null);
        }

        OnExpectedListener listener = OnExpectedListener.createOneShotOnExpectedListener(onExpectedListener);

        // if GS1 contains product and lot - try auto apply
        if (gs1Barcode.getProduct() != null) {
            BaseScannerFragment.GS1BarcodeResult product = gs1Barcode.getProduct();
            StockProductionLot lot = null;
            if (gs1Barcode.getLot() != null) {
                lot = new StockProductionLot(gs1Barcode.getLot().record);
            } else if (gs1Barcode.getSerialNumber() != null) {
                lot = new StockProductionLot(gs1Barcode.getSerialNumber().record);
            }
            applyProduct(new ProductVariant(product.record), lot, listener);

            if (lot == null) {
                promptForLotIfNeeded(gs1Barcode);
            }

        } else if (gs1Barcode.getPackaging() != null) {
            StockProductionLot lot = null;
            if (gs1Barcode.getLot() != null && gs1Barcode.getLot().record != null) {
                lot = new StockProductionLot(gs1Barcode.getLot().record);
            }
            applyProductPackage(new ProductPackaging(gs1Barcode.getPackaging().record), lot, listener);
            if (lot == null) {
                promptForLotIfNeeded(gs1Barcode);
            }
        } else {
            if (gs1Barcode.getLot() != null) {
                handleLot(new StockProductionLot(gs1Barcode.getLot().record), listener);
            } else if (gs1Barcode.getSerialNumber() != null) {
                handleLot(new StockProductionLot(gs1Barcode.getSerialNumber().record), listener);
            }
        }

        // section for package values
        BaseScannerFragment.GS1BarcodeResult pack = gs1Barcode.getPackage();
        // The package goes to source or destination depending on the request code the parser
        // attached to it.
        if (pack != null) {
            if (pack.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE) {
                applySourcePackage(new ErpRecord(pack.record));
            } else if (pack.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE) {
                applyScannedDestinationPackage(new ErpRecord(pack.record));
            }
        } else if (gs1Barcode.parseResult.contains(ApplicationIdentifier.SSCC) &&
                !ValueHelper.isEmpty(gs1Barcode.getPackageField())) {
            tryCreateDestPackage(gs1Barcode.getPackageField());
        }

        // Without a product the quantity or weight is added here; with one, applyProduct consumes
        // GS1Qty or GS1Weight.
        if (gs1Barcode.getProduct() == null) {
            if (gs1Barcode.getQty() != null) {
                float newCount = ValueHelper.scale(mView.getItemsCount() + gs1Barcode.getQty().qty, 3);
                listener.onExpected(setItemsCount(newCount));
            } else if (gs1Barcode.getWeight() != null) {
                float newCount = ValueHelper.scale(mView.getItemsCount() + gs1Barcode.getWeight().floatValue(), 3);
                listener.onExpected(setItemsCount(newCount));
            }
        }

        if (gs1Barcode.gs1Results.isEmpty() && ValueHelper.isEmpty(gs1Barcode.getPackageField())) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, string));
            return;
        } else {
            if (gs1Barcode.getProduct() == null) {
                // product not scanned but scanned some GS1 - so we can scan next
                listener.onExpected(false);
                getAvailableQty();
            }
        }

        updateScreenData();
    }

    /**
     * The quantity takes precedence over the weight; null means nothing pending.
     */
    private Float getCurrentGS1Qty() {
        if (GS1Qty != null) {
            return GS1Qty.qty;
        }
        if (GS1Weight != null) {
            return GS1Weight.floatValue();
        }
        return null;
    }

    /**
     * Asks for lot or serial details only when the barcode carries such a field, the product
     * tracks that way and lot creation is allowed.
     */
    private void promptForLotIfNeeded(BaseScannerFragment.GS1BarcodeWrapper gs1Barcode) {
        if (gs1Barcode.getLotField() != null && trackingBy("lot") && createLots) {
            mView.showInputLotDialog(gs1Barcode.getLotField(), gs1Barcode.getExpirationDate());
        } else if (gs1Barcode.getSerialNumberField() != null && trackingBy("serial") && createLots) {
            mView.showInputLotDialog(gs1Barcode.getSerialNumberField(), gs1Barcode.getExpirationDate());
        }
    }

    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    public ProductVariant getProduct() {
        return mProductData;
    }

    public void onInfoLabelClick() {
        ProductVariant product = mProductData;
        if (product != null) {
            mView.showInfoQtyDialog(product.getDisplayName(), ValueHelper.floatToString(allAvailableQuants),
                    ValueHelper.floatToString(mProductData.getAvailableQty()),
                    ValueHelper.floatToString(mProductData.getReservedQty()),
                    currentUom != null ? currentUom.getDisplayName() : "");
        }


    }

    /**
     * Only when moving more is allowed, a count above the available quantity is reported to the
     * view and true is returned.
     */
    private boolean checkScannedMore() {
        ProductVariant prod = mProductData;
        InternalTransferSettings settings = mSettings;
        if (prod != null &&
                mSourceLocation != null &&
                settings != null &&
                settings.isAllowMoveMore()) {
            if (mView.getItemsCount() > prod.getAvailableQty()) {
                mView.scannedMoreThanPlanned();
                return true;
            }
        }
        return false;
    }

    /**
     * GS1 and HIBC scans turn off counting by lot rescans, whatever the view setting.
     */
    private boolean incrementByScanningLot() {
        return !isHIBCCode && !isGS1Code && mView.incrementByScanningLot();
    }

    public boolean isDestinationContainerSupported() {
        return PackOperation.isContainerSupported();
    }

    public StockQuantPackage getDestPackage() {
        return mDestPackage;
    }

    public boolean isHIBCCode() {
        return isHIBCCode;
    }

    public void setHIBCCode(boolean HIBC) {
        isHIBCCode = HIBC;
    }

    public boolean isGS1Code() {
        return isGS1Code;
    }

    public void setGS1Code(boolean GS1) {
        isGS1Code = GS1;
    }

    //endregion

}
