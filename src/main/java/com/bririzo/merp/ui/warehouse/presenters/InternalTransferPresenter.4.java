package com.bririzo.merp.ui.warehouse.presenters;
import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ContainerType;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.ui.warehouse.util.LocationType;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalTransferPresenter {

    private final InternalTransferView mView;
    private final InternalTransferRepository mRepository;
    private InternalTransferSettings mSettings;
    private Warehouse mWarehouse;
    private ProductVariant mProductData;
    private StockLocation mSourceLocation;
    private StockProductionLot mLot;
    private StockQuantPackage mSrcPackage;
    private StockQuantPackage mDestContainer; // outermost known container of the destination package
    private StockQuantPackage mDestPackage; // lowest level
    private final List<ErpId> mDestPackageChain = new ArrayList<>(); // [destination package, its container, ...]
    private final List<String> mDestPackageChainNames = new ArrayList<>(); // ^^^ same with package names
    private List<StockProductionLot> mSNsList = new ArrayList<>();
    private StockLocation mDestinationLocation;
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    private List<StockQuantity> quantsForPackage = new ArrayList<>();
    private Customer mCustomer;
    private ErpIdPair intTypeId;
    private StockMove stockMoveToTransfer;
    private ErpId mPackageInDestContainer;
    /**
     * Maps a package id to the container chosen for it on this screen. These entries are looked up
     * before the container the server reports. Insertion order is kept.
     */
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();

    /**
     * Does nothing unless both a destination package and a container are known. The container is
     * dropped from the pending map both as a key and wherever it appears as a value, so the chain
     * is not rebuilt through a deleted container.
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
     * After the container link is written, the destination package is reloaded so the chain and
     * names are rebuilt from the server.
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
     * Only runs when there is a destination package and containers are supported. The reply is
     * applied only if the destination package is still the same one, so a late reply for a package
     * the user has since replaced is dropped.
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
     * Rebuilds the chain from scratch each time. It starts as [package, first container] and then
     * grows outward one container per step. Without a container, the chain stays empty and
     * mPackageInDestContainer is null.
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
            // Only the package id is seeded here. loadOuterContainer adds the current container id
            // itself, so a repeated id ends the walk.
            Set<ErpId> visitedIds = new HashSet<>();
            visitedIds.add(mDestPackage.getId());
            loadOuterContainer(visitedIds);
        }
    }

    /**
     * Walks outward one level per call, and mDestContainer ends up as the outermost container
     * found. A pending container is used without a server call. A server reply is ignored if
     * mDestContainer has moved on, so parallel walks do not mix levels.
     */
    private void loadOuterContainer(Set<ErpId> visitedIds) {
        ErpId containerId = mDestContainer.getId();
        // stop on cycles
        if (!visitedIds.add(containerId)) {
            return;
        }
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
     * The parameters shadow the fields of the same names. Returns false when the container is
     * already in the chain, a second guard against cycles. Example: chain [P, C1], and C1 reported
     * inside P gives false, so the walk stops.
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
     * A locally chosen container wins over the server value. Returns null when containers are not
     * supported.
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

    public void editDestinationContainer() {
        if (mDestContainer == null) {
            return;
        }
        Events.eventInternalTransfer("manage_dest_container_dialog");
        mView.showEditPackageDialog(mView.getFormatString(R.string.manage_package, mDestContainer.getName()),
                this::clearDestinationContainer, this::deleteDestinationContainer);
    }

    private void addLogNote(ErpId pickingId, String note) {
        // Empty notes are skipped and no message is posted.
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

    private void unpack() {
        if (mSrcPackage != null && mSourceLocation != null) {
            mView.showConfirmDialog(R.string.unpack_label, mView.getFormatString(R.string.confirm_unpack_message),
                    this::unpackAction);
            return;
        }
        mView.showToast(R.string.scan_src_package_toast);
    }

    private void unpackAction() {
        mView.event("unpackAction");
        mView.showLoading();
        mRepository.unpackAction(mSrcPackage.getId(), () -> {
            mView.showToast(mView.getFormatString(R.string.package_was_unpacked, mSrcPackage.getDisplayName(),
                    mSourceLocation.getDisplayName()));
            // A successful unpack resets the whole transfer through onCancel.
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

    public Object[] getSourcePackageDomain() {
        if (mSourceLocation != null) {
            return new Object[] { OEDomain.eq("location_id", mSourceLocation.getId()) };
        } else {
            return new Object[] {};
        }
    }

    public Object[] getDestinationContainerDomain() {
        ErpId destPackageId = mDestPackage != null ? mDestPackage.getId() : null;
        List<ErpId> destPackageChainBelowContainer = getDestPackageChainBelowContainer();
        ErpId destLocationId = mDestinationLocation != null ? mDestinationLocation.getId() : null;

        return StockQuantPackage.getDestinationContainerDomain(destPackageId, destPackageChainBelowContainer, destLocationId);
    }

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
     * Example: chain [P, C1, C2] with mDestContainer C2 gives [P, C1]. The chain is copied first,
     * so mDestPackageChain is not modified.
     */
    private List<ErpId> getDestPackageChainBelowContainer() {
        List<ErpId> packageIdChainBelowContainer = new ArrayList<>(mDestPackageChain);
        if (mDestContainer != null) {
            packageIdChainBelowContainer.remove(mDestContainer.getId());
        }
        return packageIdChainBelowContainer;
    }

    /**
     * Prefix notation: the two "|" OR together the three terms that follow. With no source
     * package, eq("id", false) keeps the three-term shape without adding a real package.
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
            // Without a destination location, packages that have no location, the source package,
            // or packages in an internal location are allowed.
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

    /**
     * A warehouse counts as selected once its internal picking type id is known.
     */
    public boolean isWarehouseSelected() {
        return intTypeId != null;
    }

    public boolean onBackPressed() {
        // && binds tighter than ||. The prompt shows either when a product with a positive
        // quantity has been picked from a source location, or when a stock move is already
        // pending.
        if (mSourceLocation != null && mProductData != null && getQTY() > 0.0F || stockMoveToTransfer != null) {
            askSaveTransfer();
            return true;
        }
        return false;
    }

    /**
     * The setting can skip the dialog, either cancelling or saving at once. Any other value asks
     * the user.
     */
    private void askSaveTransfer() {
        Runnable cancelTransfer = () -> {
            onCancel();
            mView.onBack();
        };
        Runnable saveTransfer = () -> {
            Runnable move = () -> {
                // A mismatched count must be confirmed before the move starts.
                if (mProductData != null && checkIncorrectCount()) {
                    askConfirmIncorrectCount(false);
                    return;
                }
                startToMove(false);
            };
            // Without a destination, the default data is loaded first and the move runs afterwards
            // as its callback.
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
     * Owner and package are pinned to "none" only when asked, when source autofill is off, or when
     * coming from QI. Otherwise, a missing owner or package leaves that field open to any value.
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
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            // The company list includes false, so records without a company match as well.
            domain.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    public Object[] getDomainForLot() {
        return getDomainForLot(true, false);
    }

    public Object[] getDomainForLot(boolean shouldIncludeProduct, boolean shouldIgnoreProductQty) {
        if (mProductData != null) {
            List<Object> domainList = new ArrayList<>();
            if (shouldIncludeProduct) {
                domainList.add(OEDomain.eq("product_id", mProductData.getId()));
            }
            // With lot-per-location on, only the lots of the quants already loaded for this
            // location are offered. Quants without a lot add nothing.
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
            // product_qty is filtered only when the lot model actually has that field on this
            // server.
            if (fieldsSet != null && fieldsSet.contains("product_qty") && !shouldIgnoreProductQty) {
                return new Object[] { OEDomain.gt("product_qty", 0) };
            } else {
                return new Object[0];
            }
        }
    }

    public <T extends ErpRecord> List<T> filterMultipleScanResults(int scanMode, List<T> entities) {
        Set<String> lotFields = FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel());
        // Mode 19 without a product keeps only entries with a positive product_qty.
        if (scanMode == 19 && mProductData == null &&
            lotFields != null && lotFields.contains("product_qty")) {
            // for quant searching, we show exact available quants
            return Stream.of(entities)
                    .filter(lot -> lot.getFloatValue("product_qty") > 0)
                    .toList();
        } else if (scanMode == 10 && mProductData != null) {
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
     * Narrows products to those held in the scanned source package. An empty array places no
     * restriction.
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

    /**
     * Returns null when lot-per-location is off, so callers must handle null.
     */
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
     * Does nothing when there is no source package or it holds no quants. In that case
     * quantsForPackage keeps its previous value.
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

}
