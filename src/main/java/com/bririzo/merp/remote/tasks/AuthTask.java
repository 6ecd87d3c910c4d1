/*
 * Signs a user in to an ERP server and then loads the data the app needs after login, reporting
 * the outcome through a LoadHelper.LoadListener. Construction starts AuthTaskLogin, which reads
 * the server version, picks the database, logs in with a password or a supplied auth result,
 * stores session and user data, and reads a CSRF token from the web page. When that succeeds,
 * LoadDataTask loads installed modules, translations or date formats, the logo, module versions,
 * user settings and barcode rules. When it fails, flags set along the way choose between a
 * security-code dialog, a web form login, a TOTP dialog or plain failure. Both tasks share mDialog
 * and these flag fields, and most remote calls write their outcome into an AtomicBoolean that the
 * background step reads right after the call returns.
 */
package com.bririzo.merp.remote.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.function.Consumer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.ModelData;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.InsecureConnection;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.model.ResLang;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.remote.dto.response.v7.V7DatabaseListResponse;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.BarcodeRule;
import com.bririzo.merp.ui.warehouse.model.Company;
import com.bririzo.merp.ui.warehouse.model.IrAccess;
import com.bririzo.merp.ui.warehouse.model.IrModelAccess;
import com.bririzo.merp.ui.warehouse.model.MerpConfig;
import com.bririzo.merp.ui.warehouse.remote.WarehouseOperationsCache;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.CustomLogoHelper;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import static com.bririzo.merp.ui.warehouse.analytics.Events.eventLoginScreen;

/**
 * Holds the state of one sign-in attempt: the connection values passed in, the flags set by failed
 * login steps, and the progress dialog shown by whichever stage is running. Each constructor
 * starts its own AuthTaskLogin, so an instance is not reused for a second attempt.
 */
public class AuthTask {
    /**
     * XML ids looked up in the base module through ir.model.data by loadBaseRecordIds; the ids
     * found there are the keys of the map that loadIrAccess reads.
     */
    private static final String MODEL_FIELDS_XML_ID = "model_ir_model_fields";
    private static final String MODEL_DATA_XML_ID = "model_ir_model_data";
    private static final String INSTALLED_VERSION = "installed_version";
    private static final String BASE_MODULE = "base";
    private static final String INTERNAL_USER_GROUP = "group_user";

    private final String mHost;
    /**
     * Not final because loadAppData fills it from the server's database list or from the session
     * when the caller passed an empty name; both the JSON login and the web form send this value.
     */
    private String mDatabase;
    private final String mUser;
    /**
     * Null for the constructors that take an auth result; saveUserData then stores the session id
     * in the password position instead of this value.
     */
    private String mPassword;

    private final Context mContext;
    private final AuthTaskLogin authTaskLogin;
    /**
     * Created only by startLoadData, so loadModules and loadTranslations, which publish progress
     * through it, must run inside that task.
     */
    private LoadDataTask loadDataTask;
    private final LoadHelper.LoadListener mListener;
    /**
     * Single progress dialog shared by both stages and by the code-entry flows; each task's
     * onPreExecute replaces it, and the later flows show or hide whichever dialog is current.
     */
    private ProgressDialog mDialog;
    /**
     * Non-null once the server asks for more than a password: either the error name containing
     * MissingOtpError, or the HTML of a /web page that still carries a csrf_token input.
     * AuthTaskLogin.onPostExecute then opens the security-code dialog, and LoadDataTask refreshes
     * the token and session before loading modules.
     */
    private String verifyResponse;
    /**
     * Filled in AuthTaskLogin.onPreExecute from the stored basic-auth preference, and only when
     * the host stored with it matches mHost.
     */
    private String basicAuthLogin = null;
    private String basicAuthPass = null;

    /**
     * Result of a login done elsewhere; when set, login sends no password request and runs this
     * result through the same admin-access and saveUserData steps.
     */
    private V7AuthResponse.ErpAuthResult authResult;
    /**
     * Set when the JSON login cannot finish on its own (a builtins.AttributeError reply, or a
     * failed saveUserData on version 16) and after a TOTP code is accepted. It routes
     * AuthTaskLogin to the web form login and makes LoadDataTask reload the session and probe
     * model access.
     */
    private boolean isLoginViaWeb;
    /**
     * Token read when the login answered without a user id or with the expected-singleton error; a
     * non-empty value lets AuthTaskLogin.onPostExecute open the TOTP dialog.
     */
    private String csrfTokenForTOTP;
    private boolean isGoogleLogin;
    private boolean isTwoFactorAuth;

    /**
     * Set by checkAccess when reading ir.model.fields or ir.model.data fails;
     * LoadDataTask.onPostExecute checks it before the success flag, so it turns an otherwise
     * completed load into onFailAccess.
     */
    private boolean errorLoadFieldsOrData;

    /**
     * Starts the login at once, so creating the object is enough to run the whole flow.
     * AsyncTask.execute runs onPreExecute on the calling thread and must be called from the main
     * thread.
     */
    public AuthTask(Context context, String host, String db, String user, String password, LoadHelper.LoadListener listener) {
        mContext = context;
        mHost = host;
        mDatabase = db;
        mUser = user;
        mPassword = password;
        mListener = listener;

        authTaskLogin = new AuthTaskLogin();
        authTaskLogin.execute();
    }

    /**
     * Used when an auth result is already known: user and password stay null, so saveUserData
     * later stores the result's username and session id rather than a typed password.
     */
    public AuthTask(Context context, String host, String db, V7AuthResponse.ErpAuthResult result, LoadHelper.LoadListener listener) {
        this(context, host, db, null, null, listener);
        authResult = result;
    }

    /**
     * Adds the flags that decide whether a pending TOTP token leads to the code dialog: when
     * isGoogleLogin is true the dialog is shown only if isTwoFactorAuth is also true.
     */
    public AuthTask(Context context, String host, String db, V7AuthResponse.ErpAuthResult result, boolean googleLogin,  boolean isTwoFactorAuth, LoadHelper.LoadListener listener) {
        this(context, host, db, result, listener);
        isGoogleLogin = googleLogin;
        this.isTwoFactorAuth = isTwoFactorAuth;
    }

    /**
     * Starts the second stage; called from AuthTaskLogin.onPostExecute on success, after a web
     * form login and after an accepted TOTP code. A new task is built each time because an
     * AsyncTask can be executed only once.
     */
    private void startLoadData() {
        loadDataTask = new LoadDataTask();
        loadDataTask.execute();
    }
    /**
     * Used in the second stage after a web or code-based login: reads session info for the now
     * authenticated cookie and stores it through saveUserData. Only a web login by an admin
     * triggers the model access repair, and the admin flag is stored on every successful answer.
     */
    private void loadSession(ErpService erpService) {
        erpService.getAuthService().getSessionInfoAfterLogin(new JsonResponseHandler<V7AuthResponse>() {
            @Override
            public void onSuccess(V7AuthResponse generic) {
                saveUserData(erpService, generic.result);
                if (isLoginViaWeb) {
                    if (generic.result.isAdmin()) {
                        loadModelAccess();
                    }
                }
                ErpPreference.setIsAdmin(mContext, generic.result.isAdmin());
            }
        }, false);
    }

    /**
     * Servers below version 10 load session info before login, because loadAppData may take the
     * database from the session; the ErpSession is replaced and onSuccess continues the flow. The
     * failure overrides only defer to the base handler, so the chain stops there and loadResult
     * stays false.
     */
    private void loadSession(final ErpService erpService, Runnable onSuccess) {
        authTaskLogin.publishProgress(R.string.progress_load_init_session);
        erpService.getAuthService().getSessionInfo(new JsonResponseHandler<ErpSessionInfoResponse>(true) {
            @Override
            public void onSuccess(ErpSessionInfoResponse generic) {
                ErpService.getInstance().setSession(new ErpSession(generic.getResult()));
                onSuccess.run();
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] bytes, Throwable e) {
                super.onFailure(status, headers, bytes, e);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFail(ErpBaseResponse r) {
                super.onFail(r);
            }
        }, false);
    }

