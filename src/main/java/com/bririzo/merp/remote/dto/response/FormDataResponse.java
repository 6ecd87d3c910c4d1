/*
 * Holds the records of a form-data reply as a list, which is either read directly or taken from an
 * object keyed by model name.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.GsonHelper;

import java.util.List;

public class FormDataResponse extends ErpBaseResponse {

    private List<ErpRecord> result;

    public List<ErpRecord> getResult() {
        return result;
    }

    /**
     * Error, id and version are copied from the wrapped reply before the records are extracted.
     */
    public FormDataResponse(FormDataResponseOdoo18 response, String modelName) {
        super(response);
        JsonObject result = response.getResult();

        if (result != null) {
            // Only an array under modelName is used; a missing or non-array entry, or a null
            // result object, leaves result null.
            JsonElement jsonElement = result.get(modelName);

            if (jsonElement != null && jsonElement.isJsonArray()) {
                this.result = GsonHelper.getGson()
                            .fromJson(
                                    jsonElement,
                                    new TypeToken<List<ErpRecord>>() {}.getType()
                            );
            }
        }
    }

    public void setResult(List<ErpRecord> result) {
        this.result = result;
    }
}
