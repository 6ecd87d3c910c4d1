/*
 * Session and login calls against the ERP web server, built on ERPBaseService. Most methods
 * serialise an ErpBaseRequest, with an id from the shared ErpService counter, post it to a /web
 * endpoint and pass a ResponseHandlerDecorator whose parseResponse reads the JSON reply into the
 * caller's response type. Endpoints and request fields vary with the server version reported by
 * ErpService. The two-factor flow runs in order: getCSRFTokenForTOTP scrapes a token from the TOTP
 * page, then send2FAToken posts it with the user's code. The session info is then read from
 * JavaScript embedded in the returned HTML page, following a cookie-setting reload page when the
 * server sends one.
 */
package com.bririzo.merp.remote;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.remote.dto.response.v7.V7DatabaseListResponse;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ErpAuthService extends ERPBaseService {

    protected static final String URL_SESSION_INFO = "/web/session/get_session_info";
    protected static final String URL_AUTHENTICATE = "/web/session/authenticate";
    protected static final String URL_LOGOUT = "/web/session/destroy";
    protected static final String URL_VERSION_INFO = "/web/webclient/version_info";
    protected static final String URL_TRANSLATIONS = "/web/webclient/translations";
    /**
     * Translation path used by loadTranslationsV13 for servers below SaaS 18.4; newer ones use
     * URL_TRANSLATIONS.
     */
    protected static final String URL_TRANSLATIONS_13_TO_18_3 = "/web/webclient/translations/55";
    protected static final String URL_DATABASE_LIST = "/web/database/get_list";
    protected static final String URL_TOTP = "/web/login/totp";
    protected static final String URL_WEB = "/web";
    /**
     * Database list path that getDatabaseList chooses when the server is version 9 or higher.
     */
    protected static final String URL_DATABASE_LIST_v11 = "/web/database/list";

    /**
     * Supplies the request id counter and the current session, whose user context some requests
     * carry.
     */
    protected final ErpService mService;

    public ErpAuthService(Context context, ErpService service, AsyncHttpClient mAsyncHttpClient, SyncHttpClient mSyncClient) {
        super(context, mAsyncHttpClient, mSyncClient);
        this.mService = service;
    }

    public void getSessionInfo(JsonResponseHandler<ErpSessionInfoResponse> jsonResponseHandler, boolean async){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        String json = getGson().toJson(request);
        // The reply is read as ErpSessionInfoResponse; getSessionInfoAfterLogin calls the same
        // endpoint but reads the reply as V7AuthResponse.
        postRequest(URL_SESSION_INFO, json, new ResponseHandlerDecorator<ErpSessionInfoResponse>(jsonResponseHandler) {
            @Override
            public ErpSessionInfoResponse parseResponse(JsonReader jsonReader) {
                return getGson().fromJson(jsonReader, ErpSessionInfoResponse.class);
            }
        }, async);
    }

    public void getSessionInfoAfterLogin(JsonResponseHandler<V7AuthResponse> jsonResponseHandler, boolean async){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        String json = getGson().toJson(request);
        postRequest(URL_SESSION_INFO, json, new ResponseHandlerDecorator<V7AuthResponse>(jsonResponseHandler) {
            @Override
            public V7AuthResponse parseResponse(JsonReader jsonReader) {
                return getGson().fromJson(jsonReader, V7AuthResponse.class);
            }
        }, async);
    }

    /**
     * Defaults to the asynchronous client.
     */
    public void getDatabaseList(JsonResponseHandler<V7DatabaseListResponse> jsonResponseHandler){
        getDatabaseList(jsonResponseHandler, true);
    }

    public void getDatabaseList(JsonResponseHandler<V7DatabaseListResponse> jsonResponseHandler, boolean async){
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        String json = getGson().toJson(request);
        // isV9AndHigher picks URL_DATABASE_LIST_v11, and older servers get URL_DATABASE_LIST. The
        // check goes through the ErpService singleton rather than mService.
        postRequest(ErpService.getInstance().isV9AndHigher() ? URL_DATABASE_LIST_v11 : URL_DATABASE_LIST, json, new ResponseHandlerDecorator<V7DatabaseListResponse>(jsonResponseHandler) {
            @Override
            public V7DatabaseListResponse parseResponse(JsonReader jsonReader) {
                return getGson().fromJson(jsonReader, V7DatabaseListResponse.class);
            }
        }, async);
    }

    /**
     * Fetches the TOTP login page with the synchronous client, so the handler has run and stored
     * the token before the result is read. The token is the value attribute of the input named
     * csrf_token. When the page lacks the text "csrf_token" or the request fails, nothing is set
     * in the result.
     */
    public String getCSRFTokenForTOTP(){
        AtomicResult<String> csrfTokenForTOTP = new AtomicResult<>();

        getRequest(URL_TOTP, Collections.emptyMap(),
                new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString.contains("csrf_token")) {
                    Document doc = Jsoup.parse(responseString);
                    if (doc != null) {
                        // If the page mentions csrf_token but has no such input, jsoup's attr on
                        // the empty selection gives an empty string.
                        csrfTokenForTOTP.setResult(doc.select("input[name=csrf_token]").attr("value"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        }, false);
        return csrfTokenForTOTP.getResult();
    }

    /**
     * Posts the user's TOTP code and the CSRF token as form fields on the asynchronous client. A
     * success whose page holds session info goes straight to erpAuthResultAction. Any other
     * success, and any failure with a body, goes to handleUnsupportedVersionResponse, while a
     * failure with an empty body runs onError.
     */
    public void send2FAToken(String token, String csrfToken, Consumer<V7AuthResponse.ErpAuthResult> erpAuthResultAction, Runnable onError){

        RequestParams requestParams = new RequestParams();
        requestParams.put("totp_token", token);
        requestParams.put("csrf_token", csrfToken);

        postBaseRequest(URL_TOTP, requestParams,
                new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

                V7AuthResponse.ErpAuthResult erpAuthResult = getSessionInfo(responseString);
                if (erpAuthResult != null) {
                    erpAuthResultAction.accept(erpAuthResult);
                } else {
                    handleUnsupportedVersionResponse(responseString, erpAuthResultAction, onError);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                if (!ValueHelper.isEmpty(responseString)) {
                    handleUnsupportedVersionResponse(responseString, erpAuthResultAction, onError);
                } else {
                    onError.run();
                }
            }

            // Handles the page the server sends when it answers with a script that sets a cookie
            // and reloads. The cookie string between "document.cookie='" and "'</script>" is added
            // to the headers of the last asynchronous request, and /web is fetched with them and
            // parsed for session info. A response without the reload marker runs onError.
            private void handleUnsupportedVersionResponse(String responseString,
                                                          Consumer<V7AuthResponse.ErpAuthResult> erpAuthResultAction, Runnable onError) {

                if (responseString != null && responseString.contains("window.location.reload()")) {
                    String cookies = ValueHelper.substringBetween(responseString,
                            "document.cookie='", "'</script>");
                    // A result equal to the whole response means the delimiters were not found, so
                    // no cookie is added.
                    if (responseString.equals(cookies)) {
                        cookies = null;
                    }
                    // Starts from the headers the asynchronous client last sent, so the replay
                    // keeps them; a null result starts an empty list.
                    List<Header> clientHeaders = getClientHeaders(true);
                    List<Header> headerList =
                            !ValueHelper.isEmpty(clientHeaders)
                                    ? new ArrayList<>(clientHeaders)
                                    : new ArrayList<>();
                    if (!ValueHelper.isEmpty(cookies)) {
                        // find the existing cookie header, if any
                        int cookieIndex = -1;
                        // The first header whose name contains "Cookie" is replaced by a merged
                        // one with the new cookie placed first. For example, cookies "a=1" and an
                        // existing "session_id=x" become "Cookie: a=1; session_id=x". Without such
                        // a header, a new Cookie header is appended.
                        for (int i = 0; i < headerList.size(); i++) {
                            if (headerList.get(i).getName().contains("Cookie")) {
                                cookieIndex = i;
                                break;
                            }
                        }
                        if (cookieIndex != -1) {
                            Header currCookie = headerList.remove(cookieIndex);
                            headerList.add(new BasicHeader(
                                    "Cookie", cookies + "; " + currCookie.getValue()));
                        } else {
                            headerList.add(new BasicHeader(
                                    "Cookie", cookies));
                        }
                    }

                    // The consumer gets getSessionInfo's result, which is null when the /web page
                    // carries no parseable session info; a failed fetch runs onError.
                    getWebResponse(new RequestParams(), headerList,
                            responseString2 -> erpAuthResultAction.accept(getSessionInfo(responseString2)),
                            onError, true);
                } else {
                    onError.run();
                }
            }

        }, true);
    }

    /**
     * GETs /web with the given params and headers, then passes the raw page text to responseAction
     * on success or runs onError on failure.
     */
    private void getWebResponse(RequestParams requestParams,
                                List<Header> headerList, Consumer<String> responseAction,
                                Runnable onError, boolean async) {

        getRequest(URL_WEB, requestParams, headerList,
                new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                onError.run();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                responseAction.accept(responseString);
            }
        }, async);
    }

    /**
     * Extracts the session-info object embedded in the web client's HTML page, using a marker that
     * depends on the server version: one string for version 15 and higher, another for version 14.
     * For older versions the marker is empty, which every string contains, so parsing starts at
     * the first character of the page. The text after the marker is cut just after the first "};",
     * keeping the "}", and passed to Gson. For a page holding the marker followed by {"uid": 2};
     * the parsed text is " {"uid": 2}". A missing marker, or any exception while cutting or
     * parsing, yields null.
     */
    public static V7AuthResponse.ErpAuthResult getSessionInfo(String responseString) {
        String erpAuthUserInfoStartTag;

        if (ErpService.getInstance().isV15AndHigher()) {
            erpAuthUserInfoStartTag = "odoo.__session_info__ =";
        } else if (ErpService.getInstance().isV14()) {
            erpAuthUserInfoStartTag = "odoo.session_info = ";
        } else {
            erpAuthUserInfoStartTag = "";
        }

        if (!responseString.contains(erpAuthUserInfoStartTag)) {
            return null;
        }
        try {
            final int startIndex = responseString.indexOf(erpAuthUserInfoStartTag)
                    + erpAuthUserInfoStartTag.length();

            responseString = responseString.substring(startIndex);
            // When no "};" follows, indexOf gives -1, the cut is empty and Gson returns null for
            // the empty text.
            responseString = responseString.substring(0, responseString.indexOf("};") + 1);

            return GsonHelper.getGson().fromJson(responseString,
                    V7AuthResponse.ErpAuthResult.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * uses for authenticating through google account
     */
    public static V7AuthResponse.ErpAuthResult getSessionInfoGoogle(String responseString) {
        String erpAuthUserInfoStartTag = "odoo.__session_info__ =";

        if (!responseString.contains(erpAuthUserInfoStartTag)) {
            erpAuthUserInfoStartTag = "odoo.session_info = ";
            if (!responseString.contains(erpAuthUserInfoStartTag)) {
                erpAuthUserInfoStartTag = "";
            }
        }

        if (!responseString.contains(erpAuthUserInfoStartTag)) {
            return null;
        }
        try {

            final int startIndex = responseString.indexOf(erpAuthUserInfoStartTag)
                    + erpAuthUserInfoStartTag.length();

            responseString = responseString.substring(startIndex);
            responseString = responseString.substring(0, responseString.indexOf("};") + 1);

            return GsonHelper.getGson().fromJson(responseString,
                    V7AuthResponse.ErpAuthResult.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends the database name, the credentials and the current host as base_location in the JSON
     * params; the reply is read as V7AuthResponse.
     */
    public void login(String dbName, String login, String password, JsonResponseHandler<V7AuthResponse> handler, boolean async) {
        ErpBaseRequest authRequest = new ErpBaseRequest();
        authRequest.setId(mService.incRequestId());
        authRequest.getParams().put("db", dbName);
        authRequest.getParams().put("login", login);
        authRequest.getParams().put("password", password);
        authRequest.getParams().put("base_location", getHost());
        String json = getGson().toJson(authRequest);
        postRequest(URL_AUTHENTICATE, json, new ResponseHandlerDecorator<V7AuthResponse>(handler){
            @Override
            public V7AuthResponse parseResponse(JsonReader jsonReader) {
                return getGson().fromJson(jsonReader, V7AuthResponse.class);
            }
        }, async);
    }

    public void logout(JsonResponseHandler<ErpBaseResponse> handler) {
        ErpBaseRequest authRequest = new ErpBaseRequest();
        authRequest.setId(mService.incRequestId());
        // The user context is attached only when a session exists and the server is not version
        // 17. Logout always runs on the asynchronous client.
        if (mService.getSession() != null) {
            if (!ErpService.getInstance().isV17()) {
                authRequest.getParams().put("context", mService.getSession().getUserContext());
            }
        }
        String json = getGson().toJson(authRequest);
        postRequest(URL_LOGOUT, json, new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader jsonReader) {
                return getGson().fromJson(jsonReader, ErpBaseResponse.class);
            }
        },true);
    }

    public void getServerVersion(final JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>> handler){
        getServerVersion(handler, true);
    }

    public void getServerVersion(final JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>> handler, boolean async){
        ErpBaseRequest req = new ErpBaseRequest();
        req.setId(mService.incRequestId());
        String json = getGson().toJson(req);
        postRequest(URL_VERSION_INFO, json, new ResponseHandlerDecorator<ErpGenericResponse<ErpVersionInfo>>(handler) {
            @Override
            public ErpGenericResponse<ErpVersionInfo> parseResponse(JsonReader jsonReader) {
                // A TypeToken keeps the generic argument ErpVersionInfo at runtime so Gson can
                // build the nested type; a plain class literal would lose it.
                final Type listOfErpModel = new TypeToken<ErpGenericResponse<ErpVersionInfo>>(){}.getType();
                return getGson().fromJson(jsonReader, listOfErpModel);
            }
        }, async);
    }

    /**
     * Posts the language and module list as JSON params. On servers other than version 17 it also
     * reads the session's user context, so a session must be set before calling.
     */
    public void loadTranslations(String lang, List<String> modules, final JsonResponseHandler<ErpGenericResponse<Translation>> handler, boolean async){
        ErpBaseRequest req = new ErpBaseRequest();
        req.setId(mService.incRequestId());

        req.getParams().put("lang", lang);
        req.getParams().put("mods", modules);
        if (!ErpService.getInstance().isV17()) {
            req.getParams().put("context", mService.getSession().getUserContext());
        }

        String json = getGson().toJson(req);
        postRequest(URL_TRANSLATIONS, json, new ResponseHandlerDecorator<ErpGenericResponse<Translation>>(handler) {
            @Override
            public ErpGenericResponse<Translation> parseResponse(JsonReader jsonReader) {
                final Type listOfErpModel = new TypeToken<ErpGenericResponse<Translation>>(){}.getType();
                return getGson().fromJson(jsonReader, listOfErpModel);
            }
        }, async);

    }
    /**
     * GET variant of the translation load. lang and the modules joined by commas go into the query
     * string, so ["web", "stock"] becomes mods=web%2Cstock after encoding. The endpoint is
     * URL_TRANSLATIONS for SaaS 18.4 and higher, and the numbered path for older servers.
     */
    public void loadTranslationsV13(String lang, List<String> modules, final JsonResponseHandler<ErpGenericResponse<Translation>> handler, boolean async){
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", lang);
        params.put("mods", String.join(",", modules));
        getRequest(ErpService.getInstance().isVSaaS_18_4_AndHigher() ? URL_TRANSLATIONS
                        : URL_TRANSLATIONS_13_TO_18_3,
                params,
                new ResponseHandlerDecorator<ErpGenericResponse<Translation>>(handler) {
                    @Override
                    public ErpGenericResponse<Translation> parseResponse(JsonReader jsonReader) {
                        // The parsed Translation is stored through UserService rather than handed
                        // to the caller. The handler only gets an empty ErpGenericResponse, and
                        // the string path below also returns an empty one.
                        Translation translation = GsonHelper.getGson().fromJson(jsonReader, Translation.class);
                        if (translation != null) {
                            UserService.storeTranslation(mContext, translation);
                        }

                        return new ErpGenericResponse<>();
                    }

                    @Override
                    public ErpGenericResponse<Translation> parseResponse(String responseString) {
                        return new ErpGenericResponse<>();
                    }
                },
                async);
    }
}
