/*
 * Wraps a claim line record, reading product, returned quantity, unit price and warning values by
 * their field-name constants; setQty writes the quantity back into the same record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class ClaimLine extends ErpRecord {
    public static final String MODEL = "claim.line";

    public static final String FIELD_CLAIM_ORIGIN = "claim_origin";
    public static final String FIELD_WARRANTY_TYPE = "warranty_type";
    public static final String FIELD_WARNING = "warning";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_RETURNED_QTY = "product_returned_quantity";
    public static final String FIELD_UNIT_SALE_PRICE = "unit_sale_price";
    public static final String FIELD_INVOICE_LINE_ID = "invoice_line_id";
    public static final String FIELD_LOCATION_DEST_ID = "location_dest_id";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_RETURN_VALUE = "return_value";
    /**
     * FIELD_QTY holds the same key as FIELD_RETURN_VALUE, while getQty and setQty use
     * FIELD_RETURNED_QTY instead.
     */
    public static final String FIELD_QTY = "return_value";

    public static String[] FIELDS = new String[] {
        "id", "name", FIELD_RETURN_VALUE, FIELD_NUMBER, FIELD_PRODUCT,
        FIELD_RETURN_VALUE, FIELD_RETURNED_QTY, FIELD_WARNING, FIELD_UNIT_SALE_PRICE,
        FIELD_INVOICE_LINE_ID, FIELD_LOCATION_DEST_ID, FIELD_WARRANTY_TYPE
    };

    /**
     * Public and mutable; it starts at -1f, and no code in this class reads or changes it.
     */
    public float initialQty = -1f;

    public ClaimLine(ErpRecord decorate) {
        super(decorate);
    }

    public String getClaimSubject() {
        return getStringValue(FIELD_CLAIM_ORIGIN);
    }

    /**
     * Reads the warning key, not warranty_type.
     */
    public String getWarranty() {
        return getStringValue(FIELD_WARNING);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public float getQty() {
        return getFloatValue(FIELD_RETURNED_QTY);
    }

    /**
     * Stores the value under product_returned_quantity in this record, the same key getQty reads.
     */
    public void setQty(float qty) {
        put(FIELD_RETURNED_QTY, qty);
    }

    public float getUnitSalePrice() {
        return getFloatValue(FIELD_UNIT_SALE_PRICE);
    }

    public static ValueHelper.ErpRecordConverter<ClaimLine> converter() {
        return ClaimLine::new;
    }
}
