/*
 * Fetches the menu tree and the installed module list from the server for the shared ErpService,
 * whose session, version checks and data service it uses. Menus go through the data service's
 * callKW and are parsed from a stream. Modules are posted to a fixed path, and their raw reply is
 * cached by session and request parameters, so a repeat call with the same session and context is
 * answered from the cache without a network request.
 */
package com.bririzo.merp.remote;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.orm.entity.cache.CachedDataType;
import com.bririzo.merp.orm.entity.cache.CachedJsonData;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.model.ErpMenu;

import java.util.Collections;
import java.util.Map;

public class ErpMenuService extends ERPBaseService {

    protected static final String URL_MODULES = "/web/session/modules";

    protected final ErpService mService;

    public ErpMenuService(Context context, ErpService service, AsyncHttpClient asyncClient, SyncHttpClient siblingSyncClient) {
        super(context, asyncClient, siblingSyncClient);
        mService = service;
    }

    /**
     * Loads the ir.ui.menu tree (load_menus; v9 and later take the debug flag as its argument).
     */
    public void loadMenu(JsonResponseHandler<ErpGenericResponse<ErpMenu>> handler, boolean async) {
        mService.getDataService().callKW("ir.ui.menu", "load_menus", mService.isV8() ? null : Collections.singletonList(false),
                null, new ResponseHandlerDecorator<ErpGenericResponse<ErpMenu>>(handler) {
                    @Override
                    public ErpGenericResponse<ErpMenu> parseResponse(JsonReader jsonReader) {
                        // The anonymous TypeToken subclass keeps the generic argument ErpMenu at
                        // runtime, which a plain class literal would lose to erasure.
                        return getGson().fromJson(jsonReader, new TypeToken<ErpGenericResponse<ErpMenu>>() {
                        }.getType());
                    }
                }, async);
    }

    /**
     * Passes true as the silent flag to the two-argument form.
     */
    public void loadModules(JsonResponseHandler<ErpStringListResponse> handler) {
        loadModules(handler, true);
    }

    public void loadModules(JsonResponseHandler<ErpStringListResponse> handler, boolean silent) {
        final String sessionId = mService.getSession().getSessionId();
        final ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        // From v17 on, the user context is left out of the params, which also changes the cache
        // key built below.
        if (!ErpService.getInstance().isV17()) {
            Map<String, Object> context = mService.getSession().getUserContext();
            request.getParams().put("context", context);
        }

        // The serialized params and the session id together form the cache key, so a different
        // user context is looked up and stored as a separate record.
        final String requestJson = getGson().toJson(request.getParams());
        CachedJsonData cachedRecord = mCachedJsonDao.findRecord(sessionId, CachedDataType.MODULES, requestJson);
        // On a cache hit, the handler's start, success and finish callbacks run at once on the
        // calling thread, and no request is posted.
        if (cachedRecord != null) {
            handler.onStart();
            handler.onSuccess(getGson().fromJson(cachedRecord.getJsonData(), ErpStringListResponse.class));
            handler.onFinish();
            return;
        }

        postRequest(URL_MODULES, getGson().toJson(request), new ResponseHandlerDecorator<ErpStringListResponse>(handler) {

            @Override
            public ErpStringListResponse parseResponse(String content) {
                ErpStringListResponse response = getGson().fromJson(content, ErpStringListResponse.class);
                // Only a reply with no error and a non-null result is cached. It is stored as the
                // raw response text, so a later hit parses it the same way as a fresh reply.
                if (!response.isError() && response.getResult() != null) {
                    mCachedJsonDao.createRecord(new CachedJsonData(sessionId, CachedDataType.MODULES, requestJson, content));
                }
                return response;
            }
        }, silent);
    }
}
