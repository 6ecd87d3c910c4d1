/*
 * Wraps a record of the ERP model "stock.warehouse" as a typed view over the inherited key/value
 * record. Location, operation-type and company references come back as ErpIdPair, and the delivery
 * setting comes back as a string. getFields() picks the columns to request: FieldsProvider's list
 * when it has an entry for MODEL, otherwise the built-in FIELDS array. The reception-step checks
 * compare the stored reception_steps string with three known values. converter() lets generic
 * record-loading code turn plain ErpRecord results into Warehouse instances.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Map;

public class Warehouse extends ErpRecord {

    public static final String MODEL = "stock.warehouse";

    public static final String FIELD_STOCK_LOCATION = "lot_stock_id";
    public static final String FIELD_INPUT_LOCATION = "wh_input_stock_loc_id";
    public static final String FIELD_QUALITY_CONTROL_LOCATION = "wh_qc_stock_loc_id";
    public static final String FIELD_IN_TYPE = "in_type_id";
    public static final String FIELD_OUT_TYPE = "out_type_id";
    public static final String FIELD_INTERNAL_TYPE = "int_type_id";
    public static final String FIELD_PACK_TYPE = "pack_type_id";
    public static final String FIELD_PICK_TYPE = "pick_type_id";
    public static final String FIELD_OUTGOING_SHIPPINGS = "delivery_steps";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_RECEPTION_STEPS = "reception_steps";
    public static final String FIELD_VIEW_LOCATION_ID = "view_location_id";

    /**
     * Default column list that getFields() returns when FieldsProvider has no entry for MODEL. It
     * holds "id" and "name" followed by all twelve FIELD_ constants above. The array is public and
     * not final, so other code may reassign or change it.
     */
    public static String[] FIELDS = new String[]{
            "id",
            "name",
            FIELD_INPUT_LOCATION,
            FIELD_QUALITY_CONTROL_LOCATION,
            FIELD_IN_TYPE,
            FIELD_OUT_TYPE,
            FIELD_STOCK_LOCATION,
            FIELD_INTERNAL_TYPE,
            FIELD_PACK_TYPE,
            FIELD_PICK_TYPE,
            FIELD_OUTGOING_SHIPPINGS,
            FIELD_COMPANY_ID,
            FIELD_RECEPTION_STEPS,
            FIELD_VIEW_LOCATION_ID,
    };

    /**
     * Values of reception_steps that isOneStep, isTwoSteps and isThreeSteps compare against, with
     * an exact, case-sensitive match.
     */
    public static final String IN_ONE_STEP = "one_step";
    public static final String IN_TWO_STEPS = "two_steps";

    public static final String IN_THREE_STEPS = "three_steps";

    public Warehouse() {
        super();
    }

    public Warehouse(ErpIdPair value) {
        super(value);
    }

    /**
     * Every constructor delegates to ErpRecord. The map form takes raw field values keyed by names
     * such as the FIELD_ constants.
     */
    public Warehouse(Map<String, Object> vals) {
        super(vals);
    }

    public Warehouse(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public ErpIdPair getInputLocation() {
        return getErpIdPair(FIELD_INPUT_LOCATION);
    }

    /**
     * delivery_steps is read as a plain string, not an id pair, and no helper here compares it to
     * the IN_ constants.
     */
    public String getOutgoingShippings() {
        return getStringValue(FIELD_OUTGOING_SHIPPINGS);
    }

    public ErpIdPair getQualityControlLocation() {
        return getErpIdPair(FIELD_QUALITY_CONTROL_LOCATION);
    }

    public ErpIdPair getInputType() {
        return getErpIdPair(FIELD_IN_TYPE);
    }

    public ErpIdPair getPickType() {
        return getErpIdPair(FIELD_PICK_TYPE);
    }

    public ErpIdPair getInternalType() {
        return getErpIdPair(FIELD_INTERNAL_TYPE);
    }

    public ErpIdPair getPackType() {
        return getErpIdPair(FIELD_PACK_TYPE);
    }

    public ErpIdPair getOutputType() {
        return getErpIdPair(FIELD_OUT_TYPE);
    }

    public ErpIdPair getCompanyId() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public ErpIdPair getViewLocationId() {
        return getErpIdPair(FIELD_VIEW_LOCATION_ID);
    }

    /**
     * Each call returns a new anonymous converter that wraps a record through the copy constructor
     * Warehouse(ErpRecord).
     */
    public static ValueHelper.ErpRecordConverter<Warehouse> converter() {
        return new ValueHelper.ErpRecordConverter<Warehouse>() {
            @Override
            public Warehouse convert(ErpRecord erpRecord) {
                return new Warehouse(erpRecord);
            }
        };
    }

    /**
     * When ValueHelper reports reception_steps empty, this returns false without comparing. For
     * example, "two_steps" gives false here and true in isTwoSteps.
     */
    public boolean isOneStep() {
        if (!ValueHelper.isEmpty(getStringValue(FIELD_RECEPTION_STEPS))) {
        return getStringValue(FIELD_RECEPTION_STEPS).equals(IN_ONE_STEP);
        } else {
            return false;
        }
    }

    public boolean isTwoSteps() {
        if (!ValueHelper.isEmpty(getStringValue(FIELD_RECEPTION_STEPS))) {
        return getStringValue(FIELD_RECEPTION_STEPS).equals(IN_TWO_STEPS);
        } else {
            return false;
        }
    }

    public boolean isThreeSteps() {
        if (!ValueHelper.isEmpty(getStringValue(FIELD_RECEPTION_STEPS))) {
            return getStringValue(FIELD_RECEPTION_STEPS).equals(IN_THREE_STEPS);
        } else {
            return false;
        }
    }

    /**
     * Lets a FieldsProvider entry for "stock.warehouse" override the FIELDS list.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }
        return FIELDS;
    }
}
