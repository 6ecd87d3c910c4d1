/*
 * Response whose generic result is the server's list of database names.
 */
package com.bririzo.merp.remote.dto.response.v7;

import com.bririzo.merp.remote.dto.response.ErpGenericResponse;

import java.util.ArrayList;

public class V7DatabaseListResponse extends ErpGenericResponse<ArrayList<String>> {

    public ArrayList<String> getDatabases() {
        return result;
    }

}
