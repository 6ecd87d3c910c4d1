/*
 * Command that removes one related record and deletes it. convertToOdooFormat returns {2, id} with
 * the ErpId as given; with no equals override, instances compare by identity.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

/**
 * Odoo op: (2, id)
 */
public class OE2ManyDeleteOperation extends OE2ManyOperation implements Serializable {

    private final ErpId mModelId;

    public OE2ManyDeleteOperation(ErpId mModelId) {
        this.mModelId = mModelId;
    }

    public ErpId getModelId() {
        return mModelId;
    }

    @Override
    public Object convertToOdooFormat() {
        return new Object[] {2 , mModelId};
    }
}
