/*
 * Wraps the record of the packing wizard and hides version differences behind static helpers.
 * getModel picks the model name from the server version, and getFields and isContainsField both
 * key FieldsProvider by that name. Callers should use getPackageField rather than a constant,
 * because the field that holds the package type differs between versions.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ChooseDeliveryPackage extends ErpRecord {
    public static final String MODEL = "choose.delivery.package";
    public static final String MODEL_V19 = "stock.put.in.pack";
    public static final String FIELD_DELIVERY_PACKAGING_ID = "delivery_packaging_id";
    public static final String FIELD_DELIVERY_PACKAGE_TYPE_ID = "delivery_package_type_id";
    public static final String FIELD_SHIPPING_WEIGHT = "shipping_weight";
    public static final String FIELD_PACKAGE_CARRIER_TYPE = "package_carrier_type";
    public static final String FIELD_WEIGHT_UOM_NAME = "weight_uom_name";
    public static final String FIELD_PICKING_ID = "picking_id";
    public static final String FIELD_MOVE_LINE_IDS = "move_line_ids";
    public static final String FIELD_PACKAGE_TYPE_ID = "package_type_id";
    public static final String FIELD_RESULT_PACKAGE_ID = "result_package_id";
    public static final String FIELD_PACKAGE_IDS = "package_ids";
    public static final String FIELD_LOCATION_DEST_ID = "location_dest_id";
    public static final String FIELD_ORIGIN_PACKAGE_IDS = "origin_package_ids";

    /**
     * Fallback list holding the field names of every supported version together. It is used only
     * when FieldsProvider has nothing for the current model name.
     */
    public static String[] FIELDS = new String[] {
            FIELD_DELIVERY_PACKAGING_ID,
            FIELD_DELIVERY_PACKAGE_TYPE_ID,
            FIELD_SHIPPING_WEIGHT,
            FIELD_WEIGHT_UOM_NAME,
            FIELD_PICKING_ID,
            FIELD_MOVE_LINE_IDS,
            FIELD_PACKAGE_TYPE_ID,
            FIELD_RESULT_PACKAGE_ID,
            FIELD_PACKAGE_IDS,
            FIELD_PACKAGE_CARRIER_TYPE,
            FIELD_LOCATION_DEST_ID,
            FIELD_ORIGIN_PACKAGE_IDS
    };

    /**
     * The lookup key comes from getModel, so the same server can resolve to different lists on
     * either side of version 19.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(getModel()))
            return FieldsProvider.getInstance().getFields(getModel());
        else
            return FIELDS;
    }

    /**
     * From version 19 the wizard model is MODEL_V19, and below that it is MODEL.
     */
    public static String getModel() {
        if (ErpService.getInstance().isV19andHigher())
            return MODEL_V19;
        else
            return MODEL;
    }

    /**
     * Resolution: version 19 or higher gives package_type_id, version 15 or higher gives
     * delivery_package_type_id, and anything older gives delivery_packaging_id. The version 19
     * check runs first, so it wins whenever the version 15 check would also hold.
     */
    public static String getPackageField() {
        if (ErpService.getInstance().isV19andHigher()) {
            return FIELD_PACKAGE_TYPE_ID;
        } else if (ErpService.getInstance().isV15AndHigher()) {
            return FIELD_DELIVERY_PACKAGE_TYPE_ID;
        } else {
            return FIELD_DELIVERY_PACKAGING_ID;
        }
    }

    public ChooseDeliveryPackage(ErpRecord src) {
        super(src);
    }

    /**
     * Asks FieldsProvider whether the model of the current version has the field, so a caller can
     * skip fields the server lacks.
     */
    public static boolean isContainsField(String fieldName) {
        return FieldsProvider.getInstance().isContainsField(getModel(), fieldName);
    }
}
