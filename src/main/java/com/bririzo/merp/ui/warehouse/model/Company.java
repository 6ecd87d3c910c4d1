/*
 * Wraps a company record and defines two field sets, one for basic identity and one for the logo
 * together with its write date.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class Company extends ErpRecord {
    public static final String FIELD_LOGOTYPE_FILE = "logotype_file";
    private static final String MODEL = "res.company";

    public static final String WRITE_DATE = "write_date";
    public static final String[] FIELDS = {"id", "name", "display_name"};
    /**
     * Separate list so that the binary logo is fetched only on request; the write date is returned
     * alongside it.
     */
    public static final String[] LOGO_FIELDS = {"id", FIELD_LOGOTYPE_FILE, WRITE_DATE};

    public static String getModel() {
        return MODEL;
    }

    public Company(ErpRecord values) {
        super(values);
    }

    /**
     * The logo is read through getBinaryValue rather than getStringValue.
     */
    public String getFieldLogotypeFile() {
        return getBinaryValue(FIELD_LOGOTYPE_FILE);
    }

    public String getWriteDate() {
        return getStringValue(WRITE_DATE);
    }
}
