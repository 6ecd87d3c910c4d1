/*
 * Models a purchase.order record as an Order that names its own model and line model. It reads the
 * state field through PurchaseOrderState to pick a display resource and colour, and reports itself
 * as not a sales order.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState;

public final class PurchaseOrder extends Order {
	public static final String MODEL = "purchase.order";
	
	public static String[] FIELDS = {
		 "id",
		 "name",
		 "amount_tax",
		 "amount_total",
		 "amount_untaxed",
		 "partner_id",
         "warehouse_id",
         "partner_ref",
         "payment_term_id",
         "picking_ids",
         "order_line",
         "state",
         "company_id",
         "user_id",
         "create_date",
		 "pricelist_id",
         "currency_id",
		 "date_planned",
		 "origin"
	};

    /**
     * The FieldsProvider list for MODEL, when present, replaces FIELDS entirely.
     */
    public static String[] getFields(){
        if(FieldsProvider.getInstance().isContains(MODEL)) {
        return FieldsProvider.getInstance().getFields(MODEL);
        } else {
        return  FIELDS;
        }
    }
	
	public PurchaseOrder(ErpRecord record) {
		super(record);
	}

	@Override
	public String getModel() {
		return MODEL;
	}

	@Override
	public String getLineModel() {
		return "purchase.order.line";
	}

	/**
	 * Both this and getResColor look up the same raw state string in PurchaseOrderState on every
	 * call.
	 */
	@Override
	public int getResourceState() {
		return PurchaseOrderState.get(getStringValue("state")).getResource();
	}
	
	@Override
	public int getResColor(){
		return PurchaseOrderState.get(getStringValue("state")).getColor();
	}

	/**
	 * Tells shared Order code to treat this record as a purchase, not a sale.
	 */
	@Override
	public boolean isSalesOrder() {
		return false;
	}
}
