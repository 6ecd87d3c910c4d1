/*
 * Drives the screen that edits a sale order's header fields such as addresses, warehouse, dates,
 * pricelist, payment terms, salesperson and tags. It keeps a single shared SaleOrder. Each select
 * method logs an analytics event, loads the choices from the server, and shows a dialog. It then
 * writes the chosen value into that order and calls updateScreen to refill the view. Choices that
 * affect other fields (customer, quotation template, pricelist) go through server onchange calls,
 * and the returned values are merged into the order. Each request builds its field specification
 * in one of two shapes, picked by the server version check. getSaleOrderForUpdate hands back the
 * order, leaving out some fields for locked or confirmed orders on the newest versions.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.PaymentTerm;
import com.bririzo.merp.ui.warehouse.model.Pricelist;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderTemplate;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one SaleOrder for its whole lifetime and edits it in place. getSaleOrder returns that same
 * instance, so callers see every merge at once. Every async step takes an onSuccess consumer and
 * an onFailure runnable, and all failure paths only hide the loading indicator.
 */
public class SaleOrderInfoPresenter implements SaleOrderInfoContract.Presenter {
    private final SaleOrderInfoContract.View view;
    /**
     * Never null, because the constructor substitutes an empty SaleOrder. Every dialog callback
     * and onchange helper reads and writes this object, so the helpers also send along whatever
     * values it holds at call time.
     */
    private final SaleOrder saleOrder;

    public SaleOrderInfoPresenter(SaleOrderInfoContract.View view, SaleOrder saleOrder) {
        this.view = view;
        this.saleOrder = saleOrder == null ? new SaleOrder() : saleOrder;
    }

