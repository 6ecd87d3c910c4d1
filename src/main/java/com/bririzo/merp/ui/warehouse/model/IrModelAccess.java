/*
 * Wraps one access rule record and answers whether it grants read permission, requesting only its
 * name and perm_read fields.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * Data model of record in {@code 'ir.model.access'} Odoo model
 */
public class IrModelAccess extends ErpRecord {
    public static final String MODEL = "ir.model.access";

    public static final String FIELD_PERM_READ = "perm_read";

    public static String[] FIELDS = {
        "name",
        FIELD_PERM_READ
    };

    public IrModelAccess(ErpRecord data) {
        super(data);
    }

    public boolean hasReadAccess() {
        // Returns the perm_read flag read by ErpRecord's boolean getter.
        return getBooleanValue(FIELD_PERM_READ);
    }
}
