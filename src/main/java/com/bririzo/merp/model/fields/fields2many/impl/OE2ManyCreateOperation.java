/*
 * Wraps a record to be created inside a one2many or many2many write. convertToOdooFormat emits {0,
 * 0, record}, where the middle 0 fills the slot the Odoo tuple leaves unused. Equality and hashing
 * both use only the record, so two operations creating equal records are interchangeable in sets
 * or maps.
 */
package com.bririzo.merp.model.fields.fields2many.impl;

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Objects;

import java.io.Serializable;

/**
 * Odoo op: (0, _, {values})
 */
public class OE2ManyCreateOperation extends OE2ManyOperation implements Serializable {

    private final ErpRecord mModel;

    public OE2ManyCreateOperation(ErpRecord model) {
        mModel = model;
    }

    public ErpRecord getModel() {
        return mModel;
    }

    @Override
    public Object convertToOdooFormat() {
        return new Object[] {0 , 0, mModel};
    }

    @Override
    public int hashCode() {
        // A null record hashes to 0, which agrees with Objects.equals treating two nulls as equal.
        return mModel != null ? mModel.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OE2ManyCreateOperation that = (OE2ManyCreateOperation) o;
        return Objects.equals(mModel, that.mModel);
    }
}
