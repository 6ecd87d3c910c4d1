/*
 * Defines what a sale order info screen and its presenter offer each other. The View side shows
 * loading, fills fields from a SaleOrder and opens choice, record, model, multi-select and date
 * dialogs. Each dialog takes a Consumer that receives the user's selection later, so choices reach
 * the presenter through callbacks, not return values. The Presenter side exposes the order, takes
 * the customer reference text and has one select method per editable field.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;

import java.util.Date;
import java.util.List;

public interface SaleOrderInfoContract {

    /**
     * Implemented by the screen; all selection results come back asynchronously through the
     * onSelect callbacks.
     */
    interface View {
        String getString(int titleId);
        void hideLoading();
        void showLoading();
        void fillFields(SaleOrder saleOrder);
        void showChooseOneDialog(int titleId, List<String> values, Consumer<Integer> onSelect);
        <T extends ErpRecord> void showChooseRecordDialog(int titleId, List<T> values, Consumer<ErpIdPair> onSelect);
        void showModelPickerDialog(String model, Consumer<ErpRecord> onSelect);
        void showMultiSelectDialog(String title, int limit, List<ErpIdPair> ids, Consumer<List<ErpIdPair>> onSelect);
        void showSetDateDialog(Consumer<Date> onSelect);
    }

    interface Presenter {
        void loadDefaultOrderData(ErpIdPair orderData);
        void updateCustomerReference(CharSequence customerReference);

        SaleOrder getSaleOrderForUpdate();
        SaleOrder getSaleOrder();

        void updateScreen();
        void selectInvoiceAddress();
        void selectDeliveryAddress();
        void selectSalesperson();
        void selectPricelist();
        void selectShippingPolicy();
        void selectPaymentTerms();
        void selectWarehouse();
        void selectTags();
        void selectQuotationTemplate();
        void selectDeliveryDate();
        void selectExpirationDate();
    }
}
