/*
 * Wraps one key and value configuration record and orders such records by numeric id. getModel
 * chooses between the two model names for the server mode, and CHECK_FIELDS requests only the id
 * and write date, a smaller read than FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class MerpConfig extends ErpRecord implements Comparable {

    public static final String MODEL = "merp.config";
    public static final String MODEL_V14 = "ventor.config";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_WRITE_DATE = "write_date";
    public static final String MODULE_MERP_CUSTOM_LOGOTYPE = "merp_custom_logotype";

    public static final String[] FIELDS = new String[]{
        "id", FIELD_KEY, FIELD_VALUE, FIELD_WRITE_DATE
    };

    public static final String[] CHECK_FIELDS = new String[]{
            "id", FIELD_WRITE_DATE
    };

    /**
     * Returns ventor.config when modeV14 is true and merp.config otherwise.
     */
    public static String getModel(boolean modeV14) {
        return modeV14 ? MODEL_V14 : MODEL;
    }

    public MerpConfig(ErpRecord record) {
        super(record);
    }

    public String getValue() {
        return getStringValue(FIELD_VALUE);
    }

    public String getWriteDate()  { return getStringValue(FIELD_WRITE_DATE); }

    @Override
    public int compareTo(Object o) {
        MerpConfig it = (MerpConfig) o;
        if (this.getId().longValue() == it.getId().longValue()) {
            return 0;
        } else if (this.getId().longValue() > it.getId().longValue()) {
            return 1;
        } else {
            return -1;
        }
    }
}
