/*
 * Thin wrapper for sale order template records, requested with the four names in FIELDS; converter
 * hands generic loaders the copy constructor so they can wrap each fetched ErpRecord.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class SaleOrderTemplate extends ErpRecord {
    public static final String MODEL = "sale.order.template";
    public static final String[] FIELDS = {"id",
            "name",
            "display_name",
            "company_id"};

    public static final String FIELD_COMPANY = "company_id";

    public SaleOrderTemplate(ErpRecord values) {
        super(values);
    }

    public static ValueHelper.ErpRecordConverter<SaleOrderTemplate> converter() {
        return SaleOrderTemplate::new;
    }
}
