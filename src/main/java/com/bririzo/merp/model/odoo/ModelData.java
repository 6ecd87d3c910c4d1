/*
 * Typed view of an ir.model.data record, which ties a module-qualified name to a record of some
 * model. It exposes only res_id, as an ErpId. FIELDS names the columns to fetch, and converter()
 * wraps each loaded ErpRecord in a ModelData.
 */
package com.bririzo.merp.model.odoo;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

public class ModelData extends ErpRecord {

    public static final String MODEL = "ir.model.data";
    public static final String[] FIELDS = new String[]{"id", "name", "display_name", "res_id", "module", "model"};

    public static final String FIELD_RES_ID = "res_id";
    public static final String FIELD_MODULE = "module";
    public static final String FIELD_MODEL = "model";

    public ModelData(ErpRecord modelData) {
        super(modelData);
    }

    public ErpId getResId() {
        return getErpIdValue(FIELD_RES_ID);
    }

    public static ValueHelper.ErpRecordConverter<ModelData> converter() {
        return new ValueHelper.ErpRecordConverter<ModelData>() {
            @Override
            public ModelData convert(ErpRecord value) {
                return new ModelData(value);
            }
        };
    }
}
