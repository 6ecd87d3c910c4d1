/*
 * Command adding a link to an existing record by id. convertToOdooFormat returns {4, id}; it
 * compares by identity, and a null id passes straight through.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

/**
 * Odoo op: (4, id)
 */
public class OE2ManyLinkOperation extends OE2ManyOperation implements Serializable {

    private final ErpId mModelId;

    public OE2ManyLinkOperation(ErpId model) {
        mModelId = model;
    }

    public ErpId getModelId() {
        return mModelId;
    }

    @Override
    public Object convertToOdooFormat() {
        return new Object[] {4 , mModelId};
    }
}
