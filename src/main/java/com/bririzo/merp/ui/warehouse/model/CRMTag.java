/*
 * Wraps a tag record and exposes its color, with a fixed model name and field list.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class CRMTag extends ErpRecord {
    public static final String MODEL = "crm.tag";
    public static final String FIELD_COLOR = "color";
    public static String[] FIELDS = {"id", "display_name", FIELD_COLOR};

    public static String getModel() {
        return MODEL;
    }

    public CRMTag(ErpRecord values) {
        super(values);
    }

    /**
     * The color is read as an int through getIntValue.
     */
    public int getColor() {
        return getIntValue(FIELD_COLOR);
    }

    public static String[] getFields() {
        return FIELDS;
    }
}
