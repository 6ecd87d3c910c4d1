/*
 * The no-argument constructor leaves both the model pair and the barcode null until the setters
 * run. Being Serializable lets it be passed where serialization is required, which also needs its
 * ErpIdPair to be serializable.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.io.Serializable;

/**
 * Holds a model pair together with its barcode
 */
public class TransferItem implements Serializable {

    private ErpIdPair mModelPair;
    private String mBarcode;

    public TransferItem() {
    }

    public TransferItem(ErpIdPair modelPair, String barcode) {
        mModelPair = modelPair;
        mBarcode = barcode;
    }

    public ErpIdPair getModelPair() {
        return mModelPair;
    }

    public void setModelPair(ErpIdPair modelPair) {
        mModelPair = modelPair;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public void setBarcode(String barcode) {
        mBarcode = barcode;
    }
}
