/*
 * Builds JSON request bodies for the ERP server's RPC endpoints, posts them through the base
 * service's postRequest, and hands the reply to the caller's handler after Gson turns it into a
 * typed response. Nearly every call follows the same path: take a new request id from mService,
 * put model, method, args and kwargs into the request params, merge the session's user context
 * with any caller context, then pick a URL and a parser. Server version checks on the ErpService
 * singleton decide the shape of the body. For V17 the top-level context param is left out,
 * isV16AndHigher moves search_read into kwargs, and isV19andHigher switches read_group to
 * formatted_read_group. Other helpers upload attachments, save or print reports to a file, post
 * messages and start picking prints.
 */
package com.bririzo.merp.remote;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.annimon.stream.function.Consumer;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.print.PrintListener;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.request.ErpFormDataRequest;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.request.ErpSpecification;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponseParser;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.ErpStringResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponseParser;
import com.bririzo.merp.remote.dto.response.model.Attachment;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.warehouse.model.Channel;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponse;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV16;
import com.bririzo.merp.ui.warehouse.model.FieldsViewsResponseV18;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.DirectPrintVersion;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

/**
 * Results reach the caller only through the supplied handler. Every overload here that takes no
 * isJson flag passes true. The isJson and useSyncClient flags are forwarded unchanged to the base
 * class's post methods.
 */
public class ErpDataService extends ERPBaseService {
    /**
     * Method name that searchCount puts into its request params.
     */
    public static final String METHOD_SEARCH_COUNT = "search_count";

    /**
     * loadAction posts here when isRun is false and to URL_ACTION_RUN when it is true.
     * URL_ACTION_KW is the generic endpoint that most model calls in this class post to, with
     * model, method, args and kwargs carried in the params.
     */
    protected static final String URL_ACTION = "/web/action/load";
    protected static final String URL_ACTION_RUN = "/web/action/run";
    protected static final String URL_ACTION_KW = "/web/dataset/call_kw";

    public static final String URL_CHECK_PRINT = "/report/check";
    /**
     * printReport posts to URL_DOWNLOAD_REPORT when isDownload is true and to URL_PRINT_REPORT
     * otherwise.
     */
    public static final String URL_DOWNLOAD_REPORT = "/report/download";
    public static final String URL_REPORT_PRINT = "/report/print";

    /**
     * getMentionSuggestions posts its requests to this endpoint.
     */
    public static final String GET_MENTION_SUGGESTION = "/web/dataset/call_kw/get_mention_suggestions";

    /**
     * Context key under which callButton and callKW put the default workstation's key as a long,
     * when preferences hold a default workstation.
     */
    public static final String PRINTNODE_WORKSTATION_ID = "printnode_workstation_id";

    /**
     * Suffix that sumAggregates appends to each field name, giving names such as quantity:sum.
     * stripAggregateSuffixes later removes everything from the first colon of each reply key.
     */
    private static final String AGGREGATE_SUM = ":sum";

    /**
     * Legacy search_read endpoint. loadData and loadSearchData switch to
     * URL_LOAD_DATA_ODOO_16_AND_HIGHER when the server reports isV16AndHigher.
     */
    protected static final String URL_LOAD_DATA = "/web/dataset/search_read";
    protected static final String URL_PRINT_REPORT = "/web/report";
    /**
     * In this class, only callButton posts to this endpoint.
     */
    protected static final String URL_CALL_BUTTON = "/web/dataset/call_button";

    /**
     * uploadFile posts multipart form params here instead of a JSON body.
     */
    protected static final String URL_UPLOAD = "/web/binary/upload_attachment";
    /**
     * Endpoint for webSearchRead. The method name web_search_read also travels inside the params.
     */
    protected static final String URL_WEB_SEARCH_READ = "/web/dataset/call_kw/web_search_read";

    protected static final String URL_LOAD_DATA_ODOO_16_AND_HIGHER = "/web/dataset/call_kw/search_read";

    /**
     * Source of request ids (incRequestId) and of the session whose user context and session id
     * are sent. Several methods reach the session through ErpService.getInstance() instead of this
     * field.
     */
    protected final ErpService mService;

    public ErpDataService(Context context, ErpService service, AsyncHttpClient client, SyncHttpClient syncClient) {
        super(context, client, syncClient);
        mService = service;
    }

