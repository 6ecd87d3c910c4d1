package com.bririzo.merp.remote.dto.response;

/**
 * Response envelope whose result is read as a string.
 */
public class ErpStringResponse extends ErpBaseResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
