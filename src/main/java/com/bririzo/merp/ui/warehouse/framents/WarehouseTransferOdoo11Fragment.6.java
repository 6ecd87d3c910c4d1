package com.bririzo.merp.ui.warehouse.framents;

import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.CustomerButtonState;
import com.bririzo.merp.ui.warehouse.model.DestinationLocationButtonState;
import com.bririzo.merp.ui.warehouse.model.LotButtonState;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductButtonState;
import com.bririzo.merp.ui.warehouse.model.SerialButtonState;
import com.bririzo.merp.ui.warehouse.model.SourceLocationButtonState;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.viewmodels.TypeOfPackage;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment
        implements NumPadComponent.CountChangedCallback {

    private FragmentPickingTransferOdoo11Binding binding;
    private WarehouseTransferViewModel viewModel;

    /**
     * When final_dest_package is true, the pick updates the destination container; otherwise the
     * pick applies it. The same flag chooses the package type passed to the create dialog. The
     * current container, if any, is the only suggested item, and it is always shown.
     */
    private void showDestinationContainerDialog(boolean final_dest_package) {
        StockQuantPackage destPackage = viewModel.getDestinationContainer();
        List<ErpIdPair> suggestedIds = destPackage != null
                ? Collections.singletonList(new ErpIdPair(destPackage))
                : null;
        TypeOfPackage typeOfPackage = final_dest_package ? TypeOfPackage.DEST_CONTAINER_UPDATE : TypeOfPackage.DEST_CONTAINER;

        ModelPickerDialogFragment.newInstance(true, StockQuantPackage.getModel())
                .setSinglePickerListener(final_dest_package
                        ? viewModel::updateDestinationContainer
                        : viewModel::applyDestinationContainer)
                .setDomain(viewModel.getDomainForDestinationContainer())
                .setOnCreateClickConsumer(viewModel.isAllowCreatePackage() ? (arg) -> buildCreatePackageDialog(arg, typeOfPackage) : null)
                .setStockPickingItems(suggestedIds)
                .setAlwaysShowSuggestedItems(true)
                .show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * This does nothing when no destination package is set. Clear sets the package to null and
     * refreshes the UI here. Delete hands off to the view model without refreshing here.
     */
    private void showEditDestPackageDialog() {
        StockQuantPackage destPackage = viewModel.getDestinationPackage();
        if (destPackage != null) {
            analyticsEvent("manage_dest_package_dialog");
            DialogUtil.confirmDialog(mActivity)
                    .setTitle(getString(R.string.manage_package, destPackage.getName()))
                    .setMessage(R.string.manage_package_message)
                    .setOkAction(R.string.title_clear, () -> {
                        analyticsEvent("manage_dest_package_dialog_clear");
                        viewModel.updateDestinationPackage(null);
                        refreshUI();
                    })
                    .setNegativeAction(R.string.delete, () -> {
                        analyticsEvent("manage_dest_package_dialog_delete");
                        viewModel.deletePackage();
                    })
                    .setNeutralAction(R.string.cancel, () -> {
                    })
                    .show();
        }
    }

    /**
     * The owner is reset first, so a title from an earlier product does not stay. With a customer,
     * or a pack operation that has an owner, visibility follows the tracking-owner preference;
     * otherwise the state decides.
     */
    private void refreshCustomerButton(CustomerButtonState state) {
        PackOperation packOperation = state.getPackOperation();
        Customer customer = state.getCustomer();
        binding.btnProduct.resetOwner();
        if (customer != null) {
            binding.btnProduct.setTitleOwner(customer.getDisplayName());
            binding.btnProduct.setVisibilityOwner(ErpPreference.isTrackingOwner(mActivity));
        } else {
            if (packOperation != null && packOperation.getOwner() != null) {
                binding.btnProduct.setVisibilityOwner(ErpPreference.isTrackingOwner(mActivity));
            } else {
                binding.btnProduct.setVisibilityOwner(state.isOwnerEnable());
            }
        }
        // The owner can be edited only when the customer field is enabled and product data is
        // present.
        binding.btnProduct.setEnabledOwner(state.getEnableCustomerField() && state.getProductData() != null);
    }

    /**
     * The domain is passed as a supplier, so it is read from the view model when the button asks
     * for it, not fixed at refresh time. In NeedReset, package enabled and visible are read before
     * reset() and set back afterwards, so only flags that were on carry over.
     */
    private void refreshSourceLocationButton(SourceLocationButtonState state) {
        boolean visibilityPackage = false;
        binding.btnSource.setDomainSupplier(() -> viewModel.getDomainForSourceLocation());
        if (state instanceof SourceLocationButtonState.SourceLocationWasSet) {
            SourceLocationButtonState.SourceLocationWasSet sourceLocationWasSet =
                    (SourceLocationButtonState.SourceLocationWasSet) state;
            binding.btnSource.setTitle(sourceLocationWasSet.getTitle(), sourceLocationWasSet.getDone());
            binding.btnSource.setEnabled(sourceLocationWasSet.getEnabled());
            // Package-only is only ever switched on here, never off.
            if (sourceLocationWasSet.getSetEnabledPackageOnly()) {
                binding.btnSource.setEnabledPackageOnly(true);
            }
        } else if (state instanceof SourceLocationButtonState.NeedReset) {
            SourceLocationButtonState.NeedReset needReset =
                    (SourceLocationButtonState.NeedReset) state;

            ErpRecord location = needReset.getLocation();
            boolean confirmSourceLocation = needReset.isConfirmSourceLocation();
            boolean enabledPackage = binding.btnSource.isEnabledPackage();
            visibilityPackage = binding.btnSource.getVisibilityPackage() == View.VISIBLE;
            binding.btnSource.reset();
            // When there is no location, the button is disabled. When there is one, the title is
            // set only if the source must be confirmed, and it is shown as not done.
            if (location != null) {
                if (confirmSourceLocation) {
                    binding.btnSource.setTitle(location.getDisplayName(), false);
                }
            } else {
                binding.btnSource.setEnabled(false);
            }

            if (enabledPackage) {
                binding.btnSource.setEnabledPackage(enabledPackage);
            }

            if (visibilityPackage) {
                binding.btnSource.setVisibilityPackage(true);
            }
        }
    }

    private void refreshDestinationLocation(DestinationLocationButtonState state) {
        // Visibility is applied for every state before the type-specific handling.
        binding.btnDestination.setVisibility(state.getVisible());
        if (state instanceof DestinationLocationButtonState.DestinationWasSetButton) {
            DestinationLocationButtonState.DestinationWasSetButton destinationWasSetButton =
                    (DestinationLocationButtonState.DestinationWasSetButton) state;
            ErpRecord destinationLocation = destinationWasSetButton.getDestinationLocation();
            boolean confirmDest = destinationWasSetButton.getDestLocationWasConfirmed();

            // The destination location is dereferenced without a check, so this state must always
            // carry a non-null location.
            binding.btnDestination.setTitle(destinationLocation.getDisplayName(), confirmDest);
        } else if (state instanceof DestinationLocationButtonState.NeedReset) {
            DestinationLocationButtonState.NeedReset needReset =
                    (DestinationLocationButtonState.NeedReset) state;

            ErpRecord location = needReset.getLocation();
            boolean confirmDestination = needReset.isConfirmDestinationLocation();
            binding.btnDestination.reset();
            if (location != null && confirmDestination) {
                binding.btnDestination.setTitle(location.getDisplayName(), false);
            }
        }

        // This is applied after the state branches, so the scan-box prompt replaces any location
        // title set above.
        if (state.isNeedScanBox()) {
            binding.btnDestination.setTitle(getString(R.string.scan_box), false);
        }

        ErpRecord sourceLocation = state.getSourceLocation();
        boolean enabled = state.getEnabled();
        // The destination stays disabled until a source location exists, even when the state says
        // it is enabled.
        binding.btnDestination.setEnabled(sourceLocation != null && enabled);
    }

    private void refreshProductButton(ProductButtonState state) {
        // At package level, the product button and the lot button are both hidden and disabled.
        if (state instanceof ProductButtonState.PackageLevel) {
            binding.btnProduct.reset(getString(R.string.title_item_product_or_lot));
            binding.btnProduct.setEnabled(false);
            binding.btnProduct.setVisibility(View.GONE);
            binding.btnProduct.setEnabledLot(false);
            binding.btnProduct.setVisibilityLot(false);
        } else if (state instanceof ProductButtonState.ProductDataWasSet) {
            ProductButtonState.ProductDataWasSet productDataWasSet =
                    (ProductButtonState.ProductDataWasSet) state;
            ErpRecord productData = productDataWasSet.getProductData();
            boolean isLotTracking = productDataWasSet.isLotTracking();
            binding.btnProduct.setVisibility(View.VISIBLE);

            binding.btnProduct.setTitle(productData.getDisplayName());
            // Lot visibility is only switched on here; a product without lot tracking leaves the
            // lot button as it was.
            if (isLotTracking) {
                binding.btnProduct.setVisibilityLot(true);
            }
            setProductIcon(productData);
        } else if (state instanceof ProductButtonState.NeedReset) {
            ProductButtonState.NeedReset needReset =
                    (ProductButtonState.NeedReset) state;

            ErpRecord product = needReset.getProduct();
            boolean confirmProduct = needReset.isConfirmProduct();

            binding.btnProduct.reset(getString(R.string.title_item_product_or_lot));
            binding.btnProduct.setVisibility(View.VISIBLE);
            // The product title is restored only when a product exists and confirmation is
            // required, and it is shown as not done.
            if (product != null && confirmProduct) {
                binding.btnProduct.setTitle(product.getDisplayName(), false);
                setProductIcon(product);
            }
        }
    }

    private void refreshLotButton(LotButtonState state) {
        if (state instanceof LotButtonState.LotEnabled) {
            binding.btnProduct.setEnabledLot(true);
        } else if (state instanceof LotButtonState.NeedScanLot) {
            // The quantity is reset to 0 while a lot still has to be scanned, so no quantity is
            // entered before a lot is known.
            binding.numPad.setQty("0");
            binding.btnProduct.setEnabledLot(true);
            binding.btnProduct.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
        } else if (state instanceof LotButtonState.PackOperationAndLotTracking) {
            LotButtonState.PackOperationAndLotTracking lotButtonState =
                    (LotButtonState.PackOperationAndLotTracking) state;
            // The pack operation must be non-null; its lot and lot name are read without a check.
            PackOperation packOperation = lotButtonState.getPackOperation();
            StockProductionLot currentLot = lotButtonState.getCurrentLot();
            Date bestBeforeDate = lotButtonState.getBestBeforeDate();
            Date bestExpirationDate = lotButtonState.getBestExpirationDate();
            ErpIdPair erpLotPair = lotButtonState.getErpLotPair();
            boolean sourceLocationWasChanged = lotButtonState.getSourceLocationWasChanged();
            boolean allowLotCreate = lotButtonState.isAllowLotCreate();
            boolean applyDefaultLots = lotButtonState.isApplyDefaultLots();
            boolean trackingOptionsEnable = lotButtonState.isTrackingOptionsEnable();
            boolean lotConfirmed = lotButtonState.isLotConfirmed();
            boolean changeLots = lotButtonState.isChangeLots();

            if (trackingOptionsEnable) {
                binding.btnProduct.setVisibilityLot(true);
            }

            // When default lots apply, the one-argument setTitleLot overload is used. Otherwise
            // false is passed, so the lot title is not shown as done.
            if (packOperation.getLot() != null
                    && packOperation.getLot().getValue() != null) {
                if (!applyDefaultLots) {
                    binding.btnProduct.setTitleLot(getLotName(packOperation.getLot().getValue(), currentLot, bestExpirationDate, bestBeforeDate), false);
                } else {
                    binding.btnProduct.setTitleLot(getLotName(packOperation.getLot().getValue(), currentLot, bestExpirationDate, bestBeforeDate));
                }
            }

            if (!applyDefaultLots) {
                binding.btnProduct.setEnabledLot(true);
            }

            // A typed lot name is shown only when no lot record is linked.
            if (!ValueHelper.isEmpty(packOperation.getLotName()) && packOperation.getLot() == null) {
                String lotName = getLotName(packOperation.getLotName(), currentLot, bestExpirationDate, bestBeforeDate);
                binding.btnProduct.setTitleLot(lotName);
            // check default lot tracking, should be set Scan Lot instead name of LOT
            } else if (packOperation.getLot() == null) {
                // The hint shows "applied by default" and disables the lot button only when
                // defaults apply, lot creation is allowed and the source location is unchanged. In
                // every other case the user is asked to scan a lot.
                setLotHint(applyDefaultLots && allowLotCreate && !sourceLocationWasChanged);
            }

            // This runs after the pack-operation title and hint, so a lot pair from the state
            // overwrites them.
            if (!ValueHelper.isEmpty(erpLotPair)) {
                String lotName = getLotName(erpLotPair.getValue(), currentLot, bestExpirationDate, bestBeforeDate);
                setLotValue(lotName, lotConfirmed);
            }

            // This must come after every setEnabledLot call above, because it reads the final
            // enabled state of the lot button.
            boolean searchVisible = changeLots && binding.btnProduct.isEnabledLot();
            binding.btnProduct.setManualSearchLotVisibility(searchVisible);

        } else if (state instanceof LotButtonState.ProductDataAndLotTracking) {
            LotButtonState.ProductDataAndLotTracking productDataAndLotTrackingState =
                    (LotButtonState.ProductDataAndLotTracking) state;

            ErpIdPair erpLotPair = productDataAndLotTrackingState.getErpLotPair();
            StockProductionLot currentLot = productDataAndLotTrackingState.getCurrentLot();
            Date bestBeforeDate = productDataAndLotTrackingState.getBestBeforeDate();
            Date bestExpirationDate = productDataAndLotTrackingState.getBestExpirationDate();
            boolean allowLotCreate = productDataAndLotTrackingState.isAllowLotCreate();
            boolean applyDefaultLots = productDataAndLotTrackingState.isApplyDefaultLots();
            boolean sourceLocationWasChanged = productDataAndLotTrackingState.getSourceLocationWasChanged();
            boolean confirmLot = productDataAndLotTrackingState.isLotConfirmed();

            binding.btnProduct.setVisibilityLot(true);
            setLotHint(applyDefaultLots && allowLotCreate && !sourceLocationWasChanged);

            if (!ValueHelper.isEmpty(erpLotPair)) {
                String lotName = getLotName(erpLotPair.getValue(), currentLot, bestExpirationDate, bestBeforeDate);
                setLotValue(lotName, confirmLot);
            }

        } else if (state instanceof LotButtonState.LotInvisible) {
            binding.btnProduct.setVisibilityLot(false);
        }
    }

    private void refreshSerialButton(SerialButtonState state) {
        if (state instanceof SerialButtonState.LotEnabled) {
            binding.btnProduct.resetLot();
            binding.btnProduct.setEnabledLot(true);
        } else if (state instanceof SerialButtonState.NeedScanSerial) {
            binding.btnProduct.setVisibilityLot(true);
            binding.btnProduct.setEnabledLot(true);
            binding.btnProduct.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
            // The quantity is zeroed here for the same reason, while a serial still has to be
            // scanned.
            binding.numPad.setQty("0");
        } else if (state instanceof SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged) {
            SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged serialState =
                    (SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged) state;
            List<PackOperation> collectedSerialNumber = serialState.getCollectedSerialNumber();
            String allSerialNumberString = serialState.getAllSerialNumberString();
            String processedSerialNumberString = serialState.getProcessedSerialNumberString();

            binding.btnProduct.setVisibilityLot(true);
            binding.btnProduct.setEnabledLot(true);
            // When nothing has been collected yet, the title shows all serial numbers, or the
            // "applied by default" text when that list is empty.
            if (ValueHelper.isEmpty(collectedSerialNumber)) {
                if (!ValueHelper.isEmpty(allSerialNumberString)) {
                    binding.btnProduct.setTitleLot(allSerialNumberString);
                } else {
                    binding.btnProduct.setTitleLot(getString(R.string.serial_applied_default));
                }
            } else {
                binding.btnProduct.setTitleLot(processedSerialNumberString);
            }
        } else if (state instanceof SerialButtonState.PackOperationWasSet) {
            SerialButtonState.PackOperationWasSet packOperationWasSetState =
                    (SerialButtonState.PackOperationWasSet) state;
            List<PackOperation> collectedSerialNumber = packOperationWasSetState.getCollectedSerialNumber();
            float availableQty = packOperationWasSetState.getAvailableQty();
            float processedSerials = packOperationWasSetState.getProcessedSerials();
            String processedSerialNumberString = packOperationWasSetState.getProcessedSerialNumberString();
            String presetSn = packOperationWasSetState.getPresetSn();
            boolean changeLots = packOperationWasSetState.isChangeLots();

            binding.btnProduct.setVisibilityLot(true);
            binding.btnProduct.setEnabledLot(true);
            // The done flag is an exact float comparison. For example, 3 available and 3 processed
            // marks the title done, while 2 processed does not. With no collected serials or an
            // empty processed string, a preset serial is shown if there is one; otherwise the user
            // is prompted to scan.
            if (ValueHelper.isEmpty(collectedSerialNumber) || ValueHelper.isEmpty(processedSerialNumberString)) {
                if (!ValueHelper.isEmpty(presetSn)) {
                    binding.btnProduct.setTitleLot(presetSn, availableQty == processedSerials);
                    binding.btnProduct.setEnabledLot(true);
                } else {
                    binding.btnProduct.setEnabledLot(true);
                    binding.btnProduct.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
                }
            } else {
                binding.btnProduct.setTitleLot(processedSerialNumberString, availableQty == processedSerials);
                binding.btnProduct.setEnabledLot(true);
            }

            boolean visibility = changeLots && binding.btnProduct.isEnabledLot();
            binding.btnProduct.setManualSearchLotVisibility(visibility);
        } else if (state instanceof SerialButtonState.ProductWasSet) {
            SerialButtonState.ProductWasSet productWasSetState =
                    (SerialButtonState.ProductWasSet) state;

            List<PackOperation> collectedSerialNumber = productWasSetState.getCollectedSerialNumber();
            boolean applyDefaultLots = productWasSetState.isApplyDefaultLots();
            String allSerialNumberString = productWasSetState.getAllSerialNumberString();
            String processedSerialNumberString = productWasSetState.getProcessedSerialNumberString();
            float availableQty = productWasSetState.getAvailableQty();

            binding.btnProduct.setVisibilityLot(true);
            if (applyDefaultLots) {
                if (ValueHelper.isEmpty(collectedSerialNumber)) {
                    if (!ValueHelper.isEmpty(allSerialNumberString)) {
                        binding.btnProduct.setTitleLot(allSerialNumberString);
                    } else {
                        binding.btnProduct.setTitleLot(getString(R.string.serial_applied_default));
                    }
                } else {
                    binding.btnProduct.setTitleLot(processedSerialNumberString);
                }
            } else {
                if (ValueHelper.isEmpty(collectedSerialNumber) || ValueHelper.isEmpty(processedSerialNumberString)) {
                    binding.btnProduct.setEnabledLot(true);
                    binding.btnProduct.setTitleLot(getString(R.string.scan_serial_of_the_product), false);
                } else {
                    // Unlike PackOperationWasSet, this compares the available quantity against the
                    // quantity currently on the num pad.
                    binding.btnProduct.setTitleLot(processedSerialNumberString, availableQty == binding.numPad.getQty());
                    binding.btnProduct.setEnabledLot(true);
                }
            }
        }
    }

    /**
     * When the lot is not confirmed, false is passed so the title is not shown as done; otherwise
     * the one-argument overload is used.
     */
    private void setLotValue(String lotName, boolean confirmLot) {
        if (!confirmLot) {
            binding.btnProduct.setTitleLot(lotName, false);
        } else {
            binding.btnProduct.setTitleLot(lotName);
        }
    }

    /**
     * Callers pass a combined condition, not only the default-lots flag. True disables the lot
     * button and shows the default text.
     */
    private void setLotHint(boolean applyDefaultLots) {
        if (applyDefaultLots) {
            binding.btnProduct.setEnabledLot(false);
            binding.btnProduct.setTitleLot(getString(R.string.lot_applied_default));
        } else {
            binding.btnProduct.setEnabledLot(true);
            binding.btnProduct.setTitleLot(getString(R.string.scan_lot_of_the_product), false);
        }
    }

    /**
     * This uses the view model's current lot and dates, unlike the overload below, which takes
     * them from a button state.
     */
    private String getLotName(StockProductionLot item) {
        return getLotName(item.getName(), viewModel.getCurrentLot(), viewModel.getBestExpirationDateValue(), viewModel.getBestBeforeDateValue());
    }

    /**
     * An explicit expiration date takes priority over the lot's own life-expiration field. The
     * best-before date is always appended as its own line. For example, lot "L1" with both dates
     * gives three lines: the name, the expiration line and the best-before line. The label comes
     * from the server version: best_before_format on v14, end_of_life_format otherwise.
     */
    private String getLotName(String lotValueName, StockProductionLot currentLot, Date bestExpirationDate, Date bestBeforeDate) {
        int titleFormat = ErpService.getInstance().isV14() ? R.string.best_before_format : R.string.end_of_life_format;
        TimeZone userTimeZone = ErpService.getInstance().getSession().getTimeZone();
        String lotName = lotValueName;
        if (bestExpirationDate != null) {
            String dateValue = ValueHelper.applyDateTimeTranslation(mActivity, bestExpirationDate, ErpFieldType.DATE, userTimeZone);
            lotName += "\n" + getString(titleFormat, dateValue);
        } else if (currentLot != null) {
            Date bestExpirationDateField = currentLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
            if (bestExpirationDateField != null) {
                String dateField = ValueHelper.applyDateTimeTranslation(mActivity, bestExpirationDateField, ErpFieldType.DATE, userTimeZone);
                lotName += "\n" + getString(titleFormat, dateField);
            }
        }

        if (bestBeforeDate != null) {
            lotName += "\n" + "Best before date " + ValueHelper.applyDateTimeTranslation(mActivity, bestBeforeDate, ErpFieldType.DATE, userTimeZone);
        }

        return lotName;
    }

}