    /**
     * Builds the body used by loadAction. The context starts from the session's user context. A
     * Map context is merged over it, so caller keys win. A String context is first run through
     * ValueHelper.processDomains with two empty records. A context of any other type adds nothing.
     * params are merged last, so a params entry named action_id or context replaces the one set
     * here.
     */
    protected ErpBaseRequest prepareActionRequest(ErpId actionID, Object context, Map<String, Object> params) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());

        request.getParams().put("action_id", actionID);

        Map<String, Object> context_put = new HashMap<>();

        ErpSession session = mService.getSession();
        if (session != null) {
            Map<String, Object> user_context = session.getUserContext();
            if(!ValueHelper.isEmpty(user_context)) {
                context_put.putAll(user_context);
            }
        }

        // Only Map and String are handled. A null context simply leaves context_put with the
        // user-context keys alone.
        if(context instanceof Map) {
            context_put.putAll((Map)context);
        } else if(context instanceof String) {
            Map<String, Object> formatContextDomain = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
            context_put.putAll(formatContextDomain);
        }
        // When isV17() is true, context_put is not attached. Only a context key supplied inside
        // params would then reach the server.
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_put);
        }
        if (!ValueHelper.isEmpty(params))
            request.getParams().putAll(params);

        return request;
    }

    /**
     * Posts the action request to the load or the run endpoint and parses the reply from a String.
     * The TypeToken keeps the generic BaseAction argument, which a plain class literal would lose,
     * so Gson can build the nested result object.
     */
    public void loadAction(ErpId actionID, Object context, Map<String, Object> params,
                           final JsonResponseHandler<ErpGenericResponse<BaseAction>> handler,
                           boolean isRun, boolean isJson) {
        ErpBaseRequest request = prepareActionRequest(actionID, context, params);

        String actionUrl = URL_ACTION;
        if (isRun) {
            actionUrl = URL_ACTION_RUN;
        }
        postRequest(actionUrl, getGson().toJson(request), new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(String response) {
                Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {}.getType();
                return getGson().fromJson(response, type);
            }
        }, isJson);
    }

    /**
     * Convenience overload that passes isJson true.
     */
    public void loadData(String model, Set<String> fields, Object context, Object domain, final ErpPageController controller,
                         final JsonResponseHandler<ErpDataResponse> handler) {
        loadData(model, fields, context, domain, controller, handler, true);
    }


    /**
     * Builds the search_read body for servers where isV16AndHigher holds. args is empty and
     * everything travels in kwargs, unlike the legacy layout where fields, domain and context sit
     * directly in params. id is added only when the caller passed fields, so an empty field set is
     * sent as an empty set. A null controller is allowed here and contributes no paging keys.
     */
    private ErpBaseRequest getRequestForOdoo16SaasAndHigher(String model, Set<String> fields, Object context, Object domain,
                                                         ErpPageController controller) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        Set<String> fieldsCopy = new HashSet<>();
        if (!ValueHelper.isEmpty(fields)) {
            fieldsCopy.addAll(fields);
            fieldsCopy.add("id");
        }

        request.getParams().put("method", "search_read");
        request.getParams().put("args", new Object[0]);

        // A LinkedHashMap keeps kwargs in insertion order when Gson writes them: fields, paging
        // keys, domain, context.
        Map<String, Object> kwargs = new LinkedHashMap<>();
        kwargs.put("fields", fieldsCopy);
        if (controller != null) {
            kwargs.putAll(controller.getData());
        }
        // A null domain becomes an empty array, so the domain key is always present.
        kwargs.put("domain", domain == null ? new Object[0] : domain);

        // Context precedence: the processed caller context is the base, and the session user
        // context is put over it, so a user-context key beats the caller's key of the same name.
        // bin_size defaults to true only when neither map supplied it.
        Map<String, Object> user_context = ValueHelper.processDomains(
                new ErpRecord(),
                new ErpRecord(),
                context
        );
        if (mService.getSession() != null && mService.getSession().getUserContext() != null) {
            user_context.putAll(mService.getSession().getUserContext());
        }
        if (user_context.get("bin_size") == null) {
            user_context.put("bin_size", true);
        }

        kwargs.put("context", user_context);
        request.getParams().put("kwargs", kwargs);
        return request;
    }

    /**
     * Always fills the legacy request first. On isV16AndHigher servers it then rebuilds the body
     * with getRequestForOdoo16SaasAndHigher and posts that body to the newer URL instead.
     * controller must be non-null, because its getData() is read directly for the legacy body even
     * on newer servers. The reply goes through ErpDataResponseParser, which wraps the caller's
     * handler.
     */
    public void loadData(String model, Set<String> fields, Object context, Object domain, final ErpPageController controller,
                         final JsonResponseHandler<ErpDataResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        String URL_LOAD = URL_LOAD_DATA;
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        Set<String> fieldsCopy = new HashSet<>();
        if (!ValueHelper.isEmpty(fields)) {
            fieldsCopy.addAll(fields);
            // id is added only when some fields are requested, so each returned row carries its id
            // alongside them.
            fieldsCopy.add("id");
        }
        request.getParams().put("fields", fieldsCopy);
        request.getParams().putAll(controller.getData());
        request.getParams().put("domain", domain != null ? domain : new Object[0]);

        // Same precedence as the newer body: the user context overrides caller keys, and bin_size
        // is only a default.
        Map<String, Object> user_context = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        if (mService.getSession() != null && mService.getSession().getUserContext() != null) {
            user_context.putAll(mService.getSession().getUserContext());
        }

        if (user_context.get("bin_size") == null) {
            user_context.put("bin_size", true);
        }
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", user_context);
        }


        // The legacy request above is serialized only on servers where isV16AndHigher is false.
        String jsonRequest = "";
        if (ErpService.getInstance().isV16AndHigher()) {
            URL_LOAD = URL_LOAD_DATA_ODOO_16_AND_HIGHER;
            ErpBaseRequest buildRequest = getRequestForOdoo16SaasAndHigher(model, fields, context, domain, controller);
            jsonRequest = getGson().toJson(buildRequest);
        }else {
            jsonRequest = getGson().toJson(request);
        }

        postRequest(URL_LOAD, jsonRequest, new ErpDataResponseParser(handler), isJson);
    }

    /**
     * No paging controller and no limit.
     */
    public void loadSearchData(String model, Set<String> fields, Object context, Object domain,
                               final JsonResponseHandler<ErpDataResponse> handler, boolean isJson) {
        loadSearchData(model, fields, context, null, domain, null, handler, isJson);
    }

    /**
     * No limit.
     */
    public void loadSearchData(String model, Set<String> fields, Object context,
                               final ErpPageController controller, Object domain,
                               final JsonResponseHandler<ErpDataResponse> handler, boolean isJson) {
        loadSearchData(model, fields, context, controller, domain, null, handler, isJson);
    }

    /**
     * Limit handling: a null or negative limit adds no limit key, a positive value is sent as is,
     * and 0 is turned into 9999. For example, limit 25 sends 25, limit 0 sends 9999 and limit -1
     * sends nothing. Unlike loadData, bin_size is forced to true, overwriting a value from either
     * context. The session must be non-null, since getUserContext is called on it without a check.
     */
    public void loadSearchData(String model, Set<String> fields, Object context, final ErpPageController controller,
                               Object domain, Long limit,
                               final JsonResponseHandler<ErpDataResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        String URL_LOAD = URL_LOAD_DATA;

        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        Set<String> fieldsCopy = new HashSet<>();
        if (!ValueHelper.isEmpty(fields)) {
            fieldsCopy.addAll(fields);
            fieldsCopy.add("id");
        }
        request.getParams().put("fields", fieldsCopy);
        if(limit != null) {
            if(limit > 0)
                request.getParams().put("limit", limit);
            else if(limit == 0) {
                request.getParams().put("limit", 9999);
            }
        }
        // A null controller is allowed here, so an unpaged search sends no offset or ordering keys
        // from it.
        if (controller != null) {
            request.getParams().putAll(controller.getData());
        }
        request.getParams().put("domain", domain != null ? domain : new Object[0]);

        Map<String, Object> user_context = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        if (mService.getSession().getUserContext() != null) {
            user_context.putAll(mService.getSession().getUserContext());
        }
        user_context.put("bin_size", true);
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", user_context);
        }


        String jsonRequest;
        // The newer body is built from scratch, so the limit computed into the legacy params is
        // copied into its kwargs. Without this copy the limit, including the 0 to 9999 case, would
        // be lost on newer servers. In that body bin_size is only a default, not forced.
        if (ErpService.getInstance().isV16AndHigher()) {
            URL_LOAD = URL_LOAD_DATA_ODOO_16_AND_HIGHER;
            ErpBaseRequest barcodeSearchRequest = getRequestForOdoo16SaasAndHigher(model, fields, context, domain, controller);
            Object limitValue = request.getParams().get("limit");
            if (limitValue != null) {
                ((Map<String, Object>) barcodeSearchRequest.getParams().get("kwargs")).put("limit", limitValue);
            }
            jsonRequest = getGson().toJson(barcodeSearchRequest);
        }else {
            jsonRequest = getGson().toJson(request);
        }
        postRequest(URL_LOAD, jsonRequest, new ErpDataResponseParser(handler), isJson);
    }

    /**
     * Reads the given ids through an ErpFormDataRequest built from the model, ids, fields and the
     * session's user context, and posts it to call_kw. The reply is parsed from a JsonReader
     * straight into FormDataResponse.
     */
    public void loadModelData(String model, Collection ids, Set<String> fields,
                              final JsonResponseHandler<FormDataResponse> handler) {
        loadModelData(model, ids, fields, handler, true);
    }

    public void loadModelData(String model, Collection ids, Set<String> fields,
                              final JsonResponseHandler<FormDataResponse> handler, boolean isJson) {
        ErpFormDataRequest request = new ErpFormDataRequest(model, ids, fields,
                                                            mService.getSession().getUserContext());
        request.setId(mService.incRequestId());

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                    new ResponseHandlerDecorator<FormDataResponse>(handler) {
                        @Override
                        public FormDataResponse parseResponse(JsonReader response) {
                            return getGson().fromJson(response, FormDataResponse.class);
                        }
                    }, isJson);
    }

    /**
     * Calls the server method named below on stock.picking.batch when isSechedule is true,
     * otherwise on stock.picking. limit is sent only when above zero, and each field set only when
     * non-null. The positional args are a single empty list. Everything else goes through callKW's
     * params, which callKW merges over its own kwargs.
     */
    public void getOutgoingRecords(ErpId pickingId, long limit, Set<String> packageFields,
                                   Set<String> operationFields, boolean isSechedule,
                                   JsonResponseHandler<FormDataResponse> handler) {
        Map<String, Object> data = new HashMap<>();
        data.put("rec_id", pickingId);
        if (limit > 0)
            data.put("limit", limit);
        if (packageFields != null)
            data.put("package_fields", packageFields);
        if (operationFields != null)
            data.put("operation_fields", operationFields);

        Map<String, Object> context = new HashMap<>();
        if (mService.getSession() != null && mService.getSession().getUserContext() != null) {
            context.putAll(mService.getSession().getUserContext());
        }
        context.put("bin_size", true);
        // Because callKW merges params over its kwargs, this context (user context plus bin_size
        // true) replaces the one callKW builds, including the workstation id that callKW adds.
        data.put("context", context);

        String model = isSechedule ? "stock.picking.batch" : "stock.picking";
        callKW(model, "serialize_record_ventor", Collections.singletonList(new ArrayList<>()), data,
                new ResponseHandlerDecorator<FormDataResponse>(handler) {
                    @Override
                    public FormDataResponse parseResponse(JsonReader response) {
                        return GsonHelper.getGson().fromJson(response, FormDataResponse.class);
                    }
                }, true);
    }

    /**
     * Builds a GET URL instead of sending a request. When isV12AndHigher holds, the session id
     * goes in a unique parameter, otherwise in session_id. When isV13 holds, /web/image replaces
     * /web/binary/image. Example with both true, model res.partner, field image and id data 7:
     * host + /web/image?model=res.partner&id=7&field=image&unique= followed by the session id. The
     * session and id must be non-null.
     */
    public String createBinaryImageUrl(String model, String field, ErpId id) {
        final ErpSession session = mService.getSession();
        String sessionParam = ErpService.getInstance().isV12AndHigher() ? "&unique=" : "&session_id=";
        String imageEndpoint = "/web/binary/image?";
        if (ErpService.getInstance().isV13()) {
            imageEndpoint = "/web/image?";
        }
        return getHost() + imageEndpoint +
                "model=" + model +
                "&id=" + id.getData() +
                "&field=" + field +
                sessionParam + session.getSessionId() ;
    }

    public void loadFormData(String model, ErpId id, Set<String> fields,
                             final JsonResponseHandler<FormDataResponse> handler) {
        loadFormData(model, id, fields, handler, true);
    }

    /**
     * Single-record form read: wraps id in a one-element list and reuses loadModelData.
     */
    public void loadFormData(String model, ErpId id, Set<String> fields,
                             final JsonResponseHandler<FormDataResponse> handler, boolean isJson) {
        loadModelData(model, Collections.singletonList(id), fields, handler, isJson);
    }

    public void updateModel(ErpRecord record, ErpId id, String model,
                            final JsonResponseHandler<ErpBooleanResponse> handler) {
        updateModel(record, id, model, handler, true);
    }

    /**
     * Single-id wrapper around updateModels.
     */
    public void updateModel(ErpRecord record, ErpId id, String model,
                            final JsonResponseHandler<ErpBooleanResponse> handler, boolean isJson) {
        updateModels(record, Collections.singletonList(id), model, handler, isJson);
    }

    public void updateModels(ErpRecord record, Collection<ErpId> ids, String model,
                             final JsonResponseHandler<ErpBooleanResponse> handler) {
        updateModels(record, ids, model, handler, true);
    }

    /**
     * Sends write with args [ids, record], so the same values in record are written to every id.
     * The user context goes into kwargs on every version and into params unless isV17 holds.
     * mService's session must be non-null.
     */
    private void updateModels(ErpRecord record, Collection<ErpId> ids, String model,
                             final JsonResponseHandler<ErpBooleanResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "write");

        final Map<String, Object> context = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();
        data.put("context", context);
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context);
        }
        request.getParams().put("kwargs", data);

        request.getParams().put("args", new Object[]{ids, record});

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpBooleanResponse>(handler) {
                    @Override
                    public ErpBooleanResponse parseResponse(JsonReader response) {
                        return getGson().fromJson(response, ErpBooleanResponse.class);
                    }
                }, isJson);
    }

    /**
     * Deletes one record. args wraps id twice, as [[id]], so the server receives a one-element id
     * list. This method always posts with isJson true.
     */
    public void unlinkModel(ErpId id, String model,
                            final JsonResponseHandler<ErpBooleanResponse> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "unlink");

        final Map<String, Object> context = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();
        data.put("context", context);
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context);
        }
        request.getParams().put("kwargs", data);
        request.getParams().put("args", new Object[]{new Object[]{id}});

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpBooleanResponse>(handler) {
                    @Override
                    public ErpBooleanResponse parseResponse(JsonReader response) {
                        return getGson().fromJson(response, ErpBooleanResponse.class);
                    }
                }, true);
    }

    public void webSave(ErpRecord record, String model, Object context, Map<String, ErpSpecification> specification,
                        final JsonResponseHandler<FormDataResponse> handler) {
        webSave(record, model, context, specification, handler, true);
    }

    /**
     * With no id, webSave creates a record: args become [[], record].
     */
    public void webSave(ErpRecord record, String model, Object context, Map<String, ErpSpecification> specification,
                        final JsonResponseHandler<FormDataResponse> handler, boolean isJson) {
        webSave(record, null, model, context, specification, handler, isJson);
    }

    public void webSave(ErpRecord record, ErpId id, String model, Object context, Map<String, ErpSpecification> specification,
                        final JsonResponseHandler<FormDataResponse> handler) {
        webSave(record, id, model, context, specification, handler, true);
    }

    /**
     * Sends web_save with args [[id], record], or [[], record] when id is null. The kwargs context
     * starts as a copy of the user context with a Map caller context merged over it. The top-level
     * context, sent unless isV17 holds, is the plain user context without caller keys. A null
     * specification is sent as an empty map. record may be changed here, because company_id can be
     * filled in before sending.
     */
    public void webSave(ErpRecord record, ErpId id, String model, Object context, Map<String, ErpSpecification> specification,
                        final JsonResponseHandler<FormDataResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "web_save");

        // company_id is filled from the session only when isV13() holds, the record has no
        // company_id, and the model is stock.picking or the lot model. For the lot model this is
        // also skipped once isV18andHigher() holds. Example: a lot record without company_id, on a
        // server where isV13 is true and isV18andHigher is false, gets the session's company id.
        if ((!StockProductionLot.getModel().equals(model)
             || !ErpService.getInstance().isV18andHigher())
            && (ErpService.getInstance().isV13()
                && ((StockProductionLot.getModel().equals(model)
                     && record.get("company_id") == null)
                    || ("stock.picking".equals(model)
                        && record.get("company_id") == null)))) {
            record.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }

        final Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();

        // new HashMap(context_user) throws when the user context is null. webSave, webRead and
        // searchCount therefore need a session with a user context, whereas createModel checks for
        // null first.
        Map<String, Object> context_update = new HashMap<>(context_user);
        if (context instanceof Map) {
            context_update.putAll((Map) context);
        }
        data.put("context", context_update);

        if(specification == null)
            specification = Collections.emptyMap();

        data.put("specification", specification);

        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_user);
        }
        request.getParams().put("kwargs", data);

        request.getParams().put("args", id != null ?
                new Object[]{ new Object[] { id }, record } :
                new Object[] { new Object[] { }, record });

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<FormDataResponse>(handler) {
                    @Override
                    public FormDataResponse parseResponse(JsonReader response) {
                        return getGson().fromJson(response, FormDataResponse.class);
                    }
                }, isJson);
    }

    /**
     * Reads records by id using a field specification. ids may be a Collection, which toArray
     * flattens, or a single value. Either way args is a list holding one list: ids [3, 5] sends
     * [[3, 5]], and ids 3 sends [[3]]. The caller context is applied as in webSave. This method
     * always posts with isJson true.
     */
    public void webRead(Object ids, String model, Object context, Map<String, Object> specification,
                        final JsonResponseHandler<FormDataResponse> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "web_read");

        final Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>(context_user);
        if (context instanceof Map) {
            context_update.putAll((Map) context);
        }
        data.put("context", context_update);

        if(specification == null)
            specification = Collections.emptyMap();

        data.put("specification", specification);

        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_user);
        }
        request.getParams().put("kwargs", data);

        Object args [];
        if(ids instanceof Collection)
            args = ((Collection) ids).toArray();
        else
            args = new Object[]{ ids };

        request.getParams().put("args", new Object[]{ args });

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                    new ResponseHandlerDecorator<FormDataResponse>(handler) {
                        @Override
                        public FormDataResponse parseResponse(JsonReader response) {
                            return getGson().fromJson(response, FormDataResponse.class);
                        }
                    }, true);
    }

    /** @noinspection unchecked*/
    public void searchCount(String model, Object context, List<Object> domain,
                            final JsonResponseHandler<ErpGenericResponse<Long>> handler, boolean isJson) {
        // Counts the records matching domain with search_count. args is [domain], so the domain
        // list itself is the single positional argument. On no version is a top-level context
        // added. The context travels only in kwargs, with caller keys over user keys. The count
        // comes back as ErpGenericResponse<Long>.
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", METHOD_SEARCH_COUNT);

        final Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>(context_user);
        if (context instanceof Map) {
            context_update.putAll((Map) context);
        }
        data.put("context", context_update);

        request.getParams().put("kwargs", data);

        request.getParams().put("args", new Object[]{ domain });

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                    new ResponseHandlerDecorator<ErpGenericResponse<Long>>(handler) {
                        @Override
                        public ErpGenericResponse<Long> parseResponse(JsonReader response) {
                            Type type = new TypeToken<ErpGenericResponse<Long>>() {}.getType();
                            return getGson().fromJson(response, type);
                        }
                    }, isJson);
    }

    /**
     * Searches and reads in one call at the web_search_read endpoint. Context precedence matches
     * getRequestForOdoo16SaasAndHigher: the processed caller context first, then the user context
     * over it, with bin_size defaulting to true. Paging keys from a non-null controller go into
     * kwargs before domain.
     */
    public void webSearchRead(String model, Object context, Object domain, final Map<String, Object> specification,
                              final ErpPageController controller, final JsonResponseHandler<ErpDataResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "web_search_read");
        request.getParams().put("args", new Object[0]);

        Map<String, Object> kwargs = new LinkedHashMap<>();

        if (controller != null) {
            kwargs.putAll(controller.getData());
        }

        kwargs.put("domain", domain == null ? new Object[0] : domain);

        Map<String, Object> user_context = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        if (mService.getSession() != null && mService.getSession().getUserContext() != null) {
            user_context.putAll(mService.getSession().getUserContext());
        }

        if (user_context.get("bin_size") == null) {
            user_context.put("bin_size", true);
        }

        kwargs.put("context", user_context);

        // A null specification is sent as an empty map, so the specification key is always present
        // in kwargs.
        if(specification == null)
            kwargs.put("specification", Collections.emptyMap());
        else
            kwargs.put("specification", specification);

        request.getParams().put("kwargs", kwargs);
        postRequest(URL_WEB_SEARCH_READ, getGson().toJson(request),
                    new ResponseHandlerDecorator<ErpDataResponse>(handler) {
                        @Override
                        public ErpDataResponse parseResponse(JsonReader response) throws JsonIOException, JsonSyntaxException {
                            return getGson().fromJson(response, ErpDataResponse.class);
                        }
                    }, isJson);
    }

    public void createModel(ErpRecord record, String model, Object context,
                            final JsonResponseHandler<ErpNewRecordResponse> handler) {
        createModel(record, model, context, handler, true);
    }

    /**
     * Sends create with args [record]. ErpNewRecordResponse receives the reply. company_id may be
     * filled in by the same rule as in webSave. Unlike webSave, a null user context is tolerated
     * while the kwargs context is built.
     */
    public void createModel(ErpRecord record, String model, Object context,
                            final JsonResponseHandler<ErpNewRecordResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "create");
        if ((!StockProductionLot.getModel().equals(model)
                || !ErpService.getInstance().isV18andHigher())
                && (ErpService.getInstance().isV13()
                && ((StockProductionLot.getModel().equals(model)
                && record.get("company_id") == null)
                || ("stock.picking".equals(model)
                && record.get("company_id") == null)))) {
            record.put("company_id", ErpService.getInstance().getSession().getCompanyId());
        }
        final Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>();
        if (context_user != null) {
            context_update.putAll(context_user);
        }
        if (context instanceof Map) {
            context_update.putAll((Map) context);
        }
        data.put("context", context_update);
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_user);
        }
        request.getParams().put("kwargs", data);

        // Only the record's own values are sent. The caller context reaches the server only
        // through kwargs.
        request.getParams().put("args", new Object[]{ record });

        String jsonRequest = getGson().toJson(request);
        if(isJson){
            postRequest(URL_ACTION_KW, jsonRequest,
                    new ResponseHandlerDecorator<ErpNewRecordResponse>(handler) {
                        @Override
                        public ErpNewRecordResponse parseResponse(JsonReader response) {
                            return getGson().fromJson(response, ErpNewRecordResponse.class);
                        }
                    }, isJson);
        }else{
            postRequest(URL_ACTION_KW, jsonRequest,
                    new ResponseHandlerDecorator<ErpNewRecordResponse>(handler) {
                        @Override
                        public ErpNewRecordResponse parseResponse(JsonReader response) {
                            return getGson().fromJson(response, ErpNewRecordResponse.class);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    }, isJson);
        }
    }

    public void getModelName(String model, Object ids,
                             final JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler) {
        getModelName(model, ids, handler, true);
    }

    /**
     * Asks name_get for display names, returned as a list of ErpIdPair. A Collection of ids is
     * sent as [ids], and a single id is wrapped as [[id]], so the server sees an id list either
     * way. The kwargs context is a fresh HashMap copy of the user context, which must therefore be
     * non-null.
     */
    public void getModelName(String model, Object ids,
                             final JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "name_get");
        final Map<String, Object> context_user = mService.getSession().getUserContext();
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_user);
        }
        if(ids instanceof Collection)
            request.getParams().put("args", new Object[]{ids});
        else
            request.getParams().put("args", new Object[]{new Object[]{ids}});

        Map<String, Object> data = new HashMap<>();
        data.put("context", new HashMap<String, Object>(context_user));
        request.getParams().put("kwargs", data);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpIdPair>>>(handler) {
                    @Override
                    public ErpGenericResponse<ArrayList<ErpIdPair>> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<ArrayList<ErpIdPair>>>() {}.getType();
                        return getGson().fromJson(response, type);
                    }
                }, isJson);
    }

    public void nameSearch(CharSequence name, String model, Object args, Object context,
                           final JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean isJson) {
        nameSearch(name, model, args, context, null, handler, isJson);
    }

    public void nameSearch(CharSequence name, String model, Object args, Object context,
                           final Long limit, final JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean isJson) {
        nameSearch(name, model, args, context, limit, null, handler, isJson);
    }

    /**
     * Runs name_search for name, with the operator set to ilike. The caller context is run through
     * processDomains, and the result is merged over a copy of the user context. A limit is added
     * only when it is positive.
     */
    public void nameSearch(CharSequence name, String model, Object args, Object context,
                           final Long limit, String operator, final JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "name_search");
        request.getParams().put("args", new Object [0]);

        final Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> data = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>(context_user);
        Map<String, Object> formatContextDomain = ValueHelper.processDomains(new ErpRecord(), new ErpRecord(), context);
        context_update.putAll(formatContextDomain);
        data.put("context", context_update);

        // The filter goes under args on older servers and under domain when isVSaaS_18_3,
        // isVSaaS_18_4 or isV19andHigher holds. In both cases null becomes an empty array.
        if (!ErpService.getInstance().isVSaaS_18_3()
                && !ErpService.getInstance().isVSaaS_18_4()
                && !ErpService.getInstance().isV19andHigher()) {
            data.put("args", args == null ? new Object[0] : args);
        }else {
            data.put("domain", args == null ? new Object[0] : args);
        }
        data.put("name", name);
        data.put("operator", "ilike");
        if(limit != null && limit > 0)
            data.put("limit", limit);

        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_user);
        }
        request.getParams().put("kwargs", data);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<ArrayList<ErpIdPair>>>(handler) {
                    @Override
                    public ErpGenericResponse<ArrayList<ErpIdPair>> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<ArrayList<ErpIdPair>>>() {}.getType();
                        return getGson().fromJson(response, type);
                    }
                }, isJson);
    }

    public void callButton(String model, Collection<ErpId> ids, String method, HashMap<String, Object> context,
                           final JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        callButton(model, ids, method, context, handler, true);
    }

    /**
     * A Map context is copied into a HashMap. Any other value, a String included, is dropped and
     * null is passed on.
     */
    public void callButton(String model, Collection<ErpId> ids, String method, Object context,
                           final JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        HashMap<String, Object> args = null;
        if(context instanceof Map)
            args = new HashMap<>((Map)context);
        callButton(model, ids, method, args, handler, true);
    }

    /**
     * Posts to call_button. The args map starts from the user context, then caller keys override
     * it, then the default workstation id is added if one is stored. When isV13 holds, the map is
     * sent as the kwargs context with args [ids]. Otherwise it becomes the second positional
     * argument, args [ids, map], plus the top-level user context unless isV17 holds.
     */
    public void callButton(String model, Collection<ErpId> ids, String method, HashMap<String, Object> context,
                           final JsonResponseHandler<ErpGenericResponse<BaseAction>> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", method);
		// Only for button_proforma_voucher are these two extra params added, with fixed values.
		if (method.equals("button_proforma_voucher")) {
			request.getParams().put("context_id", 1);
			request.getParams().put("domain_id", "(null)");
		}
        final Map<String, Object> context_user = mService.getSession().getUserContext();

        final Map<String, Object> args = new HashMap<>();
        args.putAll(context_user);
        if(context != null)
            args.putAll(context);


        // Preferences are read on each call, so a changed default workstation applies to the next
        // button call.
        ErpIdPair selectedPrinter = ErpPreference.getDefaultWorkstation(mContext);
        if(selectedPrinter != null) {
            args.put(PRINTNODE_WORKSTATION_ID, selectedPrinter.getKey().longValue());
        }
        if (ErpService.getInstance().isV13()) {
            final Map<String, Object> kwargs = new HashMap<>();
            kwargs.put("context", args);

            request.getParams().put("kwargs", kwargs);

            request.getParams().put("args", new Object[]{ids});
        } else {
            if(!ErpService.getInstance().isV17()) {
                request.getParams().put("context", context_user);
            }
            request.getParams().put("args", new Object[]{ids, args});
        }
        postRequest(URL_CALL_BUTTON, getGson().toJson(request),
            new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
                @Override
                public ErpGenericResponse<BaseAction> parseResponse(String response) {
                    // The reply is parsed from a String, and the action's JSON is logged when a
                    // result is present. The parsed response is returned unchanged.
                    ErpGenericResponse<BaseAction> result = getGson().fromJson(response, new TypeToken<ErpGenericResponse<BaseAction>>(){}.getType());
                    if(result.result != null)
                        Logger.d("mERP", "BaseAction: " + result.result.getJsonData());
                    return result;
                }
            }, isJson);
    }

    public void getDefaultValues(String model, Set<String> fields, Object context, ErpRecord record,
                                 final JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>> handler) {
        getDefaultValues(model, fields, context, record, handler, true);
    }

    /**
     * Calls default_get for the given fields, with args [fields]. The context is layered in this
     * order, later keys winning: user context, then the record's own values for project.task, then
     * search_disable_custom_filters true, then a caller Map context, then active_picking_id when
     * record is a StockPicking. record must be non-null for project.task. It is only inspected,
     * never sent as an argument.
     */
    public void getDefaultValues(String model, Set<String> fields, Object context, ErpRecord record,
                                 final JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "default_get");
        final Map<String, Object> context_user = mService.getSession().getUserContext();
        Map<String, Object> kwargs = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>();
        if (context_user != null) context_update.putAll(context_user);

        if(model.equals("project.task")) {
            context_update.putAll(record.toMap());
        }
        context_update.put("search_disable_custom_filters", Boolean.TRUE);
        if (context instanceof Map) {
            context_update.putAll((Map) context);
        }
        if (record instanceof StockPicking) {
            context_update.put("active_picking_id", record.getId());
        }
        kwargs.put("context", context_update);
        // The top-level context, when sent, is the bare user context without the layers built
        // above.
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", context_user);
        }
        request.getParams().put("kwargs", kwargs);

        request.getParams().put("args", new Object[]{ fields });

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<HashMap<String, Object>>>(handler) {
                    @Override
                    public ErpGenericResponse<HashMap<String, Object>> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<HashMap<String, Object>>>() {}.getType();
                        return getGson().fromJson(response, type);
                    }
                }, isJson);
    }

    /**
     * Fetches view data for the form view through get_views with the toolbar option, parsing into
     * the response class the caller chose with GsonHelper's Gson. No top-level context is sent;
     * the user context goes only into kwargs. loadViewsV16 and loadViewsV18 differ only in the
     * class they pass.
     */
    public <T extends ErpBaseResponse> void loadViews(String model, final Class<T> responseClass, final JsonResponseHandler<T> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());

        request.getParams().put("model", model);
        request.getParams().put("method", "get_views");

        Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> kwargs = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>();
        if (context_user != null) {
            context_update.putAll(context_user);
        }
        Map<String, Object> options = new HashMap<>();
        options.put("toolbar", Boolean.TRUE);
        kwargs.put("options", options);
        // views holds one pair: false in place of a view id, and the view type form.
        kwargs.put("views", new Object[] {new Object[] {Boolean.FALSE, "form"}});
        kwargs.put("context", context_update);

        request.getParams().put("kwargs", kwargs);

        request.getParams().put("args", new Object[0]);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<T>(handler) {
                    @Override
                    public T parseResponse(JsonReader response) {
                        return GsonHelper.getGson().fromJson(response, responseClass);
                    }
                }, true);
    }
    public void loadViewsV16(String model, final JsonResponseHandler<FieldsViewsResponseV16> handler) {
        loadViews(model, FieldsViewsResponseV16.class, handler);
    }

    public void loadViewsV18(String model, final JsonResponseHandler<FieldsViewsResponseV18> handler) {
        loadViews(model, FieldsViewsResponseV18.class, handler);
    }

    /**
     * Same body as the generic loadViews, but with method load_views and a fixed
     * FieldsViewsResponse result.
     */
    public void loadViews(String model, final JsonResponseHandler<FieldsViewsResponse> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());

        request.getParams().put("model", model);
        request.getParams().put("method", "load_views");

        Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> kwargs = new HashMap<>();

        Map<String, Object> context_update = new HashMap<>();
        if (context_user != null) {
            context_update.putAll(context_user);
        }
        Map<String, Object> options = new HashMap<>();
        options.put("toolbar", Boolean.TRUE);
        kwargs.put("options", options);
        kwargs.put("views", new Object[] {new Object[] {Boolean.FALSE, "form"}});
        kwargs.put("context", context_update);

        request.getParams().put("kwargs", kwargs);

        request.getParams().put("args", new Object[0]);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<FieldsViewsResponse>(handler) {
                    @Override
                    public FieldsViewsResponse parseResponse(JsonReader response) {
                        return GsonHelper.getGson().fromJson(response, FieldsViewsResponse.class);
                    }
                }, true);
    }

    /**
     * Uploads an attachment as multipart form params. The session id always goes along, and
     * csrf_token is added only when isV9Warehouse holds and a token exists. A
     * FileNotFoundException from opening the source goes to handler.onFailure with a fixed
     * message, and nothing is posted. useSyncClient is passed on as the last postRequest argument.
     */
    public void uploadFile(String recordModel, String recordId, String fileName,
                           String fileUri, Boolean useSyncClient,
                           final JsonResponseHandler<ErpGenericResponse<Attachment>> handler) {
        try {
            RequestParams params = new RequestParams();
            params.put("callback", "upload_callback");
            params.put("model", recordModel);
            params.put("id", recordId);
            params.put("session_id", ErpService.getInstance().getSession().getSessionId());

            String token = ErpService.getInstance().getToken();
            if (ErpService.getInstance().isV9Warehouse() && token != null) {
                params.put("csrf_token", token);
            }
            
            // A path starting with /storage is sent as a File, with its MIME type guessed from the
            // path. Anything else is parsed as a content Uri, opened through the ContentResolver,
            // and typed from fileName.
            if(fileUri.startsWith("/storage")) {
                File file = new File(fileUri);
                params.put("ufile", file, URLConnection.guessContentTypeFromName(fileUri));
            }
            else {
                Uri uri = Uri.parse(fileUri);
                InputStream stream = mContext.getContentResolver().openInputStream(uri);
                params.put("ufile", stream, fileName, URLConnection.guessContentTypeFromName(fileName));
            }

            postRequest(URL_UPLOAD, params,
                    new ResponseHandlerDecorator<ErpGenericResponse<Attachment>>(handler) {
                        @Override
                        public ErpGenericResponse<Attachment> parseResponse(String response) {
                            // The reply is plain text parsed by UploadAttachmentParser, which also
                            // receives the localized bad_server_response string.
                            return UploadAttachmentParser.parse(response,
                                    mContext.getString(R.string.bad_server_response));
                        }
                    }, useSyncClient);
        } catch (FileNotFoundException ex) {
            handler.onFailure(ex, "File not found.");
        }
    }

    /**
     * Saves the response body into file via FileAsyncHttpResponseHandler. isDownload selects
     * /report/download, otherwise /web/report. params are posted as given; no request id or
     * context is added.
     */
    public void printReport(RequestParams params, boolean isDownload, File file,
                            final PrintListener printListener) {
        String URL_DOWNLOAD = URL_DOWNLOAD_REPORT;
        if (!isDownload) {
            URL_DOWNLOAD = URL_PRINT_REPORT;
        }

        postBaseRequest(URL_DOWNLOAD, params, new FileAsyncHttpResponseHandler(file) {   // Save response as file.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed request can leave a partial file behind, so the file is deleted before
                // the listener hears of it. Status 418 calls sentToPrintNode instead of onFail.
                // With a null listener, nothing is reported.
                if (file != null && file.exists()) file.delete();

                if (printListener != null) {
                    if(statusCode == 418)
                        printListener.sentToPrintNode();
                    else
                        printListener.onFail();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Default name, kept when no usable Content-Disposition filename is found or when
                // parsing throws.
                String fileName = "Printed report";
                try {
                    if (!ValueHelper.isEmpty(headers)) {
                        for (Header header : headers) {
                            if ("Content-Disposition".equals(header.getName())) {
                                for (HeaderElement element : header.getElements()) {
                                    // A non-empty plain filename parameter wins and is URL-decoded
                                    // as UTF-8. Otherwise filename* is split on two single quotes
                                    // into charset and value. Example:
                                    // filename*=UTF-8''report%20A.pdf gives [UTF-8,
                                    // report%20A.pdf], which decodes to report A.pdf. A filename*
                                    // value that does not split into exactly two parts is ignored.
                                    if (element.getName().equalsIgnoreCase("attachment")) {
                                        NameValuePair namePair = element.getParameterByName("filename");
                                        if (namePair == null || ValueHelper.isEmpty(namePair.getValue())) {
                                            namePair = element.getParameterByName("filename*");
                                            if (namePair != null) {
                                                String[] fileValue = namePair.getValue().split("''");
                                                if (fileValue.length == 2) {
                                                    fileName = URLDecoder.decode(
                                                            new String(fileValue[1].getBytes(), fileValue[0]),
                                                            "utf-8");
                                                    // break leaves only the element loop. Later
                                                    // Content-Disposition headers, if any, are still
                                                    // examined and can replace fileName.
                                                    break;
                                                }
                                            }
                                        } else {
                                            fileName = URLDecoder.decode(namePair.getValue(), "utf-8");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any parse error, such as an unknown charset name, is logged and the default
                    // name is kept, so onSuccess still runs with the saved file.
                    Logger.e("mERP", "Unable to get file name", ex);
                }
                if (printListener != null) printListener.onSuccess(fileName, file);
            }
        }, false);
    }

    /**
     * Posts a comment on a record with message_post, or calls create with args [false] when
     * recordId is null. An empty model falls back to mail.thread. partner_ids is added only for a
     * non-empty userIds list. body_is_html is set to true on every version.
     */
    public void postMessage(ErpId recordId, String model, String message,
                             List<Long> userIds,
                             final JsonResponseHandler<ErpGenericResponse<ErpId>> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        model = ValueHelper.isEmpty(model) ? "mail.thread" : model;

        request.getParams().put("model", model);
        request.getParams().put("method", recordId == null ? "create" : "message_post");
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", mService.getSession().getUserContext());
        }
        request.getParams().put("args", new Object[]{
                recordId == null ? false : recordId});

        HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("body", message);
        kwargs.put("attachment_ids", new String[0]);
        kwargs.put("message_type", "comment");
        if (!ValueHelper.isEmpty(userIds)) {
            kwargs.put("partner_ids", userIds);
        }
        kwargs.put("body_is_html", true);

        request.getParams().put("kwargs", kwargs);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<ErpId>>(handler) {
                    @Override
                    public ErpGenericResponse<ErpId> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<ErpId>>() {}.getType();
                        return getGson().fromJson(response, type);
                    }
                }, true);


    }

    /**
     * Builds the same request as the userIds postMessage, but without partner_ids, and
     * body_is_html is set only when isV17 holds.
     */
    public void postComment(ErpId recordId, String model, String message,
                             final JsonResponseHandler<ErpGenericResponse<ErpId>> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        model = ValueHelper.isEmpty(model) ? "mail.thread" : model;

        request.getParams().put("model", model);
        request.getParams().put("method", recordId == null ? "create" : "message_post");
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", mService.getSession().getUserContext());
        }
        request.getParams().put("args", new Object[]{
                recordId == null ? false : recordId});

        HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("body", message);
        kwargs.put("attachment_ids", new String[0]);
        kwargs.put("message_type", "comment");
        if (ErpService.getInstance().isV17()) {
            kwargs.put("body_is_html", true);
        }
        request.getParams().put("kwargs", kwargs);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<ErpId>>(handler) {
                    @Override
                    public ErpGenericResponse<ErpId> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<ErpId>>() {}.getType();
                        return getGson().fromJson(response, type);
                    }
                }, true);
    }
    /**
     * Sends empty attachment and partner lists. When isV14AndHigher is false, it also sets
     * channel_ids, message_type comment and subtype mail.mt_note. Newer servers get only the body
     * and the two empty lists.
     */
    public void postMessage(ErpId recordId, String model, String message,
                            final JsonResponseHandler<ErpGenericResponse<ErpId>> handler) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        model = ValueHelper.isEmpty(model) ? "mail.thread" : model;

        request.getParams().put("model", model);
        request.getParams().put("method", recordId == null ? "create" : "message_post");
        if(!ErpService.getInstance().isV17()) {
            request.getParams().put("context", mService.getSession().getUserContext());
        }
        request.getParams().put("args", new Object[]{
                recordId == null ? false : recordId});

        HashMap<String, Object> kwargs = new HashMap<>();
        kwargs.put("body", message);
        kwargs.put("attachment_ids", new String[0]);
        kwargs.put("partner_ids", new String[0]);

        if (!ErpService.getInstance().isV14AndHigher()) {
            kwargs.put("channel_ids", new String[0]);
            kwargs.put("message_type", "comment");
            kwargs.put("subtype", "mail.mt_note");
        }

        request.getParams().put("kwargs", kwargs);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpGenericResponse<ErpId>>(handler) {
                    @Override
                    public ErpGenericResponse<ErpId> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<ErpId>>() {}.getType();
                        return getGson().fromJson(response, type);
                    }
                }, true);
    }

    /**
     * Asks ir.sequence for the next value of the given sequence id, returned as a string. No
     * context is sent, either in params or in kwargs, which stays an empty map.
     */
    public void nextById(ErpId sequenceId, final JsonResponseHandler<ErpStringResponse> handler, boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());

        request.getParams().put("model", "ir.sequence");
        request.getParams().put("method", "next_by_id");

        HashMap<String, Object> kwargs = new HashMap<>();
        request.getParams().put("kwargs", kwargs);
        request.getParams().put("args", new Object[]{sequenceId});

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<ErpStringResponse>(handler) {
                    @Override
                    public ErpStringResponse parseResponse(JsonReader response) {
                        return getGson().fromJson(response, ErpStringResponse.class);
                    }
                }, isJson);
    }

    /**
     * Runs the lot model's onchange through the singleton data service to find a default serial
     * name for productId. The cast requires that service to be an ErpV8DataService; any other type
     * throws ClassCastException before a request is made. serialName names the name and product_id
     * fields, fieldValue carries default_product_id, and isSync is passed through.
     */
    public void getDefaultSerialName(ErpId productId, boolean isSync, Consumer<String> onFind, Runnable onFail) {
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        HashMap<String, Object> serialName = new HashMap<>();
        serialName.put("name", new Object());
        serialName.put("product_id", new Object());
        HashMap<String, Object> fieldValue = new HashMap<>();
        fieldValue.put("default_product_id", productId);

        dataService.callOnChangeFunction(StockProductionLot.getModel(), new ErpRecord(), new ArrayList<>(), serialName, fieldValue,
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // onFind runs only when the onchange returns a String "name" value. A
                        // missing or non-string name and a failed call run onFail. The
                        // response result must not be null.
                        if (response.result.getValue().get("name") instanceof String) {
                            onFind.accept((String) response.result.getValue().get("name"));
                        } else {
                            onFail.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        onFail.run();
                    }
                }, isSync);
    }

	/**
	 * Groups records by groupByField with read_group, or with formatted_read_group when
	 * isV19andHigher holds. The kwargs come from readGroupKwargs, then domain and the user context
	 * are added. The top-level context is also sent unless isV17 holds.
	 */
	public void callReadGroup(String model, List<Object[]> domen, String groupByField, final JsonResponseHandler<FormDataResponse> handler) {
        final boolean formatted = ErpService.getInstance().isV19andHigher();

        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", formatted ? "formatted_read_group" : "read_group");

        if (!ErpService.getInstance().isV17()) {
            request.getParams().put("context", mService.getSession().getUserContext());
        }
        request.getParams().put("args", new Object[0]);

        Map<String, Object> arg = readGroupKwargs(groupByField, formatted);
        arg.put("domain", domen);
        arg.put("context", mService.getSession().getUserContext());

        request.getParams().put("kwargs", arg);

        postRequest(URL_ACTION_KW, getGson().toJson(request),
                new ResponseHandlerDecorator<FormDataResponse>(handler) {
                    @Override
                    public FormDataResponse parseResponse(JsonReader response) {
                        FormDataResponse parsed = getGson().fromJson(response, FormDataResponse.class);
                        // Only the formatted call has its reply keys stripped of suffixes such as
                        // :sum, so callers see plain field names in both modes. A null parse or a
                        // null result skips stripping.
                        if (formatted && parsed != null && parsed.getResult() != null) {
                            stripAggregateSuffixes(parsed.getResult());
                        }
                        return parsed;
                    }
                }, true);
    }

    /**
     * Build the {@code read_group} / {@code formatted_read_group} keyword arguments.
     * The formatted flavour requests sums via {@code aggregates}; the legacy one
     * passes the {@code fields} list instead.
     */
    static Map<String, Object> readGroupKwargs(String groupByField, boolean useFormatted) {
        // Example with groupByField location_id: the formatted form sends groupby [location_id]
        // plus the sum aggregates; the legacy form sends groupby location_id plus the fields from
        // StockQuantity.getFields().
        Map<String, Object> kwargs = new HashMap<>();
        if (useFormatted) {
            kwargs.put("groupby", new String[]{groupByField});
            kwargs.put("aggregates", sumAggregates("quantity", "reserved_quantity",
                    "inventory_quantity", "inventory_diff_quantity"));
        } else {
            kwargs.put("groupby", groupByField);
            kwargs.put("fields", StockQuantity.getFields());
        }
        return kwargs;
    }

    /**
     * Turns each name returned by ErpRecord.getIntersectionFields, given the requested names and
     * StockQuantity.getFields(), into a sum aggregate. Example: if that call returns [quantity,
     * reserved_quantity], the result is [quantity:sum, reserved_quantity:sum]. An empty
     * intersection gives an empty array.
     */
    static String[] sumAggregates(String... fields) {
        String[] available = ErpRecord.getIntersectionFields(fields, StockQuantity.getFields());
        String[] aggregates = new String[available.length];
        for (int i = 0; i < available.length; i++) {
            aggregates[i] = available[i] + AGGREGATE_SUM;
        }
        return aggregates;
    }

    /**
     * Strips the aggregate suffix (e.g. {@code <field>:sum}) from the record keys in place,
     * so the values are stored under plain field names.
     */
    static void stripAggregateSuffixes(List<ErpRecord> records) {
        for (ErpRecord record : records) {
            // The keys are copied first, so the put and remove calls on the record do not disturb
            // the loop over its keys.
            for (String key : new ArrayList<>(record.toMap().keySet())) {
                // Cuts at the first colon. quantity:sum becomes quantity: the value moves to the
                // plain key and the suffixed key is removed. Keys without a colon, or with a colon
                // in first position, are left alone. An existing plain key of the same name is
                // overwritten.
                int separator = key.indexOf(':');
                if (separator > 0) {
                    record.put(key.substring(0, separator), record.get(key));
                    record.remove(key);
                }
            }
        }
    }

    /**
     * Picks the server method name from the stored direct-print module version and isV16AndHigher,
     * then delegates to printPicking.
     */
    public void printLastShippingLabel(ErpRecord mPicking, Context context, Runnable onSuccess) {
        printPicking(mPicking, DirectPrintVersion.shippingLabelMethod(
                ErpPreference.getDirectPrintModuleVersion(context),
                ErpService.getInstance().isV16AndHigher()), context, onSuccess);

    }

    /**
     * Calls method on stock.picking for this picking through the singleton data service, with args
     * [[pickingId]]. If the reply is a PrintAction, it is executed with an action context built
     * from the picking id and stock.picking. Otherwise onSuccess runs, so onSuccess is not called
     * when a print action executes.
     */
    public void printPicking(ErpRecord mPicking, String method, final Context context, final Runnable onSuccess) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<Object> domainID = new ArrayList<>();
        // domainID holds one element, an array containing the id. callKW spreads the list into
        // args, giving [[id]].
        domainID.add(new Object[]{mPicking.getId()});
        JsonResponseHandler<ErpGenericResponse<BaseAction>> responseHandler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                ActiveActionContext actionContext = new ActiveActionContext(mPicking.getId(), "stock.picking");
                PrintAction printAction = response.result instanceof PrintAction ? ((PrintAction) response.result) : null;
                if (printAction != null) {
                    printAction.execute(context, mPicking, actionContext.createContext());
                } else {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The base failure handling runs first. A 418 status additionally shows the
                // sent_to_printnode toast.
                super.onFailure(statusCode, headers, responseBody, error);
                if (statusCode == 418) {
                    Toast.makeText(context, context.getString(R.string.sent_to_printnode),
                            Toast.LENGTH_SHORT).show();
                }
            }

        };
        dataService.callKW("stock.picking", method, domainID, new HashMap<String, Object>(),
                new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(responseHandler) {
                    @Override
                    public ErpGenericResponse<BaseAction> parseResponse(JsonReader response) {
                        Type type = new TypeToken<ErpGenericResponse<BaseAction>>() {
                        }.getType();
                        return dataService.getGson().fromJson(response, type);
                    }
                }, true);
    }

    /**
     * Posts get_mention_suggestions with empty args, and with search plus any extra params in
     * kwargs. On every version the context is sent as a top-level param, not in kwargs.
     * FormDataResponseParser receives the model to parse the reply with.
     */
    private void getMentionSuggestions(String model, String search,
                                       Map<String, Object> additionalParams,
                                       JsonResponseHandler<FormDataResponse> jsonResponseHandler,
                                       boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", "get_mention_suggestions");

        List<String> args = new ArrayList<>();
        request.getParams().put("args", args);

        Map<String, Object> kwargs = new HashMap<>();

        kwargs.put("search", search);
        if (!ValueHelper.isEmpty(additionalParams)) {
            kwargs.putAll(additionalParams);
        }

        request.getParams().put("kwargs", kwargs);

        Map<String, Object> context = mService.getSession().getUserContext();
        List<ErpId> allowedCompaniesIds = mService.getSession().getAllowedCompaniesIds();
        // allowed_company_ids is put into the map returned by getUserContext before that map is
        // copied into updatedContext.
        if (!ValueHelper.isEmpty(allowedCompaniesIds)) {
            context.put("allowed_company_ids", allowedCompaniesIds);
        }
        HashMap<String, Object> updatedContext = new HashMap<>(context);

        request.getParams().put("context", updatedContext);

        postRequest(GET_MENTION_SUGGESTION, getGson().toJson(request),
                new FormDataResponseParser(jsonResponseHandler, model), isJson);
    }

    public void getMentionSuggestionsChannels(Map<String, Object> additionalParams, String search,
                                              JsonResponseHandler<FormDataResponse> jsonResponseHandler) {
        // Mention suggestions for channels, using Channel's model name.
        getMentionSuggestions(Channel.getModel(), search, additionalParams, jsonResponseHandler, true);
    }

    public void getMentionSuggestionsUsers(Map<String, Object> additionalParams, String search,
                                           JsonResponseHandler<FormDataResponse> jsonResponseHandler) {
        // Mention suggestions for partners, using res.partner.
        getMentionSuggestions("res.partner", search, additionalParams, jsonResponseHandler, true);
    }

    /**
     * Calls action_add_entire_packs on stock.picking with positional args [pickingId, lineIds].
     * The null params mean kwargs holds only the context.
     */
    public void addEntirePacks(ErpId mPickingId, List<ErpId> lineIds, JsonResponseHandler<ErpBooleanResponse> handler) {
        callKW("stock.picking",
                "action_add_entire_packs",
                Arrays.asList(mPickingId, lineIds),
                null,
                new ResponseHandlerDecorator<ErpBooleanResponse>(handler) {
                    @Override
                    public ErpBooleanResponse parseResponse(JsonReader response) {
                        return GsonHelper.getGson().fromJson(response, ErpBooleanResponse.class);
                    }
                }, true);
    }

    /**
     * Generic call_kw helper. The elements of domain become the positional args in order, and an
     * empty list gives [], so callers wrap a record id list themselves. kwargs gets a copy of the
     * user context, plus the default workstation id when one is stored, and then params are merged
     * over it. A params entry named context replaces that whole context. The caller supplies the
     * decorator that parses the reply.
     */
    public void callKW(String model, String method, List domain, Map<String, Object> params, ResponseHandlerDecorator<?> handler,
                       boolean isJson) {
        ErpBaseRequest request = new ErpBaseRequest();
        request.setId(mService.incRequestId());
        request.getParams().put("model", model);
        request.getParams().put("method", method);

        List<Object> argsList = new ArrayList<>();
        if (!ValueHelper.isEmpty(domain))
            argsList.addAll(domain);

        request.getParams().put("args", argsList);

        Map<String, Object> kwargs = new HashMap<>();

        final Map<String, Object> context_user = mService.getSession().getUserContext();

        Map<String, Object> context_update = new HashMap<>();
        if (context_user != null) context_update.putAll(context_user);

        ErpIdPair selectedPrinter = ErpPreference.getDefaultWorkstation(mContext);
        if(selectedPrinter != null) {
            context_update.put(PRINTNODE_WORKSTATION_ID, selectedPrinter.getKey().longValue());
        }

        kwargs.put("context", context_update);
        if (!ValueHelper.isEmpty(params))
            kwargs.putAll(params);

        request.getParams().put("kwargs", kwargs);

        // No top-level context is added here on any version; the context travels only inside
        // kwargs.
        postRequest(URL_ACTION_KW, getGson().toJson(request), handler, isJson);
    }
}
