package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.DoubleStream;
import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the state of one internal transfer, including product, lot or serials, locations, packages
 * and owner, and turns scans into item counts on the view.
 */
public class InternalTransferPresenter {

    public static final String SAVE = "save transfer";
    public static final String CANCEL = "cancel transfer";
    public static final String ASK = "ask me every time";
    private final InternalTransferView mView;
    private final InternalTransferRepository mRepository;
    private InternalTransferSettings mSettings;
    private ProductVariant mProductData;
    private StockProductionLot mLot;
    private StockLocation mSourceLocation;
    private ErpId mSrcPackageChainId;
    private boolean destinationLocationFromDestinationPackage = false;
    private StockQuantPackage mSrcPackage;
    private StockQuantPackage mDestPackage;

    private Customer mCustomer;

    private UnitOfMeasure currentUom;

    private float allAvailableQuants = 0;

    private final List<ErpId> mDestPackageChain = new ArrayList<>();
    private final List<String> mDestPackageChainNames = new ArrayList<>();
    /**
     * Insertion order is kept, so containers are iterated in the order they were added.
     */
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();
    private StockQuantPackage mDestContainer;
    private List<StockProductionLot> mSNsList = new ArrayList<>();

    private List<StockQuantity> resultQuant = new ArrayList<>();
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();

    private List<StockQuantity> quantsForPackage = new ArrayList<>();

    private boolean hasAvailableQuantsWithPackage = false;
    private boolean hasAvailableQuantsWithLot = false;
    private boolean hasAvailableQuantsWithOwner = false;

    private StockQuantPackage mSrcContainer;
    private String mSrcPackageChain;

    private StockLocation mDestinationLocation;
    private ErpIdPair destLocation;

    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();
    private StockMove stockMoveToTransfer;

    private ErpIdPair intTypeId;
    private float packagingCount;

    private Runnable productApplyHandler = null;

    private ErpId mPickingSourceLocation; // Internal Transfer Source Location
    private ErpId mPickingDestinationLocation; // Internal Transfer Destination Location

    private long defSrcLocation;
    private long defDestLocation;

    private BaseScannerFragment.GS1BarcodeResult GS1Qty;
    private BigDecimal GS1Weight;
    private Float HIBCQty;
    private boolean isGS1Code;
    private boolean isHIBCCode;

    private Set<ErpId> initialProductIds;
    private boolean createLots;
    private boolean useExistingLots;
    private boolean isForceAvailability;
    private boolean keyboardWasHidden;
    private String logNote;

