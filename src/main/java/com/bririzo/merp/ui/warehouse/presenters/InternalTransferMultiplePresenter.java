/*
 * Drives a multi-card internal stock transfer screen by turning plain, GS1 and HIBC barcode scans,
 * keypad digits and FAB or menu actions into product, source location, lot or serial, package and
 * owner choices on the cards that the view holds. The current selection lives in fields that
 * mirror the first card and is refreshed from it by updateCurrentCardData. Most apply methods set
 * one of those fields and then load stock quants through the repository, with a domain built from
 * the fields, to update the available quantity. To move or save, the cards are checked locally
 * and, unless skipped, against on-hand quants. They are then turned into stock moves and pack
 * operations and sent as a new picking, which is confirmed, loaded back, has its move lines
 * updated or created, and is optionally validated, with branches by server version. applyWarehouse
 * has to run before a move can be made, because confirmMove refuses to work without the internal
 * picking type that applyWarehouse stores.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.BaseScannerFragment.GS1BarcodeResult;
import com.bririzo.merp.ui.warehouse.InternalTransferViewMultiple;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.InternalTransferCardData;
import com.bririzo.merp.ui.warehouse.model.InternalTransferMoveItemInfo;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no views of its own: every UI effect goes through mView, and every server call goes
 * through the repository or the shared services, while this class keeps the selection state and
 * the lists built for one move.
 */
public class InternalTransferMultiplePresenter {

    private final InternalTransferViewMultiple mView;
    private final InternalTransferRepository repository;
    /**
     * Rebuilt from scratch from the cards on each confirmMove call, and emptied again by onCancel,
     * onClear and a saved transfer.
     */
    private final List<StockMove> stockMovesToTransfer = new ArrayList<>();
    /**
     * One pack operation per distinct card, built in confirmMove. Later it is used to count the
     * cards per product (server 17+), to supply the move lines to create (older servers), and by
     * its size to choose the completion message.
     */
    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();

    /**
     * Selection of the current card, set by the apply methods and by updateCurrentFields and read
     * by getDomain when quant queries are built; deleteItem and onClear reset all of them to null.
     */
    private StockLocation mSourceLocation;
    private StockLocation mDestinationLocation;
    private StockQuantPackage mSourcePackage;
    private StockProductionLot mLot;
    private Customer mOwner;

    private ProductVariant productData;
    /**
     * Keypad digits typed for the current card, kept as text so that a trailing '.' survives
     * between key presses; set back to null whenever a product is applied or the current card
     * changes.
     */
    private String currentQty;
    /**
     * Tracks whether the FAB menu is shown, so that onClickFab knows whether to open or close it.
     */
    private boolean isFABOpen;

    /**
     * Locations written by addProductToMove; because every card overwrites the source value, it
     * holds the location of the last card processed.
     */
    private ErpId mPickingSourceLocation;
    private ErpId mPickingDestinationLocation;
    /**
     * Internal picking type taken from the warehouse; confirmMove shows a toast and stops while
     * this is null, and validateTransfer and getDefaultData read its key.
     */
    private ErpIdPair intTypeId;
    private Warehouse mWarehouse;
    /**
     * Filled by loadDefaultPicking with one and the same value; 0 means not loaded, and in that
     * case confirmMove falls back to other locations.
     */
    private long defDestLocation;
    private long defSrcLocation;
    private InternalTransferSettings settings;
    /**
     * Copies of the applied products keyed by product id, so that loadProductById can build the
     * product for a scanned lot without a server call.
     */
    private final Map<ErpId, ProductVariant> appliedProductsCache = new HashMap<>();
    /**
     * Locations with positive stock per product id. An empty list is cached too, but a failed load
     * stores nothing, so the next request tries again.
     */
    private final Map<ErpId, List<ErpIdPair>> initialLocationsForProducts = new HashMap<>();
    /**
     * Quants of the current product at the current source location, replaced as a whole by each
     * loadQuantsForOneLocation response.
     */
    private ArrayList<StockQuantity> quantsForLocation;
    /**
     * Cleared at the start of onHandleScannedCode and set by the GS1 and HIBC handlers. While
     * either flag is true, isIncrementByScanningLot returns false, so the quantities from those
     * barcodes are not added again by lot increments.
     */
    private boolean isGS1Code;
    private boolean isHIBCCode;
    /**
     * Default destination of the internal picking type, loaded by getDefaultData; it is used when
     * no destination location was chosen and no default from loadDefaultPicking exists.
     */
    private ErpIdPair destLocation;

    /**
     * Decides the feedback after lot and packaging scans. The argument says whether the plan was
     * exceeded, and && binds tighter than ||. Example: exceeded = true, exceeded-sound mode off
     * and sound mode on gives false || (true && false) = false, so no expected sound is asked for.
     */
    private final InternalTransferPresenter.OnExpectedListener onExpectedListener =
            scannedMoreThanPlanned -> {
                boolean isSoundExpected = !scannedMoreThanPlanned
                        || !InternalTransferMultiplePresenter.this.mView.isScannedMoreThanPlannedSoundMode()
                        && !InternalTransferMultiplePresenter.this.mView.isSoundMode();
                boolean isVibrationExpected = !scannedMoreThanPlanned
                        || !InternalTransferMultiplePresenter.this.mView.isScannedMoreThanPlannedVibrationMode()
                        && !InternalTransferMultiplePresenter.this.mView.isVibrationMode();

                InternalTransferMultiplePresenter.this.mView.expectedBarcodeScan(
                        isSoundExpected,
                        isVibrationExpected
                );
            };

    /**
     * Only stores its collaborators; nothing is loaded until applyWarehouse runs and the first
     * scan arrives.
     */
    public InternalTransferMultiplePresenter(final InternalTransferViewMultiple view,
                                             final InternalTransferSettings settings,
                                             final InternalTransferRepository repository) {
        mView = view;
        this.settings = settings;
        this.repository = repository;
    }

    /**
     * Returns true for settings and put-in-pack, and false for the move action even though that
     * action was handled, so the caller can treat it further, and false for any other id.
     */
    public boolean onOptionsItemSelected(int id) {
        if (id == R.id.settings) {
            mView.transferToSettingsScreen();
            return true;
        } else if (id == R.id.action_move) {
            // The destination dialog opens only when getIncorrectRecords finds no faulty card;
            // otherwise the faulty cards are highlighted in the view.
            if (checkCorrectData()) {
                mView.openDestinationLocationDialog();
            } else {
                mView.showWrongSnackbar(mView.getString(R.string.not_enough_qty_of_products), R.string.ok, null, 5000);
                mView.highlightIncorrectCards(getIncorrectRecords());
            }

            return false;
        } else if (id == R.id.menu_put_in_pack) {
            // Passes an empty domain and a create callback only when settings exist and allow
            // package creation; with null there, the chooser has no create path.
            mView.chooseDestinationPackage(
                    new Object[0],
                    this::applyDestinationPackage,
                    settings == null || !settings.isAllowCreatingPackages()
                            ? null
                            : packageName -> mView.showCreatePackageDialog(packageName, name -> {
                        // After a name is entered, loading is hidden and the package is created;
                        // on success the new package is attached to the cards, and on failure only
                        // the loading is hidden.
                        mView.hideLoading();
                        createStockQuantPackage(name, sqp -> {
                            mView.hideLoading();
                            applyDestinationPackage(sqp);
                        }, mView::hideLoading);
                    }));

            return true;
        } else {
            return false;
        }
    }

    public void setSettings(final InternalTransferSettings settings) {
        this.settings = settings;
    }

    public InternalTransferSettings getSettings() {
        return settings;
    }

    /**
     * Toggles the menu; every FAB handler below calls this afterwards, which closes the menu when
     * it was open.
     */
    public void onClickFab() {
        if (!isFABOpen) {
            isFABOpen = true;
            mView.showFABMenu();
        } else {
            isFABOpen = false;
            mView.closeFABMenu();
        }
    }

    public void onClickProductFab() {
        mView.onClickProductFab();
        onClickFab();
    }

    public void onClickOnAddNewLotSnFab() {
        mView.onClickAddNewLotSnFab();
        onClickFab();
    }

    /**
     * Uses the product of the first card to get the locations that hold positive stock for it. The
     * view gets null when there are no cards or when the load fails. The menu is toggled right
     * away, without waiting for the callback.
     */
    public void onClickLocationFab() {
        List<ErpRecord> list = mView.getRecords();
        if (!ValueHelper.isEmpty(list)) {
            ErpId productId = list.get(0).getId();
            getInitialItemsForProduct(
                    productId,
                    mView::onClickLocationFab
            );
        } else {
            mView.onClickLocationFab(null);
        }
        onClickFab();
    }

    /**
     * Fire-and-forget overload that only warms initialLocationsForProducts for later location
     * picks.
     */
    private void getInitialItemsForProduct(@NonNull ErpId productId) {
        getInitialItemsForProduct(productId, result -> {
        });
    }

    /**
     * Answers from the cache when it can. Otherwise it queries quants for the product and location
     * type, limited to the warehouse company when one is known. The LinkedHashSet drops repeated
     * locations and keeps the order in which they first appear. Example: quants A(5), B(0), A(2)
     * give [A].
     */
    private void getInitialItemsForProduct(@NonNull final ErpId productId, @NonNull final Consumer<List<ErpIdPair>> callback) {
        if (initialLocationsForProducts.containsKey(productId)) {
            callback.accept(initialLocationsForProducts.get(productId));
        } else {
            List<Object[]> domain = new ArrayList<>();
            domain.add(OEDomain.eq("product_id", productId));
            domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
            if (mWarehouse != null) {
                ErpIdPair companyId = mWarehouse.getCompanyId();
                if (!ValueHelper.isEmpty(companyId)) {
                    domain.add(OEDomain.eq("company_id", companyId.getKey()));
                }
            }

            repository.loadQuants(domain, list -> {
                        List<ErpIdPair> result;

                        if (!ValueHelper.isEmpty(list)) {
                            Set<ErpIdPair> locations = new LinkedHashSet<>();
                            for (StockQuantity quant : list) {
                                if (quant.getQuantity() > 0) {
                                    ErpIdPair location = quant.getLocation();
                                    if (!ValueHelper.isEmpty(location)) {
                                        locations.add(location);
                                    }
                                }
                            }
                            result = new ArrayList<>(locations);
                        } else {
                            result = Collections.emptyList();
                        }
                        // The cache is filled only on success, so an error response leaves the
                        // product uncached and the callback gets null.
                        initialLocationsForProducts.put(productId, result);
                        callback.accept(result);
                    },
                    error -> callback.accept(null));
        }
    }

    public void onClickLotSerialFab() {
        mView.onClickLotOrSerialFab();
        onClickFab();
    }

    public void onCLickSrcPackageFab() {
        mView.onClickSrcPackageFab();
        onClickFab();
    }

    public void onClickOwnerFab() {
        mView.onClickOwnerFab();
        onClickFab();
    }

    /**
     * Clears the whole selection, lets the view remove the card, and then reloads the selection
     * from whatever card is now first.
     */
    public void deleteItem() {
        this.productData = null;
        currentQty = null;
        mSourceLocation = null;
        mLot = null;
        mSourcePackage = null;
        mOwner = null;

        mView.deleteItem();

        updateCurrentCardData();
    }

    /**
     * Empties the card list held by the view; used by onClear after a validated transfer.
     */
    private void clearList() {
        mView.clearList();
    }

    public void onItemClick(ErpRecord object) {
        mView.onItemClick(object);
    }

