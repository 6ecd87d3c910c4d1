/*
 * Drives an instant-inventory and scrap screen. It holds the chosen location, product, lot, owner,
 * package and scrap location, reacts to manual picks and to plain, GS1 and HIBC barcode scans, and
 * pushes titles, counts and button states to the view. Most actions change one of those fields,
 * then call getTheoreticalQuantity and updateScreenData, which build a quant search domain from
 * the shared state, load matching quants through the repository and recompute available, reserved
 * and on-hand quantities. Confirming runs performTransfer, which writes one inventory line and
 * validates or applies it, then resets the screen through onInventorySaved and onCancel. Many
 * branches depend on the server version reported by ErpService and on the inventory and scrap
 * settings, which most paths read without a null check.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;

import com.annimon.stream.Collectors;
import com.annimon.stream.DoubleStream;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.DateUtilsKt;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InstantInventoryView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepository;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InventorySettings;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.ui.warehouse.util.ScrapManagementSettings;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class InstantInventoryPresenter {
    /**
     * Signal value passed to gs1EventHandler and hibcEventHandler at the points in applyProduct
     * where the product step is done. A lot or serial carried by the same barcode can then be
     * applied after the product, not before it.
     */
    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;

    private final InstantInventoryView mView;
    private final InstantInventoryRepository mRepository;
    private final ErpService mErpService;

    // Selected/Scanned data
    private ErpRecord mTargetLocation;
    /**
     * Currently chosen product. Null disables confirm, the theoretical-quantity load and most
     * quantity lookups, and many methods test it before touching the other fields.
     */
    private ProductVariant mProductData;
    /**
     * Chosen lot or serial record. onConfirmClick treats one whose id is null as not yet created
     * on the server and creates it before saving.
     */
    private ErpRecord mLotProduct;
    /**
     * Owner filter for quants. When set and owner filtering is requested it adds an owner_id term
     * to the domain; otherwise that term matches only unowned quants once a location is chosen.
     */
    private Customer mProductOwner;
    /**
     * Accounting date picked from the menu. It is shown as the toolbar subtitle, sent with the
     * saved inventory line and cleared by onCancel.
     */
    private Date mInventoryDate;
    private ErpRecord mScrapLocation;
    /**
     * Chosen source package. While set, only quants in that package match the domain; while null,
     * only unpackaged quants match.
     */
    private StockQuantPackage mPackage;
    // Theoretical quants for product package
    private List<StockQuantity> quantsForPackage = new ArrayList<>();
    // Quants of the selected product in the selected location
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();

    /**
     * Expiration date for the lot, taken from a GS1 or HIBC barcode or set by setLotDate. It is
     * shown before any date stored on the lot record and is the default expiration when a new lot
     * is created.
     */
    private Date mLotDate;
    /**
     * Free text entered from the menu and passed on to createScrapOrder.
     */
    private String mSourceDocument;
    // Inventory settings
    private InventorySettings inventorySettings;
    // Scrap Management settings
    private ScrapManagementSettings scrapManagementSettings;

    /**
     * Values of the product's tracking field that mean lot or serial tracking; any other value,
     * including null, counts as untracked.
     */
    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";

    /**
     * Key looked up in the first user-setting record; when its value is a list, the list's first
     * element is the id of the location to preselect.
     */
    public static final String DEFAULT_LOCATION = "default_inventory_location";

    /**
     * First scrap location returned by loadScrapLocations. onCancel puts mScrapLocation back to
     * it, so the default survives a reset.
     */
    private ErpRecord mDefaultScrapLocation;
    /**
     * Sum of positive quant quantities from the last theoretical-quantity load. updateAvailableQty
     * compares it with the entered count to color the quantity label.
     */
    private float mAvailableQty;
    /**
     * Unit of measure of the current product. Its rounding decides whether decimal input is
     * enabled, and its display name labels quantities.
     */
    private UnitOfMeasure unitsOfMeasure;

    /**
     * Callbacks run with GS1_FINISH_HANDLE_PRODUCT from applyProduct. Each GS1 or HIBC scan first
     * resets its handler to a no-op, so a handler from an earlier barcode cannot fire for a later
     * product.
     */
    private Consumer<Integer> gs1EventHandler = integer -> {};
    private Consumer<Integer> hibcEventHandler = integer -> {};
    /**
     * GS1 scans since the last onCancel. From the second one on, processQuantsForAvailable keeps
     * the entered count instead of replacing it with the available quantity, so barcode quantities
     * add up.
     */
    private int gs1ScanCount = 0;

    /**
     * Set while a GS1 or HIBC barcode is handled; handleScannedCode clears both for plain scans.
     * They turn off lot-scan counting and change which quantity applyProduct takes and adds.
     */
    private boolean isGS1Code = false;
    private boolean isHIBCCode = false;

    public InstantInventoryPresenter(InstantInventoryView view,
                                     InstantInventoryRepository repository,
                                     ErpService erpService,
                                     InventorySettings inventorySettings,
                                     ScrapManagementSettings scrapManagementSettings) {
        mView = view;
        mRepository = repository;
        mErpService = erpService;

        this.inventorySettings = inventorySettings;
        this.scrapManagementSettings = scrapManagementSettings;
    }

    /**
     * Replaces the settings that later calls read. Nothing already on screen is refreshed here, so
     * callers redraw if needed.
     */
    public void setInventorySettings(InventorySettings inventorySettings) {
        this.inventorySettings = inventorySettings;
    }

    public void setScrapManagementSettings(ScrapManagementSettings scrapManagementSettings) {
        this.scrapManagementSettings = scrapManagementSettings;
    }

    /**
     * Builds the filter the camera scanner uses to judge which matches it expects. Each check
     * reads the presenter's fields when it runs, not when the filter is created, so it follows
     * later selections.
     */
    public ExpectedScanSearchResultFilter getExpectedScanSearchRecordFilter() {
        return new ExpectedScanSearchResultFilter() {
            @Override
            protected boolean filterLots(Map<ErpId, ? extends StockProductionLot> records) {
                // With no product chosen any lot is acceptable; otherwise at least one of the
                // matched lots must belong to the current product.
                if (mProductData == null) {
                    return true;
                }

                for (StockProductionLot lot : records.values()) {
                    if (ValueHelper.eq(lot.getProduct(), mProductData.getId())) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            protected boolean filterPackage(StockQuantPackage sqp) {
                // A package passes when no location is chosen or it sits in the chosen location,
                // the same rule applyPackage enforces.
                return mTargetLocation == null
                        || ValueHelper.eq(sqp.getLocation(), mTargetLocation.getId());
            }

            @Override
            public boolean filterUnknown(String barcodeText) {
                // Unknown text is useful only once a location is set. It can become a new lot name
                // for a tracked product, as tryHandleScannedLot does, or a new package when the
                // package button is visible and creation is allowed, as tryHandleScannedPackage
                // does.
                if (mTargetLocation == null) {
                    return false;
                }

                if (isProductTracking()) {
                    return true;
                }

                return inventorySettings != null
                        && inventorySettings.isPackageButtonVisible()
                        && inventorySettings.isAllowCreatingPackages();
            }
        };
    }

    // Click Button listeners

    public void applyProductOwner(ErpRecord owner) {
        // The owner changes the quant domain, so the theoretical quantity is reloaded before the
        // buttons are redrawn.
        this.mProductOwner = new Customer(owner);
        getTheoreticalQuantity();
        updateScreenData();
    }

    /**
     * Applies a scanned product packaging. A different product is loaded and applied with the
     * packaging's qty as its quantity. For the product already shown, the packaging quantity is
     * added to the current count, e.g. a count of 4 plus a packaging of 12 gives 16. A packaging
     * without a product does nothing.
     */
    private void applyProductPackage(ProductPackaging productPackaging) {
        ErpIdPair product = productPackaging.getProduct();
        if (!ValueHelper.isEmpty(product)) {
            ErpId productId = product.getKey();
            if (mProductData == null || !mProductData.getId().equals(productId)) {
                mView.showLoading();


                mRepository.loadProduct(productId, res -> {
                    // When lot scans drive the count, 0 is passed instead of the packaging
                    // quantity, because the count then comes from scanning lots.
                    applyProduct(res, isIncrementByScanningLot(res) ? 0
                            : productPackaging.getFloatValue("qty", null));
                }, mView::hideLoading);
            } else if (!isIncrementByScanningLot(mProductData)) {
                mView.setItemsCount(getQTY() + productPackaging.getQuantityByPackage());
            }
        }
    }

    public void applyProduct(ErpRecord product) {
        applyProduct(product, null, null, null, null);
    }

    public void applyProduct(ErpRecord product, Float incrementByVal) {
        applyProduct(product, incrementByVal, null, null, null);
    }

    /**
     * Applies product record
     *
     * @param product    the product record
     * @param qtyByVal   number used for incrementing product count
     * @param qtyByGs1   number used for incrementing product count scanned by GS1
     * @param qtyByHibc  number used for incrementing product count scanned by HIBC
     * @param finishTask Runnable executed after the product has been applied
     */
    public void applyProduct(ErpRecord product,
                             Float qtyByVal,
                             Float qtyByGs1,
                             Float qtyByHibc,
                             Runnable finishTask) {

        // applyProduct decides whether this is a repeat scan of the shown product, which only
        // raises the count and returns, or a new product, which runs task below, after a confirm
        // dialog if another product is shown. It also decides what count a new product starts
        // from.
        Runnable incrementFinishTask = null;
        Runnable setCountTask;
        boolean isIncrementVal = qtyByVal != null;
        // Taken when the product is unchanged, or when the settings do not start counting at one
        // and this is not scrap. In that second mode a new product gets its count from the
        // available quantity loaded later, so no setCountTask is built.
        if (mProductData != null && ValueHelper.eq(mProductData.getId(), product.getId())
                || !inventorySettings.isStartInventoryWithOne() && !mView.isScrap()) {
            // Same product while counting from one or in scrap: add qtyByVal, or add 1 when no
            // quantity came with the scan. GS1 and HIBC quantities are not added here; their own
            // finishTask adds them.
            if (mProductData != null && ValueHelper.eq(mProductData.getId(), product.getId())
                    && (inventorySettings.isStartInventoryWithOne() || mView.isScrap())) {
                if (!isIncrementByScanningLot(product)) {
                    // For GS1 the barcode weight arrives as qtyByVal and the GS1 finishTask adds
                    // it, so it is not added a second time here.
                    if (isIncrementVal && !isGS1Code) {
                        mView.incrementCount(qtyByVal);
                    } else if (qtyByGs1 == null && !isIncrementVal && qtyByHibc == null) {
                        mView.incrementCount();
                    }
                }

                // The product step is complete, so a lot or serial from the same barcode is
                // applied now through the pending handlers.
                gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
                hibcEventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);

                if (finishTask != null) {
                    finishTask.run();
                }
                return;
            }

            // The same product is scanned again
            if (mProductData != null && mProductData.getId().equals(product.getId())) {
                if (!isProductTracking(SERIAL_TYPE) && !isIncrementByScanningLot(product)) {
                    if (isIncrementVal && !isGS1Code) {
                        mView.incrementCount(qtyByVal);
                    } else if (qtyByGs1 == null && !isIncrementVal && qtyByHibc == null) {
                        mView.incrementCount();
                    }
                }

                gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
                hibcEventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);

                if (finishTask != null) {
                    finishTask.run();
                }
                return;
            }

            // A new product in this mode gets its count later from processQuantsForAvailable,
            // which sets it to the available quantity.
            setCountTask = null;
        } else {
            // New product while counting from one or in scrap. The count starts at the GS1
            // quantity, else the HIBC quantity, else qtyByVal, else 1. For example, a GS1 barcode
            // with quantity 12 starts at 12, and a plain scan starts at 1.
            setCountTask = () -> {
                float qty;

                if (isGS1Code && qtyByGs1 != null) {
                    qty = qtyByGs1;
                } else if (qtyByHibc != null) {
                    qty = qtyByHibc;
                } else if (isIncrementVal) {
                    qty = qtyByVal;
                } else {
                    qty = 1;
                }

                mView.setItemsCount(qty);
            };
        }

        // incrementFinishTask runs once the unit of measure loads. With another product already
        // shown, a quantity given and counting from the available quantity, it adds qtyByVal to
        // the count; otherwise it is setCountTask, which may be null. With lot-scan counting
        // neither runs.
        if (!isIncrementByScanningLot(product)) {
            incrementFinishTask = mProductData != null
                    && (!isGS1Code || ValueHelper.eq(mProductData.getId(), product.getId()))
                    && isIncrementVal
                    && !inventorySettings.isStartInventoryWithOne()
                    && !mView.isScrap()
                    ? () -> mView.incrementCount(qtyByVal) : setCountTask;
        }

        // Effectively final copies for use inside the lambdas below.
        Runnable onFinish = finishTask;
        Runnable mFinishTask = incrementFinishTask;
        Runnable task = () -> {
            mProductData = new ProductVariant(product);
            mView.setProductIcon(new ProductVariant(mProductData));

            // If previously selected lot isn't compatible with new product then reset it
            if (mLotProduct != null
                    && mLotProduct.getErpIdPair("product_id") != null
                    && !mLotProduct.getErpIdPair("product_id").getKey().equals(mProductData.getId())) {
                mLotProduct = null;
            }

            // Fired after the incompatible lot has been cleared, so a lot set by the barcode's
            // handler is not removed by that check.
            gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
            hibcEventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);

            mView.showLoading();

            loadApplyProductData(result -> {
                mView.hideLoading();

                // Each slot is an Optional, filled on success and empty on failure, and an empty
                // one is skipped. incrementFinishTask runs only when the unit loads, right after
                // decimal input has been configured.
                if (result.unitOfMeasure != null) {
                    result.unitOfMeasure.ifPresent(res -> {
                        processUnitOfMeasure(res);
                        if (mFinishTask != null) {
                            mFinishTask.run();
                        }
                    });
                }
                // Runs after the unit-of-measure step, so in available-quantity mode any count set
                // there can be replaced with the available quantity here.
                if (result.theoreticalQuants != null) {
                    result.theoreticalQuants.ifPresent(this::processQuantsForAvailable);
                }
                if (result.locationQuants != null) {
                    result.locationQuants.ifPresent(this::processQuantsForLocation);
                }
                if (result.additionalBarcodes != null) {
                    result.additionalBarcodes.ifPresent(barcodes -> {
                        if (mProductData != null) {
                            mProductData.setAdditionalBarcodes(barcodes);
                        }
                    });
                }

                // The caller's finishTask, such as the GS1 quantity addition, runs last, after the
                // count has been set from the loaded quants.
                if (onFinish != null) {
                    onFinish.run();
                }
            });

            // Called immediately with the new product; the loaded values update the quantity label
            // again as they arrive.
            updateScreenData();
        };

        // Switching away from another product asks first. Confirming zeroes the count and runs
        // task; declining changes nothing, so pending GS1 or HIBC lot handlers never fire either.
        if (mProductData != null && !ValueHelper.eq(mProductData.getId(), product.getId())) {
            mView.showDialogChangeProduct(
                    mProductData.getDisplayName(),
                    product.getDisplayName(),
                    () -> {
                        mView.setItemsCount(0);
                        task.run();
                    },
                    () -> {/* Do nothing */}
            );
        } else {
            task.run();
        }
    }

    /**
     * True when lot or serial scans, not product scans, drive the count: the product is lot- or
     * serial-tracked and the view's option is on. GS1 and HIBC scans never count this way, because
     * their quantities come from the barcode.
     */
    private boolean isIncrementByScanningLot(ErpRecord product) {
        if (product == null || mView == null || isHIBCCode || isGS1Code) {
            return false;
        }

        String tracking = product.getStringValue("tracking");

        return (SERIAL_TYPE.equals(tracking) || LOT_TYPE.equals(tracking))
                && mView.isIncrementByScanningLot();
    }

    /**
     * Starts four independent loads: unit of measure, theoretical quants, quants in the location
     * and extra barcodes. Each callback fills its slot in result, with an empty Optional on
     * failure or when not needed, and calls finishTask, which passes only once no slot is null, so
     * onComplete runs after the last load. A fifth load for location suggestions is not part of
     * that wait.
     */
    private void loadApplyProductData(Consumer<ApplyProductData> onComplete) {
        ApplyProductData result = new ApplyProductData();

        Runnable finishTask = () -> {
            // Till all data isn't loaded we shouldn't do anything
            if (result.unitOfMeasure == null
                    || result.theoreticalQuants == null
                    || result.locationQuants == null
                    || result.additionalBarcodes == null) {

                return;
            }

            onComplete.accept(result);
        };

        ProductVariant product = mProductData;

        // Expects the product record to carry a uom_id pair.
        ErpId productUOM = product.getErpIdPair("uom_id").getKey();
        mRepository.loadUnitOfMeasureHandlingError(productUOM, res -> {
            result.unitOfMeasure = Optional.ofNullable(res);
            finishTask.run();
        }, () -> {
            result.unitOfMeasure = Optional.empty();
            finishTask.run();
        });

        // Without a location there are no theoretical quants to compare, so the slot is filled as
        // empty at once to keep the wait from stalling.
        if (mTargetLocation != null) {
            mRepository.loadQuantsHandlingError(getDomainForQuants(true), res -> {
                result.theoreticalQuants = Optional.ofNullable(res);
                finishTask.run();
            }, () -> {
                result.theoreticalQuants = Optional.empty();
                finishTask.run();
            });
        } else {
            result.theoreticalQuants = Optional.empty();
            finishTask.run();
        }

        mRepository.loadQuantsHandlingError(getDomainForQuantsInLocation(), res -> {
            result.locationQuants = Optional.ofNullable(res);
            finishTask.run();
        }, () -> {
            result.locationQuants = Optional.empty();
            finishTask.run();
        });

        // Products without extra barcode ids fill the slot as empty immediately, for the same
        // reason.
        List<ErpId> fieldBarcodeIds = product.getFieldBarcodeIds();
        if (!ValueHelper.isEmpty(fieldBarcodeIds)) {
            mRepository.loadProductBarcodesMulti(fieldBarcodeIds, res -> {
                result.additionalBarcodes = Optional.ofNullable(res);
                finishTask.run();
            }, () -> {
                result.additionalBarcodes = Optional.empty();
                finishTask.run();
            });
        } else {
            result.additionalBarcodes = Optional.empty();
            finishTask.run();
        }

        // Location suggestions are loaded on their own and failures are ignored; they do not hold
        // back onComplete.
        mRepository.loadQuants(getDomainForInitialQuantsInLocation(), this::setInitialDataForLocation,
                () -> { });
    }

    /**
     * Domain for all quants of the selected product.
     * It's used for filling location initial items.
     *
     * @return domain for product quants.
     */
    private List<Object[]> getDomainForInitialQuantsInLocation() {
        return Arrays.asList(
                OEDomain.eq("product_id", mProductData.getId()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        );
    }

    /**
     * It's used for filling location initial items.
     */
    private void setInitialDataForLocation(List<StockQuantity> quantsForLocation) {
        // Distinct locations that hold any quant of the product, given to the view as suggestions.
        List<ErpIdPair> locations = Stream.of(quantsForLocation)
                .map(StockQuantity::getLocation)
                .distinct()
                .toList();

        mView.setLocationInitialItems(locations);
    }

    /**
     * Results gathered by loadApplyProductData. A null field means still loading and an empty
     * Optional means failed or not requested, which lets finishTask tell the two apart.
     */
    private static class ApplyProductData {
        Optional<UnitOfMeasure> unitOfMeasure;
        Optional<List<StockQuantity>> theoreticalQuants;
        Optional<List<StockQuantity>> locationQuants;
        Optional<List<ProductBarcodeMulti>> additionalBarcodes;
    }

    /**
     * Applies a chosen location. When product or owner is missing it searches the location's
     * quants to fill them in; otherwise it only reloads the theoretical quantity. In both cases
     * product suggestions for the location are loaded, which requires a non-null location.
     */
    public void applyLocation(ErpRecord location) {
        setTargetLocation(location);
        updateScreenData();
        if (mProductData == null || mProductOwner == null || (isProductTracking() && mProductData == null)) {
            //If empty product, owner or serial, looking for maximum quantity
            searchAvailableProductsForLocation();
        } else {
            getTheoreticalQuantity();
        }
        getInitialProducts();
    }

    private void getInitialProducts() {
        // Every quant in the location, whatever product, owner or package it has.
        List<Object[]> domain = Collections.singletonList(OEDomain.eq("location_id", mTargetLocation.getId()));
        mRepository.loadQuants(domain, this::setInitialItemsForProduct, () -> { });
    }

    private void setInitialItemsForProduct(List<StockQuantity> quantsForLocation) {
        // Distinct products found in the location, skipping quants without a product, for the
        // product suggestion list.
        List<ErpIdPair> products = Stream.of(quantsForLocation)
                .filter(res -> !ValueHelper.isEmpty(res.getProduct()))
                .map(StockQuantity::getProduct)
                .distinct()
                .toList();

        products = Stream.of(products)
                .sorted((o1, o2) -> {
                    // The comparator moves an entry whose key equals mProductData ahead of the
                    // others and treats every other pair as equal.
                    if (ValueHelper.eq(o1.getKey(), mProductData)) {
                        return -1;
                    } else if (ValueHelper.eq(o2.getKey(), mProductData)) {
                        return 1;
                    }

                    return 0;
                })
                .collect(Collectors.toList());

        mView.setProductInitialItems(products);
    }

    /**
     * Applies scrap location record
     *
     * @param location record for scrapping
     */
    public void applyScrapLocation(ErpRecord location) {
        this.mScrapLocation = location;

        updateScreenData();
    }

    /**
     * Retrieves available scrap locations and applies the first one as default
     */
    public void loadScrapLocations() {
        // Runs only while no scrap location is set. The company comes from the target location's
        // company_id when present, otherwise from the session company, so the scrap locations fit
        // the stock's company.
        if (mScrapLocation == null) {
            mView.showLoading();

            ErpId companyId = mTargetLocation != null && mTargetLocation.contains("company_id")
                    ? mTargetLocation.getErpIdPair("company_id").getKey()
                    : ErpId.erpIdWithData(Long.valueOf(ErpService.getInstance().getSession().getCompanyId()));

            mRepository.loadScrapLocations(companyId, records -> {
                if (!ValueHelper.isEmpty(records)) {
                    // Kept as the default so onCancel can restore it after a reset.
                    this.mDefaultScrapLocation = records.get(0);

                    applyScrapLocation(mDefaultScrapLocation);

                    updateScreenData();
                }
            }, mView::hideLoading);
        }
    }

    /**
     * Domain for the lot picker. It always has the current product; in inventory mode with
     * lot-for-location it is narrowed to ids of lots seen in quantsForOneLocation, and an empty id
     * list is still added. A company term is added on version 13 only.
     */
    public Object[] getLotDomain() {
        List<Object[]> domains = new ArrayList<>();
        if (mProductData != null) {
            domains.add(OEDomain.eq("product_id", mProductData.getId()));
            if (!mView.isScrap() && inventorySettings.isLotForLocation()) {
                List<ErpId> lotIds = new ArrayList<>();
                for (StockQuantity quant : quantsForOneLocation) {
                    if (quant.getLot() != null) {
                        lotIds.add(quant.getLot().getKey());
                    }
                }

                domains.add(OEDomain.in("id", lotIds));
            }
        }

        // Despite its name this holds the location's company pair; from version 18 lots with no
        // company, written as false, are accepted too.
        ErpIdPair location = mTargetLocation != null
                && ErpService.getInstance().isV13()
                ? mTargetLocation.getErpIdPair("company_id") : null;
        if (!ValueHelper.isEmpty(location)) {
            if (ErpService.getInstance().isV18andHigher()) {
                domains.add(OEDomain.in("company_id", Arrays.asList(false, location.getKey())));
            } else {
                domains.add(OEDomain.eq("company_id", location.getKey()));
            }
        }

        return domains.toArray();
    }

    /**
     * The leading '|' joins the next two terms with OR in prefix notation, giving packages in the
     * target location or with no location; the location-type term is then joined with AND. Without
     * a location the domain is empty.
     */
    public Object[] getPackageDomain() {
        if (mTargetLocation != null) {
            return new Object[]{
                    "|",
                    OEDomain.eq("location_id", mTargetLocation.getId()),
                    OEDomain.eq("location_id", false),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants()
            };
        }

        return new Object[0];
    }

    public void searchAvailableProductsForLocation() {
        // Same search as the overload below, but without showing loading and never cancelling the
        // screen when the location is empty.
        mRepository.loadQuants(getDomainForQuants(false), res -> {
            processQuantsForAvailableProducts(res,false);
        }, mView::hideLoading);
    }

    public void searchAvailableProductsForLocation(boolean isCancelEnabled) {
        mView.showLoading();

        mRepository.loadQuants(getDomainForQuants(false), res -> {
            processQuantsForAvailableProducts(res, isCancelEnabled);
        }, mView::hideLoading);
    }

    /**
     * Handles products existing in the specified location.
     * If only one product is contained in the location, it will be applied.
     *
     * @param products        quants of the location
     * @param isCancelEnabled if it's true then screen will be canceled if location is empty.
     */
    private void processQuantsForAvailableProducts(List<StockQuantity> products, boolean isCancelEnabled) {
        // Only quants with a positive quantity count as stock here.
        products = Stream.of(products)
                .filter(stockQuantity -> stockQuantity.getQuantity() > 0)
                .toList();
        // An empty location resets the available quantity. With isCancelEnabled the whole
        // selection is cleared; otherwise a toast names the location.
        if (products.isEmpty()) {
            mAvailableQty = 0;
            updateAvailableQty();

            if (isCancelEnabled) {
                onCancel();
            } else {
                mView.showToast(mView.getFormatString(R.string.there_is_no_items_in_location, mTargetLocation.getName()));
            }

            return;
        }

        // Proceed only if a product is already selected or auto-filling is allowed outside of scrap
        if (mProductData != null || (!mView.isScrap() && inventorySettings.isAutoFillLocation())) {
            // Only a single product in the location can be applied automatically
            List<StockQuantity> quantity = getUniqueArray(products, "product_id");
            // Null here means the quants hold more than one product, so nothing is chosen and the
            // screen is only refreshed.
            if (quantity == null) {
                updateScreenData();
                return;
            }

            ErpIdPair product = products.get(0).getProduct();
            // A different product goes through loadProduct and applyProduct, which may ask before
            // replacing the current one.
            if (mProductData == null || !product.getKey().equals(mProductData.getId())) {
                loadProduct(product.getKey());
            }

            tryApplyOwner(products);

            quantity = getUniqueArray(quantity, "lot_id");
            // Lots differ, so the quantity is calculated without a lot
            if (quantity == null) {
                getTheoreticalQuantity();
            } else {
                // Builds a minimal lot record from the quant's id/name pair, linked to the
                // product, so applyLot can use it without another server load.
                ErpRecord lot = transformToLot(quantity.get(0).getLot(), product);

                // Apply the single lot of the location if it differs from the selected one
                if (mLotProduct != null && !lot.getId().equals(mLotProduct.getId())) {
                    applyLot(lot);
                } else {
                    // No lot chosen yet, or the same one: the single-lot quants fill the
                    // quantities directly without selecting a lot.
                    processQuantsForAvailable(quantity);
                }
            }

            updateScreenData();
        }
    }

    /**
     * Tries applying product owner based on list of quants.
     * It displays dialog to select owner record if there are several owners available for record
     *
     * @param quants list of quants to apply owner record
     */
    private void tryApplyOwner(List<StockQuantity> quants) {
        List<ErpIdPair> owners = getOwners(quants);

        // An owner shared by every quant is applied directly. Quants without an owner make
        // getUniqueArray return null, and if no quant has an owner nothing changes.
        List<StockQuantity> owner = getUniqueArray(quants, "owner_id");
        if (owner != null) {
            mProductOwner = new Customer(transformToCustomer(owner.get(0).getOwner()));
        } else if (!owners.isEmpty()) {
            List<String> values = new ArrayList<>();
            for (ErpIdPair pair : owners) {
                values.add(pair.getValue());
            }
            // With two or more distinct owners the user picks one; dismissing the dialog reloads
            // quantities with the owner filter as it stands. A single owner mixed with unowned
            // quants is not applied.
            if (values.size() > 1) {
                mView.showChooseRecordDialog(values, integer -> {
                    applyProductOwner(new Customer(owners.get(integer)));
                }, () -> {
                    mRepository.loadQuants(getDomainForQuants(true), this::processQuantsForAvailable, mView::hideLoading);
                });
            }
        }
    }

    /**
     * Returns all possible owners based on list of quants
     *
     * @param quants list of quants to extract owner's data
     * @return list of owners
     */
    private List<ErpIdPair> getOwners(List<StockQuantity> quants) {
        // Distinct non-null owner pairs in first-seen order, with duplicates detected by equals.
        List<ErpIdPair> owners = new ArrayList<>();
        for (StockQuantity quant : quants) {
            ErpIdPair owner = quant.getOwner();
            if (owner != null && !owners.contains(owner)) {
                owners.add(owner);
            }
        }

        return owners;
    }


    /**
     * Returns list of quants that refer to the same record.
     * Uniqueness of quant's field is checked by <code>uniqueField</code>.
     *
     * @param recordUniquesArray list of quants that must be grouped in one record
     * @param uniqueField        field name that checks quant's uniqueness to specific record
     * @return if the list is empty or other records are different than their first quant then null is returned,
     * otherwise - list of initial quants.
     */
    private List<StockQuantity> getUniqueArray(List<StockQuantity> recordUniquesArray, final String uniqueField) {
        if (recordUniquesArray == null || recordUniquesArray.isEmpty()) {
            return null;
        }

        // The first quant's value is the reference. For example, quants with lot_id A, A, A return
        // all three; A then B returns null at the second quant; a null first value also returns
        // null.
        ErpIdPair firstProductId = recordUniquesArray.get(0).getErpIdPair(uniqueField);
        List<StockQuantity> records = new ArrayList<>();
        for (StockQuantity stockQuantity : recordUniquesArray) {
            if (firstProductId != null && firstProductId.equals(stockQuantity.getErpIdPair(uniqueField))) {
                records.add(stockQuantity);
            } else {
                return null;
            }
        }

        return records;
    }

    /**
     * Checks decimal input for the current product without a follow-up step.
     */
    private void verifyDecimal() {
        verifyDecimal(null);
    }

    private void verifyDecimal(Runnable finishTask) {
        // Loads the product's unit of measure to switch decimal input on or off; finishTask runs
        // only on success, and a failure just hides loading.
        ErpId mProductUOM = mProductData.getErpIdPair("uom_id").getKey();
        mView.showLoading();

        mRepository.loadUnitOfMeasure(mProductUOM, res -> {
            processUnitOfMeasure(res);
            if (finishTask != null) {
                finishTask.run();
            }
        }, mView::hideLoading);
    }

    protected void processUnitOfMeasure(UnitOfMeasure unitsOfMeasure) {
        // Decimals are allowed when the unit's rounding is below 1, e.g. rounding 0.01 enables
        // them, while rounding 1 keeps whole numbers.
        boolean isDecimalsEnabled = unitsOfMeasure.getRounding() < 1;

        mView.setDecimalNumPadEnabled(isDecimalsEnabled);
        this.unitsOfMeasure = unitsOfMeasure;
        updateAvailableQty();
    }

    /**
     * Quants of the current product in the current location, each term only when set. Unlike
     * getDomainForQuants there are no package, owner or lot terms, so every stock variant is seen
     * during auto-fill.
     */
    private List<Object[]> getDomainForQuantsInLocation() {
        List<Object[]> res = new ArrayList<>();

        res.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());

        if (mProductData != null) {
            res.add(OEDomain.eq("product_id", mProductData.getId()));
        }

        if (mTargetLocation != null && mTargetLocation.getId() != null) {
            res.add(OEDomain.eq("location_id", mTargetLocation.getId()));
        }

        return res;
    }

    /**
     * Handles quants of the product, in the location if one is set. It stores them for the lot
     * picker, and with auto-fill outside scrap it fills in location, owner and lot from them,
     * asking the user when several combinations exist.
     */
    private void processQuantsForLocation(List<StockQuantity> stockQuants) {
        List<StockQuantity> stockQuantities = Stream.of(stockQuants)
                .filter(stockQuant -> stockQuant.getQuantity() > 0)
                .toList();

        // Stored only when both are chosen, because getLotDomain reads this list as the product's
        // quants in that location.
        if (mProductData != null && mTargetLocation != null) {
            quantsForOneLocation = stockQuantities;
        }

        if (stockQuantities.size() == 0) {
            if (mTargetLocation != null && mView.isContextPresent()) {
                mView.showToast(mView.getFormatString(R.string.there_is_no_items_in_location, mTargetLocation.getName()));
                updateScreenData();
            }

            if (mProductData != null) {
                mProductData.setReservedQty(0);
            }

            return;
        }

        // In scrap mode, or with auto-fill off, nothing is filled in automatically.
        if (mView.isScrap() || !inventorySettings.isAutoFillLocation()) {
            return;
        }

        List<StockQuantity> products = stockQuantities;
        // Quants spread over several locations: the user picks one of the distinct location, owner
        // and package rows.
        List<StockQuantity> quantity = getUniqueArray(stockQuantities, "location_id");
        if (quantity == null) {
            processChoosingLocation(stockQuantities, chosen -> {
                // The chosen row sets location, package and owner together. Its reserved quantity
                // is computed from all the quants for that combination before the quantities
                // reload.
                setTargetLocation(new ErpRecord(chosen.getLocation()));
                searchAvailableProductsForLocation();
                mPackage = chosen.getPackage() != null ?
                        new StockQuantPackage(chosen.getPackage()) : null;
                mProductOwner = chosen.getProductOwner() != null ?
                        new Customer(chosen.getProductOwner()) : null;
                mProductData.setReservedQty(calculateReservedQty(
                        stockQuantities,
                        chosen.getLocation(),
                        new Customer(chosen.getOwner()),
                        new StockProductionLot(chosen.getLot()),
                        chosen.getPackage()
                ));
                updateScreenData();
                getTheoreticalQuantity();
            });
            return;
        } else {
            // A single location is applied without asking.
            setTargetLocation(new ErpRecord(quantity.get(0).getLocation()));
        }

        tryApplyOwner(products);
        // A single lot as well: its reserved quantity is computed and the lot applied. Otherwise
        // quantities reload without a lot.
        quantity = getUniqueArray(quantity, "lot_id");
        if (quantity != null) {
            StockQuantity lotQuantity = quantity.get(0);
            mProductData.setReservedQty(calculateReservedQty(
                    stockQuantities,
                    lotQuantity.getLocation(),
                    new Customer(lotQuantity.getOwner()),
                    new StockProductionLot(lotQuantity.getLot()),
                    lotQuantity.getPackage()
            ));
            applyLot(transformToLot(quantity.get(0).getLot(), products.get(0).getProduct()));
        } else {
            getTheoreticalQuantity();
        }

        updateScreenData();
    }

    /**
     * Builds one dialog row per distinct location, owner and package combination, starting with
     * the first quant. The inner loop skips quants matching a row already collected, so the first
     * quant is not added twice. It expects a non-empty list; with one row the first quant is used
     * without a dialog, and cancelling the dialog only redraws the screen.
     */
    private void processChoosingLocation(List<StockQuantity> locations, Consumer<StockQuantity> onSelect) {
        Optional<StockQuantity> first = Stream.of(locations).findFirst();

        List<String> names = new ArrayList<>();
        List<StockQuantity> stockQuantities = new ArrayList<>();
        collectQuant(locations, names, stockQuantities, first.get());
        for (StockQuantity quantity : locations) {
            boolean contain = false;
            for (StockQuantity collected : stockQuantities) {
                if (ValueHelper.eq(collected.getLocation(), quantity.getLocation())
                        && ValueHelper.eq(quantity.getOwner(), collected.getOwner())
                        && ValueHelper.eq(quantity.getPackage(), collected.getPackage())) {

                    contain = true;
                    break;
                }
            }
            if (contain) {
                continue;
            }

            collectQuant(locations, names, stockQuantities, quantity);
        }
        if (names.size() > 1) {
            mView.showChooseRecordDialog(names, R.string.many_places, integer -> {
                onSelect.accept(stockQuantities.get(integer));
            }, this::updateScreenData);
        } else {
            onSelect.accept(locations.get(0));
        }
    }

    /**
     * Adds a row label and its quant. Unless quantities are hidden, the label shows available and
     * on-hand totals for that location, owner and package. For example, quants of 5 (2 reserved)
     * and 3 (none reserved) give available 6 and on hand 8 from version 11. Package and owner
     * lines are appended when present.
     */
    private void collectQuant(List<StockQuantity> stockQuantities, List<String> names, List<StockQuantity> collectedQuants, StockQuantity quantity) {
        float available;
        float onHandQty;

        if (!inventorySettings.isHideProductsQuantity()) {
            available = calculateAvailableQty(
                    stockQuantities,
                    quantity.getLocation(),
                    quantity.getOwner() != null ? new Customer(quantity.getOwner()) : null,
                    quantity.getPackage()
            );
            onHandQty = calculateAllQty(
                    stockQuantities,
                    quantity.getLocation(),
                    quantity.getOwner(),
                    quantity.getPackage()
            );
        } else {
            available = 0;
            onHandQty = 0;
        }
        String name;
        if (inventorySettings.isHideProductsQuantity()) {
            name = quantity.getLocation().getValue();
        } else {
            name = mView.getFormatString(R.string.qty_on_hand_available, quantity.getLocation().getValue(),
                    String.valueOf(available), String.valueOf(onHandQty));
        }
        if (quantity.getPackage() != null) {
            name += "\n" + mView.getFormatString(R.string.package_format, quantity.getPackage().getValue());
        }
        if (quantity.getOwner() != null && quantity.getOwner().getValue() != null) {
            name += "\n" + mView.getFormatString(R.string.owner_format, quantity.getOwner().getValue());
        }
        names.add(name);
        collectedQuants.add(quantity);
    }

    /**
     * Sums reserved quantity of quants matching location, owner, package and lot.
     */
    private float calculateReservedQty(List<StockQuantity> stockQuantities, ErpIdPair key, Customer productData, StockProductionLot mLotProduct, ErpIdPair mPackage) {
        float reserve = 0;
        for (StockQuantity stockQuantity : stockQuantities) {
            if (ValueHelper.eq(key, stockQuantity.getLocation())
                    && ValueHelper.eq(stockQuantity.getOwner(), productData)
                    && ValueHelper.eq(stockQuantity.getPackage(), mPackage)
                    && ValueHelper.eq(stockQuantity.getLot(), mLotProduct)) {
                // From version 11 the reserved amount is a quant field. Before that, a quant with
                // a reservation counts quantity minus available, e.g. 10 with 4 available adds 6.
                if (ErpService.getInstance().isV11AndHigher()) {
                    reserve += stockQuantity.getReservedQuantity();
                } else {
                    if (stockQuantity.getReservationId() != null) {
                        reserve += stockQuantity.getQuantity() - stockQuantity.getAvailableQty();
                    }
                }
            }
        }
        return reserve;
    }

    /**
     * Sums available quantity of quants matching location, owner and package.
     */
    private float calculateAvailableQty(List<StockQuantity> stockQuantities, ErpIdPair key, Customer productData, ErpIdPair mPackage) {
        float reserve = 0;
        for (StockQuantity stockQuantity : stockQuantities) {
            if (ValueHelper.eq(key, stockQuantity.getLocation())
                    && ValueHelper.eq(stockQuantity.getOwner(), productData)
                    && ValueHelper.eq(stockQuantity.getPackage(), mPackage)
            ) {
                // From version 11, available is quantity minus reserved; earlier versions count
                // only quants with no reservation, in full.
                if (ErpService.getInstance().isV11AndHigher()) {
                    reserve += stockQuantity.getQuantity() - stockQuantity.getReservedQuantity();
                } else {
                    if (stockQuantity.getReservationId() == null) {
                        reserve += stockQuantity.getQuantity();
                    }
                }
            }
        }
        return reserve;
    }

    /**
     * On-hand total for a location, owner and package, ignoring reservations; summed as a double
     * and narrowed to float.
     */
    private float calculateAllQty(List<StockQuantity> stockQuantities, ErpIdPair key, ErpIdPair productData, ErpIdPair mPackage) {
        return (float) Stream.of(stockQuantities)
                .filter(stockQuantity -> ValueHelper.eq(key, stockQuantity.getLocation())
                        && ValueHelper.eq(stockQuantity.getOwner(), productData)
                        && ValueHelper.eq(stockQuantity.getPackage(), mPackage)
                )
                .mapToDouble(value -> value.getQuantity()).sum();
    }

    /**
     * Minimal partner record made from an id/name pair so a Customer can be built without a server
     * load; name and display_name both take the pair's text.
     */
    private ErpRecord transformToCustomer(ErpIdPair owner) {
        ErpRecord customer = new ErpRecord();
        customer.put("id", owner.getKey().longValue());
        customer.put("name", owner.getValue());
        customer.put("display_name", owner.getValue());
        return customer;
    }

    /**
     * Minimal lot record made from a quant's lot pair, with product_id set so applyProduct's lot
     * compatibility check and getProductDataByLot can read it.
     */
    private ErpRecord transformToLot(ErpIdPair lot, ErpIdPair product) {
        ErpRecord record = new ErpRecord();
        record.put("id", lot.getKey().longValue());
        record.put("product_id", product);
        record.put("name", lot.getValue());
        record.put("display_name", lot.getValue());
        return record;
    }

    /**
     * Pushes the whole state to the view: button titles and resets, visibility from the scrap or
     * inventory settings, the lot title with a date line, whether confirm is enabled, and the
     * quantity label. It returns early when the view has no context, so late network callbacks do
     * not touch a detached view.
     */
    public void updateScreenData() {
        if (!mView.isContextPresent()) {
            return;
        }

        Customer productOwner = this.mProductOwner;
        if (productOwner != null) {
            mView.setTitleCustomerButton(productOwner.getDisplayName());
        } else {
            mView.resetCustomerButton();
        }

        StockQuantPackage aPackage = this.mPackage;
        if (aPackage != null) {
            mView.setTitlePackageButton(aPackage.getDisplayName());
        } else {
            mView.resetPackageButton(mView.isScrap() || inventorySettings.isAllowCreatingPackages());
        }

        mView.resetAdditionButton();

        // Cancel is enabled as soon as a location is set, so that selection can be cleared.
        if (mTargetLocation != null && mTargetLocation.getDisplayName() != null) {
            mView.setTitleLocationButton(mTargetLocation.getDisplayName());
            mView.setEnabledPackageButton(true);
            mView.setCancelEnabled(true);
        } else {
            mView.resetLocationButton();
            mView.setEnabledPackageButton(false);
        }

        mView.setVisibilityPackageButton(mView.isScrap() ? scrapManagementSettings.isPackageButtonVisible() : inventorySettings.isPackageButtonVisible());
        mView.setVisibilityCustomerButton(mView.isScrap() ? scrapManagementSettings.isOwnerButtonVisible() : inventorySettings.isOwnerButtonVisible());

        if (mProductData != null) {
            if (mProductData.getDisplayName() != null) {
                mView.setTitleProductButton(mProductData.getDisplayName());
            }

            ProductVariant product = new ProductVariant(mProductData);
            // Under this custom behavior flag, the addition text comes from one of three product
            // fields, chosen by whether a location is set and whether its display name contains
            // "AD".
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI)) {
                if (!ValueHelper.isEmpty(product.getCustomMinisch())) {
                    if (mTargetLocation != null) {
                        boolean isAdliswil = mTargetLocation.getDisplayName().contains("AD");
                        if (isAdliswil) {
                            mView.setAdditionProductButton(product.getCustomMinischAdliswil());
                        } else {
                            mView.setAdditionProductButton(product.getCustomMinischWittenbach());
                        }
                    } else {
                        mView.setAdditionProductButton(product.getCustomMinisch());
                    }
                }
            }

            mView.setCancelEnabled(true);
            mView.setEnabledOwnerButton(true);
            mView.setProductIcon(mProductData);

            // The lot button is shown only for lot- or serial-tracked products; an untracked
            // product drops any chosen lot here.
            if (isProductTracking()) {
                mView.setVisibilityLotButton(true);
            } else {
                mView.setVisibilityLotButton(false);
                mLotProduct = null;
            }
        } else {
            mView.resetProductButton();
            mView.setEnabledOwnerButton(false);
        }
        ErpRecord scrapLocation = this.mScrapLocation;
        if (scrapLocation != null) {
            mView.setTitleScrapLocationButton(scrapLocation.getDisplayName());
        } else {
            mView.resetScrapLocationButton();
        }

        // The lot title is its name plus at most one date line: mLotDate first, then life_date,
        // then the life-expiration field. Version 14 uses the expiration-date label, other
        // versions the best-before label.
        if (mLotProduct != null) {
            int lType;
            if (ErpService.getInstance().isV14()) {
                lType = R.string.expiration_date_format;
            } else {
                lType = R.string.best_before_format_2;
            }
            String lotExpirationDate = "";
            String lotLifeDate = "";
            if (mLotDate != null) {
                lotExpirationDate = "\n" + mView.getFormatString(lType,
                        mView.applyDateTranslation(mLotDate, ErpFieldType.DATE));
            } else if (mLotProduct.getDateValue("life_date") != null) {
                lotExpirationDate = "\n" + mView.getFormatString(lType,
                        mView.applyDateTranslation(mLotProduct.getDateValue("life_date"), ErpFieldType.DATE));
            } else if (mLotProduct.getDateValue(StockProductionLot.getLifeExpirationDateField()) != null) {
                lotLifeDate = "\n" + mView.getFormatString(lType,
                        mView.applyDateTranslation(mLotProduct.getDateValue(StockProductionLot.getLifeExpirationDateField()), ErpFieldType.DATE));
            }
            if (mLotProduct.getDisplayName() != null) {
                mView.setTitleLotButton(mLotProduct.getDisplayName() + lotExpirationDate + lotLifeDate);
            }
        } else {
            mView.resetLotButton();
        }

        // Confirm needs a product and a location, and in scrap mode a scrap location as well.
        if (mProductData == null || mTargetLocation == null) {
            mView.setConfirmEnabled(false);
        } else {
            mView.setConfirmEnabled(mView.isScrap() ? mScrapLocation != null : true);
        }

        updateAvailableQty();

        mView.refreshMenu();
    }

    /**
     * Verifies product's tracking value
     *
     * @param tracking value; available values: "none", "lot", "serial".
     * @return true if tracking by means <code>tracking</code> is used for goods otherwise - false.
     */
    private boolean isProductTracking(String tracking) {
        // False with no product; otherwise the product's tracking field must equal the given value
        // exactly.
        if (mProductData == null) {
            return false;
        }

        String productTracking = mProductData.getStringValue("tracking");
        return productTracking != null && productTracking.equals(tracking);
    }

    private boolean isProductTracking() {
        return isProductTracking(SERIAL_TYPE) || isProductTracking(LOT_TYPE);
    }

    /**
     * Searches quants for present package
     */
    private void getQuantsForPackage() {
        // Loads the package's quants by id into quantsForPackage; a package without quants returns
        // early and leaves the previous list.
        if (mPackage == null || ValueHelper.isEmpty(mPackage.getQuants())) {
            return;
        }
        List<Object[]> domains = new ArrayList<>();
        domains.add(OEDomain.in("id", mPackage.getQuants()));
        mView.showLoading();
        mRepository.loadQuants(domains, quants -> quantsForPackage = quants, mView::hideLoading);
    }

    /**
     * Retrieves theoretical quantity based on selected goods/location data
     */
    public void getTheoreticalQuantity() {
        getTheoreticalQuantity(null);
    }

    /**
     * Needs both product and location; otherwise nothing loads and the shown quantity stays as it
     * is. incrementByVal is passed on so the count can be raised after loading.
     */
    public void getTheoreticalQuantity(Float incrementByVal) {
        if (mProductData == null || mTargetLocation == null) {
            return;
        }

        mView.showLoading();
        List<Object[]> domain = getDomainForQuants(true);

        mRepository.loadQuants(domain, res -> {
            processQuantsForAvailable(res, incrementByVal);
        }, mView::hideLoading);
    }

    private void processQuantsForAvailable(List<StockQuantity> stockQuantities) {
        processQuantsForAvailable(stockQuantities, null);
    }

    /**
     * Recomputes available, reserved and on-hand quantity from the loaded quants and updates the
     * count. For example, positive quants of 3 and 4.5 give mAvailableQty 7.5; in
     * available-quantity mode with no increment the count becomes 7.5, and with an increment of 1
     * the count is raised by 1 instead.
     */
    private void processQuantsForAvailable(List<StockQuantity> stockQuantities, Float incrementByVal) {
        stockQuantities = Stream.of(stockQuantities)
                .filter(stockQuantity -> stockQuantity.getQuantity() > 0)
                .toList();

        // Stored only while no lot is chosen. With a lot the domain is filtered by that lot, and
        // storing the result would shrink the lot picker to that one lot.
        if (mProductData != null && mTargetLocation != null && mLotProduct == null) {
            quantsForOneLocation = stockQuantities;
        }

        boolean hasNegativeQuant = false;
        if (stockQuantities.isEmpty()) {
            mAvailableQty = 0;
            if (mProductData != null) {
                mProductData.setReservedQty(0);
                mProductData.setOnHandQty(0);
            }
        } else {
            float qty = 0;
            for (StockQuantity stockQuantity : stockQuantities) {
                if (stockQuantity.getQuantity() < 0) {
                    hasNegativeQuant = true;
                }

                qty += stockQuantity.getQuantity();
            }
            mAvailableQty = qty;
            if (mProductData != null) {
                DoubleStream reservedProductQty;
                // Reserved quantity by server version, with the same rule as calculateReservedQty.
                if (ErpService.getInstance().isV11AndHigher()) {
                    reservedProductQty = Stream.of(stockQuantities)
                            .mapToDouble(value -> value.getReservedQuantity());
                } else {
                    reservedProductQty = Stream.of(stockQuantities)
                            .filter(stockQuant -> stockQuant.getReservationId() != null)
                            .mapToDouble(stockQuant -> stockQuant.getQuantity() - stockQuant.getAvailableQty());
                }
                DoubleStream qtyProductQty = Stream.of(stockQuantities)
                        .mapToDouble(value -> value.getQuantity());
                mProductData.setReservedQty((float) reservedProductQty.sum());
                mProductData.setOnHandQty((float) qtyProductQty.sum());
            }
        }

        updateAvailableQty();

        if (hasNegativeQuant && mProductData != null && mTargetLocation != null && mView.isContextPresent()) {
            mView.showWrongToast(mView.getFormatString(
                    R.string.negative_quants_instant_inventory,
                    mTargetLocation.getDisplayName(),
                    mProductData.getDisplayName()
            ));
        }

        // When counting from one or in scrap, the count changes only by an explicit increment,
        // never to the available quantity.
        if (inventorySettings.isStartInventoryWithOne() || mView.isScrap()) {
            if (incrementByVal != null) {
                mView.incrementCount(incrementByVal);
            }
        } else {
            if (mAvailableQty < 0) {
                mView.setItemsCount(0);
            } else if (isGS1Code && gs1ScanCount > 1) {
                mView.setItemsCount(mView.getQty());
            } else {
                if (incrementByVal == null) {
                    mView.setItemsCount(mAvailableQty);
                } else {
                    mView.incrementCount(incrementByVal);
                }
            }
        }
    }

    /**
     * Clears the selection and the view back to the starting state. The location survives when
     * hold-location is on outside scrap, and the scrap location returns to the loaded default. In
     * inventory-adjustment mode the view is also told the result is OK.
     */
    public void onCancel() {
        if (!mView.isContextPresent()) {
            return;
        }

        mView.resetProductButton();
        mProductData = null;
        mLotProduct = null;
        mProductOwner = null;

        mPackage = null;
        mScrapLocation = mDefaultScrapLocation;

        mView.resetCustomerButton();
        mView.resetPackageButton(mView.isScrap() || inventorySettings.isAllowCreatingPackages());

        mView.resetLotButton();
        mView.resetAdditionButton();

        if (!mView.isScrap() && inventorySettings.isHoldLocation()) {
            // Do nothing
        } else {
            setTargetLocation(null);
            mView.resetLocationButton();
        }

        mView.setConfirmEnabled(false);
        mView.setDecimalNumPadEnabled(false);
        mView.setItemsCount(0);
        mView.resetAvailableQuantity(R.string.label_on_hand);

        mView.setVisibilityLotButton(false);
        mView.setCancelEnabled(false);

        mAvailableQty = 0;

        // The next GS1 scan again takes the available quantity as the count.
        gs1ScanCount = 0;

        mLotDate = null;
        mInventoryDate = null;
        mSourceDocument = null;

        mView.setToolbarSubtitle("");

        mView.refreshMenu();

        if (mView.isInventoryAdjustment()) {
            mView.setResultOk();
        }

        quantsForPackage = new ArrayList<>();
        quantsForOneLocation = new ArrayList<>();
    }

    /**
     * The snackbar from createNewLot carries the scanned name; accepting creates that lot on the
     * server, with mLotDate as the default expiration.
     */
    public void onClickSnackBar(String text) {
        createLot(text, null);
    }

    public void updateAvailableQty() {
        if (!mView.isContextPresent()) {
            return;
        }

        // Hidden quantities hide both labels and skip the calculation.
        if (inventorySettings.isHideProductsQuantity()) {
            mView.setVisibilityQtyLabel(View.GONE);
            mView.setVisibilityInfoLabel(View.GONE);

            return;
        }

        if (mProductData != null && mTargetLocation != null) {
            // Equal within 1e-7 shows green and any difference shows red. The two flags are
            // complements, so the red test reduces to !isMove. For example, a count of 5 with 5
            // available is green, and a count of 3 with 5 available is red. Scrap uses the normal
            // text color.
            boolean isMove = Math.abs(getQTY() - mAvailableQty) <= 0.0000001;
            boolean isWarning = Math.abs(getQTY() - mAvailableQty) > 0.0000001;
            int colorId;

            if (mView.isScrap()) {
                colorId = mView.getColorFromAttr(R.attr.textColorMain);
            } else {
                if (getQTY() > 0 && isWarning || !isMove) {
                    colorId = R.color.red;
                } else {
                    colorId = R.color.green;
                }
                colorId = mView.getColor(colorId);
            }

            // Fallback label used while no unit has loaded.
            String unitsOfMeasureName = unitsOfMeasure != null ? unitsOfMeasure.getDisplayName() : "Unit(s)";
            // The color goes into the string as RRGGBB: toHexString of 0xFFFF0000 is "ffff0000",
            // and dropping the first two characters, the alpha, leaves "ff0000".
            String qtyFormat = mView.getFormatString(
                    R.string.format_qty_instant_inventory,
                    Integer.toHexString(colorId).substring(2),
                    ValueHelper.floatToString(mAvailableQty),
                    unitsOfMeasureName
            );
            mView.setAvailableQuantity(qtyFormat);
            mView.setVisibilityInfoLabel(View.VISIBLE);
            mView.setVisibilityQtyLabel(View.VISIBLE);
        }
    }

    /**
     * Entered count, with values below 1 treated as 0 when decimal input is off: 0.5 gives 0 and 2
     * stays 2.
     */
    private float getQTY() {
        float mQTY = mView.getItemsCount();
        return (mQTY < 1 && !mView.isDecimalNumPadEnabled()) ? 0 : mQTY;
    }

    /**
     * Quant domain from the current state: the base terms plus product, location and lot when set.
     * For product P in location L with no package or owner and isOwner true, it gives the location
     * type, package_id false, owner_id false, product_id P and location_id L.
     */
    private List<Object[]> getDomainForQuants(boolean isOwner) {
        List<Object[]> res = getBaseDomain(isOwner);
        if (mProductData != null) {
            res.add(OEDomain.eq("product_id", mProductData.getId()));
        }

        if (mTargetLocation != null && mTargetLocation.getId() != null) {
            res.add(OEDomain.eq("location_id", mTargetLocation.getId()));
        }

        if (mProductData != null && mLotProduct != null) {
            res.add(OEDomain.eq("lot_id", mLotProduct.getId()));
        }

        return res;
    }

    /**
     * Package and owner terms are added only with a product. Without a chosen package only
     * unpackaged quants match; with isOwner and a location but no owner, only unowned quants
     * match.
     */
    private List<Object[]> getBaseDomain(boolean isOwner) {
        ArrayList<Object[]> res = new ArrayList<>();
        res.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        if (mProductData != null) {
            if (mPackage != null) {
                res.add(OEDomain.eq("package_id", mPackage.getId()));
            } else {
                res.add(OEDomain.eq("package_id", false));
            }

            if (mProductOwner != null && isOwner) {
                res.add(OEDomain.eq("owner_id", mProductOwner.getId()));
            } else if (mTargetLocation != null && mProductData != null && isOwner) {
                res.add(OEDomain.eq("owner_id", false));
            }
        }
        return res;
    }

    public void applyLot(ErpRecord lot) {
        // Scanning the serial that is already chosen is refused with a toast.
        if (mLotProduct != null && ValueHelper.eq(mLotProduct, lot)) {
            if (isSerialTracking()){
                mView.showToast(R.string.serial_exist);
                return;
            }
        }

        Float incrementByVal = null;

        // In lot-scan mode each lot scan adds one. Switching to another lot first zeroes the
        // count, so each lot is counted on its own.
        if (mView.isIncrementByScanningLot()) {
            if (mLotProduct != null && !ValueHelper.eq(lot, mLotProduct)) {
                mView.setItemsCount(0);
            }

            incrementByVal = (float) 1;
        }

        // Same lot with product and location already set: only the quantities reload, with the
        // increment applied.
        if (mLotProduct != null
                && mProductData != null
                && mTargetLocation != null
                && lot.getId().equals(mLotProduct.getId())) {

            getTheoreticalQuantity(incrementByVal);

            return;
        }

        // A new lot is stored first, because getProductDataByLot reads mLotProduct to load the
        // lot's product.
        mLotProduct = lot;
        getProductDataByLot(lot, incrementByVal);
    }


    public boolean applyPackage(ErpRecord aPackage) {
        return applyPackage(null, aPackage);
    }

    /**
     * Requires a location. A package located elsewhere is rejected, and the toast appears only
     * when the package came from a barcode. On success its quants and the theoretical quantity
     * load and the screen is redrawn.
     */
    public boolean applyPackage(String barcode, ErpRecord aPackage) {
        if (mTargetLocation == null) {
            mView.showToast(R.string.please_scan_location);
            return false;
        }

        StockQuantPackage scannedPackage = new StockQuantPackage(aPackage);

        ErpIdPair location = scannedPackage.getLocation();
        if (!ValueHelper.isEmpty(location) && !ValueHelper.eq(location, mTargetLocation.getId())) {
            if (!ValueHelper.isEmpty(barcode)) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
            return false;
        }

        mPackage = scannedPackage;
        getQuantsForPackage();

        getTheoreticalQuantity();
        updateScreenData();
        return true;
    }

    /**
     * Offers either detaching the package, which is local only, or deleting it on the server. Both
     * clear mPackage and reload quantities; deleting also tells the view the inventory changed.
     */
    public void editPackage() {
        if (mPackage != null) {
            mView.showEditPackageDialog(
                    mView.getFormatString(R.string.manage_package, this.mPackage.getName()),
                    () -> {
                        mPackage = null;
                        getTheoreticalQuantity();
                        updateScreenData();
                    },
                    () -> {
                        mView.showLoading();
                        mRepository.deletePackage(mPackage.getId(), () -> {
                            mView.hideLoading();
                            mPackage = null;

                            getTheoreticalQuantity();
                            updateScreenData();
                            mView.onInventoryUpdated();
                        }, mView::hideLoading);
                    });
        }
    }


    /**
     * Applies product by searching it using by id
     *
     * @param productId      id of the product to load
     * @param incrementByVal number used for incrementing item count value
     */
    public void loadProduct(ErpId productId, Float incrementByVal) {
        // Loads the product by id and sends it through applyProduct, so the change dialog and the
        // count rules apply as for a scan.
        mView.showLoading();

        mRepository.loadProduct(productId, res -> {
            applyProduct(res, incrementByVal);
        }, mView::hideLoading);
    }

    public void loadProduct(ErpId productId) {
        loadProduct(productId, null);
    }

    /**
     * Searches product by specified lot's data
     *
     * @param lot record
     */
    private void getProductDataByLot(ErpRecord lot, Float incrementByVal) {
        // Loads quants of the lot and its product without an owner filter. The location narrows
        // the search only when the lot fits the current lot-tracked product or no product is
        // chosen. It then applies the lot's product if it differs and sets quantities through
        // auto-fill or the owner and theoretical path.
        mView.showLoading();
        List<Object[]> domain = getBaseDomain(false);
        if (lot.getErpIdPair("product_id") != null) {
            domain.add(OEDomain.eq("product_id", lot.getErpIdPair("product_id").getKey()));
        }
        domain.add(OEDomain.eq("lot_id", lot.getId()));
        if (mTargetLocation != null) {
            if (ValueHelper.eq(mProductData, lot.getErpIdPair("product_id")) && isProductTracking(LOT_TYPE)
                    || mProductData == null) {
                domain.add(OEDomain.eq("location_id", mTargetLocation.getId()));
            }
        }
        mRepository.loadQuants(domain, quants -> {
            Float incrementVal = incrementByVal;
            boolean isAutoFill = !mView.isScrap() && inventorySettings.isAutoFillLocation();

            // Without auto-fill the quants only decide the count. If none are found, the regular
            // theoretical load runs. If some are found, available is reset, and the increment is
            // applied here and then cleared, so the later getTheoreticalQuantity does not add it
            // again.
            if (!isAutoFill) {
                // Quants are merged for old versions
                List<StockQuantity> checkedQuants = mErpService.isBelowV9() ? mergeLines(quants) : quants;

                if (checkedQuants.isEmpty()) {
                    getTheoreticalQuantity(incrementVal);

                    updateScreenData();
                } else {
                    mAvailableQty = 0;

                    if (incrementVal != null) {
                        mView.incrementCount(incrementVal);
                        incrementVal = null;
                    } else {
                        mView.setItemsCount(0);
                    }

                    mView.resetAvailableQuantity(R.string.label_available);

                    updateScreenData();
                }
            }

            // The lot's product differs: load it, check decimals, drop the owner, then continue
            // with the same quants. This relies on the lot record carrying product_id.
            if (mProductData == null || !mProductData.getId().equals(lot.getErpIdPair("product_id").getKey())) {
                Float finalIncrementByVal = incrementVal;
                mRepository.loadProduct(mLotProduct.getErpIdPair("product_id").getKey(), product -> {
                    mProductData = new ProductVariant(product);
                    mView.setProductIcon(new ProductVariant(mProductData));
                    verifyDecimal();

                    mProductOwner = null;

                    updateScreenData();

                    if (isAutoFill) {
                        processQuantsForLocation(quants);
                    } else {
                        tryApplyOwner(quants);
                        getTheoreticalQuantity(finalIncrementByVal);
                    }

                }, mView::hideLoading);

                return;
            }

            if (isAutoFill) {
                processQuantsForLocation(quants);
            } else {
                tryApplyOwner(quants);
                getTheoreticalQuantity(incrementVal);
                updateScreenData();
            }
        }, mView::hideLoading);
    }

    /**
     * Groups list of quants by product_id, location_id and lot_id
     *
     * @param quants loaded list of quants
     * @return quants grouped by product_id, location_id and lot_id
     */
    private List<StockQuantity> mergeLines(List<StockQuantity> quants) {
        // Sums quants with the same product, location and lot into the first such quant, which is
        // changed in place; two missing lots count as equal. For example, quants of 3 and 4 for
        // one product and location without a lot become one quant of 7. Product and location pairs
        // must be present.
        List<StockQuantity> newList = new ArrayList<>();
        for (StockQuantity line : quants) {
            boolean isUnique = false;
            inner:
            for (StockQuantity newListLine : newList) {
                if (line.getProduct().equals(newListLine.getProduct()) && line.getLocation().equals(newListLine.getLocation())) {
                    if (line.getLot() == null && newListLine.getLot() == null) {
                        isUnique = true;
                    } else if (line.getLot() != null && line.getLot().equals(newListLine.getLot())) {
                        isUnique = true;
                    }
                }
                if (isUnique) {
                    newListLine.put(StockQuantity.getQuantityField(), newListLine.getQuantity() + line.getQuantity());
                    break inner;
                }
            }
            if (!isUnique) {
                newList.add(line);
            }
        }

        return newList;
    }

    /**
     * Checks if serial is already in use
     *
     * @param nonUniqueHandler   what to do if serial is already used by another location
     * @param applyCheckHandler  what to do after checking
     */
    private void checkSerial(Consumer<List<StockQuantity>> nonUniqueHandler, Runnable applyCheckHandler) {
        AmplitudeAnalytics.INSTANCE.trackFeature("MERPWH-1256", "Instant Inventory", "checkSerial");

        List<Object[]> quantDomain = new ArrayList<>();
        if (mLotProduct != null) {
            quantDomain.add(OEDomain.eq("lot_id", mLotProduct.getId()));
        }

        if (mProductData != null) {
            quantDomain.add(OEDomain.eq("product_id", mProductData.getId()));
        }

        // Only on-hand quants are considered.
        quantDomain.add(OEDomain.eq("on_hand", true));

        mView.showLoading();
        mRepository.loadQuants(quantDomain, quants -> {
            if (!ValueHelper.isEmpty(quants)) {
                // Any quant outside the target location means the serial is held elsewhere. The
                // handler receives all loaded quants, including any in the target location.
                List<StockQuantity> quantStream = Stream.of(quants)
                        .filter(stockQuantity -> mTargetLocation != null && !ValueHelper.eq(stockQuantity.getLocation(), mTargetLocation.getId()))
                        .toList();
                if (quantStream.size() > 0) {
                    nonUniqueHandler.accept(quants);
                    return;
                }
            }

            // No quants found, or all of them in the target location: continue with the save.
            applyCheckHandler.run();
        }, mView::hideLoading);
    }

    public void performTransfer() {
        // Saves the counted quantity. Version 15 and later write a quant-inventory directly in
        // callUpdate; earlier versions create an inventory, start it through startInventory, and
        // fill it in callUpdate with the new id.
        Runnable localRunnable = () -> {
            mView.showLoading();
            if (ErpService.getInstance().isV15AndHigher()) {
                callUpdate(null);
            } else {
                mRepository.createInventory(mProductData.getDisplayName(),
                        mTargetLocation.getId(),
                        mProductData.getId(),
                        mInventoryDate != null ? mView.formatDate(mInventoryDate) : null,
                        this::startInventory,
                        mView::hideLoading);
            }
        };

        // A serial-tracked product with a serial chosen cannot be saved with a count above 1.
        if (isProductTracking(SERIAL_TYPE) && getQTY() > 1 && mLotProduct != null) {
            mView.showToast(R.string.qty_cant_be_more_than_one_toast);

            return;
        }

        // For serials with a location, checkSerial first looks for the serial elsewhere. The
        // dialog either zeroes those quants and then saves, or saves anyway, asking once more on
        // version 15 and later.
        if (isProductTracking(SERIAL_TYPE) && mLotProduct != null && mTargetLocation != null) {
            checkSerial(quants ->  {
                    StockProductionLot instance = new StockProductionLot(mLotProduct);
                    mView.showNonUniqueSerialDialog(
                            instance,
                            quants,
                            () -> {
                                mView.showLoading();
                                nullifyQuants(quants, localRunnable);
                            },
                            () -> {
                                if (ErpService.getInstance().isV15AndHigher()) {
                                    mView.showConfirmDialog(
                                            R.string.warning,
                                            mView.getFormatString(
                                                    R.string.message_serial_used_in_locations_confirm,
                                                    mLotProduct.getDisplayName(),
                                                    Stream.of(quants)
                                                            .map(stockQuantity -> stockQuantity.getLocation().getValue())
                                                            .collect(Collectors.joining(", "))
                                            ),
                                            localRunnable,
                                            () -> { /* Do nothing */ }
                                    );
                                } else {
                                    localRunnable.run();
                                }
                            });},
                    localRunnable
            );
        } else {
            localRunnable.run();
        }
    }

    private void startInventory(ErpId inventoryId) {
        // Once the inventory has started, its line is written and validated by callUpdate.
        mRepository.startInventory(inventoryId, () -> callUpdate(inventoryId), mView::hideLoading);
    }

    /**
     * Sets quantity of the given quants to 0
     *
     * @param quant           quants whose quantity is set to 0
     * @param successCallback Runnable executed after all quants are processed
     */
    private void nullifyQuants(List<StockQuantity> quant, Runnable successCallback) {
        AmplitudeAnalytics.INSTANCE.trackFeature("MERPWH-1256", "Instant Inventory", "nullifyQuants");

        // One zero-quantity line per quant. From version 15 the fields are inventory_quantity and
        // lot_id; before that they are product_qty and prod_lot_id.
        List<InventoryLine> inventoryLines = Stream.of(quant)
                .map(stockQuantity -> {
                    InventoryLine inventoryLine = new InventoryLine();
                    if (!ValueHelper.isEmpty(stockQuantity.getProduct())) {
                        inventoryLine.put("product_id", stockQuantity.getProduct().getKey());
                    }
                    if (!ValueHelper.isEmpty(stockQuantity.getLocation())) {
                        inventoryLine.put("location_id", stockQuantity.getLocation().getKey());
                    }

                    if (ErpService.getInstance().isV15AndHigher()) {
                        inventoryLine.put("inventory_quantity", 0);
                    } else {
                        inventoryLine.put("product_qty", 0);
                    }

                    if (!ValueHelper.isEmpty(stockQuantity.getLot())) {
                        inventoryLine.put(
                                ErpService.getInstance().isV15AndHigher() ? "lot_id" : "prod_lot_id",
                                stockQuantity.getLot().getKey()
                        );
                    }

                    if (!ValueHelper.isEmpty(stockQuantity.getProductOwner())) {
                        inventoryLine.put(InventoryLine.getOwnerField(), stockQuantity.getProductOwner().getKey());
                    }
                    if (!ValueHelper.isEmpty(stockQuantity.getPackage())) {
                        inventoryLine.put("package_id", stockQuantity.getPackage().getKey());
                    }
                    return inventoryLine;
                })
                .toList();

        // Completion list shared by all the async chains. Every path, success or failure, adds one
        // entry, so successCallback runs once the count reaches the number of lines. The list is
        // synchronized so concurrent adds are not lost.
        List<ErpId> processedLines = Collections.synchronizedList(new ArrayList<>());
        Consumer<ErpId> finalizeProcessSubTask = item -> {
            processedLines.add(item);

            if (processedLines.size() >= inventoryLines.size()) {
                successCallback.run();
            }
        };

        for (InventoryLine line : inventoryLines) {
            if (ErpService.getInstance().isV15AndHigher()) {
                // Version 15 and later: create the quant-inventory and apply it; any outcome
                // counts as done.
                mRepository.createInventoryOdoo15(line, id -> {
                    mRepository.applyInventory(
                            id,
                            action -> finalizeProcessSubTask.accept(id),
                            () -> finalizeProcessSubTask.accept(id),
                            () -> finalizeProcessSubTask.accept(id)
                    );
                }, () -> finalizeProcessSubTask.accept(null));
            } else {
                // Older versions: create, start, add the line and validate. A failure after
                // creation cancels that inventory before it is counted as done.
                mRepository.createInventory(mProductData.getDisplayName(),
                        line.getErpIdValue("location_id"),
                        mProductData.getId(),
                        null,
                        id -> {
                            mRepository.startInventory(id, () -> {
                                if (ErpService.getInstance().isV13()) {
                                    mRepository.updateInventoryLineOdoo13(line, id, () -> {
                                        validateInventory(id, () -> finalizeProcessSubTask.accept(id), () -> {
                                            mRepository.cancelInventory(id);

                                            finalizeProcessSubTask.accept(id);
                                        });
                                    }, () -> {
                                        mRepository.cancelInventory(id);

                                        finalizeProcessSubTask.accept(id);
                                    });
                                } else {
                                    ErpRecord res = new ErpRecord();
                                    res.put("line_ids", Collections.singletonList(new OE2ManyCreateOperation(line)));

                                    mRepository.updateInventoryLine(res, id, () -> {
                                        validateInventory(id, () -> finalizeProcessSubTask.accept(id), () -> {
                                            mRepository.cancelInventory(id);

                                            finalizeProcessSubTask.accept(id);
                                        });
                                    }, () -> {
                                        mRepository.cancelInventory(id);

                                        finalizeProcessSubTask.accept(id);
                                    });
                                }
                            }, () -> finalizeProcessSubTask.accept(null));
                        },
                        () -> finalizeProcessSubTask.accept(null)
                );
            }
        }
    }

    /**
     * After a save it notifies the view and, if the context remains, shows a toast. It then
     * finishes the screen when isTransferFromQI holds outside scrap, or clears the selection for
     * the next count.
     */
    private void onInventorySaved() {
        mView.onInventoryUpdated();

        if (!mView.isContextPresent()) {
            return;
        }

        mView.showToast(mView.getFormatString(R.string.toast_product_was_successfully_updated,
                mProductData.getDisplayName(),
                mTargetLocation.getDisplayName()));

        mView.hideLoading();

        if (!mView.isScrap() && mView.isTransferFromQI()) {
            mView.finish();
        } else {
            onCancel();
        }
    }

    /**
     * Builds the single inventory line from the state and saves it. inventoryId is null on version
     * 15 and later, where the line is created as a quant-inventory itself. Otherwise the line is
     * written into the started inventory and validated, unless updating is prohibited.
     */
    private void callUpdate(ErpId inventoryId) {
        ErpRecord res = new ErpRecord();
        InventoryLine inventoryLine = new InventoryLine();
        inventoryLine.put("product_id", mProductData.getId());
        inventoryLine.put("location_id", mTargetLocation.getId());
        if (ErpService.getInstance().isV15AndHigher()) {
            inventoryLine.put("inventory_quantity", getQTY());
        } else {
            inventoryLine.put("product_qty", getQTY());
        }
        if (mLotProduct != null) {
            inventoryLine.put(ErpService.getInstance().isV15AndHigher() ? "lot_id" : "prod_lot_id", mLotProduct.getId());
        }
        if (mProductOwner != null) {
            inventoryLine.put(InventoryLine.getOwnerField(), mProductOwner.getId());
        }

        if (mPackage != null) {
            inventoryLine.put("package_id", mPackage.getId());
        }

        res.put("line_ids", Collections.singletonList(new OE2ManyCreateOperation(inventoryLine)));

        // The accounting date goes on the line from version 15 and on the inventory record before
        // that; it is null when no date is set.
        if (Inventory.accountingModuleEnable()) {
            String accountingDate = mInventoryDate != null ? mView.formatDate(mInventoryDate) : null;
            if (ErpService.getInstance().isV15AndHigher()) {
                inventoryLine.put("accounting_date", accountingDate);
            } else {
                res.put("accounting_date", accountingDate);
            }
        }

        if (ErpService.getInstance().isV15AndHigher() && inventoryId == null) {
            // user_id is sent as false with the new quant-inventory line.
            inventoryLine.put("user_id", false);

            mRepository.createInventoryOdoo15(inventoryLine, id -> {
                // The accounting date is also written to the stock.quant afterwards; the save goes
                // on without waiting for that update, and both outcomes only log.
                Runnable finishTask = () -> {
                    if (mInventoryDate != null) {
                        ErpRecord clearRecord = new ErpRecord();
                        clearRecord.put("accounting_date", mView.formatDate(mInventoryDate));

                        mRepository.updateModel("stock.quant", id, clearRecord, () -> {
                            Logger.d("mERP", "Accounting date update success");
                        }, () -> {
                            Logger.d("mERP", "Accounting date update finished");
                        });
                    }

                    AmplitudeAnalytics.INSTANCE.track("validate_inventory");
                    onInventorySaved();
                };

                Runnable cancelTask = () -> {
                    mView.hideLoading();
                    onCancel();
                };

                // Tracked products may need a confirmation wizard. Confirming creates it;
                // declining cancels the quant-inventory and clears the screen. Other actions are
                // ignored here.
                Consumer<WindowAction> actionHandler = action -> {
                    if (mView.isContextPresent() && action.getResourceModel().equals("stock.track.confirmation")) {
                        mView.showConfirmDialog(
                                R.string.tracked_products_dialog_title,
                                mView.getFormatString(R.string.tracked_products_dialog_message, mProductData.getDisplayName()),
                                () -> mRepository.createStockTrackConfirmation(
                                        action,
                                        finishTask,
                                        cancelTask
                                ),
                                () -> {
                                    mRepository.cancelInventoryOdoo15(id);
                                    mView.hideLoading();
                                    onCancel();
                                }
                        );
                    }
                };

                // With updates prohibited the quant-inventory is created but not applied, and the
                // screen still treats it as saved.
                if (inventorySettings.isProhibitionOnUpdatingInventory()) {
                    finishTask.run();
                } else {
                    mRepository.applyInventory(id, actionHandler, finishTask, cancelTask);
                }
            }, mView::hideLoading);

            return;
        }

        // Version 13 sends the line itself; other older versions send it as a create operation
        // inside line_ids. On failure the inventory is cancelled and the screen cleared.
        if (ErpService.getInstance().isV13()) {
            mRepository.updateInventoryLineOdoo13(inventoryLine, inventoryId, () -> {
                if (inventorySettings.isProhibitionOnUpdatingInventory()) {
                    onInventorySaved();
                } else {
                    validateInventory(inventoryId);
                }
            }, () -> {
                mRepository.cancelInventory(inventoryId);

                onCancel();
                mView.hideLoading();
            });
        } else {
            mRepository.updateInventoryLine(res, inventoryId, () -> {
                if (inventorySettings.isProhibitionOnUpdatingInventory()) {
                    onInventorySaved();
                } else {
                    validateInventory(inventoryId);
                }
            }, () -> {
                mRepository.cancelInventory(inventoryId);

                onCancel();
                mView.hideLoading();
            });
        }
    }

    /**
     * Validation used by nullifyQuants. Any wizard returned is confirmed without asking: the
     * adjustment wizard one way, other actions as a tracking confirmation.
     */
    private void validateInventory(ErpId inventoryId, Runnable successTask, Runnable cancelTask) {
        mRepository.validateInventory(inventoryId, successTask, cancelTask, action -> {
            if (action.getResourceModel().equals("validate.inventory.adjustment.wizard")) {
                mRepository.createInventoryAdjustmentWizardValidation(
                        inventoryId,
                        action,
                        successTask,
                        cancelTask
                );
            } else {
                mRepository.createStockTrackConfirmation(
                        action,
                        successTask,
                        cancelTask
                );
            }
        });
    }

    /**
     * Validation after a user save, where wizards are confirmed through dialogs. Declining cancels
     * the inventory but keeps the current selection, while a failure cancels it and clears the
     * selection.
     */
    private void validateInventory(ErpId inventoryId) {
        Runnable successTask = this::onInventorySaved;
        Runnable cancelTask = () -> {
            mRepository.cancelInventory(inventoryId);

            onCancel();
            mView.hideLoading();
        };

        mRepository.validateInventory(inventoryId, successTask, cancelTask, action -> {
            if (!mView.isContextPresent()) {
                return;
            }

            if (action.getResourceModel().equals("validate.inventory.adjustment.wizard")) {
                mView.showConfirmDialog(
                        R.string.are_you_sure_that_inventory_is_finished,
                        mView.getString(R.string.are_you_sure_that_inventory_is_finished),
                        () -> {
                            mRepository.createInventoryAdjustmentWizardValidation(
                                    inventoryId,
                                    action,
                                    successTask,
                                    cancelTask
                            );
                        },
                        () -> {
                            mRepository.cancelInventory(inventoryId);
                            mView.hideLoading();
                        }
                );
            } else {
                mView.showConfirmDialog(
                        R.string.tracked_products_dialog_title,
                        mView.getFormatString(R.string.tracked_products_dialog_message, mProductData.getDisplayName()),
                        () -> mRepository.createStockTrackConfirmation(
                                action,
                                successTask,
                                cancelTask
                        ),
                        () -> {
                            mRepository.cancelInventory(inventoryId);
                            mView.hideLoading();
                        }
                );
            }
        });
    }

    /**
     * Returns true for the menu ids it handles. The info item expects a chosen product.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.menu_moves_history) {
            openProductHistory();
            return true;
        } else if (itemId == R.id.menu_keyboard) {
            mView.openHideKeyboard();
            return true;
        } else if (itemId == R.id.menu_settings) {
            mView.transferToSettingsScreen();

            return true;
        } else if (itemId == R.id.menu_set_date) {
            openSetDateDialog();

            return true;
        } else if (itemId == R.id.menu_set_expiration_date) {
            mView.showSetExpirationDialog();

            return true;
        } else if (itemId == R.id.menu_scrap) {
            scrapProduct();

            return true;
        } else if (itemId == R.id.menu_info) {
            mView.showProductInfo(mProductData.getId());

            return true;
        } else if (itemId == R.id.menu_source_document) {
            // The dialog's result replaces mSourceDocument; the lambda parameter shares the
            // field's name.
            mView.showInputSourceDocumentDialog(mSourceDocument, mSourceDocument -> this.mSourceDocument = mSourceDocument);
            return true;
        }

        return false;
    }

    public boolean isLotScanned() {
        return mLotProduct != null;
    }

    public boolean isAccountingDateAvailable() {
        // Before version 15 the date is always offered; from version 15 only when stock.quant has
        // an accounting_date field.
        if (!ErpService.getInstance().isV15AndHigher()) {
            return true;
        }

        return FieldsProvider.getInstance().isContainsField("stock.quant", "accounting_date");
    }

    public boolean isProductSelected() {
        return mProductData != null;

    }

    private void openSetDateDialog() {
        mView.showSetDateDialog();
    }

    public void scrapProduct() {
        // Needs a product and a location. It hands the view everything for a scrap order,
        // including the entered count and the available quantity. The company comes from the
        // location when it has one.
        if (mProductData == null) {
            mView.showToast(R.string.select_product);

            return;
        }

        if (mTargetLocation == null) {
            mView.showToast(R.string.select_location);

            return;
        }

        ErpIdPair lot = mLotProduct != null ? new ErpIdPair(mLotProduct) : null;
        ProductVariant product = mProductData != null ? new ProductVariant(mProductData) : null;
        ErpIdPair owner = mProductOwner != null ? new ErpIdPair(mProductOwner) : null;
        ErpIdPair aPackage = mPackage != null ? new ErpIdPair(mPackage) : null;
        ErpId scrapLocation = mScrapLocation != null ? mScrapLocation.getId() : null;
        ErpId companyId = mTargetLocation.contains("company_id") ? mTargetLocation.getErpIdPair("company_id").getKey() : null;

        mView.createScrapOrder(
                product,
                mTargetLocation,
                getQTY(),
                mAvailableQty,
                lot,
                owner,
                aPackage,
                scrapLocation,
                companyId,
                mSourceDocument
        );
    }

    public void setDate(Date accountingDate) {
        // Stores the accounting date, then redraws the subtitle and the screen.
        AmplitudeAnalytics.INSTANCE.trackFeature("MERPWH-508", "Instant Inventory", "setDate");

        mInventoryDate = accountingDate;

        updateSubTitle();
        updateScreenData();
    }

    public void setLotDate(Date expirationDate) {
        // With a lot chosen, it writes the expiration, plus dates derived from the product through
        // getLotDates, to the lot on the server and keeps mLotDate only on success. Without a lot
        // it just keeps the date for a lot created later.
        if (mLotProduct != null) {
            ErpRecord clearRecord = new ErpRecord();
            clearRecord.put(StockProductionLot.getLifeExpirationDateField(), ValueHelper.getDateToPutOdoo(expirationDate));

            if (mProductData != null) {
                clearRecord.putAll(ErpRecordExtensionsKt.getLotDates(mProductData, expirationDate));
            }

            mView.showLoading();
            mRepository.updateModel(StockProductionLot.getModel(), mLotProduct.getId(), clearRecord, () -> {
                mLotDate = expirationDate;

                updateScreenData();
            }, mView::hideLoading);
        } else {
            mLotDate = expirationDate;

            updateScreenData();
        }
    }

    private void updateSubTitle() {
        // Subtitle is empty when no accounting date is set.
        String subTitle = String.valueOf(mInventoryDate != null
                ? mView.applyDateTranslation(this.mInventoryDate, ErpFieldType.DATE) : "");
        mView.setToolbarSubtitle(subTitle);
    }

    private void openProductHistory() {
        // History needs a product; otherwise a toast explains why nothing opens.
        if (this.mProductData != null) {
            Events.eventInstantInventory("menu_moves_history");

            mView.transferToMoveHistoryScreen(mProductData);
        } else {
            mView.showToast(R.string.toast_transfer_no_product);
        }
    }

    private void createNewLot(String lotName) {
        // For a tracked product, offers through a snackbar to create a lot or serial with the
        // given name; untracked products get nothing. Accepting leads to onClickSnackBar.
        if (isProductTracking()) {
            if (isProductTracking(LOT_TYPE)) {
                mView.showSnackBar(mView.getFormatString(R.string.toast_do_you_want_enter_lot, lotName), lotName);
            } else if (isProductTracking(SERIAL_TYPE)) {
                mView.showSnackBar(mView.getFormatString(R.string.toast_do_you_want_enter_sn, lotName), lotName);
            }
        }
    }

    /**
     * Checks if barcode value matches the selected product or lot
     *
     * @param barcodeText scanned value
     * @return if a successful operation is done then true otherwise - false
     */
    public boolean handleScannedCode(String barcodeText) {
        // Plain scans clear the GS1 and HIBC flags first. A barcode matching the current product
        // adds the number of matches, unless lot scans drive the count. A barcode matching the
        // chosen lot's name re-applies a serial, or adds the matches in lot-scan mode. Returns
        // false when neither matches.
        isGS1Code = false;
        isHIBCCode = false;

        if (ValueHelper.isEmpty(barcodeText)) {
            return false;
        }

        ProductVariant product = mProductData;
        if (product != null) {
            int matchesNumber = ErpRecordExtensionsKt.countCodeMatches(product, barcodeText);
            if (matchesNumber > 0) {
                if (!isIncrementByScanningLot(product)) {
                    mView.incrementCount(matchesNumber);
                    mView.expectedBarcodeScan();
                }

                return true;
            }
        }

        ErpRecord lot = mLotProduct;
        if (lot != null) {
            int matchesNumber = ErpRecordExtensionsKt.countCodeMatchesInName(lot, barcodeText);
            if (matchesNumber > 0) {
                if (isSerialTracking()) {
                    applyLot(lot);
                } else if (isIncrementByScanningLot(product)) {
                    mView.incrementCount(matchesNumber);
                    mView.expectedBarcodeScan();
                }

                return true;
            }
        }

        return false;
    }

    public void processScanResult(String barcodeText, int mode, ErpRecord record, Float quantity) {
        // Without a found record the text may become a new package or lot; otherwise the record is
        // applied according to the scan mode.
        if (record == null) {
            // The package is tried first; a lot is tried only when no package was created.
            if (!ValueHelper.isEmpty(barcodeText)
                    && (tryHandleScannedPackage(barcodeText) || tryHandleScannedLot(barcodeText))) {
                mView.expectedBarcodeScan();
            } else {
                mView.showWrongToast(
                        mView.getFormatString(
                                R.string.toast_format_no_items_found_for_barcode, barcodeText));
            }
        } else {
            handleScannedRecord(barcodeText, mode, record, quantity);
        }
    }

    /**
     * Applies the lot or serial part of a GS1 barcode, run through gs1EventHandler once the
     * product is set. A known lot or serial becomes mLotProduct directly, while a bare name only
     * offers creation. For lots, the barcode's expiration replaces mLotDate, and a missing one
     * clears it.
     */
    private boolean processGS1LotSN(BaseScannerFragment.GS1BarcodeWrapper barcodeData) {
        if (barcodeData.getLot() != null) {
            if (barcodeData.getExpirationDate() != null) {
                mLotDate = barcodeData.getExpirationDate();
            } else {
                mLotDate = null;
            }

            mLotProduct = new StockProductionLot(barcodeData.getLot().record);
        } else if (barcodeData.getLotField() != null) {
            if (barcodeData.getExpirationDate() != null) {
                mLotDate = barcodeData.getExpirationDate();
            } else {
                mLotDate = null;
            }

            createNewLot(barcodeData.getLotField());
        } else if (barcodeData.getSerialNumber() != null) {
            mLotProduct = new StockProductionLot(barcodeData.getSerialNumber().record);
        } else if (barcodeData.getSerialNumberField() != null) {
            createNewLot(barcodeData.getSerialNumberField());
        }

    return true;
    }

    /**
     * Handles one GS1 barcode in order: package and its location, then the first of product,
     * packaging, lot, serial, lot name or SSCC package, then owner, then quantity or weight. Lot
     * data from a product or packaging barcode waits for the product step through gs1EventHandler.
     */
    public void processGS1BarcodeResult(String barcodeText,
                                        BaseScannerFragment.GS1BarcodeWrapper barcodeData) {
        isGS1Code = true;
        gs1ScanCount++;
        // Reset so a handler left by an earlier barcode cannot apply its lot to this one.
        gs1EventHandler = integer -> { /* Do empty */ };

        boolean isHandled = false;

        if (barcodeData.getPackage() != null) {
            mPackage = new StockQuantPackage(barcodeData.getPackage().record);

            if (mPackage.getLocation() != null) {
                setTargetLocation(new StockLocation(mPackage.getLocation()));
            }
        }

        if (barcodeData.getProduct() != null) {
            gs1EventHandler = integer -> {
                if (integer.equals(GS1_FINISH_HANDLE_PRODUCT)) {
                    processGS1LotSN(barcodeData);
                }
            };

            ErpRecord newProduct = barcodeData.getProduct().record;
            // Weight goes in as qtyByVal and quantity as qtyByGs1. The finishTask adds the
            // quantity, or the weight if there is none, to the count rounded to 3 decimals, e.g.
            // 2.5 plus 0.125 gives 2.625. It is passed only for the same product or when counting
            // from the available quantity.
            applyProduct(newProduct,
                    barcodeData.getWeight() != null
                            ? barcodeData.getWeight().floatValue() : null,
                    barcodeData.getQty() != null ? barcodeData.getQty().qty : null,
                    null,
                    mProductData != null && ValueHelper.eq(mProductData.getId(), newProduct.getId())
                            || (!inventorySettings.isStartInventoryWithOne() && !mView.isScrap())
                            ?
                            () -> {
                                if (barcodeData.getQty() != null) {
                                    mView.setItemsCount(ValueHelper.scale(mView.getQty()
                                            + barcodeData.getQty().qty, 3));
                                } else if (barcodeData.getWeight() != null) {
                                    mView.setItemsCount(ValueHelper.scale(mView.getQty()
                                            + barcodeData.getWeight().floatValue(), 3));
                                }
                            } : null

            );
            isHandled = true;
        } else if (barcodeData.getPackaging() != null) {
            gs1EventHandler = integer -> {
                if (integer.equals(GS1_FINISH_HANDLE_PRODUCT)) {
                    processGS1LotSN(barcodeData);
                }
            };

            ProductPackaging productPackaging = new ProductPackaging(barcodeData.getPackaging().record);
            applyProductPackage(productPackaging);
            isHandled = true;
        } else if (barcodeData.getLot() != null) {
            applyLot(barcodeData.getLot().record);
            isHandled = true;
        } else if (barcodeData.getSerialNumber() != null) {
            applyLot(barcodeData.getSerialNumber().record);
            isHandled = true;
        } else if (barcodeData.getLotField() != null) {
            createNewLot(barcodeData.getLotField());
            isHandled = true;
        } else if (barcodeData.parseResult.contains(ApplicationIdentifier.SSCC)
                && barcodeData.getPackageField() != null) {
            tryHandleScannedPackage(barcodeData.getPackageField());
            isHandled = true;
        }

        if (barcodeData.getOwner() != null) {
            applyProductOwner(barcodeData.getOwner().record);
            isHandled = true;
        }

        // Qty overrides Weight
        if (barcodeData.getProduct() == null && barcodeData.getQty() != null) {
            mView.setItemsCount(ValueHelper.scale(mView.getQty() + barcodeData.getQty().qty, 3));
            isHandled = true;
        } else if (barcodeData.getProduct() == null && barcodeData.getWeight() != null) {
            mView.setItemsCount(ValueHelper.scale(mView.getQty() + barcodeData.getWeight().floatValue(), 3));
            isHandled = true;
        } else if (barcodeData.getPackaging() != null) {
            if (mProductData == null) {
                mView.setItemsCount(new ProductPackaging(barcodeData.getPackaging().record).getQuantityByPackage());
                isHandled = true;
            }
        }

        // A barcode with nothing recognized shows a toast and skips the expected-scan signal;
        // otherwise quantities reload for the new state.
        if (!barcodeData.gs1Results.isEmpty()
                || barcodeData.getLotField() != null
                || barcodeData.getPackageField() != null) {
            getTheoreticalQuantity();
            updateScreenData();
        } else {
            mView.showWrongToast(mView.getFormatString(
                    R.string.toast_format_no_items_found_for_barcode, barcodeText));

            return;
        }

        if (isHandled) {
            mView.expectedBarcodeScan();
        }
    }

    /**
     * Same flow as GS1 for HIBC. A product comes with a quantity added by finishTask under the
     * same condition; otherwise lot, serial, lot name or serial name is applied. Lot data for a
     * product waits for hibcEventHandler.
     */
    public void processHIBCBarcodeResult(String barcodeText,
                                         HIBCBarcodeWrapper barcodeData) {
        isHIBCCode = true;
        hibcEventHandler = integer -> { /* Do empty */ };

        boolean isHandled = false;

        HIBCBarcodeResult product = barcodeData.getProduct();
        HIBCBarcodeResult lot = barcodeData.getLot();
        HIBCBarcodeResult serial = barcodeData.getSerial();
        String lotName = barcodeData.getLotField();
        String serialNumber = barcodeData.getSNField();

        if (product != null) {
            ErpRecord newProduct = product.getRecord();
            Runnable finishTask = mProductData != null && ValueHelper.eq(mProductData.getId(), newProduct.getId())
                    || (!inventorySettings.isStartInventoryWithOne() && !mView.isScrap())
                    ? () -> {
                if (barcodeData.getQuantity() != null) {
                    mView.setItemsCount(ValueHelper.scale(mView.getQty()
                            + barcodeData.getQuantity().floatValue(), 3));
                }
            } : null;

            hibcEventHandler = integer -> {
                if (integer.equals(GS1_FINISH_HANDLE_PRODUCT)) {
                    processHIBCLotSN(barcodeData);
                }
            };

            applyProduct(newProduct,
                    null,
                    null,
                    barcodeData.getQuantity() != null
                            ? barcodeData.getQuantity() : null,
                    finishTask
            );
            isHandled = true;
        } else if (lot != null) {
            applyLot(lot.getRecord());
            isHandled = true;
        } else if (serial != null) {
            applyLot(serial.getRecord());
            isHandled = true;
        } else if (lotName != null) {
            createNewLot(lotName);
            isHandled = true;
        } else if (serialNumber != null) {
            createNewLot(serialNumber);
            isHandled = true;
        }

        if (!barcodeData.getHibcResults().isEmpty()) {
            updateScreenData();
        } else {
            mView.showWrongToast(mView.getFormatString(
                    R.string.toast_format_no_items_found_for_barcode, barcodeText));

            return;
        }

        if (isHandled) {
            mView.expectedBarcodeScan();
        }
    }

    private boolean processHIBCLotSN(HIBCBarcodeWrapper barcodeData) {
        if (barcodeData.getLot() != null) {
            // The HIBC expiration is converted from a local date-time to a Date.
            mLotDate = barcodeData.getExpirationDate() != null
                    ? DateUtilsKt.convertLocalDateTimeToDate(barcodeData.getExpirationDate())
                    : null;

            mLotProduct = new StockProductionLot(barcodeData.getLot().getRecord());
        } else if (barcodeData.getLotField() != null) {
            mLotDate = barcodeData.getExpirationDate() != null
                    ? DateUtilsKt.convertLocalDateTimeToDate(barcodeData.getExpirationDate())
                    : null;

            createNewLot(barcodeData.getLotField());
        } else if (barcodeData.getSerial() != null) {
            mLotProduct = new StockProductionLot(barcodeData.getSerial().getRecord());
        } else if (barcodeData.getSNField() != null) {
            createNewLot(barcodeData.getSNField());
        }

        return true;
    }

    public <T extends ErpRecord> List<T> filterMultipleScanResults(int mode, List<T> records) {
        // Mode 10 is the product scanning mode
        if (mode == BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT && mProductData != null) {
            for (T record : records) {
                if (ValueHelper.eq(record.getId(), mProductData.getId())) {
                    // The already selected product is preferred among the matched records
                    return Collections.singletonList(record);
                }
            }
        }

        // In other modes, or with no match, the list is returned unchanged.
        return records;
    }

    private boolean tryHandleScannedPackage(String barcodeText) {
        // Unknown text becomes a new package only when packages are shown and may be created, a
        // location is set and no package is chosen yet.
        if (inventorySettings.isPackageButtonVisible()
                && inventorySettings.isAllowCreatingPackages()
                && mTargetLocation != null
                && mPackage == null) {
            createPackage(barcodeText);

            return true;
        }

        return false;
    }

    private boolean tryHandleScannedLot(String barcodeText) {
        // For a tracked product, text equal to the chosen lot's name adds one; otherwise, with a
        // product and a location, creating a lot with that name is offered.
        if (isProductTracking()) {
            ErpRecord mLotProduct = this.mLotProduct;

            if (mLotProduct != null && mLotProduct.getName().equals(barcodeText)) {
                mView.incrementCount();

                updateAvailableQty();

                return true;
            } else if (mProductData != null && mTargetLocation != null) {
                createNewLot(barcodeText);

                return true;
            } else {
                mView.showWrongToast(mView.getFormatString(
                        R.string.toast_format_no_items_found_for_barcode, barcodeText));

                return false;
            }
        } else {
            mView.showWrongToast(mView.getFormatString(
                    R.string.toast_format_no_items_found_for_barcode, barcodeText));

            return false;
        }
    }

    private void handleScannedRecord(String barcodeText, int mode, ErpRecord result, Float quantity) {
        // Dispatches a found record by scan mode, signalling an expected scan and logging an
        // event. The destination-location mode applies only in scrap, and a rejected package gives
        // no expected-scan signal.
        switch (mode) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT: // product
                applyProduct(result, quantity);
                mView.expectedBarcodeScan();
                mView.setEvent("scan_product");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION: // source location
                applyLocation(result);
                mView.expectedBarcodeScan();
                mView.setEvent("scan_source");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION: // scrap location
                if (mView.isScrap()) {
                    applyScrapLocation(result);
                    mView.expectedBarcodeScan();
                }
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER: // owner
                applyProductOwner(result);
                mView.expectedBarcodeScan();
                mView.setEvent("scan_owner");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE: // source package
                if (applyPackage(barcodeText, result)) {
                    mView.expectedBarcodeScan();
                }
                mView.setEvent("scan_src_pack");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT: // lot
                applyLot(result);
                mView.expectedBarcodeScan();
                mView.setEvent("scan_lot");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE: // product packaging
                applyProductPackage(new ProductPackaging(result));
                mView.expectedBarcodeScan();
                mView.setEvent("scan_packaging");
                break;
        }
    }

    public void onConfirmClick() {
        if (mProductData == null || mTargetLocation == null) {
            return;
        }

        // A lot without an id is created first by generateLot, which then calls performTransfer.
        if (mLotProduct != null && mLotProduct.getId() == null) {
            generateLot();
        } else {
            performTransfer();
        }
    }

    private void generateLot() {
        mView.showLoading();
        // Only a String result of the date conversion is sent; otherwise the lot is created
        // without an expiration.
        String expirationDate = null;
        if (mLotDate != null) {
            Object odooDate = ValueHelper.getDateToPutOdoo(mLotDate);
            if (odooDate instanceof String) {
                expirationDate = (String) odooDate;
            }
        }
        mRepository.createNewLot(mLotProduct.getName(),
                mProductData.getId(),
                expirationDate,
                lotId -> {
                    mView.hideLoading();

                    mLotProduct.setId(lotId);

                    performTransfer();
                },
                mView::hideLoading);

    }

    /**
     * Checks inventory settings and loads the default location from them.
     */
    private void checkSettings() {
        mView.showLoading();
        // The loaded setting's location goes through loadLocation and then applyLocation.
        mRepository.checkSetting(this::loadLocation, mView::hideLoading);
    }

    /**
     * Checks user's setting. If user setting is available then its value will be consumed otherwise
     * {@link InstantInventoryPresenter#checkSettings()} is called for versions below 11
     */
    public void checkUserSetting() {
        mView.showLoading();
        mRepository.checkUserSetting(res -> {
            // A missing or non-list value falls back to checkSettings only before version 11; from
            // version 11 no default location is loaded. The list's first element is the location
            // id.
            if (ValueHelper.isEmpty(res) || !res.get(0).contains(DEFAULT_LOCATION) ||
                    !(res.get(0).get(DEFAULT_LOCATION) instanceof ArrayList)) {

                if (!mErpService.isV11AndHigher()) {
                    checkSettings();
                }

                return;
            }

            ArrayList<?> value = (ArrayList<?>) res.get(0).get(DEFAULT_LOCATION);
            loadLocation(ErpId.erpIdWithData(value.get(0)));
        }, mView::hideLoading);
    }

    public Object[] getDomainForLocation() {
        // Limits locations to the session's allowed companies, with no filter when none are known.
        List<ErpId> allowedCompaniesIds = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        if (ValueHelper.isEmpty(allowedCompaniesIds)) {
            return new Object[0];
        }

        return new Object[] {OEDomain.in("company_id", allowedCompaniesIds)};
    }

    public Object[] getDomainForScrapLocation() {
        List<Object[]> domains = new ArrayList<>();
        // From version 19 inventory-usage locations are selected, and earlier ones are those
        // flagged as scrap. Companies come from the target location or the session's allowed list,
        // each also allowing no company, written as false.
        if (ErpService.getInstance().isV19andHigher()) {
            domains.add(OEDomain.eq("usage", LocationType.INVENTORY.getValue()));
        } else {
            domains.add(OEDomain.eq("scrap_location", Boolean.TRUE));
        }

        if (mTargetLocation != null && mTargetLocation.contains("company_id")) {
            domains.add(OEDomain.in("company_id", Arrays.asList(
                    mTargetLocation.getErpIdPair("company_id").getKey(), false)));
        } else {
            List<ErpId> allowedCompanies = ErpService.getInstance().getSession().getAllowedCompaniesIds();
            if (!ValueHelper.isEmpty(allowedCompanies)) {
                List<Object> allowedCompanyValues = new ArrayList<>(allowedCompanies);
                allowedCompanyValues.add(false);

                domains.add(OEDomain.in("company_id", allowedCompanyValues));
            }
        }

        return domains.toArray();
    }

    public Object[] getDomainForProduct() {
        // Limits product choices to products found in the chosen package's quants; there is no
        // filter without a package, its quants or products.
        if (mPackage == null || ValueHelper.isEmpty(quantsForPackage)) {
            return new Object[]{};
        }

        List<ErpId> products = Stream.of(quantsForPackage)
                .map(StockQuantity::getProduct)
                .filter(erpIdPair -> !ValueHelper.isEmpty(erpIdPair))
                .map(ErpIdPair::getKey)
                .distinct()
                .toList();

        if (!ValueHelper.isEmpty(products)) {
            return new Object[]{OEDomain.in("id", products)};
        }

        return new Object[]{};
    }

    private void loadLocation(ErpId id) {
        // A loaded location goes through applyLocation like a manual pick.
        mRepository.loadLocation(id, this::applyLocation, mView::hideLoading);
    }

    public void loadAndApplyPackage(ErpId id) {
        mView.showLoading();
        mRepository.loadPackage(id, this::applyPackage, mView::hideLoading);
    }

    public void createPackageWithName(String packageName) {
        // An empty name asks the server for the default package name first.
        if (ValueHelper.isEmpty(packageName)) {
            mView.showLoading();
            mRepository.getDefaultName(StockQuantPackage.getModel(), this::createPackage, mView::hideLoading);
        } else {
            createPackage(packageName);
        }
    }

    private void createPackage(String packageName) {
        mView.showLoading();
        // Creates the package at the target location, loads it and writes the target location pair
        // into it before applyPackage, so the location check there passes.
        ErpIdPair locationPair = mTargetLocation != null ? new ErpIdPair(mTargetLocation) : null;
        ErpId locationId = mTargetLocation != null ? mTargetLocation.getId() : null;
        WarehouseService.shared().createPackage(packageName, locationId, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse data) {
                mRepository.loadPackage(data.getResult(), res -> {
                    if (!ValueHelper.isEmpty(locationPair)) {
                        res.put("location_id", locationPair);
                    }
                    applyPackage(res);
                }, mView::hideLoading);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                mView.hideLoading();
            }
        });
    }

    public void applyManualLot(String lotName, Date expirationDate) {
        // With an empty name, a default lot name comes from the server: per product from version
        // 19, from the lot model's default before that.
        if (ValueHelper.isEmpty(lotName)) {
            mView.showLoading();
            if (ErpService.getInstance().isV19andHigher()) {
                mRepository.getDefaultLotName(mProductData.getId(), name -> {
                    createLot(name, expirationDate);
                }, mView::hideLoading);
            } else {
                mRepository.getDefaultName(StockProductionLot.getModel(), name -> {
                    createLot(name, expirationDate);
                }, mView::hideLoading);
            }
        } else {
            createLot(lotName, expirationDate);
        }
    }

    public void applyManualLot(String lotName) {
        applyManualLot(lotName, null);
    }


    private void createLot(String lotName, Date expirationDate) {
        // Creates a lot for the current product in the location's company, with the given or
        // stored expiration. It then loads it as the chosen lot and resets the available quantity
        // and the count to 0. Requires a chosen product.
        mView.showLoading();

        ErpIdPair company = mTargetLocation != null ? mTargetLocation.getErpIdPair("company_id") : null;
        ErpId companyId = !ValueHelper.isEmpty(company) ? company.getKey() : null;

        if (expirationDate == null) {
            expirationDate = mLotDate;
        }
        String expirString = null;
        if (expirationDate != null) {
            Object odooDate = ValueHelper.getDateToPutOdoo(expirationDate);
            if (odooDate instanceof String) {
                expirString = (String) odooDate;
            }
        }

        mRepository.createNewLot(lotName, mProductData.getId(),
                companyId,
                expirString, lotId -> {
                    mRepository.loadLot(lotId, mLotProduct -> {
                        mView.hideLoading();

                        this.mLotProduct = mLotProduct;

                        mAvailableQty = 0;
                        mView.setItemsCount(0);
                        updateAvailableQty();
                        updateScreenData();
                    }, mView::hideLoading);
                },
                mView::hideLoading);
    }


    /**
     * Gets info about product qty and shows dialog
     */
    public void onInfoLabelClick() {
        if (mProductData != null) {
            // Available is on hand minus reserved, rounded to 3 decimals: 10 minus 2.5 gives 7.5.
            float availableQty = mProductData.getOnHandQty() - mProductData.getReservedQty();
            availableQty = ValueHelper.scale(availableQty, 3);

            mView.showInfoQtyDialog(
                    mProductData.getDisplayName(),
                    ValueHelper.floatToString(mProductData.getOnHandQty()),
                    ValueHelper.floatToString(availableQty),
                    ValueHelper.floatToString(mProductData.getReservedQty()),
                    unitsOfMeasure != null ? unitsOfMeasure.getDisplayName() : ""
            );
        }

    }

    public boolean isProhibitionOnUpdatingInventory() {
        return inventorySettings.isProhibitionOnUpdatingInventory();
    }

    public boolean isProductExpirationAvailable() {
        return mProductData != null && mProductData.getBooleanValue("use_expiration_date");
    }

    public int getProductExpirationTime() {
        // Returns 0 when no product is chosen.
        return mProductData != null ? mProductData.getExpirationTime() : 0;
    }

    public boolean isLotTracking() {
        return mProductData != null && mProductData.isLotTracking();
    }

    public boolean isSerialTracking() {
        return mProductData != null && mProductData.isSerialTracking();
    }

    private void setTargetLocation(ErpRecord targetLocation) {
        // The single place that sets the location, so the view always hears about the scope
        // change, with the id or null.
        mTargetLocation = targetLocation;
        mView.onInventoryScopeChanged(targetLocation != null ? targetLocation.getId() : null);
    }

    public ErpId getCurrentProductId() {
        if(mProductData != null){
            return mProductData.getId();
        }
        return null;
    }
}
