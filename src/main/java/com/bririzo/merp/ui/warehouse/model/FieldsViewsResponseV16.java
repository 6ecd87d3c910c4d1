/*
 * Gson target for a reply that carries a form view under result.views.form (id, model and the arch
 * string) beside a map of models. Callers walk down through getResult, getViews and getForm, and
 * any level can be null when the JSON lacks it.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Map;

public class FieldsViewsResponseV16 extends ErpBaseResponse {

    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        @Expose
        @SerializedName("views")
        private Views views;
        private Map<String, Map<String, ErpRecord>> models;

        public Map<String, Map<String, ErpRecord>> getModels() {
            return models;
        }

        public Views getViews() {
            return views;
        }
    }

    public static class Views {

        @Expose
        @SerializedName("form")
        private Form form;

        public Form getForm() {
            return form;
        }
    }

    /**
     * Identifies the form view by id and model, and keeps arch as the raw string received.
     */
    public static class Form {
        @Expose
        @SerializedName("id")
        private Long id;
        @Expose
        @SerializedName("model")
        private String model;
        @Expose
        @SerializedName("arch")
        private String arch;

        public String getArch() {
            return arch;
        }

        public Long getId() {
            return id;
        }

        public String getModel() {
            return model;
        }
    }
}
