/*
 * Wraps a server record of the quality check wizard model and exposes it through QualityCheckInfo,
 * so UI code can treat a wizard like any other check. Each getter reads one raw field from the
 * inherited ErpRecord map, keyed by the name constants declared here. Nothing is cached or
 * computed, except that getId takes the key out of an id pair.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.HashMap;
import java.util.List;

public class QualityCheckWizard extends ErpRecord implements QualityCheckInfo {
    public static final String MODEL = "quality.check.wizard";
    public static final String FIELD_PICTURE = "picture";
    public static final String FIELD_ADDITIONAL_NOTE = "additional_note";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String TEST_TYPE = "test_type";
    public static final String TITLE = "title";
    public static final String NOTE = "note";
    public static final String NORM_UNIT = "norm_unit";
    public static final String MEASURE = "measure";
    public static final String FIELD_BARCODE = "barcode";
    public static final String PRODUCT_ID = "product_id";
    public static final String LOT_LINE_ID = "lot_line_id";
    public static final String WARNING_MESSAGE = "warning_message";
    public static final String UOM_ID = "uom_id";
    public static final String FAILURE_MESSAGE = "failure_message";
    public static final String LOT_NAME = "lot_name";
    public static final String QTY_LINE = "qty_line";

    /**
     * Many-to-one pointing at the check the wizard currently shows; getId reads its key instead of
     * the wizard's own id.
     */
    public static final String CURRENT_CHECK_ID = "current_check_id";

    /**
     * Context keys used when opening the wizard: the list of check ids, and the check to start on.
     */
    public static class KwArgs {
        public static final String FIELD_DEFAULT_CHECKS_IDS = "default_check_ids";
        public static final String FIELD_DEFAULT_CURRENT_CHECK_ID = "default_current_check_id";
    }

    public QualityCheckWizard(HashMap<String, Object> fields) {
        super(fields);
    }

    /**
     * Returns the key of the current_check_id pair, or null when the wizard has no current check,
     * so the id names the check rather than the wizard record.
     */
    @Override
    public ErpId getId() {
        if (getErpIdPair(CURRENT_CHECK_ID) != null) {
            return getErpIdPair(CURRENT_CHECK_ID).getKey();
        }
        return null;
    }

    @Override
    public String getNote() {
        return getStringValue(NOTE);
    }

    @Override
    public String getWarningMessage() {
        return getStringValue(WARNING_MESSAGE);
    }

    @Override
    public String getFailureMessage() {
        return getStringValue(FAILURE_MESSAGE);
    }

    @Override
    public String getTestTypeValue() {
        return getStringValue(TEST_TYPE);
    }

    @Override
    public float getMeasure() {
        return getFloatValue(MEASURE);
    }

    @Override
    public String getNormUnit() {
        return getStringValue(NORM_UNIT);
    }

    @Override
    public ErpIdPair getProduct() {
        return getErpIdPair(PRODUCT_ID);
    }

    /**
     * Returns null for a wizard, as getMeasureSuccess does, so callers holding a QualityCheckInfo
     * must null-check both.
     */
    @Override
    public List<ErpId> getLinesIds() {
        return null;
    }

    @Override
    public String getTitle() {
        return getStringValue(TITLE);
    }

    @Override
    public String getMeasureSuccess() {
        return null;
    }
}
