/*
 * Command that sets the relation to exactly the given ids, dropping all other links.
 * convertToOdooFormat returns {6, false, list}. The list is stored and returned by reference, so
 * later changes to the caller's list show up in the emitted command.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;
import java.util.List;

/**
 * Odoo op: (6, false, id list)
 */
public class OE2ManyReplaceLinksOperation extends OE2ManyOperation implements Serializable {

    private final List<ErpId> mModelIds;

    public OE2ManyReplaceLinksOperation(List<ErpId> modelIds) {
        mModelIds = modelIds;
    }

    public List<ErpId> getModelIdList() {
        return mModelIds;
    }

    @Override
    public Object convertToOdooFormat() {
        return new Object[] {6, false, mModelIds};
    }
}
