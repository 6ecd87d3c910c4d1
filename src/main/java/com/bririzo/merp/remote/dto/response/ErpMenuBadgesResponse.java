/*
 * Gson target for an ERP reply whose "result" object maps string keys to MenuBadge values, next to
 * whatever ErpBaseResponse itself maps.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.MenuBadge;

import java.util.HashMap;

public class ErpMenuBadgesResponse extends ErpBaseResponse {

    @SerializedName("result")
    private HashMap<String, MenuBadge> mResult;

    public HashMap<String, MenuBadge> getResult() {
        return mResult;
    }

    public void setResult(HashMap<String, MenuBadge> result) {
        mResult = result;
    }
}
