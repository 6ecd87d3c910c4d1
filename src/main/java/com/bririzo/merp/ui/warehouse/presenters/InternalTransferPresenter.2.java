package com.bririzo.merp.ui.warehouse.presenters;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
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
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class InternalTransferPresenter {

    private final InternalTransferRepository mRepository;
    private final InternalTransferView mView;
    private InternalTransferSettings mSettings;

    private ProductVariant mProductData;
    private Warehouse mWarehouse;
    private StockLocation mSourceLocation;
    private StockProductionLot mLot;
    private List<StockProductionLot> mSNsList = new ArrayList<>();
    private Customer mCustomer;
    private StockQuantPackage mSrcPackage;
    private StockLocation mDestinationLocation;
    private StockQuantPackage mDestPackage;
    private UnitOfMeasure currentUom;
    private List<StockQuantity> resultQuant = new ArrayList<>();
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    private float allAvailableQuants = 0;

    private boolean hasAvailableQuantsWithPackage = false;
    private boolean hasAvailableQuantsWithLot = false;
    private boolean hasAvailableQuantsWithOwner = false;

    private Runnable productApplyHandler = null;

    private boolean destinationLocationFromDestinationPackage = false;

    /**
     * An empty name is replaced by the server default before the package is created. hideLoading
     * only covers a failed default-name request, because createPackage hides loading itself.
     */
    public void createPackageWithName(String name) {
        if (ValueHelper.isEmpty(name)) {
            mView.showLoading();
            mRepository.getDefaultPackageName(this::createPackage, mView::hideLoading);
        } else {
            createPackage(name);
        }
    }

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
     * As with packages, an empty lot name is replaced by the server default first.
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

    private void verifyDecimal() {
        mView.showLoading();
        loadAdditionalBarcodes(() ->
                mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(),
                        this::processUnitOfMeasure, mView::hideLoading)
        );
    }

    /**
     * Only refreshes the keypad mode. No loading is shown and a failed request is ignored.
     */
    private void verifyDecimalOnly() {
        mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(),
                uom -> mView.setDecimalNumPadEnabled(uom.getRounding() < 1), () -> {});
    }

    /**
     * The onFinish callback is also the failure callback, so the chain continues even if extra
     * barcodes cannot be loaded.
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
     * A rejected count leaves the view unchanged and returns true. An accepted count takes its
     * result from checkScannedMore.
     */
    private boolean setItemsCount(float count) {
        if (canSetItemsCount(count)) {
            mView.setItemsCount(count);
            return checkScannedMore();
        }
        return true;
    }

    private boolean canSetItemsCount(float count) {
        if (mProductData == null || mSourceLocation == null || mSettings == null
                || mSettings.isAllowMoveMore()) {
            return true;
        }
        float available = mProductData.getAvailableQty();
        // The warning depends on why the count is too high. No quants anywhere means the product
        // is missing. Stock that exists but has nothing available means it is reserved elsewhere.
        // Otherwise the count is simply above what is available.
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

    private void processUnitOfMeasure(UnitOfMeasure uom) {
        // A rounding below 1 (for example 0.01) allows fractional quantities, so the decimal
        // keypad is enabled. A rounding of 1 keeps input to whole units.
        mView.setDecimalNumPadEnabled(uom.getRounding() < 1);
        currentUom = uom;
        searchAvailableFromQuants(false, true);
        getInitialLocationsForProduct();
    }

    private void searchAvailableFromQuants2(Runnable onAfterFinish) {
        searchAvailableFromQuants(false, false, true, onAfterFinish);
    }

    private void searchAvailableFromQuants(boolean isSearchForDest) {
        searchAvailableFromQuants(isSearchForDest, false);
    }

    private void searchAvailableFromQuants(boolean isSearchForDest, boolean isAfterProductScan) {
        searchAvailableFromQuants(isSearchForDest, isAfterProductScan, false, null);
    }

    private void showProductMissingWarning() {
        // if source location not defined
        if (mSourceLocation == null) {
            return;
        }

        // One slot each for package, owner and lot. The number filled picks the matching message,
        // and an empty list falls back to the generic warning.
        List<String> missingScanCodes = new ArrayList<>(3);
        if (mSrcPackage == null && hasAvailableQuantsWithPackage) {
            missingScanCodes.add(mView.getString(R.string.label_package));
        }
        if (mCustomer == null && hasAvailableQuantsWithOwner) {
            missingScanCodes.add(mView.getString(R.string.label_owner));
        }
        // Lot/serial is requested only for tracked products with neither a lot nor any serial
        // numbers scanned, and only if some quant here carries a lot.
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

    private void searchAvailableFromQuants(boolean isSearchForDest, boolean isAfterProductScan,
                                           boolean checkLotOrPackage, Runnable onAfterFinish) {
        if (mProductData == null) {
            mView.showSnackbar(R.string.putaway_scan_product_first);
            return;
        }

        // Without source autofill, a source search only refreshes the available quantity and warns
        // when nothing can be moved. No location is chosen.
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

        // A destination is chosen relative to the source, so a source must be set first.
        if (isSearchForDest && mSourceLocation == null) {
            mView.showSnackbar(R.string.toast_transfer_no_source);
            return;
        }

        List<Object[]> quantsSearchDomain = Arrays.asList(
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        );
        mView.showLoading();
        // On V13 servers, a destination search goes through quants with putaway rules instead of
        // the plain quant list.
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
            // The two references act as a join for the two parallel loads. Null means that
            // response has not arrived yet, and Optional.empty() means it finished with nothing to
            // use. onAllLoad runs after every callback but only proceeds once both slots are
            // filled.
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

            // A destination search needs no availability data, so that slot is pre-filled. The
            // early return stops the shared quant load below from being issued a second time.
            if (isSearchForDest) {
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
                // The availability lookup runs only while a field the user could still scan is
                // empty. Because && binds tighter than ||, the lot/serial clause counts only for
                // tracked products. When the lookup is skipped, its slot is filled with empty
                // straight away so the join waits on the quant load alone.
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
                        // Matching company_id against both the warehouse company and false also
                        // picks up quants with no company set.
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
                    availableFromResult.set(Optional.empty());
                }
            }

            // The follow-up variant narrows the domain to the scanned lot or package.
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

    private void getInitialLocationsForProduct() {
        List<Object[]> domain = Arrays.asList(
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        // A failed request here is ignored, and the initial items are simply not set.
        mRepository.loadQuants(domain, this::setInitialItemsForLocation, () -> {});
    }

    private void loadQuantsPutaway(List<Object[]> quantsSearchDomain,
                                   BiConsumer<List<StockQuantity>, List<StockPutawayRule>> onAfterFinish,
                                   Runnable onAfterFinishAll) {
        mRepository.loadQuants(quantsSearchDomain, quants -> {
            // Lot ids are de-duplicated so each lot is fetched once. Its expiration date is then
            // copied onto every quant carrying that lot.
            List<ErpId> lotIds = Stream.of(quants)
                    .map(StockQuantity::getLot)
                    .withoutNulls()
                    .map(ErpIdPair::getKey)
                    .distinct()
                    .toList();
            // Any failure in this chain ends at onAfterFinishAll, so loading is hidden even when
            // rules never arrive.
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

    private boolean processQuantsForLocation(List<StockQuantity> quants,
                                             boolean isSearchForDest, boolean isAfterProductScan) {
        // With no quants at all, the available quantity and owner are cleared. The apply handler
        // and screen refresh still run, but false is returned so the caller's follow-up is
        // skipped.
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

        // Only quants with a positive quantity count as stock that can be moved.
        List<StockQuantity> filteredQuants = Stream.of(quants)
                .filter(q -> q.getQuantity() > 0)
                .toList();

        setInitialItemsForLocation(filteredQuants);

        // With a known source and a source-side search, processing is limited to that one
        // location.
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

        // resultQuant keeps one quant per distinct location, owner, package and lot combination.
        // Later quants with the same combination are skipped. The dialog index is read straight
        // into resultQuant, so locationNames must stay in step with it.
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

        Consumer<StockQuantity> processQuantConsumer = quant -> {
            if (isSearchForDest) {
                mDestinationLocation = new StockLocation(quant.getLocation());
                // This location came from a quant, not from the scanned destination package.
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
                allAvailableQuants = quant.getAllQuantForLocation();
                // Without a lot, the quants at this location are kept so a lot can be chosen among
                // them later.
                if (mSettings.isLotForLocation() && mLot == null) {
                    quantsForOneLocation = Stream.of(filteredQuants)
                            .filter(q -> ValueHelper.eq(q.getLocation(), quant.getLocation()))
                            .toList();
                }
                // Owner, package and lot are replaced by the chosen quant's values, including
                // clearing them when the quant has none.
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
        // The user picks a quant when it spans several locations, and always for a destination
        // search. Otherwise the single entry is applied directly. Returning true lets the caller
        // run its follow-up.
        if (locationNames.size() > 1 || isSearchForDest) {
            mView.showChooseRecordDialog(locationNames, R.string.many_places,
                    index -> processQuantConsumer.accept(resultQuant.get(index)), this::updateScreenData);
            return true;
        }

        processQuantConsumer.accept(resultQuant.get(0));
        return true;
    }

}
