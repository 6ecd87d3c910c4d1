/*
 * Sale order line record that declares which server fields to fetch for sale.order.line and reads
 * move ids off a loaded line. getFields prefers a field list registered in FieldsProvider for the
 * model and otherwise falls back to getDefaultFields. The rest of the line's behavior is inherited
 * from OrderLine.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.List;

public class SaleOrderLine extends OrderLine {

    public static final String MODEL = "sale.order.line";

    public static final String FIELD_DISCOUNT = "discount";
    public static final String FIELD_MOVES = "move_ids";
    public static final String FIELD_QTY_AVAILABLE_TODAY = "qty_available_today";

    /**
     * Fallback request list that includes both tax field spellings; the unit field name comes from
     * getProductUomField(true).
     */
    public static String[] getDefaultFields() {
        return new String[]{"id",
                "name",
                "order_id",
                "product_id",
                getProductUomField(true),
                "price_subtotal",
                "price_unit",
                "price_total",
                "product_uom_qty",
                "product_qty",
                "taxes_id",
                "tax_id",
                FIELD_QTY_AVAILABLE_TODAY,
                FIELD_MOVES};
    }

    /**
     * Marks the line as coming from a sale order, for code that handles order lines generically.
     */
    @Override
    public boolean isSalesLine() {
        return true;
    }

    /**
     * Same names as the default list, plus tax_ids and the two packaging fields.
     */
    public static String[] getV15Fields() {
        return new String[]{"id",
                "name",
                "order_id",
                "tax_ids",
                "product_id",
                getProductUomField(true),
                "price_subtotal",
                "price_unit",
                "price_total",
                "product_uom_qty",
                "product_qty",
                "taxes_id",
                "tax_id",
                FIELD_QTY_AVAILABLE_TODAY,
                FIELD_MOVES,
                "product_packaging_id",
                "product_packaging_qty"
        };
    }

    public SaleOrderLine(ErpRecord values) {
        super(values);
    }

    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return getDefaultFields();
        }
    }

    /**
     * Move ids linked to the line, read as a to-many list from move_ids.
     */
    public List<ErpId> getMoveIds() {
        return getToManyData(FIELD_MOVES);
    }
}
