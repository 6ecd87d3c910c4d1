/*
 * Command that removes the link to one related record while leaving that record in place.
 * convertToOdooFormat returns {3, id}, passing the ErpId object unchanged.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

/**
 * Odoo op: (3, id)
 */
public class OE2ManyCutLinkOperation extends OE2ManyOperation implements Serializable {

    private final ErpId mModelId;

    public OE2ManyCutLinkOperation(ErpId mModelId) {
        this.mModelId = mModelId;
    }

    public ErpId getModelId() {
        return mModelId;
    }

    @Override
    public Object convertToOdooFormat() {
        return new Object[]{3, mModelId};
    }
}
