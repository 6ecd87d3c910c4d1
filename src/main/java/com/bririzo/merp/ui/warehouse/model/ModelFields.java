/*
 * Wraps a record of the ir.model.fields model and reads the name of the model that a field belongs
 * to.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class ModelFields extends ErpRecord {

    public static final String MODEL = "ir.model.fields";
    public static final String MODEL_FIELD = "model";

    public ModelFields(ErpRecord data) {
        super(data);
    }

    public String getModelField() {
        return getStringValue(MODEL_FIELD);
    }

}
