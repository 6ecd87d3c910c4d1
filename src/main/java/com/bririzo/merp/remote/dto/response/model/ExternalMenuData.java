package com.bririzo.merp.remote.dto.response.model;

/**
 * An ir.model.data row of a menu (name, complete_name, res_id).
 */
public class ExternalMenuData extends ErpRecord {

    public ExternalMenuData(ErpRecord record) {
        super(record);
    }
}
