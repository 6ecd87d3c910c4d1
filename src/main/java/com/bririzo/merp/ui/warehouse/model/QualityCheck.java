/*
 * Wraps a quality.check record and answers the QualityCheckInfo calls by reading fields from the
 * record map. QualityState maps the quality_state string to an enum value. The static getters
 * build the field lists, taking FieldsProvider's list first when present. getSupportedTestTypes
 * chooses the allowed test types by asking ErpService for the server version.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QualityCheck extends ErpRecord implements QualityCheckInfo {
    public static final String MODEL = "quality.check";
    public static final String FIELD_NOTE = "note";
    public static final String FIELD_ADDITIONAL_NOTE = "additional_note";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_PICKING = "picking_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_PICTURE = "picture";
    public static final String FIELD_NORM_UNIT = "norm_unit";
    public static final String FIELD_TEST_TYPE = "test_type";
    public static final String FIELD_MEASURE_SUCCESS = "measure_success";
    public static final String FIELD_MEASURE = "measure";
    public static final String FIELD_WARNING_MESSAGE = "warning_message";
    public static final String FIELD_FAILURE_MESSAGE = "failure_message";
    public static final String FIELD_POINT_ID = "point_id";
    public static final String FIELD_CHECK_LINE_IDS = "check_line_ids";
    public static final String FIELD_QUALITY_STATE = "quality_state";
    public static final String FIELD_TEAM_ID = "team_id";

    /**
     * getFields uses this list only when FieldsProvider has no entry for MODEL.
     */
    public static String[] FIELDS = {"id", "name", "display_name", "note", "additional_note", "picking_id", "product_id",
            "title", "check_line_ids", "team_id", "point_id", "test_type", "measure_success", "norm_unit",
            "measure", "warning_message", "failure_message", "quality_state", "picture"};

    public enum QualityState {
        TODO("none"), PASS("pass"), FAIL("fail");

        private final String value;

        QualityState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static QualityState get(String value) {
            for (QualityState type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }

            return null;
        }
    }

    public QualityCheck(ErpRecord record) {
        super(record);
    }

    @Override
    public ErpIdPair getProduct(){
        return getErpIdPair(FIELD_PRODUCT);
    }
    @Override
    public String getTestTypeValue(){
        return getStringValue(FIELD_TEST_TYPE);
    }
    /**
     * Returns null without calling TestType.get when test_type is absent.
     */
    public TestType getTestType(){
        String testType = getTestTypeValue();
        return testType != null ? TestType.get(testType) : null;
    }

    @Override
    public String getNote() {
        return getStringValue(FIELD_NOTE);
    }

    public String getAdditionalNote() {
        return getStringValue(FIELD_ADDITIONAL_NOTE);
    }

    @Override
    public String getTitle(){
        return getStringValue(FIELD_TITLE);
    }
    @Override
    public String getNormUnit() {
        return getStringValue(FIELD_NORM_UNIT);
    }
    @Override
    public String getMeasureSuccess() {
        return getStringValue(FIELD_MEASURE_SUCCESS);
    }
    @Override
    public String getWarningMessage() {
        return getStringValue(FIELD_WARNING_MESSAGE);
    }
    @Override
    public String getFailureMessage() {
        return getStringValue(FIELD_FAILURE_MESSAGE);
    }
    @Override
    public float getMeasure() {
        return getFloatValue(FIELD_MEASURE);
    }

    @Override
    public List<ErpId> getLinesIds() {
        return getToManyData(FIELD_CHECK_LINE_IDS);
    }

    /**
     * A missing state and an unknown state both give null, so callers cannot tell them apart.
     */
    public QualityState getQualityState() {
        String state = getStringValue(FIELD_QUALITY_STATE);
        return state != null ? QualityState.get(state) : null;
    }

    /**
     * Checks whether the record holds binary data under picture; it does not load the picture.
     */
    public boolean hasPicture() {
        return hasBinaryValue(FIELD_PICTURE);
    }

    public static String[] getFields(){
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return  FIELDS;
        }
    }
    /**
     * The local candidate list is rebuilt on every call and joined with the active getFields()
     * list through getIntersectionFields.
     */
    public static String[] getFieldsWO() {
        String[] FIELDS_WO = {"id", "display_name", "title", "additional_note", "point_id",
                "product_id", "quality_state", "test_type", "norm_unit", "measure"};
        return getIntersectionFields(FIELDS_WO, getFields());
    }

    /**
     * Each call returns a new four-element set, so callers may change it freely. The two branches
     * differ in one entry: INSTRUCTIONS when isV14AndHigher is true, TEXT otherwise. MEASURE,
     * PICTURE and PASS_FAIL are in both.
     */
    public static Set<TestType> getSupportedTestTypes() {
        if(ErpService.getInstance().isV14AndHigher()) {
            Set<TestType> fabricSupportedTypes = new HashSet<>(4);
            fabricSupportedTypes.add(TestType.MEASURE);
            fabricSupportedTypes.add(TestType.PICTURE);
            fabricSupportedTypes.add(TestType.INSTRUCTIONS);
            fabricSupportedTypes.add(TestType.PASS_FAIL);
            return fabricSupportedTypes;
        } else {
            Set<TestType> fabricSupportedTypes = new HashSet<>(4);
            fabricSupportedTypes.add(TestType.MEASURE);
            fabricSupportedTypes.add(TestType.PICTURE);
            fabricSupportedTypes.add(TestType.TEXT);
            fabricSupportedTypes.add(TestType.PASS_FAIL);
            return fabricSupportedTypes;
        }
    }
}
