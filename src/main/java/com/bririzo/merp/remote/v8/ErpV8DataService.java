/*
 * Builds JSON requests for the server's call_kw endpoint and posts them, here to run a model's
 * onchange method. The overloads fill a positional argument list from the record, the trigger
 * field, the field mapping and the merged context. createKWRequest wraps that list with a fresh
 * request id, and the reply is parsed by Gson into a generic onchange result. Whether the call is
 * asynchronous is passed through to postRequest.
 */
package com.bririzo.merp.remote.v8;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpV8DataService extends ErpDataService {
    /**
     * Model goes in the first slot and method in the second: ("stock.picking", "onchange") gives
     * "/web/dataset/call_kw/stock.picking/onchange".
     */
    protected final static String URL_V8_CALL_KW = "/web/dataset/call_kw/%1$s/%2$s";
    private static final String METHOD_ON_CHANGE = "onchange";

    public ErpV8DataService(Context context, ErpService service,
                            AsyncHttpClient httpClient, SyncHttpClient syncHttpClient) {
        super(context, service, httpClient, syncHttpClient);
    }

    public void callOnChangeFunction(String model,
                                     ErpRecord erpRecord,
                                     Object fieldName,
                                     HashMap mapping,
                                     Object context,
                                     JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler) {

        // Defaults to an asynchronous request.
        callOnChangeFunction(model, erpRecord, fieldName, mapping, context, handler, true);
    }

    public void callOnChangeFunction(String model,
                                     ErpRecord erpRecord,
                                     Object fieldName,
                                     HashMap mapping,
                                     Object context,
                                     JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler,
                                     boolean isAsync) {

        String url = createKWUrl(model, METHOD_ON_CHANGE);

        ErpId erpId = erpRecord.getId();
        Map<String, Object> kwargs = new HashMap<>();
        List<Object> params = new ArrayList<>();
        // The positional args go in this order: the id list, the record values, the field name,
        // the mapping, and on older servers the context. The id list is empty when the record has
        // no id or an empty id, so the server sees a new record.
        params.add(erpId != null && !erpId.isEmptyId() ? new Object[]{erpId} : new Object[]{});
        params.add(erpRecord);

        // A null field name is sent as false.
        params.add(fieldName == null ? Boolean.FALSE : fieldName);
        params.add(mapping);

        // On V13 servers the context travels in kwargs and must be a Map here. The user context
        // goes in first, so the caller's keys override it where both have the same key.
        if (ErpService.getInstance().isV13()) {
            HashMap<Object, Object> requestContext = new HashMap<>();
            requestContext.putAll(mService.getSession().getUserContext());
            requestContext.putAll((Map) context);
            kwargs.put("context", requestContext);
        } else if (context instanceof Map) {
            HashMap<Object, Object> requestContext = new HashMap<>();
            requestContext.putAll(mService.getSession().getUserContext());
            requestContext.putAll((Map) context);
            params.add(requestContext);
        }

        ErpBaseRequest request = createKWRequest(model, METHOD_ON_CHANGE, params.toArray(), kwargs);
        // Drops any top-level "context" entry from the params, so context reaches the server only
        // through args or kwargs.
        request.getParams().remove("context");

        postRequest(
                url,
                getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<ErpOnChangeResult>>(handler) {
                    @Override
                    public ErpGenericResponse<ErpOnChangeResult> parseResponse(JsonReader body) {
                        // The TypeToken keeps the full generic type, which erasure would otherwise
                        // lose, so Gson can build the nested onchange result.
                        Type type = new TypeToken<ErpGenericResponse<ErpOnChangeResult>>() {
                        }.getType();
                        return getGson().fromJson(body, type);
                    }
                }, isAsync );
    }

    protected String createKWUrl(String model, String method) {
        return String.format(URL_V8_CALL_KW, model, method);
    }

    protected ErpBaseRequest createKWRequest(String model, String method, Object [] args, Object kwargs) {
        ErpBaseRequest request = new ErpBaseRequest();
        // Each request takes the next id from the shared service counter.
        request.setId(ErpService.getInstance().incRequestId());

        request.getParams().put("model", model);
        request.getParams().put("method", method);
        request.getParams().put("args", args);
        request.getParams().put("kwargs", kwargs);

        return request;
    }
}
