/*
 * Base type for actions parsed from JSON by Gson: the JSON "type" and "id" fill mType and
 * actionId, while the raw JSON text is kept separately through setJsonData.
 */
package com.bririzo.merp.model.action;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpId;

import java.io.Serializable;

public class BaseAction implements Serializable {

    @SerializedName("type")
    private String mType;

    @SerializedName("id")
    public ErpId actionId;

    @Expose(deserialize = false, serialize = false)
    private String mJsonData;

    public String getType() {
        return mType;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public void setJsonData(String jsonData) {
        mJsonData = jsonData;
    }

}
