/*
 * Response whose JSON result is read into an ErpId value.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpId;

public class ErpNewRecordResponse extends ErpBaseResponse {

    private ErpId result;

    public ErpId getResult() {
        return result;
    }

    public void setResult(ErpId result) {
        this.result = result;
    }
}
