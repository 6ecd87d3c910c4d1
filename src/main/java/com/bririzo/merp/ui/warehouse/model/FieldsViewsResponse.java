/*
 * Gson target for a reply that nests the form field definitions under result, fields_views, form
 * and fields, where each definition maps a field name to an ErpRecord. Callers walk down through
 * getResult, getFieldsViews, getForm and getFields, and any level can be null when its key is
 * absent from the JSON.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Map;

public class FieldsViewsResponse extends ErpBaseResponse {

    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Inner (non-static) classes; each level maps one JSON object of the nesting.
     */
    public class Result {

        @Expose
        @SerializedName("fields_views")
        private FieldsViews fieldsViews;

        public FieldsViews getFieldsViews() {
            return fieldsViews;
        }
    }

    public class FieldsViews {

        @Expose
        @SerializedName("form")
        private Form form;

        public Form getForm() {
            return form;
        }
    }

    public class Form {

        @Expose
        @SerializedName("fields")
        private Map<String, ErpRecord> fields;

        /**
         * Keys are field names and values are the raw definition objects as ErpRecord.
         */
        public Map<String, ErpRecord> getFields() {
            return fields;
        }
    }
}
