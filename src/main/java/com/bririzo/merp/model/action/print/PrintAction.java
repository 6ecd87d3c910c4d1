/*
 * Runs a server-side report action on the device. execute can first reload the action definition
 * from the server. processReport then checks storage permission and builds a relative report URL
 * from the report type and the selected record ids. That URL is opened in a viewer or handed to
 * DownloadPrintTask. Gson fills the fields from the server's JSON under the serialized names
 * shown, and ReportType maps the report_type string to a URL prefix, with UNKNOWN for anything
 * unmatched. PDF reports first ask the server's check endpoint whether the HTML view should be
 * opened instead.
 */
package com.bririzo.merp.model.action.print;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpBaseRequest;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.m2m.DownloadPrintTask;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PrintAction extends BaseAction implements Serializable {

    /**
     * Endpoint posted to before a PDF download; its string result decides whether the PDF is
     * downloaded or the HTML view is opened instead.
     */
    private static final String URL_CHECK_WKHTMLTOPDF = "/report/check_wkhtmltopdf";
    @SerializedName("name")
    private String mName;

    /**
     * Appended to the ReportType URL prefix for the HTML and PDF types, and used as the whole path
     * for UNKNOWN.
     */
    @SerializedName("report_name")
    public String reportName;

    @SerializedName("report_type")
    public String reportType;

    /**
     * Used as the whole report path for CONTROLLER, whose prefix is null.
     */
    @SerializedName("report_file")
    public String reportFile;

    /**
     * Report options; when non-empty and the action's own context has no active_ids, they are
     * JSON-encoded into the options query parameter.
     */
    @SerializedName("data")
    public HashMap<String, Object> data;

    /**
     * Action-level context; its active_ids list takes priority over data and over the caller's
     * context when the URL is built.
     */
    @SerializedName("context")
    private HashMap<String, Object> mContext;

    public HashMap<String, Object> getContext() {
        return mContext;
    }

    public String getName() {
        return mName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Never returns null: unmatched or null strings map to UNKNOWN.
     */
    public ReportType getReportType() {
        return ReportType.get(reportType);
    }

    public String getReportTypeString() {
        return reportType;
    }

    /**
     * When actionId is empty, this object already holds the report definition and is processed
     * directly; otherwise the full definition is loaded from the server first. A progress dialog
     * covers the load and is hidden in onFinish whether or not the load succeeds.
     */
    public void execute(Context context, ErpRecord record, HashMap<String, Object> actionContext) {
        if(ValueHelper.isEmpty(actionId)) {
            processReport(context, this, actionContext);
            return;
        }

        final ErpDataService dataService = ErpService.getInstance().getDataService();

        // actionContext is added after the record fields, so on a duplicate key its value wins.
        HashMap<String, Object> params = new HashMap<>();
        if(record != null) {
            params.putAll(record.toMap());
        }
        if(actionContext != null) {
            params.putAll(actionContext);
        }

        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_action,
                context);

        dataService.loadAction(actionId, params, null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        final BaseAction action = response.result;
                        // If the server returns some other action type, the report still runs with
                        // this object's own fields.
                        final PrintAction pAction = action instanceof PrintAction?
                                (PrintAction)action :
                                PrintAction.this;

                        processReport(context, pAction, actionContext);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                }, false, true);
    }

    /**
     * Builds the relative report URL and dispatches by report type; openHtmlReport adds the server
     * address later, while for PDF the URL is passed as is to DownloadPrintTask.
     */
    private void processReport(Context context, PrintAction printAction,
                               HashMap<String, Object> actionContext) {
        // Check permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Check if the Activity instance exists before trying to cast context and call its
            // methods
            if (context instanceof ErpBaseActivity) {
                ((ErpBaseActivity) context).checkStorage();
            } else {

                // If the context is not an ErpBaseActivity instance, show a Toast message
                Toast.makeText(context, R.string.storage_permission_toast_text, Toast.LENGTH_LONG).show();
            }

            // Nothing is queued while permission is missing; the action has to be run again once
            // storage access is granted.
            return;
        }

        ErpDataService ds = ErpService.getInstance().getDataService();

        String url;

        // Unrecognized types go whole to DownloadPrintTask with the caller's context, skipping the
        // URL building below.
        if(printAction.getReportType() == ReportType.UNKNOWN) {
            new DownloadPrintTask(context, printAction, actionContext).execute();
            return;
        }

        Gson gson = GsonHelper.getGson();

        ReportType reportType = printAction.getReportType();
        url = reportType.getReportUrl(printAction);
        // Record ids come from the first source present, in this order: the action's own context
        // active_ids, then the data options, then the caller's active_ids. Only that one branch
        // runs, even when its value has another type and adds nothing to the URL.
        if(!ValueHelper.isEmpty(printAction.getContext()) && printAction.getContext()
                .containsKey("active_ids")) {
            Object activeIds = printAction.getContext().get("active_ids");
            if(activeIds instanceof ArrayList) {
                ArrayList<Long> arrayList = (ArrayList<Long>) activeIds;
                String records = "";
                for(Long id : arrayList) {
                    if(id == null) {
                        continue;
                    }

                    // Builds a comma list with no leading comma; e.g. ids [3, null, 7] give "3,7",
                    // so the URL gains "/3,7".
                    records = ValueHelper.isEmpty(records)? Long.toString(id) : records + "," + id;
                }

                if(!ValueHelper.isEmpty(records)) {
                    url = url + "/" + records;
                }
            }
        } else if(!ValueHelper.isEmpty(printAction.data)) {
            url = url + "?options=" + Uri.encode(gson.toJson(printAction.data));
            // Gson writes a null actionContext as the literal null.
            url = url + "&context=" + Uri.encode(gson.toJson(actionContext));
        } else if(actionContext != null && actionContext.containsKey("active_ids")){
            Object activeIds = actionContext.get("active_ids");
            if(activeIds instanceof ErpId[]) {
                ErpId[] ids = (ErpId[])activeIds;
                String records = "";
                for(ErpId id : ids) {
                    // Empty ids are skipped here just as null ids are skipped in the list branch
                    // above.
                    if(ValueHelper.isEmpty(id)) {
                        continue;
                    }

                    records = ValueHelper.isEmpty(records)? id.stringValue() : records + "," +
                            id.stringValue();
                }

                if(!ValueHelper.isEmpty(records)) {
                    url = url + "/" + records;
                }
            }
        }

        // Effectively final copy so the anonymous handler below can read the URL.
        final String fUrl = url;

        switch(reportType) {
            case QWEB_HTML:
                openHtmlReport(context, url);
                break;
            case QWEB_PDF:
                // An empty base request is all the check endpoint receives.
                ErpBaseRequest baseRequest = new ErpBaseRequest();

                ProgressDialog dialog = DialogUtil.showProgress(R.string
                        .progress_check_wk, context);

                JsonResponseHandler<ErpGenericResponse<String>> wkHandler = new JsonResponseHandler<ErpGenericResponse<String>>(){
                    @Override
                    public void onSuccess(ErpGenericResponse<String> result) {
                        // For install and workers the HTML view replaces the PDF; upgrade only
                        // warns and still downloads, as does any other answer.
                        if("install".equals(result.result)) {
                            Toast.makeText(context, R.string.toast_print_wk_install, Toast
                                    .LENGTH_LONG).show();
                            openHtmlReport(context, fUrl);
                            return;
                        } else if("workers".equals(result.result)) {
                            Toast.makeText(context, R.string.toast_print_wk_workers, Toast
                                    .LENGTH_LONG).show();
                            openHtmlReport(context, fUrl);
                            return;
                        } else if("upgrade".equals(result.result)) {
                            Toast.makeText(context, R.string.toast_print_wk_upgrade, Toast
                                    .LENGTH_LONG).show();
                        }

                        new DownloadPrintTask(context, fUrl, printAction.reportType).execute();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                };

                // Overrides parsing so the reply is read as a generic response with a String
                // result, using the data service's Gson rather than GsonHelper's.
                ResponseHandlerDecorator<ErpGenericResponse<String>> wkErpHandler = new ResponseHandlerDecorator<ErpGenericResponse<String>>(wkHandler) {

                    @Override
                    public ErpGenericResponse<String> parseResponse(JsonReader reader) {
                        Type type = new TypeToken<ErpGenericResponse<String>>(){}.getType();
                        return ds.getGson().fromJson(reader, type);
                    }

                };

                ds.postRequest(URL_CHECK_WKHTMLTOPDF, gson.toJson(baseRequest), wkErpHandler, true);
                break;
            default:
        }
    }

    /**
     * Any failure to start a viewer, such as no app handling the URL, is only logged to analytics;
     * the user sees no message.
     */
    private void openHtmlReport(Context context, String url) {
        final String apiUrl = ErpPreference.getServerUrl(context) + url;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(apiUrl));
            context.startActivity(i);
        } catch(Throwable tr) {
            AnalyticsUtil.shared().logEvent("API_ERROR", "Unable to open QWEB-HTML report",
                    apiUrl);
            AnalyticsUtil.shared().logError("Unable to open QWEB-HTML report (" + apiUrl + ")",
                    tr);
        }
    }

    /**
     * Maps the report_type string to the path prefix used to build the report URL.
     */
    public enum ReportType {
        QWEB_HTML("qweb-html", "/report/html/"),
        QWEB_PDF("qweb-pdf", "/report/pdf/"),
        CONTROLLER("controller", null),
        UNKNOWN("", "");

        private final String mValue;
        private final String mUrl;
        ReportType(String value, String url) {
            mValue = value;
            mUrl = url;
        }

        /**
         * A null prefix means reportFile is the full path; otherwise reportName is appended, e.g.
         * QWEB_PDF gives "/report/pdf/" followed by reportName. UNKNOWN's empty prefix yields
         * reportName alone.
         */
        public String getReportUrl(PrintAction printAction) {
            if(mUrl == null) {
                return printAction.reportFile;
            }

            return mUrl + printAction.reportName;
        }

        /**
         * Exact, case-sensitive match on the value; a null input matches nothing and falls through
         * to UNKNOWN, while an empty string matches UNKNOWN's own value.
         */
        public static ReportType get(String value) {
            for(ReportType reportType : ReportType.values()) {
                if(reportType.mValue.equals(value)) {
                    return reportType;
                }
            }

            return UNKNOWN;
        }
    }
}
