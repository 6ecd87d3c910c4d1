package com.bririzo.merp.ui.warehouse.framents;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentPickingTransferOdoo11Binding;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.DateUtilsKt;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter;
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult;
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;
import com.bririzo.merp.ui.warehouse.views.CameraScannerComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import java.util.Date;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment implements NumPadComponent.CountChangedCallback {

    private WarehouseTransferViewModel viewModel;

    private FragmentPickingTransferOdoo11Binding binding;

    private AlertDialog changeLotDialog;
    private Button btnConfirm;

    // Applies the lot or serial from an HIBC barcode, creating one from the raw field when no record matched
    private void processHIBCLotSN(String scanText, HIBCBarcodeWrapper hibcBarcodeWrapper) {
        HIBCBarcodeResult product = hibcBarcodeWrapper.getProduct();
        HIBCBarcodeResult lot = hibcBarcodeWrapper.getLot();
        HIBCBarcodeResult serial = hibcBarcodeWrapper.getSerial();
        String lotField = hibcBarcodeWrapper.getLotField();
        String snField = hibcBarcodeWrapper.getSNField();

        // The expiry date is applied before any lot, so it is set even when no lot or serial is
        // found.
        if (hibcBarcodeWrapper.getExpirationDate() != null) {
            Date date = DateUtilsKt.convertLocalDateTimeToDate(hibcBarcodeWrapper.getExpirationDate());
            viewModel.updateBestExpirationDate(date);
        }

        // A matched lot wins over a matched serial, and a matched record wins over creating one
        // from a raw field. Only lot paths add the barcode quantity; serial paths leave the count
        // as it is.
        if (lot != null) {
            applyLot(
                    new StockProductionLot(lot.getRecord()),
                    lot.getBarcode(),
                    scanText,
                    product == null
            );
            processHIBCQty(hibcBarcodeWrapper);
            return;
        }

        if (serial != null) {
            applyLot(
                    new StockProductionLot(serial.getRecord()),
                    serial.getBarcode(),
                    scanText,
                    product == null
            );
            return;
        }

        if (lotField != null) {
            tryCreateLotSerial(
                    scanText,
                    lotField,
                    product == null
            );
            processHIBCQty(hibcBarcodeWrapper);
        } else if (snField != null) {
            tryCreateLotSerial(
                    scanText,
                    snField,
                    product == null
            );
        }
    }

    private void processHIBCQty(HIBCBarcodeWrapper hibcBarcodeWrapper) {
        Float qty = hibcBarcodeWrapper.getQuantity();
        if (qty != null) {
            // The scanned quantity is added to the current count, not substituted: 3 on the pad
            // plus a barcode quantity of 2 gives 5.
            binding.numPad.setInitialValue(scale(binding.numPad.getQty() + qty));
        }
    }

    @Override
    protected boolean handlePutInPackAction() {
        analyticsEvent("put_in_pack");
        viewModel.putInPack(btnConfirm.isEnabled(), binding.btnProduct.isDoneLot());
        return true;
    }

    @Override
    protected boolean handleValidateAction() {
        // While the change-lot dialog yields a positive button, validate confirms that dialog
        // instead of the transfer.
        Button btn = changeLotDialog != null ? changeLotDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (btn != null) {
            btn.callOnClick();
        } else {
            btnConfirm.callOnClick();
        }
        return true;
    }

    @Override
    protected boolean handleCancelAction() {
        // Cancel closes the change-lot dialog when it has a negative button, and only otherwise
        // falls through to the base cancel handling.
        Button btn = changeLotDialog != null ? changeLotDialog.getButton(DialogInterface.BUTTON_NEGATIVE) : null;

        if (btn != null) {
            btn.callOnClick();
            return true;
        }
        return super.handleCancelAction();
    }

    @Override
    protected ExpectedScanSearchResultFilter getExpectedScanSearchResultFilter() {
        return viewModel.getExpectedScanSearchResultFilter();
    }

    @Override
    protected CameraScannerComponent.ScanListener getCameraScannerComponentScanListener() {
        CameraScannerComponent.ScanListener baseListener = super.getCameraScannerComponentScanListener();
        return new CameraScannerComponent.ScanListener() {
            @Override
            public void onScan(String scan) {
                baseListener.onScan(scan);
            }

            @Override
            public void onScanSearchResult(String value, ScanSearchResult result) {
                // Only product or packaging record results are handled here; every other result,
                // including those without either key, goes to the base listener unchanged.
                if (
                        result instanceof ScanSearchResult.RecordResults &&
                        (
                                ((ScanSearchResult.RecordResults) result).getResults().containsKey(ScanRecordResult.Product.Key) ||
                                ((ScanSearchResult.RecordResults) result).getResults().containsKey(ScanRecordResult.Packaging.Key)
                        )
                ) {
                    ScanSearchResult.RecordResults recordResults = (ScanSearchResult.RecordResults) result;

                    ExpectedScanSearchResultFilter filter = getExpectedScanSearchResultFilter();
                    // The expected-result filter gets first pick; without a filter or a match, a
                    // product record is preferred over a packaging record.
                    ScanRecordResult scanRecordsSubResult = filter != null ? filter.filterRecordResults(value, recordResults) : null;
                    if (scanRecordsSubResult == null) {
                        scanRecordsSubResult = recordResults.getResults().get(ScanRecordResult.Product.Key);
                    }
                    if (scanRecordsSubResult == null) {
                        scanRecordsSubResult = recordResults.getResults().get(ScanRecordResult.Packaging.Key);
                    }

                    if (scanRecordsSubResult != null) {
                        processScanRecordResult(value, scanRecordsSubResult);
                    } else {
                        showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, value));
                    }
                } else {
                    baseListener.onScanSearchResult(value, result);
                }
            }

            @Override
            public void onScanSearchResultEmpty(String scan) {
                baseListener.onScanSearchResultEmpty(scan);
            }
        };
    }

    private boolean checkScannedMoreThanPlanned() {
        // Overflow checks run only when overflow is enabled. A count equal to the available
        // quantity is not treated as over.
        if (!viewModel.isEnableOverFlow()) {
            return false;
        }
        if (binding.numPad.getQty() > viewModel.getAvailableQty()) {
            scannedMoreThanPlanned();
            return true;
        }
        return false;
    }

    private void analyticsEvent(String buttonName) {
        // Without a view model, the event is reported as a picking transfer.
        if (viewModel != null && viewModel.getScreenArgs().isReceivingWave()) {
            Events.eventBatchTransfer(buttonName);
        } else {
            Events.eventPickingTransfer(buttonName);
        }
    }

}
