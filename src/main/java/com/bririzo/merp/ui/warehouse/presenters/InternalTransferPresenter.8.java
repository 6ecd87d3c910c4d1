package com.bririzo.merp.ui.warehouse.presenters;
import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.DateUtilsKt;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import j$.time.LocalDateTime;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InternalTransferPresenter {

    private final OnExpectedListener onExpectedListener = new OnExpectedListener() {
        @Override
        public void onExpected(boolean quantityFilled) {
            // False means the quantity is not complete yet, so the view waits for another scan.
            // True leaves the view as it is.
            if (!quantityFilled) {
                // wait for scanning another code
                mView.expectedBarcodeScan();
            }
        }
    };

    private final InternalTransferRepository mRepository;
    private final InternalTransferView mView;
    private InternalTransferSettings mSettings;

    private Warehouse mWarehouse;
    private ProductVariant mProductData;

    private boolean isGS1Code;

    private boolean isHIBCCode;

    // the internal picking type of the current warehouse
    private ErpIdPair intTypeId;
    private boolean useExistingLots;
    private boolean createLots;

    private StockLocation mSourceLocation;
    private StockQuantPackage mDestPackage;
    private long defSrcLocation;
    private long defDestLocation;

    // SN or lot
    private StockProductionLot mLot;

    // Known serial numbers, matched against scanned codes
    private List<StockProductionLot> mSNsList = new ArrayList<>();

    private BaseScannerFragment.GS1BarcodeResult GS1Qty;
    private BigDecimal GS1Weight;
    private Float HIBCQty;

    private float allAvailableQuants = 0;

    private UnitOfMeasure currentUom;

    private ArrayList<Warehouse> sortWarehouseByCompany(List<Warehouse> warehouseList) {
        long currentCompanyId = ErpService.getInstance().getSession().getCompanyId();

        ArrayList<Warehouse> sortedList = new ArrayList<>();
        int counter = 0;
        for (Warehouse warehouse : warehouseList) {
            if (currentCompanyId > 0 && warehouse.getCompanyId() != null && warehouse.getCompanyId().getKey().longValue() == currentCompanyId) {
                // This is a stable partition. Warehouses of the session company move to the front
                // in their original order, and all others follow in their original order. A
                // company id of 0 or less, or a warehouse without a company, leaves that warehouse
                // in the back group.
                sortedList.add(counter, warehouse);
                counter++;
            } else {
                sortedList.add(warehouse);
            }
        }

        return sortedList;
    }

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
        // Without a warehouse the location search is configured with a null warehouse id.
        ScanSearchRecordsConfig.LocationConfig stockLocationConfig = new ScanSearchRecordsConfig.LocationConfig(mWarehouse != null ? mWarehouse.getId() : null);
        ScanSearchRecordsConfig config = new ScanSearchRecordsConfig(stockLocationConfig);
        mView.setScanSearchRecordsConfig(config);
    }

    private void loadStockPickingType() {
      mRepository.loadPickingType(intTypeId.getKey(),
              this::setStockPickingType,
              () -> onStockPickingTypeUnavailable(R.string.internal_transfers_are_not_set),
              () -> onStockPickingTypeUnavailable(R.string.network_request_failed));
    }

    private void onStockPickingTypeUnavailable(int message) {
      // Confirming the dialog leaves the screen.
      mView.showConfirmDialog(message, "", mView::onBack, true);
    }

    private void setStockPickingType(StockPickingType pickingType) {
      Boolean useExistLots = pickingType.getExistLotSetting();
      Boolean createLots = pickingType.getCreateLotSetting();

      // A null setting keeps the current value, which starts as false.
      if (useExistLots != null) {
        this.useExistingLots = useExistLots;
      }

      if (createLots != null) {
        this.createLots = createLots;
      }

      getDefaultStockPicking(pickingType.getId());
    }

    private void getDefaultStockPicking(ErpId id) {
        mView.invalidateOptionsMenu();
        mRepository.getDefaultStockPicking(id,
          locationId -> {
            defSrcLocation = locationId;
            // Source and destination both start at the picking type's default location.
            defDestLocation = locationId;

            // In multiple-items mode this returns early, so the single-item screen is neither
            // refreshed nor un-shadowed.
            if (mSettings.isAllowMoveMultipleItems() && !mView.isTransferFromQI()) {
                mView.setMultipleItemsFragmentVisibility();
                return;
            }

              updateScreenData();
              mView.hideShadowView();
          },
          () -> mView.hideLoading());
    }

    private void setInitialItemsForLocation(List<StockQuantity> quants) {
        // Each source location is listed once, however many quants it holds.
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
        // Unlike the getters above, this tolerates settings that are not yet loaded and then
        // returns false.
        InternalTransferSettings settings = mSettings;
        return settings != null && settings.isAllowMoveMore();
    }

    private boolean canCreateDestPackage() {
        return mProductData != null && mSettings.isAllowCreatingPackages() && mView.isTrackingPackages();
    }

    private boolean tryCreateDestPackage(String code) {
        // Requires a product, permission to create packages, and package tracking on the view.
        if (!canCreateDestPackage()) {
            return false;
        }

        // A container is created instead of a plain package when the view asks for one.
        if (isDestinationContainerToApply()) {
            createDestinationContainer(code);
        } else {
            createPackage(code);
        }

        return true;
    }

    private boolean tryCreateLot(String code) {
        // Products tracked by neither lot nor serial never get a lot created.
        if (!trackingBy("lot") &&
                !trackingBy("serial")) {
            return false;
        }
        // A lot is created only when none is chosen yet, creation is allowed, and a product is
        // known.
        if (mLot == null && createLots) {
            if (mProductData != null) {
                createLot(code, null, null);
                return true;
            }
        }
        return false;
    }

    public boolean handleScannedCode(String string) {
        if (ValueHelper.isEmpty(string)) {
            return false;
        }
        int code = 0;
        if (mProductData != null) {
            code = ErpRecordExtensionsKt.countCodeMatches(mProductData, string);

            if (code > 0) {
                // A tracked product in lot-increment mode is not counted by its own code; only lot
                // scans raise the count then. Either way, the match consumes the code.
                if (!mProductData.isProductTracking() || !incrementByScanningLot()) {
                    onExpectedListener.onExpected(setItemsCount(getQTY() + code));
                }
                return true;
            }
        }
        // A match on the current lot counts only in lot-increment mode. Otherwise the code is
        // consumed without changing the count.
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
            // The first serial number whose name matches wins.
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
            case 11:
                // Goes to destination when the source button is disabled or the destination button
                // is enabled. Only an enabled source with a disabled destination takes the scan as
                // source.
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

            case 12:
                applyDestinationLocation(new StockLocation(record));
                mView.expectedBarcodeScan();
                mView.event("scan_dest");
                break;
            case 10:
                applyProduct(new ProductVariant(record), onExpectedListener);
                mView.event("scan_product");
                break;
            case 18:
                applyProductPackage(new ProductPackaging(record), null, onExpectedListener);
                mView.event("scan_packaging");
                break;
            case 19:
                StockProductionLot lot = new StockProductionLot(record);
                // A scanned lot is accepted when no product is chosen yet or when it belongs to
                // the current product.
                if (mProductData == null || ValueHelper.eq(lot.getProduct(), mProductData.getId())) {
                    handleLot(lot, onExpectedListener);
                } else {
                    mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
                }
                mView.event("scan_lot");
                break;
            case 15:
                applySourcePackage(record, barcode);
                mView.expectedBarcodeScan();
                mView.event("scan_src_pack");
                break;
            case 16:
                if (applyScannedDestinationPackage(record)) {
                    mView.expectedBarcodeScan();
                }
                mView.event("scan_dest_pack");
                break;
            case 14:
                applyCustomer(record, mView::expectedBarcodeScan);
                mView.event("scan_owner");
                break;
        }

        // Applied after the record-specific handling, so it adds to whatever count that handling
        // left.
        if (qty != null) {
            // The count grows by qty minus one, so a count of 5 with qty 3 becomes 7. The float
            // sum goes through BigDecimal rounded HALF_UP to 3 decimals, so float noise such as
            // 6.9999995 is stored as 7.000.
            BigDecimal newCount = new BigDecimal(mView.getItemsCount() + qty - 1)
                    .setScale(3, RoundingMode.HALF_UP);
            setItemsCount(newCount.floatValue());
        }
    }

    public void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper hibcBarcode) {
        // Stays true after this scan until setHIBCCode resets it.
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

        OnExpectedListener listener = OnExpectedListener.createOneShotOnExpectedListener(onExpectedListener);

        // if HIBC contains product and lot - try auto apply
        if (productResult != null) {
            // The product gets the one-shot listener only when no lot or serial came with it.
            // Otherwise the lot step below reports.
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
            boolean updated = setItemsCount(ValueHelper.scale(mView.getItemsCount() + hibcBarcode.getQuantity(), 3));
            // With a lot or serial present, applyLot or handleLot already holds the listener, so
            // the quantity result is not reported here.
            if (lotResult == null && snResult == null) {
                listener.onExpected(updated);
            }
        }

        // Returns before the available quantity and screen refresh, but any HIBC quantity above
        // has already been added to the count.
        if (hibcBarcode.getHibcResults().isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        } else {
            // Asks for the next scan. Because the listener is one-shot, this has no effect when
            // the quantity step above already reported.
            if (lotResult == null && snResult == null) {
                listener.onExpected(false);
            }
        }

        getAvailableQty();

        updateScreenData();

    }

    public void processGS1BarcodeResult(String string, BaseScannerFragment.GS1BarcodeWrapper gs1Barcode) {

        // Stays true after this scan until setGS1Code resets it.
        this.isGS1Code = true;

        GS1Qty = gs1Barcode.getQty();
        GS1Weight = gs1Barcode.getWeight();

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
        if (pack != null) {
            // Request codes match processScanResult: 15 is a source package and 16 a destination
            // package.
            if (pack.requestCode == 15) {
                applySourcePackage(new ErpRecord(pack.record));
            } else if (pack.requestCode == 16) {
                applyScannedDestinationPackage(new ErpRecord(pack.record));
            }
        } else if (gs1Barcode.parseResult.contains(ApplicationIdentifier.SSCC) &&
                !ValueHelper.isEmpty(gs1Barcode.getPackageField())) {
            tryCreateDestPackage(gs1Barcode.getPackageField());
        }

        // A GS1 quantity or weight is added here only when the code carried no product. Quantity
        // wins over weight, so a count of 2 plus qty 1.5 gives 3.5.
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
            // Product not scanned: ask for the next scan and refresh the available quantity.
            if (gs1Barcode.getProduct() == null) {
                // product not scanned but scanned some GS1 - so we can scan next
                listener.onExpected(false);
                getAvailableQty();
            }
        }

        updateScreenData();
    }

    /**
     * The GS1 quantity takes precedence over the weight. The result is null when neither was
     * scanned.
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

    private void promptForLotIfNeeded(BaseScannerFragment.GS1BarcodeWrapper gs1Barcode) {
        // The lot or serial dialog opens only when the code held the raw field, the product is
        // tracked that way, and the picking type allows creating lots.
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

    private boolean checkScannedMore() {
        ProductVariant prod = mProductData;
        InternalTransferSettings settings = mSettings;
        if (prod != null &&
                mSourceLocation != null &&
                settings != null &&
                settings.isAllowMoveMore()) {
            // Strictly more than the available quantity counts as scanned more; an equal count
            // does not.
            if (mView.getItemsCount() > prod.getAvailableQty()) {
                mView.scannedMoreThanPlanned();
                return true;
            }
        }
        return false;
    }

    private boolean incrementByScanningLot() {
        // Any GS1 or HIBC scan turns lot-increment mode off until the matching flag is reset
        // through its setter.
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

    public interface OnExpectedListener {

        void onExpected(boolean expected);

        /**
         * Forwards only the first call and drops every later one. Several steps of one GS1 or HIBC
         * scan may report, and only the first result reaches the wrapped listener.
         */
        static OnExpectedListener createOneShotOnExpectedListener(OnExpectedListener onExpectedListener){
            return new OnExpectedListener() {
                private boolean calledOnce = false;

                @Override
                public void onExpected(boolean expected) {
                    if (!calledOnce) {
                        calledOnce = true;
                        onExpectedListener.onExpected(expected);
                    }
                }
            };
        }
    }


}
