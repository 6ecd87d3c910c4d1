/*
 * Delivery carrier record whose provider type is read from delivery_type; getFields returns a
 * FieldsProvider override when one exists for the given model name, and FIELDS otherwise.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ShippingMethods extends ErpRecord {
    public static final String MODEL = "delivery.carrier";
    public static String[] FIELDS = {"id", "name", "display_name", "delivery_type"};
    public static final String FIELD_PROVIDER = "delivery_type";

    public ShippingMethods(ErpRecord values) {
        super(values);
    }

    /**
     * Takes the model name as a parameter instead of using MODEL, so the override is looked up
     * under whatever name the caller passes, while the fallback is always the carrier's FIELDS.
     */
    public static String[] getFields(String model) {
        if(FieldsProvider.getInstance().isContains(model)) {
            return FieldsProvider.getInstance().getFields(model);
        } else {
            return FIELDS;
        }
    }

    public String getProvider() {
        return getStringValue(FIELD_PROVIDER);
    }
}
