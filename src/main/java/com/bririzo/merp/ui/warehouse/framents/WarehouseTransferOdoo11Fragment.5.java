package com.bririzo.merp.ui.warehouse.framents;
import static com.bririzo.merp.util.ValueHelper.convertUoM;
import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.getStringBeautyFormat;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.DestinationContainerButtonState;
import com.bririzo.merp.ui.warehouse.model.DestinationPackageButtonState;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.PackOperationDataState;
import com.bririzo.merp.ui.warehouse.model.PackagingInfoState;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.SourcePackageButtonState;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.viewmodels.TypeOfPackage;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.ErpPreference;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment
        implements NumPadComponent.CountChangedCallback {

    private FragmentPickingTransferOdoo11Binding binding;

    private WarehouseTransferViewModel viewModel;

    private TextView mInfoLabel;

    private TextView mPackagingLabel;

    /**
     * Does nothing unless the lot row is visible or tracking options are enabled. A rejected scan
     * shows a message only when originalBarcode is non-empty; otherwise it returns silently.
     */
    private void applyLot(StockProductionLot lot, String barcode, String originalBarcode, boolean manualInput) {
        if (binding.btnProduct.getVisibilityLot() == View.VISIBLE || viewModel.isTrackingOptionsEnable()) {
            PackOperation packOperation = viewModel.getPackOperation();
            // These line checks are skipped while lots are being changed, so a different lot can
            // replace the current one.
            if (packOperation != null && !viewModel.isChangeLots()) {
                if (packOperation.isLotTracking()) {
                    ErpIdPair currentLot = packOperation.getLot();
                    // A lot-tracked line already bound to a lot accepts only that same lot.
                    if (!isEmpty(currentLot) && !eq(currentLot, lot.getId())) {
                        if (!isEmpty(originalBarcode)) {
                            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, originalBarcode));
                        }
                        return;
                    }
                } else if (packOperation.isSerialTracking()) {
                    List<PackOperation> packOperations = viewModel.getCollectedSerialNumber();
                    // A serial is rejected only when serials have been collected and none of them
                    // carries this lot. An empty collection accepts any serial.
                    if (!isEmpty(packOperations) && packOperations.stream()
                            .noneMatch(operation -> {
                                ErpIdPair lotId = operation.getLot();
                                return !isEmpty(lotId) && eq(lotId, lot.getId());
                            })) {
                        if (!isEmpty(originalBarcode)) {
                            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, originalBarcode));
                        }
                        return;
                    }
                }
            }

            ErpIdPair receiptCompanyId = viewModel.getPickingValue() != null ? viewModel.getPickingValue().getCompanyId() : null;
            ErpIdPair lotCompanyId = lot.getCompanyId();
            // Applies only when both the transfer and the lot have a company. Keys are compared,
            // and the display values are used only in the message.
            if (!isEmpty(receiptCompanyId) && !isEmpty(lotCompanyId) && !eq(receiptCompanyId.getKey(), lotCompanyId.getKey())) {
                String lotCompanyName = lotCompanyId.getValue();
                String receiptCompanyName = receiptCompanyId.getValue();

                showWrongScan(getString(R.string.lot_from_company_cannot_be_used_for_transfer_company, lotCompanyName, receiptCompanyName));
                return;
            }

            // isLot is true only when this runs after the change-lot dialog. The lot is applied
            // directly when no product is selected, when the lot has no product, or when the
            // products match.
            Consumer<Boolean> proceedProductCheck = isLot -> {
                ErpRecord productData = viewModel.getProductData();
                if (productData == null || lot.getProduct() == null || eq(productData, lot.getProduct())) {
                    viewModel.applyProductLot(lot, manualInput);
                } else {
                    if (!eq(productData, lot.getProduct())) {
                        // On a product mismatch, a lot or serial is created from the scanned
                        // barcode. expectedBarcodeScan follows only for manual input that did not
                        // go through the dialog.
                        if (tryCreateLotSerial(originalBarcode, lot.getName())) {
                            if (!isLot && manualInput) {
                                expectedBarcodeScan();
                            }
                        }
                    } else {
                        showWrongScan(getString(R.string.lot_not_found_for_product, barcode));
                    }
                }
            };

            ErpIdPair lotPair = viewModel.getErpLotPair();
            // No dialog is needed when no lot is set, the same lot is scanned again, or the line
            // is not lot-tracked.
            if (isEmpty(lotPair) || eq(lotPair.getKey(), lot.getId()) || !viewModel.isLotTracking()) {
                proceedProductCheck.accept(false);
                return;
            }

            // Called before the dialog, so it runs whether or not the change is confirmed.
            if (manualInput) {
                expectedBarcodeScan();
            }

            // The product check and apply happen only through the dialog callback.
            dialogChangeLot(lotPair.getValue(), lot.getName(),
                    () -> proceedProductCheck.accept(true));
        }
    }

    /**
     * Defaults manualInput to true.
     */
    private void applyLot(StockProductionLot lot, String barcode, String originalBarcode) {
        applyLot(lot, barcode, originalBarcode, true);
    }

    private void confirmApplyProductLot(ErpRecord record, boolean manualInput) {
        ErpIdPair lotPair = viewModel.getErpLotPair();
        // Uses the same no-dialog rule as applyLot, but without the company or product checks.
        if (isEmpty(lotPair) || eq(record.getId(), lotPair.getKey()) || !viewModel.isLotTracking()) {
            viewModel.applyProductLot(record, manualInput);
            return;
        }
        dialogChangeLot(lotPair.getValue(), record.getName(),
                () -> viewModel.applyProductLot(record, manualInput));
    }

    private void confirmApplyProductLot(ErpRecord record) {
        confirmApplyProductLot(record, true);
    }

    /**
     * No negative button is shown; the dialog is left by back press or an outside touch without
     * choosing.
     */
    private void showChooseOperationDialog(List<String> lots, Consumer<Integer> callback) {
        DialogUtil.showChooseRecordDialog(this.mActivity, lots, callback)
                .setCancelable(true)
                .setCancelableOnTouchOutside(true)
                .hideNegativeBtn()
                .show();
    }   

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The restoring code must read this exact key to recover the quantity after recreation.
        outState.putFloat("WarehouseTransferFragment.EXTRA_QTY", viewModel.getCurrentQuantity());
    }

    /**
     * The main layout is made visible at most once. The menu is invalidated so its items reflect
     * the new state.
     */
    protected synchronized void refreshUI() {
        if (binding.mainLayout.getVisibility() != View.VISIBLE) {
            binding.mainLayout.setVisibility(View.VISIBLE);
        }

        mActivity.supportInvalidateOptionsMenu();
    }

    private void refreshPackagingInfo(PackagingInfoState state) {
        PackOperation packOperation = state.getPackOperation();
        ProductPackaging packaging = state.getProductPackaging();
        UnitOfMeasure packagingUoM = state.getPackagingUoM();

        // On v19 and higher, a packaging UoM that differs from the line's UoM wins. The quantity
        // is divided by its relative factor; for example, 24 with factor 12 shows 2.
        if (ErpService.getInstance().isV19andHigher() && packagingUoM != null && packOperation != null
                && !eq(packOperation.getUnitOfMeasure(), packagingUoM.getId())) {
            String packagingString = getString(R.string.divided_by_x,
                    getStringBeautyFormat(packOperation.getProductQTY() / packagingUoM.getRelativeFactor()),
                    packagingUoM.getDisplayName());
            binding.numPad.setPackagingLabelText(packagingString);
            // In blind reception the label text is still set but the label is not made visible.
            if (!state.isBlindReception()) {
                mPackagingLabel.setVisibility(View.VISIBLE);
            }
        } else if (packaging != null && packOperation != null) {
            String packagingString = getString(R.string.divided_by_x,
                    getStringBeautyFormat(packOperation.getProductQTY() / packaging.getQuantityByPackage()),
                    packaging.getDisplayName());
            binding.numPad.setPackagingLabelText(packagingString);
            if (!state.isBlindReception()) {
                mPackagingLabel.setVisibility(View.VISIBLE);
            }
        } else {
            mPackagingLabel.setVisibility(View.GONE);
        }
    }

    private void refreshPackOperationData(PackOperationDataState state) {
        PackOperation packOperation = state.getPackOperation();
        UnitOfMeasure currentUoM = state.getCurrentUom();
        UnitOfMeasure packOperationUoM = state.getPackOperationUom();

        if (packOperation != null) {
            if (state.isSerialTracking()) {
                setConfirmListenerForTrackingProducts();
            }

            if (state.isShowAvailableCount()) {
                float availableQty = state.getAvailableQty();
                float demandQty = state.getInitialDemandUom();
                float qty = state.getCurrentQty();

                // Available and demand are converted into the UoM the user picked, so the colours
                // and the badge compare like units.
                if (currentUoM != null) {
                    availableQty = convertUoM(packOperationUoM, currentUoM, availableQty);
                    demandQty = convertUoM(packOperationUoM, currentUoM, demandQty);
                }

                int textColor;
                // Yellow means partly counted and green means exactly the available amount (exact
                // float equality). Red covers zero, over-count and negative values.
                if (qty > 0 && qty < availableQty) {
                    textColor = R.color.yellow;
                } else if (qty == availableQty) {
                    textColor = R.color.green;
                } else {
                    textColor = R.color.red;
                }

                // The info badge is updated only for these zones or picking types, and only when
                // the label already has a background.
                boolean isCanChangeUoms = state.isInputZone() || state.isInternalZone() || state.isPickZone() || state.isPackZone() || state.isOutputZone()
                        || viewModel.isIncomingType() || viewModel.isOutgoingType() || viewModel.isInternalType();

                if (isCanChangeUoms && mInfoLabel.getBackground() != null) {
                    int circle;
                    int infoTextColor;
                    // Orange flags that the available amount differs from the initial demand;
                    // otherwise the theme's main text colour is used.
                    if (availableQty != demandQty) {
                        circle = R.drawable.circle_info_orange;
                        infoTextColor = ContextCompat.getColor(mActivity, R.color.orange);
                    } else {
                        circle = R.drawable.circle_info;
                        TypedValue typedValue = new TypedValue();
                        mActivity.getTheme().resolveAttribute(R.attr.textColorMain, typedValue, true);
                        infoTextColor = typedValue.data;
                    }
                    Drawable icon = ContextCompat.getDrawable(mActivity, circle);
                    mInfoLabel.setBackground(icon);
                    mInfoLabel.setTextColor(infoTextColor);
                    if (!state.isBlindReception()) {
                        mInfoLabel.setVisibility(View.VISIBLE);
                    }
                }

                int color = getResources().getColor(textColor);

                DecimalFormat format;
                if (state.isDecimalEnabled()) {
                    // Allows up to five fractional digits.
                    format = new DecimalFormat("#,###,###.#####");
                    binding.numPad.setDecimalEnable();
                } else {
                    format = new DecimalFormat("#,###,###,###");
                    // Rounds toward zero, so 3.9 available shows as 3 and the label never shows
                    // more than is available.
                    format.setRoundingMode(RoundingMode.DOWN);
                }
                String infoLabelText = format.format(availableQty);
                // The name falls back from the selected UoM to the line's UoM name, then to the
                // literal "Unit(s)".
                String productUoMName = currentUoM != null
                        ? currentUoM.getDisplayName()
                        : packOperation.getUnitOfMeasure() != null ? packOperation.getUnitOfMeasure().getValue() : "Unit(s)";

                // The ARGB int is printed in hex and the first two characters (alpha) are dropped,
                // leaving RRGGBB for the HTML markup. This assumes an opaque colour, whose hex
                // string is always 8 digits; for example, ff00ff00 gives 00ff00.
                String qtyLabelText = state.isInputZone()
                        ? getString(R.string.format_qty_receipt, Integer.toHexString(color).substring(2), infoLabelText, productUoMName)
                        : getString(R.string.format_qty_pick, Integer.toHexString(color).substring(2), infoLabelText, productUoMName);
                binding.numPad.setQtyLabel(Html.fromHtml(qtyLabelText));

            } else {
                // Without an available count, the label shows only the UoM name.
                binding.numPad.setQtyLabel(Html.fromHtml(
                        currentUoM != null
                                ? currentUoM.getDisplayName()
                                : packOperation.getUnitOfMeasure() != null ? packOperation.getUnitOfMeasure().getValue() : "Unit(s)"
                ));
            }
        } else if (state.getPackageLevel() == null) {
            mInfoLabel.setVisibility(View.GONE);
            binding.numPad.setQtyLabel("");
        }
    }

    private void updateSourcePackageButton(SourcePackageButtonState state) {
        StockQuantPackage sourcePackage = state.getSourcePackage();
        PackOperation packOperation = state.getPackOperation();
        StockPackageLevel packageLevel = state.getPackageLevel();
        ErpRecord srcLocation = state.getSourceLocation();
        boolean allowCreatePackage = state.isAllowCreatePackage();
        boolean srcPackageWasConfirmed = state.getSrcPackageWasConfirmed();
        boolean packageEnable = state.isPackageEnable();

        // Listeners are reinstalled on every update. Passing null for the create callback turns
        // off package creation.
        binding.btnSource.setManualSearchListenerPackage(record -> {
            viewModel.applySourcePackage(record);
            analyticsEvent("manual_src_pack");
        }, allowCreatePackage
                ? packageName -> buildCreatePackageDialog(packageName, TypeOfPackage.SOURCE)
                : null);
        binding.btnSource.resetPackage();
        if (sourcePackage != null) {
            binding.btnSource.setTitlePackage(StockQuantPackage.formatPackageChain(sourcePackage.getDisplayName()), srcPackageWasConfirmed);
        }
        // With no line and no package level, the user may pick any package. An unconfirmed package
        // stays editable. A confirmed one is locked under a package level, and is otherwise
        // editable only while no source location is set.
        if (packOperation == null && packageLevel == null) {
            binding.btnSource.setEnabledPackage(true);
        } else {
            if (!srcPackageWasConfirmed)
                binding.btnSource.setEnabledPackage(true);
            else {
                if (packageLevel != null) {
                    binding.btnSource.setEnabledPackage(false);
                } else {
                    binding.btnSource.setEnabledPackage(srcLocation == null);
                }
            }
        }
        // A known package shows the row according to the tracking preference. Otherwise the row
        // appears only when it is enabled and packages are enabled.
        if (sourcePackage != null || (packOperation != null && packOperation.getSourcePackage() != null) || packageLevel != null) {
            binding.btnSource.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnSource.setVisibilityPackage(binding.btnSource.isEnabledPackage()
                    && packageEnable);
        }

        // Must run after the package row, because a visible container row hides the package manual
        // search.
        updateSourceContainerRow(state);
    }

    /**
     * The container row is reset and hidden unless a container exists, containers are supported,
     * and package tracking is on.
     */
    private void updateSourceContainerRow(SourcePackageButtonState state) {
        StockQuantPackage sourceContainer = state.getSourceContainer();
        boolean isVisible = sourceContainer != null
                && viewModel.isSourceContainerSupported()
                && ErpPreference.isTrackingPackage(mActivity);

        binding.btnSource.resetContainer();
        binding.btnSource.setVisibilityContainer(isVisible);
        if (!isVisible) {
            return;
        }
        boolean containerConfirmed = state.getSrcContainerWasConfirmed();
        binding.btnSource.setTitleContainer(sourceContainer.getDisplayName(), containerConfirmed);
        binding.btnSource.setManualClickListenerContainer(v -> showSourceContainerDialog());
        binding.btnSource.setEnabledContainer(true);
        binding.btnSource.setManualSearchContainerVisibility(!containerConfirmed);
        binding.btnSource.setManualSearchPackageVisibility(View.GONE);
    }

    private void showSourceContainerDialog() {
        StockQuantPackage currentPack = viewModel.getSourceContainer();
        // The picker is preloaded with the current container only; with none set, no items are
        // preloaded.
        List<ErpIdPair> locationsRes = currentPack != null
                ? Collections.singletonList(new ErpIdPair(currentPack))
                : null;
        ModelPickerDialogFragment.newInstance(StockQuantPackage.getModel())
                .setSinglePickerListener(record ->
                        viewModel.applySourceContainer(record))
                .setDomain(viewModel.getDomainForSourcePackage())
                .setStockPickingItems(locationsRes).show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Package click handling depends on state. With a container, package clicks are cleared. A
     * confirmed package opens the manage dialog. Otherwise manual search is offered.
     */
    private void updateDestinationPackageButton(DestinationPackageButtonState state) {
        StockQuantPackage destinationPackage = state.getDestinationPackage();
        PackOperation packOperation = state.getPackOperation();
        ErpRecord srcLocation = state.getSourceLocation();
        ErpRecord product = state.getProductData();
        boolean destPackageConfirmed = state.getDestPackageWasConfirmed();
        boolean allowCreatePackage = state.isAllowCreatePackage();
        boolean confirmDestinationPackage = state.isConfirmDestinationPackage();
        boolean packageEnable = state.isPackageEnable();
        boolean addNewItem = state.isAddNewItem();

        boolean srcLocationWasConfirmed = state.getSrcLocationWasConfirmed();

        StockQuantPackage destinationContainer = state.getDestinationContainer();
        boolean hasContainer = destinationContainer != null
                && viewModel.isDestinationContainerSupported()
                && ErpPreference.isTrackingPackage(mActivity);

        if (destinationPackage != null) {
            if (hasContainer) {
                binding.btnDestination.setManualClickListenerPackage(null);
                binding.btnDestination.setSoftListenerPackage(null);
            } else if (destPackageConfirmed) {
                binding.btnDestination.setManualClickListenerPackage(v -> showEditDestPackageDialog());
                binding.btnDestination.setSoftListenerPackage(v -> showEditDestPackageDialog());
            } else {
                binding.btnDestination.setManualSearchListenerPackage(record -> {
                    viewModel.applyDestinationPackage(record);
                    analyticsEvent("manual_dest_pack");
                }, allowCreatePackage
                        ? packageName -> buildCreatePackageDialog(packageName, TypeOfPackage.DEST)
                        : null);
                binding.btnDestination.setSoftListenerPackage(this);
            }
            binding.btnDestination.setTitlePackage(StockQuantPackage.formatPackageChain(destinationPackage.getDisplayName()), destPackageConfirmed);
        } else {

            // With no destination package, search stays available and the row is reset before its
            // enabled state is computed.
            binding.btnDestination.setManualSearchListenerPackage2(record -> {
                viewModel.applyDestinationPackage(record);
                analyticsEvent("manual_dest_pack");
            }, allowCreatePackage
                    ? packageName -> buildCreatePackageDialog(packageName, TypeOfPackage.DEST)
                    : null);
            binding.btnDestination.setSoftListenerPackage(this);
            binding.btnDestination.resetPackage();

            if (confirmDestinationPackage) {
                binding.btnDestination.setImageIndicatorPackage(false);
            }
        }
        // Enabled only with an existing line, or a new item with a product, and a source location
        // that has been confirmed.
        binding.btnDestination.setEnabledPackage((packOperation != null || (addNewItem && product != null))
                && srcLocation != null
                && srcLocationWasConfirmed);

        // Visibility follows the same rule as the source package row.
        if (destinationPackage != null || (packOperation != null && packOperation.getDestinationPackage() != null)) {
            binding.btnDestination.setVisibilityPackage(ErpPreference.isTrackingPackage(mActivity));
        } else {
            binding.btnDestination.setVisibilityPackage(binding.btnDestination.isEnabledPackage()
                    && packageEnable);
        }

        // A destination container replaces manual package search.
        if (hasContainer) {
            binding.btnDestination.setManualSearchPackageVisibility(View.GONE);
        }

        // Menu items depend on the destination state, so the menu is rebuilt.
        mActivity.supportInvalidateOptionsMenu();
    }

    private void updateDestinationContainerButton(DestinationContainerButtonState state) {
        StockQuantPackage destinationContainer = state.getDestinationContainer();
        boolean isVisible = destinationContainer != null
                && viewModel.isDestinationContainerSupported()
                && ErpPreference.isTrackingPackage(mActivity);

        binding.btnDestination.resetContainer();
        binding.btnDestination.setVisibilityContainer(isVisible);
        if (!isVisible) {
            return;
        }
        boolean containerConfirmed = state.getDestContainerWasConfirmed();
        binding.btnDestination.setTitleContainer(destinationContainer.getDisplayName(), containerConfirmed);
        // A confirmed container opens the manage dialog; otherwise the container picker opens.
        binding.btnDestination.setManualClickListenerContainer(containerConfirmed
                ? v -> showEditDestContainerDialog()
                : v -> showDestinationContainerDialog(true));
        binding.btnDestination.setEnabledContainer(true);
        binding.btnDestination.setManualSearchContainerVisibility(true);
    }

    private void showEditDestContainerDialog() {
        StockQuantPackage destContainer = viewModel.getDestinationContainer();
        // Nothing to manage without a container; the dialog is not shown.
        if (destContainer == null) {
            return;
        }

        analyticsEvent("manage_dest_container_dialog");
        // OK clears the container, Negative deletes it, and Neutral only closes the dialog.
        DialogUtil.confirmDialog(mActivity)
                .setTitle(getString(R.string.manage_package, destContainer.getName()))
                .setMessage(R.string.manage_package_message)
                .setOkAction(R.string.title_clear, () -> {
                    analyticsEvent("manage_dest_container_dialog_clear");
                    viewModel.clearDestinationContainer();
                })
                .setNegativeAction(R.string.delete, () -> {
                    analyticsEvent("manage_dest_container_dialog_delete");
                    viewModel.deleteDestinationContainer();
                })
                .setNeutralAction(R.string.cancel, () -> {
                })
                .show();
    }
}