    /**
     * Entry for lookups with a known request code. A null record means that nothing matched the
     * barcode.
     */
    @SuppressWarnings("unchecked")
    public void processScanResult(String barcode, int requestCode, ErpRecord record, Float qty) {
        if (record == null) {
            // A barcode with no match is first tried as a single keypad digit and then as the name
            // of a new destination package; the toast appears only when both fail.
            if (!handleQtyChange(barcode, true)
                    && !tryCreateDestinationPackage(barcode)) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
            return;
        }

        switch (requestCode) {
            // Feedback is given only when applyProduct reports that the count rose without
            // exceeding the plan.
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT: // product
                boolean isProductApplied = applyProduct(new ProductVariant(record), qty, null);
                if (isProductApplied) mView.expectedBarcodeScan();
                break;
            // Source location and owner scans always give the expected feedback, because their
            // apply methods report no failure.
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION: // source location
                applySourceLocation(new StockLocation(record));
                mView.expectedBarcodeScan();
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION: // destination location
                boolean isLocationApplied = applyDestinationLocation(new StockLocation(record));
                if (isLocationApplied) {
                    mView.expectedBarcodeScan();
                }
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE: // source package
                boolean isPackageApplied = applySourcePackage(new StockQuantPackage(record));
                if (isPackageApplied) {
                    mView.expectedBarcodeScan();
                }
                break;
            // Lot and packaging scans give their feedback through onExpectedListener, which passes
            // on whether the plan was exceeded.
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT: // lot or serial number
                applyLotOrSerial(new StockProductionLot(record), onExpectedListener);
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER: // product owner
                applyProductOwner(new Customer(record));
                mView.expectedBarcodeScan();
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE: // product packaging
                applyProductPackaging(new ProductPackaging(record), onExpectedListener);
                break;
        }
    }