    /**
     * Shown when a certificate failure can be bypassed and ignoring certificates is not yet
     * enabled. Connect anyway turns certificate checks off for the service and in preferences,
     * then runs a new AuthTaskLogin, since the cancelled one cannot be executed again; cancel only
     * closes the dialog, and the cancelled task reports onFail through onCancelled.
     */
    private void dialogWarningCertificates() {
        eventLoginScreen("auth_insecure_connection_dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.insecure_connection);
        builder.setMessage(R.string.insecure_connection_mess);
        builder.setPositiveButton(R.string.continue_label, null);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        builder.setPositiveButton(R.string.connect_anyway, (dialog, which) -> {
            eventLoginScreen("auth_insecure_connection_dialog_connect_anyway");
            ErpService.getInstance().setIgnoreCertificates(true);
            ErpPreference.setIgnoreSSL(mContext, true);
            new AuthTaskLogin().execute();
            NotificationUtil.showBadCertinfiactes(mContext);
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * Chooses the database before logging in. With a name already set it logs in directly; version
     * 9 and later take the database from the session; older servers ask for the database list and
     * use its first entry, falling back to the session when the list is empty or the call fails.
     * If the session has no database either, login is skipped and loadResult stays false.
     */
    private void loadAppData(final ErpService erpService, final AtomicBoolean result) {
        if (!ValueHelper.isEmpty(mDatabase)) {
            login(erpService, result);
            return;
        }

        Runnable doLogin = () -> {
            if (checkDBFromSession()) {
                login(erpService, result);
            }
        };

        if (ErpService.getInstance().isV9AndHigher()) {
            doLogin.run();
            return;
        }

        authTaskLogin.publishProgress(R.string.progress_load_server_info);
        erpService.getAuthService().getDatabaseList(new JsonResponseHandler<V7DatabaseListResponse>(true) {
            @Override
            public void onSuccess(V7DatabaseListResponse generic) {
                ArrayList<String> dbList = generic.result;
                if (!dbList.isEmpty()) {
                    mDatabase = dbList.get(0);
                    login(erpService, result);
                } else {
                    doLogin.run();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                doLogin.run();
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                doLogin.run();
            }

            @Override
            public void publishProgress(float progress) {
                authTaskLogin.publishProgress(R.string.progress_load_server_info);
            }
        }, false);
    }

    /**
     * Copies the session's database into mDatabase; an empty name returns false so the caller
     * skips the login.
     */
    private boolean checkDBFromSession() {
        String db = ErpService.getInstance().getSession().getDb();
        if (!ValueHelper.isEmpty(db)) {
            mDatabase = db;
            return true;
        }
        return false;
    }

    /**
     * Writes perm_read true onto one ir.model.access record and stores the outcome under the model
     * name through onAccessGranted or onAccessDenied.
     */
    private void setAccessForInternalUsers(final ErpId modelId, final String modelName) {
        final ErpRecord values = new ErpRecord();
        values.put("perm_read", Boolean.TRUE);

        ErpService.getInstance().getDataService().updateModel(values, modelId, "ir.model.access", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onAccessGranted(modelName);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                onAccessDenied(modelName);
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                onAccessDenied(modelName);
            }
        }, false);
    }

    private void onAccessGranted(final String modelName) {
        ErpPreference.setOdoo15Access(mContext, modelName, true);
    }

    /**
     * Stores the denied flag for any model name, but logs an analytics event only for
     * ir.model.fields and ir.model.data.
     */
    private void onAccessDenied(final String modelName) {
        ErpPreference.setOdoo15Access(mContext, modelName, false);
        if ("ir.model.fields".equals(modelName)) {
            eventLoginScreen("auth_no_access_model_fields");
        } else if ("ir.model.data".equals(modelName)) {
            eventLoginScreen("auth_no_access_model_data");
        }
    }

    /**
     * Makes sure internal users may read ir.model.fields and ir.model.data; every caller runs it
     * only for an admin. Servers where isVSaaS_19_4_AndHigher holds keep rules in ir.access and go
     * through loadIrAccess; others read the two named ir.model.access rules and switch on read
     * access for each rule that lacks it.
     */
    private void loadModelAccess() {
        if (ErpService.getInstance().isVSaaS_19_4_AndHigher()) {
            loadIrAccess();
            return;
        }

        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<Object> domain = new ArrayList<>();
        // The leading "|" joins the next two conditions with OR in the server's prefix domain
        // notation, so a rule matching either name is returned.
        domain.add("|");
        domain.add(OEDomain.eq("name", "ir_model_fields all"));
        domain.add(OEDomain.eq("name", "ir_model_data user"));
        dataService.loadData("ir.model.access", IrModelAccess.fields(IrModelAccess.FIELDS), null, domain,
                new ErpPageController(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        List<IrModelAccess> models = ValueHelper.convertRecords(r.getResult().getRecords(), IrModelAccess::new);
                        for (IrModelAccess m : models) {
                            if (!m.hasReadAccess()) {
                                setAccessForInternalUsers(m.getId(), m.getName());
                            }
                        }
                    }
                }, false);
    }

    /**
     * Looks up the internal-user group and the two model ids by XML id, then reads the ir.access
     * rules linking them. For each model, a rule that already allows reading counts as granted;
     * otherwise an existing matching rule is updated to allow reading, and with no rule at all a
     * new read rule is created. A missing group, or no model id found, stops the work early.
     */
    private void loadIrAccess() {
        Map<String, ErpId> baseModules = loadBaseRecordIds(INTERNAL_USER_GROUP, MODEL_FIELDS_XML_ID, MODEL_DATA_XML_ID);
        ErpId userGroup = baseModules.get(INTERNAL_USER_GROUP);
        if (ValueHelper.isEmpty(userGroup)) {
            eventLoginScreen("auth_no_internal_user_group");
            return;
        }
        // LinkedHashMap keeps ir.model.fields before ir.model.data, so the per-model requests
        // below go out in that order; putModelId leaves out a model whose id lookup found nothing.
        Map<String, ErpId> models = new LinkedHashMap<>();
        putModelId(models,"ir.model.fields",baseModules.get(MODEL_FIELDS_XML_ID));
        putModelId(models,"ir.model.data",baseModules.get(MODEL_DATA_XML_ID));
        if (models.isEmpty()) return;

        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.in("model_id", new ArrayList<>(models.values())));
        domain.add(OEDomain.eq("group_id", userGroup));

        List<IrAccess> accesses = new ArrayList<>();
        // The flag is read right after loadData returns, so it is true only if the success
        // callback ran before then; a failed read ends the method without touching any rule.
        AtomicBoolean loaded = new AtomicBoolean(false);
        dataService.loadData("ir.access", IrAccess.fields(IrAccess.FIELDS), null, domain, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>(true) {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        accesses.addAll(ValueHelper.convertRecords(r.getResult().getRecords(), IrAccess::new));
                        loaded.set(true);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        Logger.w("mERP", "Load IrAccess failed");
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpResponse) {
                        Logger.w("mERP", "Load IrAccess failed");
                    }
                }, false);

        if (!loaded.get()) return;

        // Example: if the fields model has two matching rules and the second allows reading,
        // access is recorded and the label jumps to the data model; if neither allows reading, the
        // last matching rule is the one updated.
        modelLoop:
        for (Map.Entry<String, ErpId> model : models.entrySet()) {
            String modelName = model.getKey();
            ErpId id = model.getValue();
            IrAccess readAccess = null;
            for (IrAccess a : accesses) {
                if (id.equals(a.getModelId())) {
                    if (a.hasReadAccess()) {
                        onAccessGranted(modelName);
                        continue modelLoop;
                    }
                    readAccess = a;
                }
            }
            if (readAccess != null) {
                setReadAccessForInternalUsers(readAccess.getId(), modelName);
            } else {
                createReadAccessForInternalUsers(id, userGroup, modelName);
            }
        }
    }

