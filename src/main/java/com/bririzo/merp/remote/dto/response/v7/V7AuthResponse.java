/*
 * Types the generic envelope with ErpAuthResult, the user and session data of a login. Gson fills
 * each field from the key in its SerializedName or, without one, from the key with the field's own
 * name. Boxed Long ids stay null when their key is absent, while the admin flag falls back to
 * false.
 */
package com.bririzo.merp.remote.dto.response.v7;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of /web/session/authenticate and of the session info, also read from the session info
 * object that the /web page embeds.
 */
public class V7AuthResponse extends ErpGenericResponse<V7AuthResponse.ErpAuthResult> {

    /**
     * Serializable, so the whole result can be stored or passed between components.
     */
    public static class ErpAuthResult implements Serializable {
        /**
         * Boxed, so an absent uid stays null rather than 0.
         */
        private Long uid;
        @SerializedName("session_id")
        private String sessionId;
        /**
         * Typed Object, so Gson reads numbers in it as Double and nested objects as maps.
         */
        @SerializedName("user_context")
        private Map<String, Object> userContext;
        private String name;
        private String username;
        /**
         * Boxed Long, null when the reply has no company_id.
         */
        @SerializedName("company_id")
        private Long companyId;
        /**
         * Typed Object, so Gson keeps whatever JSON shape arrives as a map, list, Double, String
         * or boolean.
         */
        @SerializedName("user_companies")
        private Object userCompanies;
        /**
         * A primitive boolean, so a reply without is_admin reads as false.
         */
        @SerializedName("is_admin")
        private boolean admin;

        public Long getUid() {
            return uid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public Map<String, Object> getUserContext() {
            return userContext;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public Long getCompanyId() {
            return companyId;
        }

        public Object getUserCompanies() {
            return userCompanies;
        }

        public boolean isAdmin() {
            return admin;
        }
    }
}
