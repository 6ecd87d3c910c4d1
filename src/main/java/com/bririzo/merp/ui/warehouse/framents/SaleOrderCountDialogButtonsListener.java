/*
 * Handles the buttons of a quantity-entry dialog for an order line. On confirm or "next", a
 * quantity that is not positive only shows a snackbar. Otherwise the handler writes the product
 * and, on servers at version 15 or later, the packaging fields into the shared onChangeLine. It
 * then asks the fragment to recompute the line with updateLineQuantity, and either merges the
 * recomputed line into an existing one or creates a draft line. Confirm and cancel set the
 * fragment flag isNewInputRequire to false, while "next" sets it to true. A packaging change runs
 * the same recompute on a line built from onChangeLine and hands the resulting line, or null, to
 * the caller's listener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.util.Pair;
import android.widget.TextView;

import com.annimon.stream.function.BiConsumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.function.Consumer;

class SaleOrderCountDialogButtonsListener implements ButtonsClickListener {



    /**
     * Both button handlers change this same line, so fields written on one click stay on it for
     * the next unless they are removed again.
     */
    final OrderLine onChangeLine;
    final ErpRecord product;
    final Pair clickedLinePair;
    final SaleOrderLinesFragment fragment;

    SaleOrderCountDialogButtonsListener(final SaleOrderLinesFragment fragment, final OrderLine onChangeLine, final ErpRecord product, final Pair clickedLinePair) {
        this.fragment = fragment;
        this.onChangeLine = onChangeLine;
        this.product = product;
        this.clickedLinePair = clickedLinePair;
    }

    @Override
    public void positiveClick(float quantity, final List<ErpIdPair> taxes, final ErpIdPair packaging, final float packagingQty) {
        Events.eventSaleOrPurchaseOrderLines(onChangeLine.isSalesLine(), "positive_click_in_input_count_dialog");
        // Written as a negated comparison, so NaN and zero both take the error branch as well as
        // negative values.
        if (!(quantity > 0)) {
            final Snackbar snackbar = Snackbar.make(fragment.binding.lotsRecyclerView, R.string.correct_data, Snackbar.LENGTH_LONG);
            final TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            // -1 is 0xFFFFFFFF as an Android ARGB colour int, which is opaque white.
            textView.setTextColor(-1);
            snackbar.show();
        }
        else {
            fragment.isNewInputRequire = false;


            // Runs on the resolved line once the server answers. On v15+ it always copies
            // packagingQty, and it removes the packaging field when none was chosen. This keeps a
            // packaging from an earlier pass off the line. mergeItems is tried against the clicked
            // line first, and a draft line is created only when it reports that nothing was
            // merged.
            final BiConsumer<OrderLine, ProgressDialog> onPositiveLineResolved = (dataDto, dialog) -> {
                if (ErpService.getInstance().isV15AndHigher()) {
                    dataDto.put(SaleOrderLine.getPackagingQtyField(), packagingQty);
                    if (!ValueHelper.isEmpty(packaging)) {
                        dataDto.put(fragment.packagingField(), packaging);
                    } else {
                        dataDto.remove(fragment.packagingField());
                    }
                }
                if (!fragment.mergeItems(product, quantity, taxes, clickedLinePair, dataDto, dialog)) {
                    fragment.createDraftLine(product, quantity, taxes, packaging, dataDto);
                }
                };


            // The dialog is passed on to mergeItems; here it is hidden directly only by the
            // failure callback.
            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
            // The product goes in as an id and name pair so the recompute request carries the
            // chosen product.
            this.onChangeLine.put("product_id", new ErpIdPair(this.product.getId(), this.product.getName()));

            // Both packaging fields are removed unless the server is v15+ and a packaging was
            // picked. For example, a second click with no packaging drops values that the first
            // click left on onChangeLine.
            if (ErpService.getInstance().isV15AndHigher() && !ValueHelper.isEmpty(packaging)) {
                this.onChangeLine.put(fragment.packagingField(), packaging);
                this.onChangeLine.put(SaleOrderLine.getPackagingQtyField(), packagingQty);
            } else {
                this.onChangeLine.remove(fragment.packagingField());
                this.onChangeLine.remove(SaleOrderLine.getPackagingQtyField());
            }

            // If the server returns an empty value, the locally prepared onChangeLine is used as
            // the resolved line instead.
            fragment.updateLineQuantity(onChangeLine, quantity, product,
                    (ErpOnChangeResult res) -> {
                        if (!ValueHelper.isEmpty(res.getValue())) {
                            final ErpRecord record = new ErpRecord(res.getValue());
                            final OrderLine line = fragment.orderLine(record);
                            onPositiveLineResolved.accept(line, dialog);
                        } else {
                            onPositiveLineResolved.accept(onChangeLine, dialog);
                        }

                    }, () -> DialogUtil.hideDialog(dialog));

        }
    }

    @Override
    public void negativeClick() {
        Events.eventSaleOrPurchaseOrderLines(onChangeLine.isSalesLine(), "negative_click_in_input_count_dialog");
        // Cancelling clears the flag, so the fragment does not ask for another entry.
        fragment.isNewInputRequire = false;
    }

    @Override
    public void nextBtnClick(float quantity, final List<ErpIdPair> taxes, final ErpIdPair productPackaging, final float packagingQty) {
        Events.eventSaleOrPurchaseOrderLines(onChangeLine.isSalesLine(), "next_btn_click_in_input_count_dialog");
        if (!(quantity > 0)) {
            final Snackbar snackbar = Snackbar.make(fragment.binding.lotsRecyclerView, R.string.correct_data, Snackbar.LENGTH_LONG);
            final TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(-1);
            snackbar.show();
        } else {
            fragment.isNewInputRequire = true;

            final BiConsumer<OrderLine, ProgressDialog> onNextBtnLineResolved = (dataDto, dialog) -> {
                if (!fragment.mergeItems(product, quantity, taxes, null, dataDto, dialog)) {
                    if (ErpService.getInstance().isV15AndHigher()) {
                        dataDto.put(SaleOrderLine.getPackagingQtyField(), packagingQty);
                    }
                    fragment.createDraftLine(product, quantity, taxes, productPackaging, dataDto);
                }
                };


            onChangeLine.put("product_id", new ErpIdPair(this.product.getId(), this.product.getName()));
            if (ErpService.getInstance().isV15AndHigher() && !ValueHelper.isEmpty(productPackaging)) {
                this.onChangeLine.put(fragment.packagingField(), productPackaging);
                this.onChangeLine.put(SaleOrderLine.getPackagingQtyField(), packagingQty);
            } else {
                this.onChangeLine.remove(fragment.packagingField());
                this.onChangeLine.remove(SaleOrderLine.getPackagingQtyField());
            }

            final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
            fragment.updateLineQuantity(onChangeLine, quantity, product,
                    (ErpOnChangeResult res) -> {
                        if (!ValueHelper.isEmpty(res.getValue())) {
                            final ErpRecord record = new ErpRecord(res.getValue());
                            final OrderLine line = fragment.orderLine(record);
                            onNextBtnLineResolved.accept(line, dialog);
                        } else {
                            onNextBtnLineResolved.accept(onChangeLine, dialog);
                        }

                    }, () -> DialogUtil.hideDialog(dialog));
        }
    }

    @Override
    public void onPackagingChanged(ErpIdPair selectedPackaging, float quantity, float packagingQty, String callbackField, Consumer<OrderLine> listener) {
        final OrderLine lineDto = fragment.orderLine(onChangeLine);
        lineDto.put("product_id", new ErpIdPair(product.getId(), product.getName()));
        // When no packaging is selected, Boolean.FALSE is sent rather than null.
        lineDto.put(fragment.packagingField(), selectedPackaging == null ? Boolean.FALSE : selectedPackaging);
        lineDto.put(SaleOrderLine.getPackagingQtyField(), packagingQty);
        // This overload also passes callbackField to updateLineQuantity.
        fragment.updateLineQuantity(lineDto, quantity, product, callbackField,
                (ErpOnChangeResult onChangeLineResult) -> {
                    if (!ValueHelper.isEmpty(onChangeLineResult.getValue())) {
                        final ErpRecord record = new ErpRecord(onChangeLineResult.getValue());
                        final OrderLine line = fragment.orderLine(record);
                        listener.accept(line);
                    } else {
                        listener.accept(null);
                    }
                }, () -> listener.accept(null));
    }
}
