/*
 * Base class for calls to the ERP server over the loopj HTTP clients. Each request URL is the
 * server address from ErpPreference joined with a relative path. An async flag chooses between the
 * asynchronous client and the synchronous one, which runs the handler before the call returns.
 * JSON bodies go out as UTF-8 application/json POSTs and form parameters as form POSTs, while map
 * parameters are encoded into the query string of GETs. Subclasses also get the shared Gson
 * instance, the cached-action DAO and the headers of the last sent request.
 */
package com.bririzo.merp.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.cache.CachedActionDao;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public abstract class ERPBaseService {

    protected final Context mContext;
    private final Gson mGson;
    private final AsyncHttpClient mAsyncHttpClient;
    private final SyncHttpClient mSyncClient;
    protected CachedActionDao mCachedJsonDao;

    public ERPBaseService(Context context, AsyncHttpClient client, SyncHttpClient syncClient){
        mContext = context;
        mAsyncHttpClient = client;
        mSyncClient = syncClient;
        mGson = GsonHelper.getGson();
        // The DAO comes from the ORMLite helper for this context and is fetched once, when the
        // service is built.
        mCachedJsonDao = OpenHelperManager.getHelper(mContext, DatabaseHelper.class).getCachedActionDao();
    }

    /**
     * Read on every request, so a changed server URL in the preferences applies to the next call
     * without rebuilding the service.
     */
    protected String getHost() {
        return ErpPreference.getServerUrl(mContext);
    }

    public void getRequest(String url, Map<String, String> params, ResponseHandlerInterface handlerInterface){
        getRequest(url, params, handlerInterface, true);
    }

    public void getRequest(String url, Map<String, String> params, ResponseHandlerInterface handlerInterface, boolean async){
        getRequest(getHost(), url, params, handlerInterface, async);
    }

    public void getRequest(String host, String url, Map<String, String> params, ResponseHandlerInterface handler,
                              boolean async) {
        // The relative paths used by subclasses begin with "/", so host and path are joined as
        // plain strings.
        String finalUrl = host + url;
        // transform parameters
        String parameters = mapToParameters(params);
        finalUrl = finalUrl + parameters;
        if (async) {
            mAsyncHttpClient.get(mContext, finalUrl, handler);
            return;
        }
        // The synchronous client blocks, so the handler has already run by the time this returns.
        mSyncClient.get(mContext, finalUrl, handler);
    }

    public void postRequest(String relativeUrl, String json, ResponseHandlerInterface handler, boolean async){
        StringEntity entity;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }


        // The full JSON body is logged to ReportHttpLog only while that log is active, before the
        // entity is sent.
        if ( ReportHttpLog.isActive() ) {
            ReportHttpLog.append(">>>", "POST " + getHost() + relativeUrl, null, json);
        }

        postRequest(relativeUrl, entity, handler, async);
    }

    protected void postRequest(String relativeUrl, HttpEntity entity, ResponseHandlerInterface handler, boolean async){
        // Only ResponseHandlerDecorator handlers are told which mode is in use; other handler
        // types are passed on unchanged.
        String url = getHost() + relativeUrl;
        // set if request processed asynchronously
        if (handler instanceof ResponseHandlerDecorator) {
            ((ResponseHandlerDecorator) handler).setAsync(async);
        }
        if(async){
            mAsyncHttpClient.post(mContext, url, entity, "application/json", handler);
        }else{
            mSyncClient.post(mContext, url, entity, "application/json", handler);
        }
    }

    protected void postRequest(String relativeUrl, RequestParams params, ResponseHandlerDecorator<? extends ErpBaseResponse> handler, boolean async){
        postBaseRequest(relativeUrl, params, handler, async);
    }

    /**
     * Reads the headers of the request last executed by the chosen client from its HTTP context.
     * Returns null when there is no context, when the stored request is not a RequestWrapper, or
     * when it has no headers. Otherwise returns a new mutable list the caller may change.
     */
    protected List<Header> getClientHeaders(boolean async) {
        HttpContext httpContext = async
                ? mAsyncHttpClient.getHttpContext()
                : mSyncClient.getHttpContext();
        if (httpContext == null) {
            return null;
        }
        Object requestObj = httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
        if ( ! (requestObj instanceof RequestWrapper)) {
            return null;
        }
        Header[] headersArr = ((RequestWrapper) requestObj).getAllHeaders();
        if (ValueHelper.isEmpty(headersArr)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(headersArr));
    }

    public void postBaseRequest(String relativeUrl, RequestParams params, ResponseHandlerInterface handler, boolean async){
        String url = getHost() + relativeUrl;
        Logger.d("mERP", "Remote call: " + url + " params: " + params.toString());
        if(async){
            mAsyncHttpClient.post(mContext, url, params, handler);
        }else{
            mSyncClient.post(mContext, url, params, handler);
        }
    }

    /**
     * headers must not be null because it is turned into an array before the call; pass an empty
     * list when there are none.
     */
    public void getRequest(String relativeUrl, RequestParams params, List<Header> headers,
                           ResponseHandlerInterface handler, boolean async){
        String url = getHost() + relativeUrl;
        if (async){
            mAsyncHttpClient.get(mContext, url, headers.toArray(new Header[0]), params, handler);
        }else{
            mSyncClient.get(mContext, url, headers.toArray(new Header[0]), params, handler);
        }
    }

    /**
     * Builds a query string from params, with "?" before the first pair and "&" between later
     * ones. Each value is URL-encoded as UTF-8 and keys are left as they are. For example {"lang":
     * "fr_FR", "mods": "web,stock"} gives "?lang=fr_FR&mods=web%2Cstock", with the pair order
     * following the map's iteration order. An empty map yields "", and a pair whose value fails to
     * encode is logged and left out.
     */
    protected String mapToParameters(Map<String, String> params){
        String parameters = "";
        for (String key : params.keySet()) {
            try {
                String value = URLEncoder.encode(params.get(key), "utf-8");
                if (parameters.length() < 1) {
                    parameters = String.format("?%1$s=%2$s", key, value);
                } else {
                    parameters = String.format("%1$s&%2$s=%3$s", parameters, key, value);
                }
            } catch (UnsupportedEncodingException e) {
                Logger.e("mERP", "Failed to encode", e);
            }
        }
        return parameters;
    }

    public Gson getGson(){
        return mGson;
    }


}