    /**
     * Writes for_read true onto an existing ir.access rule; both outcomes are stored per model
     * name.
     */
    private void setReadAccessForInternalUsers(final ErpId accessId, final String modelName) {
        final ErpRecord values = new ErpRecord();
        values.put("for_read", Boolean.TRUE);
        ErpService.getInstance().getDataService().updateModel(values, accessId, "ir.access", new JsonResponseHandler<ErpBooleanResponse>(true) {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onAccessGranted(modelName);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                onAccessDenied(modelName);
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                onAccessDenied(modelName);
            }
        }, false);
    }

    /**
     * Creates a rule granting read (operation "r") to the internal-user group on the given model,
     * named after it, for example "ir.model.fields user".
     */
    private void createReadAccessForInternalUsers(ErpId modelId, ErpId userGroup, final String modelName) {
        ErpRecord access = new ErpRecord();
        access.put("name", modelName + " user");
        access.put("model_id", modelId);
        access.put("group_id", userGroup);
        access.put("operation", "r");
        ErpService.getInstance().getDataService().createModel(access, "ir.access", null, new JsonResponseHandler<ErpNewRecordResponse>(true) {

            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                onAccessGranted(modelName);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                onAccessDenied(modelName);
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                onAccessDenied(modelName);
            }
        }, false);
    }

    private void putModelId(Map<String, ErpId> models, String model, ErpId modelId) {
        if (ValueHelper.isEmpty(modelId)) return;
        models.put(model, modelId);
    }

    /**
     * Maps each requested XML name in the base module to its res_id from ir.model.data. The map
     * holds only entries the callback wrote before this returns, so a name that was not found
     * gives null from get.
     */
    private Map<String, ErpId> loadBaseRecordIds(String... names) {
        Map<String, ErpId> result = new HashMap<>();
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("module", BASE_MODULE));
        domain.add(OEDomain.in("name", names));

        ErpService.getInstance().getDataService().loadData("ir.model.data", ModelData.fields(ModelData.FIELDS), null, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        List<ModelData> modelData = ValueHelper.convertRecords(r.getResult().getRecords(), ModelData.converter());
                        for (ModelData md : modelData) {
                            result.put(md.getName(), md.getResId());
                        }
                    }
                }, false);
        return result;
    }

    /**
     * Probes read access by asking for the ids of the model with a default page. Success stores
     * access true; any failure stores false and, for ir.model.fields and ir.model.data, also logs
     * an event and sets errorLoadFieldsOrData, which makes LoadDataTask report onFailAccess.
     */
    private void checkAccess(final String modelName) {
        ErpService.getInstance().getDataService().loadData(modelName, Collections.singleton("id"), null, null,
                new ErpPageController(), new JsonResponseHandler<ErpDataResponse>(true) {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        ErpPreference.setOdoo15Access(mContext, modelName, true);
                    }

                    @Override
                    public void onFailure(Throwable ex, String err) {
                        onError();
                    }

                    @Override
                    public void onFail(ErpBaseResponse r) {
                        onError();
                    }

                    private void onError() {
                        ErpPreference.setOdoo15Access(mContext, modelName, false);
                        if ("ir.model.fields".equals(modelName)) {
                            eventLoginScreen("auth_no_access_model_fields");
                            errorLoadFieldsOrData = true;
                        } else if ("ir.model.data".equals(modelName)) {
                            eventLoginScreen("auth_no_access_model_data");
                            errorLoadFieldsOrData = true;
                        }
                    }
                }, false);
    }

    /**
     * Runs the login for the chosen database and fills loadResult. Without a prepared authResult
     * it sends the password login; otherwise it reuses authResult. On version 15 and later it
     * first settles model access, then saveUserData must succeed before fillTokenV12 decides the
     * final flag.
     */
    private void login(final ErpService erpService, final AtomicBoolean loadResult) {
        authTaskLogin.publishProgress(R.string.progress_authorization);
        if (authResult == null) {
            erpService.getAuthService().login(mDatabase, mUser, mPassword, new JsonResponseHandler<V7AuthResponse>(true) {
                @Override
                public void onSuccess(V7AuthResponse generic) {

                    // Admins are marked as having access up front and loadModelAccess repairs the
                    // rules; a non-admin only gets the probes, and a result without a user id gets
                    // neither.
                    if (ErpService.getInstance().isV15AndHigher()) {
                        if (generic.result.isAdmin()) {
                            ErpPreference.setOdoo15Access(mContext, "ir.model.data", true);
                            ErpPreference.setOdoo15Access(mContext, "ir.model.fields", true);
                            loadModelAccess();
                        } else if (generic.result.getUid() != null) {
                            checkAccess("ir.model.data");
                            checkAccess("ir.model.fields");
                        }
                        ErpPreference.setIsAdmin(mContext, generic.result.isAdmin());
                    }

                    // A result without a usable user id has already put the TOTP token into
                    // csrfTokenForTOTP; on version 16 only it also switches to the web form login.
                    if (!saveUserData(erpService, generic.result)) {
                        if (ErpService.getInstance().isV16Only()) {
                            isLoginViaWeb = true;
                        }
                        loadResult.set(false);
                        return;
                    }
                    fillTokenV12(erpService, loadResult);
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] bytes, Throwable e) {
                    super.onFailure(status, headers, bytes, e);
                }

                @Override
                public void onFailure(Throwable e, String s) {
                    super.onFailure(e, s);
                }

                // Sorts server errors by their error name so AuthTaskLogin.onPostExecute can pick
                // the next step. MissingOtpError stores the name in verifyResponse for the
                // security-code dialog and builtins.AttributeError switches to web login; both
                // return early and skip the base handler. With error arguments on 15 and later,
                // the expected-singleton message fetches a TOTP token; otherwise on 12 and later
                // the first argument is shown as a toast posted to the main looper.
                @Override
                public void onFail(ErpBaseResponse erpResponse) {
                    if (erpResponse == null || erpResponse.getError() == null || erpResponse.getError().getData() == null || erpResponse.getError().getData().getName() == null) {
                        eventLoginScreen("auth_unknown_error");
                    } else if (erpResponse.getError().getData().getName().contains("MissingOtpError")) {
                        eventLoginScreen("auth_missing_otp_error");
                        verifyResponse = erpResponse.getError().getData().getName();
                        loadResult.set(false);
                        return;
                    } else if (erpResponse.getError().getData().getName().contains("builtins.AttributeError")) {
                        eventLoginScreen("auth_attribute_error");
                        isLoginViaWeb = true;
                        loadResult.set(false);
                        return;
                    } else if (erpResponse.getError().getData().getName().contains("dk")) {
                        eventLoginScreen("auth_dk_error");
                    } else if (erpResponse.getError() != null && erpResponse.getError().getData() != null && !ValueHelper.isEmpty(erpResponse.getError().getData().getArguments())) {
                        if (ErpService.getInstance().isV15AndHigher()
                                && "Expected singleton: res.users()".equals(erpResponse.getError().getData().getMessage())) {
                            eventLoginScreen("auth_expected_singleton_error");
                            csrfTokenForTOTP = erpService.getAuthService().getCSRFTokenForTOTP();
                        } else {
                            if (ErpService.getInstance().isV12AndHigher()) {
                                eventLoginScreen("auth_unknown_error");
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> Toast.makeText(mContext, (CharSequence) erpResponse.getError().getData().getArguments().get(0), Toast.LENGTH_SHORT).show());
                            } else {
                                eventLoginScreen("auth_unknown_error");
                            }
                        }
                    } else {
                        eventLoginScreen("auth_unknown_error");
                    }
                    super.onFail(erpResponse);
                }

                @Override
                public void publishProgress(float progress) {
                    authTaskLogin.publishProgress(R.string.progress_authorization);
                }
            }, false);
        } else {

            // Prepared result: no request is sent, and a failed saveUserData fails the step
            // without the version-16 web switch used by the password path.
            if (ErpService.getInstance().isV15AndHigher()) {
                if (authResult.isAdmin()) {
                    ErpPreference.setOdoo15Access(mContext, "ir.model.data", true);
                    ErpPreference.setOdoo15Access(mContext, "ir.model.fields", true);
                    loadModelAccess();
                } else if (authResult.getUid() != null) {
                    checkAccess("ir.model.data");
                    checkAccess("ir.model.fields");
                }
                ErpPreference.setIsAdmin(mContext, authResult.isAdmin());
            }

            if (!saveUserData(erpService, authResult)) {
                loadResult.set(false);
                return;
            }
            fillTokenV12(erpService, loadResult);
        }
    }

    /**
     * Copies the auth result into the current ErpSession and stores the user locally; returns
     * false when the user id is below 1. In that case it fetches the CSRF token used by the TOTP
     * form and, when non-empty, sets it as the service token so the caller can continue with
     * two-factor entry.
     */
    private boolean saveUserData(ErpService erpService, V7AuthResponse.ErpAuthResult result) {
        Long userId = result.getUid();
        String sessionId = result.getSessionId();
        Map<String, Object> userContext = result.getUserContext();
        String name = result.getName();

        ErpSession session = erpService.getSession();
        // When the result carries no session id, the session_id cookie from the sync client's
        // cookie store is used; if several match, the last one wins.
        if (sessionId == null) {
            for (Cookie cookie : ((PersistentCookieStore) erpService.getSyncClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE)).getCookies()) {
                if (cookie.getName().equals("session_id")) {
                    sessionId = cookie.getValue();
                }
            }
        }

        if (ValueHelper.dataToLong(userId) < 1L) {
            csrfTokenForTOTP = erpService.getAuthService().getCSRFTokenForTOTP();

            if (!ValueHelper.isEmpty(csrfTokenForTOTP)) {
                ErpService.getInstance().setToken(csrfTokenForTOTP);
            }
            return false;
        }
        session.setSessionId(sessionId);
        session.setUserContext(userContext);
        session.setName(name);
        session.setLogin(result.getUsername());

        if (result.getCompanyId() != null) {
            session.setCompany(result.getCompanyId());
        }

        // current_company is read by version: on 17 with no company id yet (0) the id is taken
        // from it; below 15 it is an id-name pair whose name is kept; in every other case a helper
        // derives the name from the whole map. allowed_companies supplies both the id list and the
        // name list, and an empty list leaves that session value unchanged.
        if (result.getUserCompanies() != null && result.getUserCompanies() instanceof Map) {
            Map<String, Object> userCompanies = (Map<String, Object>) result.getUserCompanies();
            if (userCompanies != null && userCompanies.get("current_company") != null) {
                if (ErpService.getInstance().isV17() && session.getCompanyId() == 0) {
                    session.setCompany(ValueHelper.dataToLong(userCompanies.get("current_company")));
                } else if (!ErpService.getInstance().isV15AndHigher()) {
                    ErpIdPair erpIdPair = ValueHelper.dataToErpIdPair(userCompanies.get("current_company"));
                    if (erpIdPair != null) {
                        session.setCompanyName(erpIdPair.getValue());
                    }
                } else {
                    session.setCompanyName(ValueHelper.getCompanyNameForOdoo15(userCompanies));
                }
            }

            if (userCompanies != null && userCompanies.get("allowed_companies") != null) {
                ArrayList<ErpId> erpIds = ValueHelper.getErpIdFromData(userCompanies.get("allowed_companies"));
                ArrayList<String> companyNames = ValueHelper.getStringFromErpIdPairData(userCompanies.get("allowed_companies"));
                if (!ValueHelper.isEmpty(erpIds)) {
                    session.setAllowedCompaniesIds(erpIds);
                }
                if (!ValueHelper.isEmpty(companyNames)) {
                    session.setAllowedCompanies(companyNames);
                }
            }
        }

        // checkUserCompany also installs the session on the service. A password login stores the
        // typed user and password; a prepared result stores its username with the session id in
        // the password position.
        checkUserCompany(session);
        if (authResult == null) {
            UserService.storeUser(mContext, mUser, mPassword, mDatabase, "", isGoogleLogin);
        } else {
            String user = result.getUsername();
            UserService.storeUser(mContext, user, sessionId, mDatabase, "", isGoogleLogin);
        }

        // The server series is stored in preferences and, when present, set as a Crashlytics key;
        // any error from Crashlytics is swallowed so it cannot fail the login.
        ErpVersionInfo versionInfo = ErpService.getInstance().getVersionInfoSilent();
        String serverSerie = versionInfo.getServerSerie();
        ErpPreference.storeOdooVersion(mContext, serverSerie);

        if (serverSerie != null) {
            try {
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                firebaseCrashlytics.setCustomKey("ODOO_VERSION", serverSerie);
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * Asks for the authenticator code and submits it as soon as six digits are typed, with
     * csrfToken from the login page. A result that saveUserData accepts closes the dialog, marks
     * the login as web-based and starts LoadDataTask; any rejection shows a toast. After a
     * returned result, good or bad, the field is cleared for the next code; the error callback
     * leaves the text in place.
     */
    private void showEnterTotpCodeDialog(final String csrfToken) {

        eventLoginScreen("auth_2fa_dialog");
        DialogUtil.DialogBuilder dialogBuilder =
                DialogUtil.showEditTextDialog(mContext)
                        .setTitle(R.string.two_factor_authentification)
                        .setEditTextHint("Authentication Code (6 digits)")
                        .setInputType(InputType.TYPE_CLASS_NUMBER)
                        .show();

        AlertDialog dialog = dialogBuilder.getDialog();
        dialogBuilder.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change; clearing the field reports length 0, so the setText("")
                // below does not resend the code.
                if (s.length() == 6) {
                    eventLoginScreen("auth_2fa_dialog_enter");
                    DialogUtil.showDialog(mDialog);

                    ErpService.getInstance().getAuthService().send2FAToken(String.valueOf(s), csrfToken, result -> {
                        DialogUtil.hideDialog(mDialog);

                        if (result != null) {
                            ErpService erpService = ErpService.getInstance();
                            if (saveUserData(erpService, result)) {
                                dialog.hide();
                                isLoginViaWeb = true;
                                startLoadData();
                            } else {
                                eventLoginScreen("auth_2fa_dialog_failed");
                                Toast.makeText(mContext, R.string.check_totp_code_error_message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            eventLoginScreen("auth_2fa_dialog_failed");
                            Toast.makeText(mContext, R.string.check_totp_code_error_message, Toast.LENGTH_SHORT).show();
                        }
                        dialogBuilder.getEditText().setText("");
                    }, () -> {
                        eventLoginScreen("auth_2fa_dialog_failed");
                        DialogUtil.hideDialog(mDialog);
                        Toast.makeText(mContext, R.string.check_totp_code_error_message, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    /**
     * On 12 and below, when login brought no company name, loads the user record, takes the name
     * of company_id and resolves company_ids into the allowed-company names. The session is
     * installed on the service right away; the user load writes into that same session object.
     */
    private void checkUserCompany(final ErpSession session) {
        if (session != null && ErpService.getInstance().isV12AndBelow() && ValueHelper.isEmpty(session.getCompanyName())) {
            loadUser(ErpId.erpIdWithData(session.getUserId()), record -> {
                if (record.contains("company_id") && record.getErpIdPair("company_id") != null) {
                    ErpIdPair currentCompany = record.getErpIdPair("company_id");
                    List<ErpId> companies = record.getToManyData("company_ids");
                    if (currentCompany.getValue() != null) {
                        session.setCompanyName(currentCompany.getValue());
                        loadAllowedCompanies(companies, session::setAllowedCompanies);
                    }
                }
            }, () -> Logger.d("mERP", "load user failed"));
        }
        ErpService.getInstance().setSession(session);
    }

    /**
     * Reads id and name of the given companies, caches them as Company objects and passes the
     * names in response order to the callback; an empty result passes an empty list and caches
     * nothing.
     */
    private void loadAllowedCompanies(List<ErpId> ids, Consumer<ArrayList<String>> callback) {
        Set<String> fields = new HashSet<>();
        fields.add("id");
        fields.add("name");

        ErpService.getInstance().getDataService().loadModelData("res.company", ids, fields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                ArrayList<String> companyNames = new ArrayList<>();
                if (!ValueHelper.isEmpty(result.getResult())) {
                    List<ErpRecord> companies = result.getResult();
                    List<Company> storedCompanies = new ArrayList<>(companies.size());
                    for (ErpRecord r : companies) {
                        companyNames.add(r.getName());
                        storedCompanies.add(new Company(r));
                    }
                    WarehouseOperationsCache.cacheCompanies(storedCompanies);
                }
                callback.accept(companyNames);
            }
        }, false);
    }

    private void loadUser(ErpId id, Consumer<ErpRecord> onSuccess, final Runnable onFail) {
        loadUser(id, User.fields(User.getFields()), onSuccess, onFail);
    }

    /**
     * Reads one res.users record with the given fields; onFail runs on errors, on an empty result
     * and on a null first row, so onSuccess only ever receives a non-null record.
     */
    private void loadUser(ErpId id, Set<String> fields, Consumer<ErpRecord> onSuccess, final Runnable onFail) {
        Set<ErpId> ids = Collections.singleton(id);
        ErpService.getInstance().getDataService().loadModelData("res.users", ids, fields, new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                List<ErpRecord> rows = result.getResult();
                if (ValueHelper.isEmpty(rows)) {
                    onFail.run();
                    return;
                }

                ErpRecord r = rows.get(0);
                if (r != null) {
                    onSuccess.accept(r);
                } else {
                    onFail.run();
                }
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                onFail.run();
            }

            @Override
            public void onFailure(Throwable ex, String err) {
                onFail.run();
            }
        }, false);
    }

    /**
     * Loads the server's /web page with the sync client so the CSRF token is parsed from it; when
     * loadResult is given, that page also decides whether the login counts as complete.
     */
    private void fillTokenV12(ErpService erpService, AtomicBoolean loadResult) {
        String url = ErpPreference.getServerUrl(mContext) + "/web?";
        getCsrfToken(erpService.getSyncClient(), url, loadResult, null);
    }

    /**
     * On success the token is parsed and, if loadResult is given, a page without a csrf_token
     * input sets it true, while a page with one is kept in verifyResponse and sets it false, which
     * leads to the security-code dialog. A certificate failure that may be bypassed posts the
     * ssl_error marker straight to AuthTaskLogin on the main thread and leaves loadResult
     * untouched; any other failure sets it true.
     */
    private void getCsrfToken(SyncHttpClient syncHttpClient, String url, AtomicBoolean loadResult, Consumer<String> onSuccess) {
        syncHttpClient.get(mContext, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response, StandardCharsets.UTF_8);
                parseResponseCsrf(res);
                if (loadResult != null) {
                    if (ifTwoAuth(res)) {
                        loadResult.set(true);
                    } else {
                        verifyResponse = res;
                        loadResult.set(false);
                    }
                }
                if (onSuccess != null) {
                    onSuccess.accept(res);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (InsecureConnection.shouldOfferConnectAnyway(e, ErpPreference.getIgnoreSSL(mContext))) {
                    new Handler(Looper.getMainLooper()).post(() -> authTaskLogin.onProgressUpdate("ssl_error"));
                    return;
                }
                if (loadResult != null) {
                    loadResult.set(true);
                }
            }
        });
    }

    /**
     * Extracts the token from the page script and stores it on the service. On version 9 it takes
     * the slice from 13 to 54 characters past the start of "var token", 41 characters. Otherwise
     * it skips the 11 characters of "csrf_token:" and takes the text between the next two double
     * quotes: for csrf_token: "abc" the token is abc. A page without the marker leaves the token
     * unchanged.
     */
    private void parseResponseCsrf(String res) {
        if (ErpService.getInstance().isV9()) {
            if (res.contains("var token")) {
                int pos = res.indexOf("var token");
                String token = res.substring(pos + 13, pos + 54);
                ErpService.getInstance().setToken(token);
            }
        } else {
            if (res.contains("csrf_token:")) {
                int pos = res.indexOf("csrf_token:");
                String remainder = res.substring(pos + 11);
                pos = remainder.indexOf("\"");
                remainder = remainder.substring(pos + 1);
                pos = remainder.indexOf("\"");
                String token = remainder.substring(0, pos);
                ErpService.getInstance().setToken(token);
            }
        }
    }

    /**
     * Asynchronous counterpart used by the code and web-form flows: passes the page body on, and
     * on failure hides the progress dialog and reports onFail.
     */
    private void getCsrfTokenA(AsyncHttpClient client, String url, Consumer<String> onSuccess) {
        client.get(mContext, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response, StandardCharsets.UTF_8);
                if (onSuccess != null) {
                    onSuccess.accept(res);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogUtil.hideDialog(mDialog);
                mListener.onFail();
            }
        });
    }

    /**
     * Returns true when the page has no csrf_token input value, and also for an empty page;
     * callers treat true as a finished login and false as a form still waiting for input. Example:
     * a page containing an input named csrf_token with value x returns false.
     */
    private boolean ifTwoAuth(String response) {
        if (ValueHelper.isEmpty(response)) {
            return true;
        }

        Document doc = Jsoup.parse(response);
        String csrfToken = doc.select("input[name=csrf_token]").attr("value");
        return ValueHelper.isEmpty(csrfToken);
    }

    /**
     * Shows the text of the first element matched by the "alert alert-danger" class query as a
     * toast; with no match nothing is shown.
     */
    private void checkErrorCode(String response) {
        Document doc = Jsoup.parse(response);
        if (!ValueHelper.isEmpty(doc.getElementsByClass("alert alert-danger").eachText())) {
            Toast.makeText(mContext, doc.getElementsByClass("alert alert-danger").eachText().get(0), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the login form. A reply without a csrf_token input starts LoadDataTask; a reply still
     * showing the form opens the TOTP dialog when a service token is set, and otherwise shows the
     * page's error. A failure with a body gets the same page check without the TOTP branch; a
     * failure without a body hides the dialog and reports onFail.
     */
    private void webLogin(String url, RequestParams params) {
        ErpService.getInstance().getAsyncClient().post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response, StandardCharsets.UTF_8);
                if (ifTwoAuth(res)) {
                    startLoadData();
                } else if (!ValueHelper.isEmpty(ErpService.getInstance().getToken())) {
                    showEnterTotpCodeDialog(ErpService.getInstance().getToken());
                } else {
                    eventLoginScreen("auth_web_login_error");
                    checkErrorCode(res);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (errorResponse == null) {
                    DialogUtil.hideDialog(mDialog);
                    mListener.onFail();
                    return;
                }
                String res = new String(errorResponse, StandardCharsets.UTF_8);
                if (ifTwoAuth(res)) {
                    startLoadData();
                } else {
                    eventLoginScreen("auth_web_login_error");
                    checkErrorCode(res);
                }
            }
        });
    }

    /**
     * Asks for the security code the server requested and starts the web form login at /web/login
     * with it.
     */
    private void openEditCode() {
        eventLoginScreen("auth_security_code_dialog");
        DialogUtil.showEditTextDialog(mContext)
                .setTitle(R.string.security_code)
                .setOkAction(R.string.label_submit, s -> {
                    eventLoginScreen("auth_security_code_dialog_submit");
                    DialogUtil.showDialog(mDialog);
                    String url = ErpPreference.getServerUrl(mContext) + "/web/login";
                    getCrsf(s, url);
                }).show();
    }

    /**
     * Loads the login page for its CSRF token. With a token, it is stored and the form is posted
     * with the code; without one, the database is bound first through setDatabaseToSession; an
     * empty page only hides the dialog. The plain web-login path calls this with an empty code.
     */
    private void getCrsf(String otpCode, String urlTwo) {
        getCsrfTokenA(ErpService.getInstance().getAsyncClient(), urlTwo, s -> {
            if (ValueHelper.isEmpty(s)) {
                DialogUtil.hideDialog(mDialog);
                return;
            }
            Document doc = Jsoup.parse(s);
            String csrf_token = doc.select("input[name=csrf_token]").attr("value");
            if (ValueHelper.isEmpty(csrf_token)) {
                setDatabaseToSession(otpCode);
            } else {
                ErpService.getInstance().setToken(csrf_token);
                RequestParams params = getRequestParams(otpCode, csrf_token);
                webLogin(urlTwo, params);
            }
        });
    }

    /**
     * Opens /web with the db parameter so the database is bound, reads the CSRF token from that
     * page and posts the login form to /web/login; the token is stored even when empty.
     */
    private void setDatabaseToSession(String otpCode) {
        String azureSet = ErpPreference.getServerUrl(mContext) + "/web?db=" + mDatabase;
        getCsrfTokenA(ErpService.getInstance().getAsyncClient(), azureSet, s -> {
            if (ValueHelper.isEmpty(s)) {
                return;
            }
            DialogUtil.hideDialog(mDialog);
            Document doc = Jsoup.parse(s);
            String csrf_token = doc.select("input[name=csrf_token]").attr("value");
            ErpService.getInstance().setToken(csrf_token);
            RequestParams params = getRequestParams(otpCode, csrf_token);
            webLogin(ErpPreference.getServerUrl(mContext) + "/web/login", params);
        });
    }

    /**
     * Form fields sent by the web login; otp_code is the empty string on the plain web-login path.
     */
    private RequestParams getRequestParams(String otpCode, String csrf_token) {
        RequestParams params = new RequestParams();
        params.add("csrf_token", csrf_token);
        params.add("otp_code", otpCode);
        params.add("login", mUser);
        params.add("password", mPassword);
        params.add("db", mDatabase);
        return params;
    }

    /**
     * First step of LoadDataTask: fetches the installed module names and hands them to
     * loadTranslations. The value returned is loadResult as it stands when the call returns, so it
     * is true only if a translation or language callback finished before then; a failed module
     * request leaves it false.
     */
    private boolean loadModules(ErpService erpService, AtomicBoolean loadResult) {
        loadDataTask.publishProgress(R.string.progress_load_modules);
        erpService.getMenuService().loadModules(new JsonResponseHandler<ErpStringListResponse>() {
            @Override
            public void onSuccess(ErpStringListResponse response) {
                loadTranslations(erpService, response.getResult(), loadResult);
            }
        }, false);
        return loadResult.get();
    }

    /**
     * Loads labels or formats for the user's locale, then runs the module-dependent extras.
     * Version 19 and up reads date and time formats from res.lang; 12 and below and the versions
     * between use their own translation endpoints, whose onFinish marks the load as done and whose
     * transport failure falls back to res.lang.
     */
    private void loadTranslations(ErpService erpService, List<String> modules, final AtomicBoolean loadResult) {
        loadDataTask.publishProgress(R.string.progress_load_translations);
        final String userLocale = erpService.getSession().getUserLocale();

        JsonResponseHandler<ErpGenericResponse<Translation>> transCallback = new JsonResponseHandler<ErpGenericResponse<Translation>>() {
            @Override
            public void onSuccess(ErpGenericResponse<Translation> r) {
                if (r.result != null) {
                    UserService.storeTranslation(mContext, r.result);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                Logger.w("mERP", "Translations request failed, falling back to res.lang", e);
                loadLangParameters(erpService, userLocale, loadResult);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadResult.set(true);
            }

            @Override
            public void publishProgress(float progress) {
                loadDataTask.publishProgress(R.string.progress_load_translations);
            }
        };

        if (ErpService.getInstance().isV19andHigher()) {
            loadLangParameters(erpService, userLocale, loadResult);
        } else if (ErpService.getInstance().isV12AndBelow()) {
            erpService.getAuthService().loadTranslations(userLocale, modules, transCallback, false);
        } else {
            erpService.getAuthService().loadTranslationsV13(userLocale, modules, transCallback, false);
        }

        //Custom logotype module
        if (modules.contains("merp_custom_logotype")) {
            checkNewLogo(erpService, false);
        } else if (modules.contains("ventor_base")) {
            checkNewLogo(erpService, true);
        } else {
            CustomLogoHelper.deleteLogo(mContext);
        }

        // ventor_base takes priority over merp_custom_access_rights for the version lookup, which
        // then reads the ventor_base or merp_base module respectively.
        if (modules.contains("ventor_base")) {
            loadVentorBaseModuleVersion(true);
        } else if (modules.contains("merp_custom_access_rights")) {
            loadVentorBaseModuleVersion(false);
        }

        // Without printnode_base the stored version is cleared to an empty string.
        if (modules.contains("printnode_base")) {
            loadDirectPrintModuleVersion();
        } else {
            ErpPreference.setDirectPrintModuleVersion(mContext, "");
        }

        if (modules.contains("ventor_base")) {
            checkUserSetting();
        }

        // Barcode rules are loaded whatever modules are installed.
        loadBarcodeRules();

        if (loadResult.get() && !ErpService.getInstance().isV15AndHigher()) {
            loadResult.set(true);
        }
    }

    /**
     * Reads date_format and time_format of the res.lang row whose code equals the user locale and
     * stores the first match. An empty locale marks the load done at once; otherwise onFinish sets
     * loadResult true, and failures only log a warning, so missing formats do not fail the login.
     */
    private void loadLangParameters(ErpService erpService, String userLocale, AtomicBoolean loadResult) {
        if (ValueHelper.isEmpty(userLocale)) {
            loadResult.set(true);
            return;
        }
        Set<String> fields = new HashSet<>(Arrays.asList("date_format", "time_format"));
        Object[] domain = OEDomain.create(OEDomain.eq("code", userLocale));
        erpService.getDataService().loadSearchData("res.lang", fields, null, domain,
                new JsonResponseHandler<ErpDataResponse>(true) {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        if (r != null && r.getResult() != null) {
                            List<ErpRecord> records = r.getResult().getRecords();
                            if (!ValueHelper.isEmpty(records)) {
                                UserService.storeDateTimeFormats(mContext, new ResLang(records.get(0)));
                            }
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpResponse) {
                        Logger.w("mERP", mContext.getString(R.string.error_loading_res_lang) + erpResponse.getError());
                    }

                    @Override
                    public void onFailure(Throwable ex, String err) {
                        Logger.w("mERP", mContext.getString(R.string.error_loading_res_lang), ex);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadResult.set(true);
                    }

                    @Override
                    public void publishProgress(float progress) {
                        loadDataTask.publishProgress(R.string.progress_load_translations);
                    }
                }, false);
    }

    /**
     * Reads ventor_base_version from the current user's res.users record and returns null unless
     * the callback stored a value before this returns; checkNewLogo uses a non-null result to pick
     * the company logo path.
     */
    private String loadVBaseVersion() {
        final AtomicResult<String> vBaseVersion = new AtomicResult<>();
        vBaseVersion.setResult(null);
        Object[] domain = OEDomain.create(OEDomain.eq("id", ErpService.getInstance().getSession().getUserId()));
        ErpService.getInstance().getDataService().loadSearchData("res.users", Collections.singleton("ventor_base_version"), null, domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        if (r.getResult() != null && r.getResult().getRecords().size() > 0) {
                            vBaseVersion.setResult(r.getResult().getRecords().get(0).get("ventor_base_version").toString());
                        }
                    }
                }, false);
        return vBaseVersion.getResult();
    }

    /**
     * Stores installed_version of the named module, or an empty string when no row comes back or
     * the server reports a failure.
     */
    private void loadVentorBaseModuleVersion(final boolean ventorBase) {
        Set<String> fields = Collections.singleton(INSTALLED_VERSION);
        Object[] domain = OEDomain.create(OEDomain.eq("name", ventorBase ? "ventor_base" : "merp_base"));
        ErpService.getInstance().getDataService().loadData("ir.module.module", fields, null, domain, new ErpPageController(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response != null && response.getResult() != null) {
                            List<ErpRecord> rows = response.getResult().getRecords();
                            String version = rows != null && rows.size() > 0 ? rows.get(0).get(INSTALLED_VERSION).toString() : "";
                            saveVBaseModuleVersion(version);
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpResponse) {
                        saveVBaseModuleVersion("");
                    }
                }, false);
    }

    private void saveVBaseModuleVersion(String version) {
        ErpPreference.setVentorBaseModuleVersion(mContext, version);
    }

    /**
     * Same lookup for printnode_base, also storing an empty string on a null installed_version or
     * a transport failure.
     */
    private void loadDirectPrintModuleVersion() {
        Set<String> fields = Collections.singleton(INSTALLED_VERSION);
        Object[] domain = OEDomain.create(OEDomain.eq("name", "printnode_base"));
        ErpService.getInstance().getDataService().loadData("ir.module.module", fields, null, domain, new ErpPageController(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> rows;
                        String version = response != null && response.getResult() != null
                                && !ValueHelper.isEmpty(rows = response.getResult().getRecords())
                                && rows.get(0).get(INSTALLED_VERSION) != null ? rows.get(0).get(INSTALLED_VERSION).toString() : "";
                        ErpPreference.setDirectPrintModuleVersion(mContext, version);
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpResponse) {
                        ErpPreference.setDirectPrintModuleVersion(mContext, "");
                    }

                    @Override
                    public void onFailure(Throwable ex, String err) {
                        super.onFailure(ex, err);
                        ErpPreference.setDirectPrintModuleVersion(mContext, "");
                    }
                }, false);
    }

    /**
     * Loads the current user's settings fields and stores them in preferences.
     * ventor_filter_settings is requested only when the stored module version has five
     * dot-separated parts and the server is 15 or later: part three at least 2, or 1 with part
     * four at least 11 on 15, 6 on 16, or 7 on 17 and later. Example: "16.0.1.6.3" on a 16 server
     * gives sub 1, patch 6, so the field is added.
     */
    public void checkUserSetting() {
        Set<String> fields = new HashSet<>();
        fields.add("ventor_global_settings");
        fields.add("ventor_user_settings");

        String ventorBaseModuleVersion = ErpPreference.getVentorBaseModuleVersion(mContext);
        String[] parts = ventorBaseModuleVersion.split("\\.");
        if (parts.length == 5) {
            try {
                int subVersion = Integer.parseInt(parts[2]);
                int patchVersion = Integer.parseInt(parts[3]);
                if (ErpService.getInstance().isV15AndHigher()) {
                    if (subVersion >= 2) {
                        fields.add("ventor_filter_settings");
                    } else if (subVersion == 1 && ((ErpService.getInstance().isV15Only() && patchVersion >= 11) || (ErpService.getInstance().isV16Only() && patchVersion >=6 ) || (ErpService.getInstance().isV17AndHigher() && patchVersion >= 7))) {
                        fields.add("ventor_filter_settings");
                    }
                }
            } catch (Exception e) {
                // A non-numeric part only logs the error; the request still goes out without the
                // filter field.
                AnalyticsUtil.shared().logError("Invalid Ventor Base Version", e);
            }
        }
        fields.add("allowed_warehouse_ids");

        ErpSession session = ErpService.getInstance().getSession();
        ErpId id = ErpId.erpIdWithData((session == null ? null : session.getUserId()));
        // Without a session user id there is no record to read.
        if(ValueHelper.isEmpty(id)) return;
        loadUser(id, fields,  (userRecord) -> {
            if (!ValueHelper.isEmpty(userRecord.getStringValue("ventor_global_settings")))
                ErpPreference.setGlobalVentorSetting(mContext, userRecord.getStringValue("ventor_global_settings"));
            if (!ValueHelper.isEmpty(userRecord.getStringValue("ventor_user_settings")))
                synchronizeBackOrderAndSplitBehaviorWithGlobalSettings(userRecord.getStringValue("ventor_user_settings"));
            String ventorFilterSettings = userRecord.getStringValue("ventor_filter_settings");

            // An empty or missing filter value resets the stored filters rather than keeping older
            // ones.
            if(ValueHelper.isEmpty(ventorFilterSettings)) {
                ErpPreference.resetVentorFilterSettings(mContext);
            } else {
                ErpPreference.setVentorFilterSettings(mContext, ventorFilterSettings);
            }

            // A missing allowed_warehouse_ids value counts as allowed; only an empty list stores
            // false.
            boolean hasAllowedWarehouseOperations = userRecord.get("allowed_warehouse_ids") == null ||
                    !userRecord.getToManyData("allowed_warehouse_ids").isEmpty();
            ErpPreference.setHasAllowedWarehouseOperations(mContext,
                    hasAllowedWarehouseOperations);

        }, () -> {
            Logger.d("mERP", "load user failed");
        });
    }

    /**
     * Fetches all weight-type barcode rules and stores them; an empty result leaves previously
     * stored rules as they were, and failures only log.
     */
    private void loadBarcodeRules() {
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq("type", BarcodeRule.BarcodeRuleType.WEIGHT.getValue()));
        ErpService.getInstance().getDataService().loadData("barcode.rule", BarcodeRule.fields(BarcodeRule.getFields()), null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse r) {
                if(!ValueHelper.isEmpty(r.getResult().getRecords())){
                    ErpPreference.setBarcodeRules(mContext, ValueHelper.convertRecords(r.getResult().getRecords(), BarcodeRule.converter()));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                Logger.d("mERP", "load barcode rules failed");
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                Logger.d("mERP", "load barcode rules failed");
            }
        }, false);
    }

	/**
	 * Fills gaps in the user's per-operation-type settings from the global settings before storing
	 * them. For each global type with both back-order and split behaviors set, the user entry with
	 * the same id gets both global values if either of its own is null. A global type missing
	 * either behavior ends the whole merge there. If the re-serialized JSON differs from the input
	 * it is stored and written to the server; otherwise the input string is stored.
	 */
	private void synchronizeBackOrderAndSplitBehaviorWithGlobalSettings(String userVentorSettings) {
        if (userVentorSettings != null) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            OperationTypeSetting userSetting = gson.fromJson(userVentorSettings, OperationTypeSetting.class);
            OperationTypeSetting globalSettings = ErpPreference.getGlobalVentorSetting(mContext);

            if (globalSettings != null && userSetting != null) {
                for (OperationTypeSetting.OperationType operationType : globalSettings.getOperationTypes()) {
                    int operationTypeId = operationType.getId();
                    String backOrderSetting = operationType.getSettings().getBehaviorOnBackOrderCreation();
                    String splitOperationSetting = operationType.getSettings().getBehaviorOnSplitOperation();
                    if (backOrderSetting == null || splitOperationSetting == null) {
                        break;
                    }
                    for (OperationTypeSetting.OperationType userSettingOperation : userSetting.getOperationTypes()) {
                        String userBackOrderSetting = userSettingOperation.getSettings().getBehaviorOnBackOrderCreation();
                        String userSplitOperationSetting = userSettingOperation.getSettings().getBehaviorOnSplitOperation();
                        if (operationTypeId == userSettingOperation.getId()) {
                            if (userBackOrderSetting == null || userSplitOperationSetting == null) {
                                userSettingOperation.getSettings().setBehaviorOnBackOrderCreation(backOrderSetting);
                                userSettingOperation.getSettings().setBehaviorOnSplitOperation(splitOperationSetting);
                                break;
                            }
                        }
                    }
                }

                String updatedUserVentorSettings = gson.toJson(userSetting);
                if (!userVentorSettings.equals(updatedUserVentorSettings)) {
                    ErpPreference.setUserVentorSetting(mContext, updatedUserVentorSettings);
                    updateUserSetting(updatedUserVentorSettings);
                } else {
                    ErpPreference.setUserVentorSetting(mContext, userVentorSettings);
                }
            }
        }
    }

    /**
     * Writes the merged settings JSON into ventor_user_settings of the session user; the outcome
     * is only logged.
     */
    private void updateUserSetting(String updatedUserVentorSettings) {
        ErpSession session = ErpService.getInstance().getSession();
        ErpId id = ErpId.erpIdWithData((session == null ? null : session.getUserId()));
        if(ValueHelper.isEmpty(id)) return;
        ErpRecord userSetting = new ErpRecord();
        userSetting.put("ventor_user_settings", updatedUserVentorSettings);
        ErpService.getInstance().getDataService().updateModel(userSetting, id, "res.users", new JsonResponseHandler<ErpBooleanResponse>() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(ErpBooleanResponse result) {
                Logger.d("", "Success");
            }

            @Override
            public void onFail(ErpBaseResponse erpResponse) {
                super.onFail(erpResponse);
            }
        }, false);
    }

    //Update logo if changed
    private void checkNewLogo(ErpService erpService, boolean isVentorBaseModule) {
        // Refreshes the custom logo only when it changed. With ventor_base and a user-level
        // version value it uses the company record; otherwise, with no stored write date it loads
        // the logo at once, and with one it reads only the check fields and reloads when the first
        // config's write date differs. An empty config list deletes the stored logo.
        final String writeDate = ErpPreference.getLogoWriteDate(mContext);
        if (isVentorBaseModule && loadVBaseVersion() != null) {
            loadCustomLogoForNewVBaseModule(erpService, writeDate);
        } else {
            Set<String> fields = new HashSet<>(Arrays.asList(MerpConfig.CHECK_FIELDS));
            if (writeDate == null) {
                loadCustomLogo(erpService, isVentorBaseModule);
            } else {
                erpService.getDataService().loadData(MerpConfig.getModel(isVentorBaseModule), fields, null,null, ErpPageController.unlimitedUnsorted(),
                        new JsonResponseHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse r) {
                                List<MerpConfig> configs = new ArrayList<>();
                                for (ErpRecord cr : r.getResult().getRecords()) {
                                    configs.add(new MerpConfig(cr));
                                }
                                if (configs.size() > 0) {
                                    String current_date = configs.get(0).getWriteDate();
                                    if (!writeDate.equals(current_date)) {
                                        loadCustomLogo(erpService, isVentorBaseModule);
                                    }
                                } else {
                                    CustomLogoHelper.deleteLogo(mContext);
                                }
                            }
                        }, false);
            }
        }
    }

    /**
     * Loads the full config records and hands all of them to CustomLogoHelper.saveLogo.
     */
    private void loadCustomLogo(ErpService erpService, boolean isVentorBaseModule) {
        Set<String> fields = new HashSet<>(Arrays.asList(MerpConfig.FIELDS));
        erpService.getDataService().loadData(MerpConfig.getModel(isVentorBaseModule), fields, null, null, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse r) {
                ArrayList<MerpConfig> configs = new ArrayList<>();
                for (ErpRecord cr : r.getResult().getRecords()) {
                    configs.add(new MerpConfig(cr));
                }

                CustomLogoHelper.saveLogo(mContext, configs);
            }
        }, false);
    }

    /**
     * Reads the logo fields of the session's company with bin_size false in the options. The logo
     * is saved when none was stored before or the write date changed, deleted when the company has
     * none, and kept when unchanged; a null record list also deletes it.
     */
    private void loadCustomLogoForNewVBaseModule(ErpService erpService, String writeDate) {
        Set<String> fields = new HashSet<>(Arrays.asList(Company.LOGO_FIELDS));
        Map options = new HashMap();
        options.put("bin_size", false);
        Object[] domain = OEDomain.create(OEDomain.eq("id", ErpService.getInstance().getSession().getCompanyId()));
        erpService.getDataService().loadData(Company.getModel(), fields, options, domain, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse r) {
                        if (r.getResult().getRecords() != null) {
                            Company company = new Company(r.getResult().getRecords().get(0));
                            String currentDate = company.getWriteDate();
                            if (company.getFieldLogotypeFile() != null && (writeDate == null || !writeDate.equals(currentDate))) {
                                CustomLogoHelper.saveLogo(mContext, company);
                            } else if (company.getFieldLogotypeFile() == null) {
                                CustomLogoHelper.deleteLogo(mContext);
                            }
                        } else {
                            CustomLogoHelper.deleteLogo(mContext);
                        }
                    }
                }, false);
    }

    /**
     * Second stage, started after a successful login step. Its result comes from loadModules, and
     * onPostExecute reports onFailAccess first if a metadata access probe failed, then onSuccess
     * or onFail.
     */
    private class LoadDataTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ErpService erpService = ErpService.getInstance();
            AtomicBoolean loadResult = new AtomicBoolean(false);
            // When the login went through the security-code or web-form path, the token and
            // session info are refreshed here, and for web logins the metadata access is probed,
            // before modules load.
            if (verifyResponse != null || isLoginViaWeb) {
                fillTokenV12(erpService, null);
                loadSession(erpService);
                if (isLoginViaWeb) {
                    checkAccess("ir.model.data");
                    checkAccess("ir.model.fields");
                }
            }
            return loadModules(erpService, loadResult);
        }

        /**
         * Converts a string resource to text because progress values are Strings; AsyncTask
         * delivers them to onProgressUpdate on the main thread.
         */
        private void publishProgress(int resId) {
            publishProgress(mContext.getString(resId));
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (!ValueHelper.isEmpty(progress)) {
                DialogUtil.setMessage(mDialog, progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            DialogUtil.hideDialog(mDialog);

            if (errorLoadFieldsOrData) {
                eventLoginScreen("auth_error_need_admin_first");
                mListener.onFailAccess(R.string.need_to_login_as_admin_toast);
            } else if (success != null && success) {
                mListener.onSuccess();
            } else {
                mListener.onFail();
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            DialogUtil.hideDialog(mDialog);
            mListener.onFail();
        }
    }

    /**
     * First stage: applies stored basic auth, stores the server URL, then loads version info and
     * runs the login chain inside doInBackground. Its Boolean result is the loadResult left by
     * that chain, and onPostExecute turns a false result into the next login step.
     */
    @SuppressLint("StaticFieldLeak")
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class AuthTaskLogin extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ErpPreference.storeVersionCode(mContext, 207);
            try {
                // The preference holds host, login and password joined by " : ", so "h : u : p"
                // splits into three parts, applied only when the host equals mHost. A parsing
                // error is logged and the login continues without basic auth.
                String host_login_pass = ErpPreference.getBasicAuth(mContext);
                if (host_login_pass != null) {
                    String[] basic_auth = host_login_pass.split(" : ");
                    if (basic_auth[0].equals(mHost)) {
                        basicAuthLogin = basic_auth[1];
                        basicAuthPass = basic_auth[2];
                    }
                }
                if (basicAuthLogin != null && basicAuthPass != null) {
                    ErpService.getInstance().setBasicAuth(basicAuthLogin, basicAuthPass);
                }
            } catch (Exception e) {
                AnalyticsUtil.shared().logError("Fail auth", e);
            }
            mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            ErpService erpService = ErpService.getInstance();
            // Stored before any request, since the token and web login steps build their URLs from
            // this preference.
            ErpPreference.setServerUrl(mHost, mContext);
            return loadVersionInfo(erpService);
        }

        // Stores the server version, which every version check depends on, then continues with
        // loadAppData; servers below 10 load session info first. Failures clear the version info;
        // a bypassable certificate error publishes the ssl_error marker and other errors show a
        // toast. Returns loadResult as the chain left it when the call returned.
        private boolean loadVersionInfo(final ErpService erpService) {
            publishProgress(R.string.progress_load_server_info);
            final AtomicBoolean loadResult = new AtomicBoolean(false);
            erpService.getAuthService().getServerVersion(new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
                @Override
                public void onSuccess(ErpGenericResponse<ErpVersionInfo> g) {
                    ErpService.getInstance().setVersionInfo(g.result);
                    if (ErpService.getInstance().isV10AndHigher()) {
                        getAuthTask().loadAppData(erpService, loadResult);
                    } else {
                        getAuthTask().loadSession(erpService, () -> loadAppData(erpService, loadResult));
                    }
                }

                @Override
                public void publishProgress(float progress) {
                    authTaskLogin.publishProgress(new String[]{mContext.getString(R.string.progress_load_server_info_format, progress)});
                }

                @Override
                public void onFailure(Throwable ex, String err) {
                    ErpService.getInstance().setVersionInfo(null);
                    if (InsecureConnection.shouldOfferConnectAnyway(ex, ErpPreference.getIgnoreSSL(mContext))) {
                        authTaskLogin.publishProgress(new String[]{"ssl_error"});
                        return;
                    }
                    if(ex != null && ex.getMessage() != null){
                        eventLoginScreen("auth_version_info_error");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show());
                    }  else {
                        eventLoginScreen("auth_version_info_error");
                    }
                }

                @Override
                public void onFail(ErpBaseResponse erpResponse) {
                    ErpService.getInstance().setVersionInfo(null);
                    eventLoginScreen("auth_version_info_error");
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> Toast.makeText(mContext, "Load version info error", Toast.LENGTH_SHORT).show());

                }
            }, false);
            return loadResult.get();
        }

        private void publishProgress(int resId) {
            publishProgress(mContext.getString(resId));
        }

        // ssl_error is a marker, not a message: while certificates are still checked it hides the
        // dialog, cancels this task and asks whether to connect anyway. Any other value, and the
        // marker once certificates are ignored, becomes the dialog message.
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (!ValueHelper.isEmpty(progress)) {
                if(progress[0].equals("ssl_error")) {
                    if(!ErpPreference.getIgnoreSSL(mContext)) {
                        DialogUtil.hideDialog(mDialog);
                        cancel(true);
                        dialogWarningCertificates();
                        return;
                    }
                }
                DialogUtil.setMessage(mDialog, progress[0]);
            }
        }

        // On failure the flags set during login choose the next step in this order: security-code
        // dialog, web form login with an empty code, TOTP dialog when a token exists and the
        // isGoogleLogin rule allows it, otherwise onFail.
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            DialogUtil.hideDialog(mDialog);
            if (success != null && success) {
                startLoadData();
            } else {
                if (verifyResponse != null) {
                    openEditCode();
                } else if (isLoginViaWeb) {
                    // The dialog is shown again because the web login runs after this task has
                    // ended, and getCrsf and webLogin hide it when they finish or fail.
                    DialogUtil.showDialog(mDialog);
                    String url = ErpPreference.getServerUrl(mContext) + "/web/login";
                    getCrsf(("" ), url);
                } else if (!ValueHelper.isEmpty(csrfTokenForTOTP) && (!isGoogleLogin || isTwoFactorAuth)){
                    showEnterTotpCodeDialog(csrfTokenForTOTP);
                } else {
                    mListener.onFail();
                }
            }
        }
        private AuthTask getAuthTask() {
            return AuthTask.this;
        }

        // Also reached after the ssl_error cancel, so the listener hears onFail even though the
        // certificate dialog may then start a retry.
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            DialogUtil.hideDialog(mDialog);
            mListener.onFail();
        }
    }
}
