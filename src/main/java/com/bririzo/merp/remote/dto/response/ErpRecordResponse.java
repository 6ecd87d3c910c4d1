/*
 * Response that wraps a single ErpRecord, set at construction and never replaced afterwards.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class ErpRecordResponse extends ErpBaseResponse {

    private final ErpRecord result;

    public ErpRecordResponse(ErpRecord result) {
        this.result = result;
    }

    public ErpRecord getResult() {
        return result;
    }
}
