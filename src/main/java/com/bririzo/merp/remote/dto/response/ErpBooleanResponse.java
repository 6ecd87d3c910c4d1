package com.bririzo.merp.remote.dto.response;

/**
 * Response envelope whose result is read as a boolean.
 */
public class ErpBooleanResponse extends ErpBaseResponse {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
