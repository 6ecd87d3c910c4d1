package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

/**
 * A line of a picking's package list (stock.picking.package.list): the package, its size, and the
 * weight and quantity the user enters.
 */
public class StockPickingPackage extends ErpRecord {

    public static final String FIELD_PACKAGE = "package_id";
    public static final String FIELD_HEIGHT = "package_hei";
    public static final String FIELD_LENGTH = "package_len";
    public static final String FIELD_WIDTH = "package_wid";
    public static final String FIELD_WEIGHT = "package_wei";
    public static final String FIELD_QTY = "package_qty";

    public static String[] FIELDS = {"id", FIELD_PACKAGE, FIELD_HEIGHT, FIELD_LENGTH, FIELD_WIDTH, FIELD_WEIGHT, FIELD_QTY};

    public StockPickingPackage(ErpRecord record) {
        super(record);
    }

    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACKAGE);
    }

    public float getHeight() {
        return getFloatValue(FIELD_HEIGHT);
    }

    public float getLength() {
        return getFloatValue(FIELD_LENGTH);
    }

    public float getWidth() {
        return getFloatValue(FIELD_WIDTH);
    }

    public float getWeight() {
        return getFloatValue(FIELD_WEIGHT);
    }

    /**
     * The typed text is stored as a number; text that is not a number gives 0.
     */
    public void setWeight(String weight) {
        put(FIELD_WEIGHT, ValueHelper.dataToFloat(weight));
    }

    public int getQty() {
        return getIntValue(FIELD_QTY);
    }

    public void setQty(int qty) {
        put(FIELD_QTY, qty);
    }
}
