/*
 * Models a purchase.order.line record as an OrderLine. Its quantity comes from product_qty, and
 * its field list comes from FieldsProvider when that has one, or else from getDefaultFields.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class PurchaseOrderLine extends OrderLine {
	public static final String MODEL = "purchase.order.line";

	/**
	 * Builds a new array on each call, with the unit field name supplied by
	 * getProductUomField(false). Both taxes_id and tax_id are requested.
	 */
	public static String[] getDefaultFields(){
        return new String[]{"id", "name", "order_id", "product_id",
			getProductUomField(false), "price_subtotal", "price_unit","price_total", "product_uom_qty", "product_qty", "taxes_id", "tax_id"};
    }

	public static String[] getV15Fields() {
		return new String[] {"id", "name", "order_id", "tax_ids","product_id",
				getProductUomField(false), "price_subtotal", "price_unit","price_total", "product_uom_qty", "product_qty", "taxes_id", "tax_id", "product_packaging_id", "product_packaging_qty"};
	}

	/**
	 * Reads product_qty even though product_uom_qty is also in the field lists.
	 */
	@Override
	public float getQuantity() {
		return getFloatValue("product_qty");
	}

	public static String[] getFields(){
        if(FieldsProvider.getInstance().isContains(MODEL)) {
        return FieldsProvider.getInstance().getFields(MODEL);
        } else {
        return  getDefaultFields();
        }
    }

	public PurchaseOrderLine(ErpRecord record) {
		super(record);
	}

	@Override
	public boolean isSalesLine() {
		return false;
	}
}