    /**
     * The default listener only reacts to unexpected scans, letting the view signal them.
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
    private ErpId mPackageInDestContainer;

    public interface OnExpectedListener {
        void onExpected(boolean isExpected);

        /**
         * Wraps a listener so only the first result is forwarded; every later call is ignored.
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
        // Decides which scan search results are offered, based on the current source location,
        // product and settings.
        return new ExpectedScanSearchResultFilter() {

            @Override
            protected boolean filterProducts(Map<ErpId, ? extends ProductVariant> products) {
                // Without a source location, or when moving more than is available is allowed, any
                // product is accepted. Otherwise only products in initialProductIds pass, and an
                // empty or null set rejects all.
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
                if (mSourceLocation == null || isAllowMoveMore()) {
                    return true;
                } else {
                    // Same rule as for products: packaging is rejected when there are no initial
                    // products or it has no product.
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
                // Before a product is chosen any lot is accepted; afterwards only lots of that
                // product.
                if (mProductData == null) return true;
                for (StockProductionLot lot : lots.values()) {
                    if (ValueHelper.eq(lot.getProduct(), mProductData.getId())) return true;
                }
                return false;
            }

            @Override
            protected boolean filterPackage(StockQuantPackage stockQuantPackage) {
                // A package is limited to the source location only when a source location is set
                // and neither a source package nor a product is chosen yet.
                if (mSourceLocation == null) return true; //ANY
                if (mSrcPackage != null) return true; //ANY
                if (mProductData != null) return true; //ANY

                return ValueHelper.eq(stockQuantPackage.getLocation(), mSourceLocation.getId()); //LOCATION RESTRICTED
            }

            @Override
            public boolean filterUnknown(String code) {
                // An unknown code is accepted only once a product is chosen, either as the name of
                // a lot still to be created or as a new package when package creation and tracking
                // are both enabled.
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

    public void applyProduct(ProductVariant product, StockProductionLot applyingLot, OnExpectedListener listener) {
        if (product == null) return;

        // A lot is only taken when it belongs to the scanned product. A lot-tracked product
        // replaces mLot; a serial-tracked one appends the serial unless it is already listed.
        if (applyingLot != null && ValueHelper.eq(applyingLot.getProduct(),product.getId())) {
            if (product.isLotTracking()) {
                mLot = applyingLot;
            } else if (product.isSerialTracking()) {
                if (!mSNsList.contains(applyingLot)) {
                    mSNsList.add(applyingLot);
                    if (mProductData == null
                            || ValueHelper.eq(mProductData, product)) {
                        // The count follows the serial list only while this product is, or
                        // becomes, the current one.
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

            // The handler is only stored here, not run. Every path through it clears
            // productApplyHandler, so one stored handler applies its quantity at most once.
            productApplyHandler = () -> {
                // A pending packaging quantity wins over any GS1 or HIBC quantity and replaces the
                // count outright; it is reset to 0 so a later scan does not apply it again.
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
                if (GS1QtyFromBarcode != null) {
                    GS1Qty = null;
                    GS1Weight = null;
                    // With nothing available and no over-move allowed, the GS1 quantity is dropped
                    // and the listener is never called.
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
                    // For tracked products counted by lot scans, only the serial list sets the
                    // count; otherwise the count is 1, or the full available quantity when a
                    // source location is set and autofill is on.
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
                        if (listener != null) {

                            listener.onExpected(false);
                        }
                    }
                }

                productApplyHandler = null;
            };

            verifyDecimal();
        } else if (!ValueHelper.eq(mProductData, product)) {
            // IS PRODUCT CHANGED CONFIRM IT
            mView.confirmProductChange(mProductData.getDisplayName(), product.getDisplayName(), () -> {
                mProductData = product;

                updateScanSearchRecordsConfig();

                // If user changed product it should abandon lot if it was picked.
                if (applyingLot == null) {
                    mLot = null;
                }

                mView.setProductIcon(mProductData);
                updateScreenData();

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
                        // With nothing available and no over-move allowed, the count is reset
                        // rather than kept from the previous product.
                        mView.resetItemsCount();
                    }
                    productApplyHandler = null;
                };

                verifyDecimal();
            });
        } else { // PRODUCT IS SAME
            // Packaging on the same product adds to the current count, e.g. 4 plus a pack of 12
            // gives 16, and returns before any GS1 handling.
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
                // A GS1 quantity on the same product is added to the count and rounded to 3
                // decimals, e.g. 1.5 + 0.25 = 1.75.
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
                // A product scan alone does not change the count when the product is counted by
                // lot scans; the listener gets false.
                if (product.isProductTracking() && incrementByScanningLot()) {
                    isApplied = false;
                } else {
                    isApplied = setItemsCount(mView.getItemsCount() + 1);
                }
                if (listener != null) {
                    listener.onExpected(isApplied);
                }
            }
        }
    }

    /**
     * A new source location drops the chosen customer. Available quantities are recomputed when a
     * product is set, and the initial quants for the location are always reloaded.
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
        // An explicit destination replaces one taken from a destination package.
        destinationLocationFromDestinationPackage = false;
        updateScreenData();
    }

    public void applyProductPackage(ProductPackaging packaging, StockProductionLot lot, OnExpectedListener onExpectedListener) {
        ErpIdPair packProductPair = packaging.getProduct();
        // Read before the async product load, so the callback uses the setting as it was at scan
        // time.
        boolean incrementByScanningLot = incrementByScanningLot();

        // For the same product the package quantity is added to the current count with no reload.
        // Tracked products counted by lot scans ignore packaging here.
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
                            // packagingCount must be set before applyProduct runs, because that is
                            // where it is read and then cleared.
                            packagingCount = (float) packaging.getFloatValue("qty");
                        }
                        applyProduct(product, lot, onExpectedListener);
                    },
                    mView::hideLoading);
        } else {
            // Packaging without a product cannot be applied.
            mView.showWrongToast(mView.getString(R.string.cant_find_product));
        }
    }

    public void applyCustomer(ErpRecord customer, Runnable onReady) {

        mCustomer = new Customer(customer);

        if(mProductData!=null){

            // onReady is passed to the quant search when a product is set; otherwise it runs at
            // once.
            searchAvailableFromQuants2(onReady);

        }else if(onReady!=null){

            onReady.run();
        }

        updateScreenData();
    }

    /**
     * With no product yet, the lot is stored before applyProduct runs, since that call carries no
     * lot of its own. Serials go to the list and other lots to mLot.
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

        // Ignored once a product is already chosen.
        if (mProductData == null) {
            mView.showLoading();
            mRepository.loadProduct(productIdPair, productVariant -> {
                mProductData = productVariant;

                updateScanSearchRecordsConfig();

                mView.setProductIcon(mProductData);

                if(lotIdPair!=null) {

                    mLot = new StockProductionLot(lotIdPair);
                }

                // The decimal check needs a unit of measure, so it is skipped without one.
                if (!ValueHelper.isEmpty(mProductData.getUnitOfMeasure())) {
                    verifyDecimalOnly();
                }

                mDestinationLocation = destLocation;
                destinationLocationFromDestinationPackage = false;
                mSourceLocation = srcLocation;
                mSrcPackage = srcPackage;
                mCustomer = customer;

                // The count starts at 0 once the available quantity is loaded.
                getAvailableQty(() -> mView.setItemsCount((float) 0));

            }, mView::hideLoading);
        }

    }

    //region LOTS HANDLING

    public void applyLot(StockProductionLot lot) {
        applyLot(lot, onExpectedListener);
    }

    public void applyLot(StockProductionLot lot, OnExpectedListener onExpectedListener) {
        // A lot of another product is ignored, but the screen is still refreshed.
        if(ValueHelper.equals(lot.getProduct(), mProductData)) {
            if (trackingBy("lot")) {
                boolean isApplied = false;
                // When counting by lot scans, rescanning the same lot adds 1 and a different lot
                // restarts at 1. Otherwise the count is left unchanged and the listener gets
                // false.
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
     * Lots are only created for a chosen tracked product while lot management is enabled.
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
                                                    // From v11 on, quants with a lot count their full
                                                    // quantity and quants without one count only their
                                                    // reserved part; before v11, only quants of other
                                                    // lots that are reserved or have a lot are counted.
                                                    if (isV11andHigher()) {
                                                        qtyForThisLot = Stream.of(quantsList).mapToDouble(value -> {
                                                            if (!ValueHelper.isEmpty(value.getLot())) {
                                                                return value.getQuantity();
                                                            }
                                                            return value.getReservedQuantity();
                                                        });
                                                    } else {
                                                        qtyForThisLot = Stream.of(quantsList)
                                                                .filter(value -> !ValueHelper.eq(value.getLot(), lot.getId())
                                                                        && (!ValueHelper.isEmpty(value.getReservationId()) || !ValueHelper.isEmpty(value.getLot())))
                                                                .mapToDouble(StockQuantity::getQuantity);
                                                    }

                                                    allAvailableQuants = calculateAllQtyForLocation(quantsList);
                                                    if(mProductData!=null) {
                                                        // Available quantity is the location total minus
                                                        // what the stream counted, e.g. 10 in the location
                                                        // with 3 counted leaves 7 available.
                                                        float qty = allAvailableQuants - (float) qtyForThisLot.sum();
                                                        mProductData.setAvailableQty(qty);
                                                        if(mSourceLocation!=null){
                                                            // A non-empty serial list sets the count before
                                                            // autofill is considered.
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

    //endregion

}
