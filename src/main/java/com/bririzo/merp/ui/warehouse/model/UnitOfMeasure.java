/*
 * Wraps a unit of measure record and derives from it the rounding step, the conversion factor and
 * the number of decimal digits to show. The model name is uom.uom when isV12AndHigher is true and
 * product.uom otherwise, and getFields prefers a FieldsProvider list for that name. When the
 * record has no rounding value, both the rounding and the digit count fall back to
 * DecimalPrecisionProvider's product unit digits.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.DecimalPrecisionProvider;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class UnitOfMeasure extends ErpRecord {

    public static final String MODEL = "product.uom";
    public static final String MODEL_V12 = "uom.uom";

    public static final String FIELD_ROUNDING_PRECISION = "rounding";
    public static final String FIELD_CATEGORY_ID = "category_id";
    public static final String FIELD_UOM_TYPE = "uom_type";
    public static final String FIELD_RATION = "factor";
    public static final String FIELD_BIGGER_RATION = "factor_inv";
    public static final String FIELD_RELATIVE_FACTOR = "relative_factor";
    public static final String FIELD_RELATIVE_UOM_ID = "relative_uom_id";
    public static final String FIELD_PARENT_PATH = "parent_path";

    public static String[] FIELDS = {
        "id", FIELD_ROUNDING_PRECISION,
        "name", "display_name",
        FIELD_CATEGORY_ID, FIELD_UOM_TYPE,
        FIELD_RATION, FIELD_BIGGER_RATION,
        FIELD_RELATIVE_FACTOR, FIELD_RELATIVE_UOM_ID,
        FIELD_PARENT_PATH
    };

    public static String getModel(){
        if (ErpService.getInstance().isV12AndHigher()){
            return MODEL_V12;
        }
        return MODEL;
    }

    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(getModel())){
            return FieldsProvider.getInstance().getFields(getModel());
        }
        return FIELDS;
    }

    public UnitOfMeasure(ErpRecord erpRecord) {
        super(erpRecord);
    }

    /**
     * With no rounding value, the step is 10 to the power of minus the product unit digits; for
     * example, 3 digits give 0.001.
     */
    public float getRounding() {
        if(getRoundingString() == null) {

            return (float) Math.pow(10, -(DecimalPrecisionProvider.getProductUnitDigits()));
        }
        return getFloatValue(FIELD_ROUNDING_PRECISION);
    }

    public String getRoundingString() {
        return getStringValue(FIELD_ROUNDING_PRECISION);
    }

    public ErpIdPair getCategoryId() {
        return getErpIdPair(FIELD_CATEGORY_ID);
    }

    public UomType getUoMType() {
        return UomType.getType(getStringValue(FIELD_UOM_TYPE));
    }

    /**
     * Bigger units read factor_inv and every other type reads factor, each defaulting to 1 when
     * missing.
     */
    public float getRation() {
        if (getUoMType() == UomType.BIGGER) {
            return getFloatValue(FIELD_BIGGER_RATION, 1f);
        }
        return getFloatValue(FIELD_RATION, 1f);
    }

    public float getFloatRation() {
        if (getUoMType() == UomType.BIGGER) {
            return getFloatValue(FIELD_BIGGER_RATION, 1f);
        }
        return getFloatValue(FIELD_RATION, 1f);
    }

    public float getRelativeFactor() {
        return getFloatValue(FIELD_RELATIVE_FACTOR);
    }

    public ErpIdPair getRelativeUom() {
        return getErpIdPair(FIELD_RELATIVE_UOM_ID);
    }

    public String getParentPath() {
        return getStringValue(FIELD_PARENT_PATH);
    }

    /**
     * Derives decimal places from the rounding text. "0.01" gives indexOf('1') = 3 minus
     * indexOf('.') = 1, so 2; a form like "1E-5" takes its last character, 5. A rounding of
     * exactly 1 gives 0, and above 1 gives 3.
     */
    public int getCountOfDigits() {
        String roundingProduct = getRoundingString();
        if(roundingProduct == null) {
            return DecimalPrecisionProvider.getProductUnitDigits();
        } else if(getRounding() < 1) {
            if(roundingProduct.toUpperCase().contains("E-")) {
                int countDgt = Integer.parseInt(roundingProduct.substring(roundingProduct.length() - 1));
                if(countDgt < 0) return 0;
                return Integer.parseInt(roundingProduct.substring(roundingProduct.length() - 1));
            }
            // With no '1' in the text, as in "0.05", the result is -1 - 1 = -2, which is clamped
            // to 0.
            int result = roundingProduct.indexOf("1") - roundingProduct.indexOf(".");
            return (result < 0) ? 0 : result;
        } else if(getRounding() == 1) {
            return 0;
        }  else return 3;
    }

    public enum UomType {
        BIGGER("bigger"),
        REFERENCE("reference"),
        SMALLER("smaller"),
        UNKNOWN("");

        private final String mValue;

        UomType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Case-insensitive match; null or unmatched text returns UNKNOWN, never null.
         */
        public static UomType getType(String value) {
            for (UomType type: UomType.values()) {
                if (type.mValue.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
