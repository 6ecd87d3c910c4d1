package com.bririzo.merp.remote.dto.response;

import java.util.List;

/**
 * Response envelope whose result is a list of strings, such as the installed module names.
 */
public class ErpStringListResponse extends ErpBaseResponse {

    private List<String> result;

    public List<String> getResult() {
        return result;
    }
}
