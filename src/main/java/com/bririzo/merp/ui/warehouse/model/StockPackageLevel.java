/*
 * Wraps a generic ErpRecord for the "stock.package_level" model and reads typed values (package,
 * move lines, locations, picking, state) through the base class getters, keyed by the FIELD_
 * constants. getFields decides which field names to request: a list registered in FieldsProvider
 * for this model wins, otherwise the static FIELDS array is used. The state string is mapped to
 * the nested enum. A list of PackOperation objects is held separately and set by callers rather
 * than read from the record.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.List;

public class StockPackageLevel extends ErpRecord {
    public static final String MODEL = "stock.package_level";
    public static final String FIELD_PACKAGE_ID = "package_id";
    public static final String FIELD_MOVE_LINE_IDS = "move_line_ids";
    public static final String FIELD_IS_DONE = "is_done";
    public static final String FIELD_SOURCE = "location_id";
    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_PICKING_ID = "picking_id";
    public static final String FIELD_QTY_DONE = "qty_done";
    public static final String FIELD_COMPANY_ID = "company_id";

    /**
     * Default field list used by getFields when FieldsProvider has no entry for MODEL; it does not
     * include FIELD_QTY_DONE or FIELD_COMPANY_ID.
     */
    public static String[] FIELDS = new String[]{
            "id",
            FIELD_PACKAGE_ID,
            FIELD_MOVE_LINE_IDS,
            FIELD_IS_DONE,
            "display_name",
            FIELD_SOURCE,
            FIELD_DESTINATION,
            FIELD_STATE,
            FIELD_PICKING_ID
    };

    private List<PackOperation> packOperationsForPackages;

    public static String getModel() {
        return MODEL;
    }

    public StockPackageLevel(ErpRecord data) {
        super(data);
    }

    public StockPackageLevel() {
    }

    public boolean isDone() {
        return getBooleanValue(FIELD_IS_DONE);
    }

    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACKAGE_ID);
    }

    public List<ErpId> getMoveLineIds() {
        return getToManyData(FIELD_MOVE_LINE_IDS);
    }

    /**
     * Reads location_id just like getSource, so both methods return the same pair.
     */
    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_SOURCE);
    }

    public ErpIdPair getSource() {
        return getErpIdPair(FIELD_SOURCE);
    }

    /**
     * Yields null both when the field has no string value and when the string matches no enum
     * constant, e.g. "waiting" gives null.
     */
    public StockPackageLevelState getState() {
        String value = getStringValue(FIELD_STATE);

        return value != null ? StockPackageLevelState.get(value) : null;
    }

    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }
        return FIELDS;
    }

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getPicking() {
        return getErpIdPair(FIELD_PICKING_ID);
    }

    public enum StockPackageLevelState {
        DRAFT("draft"),
        CONFIRMED("confirmed"),
        ASSIGNED("assigned"),
        NEW("new"),
        DONE("done"),
        CANCEL("cancel");

        private final String value;

        StockPackageLevelState(String value) {
            this.value = value;
        }

        /**
         * Linear, case-sensitive scan over the constants, so "Done" returns null, and a null
         * argument also returns null because equals(null) is false.
         */
        public static StockPackageLevelState get(String value) {
            for (StockPackageLevelState state : StockPackageLevelState.values()) {
                if (state.value.equals(value)) {
                    return state;
                }
            }

            return null;
        }
    }

    /**
     * Holds whatever list was last passed to the setter, or null if the setter was never called.
     */
    public List<PackOperation> getPackOperationsForPackages() {
        return packOperationsForPackages;
    }

    public void setPackOperationsForPackages(List<PackOperation> packOperationsForPackages) {
        this.packOperationsForPackages = packOperationsForPackages;
    }
}
