/*
 * Command that writes new field values onto an existing related record. convertToOdooFormat
 * returns {1, id, values}, reading both through the getters.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Objects;

import java.io.Serializable;

/**
 * Odoo op: (1, id, {values})
 */
public class OE2ManyUpdateOperation extends OE2ManyOperation implements Serializable {

    private final ErpId mModelId;
    private final ErpRecord mModel;

    /**
     * The first argument is the target id and the second the values written to it; both are kept
     * as given, null included.
     */
    public OE2ManyUpdateOperation(ErpId model, ErpRecord values) {
        mModelId = model;
        mModel = values;
    }

    public ErpId getModelId() {
        return mModelId;
    }

    public ErpRecord getModel() {
        return mModel;
    }

    @Override
    public Object convertToOdooFormat() {
        return new Object[]{1, getModelId(), getModel()};
    }

    @Override
    public int hashCode() {
        return Objects.hash(mModelId, mModel);
    }
}
