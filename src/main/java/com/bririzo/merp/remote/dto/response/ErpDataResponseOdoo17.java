/*
 * Receives a reply whose result is a plain JSON array of records, which ErpDataResponseParser
 * wraps into ErpDataResponse for servers from version 16.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;

public class ErpDataResponseOdoo17 extends ErpBaseResponse {

    @SerializedName("result")
    private List<ErpRecord> result;

    public List<ErpRecord> getResult() {
        return result;
    }

    public void setResult(List<ErpRecord> result) {
        this.result = result;
    }
}
