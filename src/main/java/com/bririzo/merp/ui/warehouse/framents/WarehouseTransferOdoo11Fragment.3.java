package com.bririzo.merp.ui.warehouse.framents;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.HardwareScanShortCircuits;
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.WarehouseTransferScanContext;
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGates;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel;
import com.bririzo.merp.ui.warehouse.viewmodels.TypeOfPackage;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suppresses the static-analysis rule on inheritance depth, which this fragment exceeds through
 * BaseScannerFragment.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    /**
     * Sent back to the caller as EXTRA_UNDO_ITEM in finishTransfer; it starts as false.
     */
    private boolean undoItem = false;

    private WarehouseTransferViewModel viewModel;
    private StockPickingDetailsViewModel stockPickingDetailsViewModel;

    private FragmentPickingTransferOdoo11Binding binding;

    private Button btnConfirm;

    private TextView mInfoLabel;
    private TextView mPackagingLabel;
    /**
     * Starts as a no-op so the handler can always be invoked without a null check.
     */
    private Consumer<Integer> hibcEventHandler = aInt -> {
    };

    private Consumer<Integer> gs1EventHandler = aInt -> {
    };

    // Build the offline hardware-scan short-circuits once the picking arguments are loaded.
    private void setupSnapshotScanShortCircuit() {
        WarehouseTransferScreenArgs args = viewModel.getScreenArgs();
        StockPicking picking = args.getPicking();
        // Without a picking id there is no context for the offline scan cache, so no short-circuit
        // is installed.
        if (picking == null || picking.getId() == null) {
            return;
        }
        Warehouse warehouse = args.getWarehouse();
        StockPickingZone zone = WHTransferSettings.getTypeOfWarehouseZone(warehouse, args.getStockPickingType());
        ErpId company = picking.getCompanyId() != null ? picking.getCompanyId().getKey() : null;
        ErpId wh = warehouse != null ? warehouse.getId() : null;
        WarehouseTransferScanContext transferScanContext = new WarehouseTransferScanContext(
                picking.getId(), zone, company, wh, () -> {
            ErpRecord product = viewModel.getProductData();
            if (product != null && product.getId() != null) return product.getId();
            PackOperation op = viewModel.getPackOperation();
            return op != null && op.getProduct() != null ? op.getProduct().getKey() : null;
        });

        setSnapshotScanShortCircuit(HardwareScanShortCircuits.forWarehouseTransfer(
                requireContext(), transferScanContext));
        // The gate uses the same zone as the scan context, so the numpad and hardware scans follow
        // one policy.
        binding.numPad.setScanCacheGate(ScanCacheGates.forZone(requireContext(), zone));
    }

    private void loadWarehouse() {
        viewModel.loadInitialStockPickingItems();
        viewModel.loadWarehouse();

        List<ErpId> packOperationIdList = viewModel.getPackOperationIdsValue();
        // Initial items are only set and the UI refreshed when editing an existing line and either
        // a pack operation is loaded or there are no pack operation ids.
        if (!viewModel.getScreenArgs().isAddNewItem() && (viewModel.getPackOperation() != null || ValueHelper.isEmpty(packOperationIdList))) {
            initPackageInitialItems();
            refreshUI();
        }
    }

    /**
     * Does nothing without a package level, so the buttons keep their own initial items.
     */
    private void initPackageInitialItems() {
        if (viewModel.getPackageLevelValue() != null) {
            binding.btnDestination.setInitialStockPickingItems(Collections.singletonList(viewModel.getPackageLevelValue().getDestination()));
            binding.btnSource.setInitialStockPickingItems(Collections.singletonList(viewModel.getPackageLevelValue().getLocation()));
        }
    }

    private void skipTransfer() {
        // A separate destination step is only needed when the destination is scanned once and this
        // is the last line. Otherwise the skip ends the screen right away.
        if (viewModel.isScanDestinationOnce() && viewModel.getScreenArgs().isLastLine()) {
            // With no confirmation and no change of destination allowed, there is nothing to ask,
            // so the skip finishes directly.
            if (!viewModel.isConfirmDestinationLocation() && !viewModel.isAllowChangeOfDestination()) {
                finishTransfer(true);
            } else {
                // If no destination was chosen, this falls back to the pack operation's
                // destination, which must then be present.
                ErpRecord destination = viewModel.getDestinationLocation() != null ? viewModel.getDestinationLocation()
                        : new ErpRecord(viewModel.getPackOperation().getDestination());
                ScanDestinationLocationOnceFragment fragment = ScanDestinationLocationOnceFragment.Companion.newInstance(
                        destination, viewModel.getInitialDestinationValue(),
                        viewModel.isAllowChangeOfDestination(),
                        viewModel.getDomainForLocation());
                // The destination fragment is added over this one, which is hidden rather than
                // replaced, so its state stays for the back stack. commitAllowingStateLoss lets
                // the commit run even after the state has been saved.
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                        .addToBackStack(null)
                        .hide(this)
                        .commitAllowingStateLoss();
            }
        } else {
            finishTransfer(true);
        }
    }

    private void finishTransfer() {
        finishTransfer(false);
    }

    private void finishTransfer(boolean skipped) {
        StockPicking resultPicking = viewModel.getPickingValue();
        ErpId oldPickingId = resultPicking != null ? resultPicking.getId() : null;
        StockPicking startPicking = viewModel.getScreenArgs().getPicking();
        ErpId startPickingId = startPicking != null ? startPicking.getId() : null;

        Intent intent = new Intent();
        intent.putExtra("WarehouseTransferFragment.EXTRA_PICKING", resultPicking);
        intent.putExtra("WarehouseTransferFragment.IS_SOLO_TRANSFER", viewModel.getScreenArgs().isSoloTransfer());
        // True when the picking held by the view model no longer has the id the screen was opened
        // with.
        intent.putExtra("WarehouseTransferFragment.PICKING_WAS_CHANGED", !ValueHelper.eq(oldPickingId, startPickingId));
        intent.putExtra("WarehouseTransferFragment.ITEM_WAS_SKIPPED", skipped);
        intent.putExtra("WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED", viewModel.getNoteLayoutWasClosed());
        intent.putExtra("WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED", viewModel.getProductInfoLayoutWasClosed());
        intent.putExtra("WarehouseTransferFragment.EXTRA_UNDO_ITEM", undoItem);
        intent.putExtra("WarehouseTransferFragment.EXTRA_NUMPAD_CAMERA_WAS_VISIBLE", binding.numPad.cameraViewVisible());
        List<ErpRecord> collectedSN = viewModel.getCollectedSerialNumber();
        if (!ValueHelper.isEmpty(collectedSN)) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS",
                    Stream.of(collectedSN).map(ErpRecord::getId).collect(Collectors.toCollection(ArrayList::new)));
        }

        // A single pack operation id and package-level ids are exclusive. The destination id is
        // only added when there is no pack operation.
        PackOperation packOperation = viewModel.getPackOperation();
        if (packOperation != null) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID", packOperation.getId());
        } else {
            StockPackageLevel packageLevel = viewModel.getPackageLevelValue();
            if (packageLevel != null) {
                intent.putExtra("WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID", packageLevel.getId());
                List<PackOperation> packOperations = packageLevel.getPackOperationsForPackages();
                if (!ValueHelper.isEmpty(packOperations)) {
                    intent.putExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS",
                            Stream.of(packOperations)
                                    .mapToLong(item -> item.getId().longValue())
                                    .toArray());
                }
            }
            ErpRecord destination = viewModel.getDestinationLocation();
            if (destination != null) {
                intent.putExtra("WarehouseTransferFragment.EXTRA_DEST_LOCATION_ID", new ErpIdPair(destination));
            }
        }

        ErpRecord product = viewModel.getProductData();
        // The product is only sent for batches that repeat products, where the line id alone does
        // not identify the product.
        if (viewModel.getScreenArgs().getBatchHasRepeatedProducts() && product != null) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_PRODUCT", product);
        }
        if (viewModel.getScreenArgs().isLastLine()) {
            intent.putExtra("WarehouseTransferFragment.IS_LAST_LINE", true);
        }
        // Result code 5 marks a skipped item and 2 a finished one, so the caller can tell them
        // apart.
        mActivity.setResult(skipped ? 5 : 2, intent);
        if (viewModel.isSplittedValue()) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", true);
        }
        intent.putExtra("WarehouseTransferFragment.EXTRA_DONE_QTY", viewModel.getCurrentQuantity());
        intent.putExtra("WarehouseTransferFragment.IS_SCRAPPED", viewModel.isScrapped());

        // The order matters: put-in-pack wins over multi-package splitting, which wins over
        // continuing a started transfer. Only the last branch finishes the activity here; the
        // others take over with the prepared intent.
        if (viewModel.getNeedPutInPackValue() && resultPicking != null) {
            viewModel.putInPackOnFinish(mActivity, intent);
        } else if  (viewModel.getNeedMultiPackages() && resultPicking != null) {
            intent.putExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", true);
            viewModel.finishAfterMultiplePackages(intent);
        } else if (viewModel.getScreenArgs().getTransferStarted() && stockPickingDetailsViewModel != null) {
            stockPickingDetailsViewModel.continueTransferProcessing(requireContext(), intent);
        } else {
            mActivity.finish();
        }
    }

    @Override
    protected void initButtons() {
        TextView qtyLabel = binding.numPad.getQtyLabel();

        if (viewModel.getScreenArgs().isClusterPicking()) {
            if (viewModel.useReusablePackages()) {
                binding.btnDestination.setVisibilityLocation(false);
                binding.btnDestination.setImageIndicatorPackage(false);
                binding.btnDestination.setTitleLabelPackage(R.string.cluster_box);
            } else {
                binding.btnDestination.setTitleLabel(getString(R.string.destination_box));
            }
        }

        if (viewModel.isInputZone()) {
            binding.btnSource.setVisibilityPackage(false);
        }

        viewModel.getScreenArgs().getStockPickingType();
        // For blind reception on incoming pickings, quantity hints are hidden so the operator
        // counts without seeing the expected amount.
        if (StockPickingCode.INCOMING.equals(viewModel.getScreenArgs().getStockPickingType().getPickingTypeCode())
                && ErpService.getInstance().isV11AndHigher() && viewModel.isBlindReception()) {
            qtyLabel.setVisibility(View.GONE);
            mInfoLabel.setVisibility(View.GONE);
            mPackagingLabel.setVisibility(View.GONE);
        }

        //init product button
        binding.btnProduct.setSearchProfile(mPackagingTypeProfile, mPackagingTypeOdoo15Profile, mProductProfile, mLotProfile);
        binding.btnProduct.setManualSearchProfile(mProductProfile);
        binding.btnProduct.setSoftListener(this);
        binding.btnProduct.setManualSearchListener(data -> {
            // A manual choice discards the GS1 quantity or weight and any HIBC/GS1 handler left
            // from an earlier scan, so it cannot act on this product.
            viewModel.setIsGS1QtyOrWeight(null);

            hibcEventHandler = aInt -> {
            };
            gs1EventHandler = aInt -> {
            };
            viewModel.applyProduct(data);
            analyticsEvent("manual_product");
        }, false);

        //init source button
        binding.btnSource.setSearchProfile(mSourceProfile);
        binding.btnSource.setSoftListener(this);
        binding.btnSource.setManualSearchListener2(data -> {
            applySource(data);
            analyticsEvent("manual_source");
        }, binding.btnSource.isEnabled());
        binding.btnSource.setDomainSupplier(() -> viewModel.getDomainForSourceLocation());

        //init owner button
        binding.btnProduct.setSearchProfileOwner(mProductOwnerProfile);
        binding.btnProduct.setSoftListenerOwner(this);
        binding.btnProduct.setManualSearchListenerOwner(data -> {
            viewModel.updateCustomer(new Customer(data), true);
            expectedBarcodeScan();
            analyticsEvent("manual_owner");
        }, null, binding.btnProduct.isEnabledOwner());
        
        //init lot button
        binding.btnProduct.setSearchProfileLot(mLotProfile);
        binding.btnProduct.setSoftListenerLot(this);
        binding
                .btnProduct
                .setManualSearchListenerLot(data -> {
                            confirmApplyProductLot(data);
                            analyticsEvent("manual_lot");
                        },
                        viewModel.isAllowLotCreate() ? this::inputNewLot : null);
        binding.btnProduct.setDomainSupplierLot(() -> viewModel.getDomainForManualLot());
        binding.btnProduct.setVisibilityLot(false);
        // Limits the lot search to the source location only when that option is on and a source is
        // known. Null means no limit.
        binding.btnProduct.setSourceLocationForLot(() -> {
            if (viewModel.isShowOnlyLotsFromSourceLocation()) {
                ErpRecord sourceLocation = viewModel.getSourceLocation();
                if (sourceLocation != null) {
                    return sourceLocation.getId();
                }
            }
            return null;
        });
        // The warehouse id only narrows the lot search for serial tracking.
        binding.btnProduct.setLotWarehouseId(() -> {
            if (viewModel.isSerialTracking()) {
                Warehouse warehouse = viewModel.getWarehouseValue();
                if (warehouse != null) {
                    return warehouse.getId();
                }
            }
            return null;
        });

        //init destination button
        binding.btnDestination.setSearchProfile(mDestinationProfile);
        binding.btnDestination.setSoftListener(this);
        binding.btnDestination.setManualSearchListener(data -> {
            applyDestination(data);
            analyticsEvent("manual_dest");
        }, null, false, false, false, true, binding.btnDestination.isEnabled());

        //init source package button
        binding.btnSource.setSearchProfilePackage(mSourcePackageProfile);
        binding.btnSource.setSoftListenerPackage(this);
        binding.btnSource.setManualSearchListenerPackage(data -> {
            viewModel.applySourcePackage(data);
            analyticsEvent("manual_src_pack");
        }, viewModel.isAllowCreatePackage() ? name -> buildCreatePackageDialog(name, TypeOfPackage.SOURCE) : null);
        binding.btnSource.setDomainSupplierPackage(() -> viewModel.getDomainForSourcePackage());

        //init destination package button
        binding.btnDestination.setSearchProfilePackage(mDestinationPackageProfile);
        binding.btnDestination.setSoftListenerPackage(this);
        binding.btnDestination.setManualSearchListenerPackage2(data -> {
            viewModel.applyDestinationPackage(data);
            analyticsEvent("manual_dest_pack");
        }, viewModel.isAllowCreatePackage() ? name -> buildCreatePackageDialog(name, TypeOfPackage.DEST) : null);
        binding.btnDestination.setDomainSupplierPackage(() -> viewModel.getDomainForDestinationPackage());

        binding.btnDestination.setDomainSupplier(() -> viewModel.getDomainForLocation());
        binding.btnDestination.setDomainSupplierQuant(() -> viewModel.getDomainForQuantDestinationLocation());


        //init numpad
        binding.numPad.setCountChangedCallback(this);
        // Confirm starts off unless the screen was opened for a package level.
        if (viewModel.getScreenArgs().getPackageLevel() == null) {
            binding.numPad.disableConfirm();
        }

        binding.numPad.setConfirmTitle(R.string.apply_quantity);

        // When the numpad's decimal key is visible, it is used as the unit-of-measure button.
        // Otherwise the quantity label opens units of measure.
        Button btnLoadUom = binding.numPad.findViewById(R.id.pad_decimal);
        if (btnLoadUom != null && btnLoadUom.getVisibility() == View.VISIBLE) {
            btnLoadUom.setOnClickListener(v -> loadUnitsOfMeasure());
            btnLoadUom.setEnabled(true);
        } else if (viewModel.isInternalZone()
                || viewModel.isPickZone()
                || viewModel.isPackZone()
                || viewModel.isOutputZone()
                || viewModel.isInputZone()
                || viewModel.isIncomingType()
                || viewModel.isOutgoingType()
                || viewModel.isInternalType()) {
            // In the listed zones and picking types, tapping the info label also loads quants from
            // the location.
            mInfoLabel.setOnClickListener(v -> viewModel.loadQuantsFromLocation());
            qtyLabel.setOnClickListener( v -> {
                analyticsEvent("uom");
                loadUnitsOfMeasure();
            });
        } else {
            qtyLabel.setOnClickListener(v -> {
                analyticsEvent("uom");
                loadUnitsOfMeasure();
            });
        }

        // On-hand quantity is checked first. An expiration date is asked for only when a new
        // default lot would be created with no known date, either from the view model or the
        // current lot.
        btnConfirm.setOnClickListener(v -> checkOnHandQuantityBeforeConfirm(() -> {
            final StockProductionLot lot = viewModel.getCurrentLot();
            if (viewModel.isApplyDefaultLots()
                    && viewModel.getBestExpirationDateValue() == null
                    && viewModel.isLotTracking()
                    && !viewModel.isDeliveryStep()
                    && viewModel.isAllowLotCreate()
                    && (lot == null || lot.getDateValue(StockProductionLot.getLifeExpirationDateField()) == null)) {
                showSetDateDialog(date -> {
                    viewModel.updateBestExpirationDate(date);
                    // The enabled state of confirm and the done-lot flag are read when the date is
                    // chosen, not when the button was pressed.
                    viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
                });
            } else {
                viewModel.checkGenerateLot(mActivity, btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
            }
        }));

        binding.btnProduct.setOnClickListenerLot(v -> {
            // Serial-tracked products open serial selection. For lots, manual entry requires a
            // product and the manual-input preference, and with default lots an empty lot.
            if (viewModel.isSerialTracking()) {
                callChooiseSerial();
            } else {
                PackOperation packOperation = viewModel.getPackOperation();
                if (packOperation != null && packOperation.getProduct() != null && (!viewModel.isApplyDefaultLots() || packOperation.getLot() == null)) {
                    if (ErpPreference.getManualInputLot(mActivity)) {
                        // When only creation is allowed, the lot input opens directly. Otherwise
                        // it goes through the manual search button.
                        if (!viewModel.isAllowUseExist() && viewModel.isAllowLotCreate()) {
                            inputNewLot(null);
                        } else {
                            View v1 = binding.btnProduct.findViewById(R.id.manual_search_button_lot);
                            v1.callOnClick();
                        }
                    }
                }
            }
        });

        // Same rule for the manual button: only creation allowed means direct input.
        if (!viewModel.isAllowUseExist() && viewModel.isAllowLotCreate()) {
            binding.btnProduct.setManualClickListenerLot(v -> inputNewLot(null));
        }

        // Returning true consumes the long click, so no regular click follows the clearing.
        binding.btnProduct.setOnLongClickListenerLot(v -> {
            analyticsEvent("clear_lot_on_long_click");
            viewModel.updateErpLotPair(null);
            refreshUI();
            return true;
        });

        binding.ivCloseNote.setOnClickListener(v -> {
            analyticsEvent("close_note");
            viewModel.closeNote();
        });

        binding.ivCloseProductInfo.setOnClickListener(v -> {
            analyticsEvent("close_product_info");
            viewModel.closeProductInfo();
        });

        initProgressBarIndicator();
        initTeamModeLineCounter();

        // Skipping an item returns here with an undo offer.
        if (viewModel.getScreenArgs().getNeedToShowUndoSnackbar()) {
            showConfirmSnackbar("Product has been skipped", this::undoSkippedItem);
        }
    }

}
