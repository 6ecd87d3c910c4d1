/*
 * Models a JSON-RPC envelope of version, method, params map and id, together with the key names
 * that request classes use when they fill the params map.
 */
package com.bririzo.merp.remote.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Request objects that will always be sent to all API
 */
public class ErpBaseRequest implements Serializable {

    /**
     * These are keys for entries in the params map, and the later PARAM_ constants below serve the
     * same purpose.
     */
    public static final String PARAM_SESSION_ID = "session_id";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_ARGS = "args";
    public static final String PARAM_KW_ARGS = "kwargs";
    public static final String PARAM_FIELDS = "fields";
    public static final String PARAM_CONTEXT = "context";
    public static final String PARAM_SPECIFICATION = "specification";

    /**
     * Gson writes this field under the key jsonrpc instead of the Java field name.
     */
    @SerializedName("jsonrpc")
    private String jsonRpc;
    private String method;
    private Map<String,Object> params;
    private String id;

    /**
     * Defaults to version 2.0, method call and an empty mutable HashMap, so subclass constructors
     * can add entries through getParams() straight away.
     */
    public ErpBaseRequest() {
        setJsonRpc("2.0");
        setMethod("call");
        setParams(new HashMap<>());
    }

    public void setJsonRpc(String jsonRpc) {
        this.jsonRpc = jsonRpc;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A numeric id gets an r prefix, so 7 becomes r7, and ErpBaseResponse.getIntId turns it back
     * into 7.
     */
    public void setId(int id) {
        this.id = "r" + id;
    }

    public static final String PARAM_LOGIN = "login";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_DB = "db";
    public static final String PARAM_BASE_LOCATION = "base_location";

    public static final String PARAM_DOMAIN = "domain";
    public static final String PARAM_METHOD = "method";

    public static final String PARAM_ACTION = "action_id";
    public static final String PARAM_SEARCH_DISABLE_CUSTOM_FILTERS = "search_disable_custom_filters";
}
