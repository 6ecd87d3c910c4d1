/*
 * Describes a barcode rule record by pattern and type, reading its values from the ErpRecord map
 * it wraps. getFields picks which field names to request for the model, and converter supplies a
 * constructor reference for the generic record conversion in ValueHelper.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

public class BarcodeRule extends ErpRecord {
    public static final String FIELD_PATTERN = "pattern";
    public static final String FIELD_TYPE = "type";
    public static final String MODEL = "barcode.rule";
    /**
     * Fallback field list, used only when FieldsProvider holds no list for MODEL.
     */
    public static String[] FIELDS = new String[]{"id", "name", FIELD_PATTERN, FIELD_TYPE};

    /**
     * A list registered in FieldsProvider for MODEL takes precedence over the static FIELDS array.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL))
            return FieldsProvider.getInstance().getFields(MODEL);
        else
            return FIELDS;
    }

    public BarcodeRule(ErpRecord record) {
        super(record);
    }

    public String getPattern() {
        return getStringValue(FIELD_PATTERN);
    }

    /**
     * Passes the copy constructor as the converter, so each converted ErpRecord becomes a
     * BarcodeRule.
     */
    public static ValueHelper.ErpRecordConverter<BarcodeRule> converter() {
        return BarcodeRule::new;
    }

    /**
     * Each constant carries the string that getValue returns.
     */
    public enum BarcodeRuleType {
        WEIGHT("weight"),
        PRICE("price");

        private final String value;

        BarcodeRuleType(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }
    }
}
