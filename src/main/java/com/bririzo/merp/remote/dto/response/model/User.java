/*
 * Wraps a res.users record: it names the field keys the app reads or requests, and offers typed
 * getters that map onto particular keys. getFields picks the list of fields to request for the
 * model. A list stored in the shared FieldsProvider replaces the static default.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class User extends ErpRecord {

    public static final String MODEL = "res.users";

    public static final String FIELD_NAME = "name";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String DEFAULT_LOCATION = "default_inventory_location";

    public static final String FIELD_CUSTOM_PACKAGE_NAME = "custom_package_name";

    public static final String PRINT_NODE_ENABLED = "printnode_enabled";
    public static final String PRINTNODE_PRINTER = "printnode_printer";
    public static final String USER_LABEL_PRINTER = "user_label_printer";
    public static final String BARCODE = "barcode";
    public static final String FIELD_COMPANY_IDS = "company_ids";
    public static final String FIELD_ALLOWED_WAREHOUSE_IDS = "allowed_warehouse_ids";
    public static final String STARSHIPIT_WORKSTATION_ID = "starshipit_workstation_id";

    public static final String FIELD_VENTOR_BASE_VERSION = "ventor_base_version";
    public static final String FIELD_VENTOR_FILTER_SETTINGS = "ventor_filter_settings";
    public static final String FIELD_SHARE = "share";

    /**
     * Default list of fields to request when FieldsProvider has nothing for res.users. FIELD_NAME
     * is not in it, though the ErpIdPair constructor sets that key.
     */
    public static String[] FIELDS = { "id",
            FIELD_DISPLAY_NAME,
            FIELD_COMPANY_ID,
            DEFAULT_LOCATION,
            USER_LABEL_PRINTER,
            PRINTNODE_PRINTER,
            STARSHIPIT_WORKSTATION_ID,
            PRINT_NODE_ENABLED,
            BARCODE,
            FIELD_COMPANY_IDS,
            FIELD_VENTOR_BASE_VERSION,
            FIELD_ALLOWED_WAREHOUSE_IDS,
            FIELD_CUSTOM_PACKAGE_NAME,
            FIELD_VENTOR_FILTER_SETTINGS,
            FIELD_SHARE};

    public User(ErpRecord r) {
        super(r);
    }

    /**
     * Builds a user from an id/name pair. The key is stored as a long under id, and the value goes
     * under both name and display_name so either lookup finds it. For example, the pair (7,
     * "Admin") gives id 7L and name "Admin".
     */
    public User(ErpIdPair idPair) {
        put("id", idPair.getKey().longValue());
        put(FIELD_NAME, idPair.getValue());
        put(FIELD_DISPLAY_NAME, idPair.getValue());
    }

    /**
     * A provider entry wins even when it differs from FIELDS. The fallback returns the shared
     * static array itself, so callers share that one instance.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }

        return FIELDS;
    }

    /**
     * Each getter reads one fixed key. The shipping label printer comes from user_label_printer,
     * and the default printer comes from printnode_printer.
     */
    public ErpIdPair getShippingLabelPrinter() {
        return getErpIdPair(USER_LABEL_PRINTER);
    }

    public ErpIdPair getDefaultPrinter() {
        return getErpIdPair(PRINTNODE_PRINTER);
    }

    public ErpIdPair getStarShipit() {
        return getErpIdPair(STARSHIPIT_WORKSTATION_ID);
    }

    public String getBadgeId() {
        return getStringValue(BARCODE);
    }
}
