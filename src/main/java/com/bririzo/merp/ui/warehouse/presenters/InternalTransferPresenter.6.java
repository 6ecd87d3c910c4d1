package com.bririzo.merp.ui.warehouse.presenters;

import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ContainerType;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalTransferPresenter {

    private final InternalTransferView mView;
    private final InternalTransferRepository mRepository;
    /**
     * Package ids in link order; each entry is later set as the destination package of the one
     * before it.
     */
    private final List<ErpId> mDestPackageChain = new ArrayList<>();
    private final List<String> mDestPackageChainNames = new ArrayList<>();
    /**
     * Container id to its outer container, in insertion order; consulted before loading a
     * container from the server.
     */
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();
    private Warehouse mWarehouse;
    private boolean destinationLocationFromDestinationPackage = false;
    private InternalTransferSettings mSettings;
    private ProductVariant mProductData;
    private StockLocation mSourceLocation;
    private StockLocation mDestinationLocation;
    private StockQuantPackage mSrcPackage;
    private StockQuantPackage mDestPackage;
    private StockQuantPackage mDestContainer;
    private ErpId mPackageInDestContainer;
    private StockProductionLot mLot;
    private List<StockProductionLot> mSNsList = new ArrayList<>();
    private ErpIdPair intTypeId;
    private ErpId mPickingSourceLocation;
    private ErpId mPickingDestinationLocation;
    private String logNote;
    private StockMove stockMoveToTransfer;
    private Customer mCustomer;
    private List<StockQuantity> resultQuant = new ArrayList<>();
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    private List<StockQuantity> quantsForPackage = new ArrayList<>();
    private float allAvailableQuants = 0;
    private boolean hasAvailableQuantsWithPackage = false;
    private boolean hasAvailableQuantsWithLot = false;
    private boolean hasAvailableQuantsWithOwner = false;
    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();
    private Set<ErpId> initialProductIds;
    /**
     * 0 means no default location.
     */
    private long defSrcLocation;
    private long defDestLocation;
    private boolean keyboardWasHidden;
    private boolean isForceAvailability;
    private ErpIdPair destLocation;

    /**
     * Builds one internal-transfer picking from the current selection and creates it. It then
     * either confirms and validates the picking or only saves it, depending on confirm. It does
     * nothing when the internal picking type is unknown.
     */
    private void confirmMove(final boolean confirm) {

        if (intTypeId == null) {
            mView.showWrongToast(mView.getString(R.string.internal_type_not_found));
            return;
        }

        List<Object> moveIds = new ArrayList<>();
        OE2ManyCreateOperation moveOperation = null;
        // A whole source package is moved only when no product is chosen. With a product, the
        // product path wins even if a package is also set.
        if (mSrcPackage != null && mProductData == null) {
            moveOperation = addPackageToMove();
        } else if (mProductData != null) {
            addProductToMove();
        }

        if (stockMoveToTransfer != null) {
            StockMove sm = new StockMove(stockMoveToTransfer);
            if (isV11andHigher()) {
                // On V11 and higher a nonzero default source location overrides the picking's own
                // source; 0 means no default.
                sm.put("location_id", defSrcLocation != 0 ? defSrcLocation : mPickingSourceLocation);
            } else {
                sm.put("location_id", mSourceLocation != null ? mSourceLocation.getId() : defSrcLocation);
            }
            sm.put("picking_type_id", intTypeId.getKey());
            if (isV11andHigher()) {
                if (defDestLocation != 0) {
                    sm.put("location_dest_id", defDestLocation);
                } else if (destLocation != null) {
                    sm.put("location_dest_id", destLocation.getKey());
                } else {
                    sm.put("location_dest_id", mDestinationLocation.getId());
                }
            } else {
                if (mDestinationLocation != null) {
                    sm.put("location_dest_id", mDestinationLocation.getId());
                } else if (destLocation != null) {
                    sm.put("location_dest_id", destLocation.getKey());
                }
                if (mSourceLocation != null) {
                    sm.put("location_id", mSourceLocation.getId());
                }
            }
            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                sm.put("company_id", mWarehouse.getCompanyId().getKey());
            }
            // Odoo x2many create command: (0, 0/false, values) adds a new move line to the
            // picking.
            moveIds.add(Arrays.asList(0, false, sm));
        }

        final ErpRecord picking = new ErpRecord();
        if (!moveIds.isEmpty()) {
            picking.put(StockPicking.getMoveIdsField(), moveIds);
        }
        // On V19 and higher the package is not sent with the picking. confirmTransfer adds it as
        // an entire pack after confirmation.
        if (moveOperation != null && !ErpService.getInstance().isV19andHigher()) {
            picking.put(StockPicking.getFieldsPackageIds(), Collections.singletonList(moveOperation));
        }
        picking.put("picking_type_id", intTypeId.getKey());
        if (isV11andHigher()) {
            if (mSourceLocation != null) {
                picking.put("location_id", mSourceLocation.getId());
            } else if (defSrcLocation != 0) {
                picking.put("location_id", defSrcLocation);
            }
            if (defDestLocation != 0) {
                picking.put("location_dest_id", defDestLocation);
            } else {
                picking.put("location_dest_id", mPickingDestinationLocation);
            }
        } else {
            if (mDestinationLocation != null) {
                picking.put("location_dest_id", mDestinationLocation.getId());
            } else if (destLocation != null) {
                picking.put("location_dest_id", destLocation.getKey());
            }
            picking.put("location_id", mSourceLocation.getId());
        }
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            picking.put("company_id", mWarehouse.getCompanyId().getKey());
        }
        mView.showLoading();
        // Sent on V14 and higher except V17.
        if (ErpService.getInstance().isV14AndHigher() && !ErpService.getInstance().isV17()) {
            picking.put("immediate_transfer", true);
        }
        // Copied into a final local because the callbacks below capture it.
        final OE2ManyCreateOperation finalMoveOperation = moveOperation;
        mRepository.createPicking(picking, id -> {
            AmplitudeAnalytics.INSTANCE.track("it_created");
            if (confirm) {
                confirmTransfer(id, finalMoveOperation);
            } else {
                loadStockPicking(id, false, finalMoveOperation);
            }
        }, () -> {
            mView.showWrongToast(mView.getString(R.string.msg_error));
            mView.hideLoading();
        });
    }

    private boolean isV11andHigher() {
        return ErpService.getInstance().isV11AndHigher();
    }

    /**
     * Post-confirmation flow. V19+ with a package adds the entire pack before reloading. Lower
     * V11+ versions recompute pack operations only when a package was moved. Before V11, product
     * moves go through pack assignment and package moves validate directly.
     */
    private void confirmTransfer(final ErpId id, final OE2ManyCreateOperation moveOperation) {
        mRepository.confirmTransfer(id, () -> {
            if (isV11andHigher()) {
                if (ErpService.getInstance().isV19andHigher() && moveOperation != null) {
                    List<ErpId> packages = new ArrayList<>();
                    packages.add(moveOperation.getModel().getErpIdValue("package_id"));
                    mView.showLoading();
                    mRepository.addEntirePacks(id, packages,
                            () -> loadStockPicking(id, true, moveOperation), mView::hideLoading);
                } else {
                    if (moveOperation == null) {
                        loadStockPicking(id, true, null);
                    } else {
                        checkAvailability(id, moveOperation);
                    }
                }
            } else {
                if (moveOperation == null) {
                    assignPackOperations(id, null);
                } else {
                    validateTransfer(id, moveOperation);
                }
            }
        }, () -> {
            mView.hideLoading();
            mView.showWrongToast(mView.getString(R.string.transfer_confirmation_error));
        });
    }

    /**
     * Before V11, pack operations are assigned first. If force availability was requested, it runs
     * once after that; the flag is cleared before the call so a retry does not force again.
     */
    private void assignPackOperations(final ErpId id, final OE2ManyCreateOperation moveOperation) {
        if (isV11andHigher()) {
            validateTransfer(id, moveOperation);
        } else {
            mRepository.assignPackOperation(id,
                    () -> {
                        if (isForceAvailability) {
                            isForceAvailability = false;
                            forceAvailability(id, () -> loadStockPicking(id, true, moveOperation));
                        } else {
                            loadStockPicking(id, true, moveOperation);
                        }
                    }, mView::hideLoading);
        }
    }

    private void forceAvailability(final ErpId id, final Runnable onSuccess) {
        mRepository.forceAvailability(id, onSuccess, mView::hideLoading);
    }

    private void checkAvailability(final ErpId id, final OE2ManyCreateOperation moveOperation) {
        mRepository.recomputePackOperations(id,
                () -> loadStockPicking(id, true, moveOperation),
                mView::hideLoading);
    }

    private void loadPackOperations(List<ErpId> operations, final ErpId id,
                                    final OE2ManyCreateOperation moveOperation) {
        mRepository.loadPackOperations(operations,
                (operationList) -> {
                    if (!ValueHelper.isEmpty(operationList)) {
                        updatePackOperation(operationList, id, moveOperation);
                    } else {
                        mView.showToast(R.string.no_operations_error_message);
                        onCancel();
                    }
                }, mView::hideLoading);
    }

    private void loadStockPicking(final ErpId id, final boolean validate,
                                  final OE2ManyCreateOperation moveOperation) {
        mRepository.loadStockPicking(id,
                (stockPicking) -> {
                    if (isV11andHigher()) {
                        loadStockMove(stockPicking, id, validate, moveOperation);
                    } else {
                        // Before V11, a save without validation ends here: the screen is reset and
                        // the transfer is kept as saved.
                        if (!validate) {
                            onCancel();
                            mView.showToastPositive(R.string.transfer_saved);
                            mView.askForReviewGP();
                        } else if (ErpService.getInstance().isV8()) {
                            transferPickingOdoo8(stockPicking, moveOperation);
                        } else {
                            loadPackOperations(stockPicking.getPackOperations(), id, moveOperation);
                        }
                    }
                }, mView::hideLoading);
    }

    private void transferPickingOdoo8(StockPicking stockPicking, final OE2ManyCreateOperation moveOperation) {
        mRepository.validateTransferOdoo8(stockPicking, () -> {
            // The validation callback can arrive after the screen is gone; the view is then left
            // untouched.
            if (!mView.isContextPresent()) {
                return;
            }
            showTransferCompleteMessage(moveOperation);
            onCancel();
        }, this::onCancel);
    }

    private void loadStockMove(final StockPicking stockPicking, final ErpId id,
                               final boolean validate, final OE2ManyCreateOperation moveOperation) {
        mRepository.loadStockMove(stockPicking.getMoveLinesIds(),
                list -> {
                    if (!list.isEmpty()) {
                        updateStockMoveLine(stockPicking, list, id, validate, moveOperation);
                    } else {
                        mView.hideLoading();
                        mView.showWrongToast(mView.getString(R.string.toast_error));
                    }
                }, mView::hideLoading);
    }

    /**
     * Writes the collected pack operations as move lines of each move whose product matches. It
     * also marks package levels done and then links the destination container chain. Only after
     * that is the picking validated, or the saved state shown.
     */
    private void updateStockMoveLine(final StockPicking stockPicking,
                                     List<StockMove> moves,
                                     final ErpId id, final boolean validate,
                                     final OE2ManyCreateOperation moveOperation) {
        List<Object> moveLines = new ArrayList<>();
        for (StockMove stockMove : moves) {
            List<Object> stockMoveLines = new ArrayList<>();
            // Null when the move has no lines yet, so no deletions are generated below.
            ArrayDeque<ErpId> existingMoveLinesIds = !ValueHelper.isEmpty(stockMove.getMoveLinesIds())
                    ? new ArrayDeque<>(stockMove.getMoveLinesIds())
                    : null;
            for (PackOperation operation : packOperationsToTransfer) {
                if (stockMove.getProduct().getKey().equals(operation.get("product_id"))) {
                    // Below V14 a plain save must not record done quantities, so they are zeroed.
                    if (!validate && !ErpService.getInstance().isV14AndHigher()) {
                        operation.put(PackOperation.getFieldDoneQty(), 0);
                    }
                    if (ErpService.getInstance().isV17()) {
                        // On V17 a missing done quantity falls back to the entered count.
                        Float quantity = operation.getFloatValue(PackOperation.getFieldDoneQty(), null);
                        operation.put(PackOperation.getFieldDoneQty(), quantity != null
                                ? quantity
                                : getQTY());
                    }
                    // Destination precedence: chosen location, then scanned destination pair, then
                    // the default id, which may be 0.
                    operation.put("location_dest_id", mDestinationLocation != null
                            ? mDestinationLocation.getId()
                            : destLocation != null
                            ? destLocation.getKey()
                            : defDestLocation);
                    operation.put("picking_id", id);
                    // On V17 each new line replaces one existing line of the move. Example: 2
                    // existing lines and 3 operations give 2 deletes and 3 creates. Extra existing
                    // lines are kept.
                    if (ErpService.getInstance().isV17() && !ValueHelper.isEmpty(existingMoveLinesIds)) {
                        stockMoveLines.add(new OE2ManyDeleteOperation(existingMoveLinesIds.poll()));
                    }
                    stockMoveLines.add(new OE2ManyCreateOperation(operation));
                }
            }
            moveLines.add(new OE2ManyUpdateOperation(stockMove.getId(), new ErpRecord("move_line_ids", stockMoveLines)));
        }

        List<Object> packageLevel = new ArrayList<>();
        if (!ValueHelper.isEmpty(stockPicking.getPackageLevelIds())) {
            for (ErpId packageId : stockPicking.getPackageLevelIds()) {
                packageLevel.add(new OE2ManyUpdateOperation(packageId, new ErpRecord("is_done", true)));
            }
        }
        ErpRecord pickingUpdateRec = new ErpRecord();
        if (!moveLines.isEmpty()) {
            pickingUpdateRec.put(StockPicking.getMoveIdsField(), moveLines);
        }
        // Package levels are marked done only in package-move mode.
        if (!packageLevel.isEmpty() && isPackageMoveMode()) {
            pickingUpdateRec.put(StockPicking.getFieldsPackageIds(), packageLevel);
        }

        // Copied now so the chain linked after the update is the one present at this point, not
        // whatever mDestPackageChain holds when the callback runs (onCancel clears it).
        List<ErpId> destinationChainSnapshot = hasDestContainer()
                ? new ArrayList<>(mDestPackageChain)
                : Collections.emptyList();

        Runnable onPickingUpdated = () -> {
            if (validate) {
                assignPackOperations(id, moveOperation);
            } else {
                mView.hideLoading();
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                mSourceLocation = null;
                stockMoveToTransfer = null;
                mView.onBack();
            }
        };

        mRepository.updateStockPicking(stockPicking.getId(), pickingUpdateRec,
                () -> restoreDestinationContainerChain(destinationChainSnapshot, 0, onPickingUpdated),
                mView::hideLoading);
    }

    // Links each package in the chain to the next one as its destination package, one update at a time.
    private void restoreDestinationContainerChain(List<ErpId> chain, int index, Runnable onDone) {
        // A chain of 0 or 1 packages has nothing to link and finishes at once. For [A, B, C], A
        // gets B as destination package, then B gets C, then onDone runs.
        int childIndex = index + 1;
        if (childIndex >= chain.size()) {
            onDone.run();
            return;
        }

        ErpRecord parentPackageRec = new ErpRecord();
        parentPackageRec.put("package_dest_id", chain.get(childIndex));
        mRepository.updateModel(StockQuantPackage.getModel(), chain.get(index), parentPackageRec,
                () -> restoreDestinationContainerChain(chain, index + 1, onDone),
                () -> {
                    mView.hideLoading();
                    // Retry resumes at the failed link, keeping links already written. Declining
                    // leaves loading hidden and never runs onDone.
                    mView.showDestinationContainerRetryDialog(() -> {
                        mView.showLoading();
                        restoreDestinationContainerChain(chain, index, onDone);
                    }, () -> {
                    });
                });
    }

    /**
     * Walks outward from the current destination container, adding each outer container until none
     * is found or addOuterContainer refuses it. Parents already known in mPendingDestContainers
     * are used without a server call.
     */
    private void completeDestinationContainerChain(Runnable onDone) {
        if (!hasDestContainer()) {
            onDone.run();
            return;
        }

        ErpId destContainerId = mDestContainer.getId();
        StockQuantPackage knownParent = mPendingDestContainers.get(destContainerId);
        if (knownParent != null) {
            if (addOuterContainer(destContainerId, knownParent)) {
                completeDestinationContainerChain(onDone);
                return;
            }
            onDone.run();
            return;
        }

        mView.showLoading();
        mRepository.loadPackage(destContainerId, ContainerType.DESTINATION_CONTAINER,
                destContainerPkg -> {
                    // The destination container changed while loading; the walk restarts from the
                    // current one instead of using this stale result.
                    if (mDestContainer == null || !ValueHelper.eq(mDestContainer.getId(), destContainerId)) {
                        completeDestinationContainerChain(onDone);
                        return;
                    }

                    StockQuantPackage parentPackage = getContainerOf(destContainerPkg);
                    if (parentPackage != null && addOuterContainer(destContainerId, parentPackage)) {
                        completeDestinationContainerChain(onDone);
                    } else {
                        onDone.run();
                    }
                },
                () -> {
                    mView.hideLoading();
                    mView.showWrongToast(R.string.error_loading_destination_container);
                });
    }

    /**
     * Resets the form after a transfer or cancel. Source and destination locations survive when
     * their hold settings are on. The form is left untouched if the view has no context.
     */
    public void onCancel() {
        if (!mView.isContextPresent()) {
            return;
        }
        if (keyboardWasHidden) {
            mView.openHideKeyboard();
            keyboardWasHidden = false;
        }
        mView.resetProductBtn();
        if (!mSettings.isHoldSrcLocation()) {
            mView.resetSrcLocationBtn();
            mSourceLocation = null;
        }
        logNote = null;
        mSrcPackage = null;
        quantsForPackage = new ArrayList<>();
        mView.resetSrcPackageBtn();
        mView.setVisibilitySrcContainerBtn(false);
        mDestPackage = null;
        mDestContainer = null;
        mPackageInDestContainer = null;
        mDestPackageChain.clear();
        mDestPackageChainNames.clear();
        mPendingDestContainers.clear();
        mView.resetDestPackageBtn();
        mView.setVisibilityDestContainerBtn(false);
        mView.resetAnalyticAccountBtn();
        stockMoveToTransfer = null;
        mProductData = null;
        updateScanSearchRecordsConfig();
        mView.setVisibleProductBtn(true);
        destinationLocationFromDestinationPackage = false;
        if (!mSettings.isHoldDestLocation()) {
            mDestinationLocation = null;
            mView.resetDestLocationBtn();
            mView.setVisibilityDestPackageBtn(true);
            mView.resetDestPackageBtn();
        }
        mLot = null;
        mView.resetLotBtn();
        mView.setVisibilityLotBtn(false);
        mCustomer = null;
        mView.resetCustomerBtn();
        // Set to null rather than emptied; code reading resultQuant or quantsForOneLocation after
        // a reset has to handle null.
        resultQuant = null;
        mView.setItemsCount(0.0f);
        mView.setDecimalNumPadEnabled(false);
        mView.resetAvailableQuantity(R.string.label_available);
        mView.setConfirmEnabled(false);
        mView.setEnabledCancelBtn(false);
        if (mWarehouse != null) {
            mView.setSubTitle(mWarehouse.getName());
        }
        mView.setProductIcon(null);
        packOperationsToTransfer.clear();
        allAvailableQuants = 0;
        quantsForOneLocation = null;
        hasAvailableQuantsWithPackage = false;
        hasAvailableQuantsWithLot = false;
        hasAvailableQuantsWithOwner = false;
        refreshEnable();
        mView.hideLoading();
        mSNsList.clear();
        mView.setVisibilityInfoLabel(View.GONE);
        if (initialProductIds != null) {
            initialProductIds.clear();
        }
        mView.setInitialItemsForProduct(new ArrayList<>());
        mView.setInitialItemsForLocation(new ArrayList<>());
        mView.invalidateOptionsMenu();
    }

    public void onClickLotButton() {
        mView.showChooseSerialDialog(mSNsList);
    }

    /**
     * The empty-owner check runs first; only after it passes or is confirmed does the count check
     * run, which may ask a second confirmation before moving.
     */
    public void onClickMoveButton() {
        Runnable proceed = () -> {
            if (checkIncorrectCount()) {
                askConfirmIncorrectCount(true);
            } else {
                startToMove(true);
            }
        };

        if (!checkEmptyOwner()) {
            askConfirmEmptyOwner(proceed);
        } else {
            proceed.run();
        }
    }

    private void askConfirmEmptyOwner(Runnable positiveCallback) {
        // Without a source location the message is shown with an empty name.
        String locationName = mSourceLocation != null ? mSourceLocation.getName() : "";
        mView.showConfirmDialog(R.string.product_owner,
                mView.getFormatString(R.string.move_items_without_product_owner_message, locationName),
                positiveCallback);
    }
}
