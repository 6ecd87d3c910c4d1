/*
 * Holds the logged-in user's session: the session id, the database, the company selection, and the
 * user context map from which the user id, language and time zone are derived. Getters fall back
 * to -1, an empty string or the device default when the context or a key is missing. isEmpty
 * treats a session with no id or no valid user id as absent.
 */
package com.bririzo.merp.remote;

import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.time.ZoneId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ErpSession implements Serializable{

    private final static String TIME_ZONE = "tz";
    private final static String LANG = "lang";
    private final static String UID = "uid";
    private String sessionId;
    private String name;
    private String login;
    private String companyName;
    private ArrayList<ErpId> companiesIds;
    private long companyId;
    private ArrayList<String> companies;
    private String db;
    private Map<String, Object> mUserContext;

    public ErpSession() {
    }

    /**
     * The context is taken as given here, so it does not get the extra flag that setUserContext
     * adds.
     */
    public ErpSession(ErpSessionInfoResponse.ErpResult sessionResult) {
        this.sessionId = sessionResult.getSessionId();
        this.db = sessionResult.getDB();
        mUserContext = sessionResult.getUserContext();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setAllowedCompaniesIds(ArrayList<ErpId> companiesId) {
        this.companiesIds = companiesId;
    }

    public List<ErpId> getAllowedCompaniesIds() {
        return companiesIds;
    }

    public List<String> getAllowedCompanies() {
        return companies;
    }

    public void setAllowedCompanies(ArrayList<String> companies) {
        this.companies = companies;
    }

    public void setCompany(long companyId) {
        this.companyId = companyId;
    }

    public long getCompanyId() {
        return companyId;
    }

    /**
     * Changes the caller's map by adding a flag key before storing it; a null map is kept as null.
     */
    public void setUserContext(Map<String, Object> userContext) {
        if (userContext != null) {
            userContext.put("from_ventor", true);
        }
        mUserContext = userContext;
    }

    public Map<String, Object> getUserContext() {
        return mUserContext;
    }

    public Map<String, Object> getUserContextWithoutAllowedCompanies() {
        return removeFromUserContext("allowed_company_ids");
    }

    /**
     * Works on a LinkedHashMap copy, so the stored context keeps the key and the copy keeps the
     * original order. With no context, it returns null.
     */
    private Map<String, Object> removeFromUserContext(String key) {
        Map<String, Object> userContext = getUserContext();
        if (userContext != null) {
            userContext = new LinkedHashMap<>(userContext);
            userContext.remove(key);
        }
        return userContext;
    }

    /**
     * Returns -1 both when there is no context and, as the default passed to dataToInt, when uid
     * is absent or cannot be converted.
     */
    public Integer getUserId() {
        if (mUserContext == null) {
            return -1;
        }

        return ValueHelper.dataToInt(mUserContext.get(UID), -1);
    }

    public String getStringTimeZone() {
        if (mUserContext == null) {
            return "";
        }

        return ValueHelper.dataToString(mUserContext.get(TIME_ZONE), "");
    }

    /**
     * A missing or empty tz falls back to the device default, and a zone ID the JDK does not
     * recognize yields GMT from TimeZone.getTimeZone.
     */
    public TimeZone getTimeZone() {
        String timeZone = null;

        if (mUserContext != null) {
            timeZone = ValueHelper.dataToString(mUserContext.get(TIME_ZONE), null);
        }

        if (ValueHelper.isEmpty(timeZone)) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(timeZone);
    }

    /**
     * Unlike getTimeZone, an unknown zone ID makes ZoneId.of throw a DateTimeException instead of
     * falling back.
     */
    public ZoneId getZoneId() {
        String timeZone = null;

        if (mUserContext != null) {
            timeZone = ValueHelper.dataToString(mUserContext.get(TIME_ZONE), null);
        }

        if (ValueHelper.isEmpty(timeZone)) {
            return ZoneId.systemDefault();
        }
        return ZoneId.of(timeZone);
    }

    public String getUserLocale() {
        if (mUserContext == null) {
            return "";
        }

        return ValueHelper.dataToString(mUserContext.get(LANG), "");
    }

    public String getNameUser() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        if (this.login == null) {
            return "";
        }
        return login;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    /**
     * A fresh emptySession has no session id, so it is always empty. A session with an id still
     * counts as empty while uid is missing or negative.
     */
    public boolean isEmpty() {
        return ValueHelper.isEmpty(sessionId) || getUserId() < 0;
    }

    public static ErpSession emptySession() {
        return new ErpSession();
    }

}
