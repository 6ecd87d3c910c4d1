/*
 * Wraps records of the product.pricelist model, with FIELDS naming the id, name, display name and
 * company to fetch and converter turning plain records into this type.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class Pricelist extends ErpRecord {
    public static final String FIELD_COMPANY = "company_id";
    public static final String[] FIELDS = new String[]{KEY_ID, FIELD_NAME, FIELD_DISPLAY_NAME, FIELD_COMPANY};
    public static final String MODEL = "product.pricelist";

    public Pricelist(ErpRecord record) {
        super(record);
    }

    public static ValueHelper.ErpRecordConverter<Pricelist> converter() {
        return Pricelist::new;
    }
}