    @Override
    public void loadDefaultOrderData(ErpIdPair customer) {
        view.showLoading();
        // A local accumulator that shadows the field. Partial results stay here until the last
        // call succeeds, which is why the callbacks reach the field through this or
        // SaleOrderInfoPresenter.this.
        final SaleOrder saleOrder = new SaleOrder();

        // The early return ensures only one of the two request chains runs.
        if (ErpService.getInstance().isV14AndHigher()) {
            callOnchangeSaleOrder(customer, saleOrderChanges -> {
                view.hideLoading();
                saleOrder.put("partner_id", customer.toArray());
                saleOrder.putAll(saleOrderChanges);
                this.saleOrder.putAll(saleOrder);
                updateScreen();
            }, view::hideLoading);
            return;
        }

        // Requests default values for the order fields with an empty context map. Only user_id is
        // kept from the response.
        ErpService.getInstance().getDataService().getDefaultValues("sale.order", Order.fields(Order.FIELDS), new HashMap<>(), null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                // Every other default is dropped, and user_id is converted with
                // ValueHelper.dataToLong before it is stored.
                if (response.result.containsKey("user_id")) {
                    saleOrder.put("user_id", ValueHelper.dataToLong(response.result.get("user_id")));
                }

                // onChangeOrder reads payment term, pricelist, addresses, currency, template and
                // lines from the shared order, not from the local one.
                onChangeOrder(customer, saleOrderChanges -> {
                    view.hideLoading();
                    // partner_id is put before the server changes are merged, so a partner_id
                    // returned by the onchange overrides the picked customer.
                    saleOrder.put("partner_id", customer.toArray());
                    saleOrder.putAll(saleOrderChanges);
                    SaleOrderInfoPresenter.this.saleOrder.putAll(saleOrder);
                    updateScreen();
                }, view::hideLoading);
            }

            @Override
            public void onFailure(Throwable ex, String message) {
                view.hideLoading();
            }

            @Override
            public void onFail(ErpBaseResponse info) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void updateScreen() {
        if (ValueHelper.isEmpty(saleOrder.getTagIds())) {
            // Clears cached tag names so the view cannot show tags that are no longer in tag_ids.
            saleOrder.setTags(null);
            view.fillFields(saleOrder);
        } else {
            final List<ErpId> ids = saleOrder.getTagIds();
            List<ErpIdPair> tags = saleOrder.getTags();
            // If we already have cached tags and they contain all needed ids - do not update them from server
            if (!ValueHelper.isEmpty(tags) && tags.size() == ids.size() &&
                    Stream.of(tags).allMatch(tag -> ids.contains(tag.getKey()))) {
                // The cache matches, so the view is filled without a network round trip.
                view.fillFields(saleOrder);
            } else {
                view.showLoading();
                // On failure only the indicator is hidden: the cache is not updated and fillFields
                // is not called.
                loadTags(ids, list -> {
                    view.hideLoading();
                    saleOrder.setTags(list);
                    view.fillFields(saleOrder);
                }, view::hideLoading);
            }
        }
    }

    @Override
    public void selectInvoiceAddress() {
        Events.eventSaleOrPurchaseOrderEditScreen(getSaleOrder().isSalesOrder(), "on_invoice_address_click");
        view.showModelPickerDialog("res.partner", record -> {
            Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_invoice_address");
            saleOrder.put("partner_invoice_id", arrayFromPair(record.getId(), record.getName()));
            updateScreen();
        });
    }

    @Override
    public void selectDeliveryAddress() {
        Events.eventSaleOrPurchaseOrderEditScreen(getSaleOrder().isSalesOrder(), "on_delivery_address_click");
        view.showModelPickerDialog("res.partner", record -> {
            Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_delivery_address");
            saleOrder.put("partner_shipping_id", arrayFromPair(record.getId(), record.getName()));
            updateScreen();
        });
    }

    @Override
    public void selectWarehouse() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_select_warehouse");
        view.showLoading();
        loadWarehouses(warehouses -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.title_warehouses, warehouses, selected -> {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "select_warehouse");
                saleOrder.put("warehouse_id", selected.toArray());
                updateScreen();
            });
        }, view::hideLoading);
    }

    @Override
    public void selectShippingPolicy() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_shipping_policy");
        List<String> shippingTypeList = new ArrayList<>();
        for (Order.ShippingPolicy type : Order.ShippingPolicy.values()) {
            // getName supplies the key passed to view.getString, so the labels come from the
            // view's resources.
            shippingTypeList.add(view.getString(type.getName()));
        }
        view.showChooseOneDialog(R.string.shipping_policy, shippingTypeList, selected -> {
            Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_shipping_policy");
            Order.ShippingPolicy shippingPolicy = Order.ShippingPolicy.values()[selected];
            saleOrder.put("picking_policy", shippingPolicy.getValue());
            updateScreen();
        });
    }

    @Override
    public void selectDeliveryDate() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_delivery_date");
        view.showSetDateDialog(date -> {
            // A null date leaves the order untouched and logs no choice event.
            if (date != null) {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_delivery_date");
                saleOrder.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(date).toString());
                updateScreen();
            }
        });
    }

    @Override
    public void selectQuotationTemplate() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_quotation_template");
        view.showLoading();
        loadQuotationTemplates(templates -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.quotation_template, templates, quotationTemplate -> {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_quotation_template");
                view.showLoading();
                onchangeQuotationTemplate(quotationTemplate, saleOrderChanges -> {
                    view.hideLoading();
                    saleOrder.putAll(saleOrderChanges);
                    updateScreen();
                }, view::hideLoading);
            });
        }, view::hideLoading);
    }

    @Override
    public void selectExpirationDate() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_expiration_date");
        view.showSetDateDialog(date -> {
            if (date != null) {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_expiration_date_click");
                saleOrder.put("validity_date", ValueHelper.convertDateTimeToOdooRequest(date).toString());
                updateScreen();
            }
        });
    }

    @Override
    public void selectPricelist() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_select_priceList");
        view.showLoading();
        loadPricelists(pricelists -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.pricelist, pricelists, pricelist -> {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_select_priceList");
                view.showLoading();
                onchangePricelist(pricelist, saleOrderChanges -> {
                    view.hideLoading();
                    saleOrder.putAll(saleOrderChanges);
                    updateScreen();
                }, view::hideLoading);
            });
        }, view::hideLoading);
    }

    @Override
    public void selectPaymentTerms() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_payment_terms");
        view.showLoading();
        loadPaymentTerms(terms -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.payment_terms, terms, selected -> {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_payment_terms");
                saleOrder.put("payment_term_id", selected.toArray());
                updateScreen();
            });
        }, view::hideLoading);
    }

    @Override
    public void selectSalesperson() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_select_sales_person");
        view.showLoading();
        loadSalespersons(salespersons -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.salesperson, salespersons, selected -> {
                Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_sales_person");
                saleOrder.put("user_id", arrayFromPair(selected.getKey(), selected.getValue()));
                updateScreen();
            });
        }, view::hideLoading);
    }

    @Override
    public void selectTags() {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "click_on_tags_field");
        view.showMultiSelectDialog("crm.tag", R.string.tags, saleOrder.getTags(), selected -> {
            Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "on_choose_tags");
            // Stores only the ids in tag_ids and then caches the full pairs. The following
            // updateScreen then finds the cache in sync and skips the server request.
            saleOrder.put("tag_ids", Stream.of(selected).map(ErpIdPair::getKey).toList());
            saleOrder.setTags(selected);
            updateScreen();
        });
    }

    @Override
    public void updateCustomerReference(CharSequence text) {
        Events.eventSaleOrPurchaseOrderEditScreen(saleOrder.isSalesOrder(), "update_customer_reference");
        saleOrder.put("client_order_ref", text);
    }

    @Override
    public SaleOrder getSaleOrder() {
        return saleOrder;
    }

    @Override
    public SaleOrder getSaleOrderForUpdate() {
        final SaleOrder originalSaleOrder = getSaleOrder();
        final boolean isLockedSaleOrder = originalSaleOrder.isOrderLocked();
        // Both sides compare through equals on the enum value, so a null state counts as neither
        // done nor sale.
        final boolean isDoneOrSaleOrder = SaleOrderState.DONE.getValue().equals(originalSaleOrder.getState()) ||
                SaleOrderState.SALE.getValue().equals(originalSaleOrder.getState());

        if (ErpService.getInstance().isV17AndHigher() && (isLockedSaleOrder || isDoneOrSaleOrder)) {
            final Set<String> excludeFields = new HashSet<>();
            final SaleOrder saleOrder = new SaleOrder();

            if (isLockedSaleOrder) {
                excludeFields.add("commitment_date");
                excludeFields.add("validity_date");
                excludeFields.add("partner_invoice_id");
                excludeFields.add("partner_shipping_id");
            }

            if (isDoneOrSaleOrder) {
                excludeFields.add("sale_order_template_id");
                excludeFields.add("picking_policy");
                excludeFields.add("pricelist_id");
                excludeFields.add("validity_date");
            }

            // Copies straight from mModel, so every key not excluded is kept and the values
            // themselves are shared, not copied.
            for (Map.Entry<String, Object> e : originalSaleOrder.mModel.entrySet()) {
                if (!excludeFields.contains(e.getKey())) {
                    saleOrder.put(e.getKey(), e.getValue());
                }
            }

            return saleOrder;
        }

        return originalSaleOrder;
    }

    /**
     * Builds the two-element {id, name} value used for picked partners and salespersons.
     */
    private Object[] arrayFromPair(ErpId id, String name) {
        return new Object[]{id, name};
    }

    /**
     * Sends an onchange for sale_order_template_id with a record holding only the template id and,
     * when set, the pricelist id. The field specification lists the header and order-line fields
     * wanted back. The success callback gets the template pair merged with the server's values,
     * with order lines normalized by processOrderLines.
     */
    private void onchangeQuotationTemplate(ErpIdPair quotationTemplate,
                                           Consumer<SaleOrder> onSuccess,
                                           Runnable onFailure) {
        final ErpRecord record = new ErpRecord();
        record.put("sale_order_template_id", quotationTemplate.getKey());
        if (!ValueHelper.isEmpty(saleOrder.getPriceList())) {
            record.put("pricelist_id", saleOrder.getPriceList().getKey());
        }

        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        final boolean isV17 = ErpService.getInstance().isV17();
        // UNCHANGED and NOT_CACHED are string markers, and which one a field gets is fixed per
        // field below. COMPLEX_FIELD is a fresh Object used only as a placeholder value in the V17
        // nested specifications.
        final Object UNCHANGED = "1";
        final Object NOT_CACHED = "";
        final Object COMPLEX_FIELD = new Object();
        final HashMap<String, Object> fieldSpecifications = new HashMap<>();
        // On V17 each field maps to the placeholder. Older servers get one of the two string
        // markers.
        fieldSpecifications.put("sale_order_template_id", isV17 ? COMPLEX_FIELD : UNCHANGED);
        fieldSpecifications.put("validity_date", isV17 ? COMPLEX_FIELD : NOT_CACHED);

        // V17 describes order lines as a nested record whose fields entry lists the line fields.
        // Older servers use flat keys prefixed with order_line.
        if (isV17) {
            final ErpRecord orderLineRecord = new ErpRecord();
            final ErpRecord orderLineFields = new ErpRecord();
            orderLineFields.put("name", COMPLEX_FIELD);
            orderLineFields.put("product_id", COMPLEX_FIELD);
            // The UoM key comes from OrderLine.getProductUomField based on isSalesOrder, so this
            // entry follows the order kind.
            orderLineFields.put(OrderLine.getProductUomField(saleOrder.isSalesOrder()), COMPLEX_FIELD);
            orderLineFields.put("price_subtotal", COMPLEX_FIELD);
            orderLineFields.put("price_unit", COMPLEX_FIELD);
            orderLineFields.put("price_total", COMPLEX_FIELD);
            orderLineFields.put("product_uom_qty", COMPLEX_FIELD);
            orderLineFields.put("tax_id", COMPLEX_FIELD);
            orderLineRecord.put("fields", orderLineFields);
            fieldSpecifications.put("order_line", orderLineRecord);
        } else {
            fieldSpecifications.put("order_line", UNCHANGED);
            fieldSpecifications.put("order_line.name", NOT_CACHED);
            fieldSpecifications.put("order_line.product_id", UNCHANGED);
            fieldSpecifications.put("order_line." + OrderLine.getProductUomField(saleOrder.isSalesOrder()), UNCHANGED);
            fieldSpecifications.put("order_line.price_subtotal", NOT_CACHED);
            fieldSpecifications.put("order_line.price_unit", UNCHANGED);
            fieldSpecifications.put("order_line.price_total", UNCHANGED);
            fieldSpecifications.put("order_line.product_uom_qty", UNCHANGED);
            fieldSpecifications.put("order_line.tax_id", UNCHANGED);
        }

        service.callOnChangeFunction(
                "sale.order",
                record,
                new Object[]{"sale_order_template_id"},
                fieldSpecifications,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(final ErpGenericResponse<ErpOnChangeResult> response) {
                        // Requires response.result to be present and wraps its value as a
                        // SaleOrder.
                        SaleOrder onChangeResult = new SaleOrder(new ErpRecord(response.result.getValue()));
                        SaleOrder res = new SaleOrder();
                        // The picked template is put first, so a template value returned by the
                        // server replaces it when res.putAll runs.
                        res.put("sale_order_template_id", quotationTemplate.toArray());
                        res.putAll(onChangeResult);
                        // Order lines are rewritten only when the server returns them as a List.
                        // Any other shape is passed through unchanged.
                        if (res.get("order_line") != null &&
                                res.get("order_line") instanceof List) {
                            res.put("order_line", processOrderLines(
                                    (List<?>) res.get("order_line")));
                        }

                        onSuccess.accept(res);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Sends an onchange for pricelist_id carrying the new pricelist, the current currency if set,
     * and every existing order line wrapped as an OE2ManyLinkOperation. The response is merged
     * over the picked pricelist pair and its order lines are normalized the same way as in the
     * template onchange.
     */
    private void onchangePricelist(ErpIdPair pricelist, Consumer<SaleOrder> onSuccess, Runnable onFailure) {
        final ErpRecord record = new ErpRecord();
        record.put("pricelist_id", pricelist.getKey());
        if (!ValueHelper.isEmpty(saleOrder.getCurrency())) {
            record.put("currency_id", saleOrder.getCurrency().getKey());
        }

        // With no order lines the key is left out of the record entirely, not sent as an empty
        // list.
        if (!ValueHelper.isEmpty(saleOrder.getToManyData("order_line"))) {
            record.put("order_line", Stream.of(saleOrder.getToManyData("order_line"))
                    .map(data -> new OE2ManyLinkOperation(data)).toList());
        }

        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        final boolean isV17 = ErpService.getInstance().isV17();
        final Object UNCHANGED = "1";
        final Object COMPLEX_FIELD = new Object();
        final HashMap<String, Object> fieldSpecifications = new HashMap<>();
        fieldSpecifications.put("pricelist_id", isV17 ? COMPLEX_FIELD : UNCHANGED);
        fieldSpecifications.put("currency_id", isV17 ? COMPLEX_FIELD : UNCHANGED);

        if (isV17) {
            final ErpRecord orderLineRecord = new ErpRecord();
            final ErpRecord orderLineFields = new ErpRecord();
            orderLineFields.put("name", COMPLEX_FIELD);
            orderLineFields.put("product_id", COMPLEX_FIELD);
            orderLineFields.put(OrderLine.getProductUomField(saleOrder.isSalesOrder()), COMPLEX_FIELD);
            orderLineFields.put("price_subtotal", COMPLEX_FIELD);
            orderLineFields.put("price_unit", COMPLEX_FIELD);
            orderLineFields.put("price_total", COMPLEX_FIELD);
            orderLineFields.put("product_uom_qty", COMPLEX_FIELD);
            orderLineFields.put("tax_id", COMPLEX_FIELD);
            orderLineRecord.put("fields", orderLineFields);
            fieldSpecifications.put("order_line", orderLineRecord);
        } else {
            // NOT_CACHED is declared only here because only the flat legacy specification uses it
            // in this method.
            final Object NOT_CACHED = "";
            fieldSpecifications.put("order_line", UNCHANGED);
            fieldSpecifications.put("order_line.name", NOT_CACHED);
            fieldSpecifications.put("order_line.product_id", UNCHANGED);
            fieldSpecifications.put("order_line." + OrderLine.getProductUomField(saleOrder.isSalesOrder()), UNCHANGED);
            fieldSpecifications.put("order_line.price_subtotal", NOT_CACHED);
            fieldSpecifications.put("order_line.price_unit", UNCHANGED);
            fieldSpecifications.put("order_line.price_total", UNCHANGED);
            fieldSpecifications.put("order_line.product_uom_qty", UNCHANGED);
            fieldSpecifications.put("order_line.tax_id", UNCHANGED);
        }

        service.callOnChangeFunction(
                "sale.order",
                record,
                new Object[]{"pricelist_id"},
                fieldSpecifications,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(final ErpGenericResponse<ErpOnChangeResult> response) {
                        SaleOrder onChangeResult = new SaleOrder(new ErpRecord(response.result.getValue()));
                        SaleOrder res = new SaleOrder();
                        // Seeds the result with the chosen pricelist so it is kept even when the
                        // server does not echo pricelist_id.
                        res.put("pricelist_id", pricelist.toArray());
                        res.putAll(onChangeResult);
                        if (res.get("order_line") != null &&
                                res.get("order_line") instanceof List) {
                            res.put("order_line", processOrderLines(
                                    (List<?>) res.get("order_line")));
                        }

                        onSuccess.accept(res);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Runs two onchanges in sequence. The first sends an empty record with false in place of a
     * changed field name and asks only for company_id and warehouse_id. Its result, or an empty
     * order when none comes back, becomes the base. The customer onchange from onChangeOrder is
     * then merged over it, so the customer values win on any shared key. onSuccess fires only
     * after both calls succeed.
     */
    private void callOnchangeSaleOrder(ErpIdPair customerId, Consumer<SaleOrder> onSuccess,
                                       Runnable onFailure) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        final ErpRecord record = new ErpRecord();
        final boolean isV17 = ErpService.getInstance().isV17();
        final Object UNCHANGED = "1";
        final Object COMPLEX_FIELD = new Object();
        final HashMap<String, Object> fieldSpecifications = new HashMap<>();
        fieldSpecifications.put("company_id", isV17 ? COMPLEX_FIELD : UNCHANGED);
        fieldSpecifications.put("warehouse_id", isV17 ? COMPLEX_FIELD : UNCHANGED);

        service.callOnChangeFunction(
                "sale.order",
                record,
                new Object[]{false},
                fieldSpecifications,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(final ErpGenericResponse<ErpOnChangeResult> response) {
                        // A missing or empty result becomes an empty order instead of failing, so
                        // the customer onchange still runs.
                        SaleOrder order = response.result != null &&
                                !ValueHelper.isEmpty(response.result.getValue()) ?
                                new SaleOrder(new ErpRecord(response.result.getValue())) :
                                new SaleOrder();
                        // A separate order is filled so the second callback can merge into it
                        // without touching the shared order.
                        SaleOrder resOrder = new SaleOrder(new ErpRecord());
                        resOrder.putAll(order);

                        onChangeOrder(customerId, saleOrderChanges -> {
                            resOrder.putAll(saleOrderChanges);
                            onSuccess.accept(resOrder);
                        }, onFailure);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Sends an onchange for partner_id. The record carries the customer plus each of payment term,
     * pricelist, invoice and shipping address, currency, template and order lines that the shared
     * order already holds, so the server sees the current state. The response gets order lines
     * normalized and address maps turned into ErpIdPair before it goes to onSuccess.
     */
    private void onChangeOrder(ErpIdPair customer, Consumer<SaleOrder> onSuccess, Runnable onFailure) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        final ErpRecord record = new ErpRecord();
        record.put("partner_id", customer.getKey());
        // Each optional field is sent only when ValueHelper.isEmpty says the shared order has a
        // value for it.
        if (!ValueHelper.isEmpty(saleOrder.getPaymentTerm())) {
            record.put("payment_term_id", saleOrder.getPaymentTerm().getKey());
        }
        if (!ValueHelper.isEmpty(saleOrder.getPriceList())) {
            record.put("pricelist_id", saleOrder.getPriceList().getKey());
        }
        if (!ValueHelper.isEmpty(saleOrder.getPartnerInvoiceId())) {
            record.put("partner_invoice_id", saleOrder.getPartnerInvoiceId().getKey());
        }
        if (!ValueHelper.isEmpty(saleOrder.getPartnerShippingId())) {
            record.put("partner_shipping_id", saleOrder.getPartnerShippingId().getKey());
        }
        if (!ValueHelper.isEmpty(saleOrder.getCurrency())) {
            record.put("currency_id", saleOrder.getCurrency().getKey());
        }
        if (!ValueHelper.isEmpty(saleOrder.getQuotationTemplate())) {
            record.put("sale_order_template_id", saleOrder.getQuotationTemplate().getKey());
        }
        if (!ValueHelper.isEmpty(saleOrder.getToManyData("order_line"))) {
            record.put("order_line", Stream.of(saleOrder.getToManyData("order_line"))
                    .map(OE2ManyLinkOperation::new).toList());
        }

        final boolean isV17 = ErpService.getInstance().isV17();
        final Object UNCHANGED = "1";
        final Object NOT_CACHED = "";
        final Object COMPLEX_FIELD = new Object();
        final HashMap<String, Object> fieldSpecifications = new HashMap<>();
        // Outside V17 the header fields are split between the two string markers, and that
        // per-field choice must stay matched to the server version.
        fieldSpecifications.put("partner_id", isV17 ? COMPLEX_FIELD : UNCHANGED);
        fieldSpecifications.put("payment_term_id", isV17 ? COMPLEX_FIELD : NOT_CACHED);
        fieldSpecifications.put("pricelist_id", isV17 ? COMPLEX_FIELD : NOT_CACHED);
        fieldSpecifications.put("currency_id", isV17 ? COMPLEX_FIELD : UNCHANGED);
        fieldSpecifications.put("sale_order_template_id", isV17 ? COMPLEX_FIELD : UNCHANGED);
        fieldSpecifications.put("validity_date", isV17 ? COMPLEX_FIELD : NOT_CACHED);

        // On V17 both address fields are nested records that ask for the partner name, so the
        // response can carry them as maps with an id and a name.
        if (isV17) {
            final ErpRecord partnerInvoiceRecord = new ErpRecord();
            final ErpRecord partnerInvoiceFields = new ErpRecord();
            partnerInvoiceFields.put("name", COMPLEX_FIELD);
            partnerInvoiceRecord.put("fields", partnerInvoiceFields);
            fieldSpecifications.put("partner_invoice_id", partnerInvoiceRecord);

            final ErpRecord partnerShippingRecord = new ErpRecord();
            final ErpRecord partnerShippingFields = new ErpRecord();
            partnerShippingFields.put("name", COMPLEX_FIELD);
            partnerShippingRecord.put("fields", partnerShippingFields);
            fieldSpecifications.put("partner_shipping_id", partnerShippingRecord);

            final ErpRecord orderLineRecord = new ErpRecord();
            final ErpRecord orderLineFields = new ErpRecord();
            orderLineFields.put("name", COMPLEX_FIELD);
            orderLineFields.put("product_id", COMPLEX_FIELD);
            orderLineFields.put(OrderLine.getProductUomField(saleOrder.isSalesOrder()), COMPLEX_FIELD);
            orderLineFields.put("price_subtotal", COMPLEX_FIELD);
            orderLineFields.put("price_unit", COMPLEX_FIELD);
            orderLineFields.put("price_total", COMPLEX_FIELD);
            orderLineFields.put("product_uom_qty", COMPLEX_FIELD);
            orderLineFields.put("tax_id", COMPLEX_FIELD);
            orderLineRecord.put("fields", orderLineFields);
            fieldSpecifications.put("order_line", orderLineRecord);
        } else {
            fieldSpecifications.put("order_line", UNCHANGED);
            fieldSpecifications.put("partner_invoice_id", NOT_CACHED);
            fieldSpecifications.put("partner_shipping_id", UNCHANGED);
            fieldSpecifications.put("order_line.name", NOT_CACHED);
            fieldSpecifications.put("order_line.product_id", UNCHANGED);
            fieldSpecifications.put("order_line." + OrderLine.getProductUomField(saleOrder.isSalesOrder()), UNCHANGED);
            fieldSpecifications.put("order_line.price_subtotal", NOT_CACHED);
            fieldSpecifications.put("order_line.price_unit", UNCHANGED);
            fieldSpecifications.put("order_line.price_total", UNCHANGED);
            fieldSpecifications.put("order_line.product_uom_qty", UNCHANGED);
            fieldSpecifications.put("order_line.tax_id", UNCHANGED);
        }

        service.callOnChangeFunction(
                "sale.order",
                record,
                new Object[]{"partner_id"},
                fieldSpecifications,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(final ErpGenericResponse<ErpOnChangeResult> response) {
                        SaleOrder onChangeResult = new SaleOrder(new ErpRecord(response.result.getValue()));
                        SaleOrder res = new SaleOrder(new ErpRecord());
                        res.putAll(onChangeResult);

                        // The same variable is reused for each field checked. instanceof also
                        // rules out null and non-list values.
                        Object value = res.get("order_line");
                        if (value instanceof List<?>) {
                            res.put("order_line", processOrderLines((List<?>) value));
                        }

                        // Address values that come back as maps become ErpIdPair objects through
                        // processErpIdPair.
                        value = res.get("partner_invoice_id");
                        if (value instanceof Map<?, ?>) {
                            ErpIdPair partnerInvoice = processErpIdPair((Map<?, ?>) value);
                            // When no id or name can be read, the raw map stays in res unchanged.
                            if (!ValueHelper.isEmpty(partnerInvoice)) {
                                res.put("partner_invoice_id", partnerInvoice);
                            }
                        }

                        value = res.get("partner_shipping_id");
                        if (value instanceof Map<?, ?>) {
                            ErpIdPair partnerShipping = processErpIdPair((Map<?, ?>) value);
                            if (!ValueHelper.isEmpty(partnerShipping)) {
                                res.put("partner_shipping_id", partnerShipping);
                            }
                        }

                        onSuccess.accept(res);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Loads id and name for the given crm.tag ids and maps each record to an ErpIdPair.
     * updateScreen matches by key, so the order of the results does not matter.
     */
    private void loadTags(List<ErpId> ids, Consumer<List<ErpIdPair>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadModelData(
                "crm.tag",
                ids,
                ErpRecord.fields(new String[]{"id", "name"}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(final FormDataResponse response) {
                        onSuccess.accept(Stream.of(response.getResult())
                                .map(ir -> new ErpIdPair(ir.getId(), ir.getName()))
                                .toList());
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Searches stock.warehouse limited to the session's company id and converts the records with
     * Warehouse.converter().
     */
    private void loadWarehouses(Consumer<List<Warehouse>> onSuccess, Runnable onFailure) {
        final Object[] domains = new Object[]{
                OEDomain.eq("company_id", ErpService.getInstance().getSession().getCompanyId())
        };
        ErpService.getInstance().getDataService().loadSearchData("stock.warehouse",
                Warehouse.fields(Warehouse.getFields()), null, domains,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        List<Warehouse> items = ValueHelper.convertRecords(response.getResult().getRecords(),
                                Warehouse.converter());
                        onSuccess.accept(items);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                }, true);
    }

    private void loadSalespersons(Consumer<List<User>> onSuccess, Runnable onFailure) {
        // Searches res.users with an eq domain on company_ids for the session's company and builds
        // each User with its record constructor.
        final Object[] domains = new Object[]{
                OEDomain.eq("company_ids", ErpService.getInstance().getSession().getCompanyId())
        };
        ErpService.getInstance().getDataService().loadSearchData("res.users",
                User.fields(User.getFields()), null, domains,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        List<User> items = ValueHelper.convertRecords(response.getResult().getRecords(), User::new);
                        onSuccess.accept(items);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                }, true);
    }

    private void loadPaymentTerms(Consumer<List<PaymentTerm>> onSuccess, Runnable onFailure) {
        // The domain accepts company_id equal to the session company or false, so payment terms
        // with no company set are also listed.
        final Object[] domains = new Object[]{
                OEDomain.in("company_id", Arrays.asList(ErpService.getInstance().getSession().getCompanyId(), false))
        };
        ErpService.getInstance().getDataService().loadSearchData("account.payment.term",
                PaymentTerm.fields(PaymentTerm.FIELDS), null, domains,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        List<PaymentTerm> items = ValueHelper.convertRecords(response.getResult().getRecords(),
                                PaymentTerm.converter());
                        onSuccess.accept(items);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                }, true);
    }

    private void loadQuotationTemplates(Consumer<List<SaleOrderTemplate>> onSuccess, Runnable onFailure) {
        // Uses the same company-or-false domain as payment terms, so templates shared across
        // companies are offered too.
        final Object[] domains = new Object[]{
                OEDomain.in("company_id", Arrays.asList(ErpService.getInstance().getSession().getCompanyId(), false))
        };
        ErpService.getInstance().getDataService().loadSearchData("sale.order.template",
                SaleOrderTemplate.fields(SaleOrderTemplate.FIELDS), null, domains,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        List<SaleOrderTemplate> items = ValueHelper.convertRecords(response.getResult().getRecords(),
                                SaleOrderTemplate.converter());
                        onSuccess.accept(items);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                }, true);
    }

    private void loadPricelists(Consumer<List<Pricelist>> onSuccess, Runnable onFailure) {
        // Pricelists use the same company-or-false filter, and each record is converted with
        // Pricelist.converter().
        final Object[] domains = new Object[]{
                OEDomain.in("company_id", Arrays.asList(ErpService.getInstance().getSession().getCompanyId(), false))
        };
        ErpService.getInstance().getDataService().loadSearchData("product.pricelist",
                Pricelist.fields(Pricelist.FIELDS), null, domains,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(final ErpDataResponse response) {
                        List<Pricelist> items = ValueHelper.convertRecords(response.getResult().getRecords(),
                                Pricelist.converter());
                        onSuccess.accept(items);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse info) {
                        onFailure.run();
                    }
                }, true);
    }

    @SuppressWarnings("unchecked")
    private List<?> processOrderLines(List<?> list) {
        for (Object object : list) {
            if (!(object instanceof List<?>)) {
                continue;
            }

            for (Object data : (List<?>)object) {
                if (!(data instanceof Map<?, ?>)) {
                    continue;
                }

                Map<Object, Object> map = (Map<Object, Object>)data;
                // A map with any key that is not a String is left as it is, which also justifies
                // the unchecked cast above for the maps that are edited.
                if (!Stream.of(map.keySet()).allMatch(key -> key instanceof String)) {
                    continue;
                }

                // Values are replaced through entry.setValue, so the change lands in the original
                // map inside the response data.
                Stream.of(map).forEach(entry -> {
                    ErpIdPair pair = ValueHelper.dataToErpIdPair(entry.getValue());
                    if (!ValueHelper.isEmpty(pair)) {
                        entry.setValue(pair.getKey());
                    }
                });
            }
        }

        return list;
    }

    /**
     * Builds an ErpIdPair from a map shaped like {"id": ..., "display_name" or "name": ...}. It
     * returns null when the id is missing or null, when ErpId.erpIdWithData yields null, or when
     * neither name is a String. Example: {"id": 5, "display_name": 42, "name": "Main"} falls back
     * to name because 42 is not a String, giving a pair of 5 and "Main".
     */
    private ErpIdPair processErpIdPair(Map<?, ?> value) {
        Object id = value.containsKey("id") ? value.get("id") : null;
        ErpId key = id != null ? ErpId.erpIdWithData(id) : null;
        if (null == key) {
            return null;
        }

        // display_name is preferred and name is used only when display_name is absent or not a
        // String.
        Object name = value.containsKey("display_name") ? value.get("display_name") : null;
        if (!(name instanceof String)) {
            name = value.containsKey("name") ? value.get("name") : null;
        }

        if (!(name instanceof String)) {
            return null;
        }

        return new ErpIdPair(key, (String)name);
    }
}
