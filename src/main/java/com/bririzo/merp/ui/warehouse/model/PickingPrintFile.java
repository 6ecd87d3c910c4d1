/*
 * Wraps a picking print file record whose only typed value is its reference, read from the name
 * field; FIELDS lists id and name.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class PickingPrintFile extends ErpRecord {
    public static final String MODEL = "picking.print.file";

    public static final String FIELD_REFERENCE = "name";

    public static String[] FIELDS = new String[] {
        "id", FIELD_REFERENCE
    };

    public PickingPrintFile(ErpRecord decorate) {
        super(decorate);
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }
}
