/*
 * Gson target for a reply holding a form view (id, model, arch and toolbar) together with typed
 * model definitions. A ModelDefinition maps field names to FieldDefinition, whose selection is
 * read as lists of strings. Print actions come from the toolbar, and the selection of the
 * print_format field comes from the model definitions. Every level may be null when the JSON omits
 * it.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;
import java.util.Map;

public class FieldsViewsResponseV18 extends ErpBaseResponse {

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
        /**
         * Keyed by model name string, with each value parsed into a ModelDefinition instead of raw
         * records.
         */
        private Map<String, ModelDefinition> models;

        public Map<String, ModelDefinition> getModels() {
            return models;
        }

        public Views getViews() {
            return views;
        }
    }

    public static class ModelDefinition {

        @Expose
        @SerializedName("fields")
        private Map<String, FieldDefinition> fields;

        public Map<String, FieldDefinition> getFields() {
            return fields;
        }

        /**
         * Looks up the print_format key, returning null when it is absent; the lookup itself
         * throws if fields was never filled.
         */
        public FieldDefinition getPrintFormat() {
            return getFields().get("print_format");
        }
    }

    /**
     * selection parses as a list in which each inner list holds the strings of one entry.
     */
    public static class FieldDefinition {
        @Expose
        @SerializedName("selection")
        private List<List<String>> selection;

        public List<List<String>> getSelection() {
            return selection;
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
        /**
         * Holds the toolbar of the form, the source of the print actions.
         */
        @Expose
        @SerializedName("toolbar")
        private Toolbar toolbar;

        public String getArch() {
            return arch;
        }

        public Long getId() {
            return id;
        }

        public String getModel() {
            return model;
        }

        public Toolbar getToolbar() {
            return toolbar;
        }
    }

    /**
     * Each print entry stays a raw ErpRecord; the getter name is plural, unlike the JSON key
     * print.
     */
    public static class Toolbar {

        @Expose
        @SerializedName("print")
        private List<ErpRecord> print;

        public List<ErpRecord> getPrints() {
            return print;
        }
    }
}
