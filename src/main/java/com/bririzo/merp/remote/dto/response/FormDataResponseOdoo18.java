package com.bririzo.merp.remote.dto.response;

import com.google.gson.JsonObject;

/**
 * Response envelope whose result is an object keyed by model name (web_save, web_read from v18).
 */
public class FormDataResponseOdoo18 extends ErpBaseResponse {

    private JsonObject result;

    public JsonObject getResult() {
        return result;
    }
}
