/*
 * Lot line of a pack operation, read with the fields in FIELDS, exposing done and to-do
 * quantities, the lot, its operation and the lot name. It also carries a status integer that is
 * held only in memory: it starts at 0, changes only through setStatus, and is never read from the
 * record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Date;

public class StockPackOperationLot extends ErpRecord {

    public static final String MODEL = "stock.pack.operation.lot";
    public static String[] FIELDS = {
            "id",
            "name",
            "operation_id",
            "plus_visible",
            "lot_id",
            "qty",
            "qty_todo",
            "lot_name"
    };

    public static final String FIELD_PLUS_VISIBLE = "plus_visible";
    /**
     * The done quantity is stored in the field named qty, next to qty_todo.
     */
    public static final String FIELD_QTY_DONE = "qty";
    public static final String FIELD_QTY_TODO = "qty_todo";
    public static final String FIELD_OPERATION = "operation_id";
    public static final String FIELD_LOT_ID = "lot_id";
    public static final String FIELD_LOT_NAME = "lot_name";
    /**
     * use_date is not in FIELDS, so it is fetched only when a caller's field list adds it.
     */
    public static final String FIELD_BEST_BEFORE_DATE = "use_date";

    private int status = 0;

    public StockPackOperationLot(ErpRecord values) {
        super(values);
    }

    public Boolean getPlusVisible() {
        return getBooleanValue(FIELD_PLUS_VISIBLE);
    }

    public float getQTYDone() {
        return getFloatValue(FIELD_QTY_DONE);
    }

    public float getQTYTodo() {
        return getFloatValue(FIELD_QTY_TODO);
    }

    public ErpIdPair getLotId() {
        return this.getErpIdPair(FIELD_LOT_ID);
    }

    public ErpIdPair getOperationId() {
        return this.getErpIdPair(FIELD_OPERATION);
    }

    public String getLotName() {
        return this.getStringValue(FIELD_LOT_NAME);
    }

    public Date getBestBeforeDate() {
        return getDateValue(FIELD_BEST_BEFORE_DATE);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
