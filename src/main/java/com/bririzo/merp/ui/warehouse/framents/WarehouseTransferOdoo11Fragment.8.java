package com.bririzo.merp.ui.warehouse.framents;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ScanDropReason;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private WarehouseTransferViewModel viewModel;

    private FragmentPickingTransferOdoo11Binding binding;
    private Button btnConfirm;

    private AlertDialog lotDialog;

    private Consumer<Integer> gs1EventHandler = integer -> {};
    private Consumer<Integer> hibcEventHandler = integer -> {};

    /**
     * Leaves the numpad alone when the current GS1 code carries a quantity or weight, or the HIBC
     * code carries a quantity, so the quantity from the code is not overwritten.
     */
    private void setInitialNumPadValue(float value) {
        boolean isGs1 = viewModel.isGS1Code() && viewModel.isGS1QtyOrWeight() != null;
        boolean isHIBC = viewModel.isHIBCCode() && viewModel.getHibcQty() != null;

        if (!isGs1 && !isHIBC) {
            binding.numPad.setInitialValue(value);
        }
    }

    /**
     * Adds value to the current quantity and scales the sum. Nothing changes when canSetQty
     * rejects the new total.
     */
    private void incrementCount(float value, boolean withExpectedBarcodeScan) {
        // The sum uses the view model's current quantity, not the numpad reading as processGS1Qty
        // does.
        float incrementedValue = scale(viewModel.getCurrentQuantity() + value);
        if (viewModel.canSetQty(incrementedValue)) {
            setInitialNumPadValue(incrementedValue);
            binding.numPad.setClearEnabled();
            refreshUI();

            boolean scannedMoreThanPlanned = checkScannedMoreThanPlanned();

            if (withExpectedBarcodeScan) {
                expectedBarcodeScanAfterScanMoreCheck(scannedMoreThanPlanned);
            }
        }
    }

    /**
     * On an over-plan scan, each flag is true only when neither the over-plan mode nor the general
     * mode of that kind is on.
     */
    private void expectedBarcodeScanAfterScanMoreCheck(boolean scannedMoreThanPlanned) {
        if (scannedMoreThanPlanned) {
            expectedBarcodeScan(
                    !isScannedMoreThanPlannedSoundMode() && !isSoundMode(),
                    !isScannedMoreThanPlannedVibrationMode() && !isVibrationMode()
            );
        } else {
            expectedBarcodeScan();
        }
    }

    @Override
    public void showWrongScan(int resId) {
        showWrongScan(getString(resId));
    }

    @Override
    public void showWrongScan(String errorMessage) {
        wrongScan();
        showConfirmSnackbar(errorMessage);
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent keyEvent) {
        return binding.numPad.handleKeyDown(keyEvent);
    }

    @Override
    protected ScanDropReason classifyScanDrop() {
        // The base class reason wins. The busy reason is added only when the base gave none and
        // the destination package chain is still loading.
        ScanDropReason reason = super.classifyScanDrop();
        if (reason == null && viewModel.isDestinationPackageChainLoading()) {
            reason = ScanDropReason.BUSY_PREVIOUS_SEARCH;
        }
        return reason;
    }

    @Override
    public void onScan(String barcode) {
        // Scans that arrive while the fragment is hidden are ignored.
        if (!isVisible()) return;

        mActivity.runOnUiThread(() -> {
            dismissSnackbar();
            // Per-scan GS1 and HIBC state is cleared first, so the quantity from a previous code
            // cannot block setInitialNumPadValue for this one.
            viewModel.getPickingValue();
            viewModel.setIsGS1Code(false);
            viewModel.setIsHIBCCode(false);
            viewModel.setIsGS1QtyOrWeight(null);

            // Profiles are rebuilt on every scan because their domains and their selection depend
            // on the current picking state. The order of additions is kept in the array passed to
            // setSearchProfile.
            List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();

            IWarehouseConfig warehouseConfig = Config.Warehouse.configFactory.config(mActivity);

            BarcodeSettings locationSettings = warehouseConfig.getWarehouseDestinationSettings();
            locationSettings.setDomain(viewModel.getDomainForLocation());
            mDestinationProfile.scannerSettings = locationSettings;

            mSourcePackageProfile.scannerSettings =
                    new BarcodeSettings("name", viewModel.getDomainForSourcePackage());

            mDestinationPackageProfile.scannerSettings =
                    new BarcodeSettings("name", viewModel.getDomainForDestinationPackage());

            ErpRecord product = viewModel.getProductData();

            ErpRecord sourceLocation = viewModel.getSourceLocation();
            BarcodeSettings barcodeSettings = warehouseConfig.getWarehouseSourceSettings();
            barcodeSettings.setDomain(viewModel.getDomainForSourceLocation());
            mSourceProfile.scannerSettings = barcodeSettings;
            // Once the source is confirmed, or the source button is disabled, a destination is
            // expected, except with reusable packages. Otherwise the source, and a source package
            // when packages are enabled.
            if ((sourceLocation != null || !binding.btnSource.isEnabled())
                    && viewModel.getConfirmStateValue().getSrcLocationWasConfirmed()) {
                if (!viewModel.useReusablePackages()) {
                    searchProfiles.add(mDestinationProfile);
                }
            } else {
                searchProfiles.add(mSourceProfile);
                if (viewModel.isPackageEnable()) {
                    searchProfiles.add(mSourcePackageProfile);
                }
            }

            // Packaging type settings are refreshed only while a product is set. The profiles are
            // still added below either way.
            if (product != null) {
                if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                    mPackagingTypeProfile.scannerSettings =
                            Config.Warehouse
                                    .configFactory
                                    .config(getActivity())
                                    .getPackagingType();
                }

                if (ErpService.getInstance().isV15AndHigher()) {
                    mPackagingTypeOdoo15Profile.scannerSettings =
                            Config.Warehouse
                                    .configFactory
                                    .config(getActivity())
                                    .getPackagingType();
                }
            }

            if (ErpService.getInstance().isV15AndHigher()) {
                searchProfiles.add(mPackagingTypeOdoo15Profile);
            }

            searchProfiles.add(mPackagingTypeProfile);

            searchProfiles.add(mProductProfile);

            PackOperation packOperation = viewModel.getPackOperation();
            // Lot profile only without a package level. With a pack operation and no lot tracking,
            // it is added only for serial tracking. Otherwise it is always added.
            if (viewModel.getPackageLevelValue() == null) {
                if (packOperation != null && !viewModel.isLotTracking()) {
                    if (viewModel.isSerialTracking()) {
                        searchProfiles.add(mLotProfile);
                    }
                } else {
                    searchProfiles.add(mLotProfile);
                }
            }
            // mLotProfile is held in the list by reference, so settings assigned here still apply
            // to the search started below.
            BarcodeSettings settings =
                    Config.Warehouse
                            .configFactory
                            .config(getActivity())
                            .getLotSettings();
            settings.setDomain(viewModel.getDomainForLot());
            mLotProfile.scannerSettings = settings;

            if (ErpPreference.isTrackingOwner(mActivity)) {
                searchProfiles.add(mProductOwnerProfile);
            }

            if (viewModel.isPackageEnable() || viewModel.useReusablePackages()) {
                if (viewModel.isInputZone()) {
                    searchProfiles.add(mDestinationPackageProfile);
                } else {
                    // A source package or container that is present but unconfirmed takes
                    // precedence over the destination package.
                    if (!viewModel.getConfirmStateValue().getSrcPackageWasConfirmed()
                            && viewModel.getSourcePackage() != null
                            || (!viewModel.getConfirmStateValue().getSrcContainerWasConfirmed() && viewModel.getSourceContainer() != null)) {
                        searchProfiles.add(mSourcePackageProfile);
                    } else {
                        if (packOperation == null && !viewModel.getScreenArgs().isAddNewItem()) {
                            searchProfiles.add(mSourcePackageProfile);
                        } else {
                            searchProfiles.add(mDestinationPackageProfile);
                        }
                    }
                }
            }
            // Fast path: a barcode matching a product already known to the view model is applied
            // directly, with no server search. It is skipped while the destination package chain
            // loads.
            if (searchProfiles.contains(mProductProfile)) {
                ProductVariant chosenProductVariant = viewModel.getProductFromInitial(BarcodeUtil.normalizeBarcode(barcode));
                if (chosenProductVariant != null && !viewModel.isDestinationPackageChainLoading()) {
                    analyticsEvent("scan_product");
                    viewModel.applyProduct(new ErpRecord(chosenProductVariant), null, false);
                    return;
                }
            }

            ItemSearchTask.SearchProfile[] profiles = Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new);
            setSearchProfile(profiles);
            super.onScan(barcode);
        });
    }

    @Override
    protected void handleScannedCode(String barcode) {
        ErpRecord product = viewModel.getProductData();
        String normalizedBarcode = BarcodeUtil.normalizeBarcode(barcode);

        // A scan of the current product's barcode or default code counts as one more unit, not a
        // new product.
        if (product != null &&
                (normalizedBarcode.equals(product.getStringValue("barcode")) ||
                        normalizedBarcode.equals(product.getStringValue("default_code")))) {
            analyticsEvent("scan_product");
            incrementCount(true);
            return;
        }

        // An empty barcode never matches an applied lot.
        ErpRecord foundLot = !ValueHelper.isEmpty(normalizedBarcode) ? viewModel.findAppliedLot(normalizedBarcode) : null;
        if (foundLot != null) {
            analyticsEvent("scan_lot");
            applyLot(new StockProductionLot(foundLot), normalizedBarcode, normalizedBarcode);
        } else if (viewModel.isWaitScanNewSerialNumber() && !isGS1Barcode(barcode)) {
            if (!isUseExpirationDate()) {
                viewModel.addNewSerial(barcode);
                return;
            }

            // With expiration dates, inputNewLot opens the lot dialog, so a second scan while it
            // is showing is dropped as busy.
            if (this.lotDialog != null && lotDialog.isShowing()) {
                showWrongScan(R.string.toast_scan_dropped_busy);
                return;
            }
            if (viewModel.isSerialAlreadyCollected(barcode)) {
                viewModel.notifySerialAlreadyCollected(barcode);
                return;
            }
            inputNewLot(barcode, barcode);
        } else {
            super.handleScannedCode(barcode);
        }
    }

    private boolean tryCreatingNewLot(String name, String barcode) {
        // A product still to be confirmed must be scanned before a lot can be created.
        if (viewModel.getConfirmStateValue().getToConfirmProduct() && viewModel.getProductData() == null) {
            showWrongScan(R.string.scan_product_firstly);
            return false;
        }

        PackOperation packOperation = viewModel.getPackOperation();

        if (viewModel.isLotTracking() && !viewModel.isApplyDefaultLots() &&
                (packOperation != null || viewModel.getScreenArgs().isAddNewItem()) &&
                viewModel.isAllowLotCreate()) {


            boolean isSerialCreated = inputNewLot(name, barcode);
            refreshUI();
            return isSerialCreated;
        } else if (!viewModel.isAllowLotCreate() && viewModel.isAllowUseExist()) {
            showWrongScan(getString(R.string.not_possible_create_new_lot));
            return false;
        }
        showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
        return false;
    }

    private boolean tryCreatingNewSerial(String name, String barcode) {
        if (viewModel.allowedCreatingNewSerial()) {
            return inputNewLot(name, barcode);
        }
        showWrongScan(getString(R.string.not_possible_create_new_sn, barcode));
        return false;
    }

    /**
     * Returns true whenever the line is lot or serial tracked, even if creation failed. Those
     * paths show their own message, and this keeps processScanResult from adding a second "no
     * items found".
     */
    private boolean tryCreateLotSerial(String name, String barcode, boolean withExpectedScan) {
        PackOperation packOperation = viewModel.getPackOperation();
        if (packOperation != null || viewModel.getScreenArgs().isAddNewItem()) {
            if (viewModel.isLotTracking()) {
                if (tryCreatingNewLot(name, barcode) && withExpectedScan) {
                    expectedBarcodeScan();
                }
                return true;
            } else if (viewModel.isSerialTracking()) {
                if (tryCreatingNewSerial(name, barcode) && withExpectedScan) {
                    expectedBarcodeScan();
                }
                return true;
            }
        } else {
            showWrongScan(R.string.scan_product_firstly);
        }

        return false;
    }

    private boolean tryCreateLotSerial(String name, String barcode) {
        return tryCreateLotSerial(name, barcode, true);
    }

    private void setProductIcon(ErpRecord record) {
        if (ErpPreference.isShowImageSetting(mActivity)) {
            binding.btnProduct.setImage(new ProductVariant(record));
        }
    }

    @Override
    protected <T extends ErpRecord> List<T> filterMultipleScanResults(
            String barcode,
            int mode,
            List<T> recordList
    ) {
        return viewModel.filterMultipleScanResults(mode, recordList);
    }

    @Override
    protected void processScanResult(String barcode, int mode, ErpRecord record) {
        processScanResult(barcode, mode, record, null);
    }

    @Override
    protected boolean processScanResult(String barcode, int mode, ErpRecord record, Float qty) {
        // With no matching record, try a package first, then a lot or serial. This method always
        // reports the scan as handled.
        if (record == null) {
            if (viewModel.tryCreatePackage(barcode, binding.btnDestination.isEnabledPackage())) {
                analyticsEvent("scan_create_package");
                return true;
            } else if (tryCreateLotSerial(barcode, barcode)) {
                analyticsEvent("scan_create_lot");
                return true;
            }
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return true;
        }
        switch (mode) {
            case 12: // destination location
                applyDestination(record);
                analyticsEvent("scan_dest");
                break;
            case 11: // source location
                applySource(record);
                analyticsEvent("scan_source");
                break;
            case 19: // lot / serial number
                applyLot(new StockProductionLot(record), barcode, barcode);
                analyticsEvent("scan_lot");
                break;
            case 10: // product
                viewModel.applyProduct(record, qty, false);
                analyticsEvent("scan_product");
                break;
            case 14: // product owner
                viewModel.updateCustomer(new Customer(new Customer(record)), true);
                expectedBarcodeScan();
                analyticsEvent("scan_owner");
                break;
            case 16: // destination package
                // The second argument is true only while the source package control is visible.
                viewModel.applyDestinationPackage(record, binding.btnSource.getVisibilityPackage() == View.VISIBLE);
                analyticsEvent("scan_dest_pack");
                break;
            case 15: // source package
                applySourcePackage(record);
                analyticsEvent("scan_src_pack");
                break;
            case 181: // packaging type
                ProductPackaging productPackaging = new ProductPackaging(record);
                // Distinguishes a packaging type from an ordinary product packaging (mode 18).
                // Both go through applyProductPackage.
                productPackaging.setIsPackageType(true);
                viewModel.applyProductPackage(productPackaging, barcode, this.btnConfirm.isEnabled(), binding.btnProduct.isDoneLot(), null);
                analyticsEvent("scan_packaging");
                break;
            case 18: // product packaging
                viewModel.applyProductPackage(new ProductPackaging(record), barcode, this.btnConfirm.isEnabled(), binding.btnProduct.isDoneLot(), null);
                analyticsEvent("scan_packaging");
                break;
        }

        return true;
    }

    private boolean processGS1LotSN(String barcode, GS1BarcodeWrapper wrapper) {
        GS1BarcodeResult lot = wrapper.getLot();
        GS1BarcodeResult serialNumber = wrapper.getSerialNumber();
        GS1BarcodeResult product = wrapper.getProduct();
        String lotCode = wrapper.getLotField();
        String snCode = wrapper.getSerialNumberField();
        GS1BarcodeResult packaging = wrapper.getPackaging();

        // Dates are stored before the lot is applied or created, so the lot sees them.
        if (wrapper.getExpirationDate() != null) {
            viewModel.updateBestExpirationDate(wrapper.getExpirationDate());
        }
        if (wrapper.getBestBeforeDate() != null) {
            viewModel.updateBestBeforeDate(wrapper.getBestBeforeDate());
        }

        refreshUI();

        if (lot != null) {
            // The last argument is true only when the code carries neither a product nor
            // packaging.
            applyLot(new StockProductionLot(lot.record), lot.barcode, barcode, product == null && packaging == null);
            processGS1Qty(wrapper);
            return true;
        } else if (serialNumber != null && viewModel.isSerialTracking()) {
            applyLot(new StockProductionLot(serialNumber.record), serialNumber.barcode, barcode, product == null && packaging == null);
            return true;
        } else if (lotCode != null && viewModel.isLotTracking()) {
            if (wrapper.getExpirationDate() != null) {
                viewModel.updateBestExpirationDate(wrapper.getExpirationDate());
            }
            if (wrapper.getBestBeforeDate() != null) {
                viewModel.updateBestBeforeDate(wrapper.getBestBeforeDate());
            }

            // An existing serial record accepted by updateLot replaces creation. Otherwise a lot
            // named from the full barcode is created with lotCode.
            if (serialNumber == null || !viewModel.updateLot(new StockProductionLot(serialNumber.record))) {
                tryCreateLotSerial(barcode, lotCode, product == null);
            }

            processGS1Qty(wrapper);

            return true;
        } else if (snCode != null && viewModel.isSerialTracking()) {
            tryCreateLotSerial(barcode, snCode, product == null);
            return true;
        } else {
            // False means no lot or serial element suited the tracking type. Callers then apply
            // only the quantity.
            return false;
        }
    }

    private void processGS1Qty(GS1BarcodeWrapper wrapper) {
        Float qty = resolveGs1Increment(wrapper);
        if (qty != null) {
            // Adds to the numpad reading, e.g. numpad 2 plus a GS1 quantity of 3 gives 5, if
            // canSetQty allows it.
            float incrementedValue = scale(binding.numPad.getQty() + qty);
            if (viewModel.canSetQty(incrementedValue)) {
                binding.numPad.setInitialValue(incrementedValue);

                boolean scannedMoreThanPlanned = checkScannedMoreThanPlanned();
                expectedBarcodeScanAfterScanMoreCheck(scannedMoreThanPlanned);
            }
        }
    }

    /**
     * Returns the quantity increment carried by a GS1 code: the quantity element if present,
     * otherwise the weight. Returns null when the code carries neither, so the numpad is left
     * untouched.
     */
    static Float resolveGs1Increment(GS1BarcodeWrapper wrapper) {
        GS1BarcodeResult qty = wrapper.getQty();
        if (qty != null) {
            return qty.qty;
        }
        BigDecimal weight = wrapper.getWeight();
        if (weight != null) {
            return weight.floatValue();
        }
        return null;
    }

    @Override
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper wrapper) {
        analyticsEvent("scan_gs1");
        viewModel.setIsGS1Code(true);

        // Recording the quantity or weight makes setInitialNumPadValue skip the numpad until the
        // next scan resets it.
        if (wrapper.getQty() != null || wrapper.getWeight() != null) {
            viewModel.setIsGS1QtyOrWeight(wrapper.getQty() != null ? wrapper.getQty() : wrapper.getWeight());

            if (viewModel.getProductData() == null) {
                setInitialNumPadValue(0.0f);
            }
        }

        // Drops any handler still pending from an earlier GS1 scan, so it cannot act on this code.
        gs1EventHandler = integer -> {};

        final GS1BarcodeResult product = wrapper.getProduct();
        final GS1BarcodeResult packaging = wrapper.getPackaging();
        final GS1BarcodeResult owner = wrapper.getOwner();

        final GS1BarcodeResult lot = wrapper.getLot();
        final GS1BarcodeResult serialNumber = wrapper.getSerialNumber();
        final String lotCode = wrapper.getLotField();
        final String snCode = wrapper.getSerialNumberField();

        // Runs after the product or packaging is applied. Event 1 also applies the quantity and
        // package, then disarms itself so it runs once. Event 3 handles only lot or serial and
        // stays armed.
        Consumer<Integer> lotSNEventHandler = event -> {
            if (event == 1) {
                if (!processGS1LotSN(barcode, wrapper)) {
                    processGS1Qty(wrapper);
                }
                viewModel.processGS1Package(wrapper);
                gs1EventHandler = integer -> {};
            } else if (event == 3) {
                processGS1LotSN(barcode, wrapper);
            }
        };

        // Lot, serial and quantity are deferred to gs1EventHandler, since they need the product
        // applied first.
        if (product != null) {
            gs1EventHandler = lotSNEventHandler;
            viewModel.applyProduct(product.record, null, false);
        } else if (packaging != null) {
            gs1EventHandler = lotSNEventHandler;
            viewModel.applyProductPackage(new ProductPackaging(packaging.record), packaging.barcode, this.btnConfirm.isEnabled(),
                    binding.btnProduct.isDoneLot(), this::expectedBarcodeScan);
        } else {
            // A GTIN that resolved to no product ends processing here, so the owner below is not
            // applied either.
            if (wrapper.parseResult.contains(ApplicationIdentifier.GTIN)) {
                showWrongScan(getString(R.string.no_product_found_for_barcode, wrapper.parseResult.getString(ApplicationIdentifier.GTIN)));
                return;
            } else if (lot != null && serialNumber != null && lotCode != null && snCode != null) {
                expectedBarcodeScan();
                viewModel.processGS1Package(wrapper);
            } else {
                if (!processGS1LotSN(barcode, wrapper)) {
                    processGS1Qty(wrapper);
                }
                viewModel.processGS1Package(wrapper);
            }
        }

        // The owner is applied whether or not a product or packaging was found, except on the GTIN
        // error above.
        if (owner != null) {
            viewModel.updateCustomer(new Customer(owner.record), true);
        }
    }

    @Override
    protected void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper wrapper) {
        analyticsEvent("scan_hibc");
        viewModel.setIsHIBCCode(true);

        HIBCBarcodeResult product = wrapper.getProduct();
        Float qty = wrapper.getQuantity();

        // Stored before the product is applied, so setInitialNumPadValue keeps the HIBC quantity.
        viewModel.setHIBCQty(qty);
        hibcEventHandler = integer -> {};

        // Only event 3 is handled. The handler stays armed until the next HIBC scan replaces it.
        Consumer<Integer> lotSNEventHandler = event -> {
            if (event == 3) {
                processHIBCLotSN(barcode, wrapper);
            }
        };

        // Without a resolved product record the handler stays a no-op, so no lot or serial is
        // processed.
        if (product != null && product.getRecord() != null) {
            hibcEventHandler = lotSNEventHandler;
            viewModel.applyProduct(product.getRecord());
        } else {
            showWrongScan(getString(R.string.no_product_found_for_barcode, wrapper.getParseBarcodeResult().getPrimaryData().getProductCode()));
        }
    }

}
