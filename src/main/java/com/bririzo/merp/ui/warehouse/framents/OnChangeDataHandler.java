/*
 * Implements the delayed recalculation step of the order-line dialog: each message code picks
 * which order-line field the user just edited, and the handler sends the dialog's current
 * packaging, quantity and packaging quantity to the dialog's listener. The listener answers
 * through a callback with a recomputed line, whose values are pushed back into the dialog's views.
 * Because it is built on the main looper, handleMessage runs on the UI thread and may touch the
 * dialog's views directly.
 */
package com.bririzo.merp.ui.warehouse.framents;

import static com.bririzo.merp.util.ValueHelper.dataToFloat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;

import com.bririzo.merp.ui.warehouse.model.OrderLine;

class OnChangeDataHandler extends Handler {

    final SaleOrderCountDialogFragment fragment;

    OnChangeDataHandler(SaleOrderCountDialogFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String changedField;
        // The codes match the HANDLER_KEY_ constants of the dialog (1, 2, 3), written here as
        // literals, so both sides must change together; an unknown code falls back to the
        // product-quantity field.
        switch (msg.what) {
            case 2: // packaging changed
                changedField = OrderLine.getPackagingField(fragment.isSaleOrder);
                break;
            case 3: // packaging quantity changed
                changedField = OrderLine.getPackagingQtyField();
                break;
            case 1: // product quantity changed
            default:
                changedField = fragment.isSaleOrder ? "product_uom_qty" : "product_qty";
                break;
        }

        Editable packagingQtyText = fragment.packagingQtyView.getText();
        // A missing packaging-quantity text counts as 0.
        float packagingQty = packagingQtyText != null ? dataToFloat(packagingQtyText.toString()) : 0;

        fragment.mListener.onPackagingChanged(fragment.selectedPackaging, dataToFloat(fragment.quantityView.getText().toString()), packagingQty, changedField, line -> {
            // A null line leaves the dialog unchanged; a field absent from the line is passed as
            // null so updateData keeps that view's current text.
            if (line != null) {
                fragment.updateData(
                        line.getProductPackaging(),
                        line.contains(line.isSalesLine() ? "product_uom_qty" : "product_qty") ? line.getQuantity() : null,
                        line.contains(OrderLine.getPackagingQtyField()) ? line.getPackagingQty() : null);
            }
        });
    }
}
