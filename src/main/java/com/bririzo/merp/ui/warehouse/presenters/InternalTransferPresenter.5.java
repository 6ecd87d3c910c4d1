package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.DoubleStream;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.ContainerType;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class InternalTransferPresenter {
    private final InternalTransferView mView;
    private final InternalTransferRepository mRepository;
    private InternalTransferSettings mSettings;
    private StockLocation mSourceLocation;
    private ProductVariant mProductData;
    private Warehouse mWarehouse;
    private Customer mCustomer;
    private StockLocation mDestinationLocation;
    private StockProductionLot mLot;
    private StockQuantPackage mDestPackage;
    private StockQuantPackage mSrcPackage;
    private StockQuantPackage mSrcContainer;
    private String mSrcPackageChain;
    private ErpId mSrcPackageChainId;
    private StockQuantPackage mDestContainer;
    private ErpId mPackageInDestContainer;
    private boolean isForceAvailability;
    private boolean destinationLocationFromDestinationPackage = false;
    private final List<ErpId> mDestPackageChain = new ArrayList<>();
    private final List<String> mDestPackageChainNames = new ArrayList<>();
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();

    private List<StockProductionLot> mSNsList = new ArrayList<>();
    private boolean useExistingLots;
    private boolean createLots;

    private List<StockQuantity> resultQuant = new ArrayList<>();
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    private float allAvailableQuants = 0;

    private boolean hasAvailableQuantsWithPackage = false;
    private boolean hasAvailableQuantsWithLot = false;
    private boolean hasAvailableQuantsWithOwner = false;
    private boolean keyboardWasHidden;
    private Runnable productApplyHandler = null;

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
     * Fires one or two quant queries and continues only after every started query has answered.
     * The holders start as null to mean "not answered yet", while an empty Optional means
     * "answered with nothing or failed", so a failed query still lets the screen move on.
     */
    private void getAvailableQty(Runnable success) {
        mView.showLoading();
        AtomicReference<Optional<List<StockQuantity>>> filteredQuants = new AtomicReference<>();
        AtomicReference<Optional<List<StockQuantity>>> allQuants = new AtomicReference<>();

        // Runs after each request; proceeds only once both results are in
        Runnable onLoaded = () -> {
            hasAvailableQuantsWithPackage = false;
            hasAvailableQuantsWithLot = false;
            hasAvailableQuantsWithOwner = false;
            // Runs once per answer, so the first of two answers returns here and only the second
            // goes on to process results, run the callback and hide the loading indicator.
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

        // && binds tighter than ||, so the filtered query is sent only when a visible package or
        // owner picker is still unset, or tracking applies and either no lot or no serial list is
        // chosen.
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
                // Matches quants of the warehouse's company and also quants with no company
                // (false).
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
            // Set before the second query starts, so onLoaded needs only the all-quants answer in
            // this branch.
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
     * Keeps only positive quants, then derives totals. Reserved is the difference: with a total of
     * 15 and 11 available, reserved is 4. Both values are rounded to 3 decimals.
     */
    private void processAvailableQuants(List<StockQuantity> quantities) {
        List<StockQuantity> positiveQuantities = Stream.of(quantities)
                .filter(q -> q.getQuantity() > 0)
                .toList();
        resultQuant = new ArrayList<>();
        if (!ValueHelper.isEmpty(positiveQuantities)) {
            allAvailableQuants = 0;
            // From v11 the free amount is quantity minus reserved quantity on every quant; before
            // that, only quants without a reservation count, at full quantity. The stream is lazy
            // and is summed only when a product is set.
            DoubleStream availableQuanQty = isV11andHigher()
                    ? Stream.of(positiveQuantities).mapToDouble(q -> q.getQuantity() - q.getReservedQuantity())
                    : Stream.of(positiveQuantities).filter(i -> i.getReservationId() == null).mapToDouble(StockQuantity::getQuantity);
            // quantsForOneLocation is replaced only when lot-per-location is on and no lot is
            // chosen; otherwise it keeps its previous list.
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
        // Runs after the product's available and reserved amounts are set, and before autofill and
        // the screen refresh.
        if (productApplyHandler != null) {
            productApplyHandler.run();
        }
        if (mProductData != null && mSourceLocation != null && mSettings.isAutofillItemQuantity()) {
            setItemsCount(mProductData.getAvailableQty());
        }
        updateScreenData();
    }

    /**
     * Compares the entered quantity with the sum of matching quants. A failed query reports false,
     * so it counts as not enough.
     */
    private void checkAvailability(Consumer<Boolean> action) {
        mView.showLoading();
        List<Object[]> criteria = new ArrayList<>();
        // In package move mode no product, lot or owner=false filter is added, so the whole
        // package content at the source counts.
        if (!isPackageMoveMode()) {
            criteria.add(OEDomain.eq("product_id", mProductData != null ? mProductData.getId() : false));
            if (!ValueHelper.isEmpty(mSNsList)) {
                criteria.add(OEDomain.in("lot_id", Stream.of(mSNsList).map(StockProductionLot::getId).toList()));
            } else if (mLot != null) {
                criteria.add(OEDomain.eq("lot_id", mLot.getId()));
            } else {
                // With no lot or serials chosen, only quants without a lot count.
                criteria.add(OEDomain.eq("lot_id", false));
            }
        }
        criteria.add(OEDomain.eq("location_id", mSourceLocation != null ? mSourceLocation.getId() : false));
        // false here restricts to quants outside any package.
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
     * Sets each button from the current selection. refreshEnable runs near the end, so its enable
     * states override the ones set earlier in this method.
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
        // The lot button shows either when existing lots are used for a tracked product, or when
        // lots can be created for a lot or serial product.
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
        if (!mSNsList.isEmpty()) {
            String title = "";
            // Each name is prepended, so the list shows in reverse: [A, B, C] becomes "C\nB\nA".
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
                    // From v14 the expiry line uses the best-before label; earlier versions use
                    // end of life.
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
        // Must run before the source package title below, since it resets or fills the chain name
        // that the title uses.
        loadSrcPackageIfNeeded();
        if (mSrcPackage != null) {
            mView.setTitleSrcPackageBtn(StockQuantPackage.formatPackageChain(getSrcPackageName()));
        } else {
            mView.resetSrcPackageBtn();
        }
        if (mDestPackage != null) {
            mView.setTitleDestPackageBtn(StockQuantPackage.formatPackageChain(getDestPackageName()));
        } else {
            // Clearing the destination chain when no destination package is set keeps a stale
            // container from being shown by updateDestContainerButton.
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

    private String getDestPackageName() {
        if (mDestPackageChainNames.isEmpty()) {
            return mDestPackage.getDisplayName();
        }
        StringBuilder result = new StringBuilder();
        // Joins the stored names from the last entry to the first: ["a", "b", "c"] gives "c > b >
        // a".
        for (int i = mDestPackageChainNames.size() - 1; i >= 0; i--) {
            result.append(mDestPackageChainNames.get(i));
            if (i > 0) {
                result.append(" > ");
            }
        }
        return result.toString();
    }

    /**
     * Called on every screen refresh. The id check stops the refresh triggered by the response
     * from sending the same request again. Until a response arrives, the container is taken from
     * the selected package itself, and the title falls back to its display name.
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

    private void refreshEnable() {
        // The source location stays editable only until it is set together with a product or a
        // source package.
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
        if (mSourceLocation != null && (mSrcPackage != null || mProductData != null)
                    && (mDestPackage == null || mDestinationLocation == null || !destinationLocationFromDestinationPackage)) {
            mView.setEnabledDestLocationBtn(true);
        } else {
            mView.setEnabledDestLocationBtn(false);
            if (mSourceLocation != null && (mSrcPackage != null || mProductData != null)) {
                mView.setEnabledDestPackageBtn(true);
            }
        }

        // Package move mode hides the product and dest package inputs and fixes the count at 1.
        // The numpad state is recorded before it is hidden. The early return skips the dest
        // package visibility below.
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

    /**
     * A whole package is moved when both locations and a source package are set and no product is
     * chosen.
     */
    private boolean isPackageMoveMode() {
        return mSourceLocation != null && mDestinationLocation != null && mProductData == null && mSrcPackage != null;
    }

    private void updateMoveButton() {
        // A package move needs no quantity. Otherwise the quantity must be positive, and may
        // exceed the available amount only when moving more is allowed.
        boolean enable = (mSourceLocation != null || mSrcPackage != null) && (mProductData != null || mSrcPackage != null) && mDestinationLocation != null
                && (getQTY() > 0 || mSrcPackage != null && mDestinationLocation != null)
                && (mSettings.isAllowMoveMore() || !checkIncorrectCount());

        if (isProductTracking()) {
            // Serial products need a serial list or a lot. Lot products need a lot.
            if (trackingBy("serial")) {
                enable = enable && (!ValueHelper.isEmpty(mSNsList) || mLot != null);
            } else if (trackingBy("lot")) {
                enable = enable && mLot != null;
            }
        }
        mView.setConfirmEnabled(enable);
    }

    private float getQTY() {
        float qty = mView.getItemsCount();
        // Without a decimal keypad, amounts below 1 count as 0; for example 0.5 gives 0.
        return qty < 1 && !mView.isDecimalNumPadEnabled() ? 0f : qty;
    }

    public boolean isUseLotExpirationDate() {
        // From v14 the product's use_expiration_date flag decides. Earlier, lot tracking alone
        // does.
        return ErpService.getInstance().isV14() ? (mProductData != null && mProductData.getBooleanValue("use_expiration_date")) : trackingBy("lot");
    }

    private boolean trackingBy(String by) {
        return mProductData != null && mProductData.getTracking() != null && mProductData.getTracking().equals(by);
    }

    public boolean isProductTracking() {
        // Tracking counts here only when existing lots are used.
        return useExistingLots && (trackingBy("serial") || trackingBy("lot"));

    }

    public boolean isSourcePackage() {
        return mSrcPackage != null && mSourceLocation != null ? true : false;
    }

    private void askConfirmIncorrectCount(boolean popBackStack) {
        String msg = mSourceLocation != null ? mSourceLocation.getName() : "";
        mView.showConfirmDialog(R.string.transfer_more_qty_than_available,
                mView.getFormatString(R.string.transfer_more_qty_than_available_mess, msg),
                () -> {
                    // Once the user confirms, the availability override is set and the move is
                    // started again.
                    isForceAvailability = true;
                    startToMove(popBackStack);
                });
    }

    private void startToMove(boolean popBackStack) {
        // The destination container chain is completed before the move is confirmed.
        Runnable runnable = () -> completeDestinationContainerChain(() -> confirmMove(popBackStack));
        // When moving more than available is allowed, the server availability check is skipped.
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

}
