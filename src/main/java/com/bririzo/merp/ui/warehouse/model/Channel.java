/*
 * Wraps a channel record and chooses its model name by server version.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class Channel extends ErpRecord {
    public static final String MODEL = "mail.channel";
    public static final String MODEL_V17 = "discuss.channel";
    public static String[] FIELDS = {"id", "name"};

    /**
     * Servers at version 17 or higher get MODEL_V17, and all others get MODEL.
     */
    public static String getModel() {
        return ErpService.getInstance().isV17AndHigher() ? MODEL_V17 : MODEL;
    }

    public Channel(ErpRecord values) {
        super(values);
    }

    public static String[] getFields() {
        return FIELDS;
    }
}
