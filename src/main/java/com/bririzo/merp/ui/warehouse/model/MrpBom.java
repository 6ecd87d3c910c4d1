/*
 * Wraps a bill-of-materials record, which holds its line ids and the product quantity it yields,
 * and sorts such records by numeric id. getFields prefers a list held by FieldsProvider over
 * FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class MrpBom extends ErpRecord implements Comparable{
    public static final String MODEL = "mrp.bom";
    public static final String FIELD_BOM_LINE_IDS = "bom_line_ids";
    public static final String FIELD_PRODUCT_QTY = "product_qty";

    public static String[] FIELDS = {"id",
            FIELD_BOM_LINE_IDS,
            FIELD_PRODUCT_QTY
    };

    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else
            return FIELDS;
    }

    public MrpBom(ErpRecord data) {
        super(data);
    }

    public float getProductQty(){
        return getFloatValue(FIELD_PRODUCT_QTY);
    }

    @Override
    public int compareTo(Object o) {
        MrpBom mrpBom = (MrpBom) o;
        if (this.getId().longValue() == mrpBom.getId().longValue()) {
            return 0;
        } else if (this.getId().longValue() > mrpBom.getId().longValue()) {
            return 1;
        } else {
            return -1;
        }
    }
}