    /**
     * Handles one GS1 barcode that can carry a product, lot or serial, owner, package and quantity
     * or weight. Every part that is found is applied, and the quantity is set last.
     */
    public void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper gs1BarcodeWrapper) {
        if (gs1BarcodeWrapper.gs1Results.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        }

        // Makes isIncrementByScanningLot false, so that lots applied from this barcode do not add
        // their own unit on top of the GS1 quantity.
        isGS1Code = true;

        boolean isLotOrSerialExist = true;
        Float qty;
        // The quantity comes from the quantity field; when that is missing, the weight is used as
        // a float; when both are missing, the value is null.
        GS1BarcodeResult qtyResult = gs1BarcodeWrapper.getQty();
        if (qtyResult != null) {
            qty = qtyResult.qty;
        } else {
            BigDecimal weightBigDec = gs1BarcodeWrapper.getWeight();
            qty = weightBigDec != null ? weightBigDec.floatValue() : null;
        }

        GS1BarcodeResult product = gs1BarcodeWrapper.getProduct();
        if (product != null) {
            // Example: a card at 3 and a GS1 quantity of 5. The product is applied with 0, the
            // step at the end sets 3 + 5 = 8. With no quantity, null is passed and applyProduct
            // adds the usual 1.
            boolean isProductApplied = applyProduct(new ProductVariant(product.record),
                    qty != null ? 0f : null, /*SO the same value is not incremented on the successful apply of same lot/ serial*/
                    null);
            if (gs1BarcodeWrapper.getLot() != null)
                isLotOrSerialExist &= applyLot(
                        new StockProductionLot(gs1BarcodeWrapper.getLot().record),
                        qty != null /*Skipped increment qty as this lot will increment qty*/);
            else if (gs1BarcodeWrapper.getSerialNumber() != null)
                isLotOrSerialExist &= applyLot(
                        new StockProductionLot(gs1BarcodeWrapper.getSerialNumber().record),
                        qty != null /*Skipped increment qty as this lot will increment qty*/);
            // This flag collects the success of every step; any false turns off the expected
            // feedback at the end.
            isLotOrSerialExist &= isProductApplied;
        }
        boolean scannedMoreThanPlanned = false;
        // An owner is applied on its own. Without a product, a lot or serial alone goes through
        // applyLotOrSerial, which reports through the listener, so scannedMoreThanPlanned is set
        // to skip a second expectedBarcodeScan.
        if (gs1BarcodeWrapper.getOwner() != null) {
            applyProductOwner(new Customer(gs1BarcodeWrapper.getOwner().record));
        } else if (product == null) {
            if (gs1BarcodeWrapper.getLot() != null) {
                applyLotOrSerial(new StockProductionLot(gs1BarcodeWrapper.getLot().record), onExpectedListener);
                scannedMoreThanPlanned = true;
            } else if (gs1BarcodeWrapper.getSerialNumber() != null) {
                applyLotOrSerial(new StockProductionLot(gs1BarcodeWrapper.getSerialNumber().record), onExpectedListener);
                scannedMoreThanPlanned = true;
            }
        }

        GS1BarcodeResult gs1PackageResult = gs1BarcodeWrapper.getPackage();
        // 15: source package request code
        if (gs1PackageResult != null && gs1PackageResult.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE) {
            // applySourcePackage can turn a package without a location into a destination package
            // when put-in-pack is available.
            isLotOrSerialExist &= applySourcePackage(new StockQuantPackage(gs1PackageResult.record));
        }

        // Sets an absolute quantity, rounded to 3 decimals, of what the card already showed plus
        // the scanned amount, and checks it against the available quantity.
        if (productData != null && qty != null) {
            qty = mView.getQuantity(productData.getId()) + qty;
            qty = ValueHelper.scale(qty, 3);
            isLotOrSerialExist &= setQuantity(productData.getId(), qty);
        }

        //Expected scan condition for lot and serial should be same
        if (isLotOrSerialExist && !scannedMoreThanPlanned) {
            mView.expectedBarcodeScan();
        }

        // Every GS1 barcode with at least one result ends with a screen refresh, whether the steps
        // succeeded or not.
        updateScreenData();
    }

    /**
     * Same flow as the GS1 handler for HIBC barcodes, except that the product is applied with the
     * default count of 1 and the barcode quantity is corrected afterwards.
     */
    public void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper hibcBarcodeWrapper) {
        if (hibcBarcodeWrapper.getHibcResults().isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        }
        // Turns off lot increments for this barcode, as isGS1Code does for GS1.
        isHIBCCode = true;

        boolean isLotOrSerialExist = true;
        boolean scannedMoreThanPlanned = false;
        HIBCBarcodeResult product = hibcBarcodeWrapper.getProduct();
        HIBCBarcodeResult lot = hibcBarcodeWrapper.getLot();
        HIBCBarcodeResult serial = hibcBarcodeWrapper.getSerial();
        Float quantity = hibcBarcodeWrapper.getQuantity();

        if (product != null) {
            // Plain assignment, so a failed product apply clears the flag before the lot or serial
            // result is added with &=.
            isLotOrSerialExist = applyProduct(new ProductVariant(product.getRecord()));

            if (lot != null) {
                isLotOrSerialExist &= applyLot(new StockProductionLot(lot.getRecord()));
            } else if (serial != null) {
                isLotOrSerialExist &= applyLot(new StockProductionLot(serial.getRecord()));
            }
        } else if (lot != null) {
            applyLotOrSerial(new StockProductionLot(lot.getRecord()), onExpectedListener);
            scannedMoreThanPlanned = true;
        } else if (serial != null) {
            applyLotOrSerial(new StockProductionLot(serial.getRecord()), onExpectedListener);
            scannedMoreThanPlanned = true;
        }

        if (productData != null && quantity != null) {
            // The 1 that applyProduct already added is taken off again. Example: a new card set to
            // 1 and an HIBC quantity of 10 give 1 + 10 - 1 = 10.
            float decreasedQuantity = mView.getQuantity(productData.getId()) + quantity - 1;
            float scaledQuantity = ValueHelper.scale(decreasedQuantity, 3);
            isLotOrSerialExist &= setQuantity(productData.getId(), scaledQuantity);
        }

        if (isLotOrSerialExist && !scannedMoreThanPlanned) {
            mView.expectedBarcodeScan();
        }

        updateScreenData();
    }

    /**
     * Overloads pass a null quantity, which means one unit, and a null lot.
     */
    public boolean applyProduct(ProductVariant data) {
        return applyProduct(data, null);
    }

    public boolean applyProduct(ProductVariant data, StockProductionLot lot) {
        return applyProduct(data, null, lot);
    }

    /**
     * Adds or updates the card for a product and moves the selection to it. Returns false when the
     * plan or the available limit is hit, or when an unconfirmed card holds a different product.
     */
    public boolean applyProduct(ProductVariant data, Float qty, StockProductionLot lot) {
        if (data != null) {
            // Stores a copy before any check, so loadProductById can reuse the product even when
            // this apply is rejected.
            appliedProductsCache.put(data.getId(), new ProductVariant(data));
        }

        if (isFirstCardNotConfirmed() && !ValueHelper.eq(productData, data)) {
            mView.showSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()), Snackbar.LENGTH_SHORT);
            return false;
        }

        boolean isCountIncreased = true;

        // A product with no card yet, or any apply that carries a lot, updates the card list and
        // sets an absolute quantity: the given amount, or 1.
        if (!mView.isTheSameProductInTheList(data) || lot != null) {
            mView.updateProductList(data);
            isCountIncreased = setQuantity(data.getId(), qty != null ? qty : 1);
        } else if (data == null || data.isSerialTracking()) {
            isCountIncreased = false;
        } else if (!data.isProductTracking() || !isIncrementByScanningLot()) {
            isCountIncreased = qty != null
                    ? incrementQtyOfProduct(data.getId(), qty)
                    : incrementQtyOfProduct(data.getId());
        }

        mView.highlightIncorrectCard(data);
        this.productData = data;

        // Loading source locations
        getInitialItemsForProduct(productData.getId());

        // mLot is held only while the requests below build their domains, so that the held source
        // location and the autofill query filter by this lot; it is cleared again before the
        // method returns.
        currentQty = null;
        mLot = lot;

        if (settings.isHoldSrcLocation() && mSourceLocation != null) {
            // Re-applying the held location puts it on the new card and starts its quant load.
            applySourceLocation(mSourceLocation);
        }

        mSourcePackage = null;
        mOwner = null;

        ErpRecord record = findRecordByProductId(productData.getId());

        // Autofill the source location when the card has none yet
        if (settings.isAutoFillSrcLocation() && (record == null || record.get("stock.location") == null)) {
            // With autofill on, getDomain leaves out the location and here also the package and
            // owner, so quants from every location come back for choosing one.
            repository.loadQuants(getDomain(false, false), this::processQuantsForProductInLocations, mView::hideLoading);
        }

        // The domains above were already built, so clearing here does not change those requests.
        mLot = null;
        // Loads the missing additional barcodes and the unit of measure of the product that was
        // just applied.
        verifyDecimal();
        return isCountIncreased;
    }

    /**
     * Sets the source location of the current card and reloads its available quantity, filtered by
     * location, package, owner and lot.
     */
    public void applySourceLocation(StockLocation data) {
        mSourceLocation = data;

        final List<ErpRecord> recordList = mView.getRecords();
        if (!ValueHelper.isEmpty(recordList)) {
            // Takes the lot of the first card so that the quant query counts only that lot.
            final ErpRecord rec = recordList.get(0);
            Object lotObj = rec.get(StockProductionLot.getModel());
            if (lotObj instanceof ErpRecord) {
                mLot = new StockProductionLot((ErpRecord) lotObj);
            }
        }

        // forceLocation adds location_id even when autofill is on, because the user picked this
        // location.
        repository.loadQuants(getDomain(true, true, true), this::processQuants, mView::hideLoading);

        // With lot-for-location on, the quants of a tracked product at this location are also kept
        // in quantsForLocation.
        if (settings.isLotForLocation() && productData != null && productData.isProductTracking()) {
            loadQuantsForOneLocation();
        }

        mView.updateProductList(data);
    }

    public void applyLotOrSerial(StockProductionLot data) {
        applyLotOrSerial(data, onExpectedListener);
    }

    public void applyLotOrSerial(StockProductionLot data, final InternalTransferPresenter.OnExpectedListener onExpectedListener) {
        applyLotOrSerial(data, false, onExpectedListener);
    }

    /**
     * fromGS1 matters only in the last branch, where a re-scanned lot of a lot-tracked product is
     * not loaded again; the shorter overloads pass false.
     */
    public void applyLotOrSerial(StockProductionLot data, boolean fromGS1, final InternalTransferPresenter.OnExpectedListener onExpectedListener) {
        // With nothing selected, the product is loaded from the lot, and both the product and the
        // lot are applied.
        if (productData == null) {
            loadProductById(data, onExpectedListener);
            return;
        }

        final ErpRecord record = findRecordByLotId(data.getId());
        // A card that already holds this lot with lot tracking gets the lot applied again through
        // the product path, which adds to its count.
        if (record != null && "lot".equals(record.getStringValue("tracking"))) {
            loadProductById(data, onExpectedListener);
            return;
        }

        // The current product is tracked, the lot belongs to it, and the first card has no lot
        // yet, so the lot goes onto that card.
        if (productData.isProductTracking() &&
                ValueHelper.eq(data.getProduct().getKey(), productData.getId()) &&
                getCurrentCardData().getLot() == null) {
            boolean isCountIncreased = applyLot(data);

            if (onExpectedListener != null) {
                onExpectedListener.onExpected(!isCountIncreased);
            }
        } else {
            // A lot not found on any tracked card starts a new card for its product, unless the
            // first card still needs confirming.
            if (!isLotOrSerialExist(data)) {
                if (isFirstCardNotConfirmed()) {
                    mView.showWrongSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()),
                            Snackbar.LENGTH_SHORT);
                    return;
                }

                loadProductById(data, onExpectedListener);
            } else {
                if (isFirstCardNotConfirmed()) {
                    mView.showSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()),
                            Snackbar.LENGTH_SHORT);
                } else {
                    // A serial already on a card is refused with a snackbar; an existing lot of a
                    // lot-tracked product is applied again, except for GS1 scans.
                    if (!isProductTrackingByLot(data)) {
                        mView.showSnackBar(mView.getString(R.string.serial_exist), Snackbar.LENGTH_SHORT);
                    } else if (!fromGS1) {
                        loadProductById(data, onExpectedListener);
                    }
                }
            }
        }
    }

    /**
     * Sets the owner and reloads quants with the owner, package and lot filters, so the available
     * quantity shows only that owner's stock.
     */
    public void applyProductOwner(Customer data) {
        mOwner = data;

        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);

        mView.updateProductList(mOwner);
    }

    /**
     * Returns true when the package was used either as a destination or as a source.
     */
    public boolean applySourcePackage(StockQuantPackage data) {
        List<ErpRecord> records = mView.getRecords();
        // A package without a location counts as free, which makes it a destination candidate
        // rather than a source.
        boolean packageIsFree = ValueHelper.isEmpty(data.getLocation());

        if (!ValueHelper.isEmpty(records) && packageIsFree && settings != null && settings.isPackageButtonVisible()) {
            // A free package goes to the cards as a destination package when there are cards and
            // the package button is visible.
            applyDestinationPackage(data);
            return true;
        }

        // A package with a location becomes the source package, and the quants are filtered by it;
        // a free package without put-in-pack returns false.
        if (!packageIsFree) {
            mSourcePackage = data;
            repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);

            mView.updateProductList(mSourcePackage);
            return true;
        }
        return false;
    }

    public void applyDestinationPackage(StockQuantPackage data) {
        mView.addDestinationPackage(data);
    }

    /**
     * Stores the destination before checking, so it stays set even when the check fails. On
     * success, the confirm dialog runs onClickMoveButton, which moves and validates.
     */
    public boolean applyDestinationLocation(StockLocation data) {
        mDestinationLocation = data;
        boolean checkSuccess = checkCorrectData();

        if (checkSuccess) {
            mView.buildConfirmDialog(
                    mView.getFormatString(R.string.confirm_move_dialog_title, data.getDisplayName()),
                    mView.getFormatString(R.string.confirm_move_dialog_summary, data.getDisplayName()),
                    mView.getString(R.string.action_move),
                    this::onClickMoveButton);
            return true;
        } else {
            mView.showWrongSnackbar(mView.getString(R.string.not_enough_qty_of_products), R.string.ok, null, 5000);
            mView.highlightIncorrectCards(getIncorrectRecords());
        }
        return false;
    }

    /**
     * Adds the packaging quantity of a scanned product packaging to the card of its product, or
     * loads the product and creates a card when there is none yet.
     */
    public void applyProductPackaging(ProductPackaging data, @Nullable InternalTransferPresenter.OnExpectedListener onExpectedListener) {
        final ErpIdPair product = data.getProduct();

        if (ValueHelper.isEmpty(product)) return;

        if (isFirstCardNotConfirmed() && !ValueHelper.eq(productData, product)) {
            mView.showSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()), Snackbar.LENGTH_SHORT);
            return;
        }

        final List<ErpRecord> records = mView.getRecords();

        // Finds the card whose id equals the product key of the packaging; the cards are product
        // records.
        Stream.of(records != null ? records : Collections.<ErpRecord>emptyList())
                .findIndexed((index, value) -> ValueHelper.eq(value.getId(), product.getKey()))
                .map(IntPair::getSecond)
                .ifPresentOrElse(record -> {
                    final String tracking = record.getStringValue("tracking");

                    // Tracked products that are counted by lot scans ignore packaging scans, and
                    // the listener is not called.
                    if (("lot".equals(tracking) || "serial".equals(tracking)) && isIncrementByScanningLot()) {
                        return;
                    }

                    // When moveItemOnTop returns true, the scan only brings that card to the top
                    // and changes no count.
                    if (mView.moveItemOnTop(record.getId())) return;

                    // Example: a packaging of 12 and a card at 3 ask for 15, which
                    // canIncrementProductCount allows only when it stays within the available
                    // quantity or move-more is on.
                    boolean isCountIncreased = incrementQtyOfProduct(record.getId(), data.getQuantityByPackage());

                    if (onExpectedListener != null) {
                        onExpectedListener.onExpected(!isCountIncreased);
                    }
                }, () -> {
                    mView.showLoading();

                    repository.loadProduct(product.getKey(), result -> {
                        mView.hideLoading();

                        // A new tracked card that is counted by lot scans starts at 0; any other
                        // card starts with the packaging quantity.
                        boolean isCountIncreased = applyProduct(result, result.isProductTracking() && isIncrementByScanningLot() ? 0f : data.getQuantityByPackage(), null);

                        if (onExpectedListener != null) {
                            onExpectedListener.onExpected(!isCountIncreased);
                        }
                    }, mView::hideLoading);
                });
    }

    /**
     * Returns true as soon as a package creation has started, even when the server call fails
     * later, so the caller shows no no-match toast.
     */
    private boolean tryCreateDestinationPackage(String packageCode) {
        packageCode = packageCode != null ? packageCode.trim() : null;

        if (ValueHelper.isEmpty(packageCode) || !allowCreateDestinationPackage()) {
            return false;
        }

        mView.showLoading();

        createStockQuantPackage(packageCode, sqp -> {
            mView.hideLoading();
            applyDestinationPackage(sqp);
        }, mView::hideLoading);

        return true;
    }

    /**
     * Asks the server to create a package and builds the record on the client from the returned id
     * and the name, because only the id comes back. An empty name first asks the repository for a
     * default name, and every failure path runs failureCallback.
     */
    private void createStockQuantPackage(String packageName, Consumer<StockQuantPackage> successCallback, Runnable failureCallback) {
        Consumer<String> newNameCallback = name -> WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse object) {
                ErpId packageId = object != null ? object.getResult() : null;

                if (packageId != null) {
                    StockQuantPackage createdPackage = new StockQuantPackage(new ErpRecord());
                    createdPackage.put("id", packageId);
                    createdPackage.put("display_name", name);
                    createdPackage.put("name", name);
                    successCallback.accept(createdPackage);
                } else {
                    failureCallback.run();
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                failureCallback.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                failureCallback.run();
            }
        });

        if (ValueHelper.isEmpty(packageName)) {
            repository.getDefaultPackageNameSafely(newNameCallback, failureCallback);
        } else {
            newNameCallback.accept(packageName);
        }
    }

    /**
     * Limits source package lookups to the selected source location.
     */
    public Object[] getDomainForSourcePackage() {
        return OEDomain.create(OEDomain.eq("location_id", mSourceLocation.getId()));
    }

    /**
     * When put-in-pack is available, packages without a location are offered as destination
     * candidates, next to those at the source location if one is set.
     */
    public Object[] getDomainForScanPackage() {
        if (putInPackAvailable()) {
            return mSourceLocation != null
                    ? OEDomain.or(OEDomain.eq("location_id", mSourceLocation.getId()), OEDomain.eq("location_id", Boolean.FALSE))
                    : OEDomain.create(OEDomain.eq("location_id", Boolean.FALSE));
        }

        return mSourceLocation != null
                ? OEDomain.create(OEDomain.eq("location_id", mSourceLocation.getId()))
                : new Object[0];
    }

    /**
     * Filters only when the lot model has a product_qty field. It then keeps lots with positive
     * quantity, and lots of the current product only, unless the first card's lot is already
     * confirmed.
     */
    public Object[] getDomainForLot() {
        Set<String> fields = FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel());

        if (fields != null && fields.contains("product_qty")) {
            List<Object[]> domain = new ArrayList<>();
            if (!isFirstCardLotConfirmed()) {
                domain.add(OEDomain.eq("product_id", productData.getId()));
            }
            domain.add(OEDomain.gt("product_qty", 0));
            return domain.toArray();
        }

        return new Object[0];
    }

    /**
     * For lot scans, drops lots whose product_qty is 0 or less, under the same field check as
     * getDomainForLot; other request codes pass through unchanged.
     */
    @SuppressWarnings("all")
    public <T extends ErpRecord> List<T> filterMultipleScanResults(int requestCode, List<T> records) {
        Set<String> fields = FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel());

        // 19: lot or serial number request code
        if (requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_LOT && fields != null && fields.contains("product_qty")) {
            return Stream.of(records)
                    .filter(record -> record.getFloatValue("product_qty") > 0)
                    .toList();
        }

        return records;
    }

    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    /**
     * Copies the card data into the selection fields and drops any half-typed keypad quantity.
     */
    private void updateCurrentFields(InternalTransferCardData cardData) {
        productData = cardData.getProductData();
        currentQty = null;
        mSourceLocation = cardData.getSourceLocation();
        mSourcePackage = cardData.getSourcePackage();
        mOwner = cardData.getCustomer();
        mLot = cardData.getLot();
    }

    public void updateScreenData() {
        mView.updateScreenData();
    }

    /**
     * For multiscan screen
     * We should check every card if it has correct data
     * especially about qty
     *
     * @return true if every card has a source location, a lot when tracked, and enough quantity
     */
    private boolean checkCorrectData() {
        // With no cards the list is empty, so this also returns true.
        return getIncorrectRecords().size() == 0;
    }

    /**
     * Tracked cards need a location, a lot and enough stock; untracked cards need a location and
     * enough stock. Because && binds tighter than ||, a shortage only counts when move-more is
     * off.
     */
    private ArrayList<ErpRecord> getIncorrectRecords() {
        ArrayList<ErpRecord> notCorrectProducts = new ArrayList<>();
        for (ErpRecord card : mView.getRecords()) {
            if (new ProductVariant(card).isProductTracking()) {
                if (card.get("stock.location") == null ||
                        card.get(StockProductionLot.getModel()) == null ||
                        !isEnoughQuantity(card) && !settings.isAllowMoveMore()) {
                    notCorrectProducts.add(card);
                }
            } else {
                if (card.get("stock.location") == null ||
                        !isEnoughQuantity(card) && !settings.isAllowMoveMore()) {
                    notCorrectProducts.add(card);
                }
            }
        }
        return notCorrectProducts;
    }

    /**
     * Requires both values, a positive available quantity, and a requested quantity that does not
     * exceed it. Example: 4 of 5 passes; 0 of 0 fails because nothing is available. The casts
     * expect Float values.
     */
    private boolean isEnoughQuantity(ErpRecord card) {
        return card.get("product_quantity") != null
                && card.get("available_quantity") != null
                && ((float) card.get("available_quantity")) > 0
                && ((float) card.get("product_quantity")) <= ((float) card.get("available_quantity"));
    }

    /**
     * Same checks as getIncorrectRecords, but without the move-more exception.
     */
    public boolean checkCard(ErpRecord card) {
        if (new ProductVariant(card).isProductTracking()) {
            return card.get("stock.location") != null && card.get(StockProductionLot.getModel()) != null && isEnoughQuantity(card);
        } else {
            return card.get("stock.location") != null && isEnoughQuantity(card);
        }
    }

    /**
     * Shows loading, fills in the additional barcodes, then loads the unit of measure and stores
     * it on the current product.
     */
    private void verifyDecimal() {
        mView.showLoading();
        loadAdditionalBarcodes(() -> {
            repository.loadUnitOfMeasure(productData.getUnitOfMeasure().getKey(), this::processUnitOfMeasure, mView::hideLoading);
        });
    }

    private void processUnitOfMeasure(UnitOfMeasure uom) {
        // Stored on the product under the unit of measure model key, after which the first card is
        // redrawn.
        productData.put(UnitOfMeasure.getModel(), uom);
        mView.notifyItemChanged(0);
    }

    /**
     * Loads only the barcode ids that are not already loaded and appends them. Example: field ids
     * A, B and C with B loaded fetch A and C, and the stored list becomes B, A, C. On error the
     * callback still runs, so the unit of measure is loaded anyway.
     */
    private void loadAdditionalBarcodes(final Runnable callback) {
        if (productData == null) {
            callback.run();
        } else {
            List<ErpId> fieldBarcodes = productData.getFieldBarcodeIds();

            if (ValueHelper.isEmpty(fieldBarcodes)) {
                callback.run();
            } else {
                List<ProductBarcodeMulti> loadedBarcodes = productData.getAdditionalBarcodes();

                if (!ValueHelper.isEmpty(loadedBarcodes)) {
                    Set<ErpId> ids = new HashSet<>(fieldBarcodes);

                    for (ProductBarcodeMulti barcode : loadedBarcodes) {
                        ids.remove(barcode.getId());
                    }

                    fieldBarcodes = new ArrayList<>(ids);
                }

                List<ErpId> finalFieldBarcodes = fieldBarcodes;
                if (!ValueHelper.isEmpty(finalFieldBarcodes)) {
                    repository.loadProductBarcodesMulti(finalFieldBarcodes, fetchedBarcodes -> {
                        if (!ValueHelper.isEmpty(loadedBarcodes)) {
                            List<ProductBarcodeMulti> all = new ArrayList<>(loadedBarcodes.size() + fetchedBarcodes.size());

                            all.addAll(loadedBarcodes);
                            all.addAll(fetchedBarcodes);

                            fetchedBarcodes = all;
                        }

                        productData.setAdditionalBarcodes(fetchedBarcodes);
                        callback.run();
                    }, callback);
                } else {
                    callback.run();
                }
            }
        }
    }

    /**
     * Builds the product of a lot and applies the product and the lot together. Nothing happens
     * for a null lot or a lot without a product.
     */
    private void loadProductById(@Nullable StockProductionLot lot, InternalTransferPresenter.OnExpectedListener onExpectedListener) {
        if (lot != null) {
            final ErpIdPair product = lot.getProduct();

            if (!ValueHelper.isEmpty(product)) {
                Consumer<ProductVariant> consumer = data -> {
                    data.put(StockProductionLot.getModel(), lot);
                    // When lot scans count, the product is applied with 0 so that applyLot adds
                    // the single unit. The listener reports exceeded if either step failed.
                    boolean isProductCountIncreased = applyProduct(data, isIncrementByScanningLot() ? 0f : null, lot);
                    boolean isLotCountIncreased = applyLot(lot);

                    if (onExpectedListener != null) {
                        onExpectedListener.onExpected(!isProductCountIncreased || !isLotCountIncreased);
                    }
                };

                // A cached product is copied, so the lot put on it does not change the cached
                // entry.
                ProductVariant cachedProduct = appliedProductsCache.get(product.getKey());

                if (cachedProduct != null) {
                    consumer.accept(new ProductVariant(cachedProduct));
                    return;
                }

                mView.showLoading();
                ErpService.getInstance().getDataService().loadModelData(
                        "product.product",
                        Collections.singleton(product.getKey()),
                        ProductVariant.fields(ProductVariant.getFields()),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse object) {
                                // Reads the first record of the response; loading is hidden in
                                // onFinish.
                                ProductVariant result = new ProductVariant(object.getResult().get(0));
                                consumer.accept(result);
                            }

                            @Override
                            public void onFail(ErpBaseResponse object) {
                                mView.hideLoading();
                            }

                            @Override
                            public void onFinish() {
                                mView.hideLoading();
                            }
                        });
            }
        }
    }

    private boolean applyLot(StockProductionLot data) {
        return applyLot(data, false);
    }

    /**
     * Applies a lot to the current card and returns false when the limit or the plan is exceeded,
     * or when a serial is scanned again.
     */
    private boolean applyLot(StockProductionLot data, boolean isFromGS1Scan) {
        boolean isCountIncreased = true;
        boolean isAlreadyIncremented = false;

        // Same lot scanned again for the current product: a serial is refused with a toast; a lot
        // adds one unit right away unless it came from GS1.
        if (ValueHelper.eq(data.getProduct().getKey(), productData.getId())) {
            if (mLot != null && mLot.equals(data)) {
                if (!trackingBy("lot")) {
                    mView.showToast(mView.getString(R.string.serial_exist));
                    isCountIncreased = false;
                } else if (!isFromGS1Scan) {
                    isCountIncreased = incrementQtyOfProductByLot(data);
                    isAlreadyIncremented = true;
                }
            }
        }

        // getAvailableQty builds its domain now, with this lot, and clears mLot only when the
        // response arrives.
        mLot = data;
        getAvailableQty();
        mView.updateProductList(data);

        // Example: with lot increments on, a first scan of lot L adds 1 here; a repeated scan
        // already added 1 above and is not counted twice.
        if (!isAlreadyIncremented && isIncrementByScanningLot()) {
            isCountIncreased = incrementQtyOfProductByLot(data);
        }
        return isCountIncreased;
    }

    /**
     * True when any tracked card already holds a lot with the same id.
     */
    private boolean isLotOrSerialExist(StockProductionLot lot) {
        if (mView.getRecords().size() > 0) {
            for (ErpRecord record : mView.getRecords()) {
                ProductVariant product = new ProductVariant(record);
                if (product.isProductTracking() &&
                        record.get(StockProductionLot.getModel()) != null &&
                        ValueHelper.eq(new StockProductionLot((ErpRecord) record.get(StockProductionLot.getModel())).getId(),
                                lot.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Cards are product records, so the card of a product is the first one with a matching id.
     */
    private @Nullable
    ErpRecord findRecordByProductId(@NonNull final ErpId productId) {
        List<ErpRecord> cards = mView.getRecords();

        if (ValueHelper.isEmpty(cards)) return null;

        for (final ErpRecord record : cards) {
            if (ValueHelper.eq(productId, record.getId())) {
                return record;
            }
        }

        return null;
    }

    /**
     * Returns the first card whose lot record has the given id; cards without a lot are skipped.
     */
    private @Nullable
    ErpRecord findRecordByLotId(@NonNull final ErpId lotId) {
        List<ErpRecord> cards = mView.getRecords();

        if (ValueHelper.isEmpty(cards)) return null;

        for (final ErpRecord record : cards) {
            Object lotObj = record.get(StockProductionLot.getModel());

            if (lotObj instanceof ErpRecord && ValueHelper.eq(((ErpRecord) lotObj).getId(), lotId)) {
                return record;
            }
        }

        return null;
    }

    /**
     * Allows the count unless the settings, the card, its available quantity or its on-hand
     * quantity is missing. Example: available 3, on hand 5, count 4, move-more off gives the
     * exceeded toast and false; on hand 0 would give the missing-in-location toast instead.
     */
    private boolean canSetProductCount(@Nullable final ErpRecord record, float count) {
        final InternalTransferSettings settings = this.settings;

        if (settings == null || record == null) return true;

        final Float availableQuantity = record.getFloatValue("available_quantity", null);
        final Float actualQuantity = record.getFloatValue(StockQuantity.getQuantityField(), null);

        if (availableQuantity == null || actualQuantity == null) return true;

        if (count > availableQuantity && !settings.isAllowMoveMore()) {
            if (actualQuantity <= 0) {
                mView.showWrongToast(R.string.warning_product_missing_in_location);
            } else if (availableQuantity <= 0) {
                mView.showWrongToast(R.string.warning_product_reserved_by_another_operation);
            } else {
                mView.showWrongToast(R.string.warning_expected_quantity_is_exceeded);
            }
            return false;
        }

        return true;
    }

    /**
     * Checks the card quantity after the increment; a card with no quantity yet is allowed.
     */
    private boolean canIncrementProductCount(@Nullable final ErpRecord record, float count) {
        if (record == null) return true;

        final Float quantity = record.getFloatValue("product_quantity", null);

        if (quantity == null) return true;

        return canSetProductCount(record, quantity + count);
    }

    private boolean canIncrementProductCount(@Nullable final ErpRecord record) {
        return canIncrementProductCount(record, 1);
    }

    /**
     * Returns false when the limit blocks the change, or when the record returned by the view
     * exceeds the plan with move-more on, which the callers use to withhold the expected feedback.
     */
    private boolean setQuantity(@NonNull final ErpId productId, float count) {
        ErpRecord record = findRecordByProductId(productId);
        boolean limitMissed = !canSetProductCount(record, count);
        if (limitMissed) return false;

        boolean scannedMoreThanPlannedRecord = checkScannedMoreThanPlannedRecord(mView.setQuantity(productId, count));
        return !scannedMoreThanPlannedRecord;
    }

    private boolean incrementQtyOfProduct(@NonNull final ErpId productId) {
        ErpRecord record = findRecordByProductId(productId);
        boolean limitMissed = !canIncrementProductCount(record);
        if (limitMissed) return false;

        boolean scannedMoreThanPlannedRecord = checkScannedMoreThanPlannedRecord(mView.incrementCount(productId));
        return !scannedMoreThanPlannedRecord;
    }

    private boolean incrementQtyOfProduct(@NonNull final ErpId productId, float count) {
        ErpRecord record = findRecordByProductId(productId);
        boolean limitMissed = !canIncrementProductCount(record, count);
        if (limitMissed) return false;

        boolean scannedMoreThanPlannedRecord = checkScannedMoreThanPlannedRecord(mView.incrementCount(productId, count));
        return !scannedMoreThanPlannedRecord;
    }

    /**
     * The card is found by its lot; a null lot means no card, and therefore no limit check.
     */
    private boolean incrementQtyOfProductByLot(@Nullable final StockProductionLot lot) {
        ErpRecord record = lot != null
                ? findRecordByLotId(lot.getId())
                : null;
        boolean limitMissed = !canIncrementProductCount(record);
        if (limitMissed) return false;

        boolean scannedMoreThanPlannedRecord = checkScannedMoreThanPlannedRecord(mView.incrementCountByLot(lot));
        return !scannedMoreThanPlannedRecord;
    }

    private boolean incrementQtyOfProductByLot(@Nullable final StockProductionLot lot, float count) {
        ErpRecord record = lot != null
                ? findRecordByLotId(lot.getId())
                : null;
        boolean limitMissed = !canIncrementProductCount(record, count);
        if (limitMissed) return false;

        boolean scannedMoreThanPlannedRecord = checkScannedMoreThanPlannedRecord(mView.incrementCountByLot(lot, count));
        return !scannedMoreThanPlannedRecord;
    }

    /**
     * Refreshes the available quantity from positive quants only, and clears mLot when the
     * response arrives; on error mLot stays set.
     */
    private void getAvailableQty() {
        repository.loadQuants(getDomain(), list -> {
            processQuants(list != null ? Stream.of(list).filter(it -> it.getQuantity() > 0).toList() : Collections.emptyList());
            mLot = null;
        }, mView::hideLoading);
    }

    /**
     * Example: quants of 10 (2 reserved) and 5 (0 reserved) give available 13 and total 15. The
     * autofill setting lets the view copy the value into the card.
     */
    private void processQuants(List<StockQuantity> quants) {
        float summaryQty = 0.0f;
        float summaryReservedQty = 0.0f;

        for (StockQuantity curQuant : quants) {
            summaryQty += curQuant.getQuantity();
            summaryReservedQty += curQuant.getReservedQuantity();
        }

        final float available = summaryQty - summaryReservedQty;
        mView.setAvailableQuantity(available, summaryQty, settings.isAutofillItemQuantity());
    }

    /**
     * Chooses a source for the current product from its positive quants. The quants are grouped by
     * location, owner, package and lot; several groups open a chooser, and a single group is
     * applied at once.
     */
    private void processQuantsForProductInLocations(List<StockQuantity> quants) {
        List<StockQuantity> all = quants != null ? Stream.of(quants).filter(it -> it.getQuantity() > 0).toList() : null;

        // With no stock anywhere, the user is told so and the card stays without a location.
        if (ValueHelper.isEmpty(all)) {
            mView.showSnackBar(mView.getFormatString(R.string.no_quants_product, productData.getName()), Snackbar.LENGTH_LONG);
            updateScreenData();
            return;
        }

        final List<String> labels = new ArrayList<>();
        final List<StockQuantity> representatives = new ArrayList<>();

        collectQuant(all, representatives, labels, all.get(0));

        // The first quant of each group stands for the whole group; any quant that matches an
        // existing representative on all four keys is skipped.
        nextQuant:
        for (StockQuantity curQuant : all) {
            for (StockQuantity representative : representatives) {
                if (ValueHelper.eq(representative.getLocation(), curQuant.getLocation()) &&
                        ValueHelper.eq(curQuant.getOwner(), representative.getOwner()) &&
                        ValueHelper.eq(curQuant.getPackage(), representative.getPackage()) &&
                        ValueHelper.eq(curQuant.getLot(), representative.getLot())) {
                    continue nextQuant;
                }
            }

            if (curQuant.getQuantity() > 0) {
                collectQuant(all, representatives, labels, curQuant);
            }
        }


        final List<StockQuantity> allQuants = all;
        // Writes the chosen group into the selection and the view. The lot is replaced only when
        // it differs from mLot, and the quantities cover the whole group, not only the chosen
        // quant.
        Consumer<StockQuantity> choicePerformer = chosenQuant -> {
            mSourceLocation = new StockLocation(chosenQuant.getLocation());
            ErpIdPair lot = chosenQuant.getLot();
            float availableQuantity = calculateAvailableQty(allQuants, chosenQuant.getLocation(), new Customer(chosenQuant.getOwner()), chosenQuant.getPackage(), lot != null ? new StockProductionLot(lot) : null);
            float allQuantity = calculateAllQty(allQuants, chosenQuant.getLocation(), chosenQuant.getOwner(), chosenQuant.getPackage(), lot);
            mOwner = chosenQuant.getOwner() != null ? new Customer(chosenQuant.getOwner()) : null;
            mSourcePackage = chosenQuant.getPackage() != null ? new StockQuantPackage(chosenQuant.getPackage()) : null;
            if (lot != null && (mLot == null || !ValueHelper.eq(mLot.getId(), lot.getKey()))) {
                mLot = new StockProductionLot(lot);
            }

            mView.updateProductList(mSourceLocation);
            mView.setAvailableQuantity(availableQuantity, allQuantity, settings.isAutofillItemQuantity());
            mView.updateProductList(mSourcePackage);
            mView.updateProductList(mOwner);
            mView.updateProductList(mLot);
            updateScreenData();
        };

        if (labels.size() > 1) {
            // Cancelling the chooser only refreshes the screen and leaves the card without a
            // location.
            mView.showChooseRecordDialog(labels, R.string.many_places, index -> choicePerformer.accept(representatives.get(index)), this::updateScreenData);
        } else {
            choicePerformer.accept(representatives.get(0));
        }
    }

    /**
     * Adds one chooser entry per group: the location name with available and on-hand quantities,
     * plus owner, package and lot lines when present. The group total is also stored on the
     * representative quant.
     */
    private void collectQuant(List<StockQuantity> all, List<StockQuantity> representatives, List<String> labels, StockQuantity curQuant) {
        float availableQuantity = calculateAvailableQty(all, curQuant.getLocation(), curQuant.getOwner() != null ? new Customer(curQuant.getOwner()) : null, curQuant.getPackage(), curQuant.getLot() != null ? new StockProductionLot(curQuant.getLot()) : null);
        float allQuantity = calculateAllQty(all, curQuant.getLocation(), curQuant.getOwner(), curQuant.getPackage(), curQuant.getLot());
        curQuant.setAllQuantForLocation(allQuantity);
        String label = mView.getFormatString(R.string.qty_on_hand_available,
                curQuant.getLocation().getValue(),
                String.valueOf(availableQuantity),
                String.valueOf(allQuantity));
        if (curQuant.getOwner() != null && curQuant.getOwner().getValue() != null) {
            label += "\n" + mView.getFormatString(R.string.owner_format, curQuant.getOwner().getValue());
        }
        if (curQuant.getPackage() != null) {
            label += "\n" + mView.getFormatString(R.string.package_format, curQuant.getPackage().getValue());
        }
        if (!ValueHelper.isEmpty(curQuant.getLot()) && !ValueHelper.isEmpty(curQuant.getLot().getValue())) {
            label += "\n" + mView.getFormatString(R.string.lot_format, curQuant.getLot().getValue());
        }
        labels.add(label);
        representatives.add(curQuant);
    }

    /**
     * Sums the quants that match all four keys. On server 11+ each quant counts its quantity minus
     * its reservation; older servers count only quants with no reservation id. Example: 8 (3
     * reserved) and 2 give 7 on 11+.
     */
    private float calculateAvailableQty(List<StockQuantity> quantList, ErpIdPair location, Customer customer, ErpIdPair pack, StockProductionLot lot) {
        float qty = 0;

        for (StockQuantity curQuant : quantList) {
            if (ValueHelper.eq(location, curQuant.getLocation()) &&
                    ValueHelper.eq(curQuant.getOwner(), customer) &&
                    ValueHelper.eq(curQuant.getPackage(), pack) &&
                    ValueHelper.eq(curQuant.getLot(), lot)) {

                if (ErpService.getInstance().isV11AndHigher()) {
                    qty += curQuant.getQuantity() - curQuant.getReservedQuantity();
                } else if (curQuant.getReservationId() == null) {
                    qty += curQuant.getQuantity();
                }
            }
        }
        return qty;
    }

    /**
     * Total on hand for the same group, ignoring reservations.
     */
    private float calculateAllQty(List<StockQuantity> quantList, ErpIdPair location, ErpIdPair customer, ErpIdPair pack, ErpIdPair lot) {
        return (float) Stream.of(quantList)
                .filter(it -> ValueHelper.eq(location, it.getLocation()) &&
                        ValueHelper.eq(it.getOwner(), customer) &&
                        ValueHelper.eq(it.getPackage(), pack) &&
                        ValueHelper.eq(it.getLot(), lot))
                .mapToDouble(StockQuantity::getQuantity)
                .sum();
    }

    private void loadQuantsForOneLocation() {
        repository.loadQuants(getDomainForOneLocation(), this::processQuantsForOneLocation, mView::hideLoading);
    }

    private void processQuantsForOneLocation(List<StockQuantity> quants) {
        quantsForLocation = new ArrayList<>();
        quantsForLocation.addAll(quants);
    }

    /**
     * Location-only query: product and source location when set, plus the location type, without
     * lot, owner or package filters.
     */
    private List<Object[]> getDomainForOneLocation() {
        List<Object[]> domain = new ArrayList<>();
        if (productData != null) {
            domain.add(OEDomain.eq("product_id", productData.getId()));
        }

        if (mSourceLocation != null) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }

        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * Default query with both the package and the owner filter.
     */
    private List<Object[]> getDomain() {
        return getDomain(true, true);
    }

    private List<Object[]> getDomain(boolean addPackageToDomain, boolean addOwnerToDomain) {
        return getDomain(addPackageToDomain, addOwnerToDomain, false);
    }

    /**
     * Builds the quant query from the selection. Without forceLocation, the location is left out
     * when autofill is on. The lot comes from mLot, else from the first card. Owner and package
     * use false when unset, so only quants without them match.
     */
    private List<Object[]> getDomain(boolean addPackageToDomain, boolean addOwnerToDomain, boolean forceLocation) {
        List<Object[]> domain = new ArrayList<>();
        if (productData != null) {
            domain.add(OEDomain.eq("product_id", productData.getId()));
        }

        if (mSourceLocation != null && (forceLocation || !settings.isAutoFillSrcLocation())) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }

        ErpId lotId;

        if (mLot != null) {
            lotId = mLot.getId();
        } else {
            StockProductionLot lot = getCurrentCardData().getLot();
            lotId = lot != null ? lot.getId() : null;
        }

        if (lotId != null) {
            domain.add(OEDomain.eq("lot_id", lotId));
        }

        if (addOwnerToDomain) {
            domain.add(OEDomain.eq("owner_id", mOwner != null ? mOwner.getId() : Boolean.FALSE));
        }
        if (addPackageToDomain) {
            domain.add(OEDomain.eq("package_id", mSourcePackage != null ? mSourcePackage.getId() : Boolean.FALSE));
        }

        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * False when there is no current product or it has no tracking value.
     */
    private boolean trackingBy(String tracking) {
        return productData != null
                && productData.getTracking() != null
                && productData.getTracking().equals(tracking);
    }

    public boolean isProductTracking() {
        return productData.isProductTracking();
    }

    /**
     * Looks at the first card of the lot's product and answers whether it uses lot tracking; with
     * no such card the answer is false.
     */
    private boolean isProductTrackingByLot(final StockProductionLot lot) {
        List<ErpRecord> records = mView.getRecords();

        for (final ErpRecord _record : records) {
            final ProductVariant _product = new ProductVariant(_record);

            if (ValueHelper.eq(lot.getProduct().getKey(), _product.getId())) {
                return _product.getTracking().equals("lot");
            }
        }

        return false;
    }

    private boolean isFirstCardNotConfirmed() {
        return !mView.isPreviousCardConfirmed();
    }

    private boolean isFirstCardLotConfirmed() {
        return mView.isFirstCardLotConfirmed();
    }

    /**
     * Unknown settings values fall through to the dialog, just like "ask me every time".
     */
    private void askToSaveTransfer() {
        String behaviourMode = settings.askSaveInternalTransfer();
        switch (behaviourMode) {
            case "save transfer":
                onSaveTransfer();
                break;
            case "cancel transfer":
                mView.onBackPress();
                break;
            case "ask me every time":
            default:
                // In the dialog, delete leaves without saving, and the second button saves the
                // transfer.
                mView.buildConfirmDialog(
                        mView.getString(R.string.delete_of_all_scanned_items),
                        mView.getString(R.string.going_to_exit_transfer),
                        mView.getString(R.string.delete),
                        mView::onBackPress,
                        R.string.save_transfer, this::onSaveTransfer);
                break;
        }
    }

    /**
     * Saves without validating. When no destination was chosen, the default destination of the
     * picking type is loaded first.
     */
    private void onSaveTransfer() {
        Runnable onComplete = () -> {
            if (checkCorrectData()) {
                startToMove(false);
            } else {
                mView.showWrongSnackbar(mView.getString(R.string.not_enough_qty_of_products), R.string.ok, null, 5000);
                mView.highlightIncorrectCards(getIncorrectRecords());
            }
        };
        if (mDestinationLocation == null) {
            getDefaultData(onComplete);
        } else {
            onComplete.run();
        }
    }

    /**
     * The callback runs only when the picking type has a default destination.
     */
    private void getDefaultData(Runnable callback) {
        mView.showLoading();
        repository.getDefaultData(intTypeId.getKey(), type -> {
            if (type.getDefaultDestination() != null) {
                destLocation = type.getDefaultDestination();
                callback.run();
            }
        }, mView::hideLoading);
    }

    /**
     * Moving from the confirm dialog also validates the picking.
     */
    public void onClickMoveButton() {
        startToMove(true);
    }

    /**
     * Turns one card into a pack operation and a stock move, both added to the lists that
     * confirmMove sends.
     */
    private void addProductToMove(ErpRecord recordModel) {
        float qty = (float) recordModel.get("product_quantity");

        PackOperation currentOperation = getCurrentPackOperation(recordModel, qty);
        if (!packOperationsToTransfer.contains(currentOperation)) {
            packOperationsToTransfer.add(currentOperation);
        }
        StockMove currentStockMove = getCurrentStockMove(recordModel, qty);
        String productTracking = recordModel.getStringValue("tracking");

        // Serials of the same product, unit and source location are merged into one move
        if ("serial".equals(productTracking)) {
            // Example: three serial cards of product P with the same unit at location L give one
            // move with quantity 3. On server 17+ that move then gets three move line creates.
            String productUomField = StockMove.getProductUomField();
            boolean isItemMerged = false;

            for (StockMove stockMove : stockMovesToTransfer) {
                if (ValueHelper.eq(stockMove.getErpIdValue("product_id"), currentStockMove.getErpIdValue("product_id"))
                        && ValueHelper.eq(stockMove.getErpIdValue(productUomField), currentStockMove.getErpIdValue(productUomField))
                        && ValueHelper.eq(stockMove.getErpIdValue("location_id"), currentStockMove.getErpIdValue("location_id"))) {
                    stockMove.put("product_uom_qty", stockMove.getFloatValue("product_uom_qty") + qty);
                    currentStockMove = stockMove;
                    isItemMerged = true;
                    break;
                }
            }

            if (!isItemMerged) {
                stockMovesToTransfer.add(currentStockMove);
            }
        } else if (!stockMovesToTransfer.contains(currentStockMove)) {
            stockMovesToTransfer.add(currentStockMove);
        }

        // On server 17+ the pack operation goes onto the move itself as a move line create.
        if (ErpService.getInstance().isV17AndHigher()) {
            addMoveLine(currentStockMove, currentOperation);
        }

        ErpRecord sourceLocation = (ErpRecord) recordModel.get("stock.location");
        mPickingSourceLocation = new ErpRecord(sourceLocation).getId();
        if (mDestinationLocation != null) {
            mPickingDestinationLocation = mDestinationLocation.getId();
        }
    }

    /**
     * Keeps any move lines already on the move and appends one create for this operation.
     */
    private void addMoveLine(@NonNull final StockMove move, @NonNull final PackOperation operation) {
        List<Object> newMoveLineIds = new ArrayList<>();
        Object moveLineIds = move.get("move_line_ids");

        if (moveLineIds instanceof List) {
            newMoveLineIds.addAll((List<?>) moveLineIds);
        }

        newMoveLineIds.add(new OE2ManyCreateOperation(operation));

        move.put("move_line_ids", newMoveLineIds);
    }

    /**
     * Copies product, quantity, unit and name from the card. Source, destination, owner, package
     * and lot are set only when the card or the selection has them.
     */
    private PackOperation getCurrentPackOperation(
            ErpRecord recordModel,
            float qty) {

        PackOperation currentOperation = new PackOperation(new ErpRecord());
        currentOperation.put("product_id", recordModel.getId());

        Object sourceLocation = recordModel.get("stock.location");
        if (sourceLocation != null)
            currentOperation.put("location_id", new StockLocation((ErpRecord) sourceLocation).getId());

        if (mDestinationLocation != null)
            currentOperation.put("location_dest_id", mDestinationLocation.getId());

        currentOperation.put(PackOperation.getFieldDoneQty(), qty);
        currentOperation.put(PackOperation.getProductUomField(), ValueHelper.getToOneKey(recordModel.get("uom_id")));
        currentOperation.setProductName(recordModel.getDisplayName());

        Object customer = recordModel.get("res.partner");
        if (customer != null)
            currentOperation.put("owner_id", new Customer((ErpRecord) customer).getId());

        Object sourcePackage = recordModel.get(StockQuantPackage.getModel());
        if (sourcePackage != null)
            currentOperation.put("package_id", new StockQuantPackage((ErpRecord) sourcePackage).getId());

        Object lotSn = recordModel.get(StockProductionLot.getModel());
        if (lotSn != null)
            currentOperation.put("lot_id", new StockProductionLot((ErpRecord) lotSn).getId());

        // Destination package, set only when the card has one
        Object resultPackage = recordModel.get("result_package_id");
        if (resultPackage instanceof ErpRecord) {
            currentOperation.put("result_package_id", ((ErpRecord) resultPackage).getId());
        }

        return currentOperation;
    }

    /**
     * Below server 19 the move also gets a label, in name when the server's stock.move has that
     * field and in display_name otherwise.
     */
    private StockMove getCurrentStockMove(
            ErpRecord recordModel,
            float qty) {
        StockMove currentStockMove = new StockMove(new ErpRecord());
        currentStockMove.put("product_id", recordModel.getId());
        currentStockMove.put("location_id", new StockLocation((ErpRecord) recordModel.get("stock.location")).getId());
        currentStockMove.put("product_uom_qty", qty);
        currentStockMove.put(StockMove.getProductUomField(), recordModel.getErpIdPair("uom_id").getKey());

        if (!ErpService.getInstance().isV19andHigher()) {
            FieldsProvider fieldsProvider = FieldsProvider.getInstance();
            if (fieldsProvider.isContainsField("stock.move", "name")) {
                currentStockMove.put("name", recordModel.getDisplayName());
            } else {
                currentStockMove.put("display_name", recordModel.getDisplayName());
            }
        }

        return currentStockMove;
    }

    /**
     * Checks each card against on-hand stock before a move. It loads quants for every product,
     * location, lot, package and owner named by any card, keeps those that match one card on all
     * five, and compares each card's quantity with its matches' total, reservations ignored.
     * Example: a request of 5 against matches of 3 and 1 fails.
     */
    private void checkAvailability(Consumer<Boolean> callback) {
        List<InternalTransferMoveItemInfo> moveItemInfos = Stream.of(mView.getRecords())
                .map(record -> {
                    Object lot = record.get(StockProductionLot.getModel());
                    Object location = record.get("stock.location");
                    Object owner = record.get("res.partner");
                    Object sourcePackage = record.get(StockQuantPackage.getModel());
                    Object quantity = record.get("product_quantity");
                    return new InternalTransferMoveItemInfo(
                            record.getId(),
                            lot instanceof ErpRecord ? ((ErpRecord) lot).getId() : null,
                            location instanceof ErpRecord ? ((ErpRecord) location).getId() : null,
                            owner instanceof ErpRecord ? ((ErpRecord) owner).getId() : null,
                            sourcePackage instanceof ErpRecord ? ((ErpRecord) sourcePackage).getId() : null,
                            quantity != null ? (Float) quantity : 0f);
                })
                .toList();

        // Each "in" filter uses false for a missing value, so quants without that value are
        // returned too; the exact match per card is done after loading.
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.in("product_id",
                Stream.of(moveItemInfos)
                        .map(it -> it.getProductId() != null ? it.getProductId() : Boolean.FALSE)
                        .toList()));
        domain.add(OEDomain.in("location_id",
                Stream.of(moveItemInfos)
                        .map(it -> it.getLocationId() != null ? it.getLocationId() : Boolean.FALSE)
                        .toList()));
        domain.add(OEDomain.in("lot_id",
                Stream.of(moveItemInfos)
                        .map(it -> it.getLotId() != null ? it.getLotId() : Boolean.FALSE)
                        .toList()));
        domain.add(OEDomain.in("package_id",
                Stream.of(moveItemInfos)
                        .map(it -> it.getPackageId() != null ? it.getPackageId() : Boolean.FALSE)
                        .toList()));
        domain.add(OEDomain.in("owner_id",
                Stream.of(moveItemInfos)
                        .map(it -> it.getOwnerId() != null ? it.getOwnerId() : Boolean.FALSE)
                        .toList()));

        mView.showLoading();
        repository.loadQuants(
                domain,
                result -> {
                    Map<InternalTransferMoveItemInfo, List<StockQuantity>> map = Stream.of(result)
                            .filter(it -> Stream.of(moveItemInfos)
                                    .findIndexed((index1, itemInfo) ->
                                            ValueHelper.eq(it.getProduct(), itemInfo.getProductId()) &&
                                                    ValueHelper.eq(it.getLocation(), itemInfo.getLocationId()) &&
                                                    ValueHelper.eq(it.getLot(), itemInfo.getLotId()) &&
                                                    ValueHelper.eq(it.getPackage(), itemInfo.getPackageId()) &&
                                                    ValueHelper.eq(it.getOwner(), itemInfo.getOwnerId())
                                    )
                                    .map(IntPair::getSecond)
                                    .orElse(null) != null)
                            .collect(Collectors.groupingBy(it -> Stream.of(moveItemInfos)
                                    .findIndexed((index1, itemInfo) ->
                                            ValueHelper.eq(it.getProduct(), itemInfo.getProductId()) &&
                                                    ValueHelper.eq(it.getLocation(), itemInfo.getLocationId()) &&
                                                    ValueHelper.eq(it.getLot(), itemInfo.getLotId()) &&
                                                    ValueHelper.eq(it.getPackage(), itemInfo.getPackageId()) &&
                                                    ValueHelper.eq(it.getOwner(), itemInfo.getOwnerId())
                                    )
                                    .map(IntPair::getSecond)
                                    .orElse(null)));
                    mView.hideLoading();

                    // Check if all move items have enough quantity
                    for (InternalTransferMoveItemInfo itemInfo : moveItemInfos) {
                        List<StockQuantity> itemQuants = map.get(itemInfo);
                        double onHand = itemQuants != null ? Stream.of(itemQuants).mapToDouble(StockQuantity::getQuantity).sum() : 0;
                        if (itemInfo.getQty() > onHand) {
                            callback.accept(false);
                            return;
                        }
                    }

                    callback.accept(true);
                },
                error -> {
                    mView.hideLoading();
                    // A failed load counts as not enough stock.
                    callback.accept(false);
                });
    }

    /**
     * The server check is skipped only when there are cards, none of them is serial-tracked and
     * move-more is on. confirm decides whether the picking is validated.
     */
    public void startToMove(boolean confirm) {
        Runnable onComplete = () -> confirmMove(confirm);

        List<ErpRecord> records = mView.getRecords();
        boolean isNotSerial = !ValueHelper.isEmpty(records) && Stream.of(records).map(ProductVariant::new).noneMatch(ProductVariant::isSerialTracking);

        if (isNotSerial && settings.isAllowMoveMore()) {
            onComplete.run();
        } else {
            checkAvailability(isEnough -> {
                if (isEnough) {
                    onComplete.run();
                } else {
                    mView.showWrongIndefiniteSnackbar(mView.getString(R.string.not_enough_qty_of_products));
                }
            });
        }
    }

    private void confirmMove(boolean validate) {
        confirmMove(validate, null);
    }

    /**
     * Rebuilds the moves from the current cards and creates a picking from them. With no cards
     * nothing is sent and no feedback is shown.
     */
    private void confirmMove(boolean validate, String reference) {
        if (intTypeId == null) {
            mView.showToast(mView.getString(R.string.internal_type_not_found));
            return;
        }
        packOperationsToTransfer.clear();
        stockMovesToTransfer.clear();
        for (ErpRecord recordModel : mView.getRecords()) {
            addProductToMove(recordModel);
        }

        List<List> pickingMoveIds = new ArrayList<>();
        for (StockMove stockMove : stockMovesToTransfer) {
            StockMove stockMoveResult = new StockMove(stockMove);
            // Server 11+: the default source wins, then the last card's location. Destination
            // order: the default from loadDefaultPicking, the picking-type default, then the
            // chosen location. Older servers prefer the selection.
            if (ErpService.getInstance().isV11AndHigher()) {
                stockMoveResult.put("location_id",
                        defSrcLocation != 0 ? defSrcLocation : mPickingSourceLocation);
            } else {
                stockMoveResult.put("location_id",
                        mSourceLocation != null ? mSourceLocation.getId() : defSrcLocation);
            }
            stockMoveResult.put("picking_type_id", intTypeId.getKey());
            if (ErpService.getInstance().isV11AndHigher()) {
                if (defDestLocation != 0) {
                    stockMoveResult.put("location_dest_id", defDestLocation);
                } else if (destLocation != null) {
                    stockMoveResult.put("location_dest_id", destLocation.getKey());
                } else {
                    stockMoveResult.put("location_dest_id", mPickingDestinationLocation);
                }
            } else {
                if (mDestinationLocation != null) {
                    stockMoveResult.put("location_dest_id", mDestinationLocation.getId());
                } else if (destLocation != null) {
                    stockMoveResult.put("location_dest_id", destLocation.getKey());
                }
                if (mSourceLocation != null) {
                    stockMoveResult.put("location_id", mSourceLocation.getId());
                }
            }

            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                stockMoveResult.put("company_id", mWarehouse.getCompanyId().getKey());
            }
            // Each move is sent as a [0, false, values] entry in the picking's move list.
            pickingMoveIds.add(Arrays.asList(0, false, stockMoveResult));
        }
        if (pickingMoveIds.size() > 0) {
            ErpRecord stockPickingRecord = new ErpRecord();
            stockPickingRecord.put(StockPicking.getMoveIdsField(), pickingMoveIds);
            stockPickingRecord.put("picking_type_id", intTypeId.getKey());
            if (!ValueHelper.isEmpty(reference)) {
                stockPickingRecord.put("origin", reference);
            }
            // Server 11+ puts the selected source on the picking, else the loaded default; the
            // destination follows the same order as for the moves.
            if (ErpService.getInstance().isV11AndHigher()) {
                if (mSourceLocation != null) {
                    stockPickingRecord.put("location_id",
                            mSourceLocation.getId());
                } else if (defSrcLocation != 0) {
                    stockPickingRecord.put("location_id",
                            defSrcLocation);
                }
                if (defDestLocation != 0) {
                    stockPickingRecord.put("location_dest_id", defDestLocation);
                } else if (destLocation != null) {
                    stockPickingRecord.put("location_dest_id", destLocation.getKey());
                } else {
                    stockPickingRecord.put("location_dest_id", mPickingDestinationLocation);
                }
            } else {
                if (mDestinationLocation != null) {
                    stockPickingRecord.put("location_dest_id", mDestinationLocation.getId());
                } else if (destLocation != null) {
                    stockPickingRecord.put("location_dest_id", destLocation.getKey());
                }
                stockPickingRecord.put("location_id", mSourceLocation.getId());
            }

            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                stockPickingRecord.put("company_id", mWarehouse.getCompanyId().getKey());
            }

            mView.showLoading();

            // Servers from 14, except 17, get immediate_transfer set on the picking.
            if (ErpService.getInstance().isV14AndHigher() && !ErpService.getInstance().isV17()) {
                stockPickingRecord.put("immediate_transfer", Boolean.TRUE);
            }

            // After creation: a validating move confirms the picking first, while a save only
            // loads it back to add the move lines.
            repository.createPicking(stockPickingRecord, pickingId -> {
                AmplitudeAnalytics.INSTANCE.track("it_created");
                if (validate) {
                    confirmTransfer(pickingId, validate);
                } else {
                    loadStockPicking(pickingId, validate);
                }
            }, () -> {
                mView.showWrongToast(mView.getString(R.string.msg_error));
                mView.hideLoading();
            });
        }
    }

    /**
     * Server 11+ loads the picking to update its move lines; older servers assign pack operations
     * first.
     */
    private void confirmTransfer(ErpId pickingId, boolean validate) {
        repository.confirmTransfer(pickingId, () -> {
            if (ErpService.getInstance().isV11AndHigher()) {
                loadStockPicking(pickingId, validate);
            } else {
                assignPackOperations(pickingId, validate);
            }
        }, () -> {
            mView.hideLoading();
            mView.showWrongToast(mView.getString(R.string.transfer_confirmation_error));
        });
    }

    /**
     * Server 11+ validates here. That is the last step of a validating move after
     * updateStockMoveLine.
     */
    private void assignPackOperations(ErpId stockPickingId, boolean validate) {
        if (ErpService.getInstance().isV11AndHigher()) {
            validateTransfer(stockPickingId);
        } else {
            repository.assignPackOperation(stockPickingId,
                    () -> loadStockPicking(stockPickingId, validate),
                    mView::hideLoading);
        }
    }

    /**
     * The first callback runs after a successful validation; the message is built before onClear
     * empties the pack operations it reads. On server 14 the third callback cancels the picking,
     * and its result ends in onCancel either way.
     */
    private void validateTransfer(final ErpId pickingId) {
        repository.validateTransfer(pickingId, intTypeId.getKey(),
                () -> {
                    showTransferCompleteMessage();
                    mView.askForReviewGP();
                    onClear();
                },
                this::onCancel,
                () -> {
                    if (ErpService.getInstance().isV14()) {
                        mView.showLoading();
                        repository.cancelPicking(pickingId,
                                this::onCancel,
                                this::onCancel);
                    }
                }
        );
    }

    /**
     * Keeps the cards and the selection so the user can try again; only the built lists are
     * dropped.
     */
    private void onCancel() {
        packOperationsToTransfer.clear();
        stockMovesToTransfer.clear();
        mView.hideLoading();
    }

    /**
     * Full reset after a validated transfer: selection, locations, caches and cards.
     */
    private void onClear() {
        packOperationsToTransfer.clear();
        stockMovesToTransfer.clear();
        mDestinationLocation = null;
        mPickingDestinationLocation = null;
        mPickingSourceLocation = null;
        productData = null;
        mSourceLocation = null;
        mSourcePackage = null;
        mOwner = null;
        mLot = null;
        mView.hideLoading();
        currentQty = null;
        appliedProductsCache.clear();
        initialLocationsForProducts.clear();
        clearList();
        updateScreenData();
    }

    /**
     * More than one pack operation names only the destination; exactly one, with both locations
     * known, also names the product and the source.
     */
    private void showTransferCompleteMessage() {
        String completeMessage = mView.getFormatString(R.string.transfer_complete);
        if (packOperationsToTransfer.size() > 1) {
            completeMessage = mView.getFormatString(R.string.internal_transfer_multi_complete, mDestinationLocation.getName());
        } else if (packOperationsToTransfer.size() == 1 &&
                mSourceLocation != null &&
                mDestinationLocation != null) {
            completeMessage = mView.getFormatString(R.string.internal_transfer_complete,
                    packOperationsToTransfer.get(0).getProductName(),
                    mSourceLocation.getName(), mDestinationLocation.getName());
        }
        mView.showToastLong(completeMessage);
    }

    private void loadStockPicking(ErpId pickingId, boolean validate) {
        repository.loadStockPicking(pickingId,
                stockPicking -> loadStockMove(stockPicking, pickingId, validate),
                mView::hideLoading);
    }

    /**
     * Reads the moves listed on the created picking; an empty result ends the flow with an error
     * toast.
     */
    private void loadStockMove(StockPicking stockPicking, ErpId pickingId, boolean validate) {
        repository.loadStockMove(stockPicking.getMoveLinesIds(),
                stockMoves -> {
                    if (!stockMoves.isEmpty()) {
                        updateStockMoveLine(stockPicking, stockMoves, pickingId, validate);
                    } else {
                        mView.hideLoading();
                        mView.showWrongToast(mView.getString(R.string.toast_error));
                    }
                }, mView::hideLoading);
    }

    /**
     * On server 17+ the existing move lines are updated; older servers create lines from the pack
     * operations. Saving ends with a toast and a back press, and validating moves on to
     * assignPackOperations.
     */
    private void updateStockMoveLine(StockPicking stockPicking, List<StockMove> stockMoves, ErpId pickingId,
                                     boolean validate) {
        List<OE2ManyUpdateOperation> moveLinesOperations;

        if (ErpService.getInstance().isV17AndHigher()) {
            moveLinesOperations = getMoveLineUpdates(stockMoves, pickingId);
        } else {
            moveLinesOperations = getMoveLineCreates(stockMoves, pickingId, validate);
        }

        Runnable callback = () -> {
            if (validate) {
                assignPackOperations(pickingId, true);
            } else {
                mView.hideLoading();
                mView.showToast(mView.getString(R.string.transfer_saved));
                stockMovesToTransfer.clear();
                mView.onBackPress();
            }
        };

        // No operations to send, so the next step runs without a server update.
        if (moveLinesOperations.isEmpty()) {
            callback.run();
            return;
        }

        ErpRecord updateRecord = new ErpRecord();
        updateRecord.put(StockPicking.getMoveIdsField(), moveLinesOperations);
        repository.updateStockPicking(stockPicking.getId(),
                updateRecord, callback, mView::hideLoading);
    }

    /**
     * For each move with lines, keeps as many lines as there are cards for its product and deletes
     * the rest. Example: 4 lines and 3 cards give 3 updates with the picking and destination, plus
     * 1 delete.
     */
    @NonNull
    private List<OE2ManyUpdateOperation> getMoveLineUpdates(
            @NonNull final List<StockMove> moves, @NonNull final ErpId stockPickingId) {
        final List<OE2ManyUpdateOperation> moveLinesOperations = new ArrayList<>();

        for (final StockMove stockMove : moves) {
            final List<ErpId> moveLineIds = stockMove.getMoveLinesIds();

            if (!ValueHelper.isEmpty(moveLineIds)) {
                final int scannedQuantity = countScannedCards(stockMove);
                final List<Object> moveLineUpdateOperations = new ArrayList<>();

                for (final ErpId moveLineId : moveLineIds) {
                    if (moveLineUpdateOperations.size() < scannedQuantity) {
                        ErpRecord updateableRecord = new ErpRecord();
                        updateableRecord.put("picking_id", stockPickingId);
                        updateableRecord.put("location_dest_id", getDestinationLocation());
                        moveLineUpdateOperations.add(new OE2ManyUpdateOperation(moveLineId, updateableRecord));
                    } else {
                        moveLineUpdateOperations.add(new OE2ManyDeleteOperation(moveLineId));
                    }
                }

                moveLinesOperations.add(new OE2ManyUpdateOperation(
                        stockMove.getId(),
                        new ErpRecord("move_line_ids", moveLineUpdateOperations)));
            }
        }

        return moveLinesOperations;
    }

    /**
     * Counts the pack operations, one per card, whose product equals the move's product.
     */
    private int countScannedCards(final StockMove moveItem) {
        int quantity = 0;

        for (final PackOperation op : packOperationsToTransfer) {
            if (ValueHelper.eq(moveItem.getProduct(), op.getErpIdValue("product_id"))) {
                ++quantity;
            }
        }

        return quantity;
    }

    /**
     * Creates one move line per pack operation of the move's product, changing the operation
     * itself. When saving without validation on servers below 14, the done quantity is set to 0.
     */
    private List<OE2ManyUpdateOperation> getMoveLineCreates(
            List<StockMove> stockMoves, ErpId pickingId, boolean validate) {
        List<OE2ManyUpdateOperation> moveLinesOperations = new ArrayList<>();
        for (StockMove stockMove : stockMoves) {
            List<Object> moveLineUpdateOperations = new ArrayList<>();
            for (PackOperation operation : packOperationsToTransfer) {
                if (stockMove.getProduct().getKey().equals(operation.get("product_id"))) {
                    if (!validate && !ErpService.getInstance().isV14AndHigher()) {
                        operation.put(PackOperation.getFieldDoneQty(), 0);
                    }
                    operation.put("location_dest_id", getDestinationLocation());
                    operation.put("picking_id", pickingId);
                    moveLineUpdateOperations.add(new OE2ManyCreateOperation(operation));
                }
            }
            if (!moveLineUpdateOperations.isEmpty()) {
                moveLinesOperations.add(new OE2ManyUpdateOperation(
                        stockMove.getId(), new ErpRecord("move_line_ids", moveLineUpdateOperations)));
            }
        }
        return moveLinesOperations;
    }

    /**
     * Chosen destination first, then the picking-type default, then defDestLocation, which is
     * still 0 when not loaded.
     */
    private Object getDestinationLocation() {
        if (mDestinationLocation != null)
            return mDestinationLocation.getId();
        else if (destLocation != null)
            return destLocation.getKey();

        return defDestLocation;
    }

    /**
     * Must run before moving: it sets the company used by the domains and the internal type that
     * confirmMove requires.
     */
    public void applyWarehouse(Warehouse data) {
        mWarehouse = data;
        intTypeId = mWarehouse.getInternalType();
        if (!ValueHelper.isEmpty(intTypeId)) {
            loadDefaultPicking(intTypeId.getKey());
        }
    }

    /**
     * The one loaded value becomes both the default source and the default destination; a failure
     * leaves both at 0.
     */
    private void loadDefaultPicking(ErpId warehouseId) {
        repository.getDefaultStockPicking(warehouseId, warehouseSrc -> {
            defDestLocation = warehouseSrc;
            defSrcLocation = warehouseSrc;
        }, () -> {
        });
    }

    /**
     * Asks before leaving when a product and a source are selected or there is more than one card;
     * the back press is always consumed.
     */
    public boolean onBackPressed() {
        if ((productData != null && mSourceLocation != null) || mView.getRecords().size() > 1) {
            askToSaveTransfer();
        } else {
            mView.onBackPress();
        }

        return true;
    }

    /**
     * Tries to use a barcode as a count for what is already on screen. It returns true when the
     * barcode was used, or ignored on purpose; false leaves it unhandled.
     */
    public boolean onHandleScannedCode(String barcode) {
        // Resetting these flags makes plain scans count lot increments again.
        isHIBCCode = false;
        isGS1Code = false;
        if (ValueHelper.isEmpty(barcode) /*Empty Barcode*/) {
            return false;
        }
        if (productData != null && !productData.isSerialTracking()
                /*A current product without serial tracking: its qty can be increased*/) {
            // Example: a barcode matching two of the product's codes adds 2. Tracked products that
            // are counted by lot scans swallow the scan without a change.
            int count = ErpRecordExtensionsKt.countCodeMatches(productData, barcode);
            if (count > 0) {
                if (productData.isProductTracking() && isIncrementByScanningLot()) {
                    return true;
                }
                if (incrementQtyOfProduct(productData.getId(), count)) {
                    mView.expectedBarcodeScan();
                }
                return true;
            }
        }

        List<ErpRecord> cards = mView.getRecords();
        if (!ValueHelper.isEmpty(cards)) {
            // Next, a barcode matching the lot name of any card: serials are applied again through
            // applyLotOrSerial, and lots add the match count when lot increments are on.
            for (final ErpRecord card : cards) {
                Object lotObj = card.get(StockProductionLot.getModel());

                if (lotObj instanceof ErpRecord) {
                    ErpRecord lot = (ErpRecord) lotObj;
                    if (ErpRecordExtensionsKt.countCodeMatchesInName(lot, barcode) > 0) {
                        int quantity = ErpRecordExtensionsKt.countCodeMatchesInName(lot, barcode);
                        if (quantity > 0) {
                            String tracking = card.getStringValue("tracking");

                            if ("serial".equals(tracking)) {
                                applyLotOrSerial(new StockProductionLot(lot));
                            } else if (isIncrementByScanningLot() && incrementQtyOfProductByLot(new StockProductionLot(lot), quantity)) {
                                mView.expectedBarcodeScan();
                            }

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean handleQtyChange(String key) {
        return handleQtyChange(key, false);
    }

    /**
     * Accepts a single digit and builds the typed quantity from it. Example: 1 then 2 gives "12"
     * and quantity 12.0; after "0", pressing 5 gives "5". Exceeding the plan is checked only for
     * digits that came through the scanner.
     */
    public boolean handleQtyChange(String key, boolean checkExceeding) {
        if (productData == null || !ValueHelper.isNumeric(key) || key.length() > 1) {
            return false;
        }
        if (ValueHelper.isEmpty(currentQty) || currentQty.equals("0")) {
            currentQty = key;
        } else {
            currentQty += key;
        }

        ErpRecord record = mView.updateQuantity(productData.getId(), Float.parseFloat(currentQty), currentQty);

        if (checkExceeding) {
            checkScannedMoreThanPlannedRecord(record);
        }

        return true;
    }

    /**
     * Backspace for the typed quantity. Example: "12." becomes "12", and "7" becomes "0".
     */
    public boolean removeLastPressedQty() {
        if (productData != null && !ValueHelper.isEmpty(currentQty)) {
            currentQty = currentQty.length() == 1
                    ? "0"
                    : currentQty.substring(0, currentQty.length() - 1);
            mView.updateQuantity(productData.getId(), Float.parseFloat(currentQty), currentQty);
            return true;
        }

        return false;
    }

    /**
     * Adds one decimal point after at least one digit. Float.parseFloat reads "12." as 12.0, so
     * the card keeps its value until more digits follow.
     */
    public boolean decimalPressedQty() {
        if (productData == null || ValueHelper.isEmpty(currentQty) || currentQty.contains(".")) {
            return false;
        }

        currentQty = currentQty + ".";
        mView.updateQuantity(productData.getId(), Float.parseFloat(currentQty), currentQty);
        return true;
    }

    /**
     * Reloads the selection from the first card, plus the location quants for tracked products
     * when lot-for-location is on.
     */
    public void updateCurrentCardData() {
        updateCurrentFields(getCurrentCardData());
        if (productData != null && productData.isProductTracking() && settings.isLotForLocation()) {
            loadQuantsForOneLocation();
        }
    }

    /**
     * Reads the first card. The casts expect the location, lot, owner and package entries to be
     * stored as their model types. With no cards, every part is null.
     */
    private InternalTransferCardData getCurrentCardData() {
        ProductVariant productData = null;
        StockLocation sourceLocation = null;
        StockProductionLot lot = null;
        Customer customer = null;
        StockQuantPackage sourcePackage = null;
        if (!mView.getRecords().isEmpty() && mView.getRecords().get(0) != null) {
            productData = new ProductVariant(mView.getRecords().get(0));
            sourceLocation = mView.getRecords().get(0).get("stock.location") != null ?
                    new StockLocation((StockLocation) mView.getRecords().get(0).get("stock.location"))
                    : null;
            lot = mView.getRecords().get(0).get(StockProductionLot.getModel()) != null ?
                    new StockProductionLot((StockProductionLot) mView.getRecords().get(0).get(StockProductionLot.getModel()))
                    : null;
            customer = mView.getRecords().get(0).get("res.partner") != null ?
                    new Customer((Customer) mView.getRecords().get(0).get("res.partner"))
                    : null;
            sourcePackage = mView.getRecords().get(0).get(StockQuantPackage.getModel()) != null ?
                    new StockQuantPackage((StockQuantPackage) mView.getRecords().get(0).get(StockQuantPackage.getModel()))
                    : null;
        }

        return new InternalTransferCardData(productData, sourceLocation, lot, customer, sourcePackage);
    }

    /**
     * Allows locations of the warehouse company and locations without a company.
     */
    public Object[] getDomainForLocation() {
        List<Serializable> domain = new ArrayList<>();
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), Boolean.FALSE)));
        }
        return domain.toArray();
    }

    /**
     * Server 13+ filters lots by their own company; older servers filter by the company of the
     * lot's product.
     */
    public Object[] getDomainForNewLot() {
        List<Serializable> domain = new ArrayList<>();
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            if (ErpService.getInstance().isV13AndHigher()) {
                domain.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), Boolean.FALSE)));
            } else {
                domain.add(OEDomain.in("product_id.company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), Boolean.FALSE)));
            }
        }
        return domain.toArray();
    }

    /**
     * Creating a package from a scanned name needs the package button, creation rights in the
     * settings and at least one card to pack.
     */
    private boolean allowCreateDestinationPackage() {
        return settings != null
                && settings.isPackageButtonVisible()
                && settings.isAllowCreatingPackages()
                && !ValueHelper.isEmpty(mView.getRecords());
    }

    public boolean putInPackAvailable() {
        return settings != null && settings.isPackageButtonVisible() && !ValueHelper.isEmpty(mView.getRecords());
    }

    /**
     * True only when move-more is on and the card quantity exceeds the available quantity.
     * Example: available 4 and quantity 5 notify the view and return true. With move-more off,
     * canSetProductCount has already blocked that case.
     */
    private boolean checkScannedMoreThanPlannedRecord(@Nullable final ErpRecord record) {
        final InternalTransferSettings settings = this.settings;

        if (settings == null || record == null) {
            return false;
        }

        final Float quantity = record.getFloatValue("product_quantity", null);
        final Float availableQuantity = record.getFloatValue("available_quantity", null);

        if (quantity == null || availableQuantity == null) {
            return false;
        }

        if (quantity > availableQuantity && settings.isAllowMoveMore()) {
            mView.scannedMoreThanPlanned();
            return true;
        }

        return false;
    }

    /**
     * Lot scans add to counts only for plain barcodes, and only when the view setting is on.
     */
    private boolean isIncrementByScanningLot() {
        return !isGS1Code && !isHIBCCode && mView.isIncrementByScanningLot();
    }
}
