package com.bririzo.merp.ui.warehouse.presenters;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InternalTransferPresenter {
    private final InternalTransferView mView;
    private InternalTransferSettings mSettings;
    private final InternalTransferRepository mRepository;

    private StockQuantPackage mSrcPackage;
    private float allAvailableQuants = 0;
    private StockLocation mSourceLocation;
    private StockLocation mDestinationLocation;
    private ProductVariant mProductData;
    private StockProductionLot mLot;
    private List<StockQuantity> resultQuant = new ArrayList<>();
    private Customer mCustomer;
    private UnitOfMeasure currentUom;
    private StockQuantPackage mDestPackage;
    private boolean destinationLocationFromDestinationPackage = false;
    private StockQuantPackage mDestContainer;
    private final List<ErpId> mDestPackageChain = new ArrayList<>();
    /**
     * Insertion order is kept, and the map is emptied when the destination package changes.
     */
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();

    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();
    private StockMove stockMoveToTransfer;
    private List<StockProductionLot> mSNsList = new ArrayList<>();
    private ErpId mPickingSourceLocation;

    private ErpId mPickingDestinationLocation;
    private String logNote;

    private ErpIdPair intTypeId;
    private ErpIdPair destLocation;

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
            // Lot weight, length and ip are copied only under this custom behavior.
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
            // The lot keeps the entered quantity, and addLotSerial later sends it as the lot line
            // quantity.
            mLot.setQuantity(getQTY());
        }
        return operation;
    }

    /**
     * Dereferences the destination location, the source package and the source location, so all
     * three must be set. Only older servers get location_id and qty_done 1. V13 also needs
     * company_id.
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
     * With scanned serials, each serial gets its own operation with done quantity 1, so the move
     * quantity equals the serial count (3 serials give 3). The serial's lot_id replaces the one
     * getCurrentPackOperation copied from mLot. Serial dimensions are copied whatever the custom
     * behavior.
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
     * Keeps only the serials whose display name matches a picked value, in their existing order.
     * An empty list clears all serials. A value repeated in the list adds the same serial twice.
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
     * Servers lacking stock.move "name" get "display_name" instead. On V17 and higher, the move
     * carries its single move line inline. That line uses getQTY(), not doneQty, and building it
     * also resets the lot quantity.
     */
    private StockMove getCurrentStockMove(float doneQty) {
        StockMove stockMove = new StockMove(new ErpRecord());
        stockMove.put("product_id", mProductData.getId());

        stockMove.put("location_id", mSourceLocation.getId());
        stockMove.put("product_uom_qty", doneQty);
        stockMove.put(StockMove.getProductUomField(), mProductData.getUnitOfMeasure().getKey());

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
     * Returns true when the move cannot go ahead. With a product the quantity must be above zero
     * and no more than the available quantity. The negated comparisons also make NaN count as
     * incorrect. Without a product, a package move needs both a source package and a destination
     * location.
     */
    private boolean checkIncorrectCount() {
        if (mProductData != null) {
            return !(getQTY() > 0) || !(getQTY() <= mProductData.getAvailableQty());
        } else {
            return mSrcPackage == null || mDestinationLocation == null;
        }
    }

    /**
     * Returns false only when no owner is chosen and some quant at the source location has an
     * owner. A package-only move, or no matching owned quant, gives true.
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
     * Does nothing while the view is detached. The label color follows the entered quantity
     * against the available one. With 5 available, 3 is yellow, 5 is green, and 0 or 6 is red. The
     * green case is an exact float match.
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
            // A zero total means there is no all-locations figure, so the short format is used.
            if (allAvailableQuants != 0) {
                // The color is an ARGB int. For an opaque color, toHexString gives eight digits,
                // and dropping the first two leaves RRGGBB. For example, 0xFFFF0000 becomes
                // "ff0000".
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

    private void updateButton(float quantity) {
        // Confirm needs a positive quantity and a destination. Beyond that, the count must be
        // correct unless the settings allow moving more than is available.
        mView.setConfirmEnabled((quantity > 0 && mDestinationLocation != null && (mSettings.isAllowMoveMore() || !checkIncorrectCount())));
        updateMoveButton();
    }

    /**
     * For each server-side operation, copies location and package values from local operations
     * with the same product. Only the locations that differ are sent. When several local
     * operations share a product, the last one wins. Validation starts only after the picking
     * update succeeds; a failed update just hides loading.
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
     * The first callback runs on success, the second on failure, and the third only cancels the
     * picking on V14. The log note is posted before the context check, so it goes out even when
     * the screen is gone. A failure drops the pending operations and move so the next attempt
     * rebuilds them.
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
     * More than one operation gives the multi-product text, and exactly one names the product.
     * With none, a package move names both locations. Otherwise the generic text stays.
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
     * With no barcode the package is always taken as the source. A scanned package outside the
     * source location becomes a destination package once a product or source package is chosen. A
     * scanned package with neither chosen, lying outside a set source location, only raises a
     * toast.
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
                // The source location follows the package's own location whenever it has one.
                mSourceLocation = new StockLocation(mSrcPackage.getLocation());
            }
            loadQuantsForPackage();
            getAvailableQty();
        } else if (!ValueHelper.isEmpty(barcode)) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }

    /**
     * Only available when there is no destination container. The first action just unassigns the
     * package. The second deletes it on the server and unassigns it only after the delete
     * succeeds.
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
     * Under a container lock, this returns true only for a package already in the destination
     * chain; any other package gets a toast. Otherwise it always returns true.
     */
    public boolean applyDestinationPackage(ErpRecord destination) {
        if (isDestPackageLockedByContainer(destination)) {
            return isPackageOfDestChain(destination.getId());
        }

        if (mDestPackage == null || !ValueHelper.eq(mDestPackage.getId(), destination.getId())) {
            // Pending containers survive re-applying the same package but not a switch to another
            // one.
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
                // Records that the location came from the package, which editPackage clears when
                // the package is dropped.
                destinationLocationFromDestinationPackage = true;
            }
        }
        updateScreenData();

        return true;
    }

    /**
     * While containers apply, a scanned package other than the source becomes a container. One
     * already in the chain is ignored but still counts as handled.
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
        // Callers must make sure a destination package is set.
        return ValueHelper.eq(id, mDestPackage.getId()) || (mDestContainer != null && ValueHelper.eq(id, mDestContainer.getId())) || mDestPackageChain.contains(id);
    }

    /**
     * Existing lot lines are dropped before new ones are created. Each serial adds a line of
     * quantity 1 for the matching product. Otherwise the single lot adds one line with its stored
     * quantity.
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
            // Cleared so only the first operation gets the lot line.
            mLot = null;
            ops.add(new OE2ManyCreateOperation(lotSNVals));
        }
        if (!ops.isEmpty()) {
            vals.put("pack_lot_ids", ops);
        }
        // Done and planned quantities are both set to the operation's product quantity.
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

    public void loadWarehouse() {
        mRepository.loadWarehouse(
                warehouseList -> {
                    // The picked position indexes the company-sorted list, not the original one. A
                    // single warehouse is applied directly, and none at all leaves the screen.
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

}
