/*
 * Extends the base envelope with a typed result: the session id, the database name and the user
 * context, each read by Gson from the reply's result object.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of /web/session/get_session_info.
 */
public class ErpSessionInfoResponse extends ErpBaseResponse {

    private ErpResult result;

    public ErpResult getResult() {
        return result;
    }

    public static class ErpResult implements Serializable {
        /**
         * Read from the JSON key session_id.
         */
        @SerializedName("session_id")
        private String sessionId;
        /**
         * Without an annotation, Gson reads this from the key "db".
         */
        private String db;
        @SerializedName("user_context")
        private Map<String, Object> userContext;

        public String getSessionId() {
            return sessionId;
        }

        public String getDB() {
            return db;
        }

        public Map<String, Object> getUserContext() {
            return userContext;
        }
    }
}
