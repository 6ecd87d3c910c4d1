/*
 * Holds the JSON-RPC envelope fields shared by the response types, and each subclass adds its own
 * result field.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base response from the server.  Will generally contain the JsonRPC string, the id, and potentially an error
 * object
 */
public class ErpBaseResponse implements Serializable {

    @SerializedName("jsonrpc")
    private String jsonRpc;
    private ErpError error;
    private String id;

    public ErpBaseResponse() {}

    /**
     * Only references are copied, so the copy shares the same ErpError object as the source.
     */
    public ErpBaseResponse(ErpBaseResponse copyBase) {
        this.jsonRpc = copyBase.jsonRpc;
        this.error = copyBase.error;
        this.id = copyBase.id;
    }

    public String getJsonRpc() {
        return jsonRpc;
    }

    public void setJsonRpc(String jsonRpc) {
        this.jsonRpc = jsonRpc;
    }

    public ErpError getError() {
        return error;
    }

    public void setError(ErpError error) {
        this.error = error;
    }

    public boolean isError() {
        return getError() != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Removes every r and parses the rest, so r7 gives 7; a null id, or anything left that is not
     * digits, throws.
     */
    public int getIntId() {
        return Integer.parseInt(id.replaceAll("r", ""));
    }
}
