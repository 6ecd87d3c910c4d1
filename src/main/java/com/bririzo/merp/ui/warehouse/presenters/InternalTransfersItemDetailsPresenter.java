/*
 * Drives the item-details screen of an internal transfer. It holds the chosen product, source
 * location, lot, owner and source and destination packages, and turns scanner results (matched
 * records, GS1 and HIBC barcodes, raw codes) into changes to those choices and to the view's item
 * count. Most choice changes reload stock quants through the repository with a domain built from
 * every current choice. processQuants turns the returned quants into unreserved and total
 * quantities, which then limit count changes, colour the availability label and enable the confirm
 * button. The first constructor edits an existing record, the second starts a manufacturing-order
 * (isMO) card from a location, and the saveCardData methods write the choices back into a record.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.DateUtilsKt;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransfersItemDetailsView;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalTransfersItemDetailsPresenter {

    private final InternalTransferRepository repository;

    /**
     * Set only by the MO constructor; mLocation is the root location whose children
     * getDomainForLocation allows in MO mode.
     */
    private boolean isMO;
    private ErpIdPair mLocation;

    /**
     * The record being edited. It is null after the MO constructor until saveCardDataForMO builds
     * a fresh one.
     */
    private ErpRecord mRecord;

    private final InternalTransfersItemDetailsView mView;

    /**
     * availableQty is on-hand minus reserved and allAvailableQty is on-hand, both from the last
     * processQuants call. They feed the count limits, the availability label and the MO confirm
     * button.
     */
    private float availableQty;
    private float allAvailableQty;

    private ProductVariant mProduct;
    private StockLocation mSourceLocation;
    private StockProductionLot mLot;
    private Customer mOwner;
    private UnitOfMeasure unitOfMeasure;
    /**
     * Set by the GS1 and HIBC handlers and cleared by onHandleScannedCode. While either flag is
     * set, isIncrementByScanningLot returns false.
     */
    private boolean isGS1Code;
    private boolean isHIBCCode;
    private Warehouse mWarehouse;
    private StockQuantPackage mSourcePackage;
    private StockQuantPackage mDestinationPackage;
    private InternalTransferSettings settings;

    /**
     * Quants for the product at the source location, ignoring lot, owner and package.
     * getDomainForLot uses them to offer only lots present there.
     */
    private ArrayList<StockQuantity> quantsForLocation;

    /**
     * Whether a destination package may be chosen; the MO constructor leaves it false.
     */
    private boolean allowChooseDestPackage;

    /**
     * Whether unknown scanned codes may become new lots. It comes from the warehouse's internal
     * picking type and stays false until, and unless, loadStockPickingType's callback supplies a
     * value.
     */
    private boolean createLots = false;

    /**
     * Builds each choice from the sub-record stored under its model key, leaving any missing one
     * null. It then starts two asynchronous loads whose results arrive later through callbacks.
     */
    public InternalTransfersItemDetailsPresenter(InternalTransfersItemDetailsView view, ErpRecord record,
                                                 InternalTransferSettings settings, InternalTransferRepository repository,
                                                 Warehouse warehouse, boolean allowChooseDestPackage) {
        this.mView = view;
        this.mRecord = record;
        this.mWarehouse = warehouse;
        this.repository = repository;
        this.settings = settings;
        this.allowChooseDestPackage = allowChooseDestPackage;
        this.mProduct = new ProductVariant(record);
        if (record.get("stock.location") != null) {
            this.mSourceLocation = new StockLocation((ErpRecord) record.get("stock.location"));
        }
        if (record.get(StockProductionLot.getModel()) != null) {
            this.mLot = new StockProductionLot((ErpRecord) record.get(StockProductionLot.getModel()));
        }
        if (record.get(StockQuantPackage.getModel()) != null) {
            this.mSourcePackage = new StockQuantPackage((ErpRecord) record.get(StockQuantPackage.getModel()));
        }
        // Only an embedded record becomes the destination package; any other stored value leaves
        // it null.
        Object dest_package = mRecord.get("result_package_id");
        if (dest_package instanceof ErpRecord) {
            mDestinationPackage = new StockQuantPackage((ErpRecord) dest_package);
        }
        if (record.get("res.partner") != null) {
            this.mOwner = new Customer((ErpRecord) record.get("res.partner"));
        }
        if (record.get(UnitOfMeasure.getModel()) != null) {
            this.unitOfMeasure = new UnitOfMeasure((ErpRecord) record.get(UnitOfMeasure.getModel()));
        }

        // Needs product and source location only, and fills the view's list of locations that hold
        // stock.
        loadQuantsForOneLocation();
        loadStockPickingType();
    }

    /**
     * MO mode starts with no record, settings or warehouse. With settings null, canSetItemsCount
     * and checkScannedMoreThanPlanned never act, so counts are unlimited.
     */
    public InternalTransfersItemDetailsPresenter(InternalTransfersItemDetailsView mView, InternalTransferRepository internalTransferRepository, boolean isMO, ErpIdPair location) {
        this.mView = mView;
        this.repository = internalTransferRepository;
        this.mLocation = location;
        this.mSourceLocation = new StockLocation(location);
        this.isMO = isMO;
    }

    public boolean isMO() {
        return isMO;
    }

    /**
     * The filter keeps scan hits relevant to this card. With no product chosen, products,
     * packagings and lots all pass.
     */
    public ExpectedScanSearchResultFilter getExpectedScanSearchRecordFilter() {
        return new ExpectedScanSearchResultFilter() {
            @Override
            protected boolean filterProducts(Map<ErpId, ? extends ProductVariant> products) {
                return mProduct == null || products.containsKey(mProduct.getId());
            }

            @Override
            protected boolean filterPackaging(ProductPackaging packaging) {
                return mProduct == null || ValueHelper.eq(packaging.getProduct(), mProduct.getId());
            }

            // A lot map passes if at least one of its lots belongs to the current product.
            @Override
            protected boolean filterLots(Map<ErpId, ? extends StockProductionLot> lots) {
                if (mProduct == null) {
                    return true;
                }
                for (StockProductionLot lot : lots.values()) {
                    if (ValueHelper.eq(lot.getProduct(), mProduct.getId())) {
                        return true;
                    }
                }
                return false;
            }

            // A package passes when it sits at the chosen source location, or when no location is
            // chosen.
            @Override
            protected boolean filterPackage(StockQuantPackage quantPackage) {
                return mSourceLocation == null || ValueHelper.eq(quantPackage.getLocation(),
                        mSourceLocation.getId());
            }

            // Mirrors the conditions of tryCreateLot and tryCreateDestinationPackage, so an
            // unmatched code is kept exactly when processScanResult could turn it into a new lot
            // or destination package.
            @Override
            public boolean filterUnknown(String code) {
                if (createLots && isProductTracking() && mLot == null) {
                    return true;
                }
                if (settings != null && settings.isPackageButtonVisible()
                        && settings.isAllowCreatingPackages() &&
                        allowChooseDestPackage) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Location searches are scoped to the warehouse id, or to null when there is no warehouse.
     */
    public ScanSearchRecordsConfig getScanSearchRecordsConfig() {
        return new ScanSearchRecordsConfig(
                new ScanSearchRecordsConfig.LocationConfig(mWarehouse != null ? mWarehouse.getId() : null)
        );
    }

    /**
     * With no matching record, a new lot is tried first and a new destination package second, and
     * the toast appears only if both decline. Otherwise the request code picks the handler. A true
     * isScanned tells the view to expect the next scan.
     */
    public void processScanResult(String data, int requestCode, ErpRecord result, Float quantity) {
        boolean isScanned = true;
        if (result == null) {
            if (!tryCreateLot(data) && !tryCreateDestinationPackage(data)) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode,
                        data));
            }
            return;
        }

        switch (requestCode) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                isScanned = applyProduct(new ProductVariant(result), quantity);
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                StockProductionLot lot = new StockProductionLot(result);
                // A lot belonging to a different product is rejected with a toast and not applied.
                if (mProduct != null && !ValueHelper.eq(lot.getProduct(), mProduct.getId())) {
                    mView.showToast(mView.getFormatString(
                            R.string.toast_format_no_items_found_for_barcode, data));
                    isScanned = false;
                } else {
                    isScanned = applyLot(lot);
                }
                break;
            // Owner scans always count as accepted.
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER:
                applyCustomer(new Customer(result));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                isScanned = applySourceLocation(new StockLocation(result));
                break;
            // Both package request codes share one branch. The first package scanned becomes the
            // source. Once a source is set and destinations are allowed, later package scans
            // become the destination.
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE:
            case BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE:
                if (mSourcePackage != null && allowChooseDestPackage) {
                    applyDestinationPackage(new StockQuantPackage(result));
                } else {
                    applySourcePackage(new StockQuantPackage(result));
                }
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                isScanned = applyProductPackaging(new ProductPackaging(result));
                break;
            default:
                isScanned = false;
                break;
        }

        if (isScanned) {
            mView.expectedBarcodeScan();
        }
    }

    /**
     * GS1 barcodes can carry product, owner, lot or serial, package and quantity or weight
     * together; each present part is applied in turn. Setting isGS1Code first keeps applyLot from
     * counting the lot again after the product already incremented the count.
     */
    public void processGS1BarcodeResult(String barcodeString, BaseScannerFragment.GS1BarcodeWrapper gs1BarcodeWrapper) {
        isGS1Code = true;
        boolean isScanned = true;

        if (gs1BarcodeWrapper.getProduct() != null) {
            isScanned = incrementCount();
        }

        if (gs1BarcodeWrapper.getOwner() != null) {
            applyCustomer(new Customer(gs1BarcodeWrapper.getOwner().record));
        }

        if (gs1BarcodeWrapper.getLot() != null) {
            applyLot(new StockProductionLot(gs1BarcodeWrapper.getLot().record));
        } else if (gs1BarcodeWrapper.getSerialNumber() != null) {
            applyLot(new StockProductionLot(gs1BarcodeWrapper.getSerialNumber().record));
        }

        BaseScannerFragment.GS1BarcodeResult source = gs1BarcodeWrapper.getPackage();
        // Only a package matched as a source package is applied; a destination-package match is
        // ignored here.
        if (source != null && source.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE) {
            applySourcePackage(new StockQuantPackage(source.record));
        }

        if (gs1BarcodeWrapper.getQty() != null) {
            // The -1 offsets the increment already made for the product. Example: count 0, product
            // adds 1, quantity 10 gives 1 + 10 - 1 = 10, rounded to 3 decimals. With &=, the scan
            // is accepted only if both steps pass.
            float qty = ValueHelper.scale(mView.getItemsCount() + gs1BarcodeWrapper.getQty().qty - 1, 3);
            isScanned &= setItemsCount(qty);
        } else if (gs1BarcodeWrapper.getWeight() != null) {
            float qty = ValueHelper.scale(mView.getItemsCount() + gs1BarcodeWrapper.getWeight().floatValue() - 1, 3);
            isScanned &= setItemsCount(qty);
        }

        // With no GS1 parts matched nothing is redrawn and only the toast shows. Otherwise the
        // whole screen refreshes once after all parts are applied.
        if (gs1BarcodeWrapper.gs1Results.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode,
                    barcodeString));
        } else {
            updateScreen();
            if (isScanned) {
                mView.expectedBarcodeScan();
            }
        }

    }

    /**
     * Follows the GS1 handler. When no existing lot or serial record matched, the lot or serial
     * text from the barcode is offered in the manual lot dialog together with the expiration date.
     */
    public void processHIBCBarcodeResult(String barcodeString, HIBCBarcodeWrapper hibcBarcodeWrapper) {
        isHIBCCode = true;
        boolean isScanned = true;

        HIBCBarcodeResult lot = hibcBarcodeWrapper.getLot();
        HIBCBarcodeResult serial = hibcBarcodeWrapper.getSerial();
        Float quantity = hibcBarcodeWrapper.getQuantity();
        String proposedLotName = hibcBarcodeWrapper.getLotField();
        String proposedSerialNumber = hibcBarcodeWrapper.getSNField();
        Date expirationDate = hibcBarcodeWrapper.getExpirationDate() != null
                ? DateUtilsKt.convertLocalDateTimeToDate(hibcBarcodeWrapper.getExpirationDate())
                : null;

        if (hibcBarcodeWrapper.getProduct() != null) {
            isScanned = incrementCount();
        }

        if (lot != null) {
            applyLot(new StockProductionLot(lot.getRecord()));
        } else if (serial != null) {
            applyLot(new StockProductionLot(serial.getRecord()));
        } else if (proposedLotName != null) {
            mView.showInputLotDialog(proposedLotName, expirationDate);
        } else if (proposedSerialNumber != null) {
            mView.showInputLotDialog(proposedSerialNumber, expirationDate);
        }

        if (quantity != null) {
            // Same offset as for GS1: quantity 5 after the product increment from 0 gives 1 + 5 -
            // 1 = 5.
            float qty = ValueHelper.scale(mView.getItemsCount() + quantity - 1, 3);
            isScanned &= setItemsCount(qty);
        }

        if (hibcBarcodeWrapper.getHibcResults().isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode,
                    barcodeString));
        } else {
            updateScreen();
            if (isScanned) {
                mView.expectedBarcodeScan();
            }
        }

    }

    /**
     * Returns false without change when holding the source location is on and one is already set,
     * so no next scan is signalled. A new location reloads the quants. For tracked products with
     * lots limited by location, it also reloads the per-location quants so the lot list follows
     * the new location.
     */
    public boolean applySourceLocation(StockLocation record) {
        if (mSourceLocation != null && settings != null && settings.isHoldSrcLocation())
            return false;

        mSourceLocation = record;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
        if (settings != null && settings.isLotForLocation() && mProduct != null && mProduct.isProductTracking()) {
            loadQuantsForOneLocation();
        }

        return true;
    }

    /**
     * Rescanning the selected lot of a product not tracked by lot (for example by serial) shows
     * the duplicate-serial toast and reports not scanned. For lot-tracked products in
     * increment-by-lot mode, the same lot adds 1 and a different lot restarts the count at 1. That
     * result overrides the first check. The lot is applied and quants reloaded in every case.
     */
    public boolean applyLot(StockProductionLot lot) {
        boolean isScanned = true;
        if (mProduct != null && ValueHelper.eq(lot.getProduct().getKey(), mProduct.getId())
                && mLot != null && mLot.equals(lot)) {
            if (!trackingBy("lot")) {
                isScanned = false;
                mView.showToast(mView.getString(R.string.serial_exist));
            }
        }
        if (mProduct != null && mProduct.isLotTracking() &&
                ValueHelper.eq(lot.getProduct(), mProduct.getId())) {
            if (isIncrementByScanningLot()) {
                if (ValueHelper.eq(lot, mLot)) {
                    isScanned = incrementCount();
                } else {
                    isScanned = setItemsCount(1);
                }
            }
        }
        mLot = lot;
        repository.loadQuants(this.getDomain(), this::processQuants, mView::hideLoading);

        return isScanned;
    }

    /**
     * The owner is part of the quant domain, so a change reloads quantities.
     */
    public void applyCustomer(Customer record) {
        mOwner = record;
        repository.loadQuants(this.getDomain(), this::processQuants, mView::hideLoading);
    }

    public void applySourcePackage(StockQuantPackage sourcePackage) {
        mSourcePackage = sourcePackage;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
    }

    /**
     * The destination package is not in the quant domain, so only a redraw is needed.
     */
    public void applyDestinationPackage(StockQuantPackage destinationPackage) {
        mDestinationPackage = destinationPackage;
        updateScreen();
    }

    /**
     * In MO mode the product may change: the first or a different product sets the count to 1, and
     * the same product adds the given quantity or 1. Outside MO the product is fixed by the
     * record. Only the same product counts, and only when lot scans are not driving the count;
     * anything else returns false.
     */
    public boolean applyProduct(ProductVariant product, Float quantity) {
        boolean isScanned = true;
        if (isMO) {
            if (mProduct == null) {
                mProduct = product;
                isScanned = setItemsCount(1);
            } else {
                if (ValueHelper.eq(product.getId(), mProduct.getId())) {
                    isScanned = incrementCount(quantity != null ? quantity : 1);
                } else {
                    mProduct = product;
                    isScanned = setItemsCount(1);
                }
            }
            repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
            updateScreen();
        } else {
            if (ValueHelper.eq(product.getId(), mProduct.getId())) {
                if (!isIncrementByScanningLot()) {
                    if (quantity != null) {
                        isScanned = incrementCount(quantity);
                    } else {
                        isScanned = incrementCount();
                    }
                } else {
                    isScanned = false;
                }
            } else {
                isScanned = false;
            }
        }
        return isScanned;
    }

    /**
     * Returns false only when the packaging has no product. A packaging of the current product
     * adds its quantity (for example 12) unless the product is tracked and lot scans drive the
     * count. A packaging of another product is accepted without changing the count.
     */
    public boolean applyProductPackaging(ProductPackaging productPackaging) {
        ErpIdPair product = productPackaging.getProduct();
        if (ValueHelper.isEmpty(product)) {
            return false;
        }
        if (mProduct != null && ValueHelper.eq(mProduct.getId(), product.getKey())) {
            if (!isProductTracking() || !isIncrementByScanningLot()) {
                incrementCount(productPackaging.getQuantityByPackage());
            }
        }
        return true;
    }

    /**
     * Sums on-hand and reserved over the quants. Example: quants of 10 (3 reserved) and 5 (none
     * reserved) give allAvailableQty 15 and availableQty 12. An empty result gives both 0. With
     * autofill on, the count is set to the unreserved amount.
     */
    private void processQuants(List<StockQuantity> result) {
        availableQty = 0;
        float reservedQty = 0;

        for (StockQuantity stockQuantity : result) {
            availableQty += stockQuantity.getQuantity();
            reservedQty += stockQuantity.getReservedQuantity();
        }
        allAvailableQty = availableQty;
        availableQty -= reservedQty;
        if (mSourceLocation != null && mProduct != null && settings != null && settings.isAutofillItemQuantity()) {
            mView.setItemsCount(availableQty);
        }
        setQtyData();
        updateScreen();
    }

    private void loadQuantsForOneLocation() {
        repository.loadQuants(getDomainForOneLocation(),
                this::processQuantsForOneLocation,
                mView::hideLoading);
    }

    /**
     * Skipped without a warehouse internal type. A null create-lot setting counts as false, and a
     * failed load is ignored, leaving createLots unchanged.
     */
    private void loadStockPickingType() {
        if (mWarehouse == null || ValueHelper.isEmpty(mWarehouse.getInternalType())) {
            return;
        }
        repository.loadPickingType(mWarehouse.getInternalType().getKey(),
                pickingType -> {
                    if (pickingType != null) {
                        createLots = pickingType.getCreateLotSetting() != null ? pickingType.getCreateLotSetting() : false;
                    }
                }, () -> {
                });
    }

    /**
     * Collects the distinct, non-empty locations of quants with positive quantity. The HashSet
     * removes duplicates using ErpIdPair equality, and set order is not kept.
     */
    private void processQuantsForOneLocation(List<StockQuantity> result) {
        quantsForLocation = new ArrayList<>();
        quantsForLocation.addAll(result);

        Set<ErpIdPair> locations = new HashSet<>();
        for (StockQuantity stockQuantity : quantsForLocation) {
            if (stockQuantity.getQuantity() > 0) {
                ErpIdPair locationTmp = stockQuantity.getLocation();
                if (!ValueHelper.isEmpty(locationTmp)) {
                    locations.add(locationTmp);
                }
            }
        }

        mView.setInitialLocations(new ArrayList<>(locations));
    }

    /**
     * Limits apply only with product, location and settings present and moving more disallowed. A
     * count equal to availableQty passes. Above it the message depends on the cause: nothing on
     * hand, all reserved, or over the unreserved amount. Example: total 15, unreserved 12, count
     * 13 gives the exceeded message.
     */
    private boolean canSetItemsCount(float qty) {
        InternalTransferSettings mSettings = settings;
        if (mProduct != null && mSourceLocation != null && mSettings != null && !mSettings.isAllowMoveMore()) {
            if (qty > availableQty) {
                if (allAvailableQty <= 0) {
                    mView.showWrongToast(R.string.warning_product_missing_in_location);
                } else if (availableQty <= 0) {
                    mView.showWrongToast(R.string.warning_product_reserved_by_another_operation);
                } else {
                    mView.showWrongToast(R.string.warning_expected_quantity_is_exceeded);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the resulting count, the current count plus qty, not qty alone.
     */
    private boolean canIncrementItemsCount(float qty) {
        return canSetItemsCount(mView.getItemsCount() + qty);
    }

    private boolean canIncrementItemsCount() {
        return canIncrementItemsCount(1);
    }

    /**
     * Returns false both when the count is refused and when it was set but is now over plan in
     * allow-move-more mode. Either way the caller does not signal the next scan.
     */
    private boolean setItemsCount(float qty) {
        if (canSetItemsCount(qty)) {
            mView.setItemsCount(qty);
            return !checkScannedMoreThanPlanned();
        }
        return false;
    }

    private boolean incrementCount() {
        if (canIncrementItemsCount()) {
            mView.incrementCount();
            return !checkScannedMoreThanPlanned();
        }
        return false;
    }

    private boolean incrementCount(float qty) {
        if (canIncrementItemsCount(qty)) {
            mView.incrementCount(qty);
            return !checkScannedMoreThanPlanned();
        }
        return false;
    }

    /**
     * Product searches are not restricted.
     */
    public Object[] getDomainForProduct() {
        return new Object[]{};
    }

    /**
     * Lots are limited to the product. With lots tied to location and per-location quants loaded,
     * lots are also limited to ids found in those quants; quants without a lot are skipped.
     */
    public Object[] getDomainForLot() {
        List<Object[]> domain = new ArrayList<>();
        if (mProduct != null) {
            domain.add(OEDomain.eq("product_id", mProduct.getId()));
        }

        if (settings != null && settings.isLotForLocation()) {
            if (!ValueHelper.isEmpty(quantsForLocation)) {
                List<ErpId> lotIds = new ArrayList<>();
                for (StockQuantity quantity : quantsForLocation) {
                    if (quantity.getLot() != null)
                        lotIds.add(quantity.getLot().getKey());
                }
                domain.add(OEDomain.in("id", lotIds));
            }
        }
        return domain.toArray();
    }

    public Object[] getDomainForProductPackaging() {
        if (mProduct != null) {
            return new Object[]{OEDomain.eq("product_id", mProduct.getId())};
        }
        return new Object[]{};
    }

    /**
     * Redraws every button from the current choices; the confirm button exists only in MO mode.
     */
    public void updateScreen() {
        updateProductButton();
        updateSrcLocationButton();
        updateLotButton();
        updateOwnerButton();
        updateSourcePackageButton();
        updateDestinationPackageButton();

        if (isMO)
            updateConfirmBtn();
    }

    /**
     * Decimals are allowed when the unit rounds below 1: 0.01 enables the decimal pad, 1 disables
     * it. Without a unit the pad is left as it was.
     */
    public void verifyDecimal() {
        if (unitOfMeasure != null) {
            mView.setDecimalNumPadEnabled(unitOfMeasure.getRounding() < 1f);
        }
    }

    public void setVisibilityLotButton(boolean isVisibility) {
        mView.setVisibilityLotButton(isVisibility);
    }

    public void setVisibilityOwnerButton(boolean isVisibility) {
        mView.setVisibilityOwnerButton(isVisibility);
    }

    public void setVisibilitySrcPackageButton(boolean isVisibility) {
        mView.setVisibilitySrcPackageButton(isVisibility);
    }

    public boolean isProductTracking() {
        return mProduct != null && mProduct.isProductTracking();
    }

    public ErpRecord getRecord() {
        return mRecord;
    }

    /**
     * Only MO mode lets the user pick a different product.
     */
    private void updateProductButton() {
        if (mProduct != null) {
            mView.setTitleProductButton(mProduct.getDisplayName());
        } else {
            mView.resetProductButton();
        }
        mView.setEnableProductButton(isMO);

        setProductIcon();
    }

    private void updateSrcLocationButton() {
        if (mSourceLocation != null && !ValueHelper.isEmpty(mSourceLocation.getDisplayName())) {
            mView.setTitleLocationButton(mSourceLocation.getDisplayName());
        } else {
            mView.resetSrcLocationButton();
        }

        // Outside MO, a held source location cannot be changed from this button.
        mView.setEnableSrcLocationButton(isMO || !settings.isHoldSrcLocation());
    }

    /**
     * For lot-tracked products with an expiry date, a second line shows that date, labelled
     * best-before on v14 servers and end-of-life otherwise.
     */
    private void updateLotButton() {
        if (mLot != null && !ValueHelper.isEmpty(mLot.getDisplayName())) {
            String lotDisplayName = mLot.getDisplayName();
            if (trackingBy("lot")) {
                Date endOfLifeDate = mLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
                if (endOfLifeDate != null) {
                    int formatId = ErpService.getInstance().isV14() ?
                            R.string.best_before_format :
                            R.string.end_of_life_format;

                    lotDisplayName += "\n" + mView.getFormatString(formatId,
                            mView.applyDateTranslation(endOfLifeDate, ErpFieldType.DATE));
                }
            }
            mView.setTitleLotButton(lotDisplayName);
        } else {
            mView.resetLotButton();
        }

        if (isMO && mProduct != null) {
            setVisibilityLotButton(mProduct.isProductTracking());
        }
        mView.setLotSettings(createLots);
    }

    private void updateOwnerButton() {
        if (mOwner != null && !ValueHelper.isEmpty(mOwner.getDisplayName())) {
            mView.setTitleOwnerButton(mOwner.getDisplayName());
        } else {
            mView.resetOwnerButton();
            // Visibility is recalculated only when no owner is shown; a chosen owner keeps its
            // button as it is.
            setVisibilityOwnerButton(!isMO && mView.isOwnerEnabled());
        }
    }

    private void updateSourcePackageButton() {
        mView.setEnabledPackageButton(true);
        if (mSourcePackage != null && !ValueHelper.isEmpty(mSourcePackage.getDisplayName())) {
            mView.setTitleSrcPackageButton(mSourcePackage.getDisplayName());
        } else {
            mView.resetSrcPackageButton();
            // As with the owner, visibility changes only when no source package is shown.
            setVisibilitySrcPackageButton(!isMO && mView.isPackageEnabled());
        }
    }

    private void updateDestinationPackageButton() {
        mView.setEnabledPackageButton(true);
        if (mDestinationPackage != null && !ValueHelper.isEmpty(mDestinationPackage.getDisplayName())) {
            mView.setTitleDestPackageButton(mDestinationPackage.getDisplayName());
        } else {
            mView.resetDestPackageButton();
        }
        // Shown only when the view has packages enabled and this card allows a destination.
        mView.setVisibilityDestPackageButton(mView.isPackageEnabled() && allowChooseDestPackage);
    }

    /**
     * Confirmation needs a product, a location and a positive unreserved quantity.
     */
    private void updateConfirmBtn() {
        mView.setEnableConfirmBtn(mProduct != null &&
                mSourceLocation != null &&
                availableQty > 0);
    }

    /**
     * With the integer pad, counts below 1 count as 0; for example 0.5 becomes 0 for colour and
     * over-plan checks.
     */
    private float getQTY() {
        float qty = mView.getItemsCount();
        qty = qty < 1 && !mView.isDecimalNumPadEnabled() ? 0f : qty;
        return qty;
    }

    /**
     * Colour: yellow when 0 < count < unreserved, green when equal, red otherwise. Count 0 with 12
     * unreserved is red, and 0 with 0 is green.
     */
    public void setQtyData() {
        if (mProduct != null && mSourceLocation != null) {
            float qty = getQTY();

            int colorId;
            if (qty > 0 && qty < availableQty) {
                colorId = R.color.yellow;
            } else if (qty == availableQty) {
                colorId = R.color.green;
            } else {
                colorId = R.color.red;
            }
            // Drops the alpha byte from the ARGB hex: opaque green 0xFF00FF00 gives "ff00ff00" and
            // then "00ff00".
            String color = Integer.toHexString(mView.getColor(colorId)).substring(2);

            String unit = unitOfMeasure != null ? unitOfMeasure.getDisplayName() : "Unit(s)";

            String text;
            // The on-hand total is shown beside the unreserved amount only when it is non-zero.
            if (allAvailableQty != 0) {
                text = mView.getFormatString(R.string.format_qty_short_with_all,
                        color, ValueHelper.floatToString(availableQty), unit, ValueHelper.floatToString(allAvailableQty));
            } else {
                text = mView.getFormatString(R.string.format_qty_short,
                        color, ValueHelper.floatToString(availableQty), unit);
            }

            mView.setAvailableQuantity(text);
        } else {
            mView.resetAvailableQty(R.string.label_available);
        }
    }

    /**
     * With a warehouse company, locations of that company or of no company (false) are allowed.
     * Otherwise MO mode limits to the session company and to children of the starting location.
     * Outside MO with no warehouse company the domain is empty.
     */
    public Object[] getDomainForLocation() {
        List<Object[]> domainList = new ArrayList<>();
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            domainList.add(OEDomain.in("company_id",
                    Arrays.asList((Serializable) mWarehouse.getCompanyId().getKey(), false)));
        } else if (isMO) {
            domainList.add(OEDomain.eq("company_id", ErpService.getInstance().getSession().getCompanyId()));
            domainList.add(OEDomain.childOf("id", mLocation.getKey()));
        }

        return domainList.toArray();
    }

    /**
     * Packages at the chosen source location, or else any package that has a location.
     */
    public Object[] getDomainForSourcePackage() {
        return mSourceLocation != null ?
                new Object[]{OEDomain.eq("location_id", mSourceLocation.getId())} :
                new Object[]{OEDomain.neq("location_id", false)};
    }

    /**
     * Prefix notation: the two "|" join the three terms with OR. This allows packages with no
     * location, the current source package (id = false when none is set), or packages in
     * internal-usage locations.
     */
    public Object[] getDomainForDestinationPackage() {
        return new Object[]{
                "|", "|",
                OEDomain.eq("location_id", false),
                OEDomain.eq("id",
                        mSourcePackage != null ? mSourcePackage.getId() : false),
                OEDomain.eq("location_id.usage", LocationType.INTERNAL.getValue())
        };
    }

    /**
     * Returns true for each handled menu item. Printing needs a product with an id and otherwise
     * does nothing.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.menu_moves_history) {
            openProductHistory();
            return true;
        }

        if (itemId == R.id.menu_keyboard) {
            mView.openHideKeyboard();
            mView.invalidateOptionsMenu();
            return true;
        }

        if (itemId == R.id.menu_print) {
            if (mProduct != null) {
                ErpId id = mProduct.getId();
                if (id != null)
                    mView.printDefaultLabel(id.longValue());
            }
            return true;
        }
        return false;
    }

    private void openProductHistory() {
        if (mProduct != null) {
            mView.transferToMoveHistoryScreen(mProduct);
        } else {
            mView.showToast(mView.getString(R.string.toast_transfer_no_product));
        }
    }

    /**
     * Uses the raw scanned text as the lot name with no dates. Allowed only for a tracked product
     * with no lot yet when the picking type permits lot creation.
     */
    private boolean tryCreateLot(String value) {
        if (isProductTracking() && mLot == null && createLots) {
            createLot(value, null, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as the request starts, before the server answers. On success the new
     * package becomes the destination. On failure only the loading indicator is hidden. The name
     * is trimmed, but the search result is reset with the untrimmed value.
     */
    public boolean tryCreateDestinationPackage(String value) {
        String barcode = value != null ? value.trim() : null;
        if (ValueHelper.isEmpty(barcode) || settings == null ||
                !settings.isPackageButtonVisible() ||
                !settings.isAllowCreatingPackages() ||
                !allowChooseDestPackage) {
            return false;
        }

        mView.showLoading();
        createStockQuantPackage(barcode, sqp -> {
            mView.resetScanSearchResult(value);
            mView.hideLoading();
            applyDestinationPackage(sqp);
        }, mView::hideLoading);
        return true;
    }

    /**
     * The package record is built locally from the new id and the name, without reloading it. A
     * missing response or id counts as failure.
     */
    private void createStockQuantPackage(String name, Consumer<StockQuantPackage> onSuccess, Runnable onFailure) {
        WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                ErpId result = response != null ? response.getResult() : null;
                if (result != null) {
                    StockQuantPackage sqp = new StockQuantPackage(new ErpRecord());
                    sqp.put("id", result);
                    sqp.put("display_name", name);
                    sqp.put("name", name);
                    onSuccess.accept(sqp);
                } else {
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                onFailure.run();
            }
        });
    }

    /**
     * Only product, location and the default location-type term apply, so quants of every lot,
     * owner and package are included.
     */
    private List<Object[]> getDomainForOneLocation() {
        List<Object[]> domain = new ArrayList<>();

        if (mProduct != null) {
            domain.add(OEDomain.eq("product_id", mProduct.getId()));
        }
        if (mSourceLocation != null) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * An unset owner or package becomes "= false", which keeps only quants without one, while an
     * unset lot is left out so any lot matches. Example: product 7, location 3, nothing else gives
     * product=7, location=3, owner=false, package=false plus the location-type term.
     */
    private List<Object[]> getDomain() {
        List<Object[]> domain = new ArrayList<>();

        if (mProduct != null) {
            domain.add(OEDomain.eq("product_id", mProduct.getId()));
        }
        if (mSourceLocation != null) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }
        if (mLot != null) {
            domain.add(OEDomain.eq("lot_id", mLot.getId()));
        }
        if (mOwner != null) {
            domain.add(OEDomain.eq("owner_id", mOwner.getId()));
        } else {
            domain.add(OEDomain.eq("owner_id", false));
        }
        if (mSourcePackage != null) {
            domain.add(OEDomain.eq("package_id", mSourcePackage.getId()));
        } else {
            domain.add(OEDomain.eq("package_id", false));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());

        return domain;
    }

    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    /**
     * Exact string comparison with the product's tracking mode.
     */
    private boolean trackingBy(String lot) {
        return mProduct != null && mProduct.getTracking() != null && mProduct.getTracking().equals(lot);
    }

    /**
     * Clears the GS1 and HIBC flags first so the increment-by-lot rules apply again to plain
     * scans. A code matching a non-serial product counts 1, unless the product is tracked and lot
     * scans drive the count. A code matching the lot name counts its occurrences in
     * increment-by-lot mode. Returns true when either matched, even if nothing was counted.
     */
    public boolean onHandleScannedCode(String barcode) {
        isGS1Code = false;
        isHIBCCode = false;
        if (ValueHelper.isEmpty(barcode)) {
            return false;
        }

        ProductVariant product = mProduct;
        if (product != null && !product.isSerialTracking()
                && ErpRecordExtensionsKt.countCodeMatches(product, barcode) > 0) {
            if (product.isProductTracking() && isIncrementByScanningLot()) {
//                no-op
            } else {
                incrementCount();
            }
            return true;
        }

        StockProductionLot lot = mLot;
        if (lot != null) {
            int occurrences = ErpRecordExtensionsKt.countCodeMatchesInName(lot, barcode);
            if (occurrences > 0) {
                if (isIncrementByScanningLot()) {
                    incrementCount(occurrences);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * For product scans with several hits, only the current product's record is kept if it is
     * among them; otherwise every hit is returned.
     */
    public <T extends ErpRecord> List<T> filterMultipleScanResults(int requestCode, List<T> results) {
        if (requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT && mProduct != null) {
            for (T record : results) {
                if (ValueHelper.eq(record.getId(), mProduct.getId())) {
                    return Collections.singletonList(record);
                }
            }
        }

        return results;
    }

    private void setProductIcon() {
        mView.setProductIcon();
    }

    /**
     * Reloads only when a source location is chosen; the result arrives in processQuants.
     */
    public void getAvailableQty() {
        if (mSourceLocation != null) {
            repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
        }
    }

    /**
     * Replaces mRecord with a new record of id pairs, the current count and the product's unit.
     * The lot is stored only when one is chosen.
     */
    public void saveCardDataForMO() {
        mRecord = new ErpRecord();
        mRecord.put("product.product", new ErpIdPair(mProduct));
        mRecord.put("stock.location", new ErpIdPair(mSourceLocation));
        if (mLot != null) {
            mRecord.put(StockProductionLot.getModel(), new ErpIdPair(mLot));
        }
        mRecord.put("product_quantity", mView.getItemsCount());
        mRecord.put("uom_id", mProduct.getUnitOfMeasure());
    }

    /**
     * Writes choices under the same keys the first constructor reads, storing null for unset ones,
     * plus the count and both quantities from the last quant load.
     */
    public void saveCardData() {
        mRecord.put("stock.location", mSourceLocation);
        mRecord.put(StockProductionLot.getModel(), mLot);
        mRecord.put("res.partner", mOwner);
        mRecord.put(StockQuantPackage.getModel(), mSourcePackage);
        mRecord.put("product_quantity", mView.getItemsCount());
        mRecord.put("available_quantity", availableQty);
        mRecord.put(StockQuantity.getQuantityField(), allAvailableQty);
        mRecord.put("result_package_id", mDestinationPackage);
    }

    /**
     * Acts only when moving more is allowed, the case canSetItemsCount leaves unchecked. It tells
     * the view and returns true, which makes the callers report the scan as not accepted.
     */
    private boolean checkScannedMoreThanPlanned() {
        InternalTransferSettings mSettings = settings;
        if (mProduct != null && mSourceLocation != null
                && getQTY() > availableQty
                && mSettings != null && mSettings.isAllowMoveMore()) {
            mView.scannedMoreThanPlanned();
            return true;
        }
        return false;
    }

    public ProductVariant getProduct() {
        return mProduct;
    }

    /**
     * On v14 servers the product's use_expiration_date flag decides; otherwise lot tracking does.
     */
    public boolean isUseLotExpirationDate() {
        if (ErpService.getInstance().isV14()) {
            return mProduct != null && mProduct.getBooleanValue("use_expiration_date");
        }
        return trackingBy("lot");
    }

    /**
     * An empty name first fetches a default lot name from the repository and then creates the lot
     * with it.
     */
    public void applyManualLot(String lotName, Date bestBeforeDate, Date endOfLifeDate) {
        if (ValueHelper.isEmpty(lotName)) {
            mView.showLoading();
            repository.getDefaultLotName(lot -> createLot(lot, bestBeforeDate, endOfLifeDate), mView::hideLoading);
        } else {
            createLot(lotName, bestBeforeDate, endOfLifeDate);
        }
    }

    /**
     * On success the search result is reset, the new lot is loaded and selected if the product is
     * tracked, and quants are reloaded for the resulting domain. Failures only hide the loading
     * indicator.
     */
    private void createLot(String lotName, Date createOn, Date expiryDate) {
        mView.showLoading();
        WarehouseService.shared().createNewLot(lotName, mProduct, createOn, expiryDate, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse resp) {
                if (!ValueHelper.isEmpty(resp.getResult())) {
                    mView.resetScanSearchResult(lotName);
                    repository.loadLot(resp.getResult(), lot -> {
                        if (isProductTracking()) {
                            mLot = lot;
                        }
                        repository.loadQuants(InternalTransfersItemDetailsPresenter.this.getDomain(),
                                quants -> processQuants(quants), mView::hideLoading);
                    }, () -> {
                    }, mView::hideLoading);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                mView.hideLoading();
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                mView.hideLoading();
            }
        });
    }

    /**
     * Off during GS1 and HIBC handling, so a barcode carrying both product and lot is not counted
     * once for each.
     */
    private boolean isIncrementByScanningLot() {
        return !isGS1Code && !isHIBCCode && mView.isIncrementByScanningLot();
    }

    public boolean isGS1Code() {
        return isGS1Code;
    }

    public boolean isHIBCCode() {
        return isHIBCCode;
    }
}
