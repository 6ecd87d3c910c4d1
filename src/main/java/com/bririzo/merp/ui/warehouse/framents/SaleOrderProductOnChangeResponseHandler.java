/*
 * Handles the server's reply to a product change request on a sale order line. On success it
 * builds an OrderLine from the result and stores its unit price on the fragment. It converts the
 * tax field to ids, using a separate conversion on v17 servers, and on v15+ puts the original
 * line's packaging back onto the result. It then loads the product's available stock and passes
 * everything to processUomCallback. The progress dialog is hidden only after that stock load
 * answers, or immediately on failure.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;

import com.annimon.stream.Optional;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.ArrayList;
import java.util.List;

class SaleOrderProductOnChangeResponseHandler extends JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> {


        final OrderLine orderLine;
        final ErpRecord productVariant;
        final ProgressDialog finalDialog;
        /**
         * The same list is copied twice on success: once for updateTaxes and once for the
         * callback.
         */
        final List taxes;

        final ProcessUomCallback processUomCallback;

        final UnitOfMeasure measure;
        final List productPackagings;
        final SaleOrderLinesFragment fragment;

        SaleOrderProductOnChangeResponseHandler(final SaleOrderLinesFragment fragment, final OrderLine orderLine, final ErpRecord productVariant, final ProgressDialog finalDialog, final List taxes, final ProcessUomCallback processUomCallback, final UnitOfMeasure measure, final List productPackagings) {
            super();
            this.fragment = fragment;
            this.orderLine = orderLine;
            this.productVariant = productVariant;
            this.finalDialog = finalDialog;
            this.taxes = taxes;
            this.processUomCallback = processUomCallback;
            this.measure = measure;
            this.productPackagings = productPackagings;
        }

        @Override
        public void onSuccess(final ErpGenericResponse<ErpOnChangeResult> response) {
            final OrderLine result = fragment.orderLine(new ErpRecord(response.result.getValue()));
            fragment.mPrice = result.getPriceUnit();
            // The tax field may be missing from the result, so empty ends up holding either the
            // converted tax ids or an empty Optional.
            final Optional orNullTaxField = Optional.ofNullable(result.get(result.getTaxField()));
            Optional empty;
            if (orNullTaxField.isPresent()) {
                if (ErpService.getInstance().isV17()) {
                    empty = Optional.ofNullable(fragment.getTaxesIdsOdoo17((List) orNullTaxField.get()));
                } else {
                    empty = Optional.ofNullable(fragment.getTaxesIds((List) orNullTaxField.get()));
                }
            }
            else {
                empty = Optional.empty();
            }

            // put overwrites the values from the server, so the packaging and quantity already on
            // the request line win over whatever the server computed.
            if (orderLine != null && orderLine.getProductPackaging() != null &&
                    ErpService.getInstance().isV15AndHigher()) {
                result.put(fragment.packagingField(), orderLine.getProductPackaging());
                result.put(OrderLine.getPackagingQtyField(), orderLine.getPackagingQty());
            }

            // The dialog stays up until the stock quantity arrives, which is then stored on the
            // variant before the callback runs.
            fragment.loadProductQuants(productVariant, (Float availableQty) -> {
                DialogUtil.hideDialog(finalDialog);
                ((ProductVariant) productVariant).setAvailableQty(availableQty);
                fragment.updateTaxes(new ArrayList<>(taxes));
                ErpIdPair packaging = null;
                float qty = 0;
                // Packaging stays null and its quantity stays 0 unless the same v15+ condition
                // used above holds.
                if (orderLine != null && orderLine.getProductPackaging() != null &&
                        ErpService.getInstance().isV15AndHigher()) {
                    packaging = orderLine.getProductPackaging();
                    qty = orderLine.getPackagingQty();
                }
                processUomCallback.invoke(productVariant, measure, new ArrayList<>(taxes), empty,
                        productPackagings, packaging, qty, result);

            });
        }

        @Override
        public void onFail(final ErpBaseResponse erpResponse) {
            // Failure only closes the dialog, so processUomCallback is never invoked.
            DialogUtil.hideDialog(finalDialog);
        }
    }
