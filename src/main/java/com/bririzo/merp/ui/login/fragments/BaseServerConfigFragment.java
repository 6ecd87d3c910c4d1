/*
 * Runs the server-connection step of login: the user types, scans or picks a server address, and
 * the fragment checks it, opens a session and moves on to the credentials screen. startLogin
 * normalizes the URL and passes it through the local-network permission gate; touchServer then
 * runs TouchServerTask, and its result starts a callback chain, initSessionAndLoadAppData then
 * loadServerVersion then loadAppData then openLoginUserFragment, which shares one progress dialog
 * that is retitled at each step. Session-info failures branch to a certificate warning, a
 * basic-auth dialog or a toast, and both dialogs re-enter the chain. Scanned codes that do not
 * look like a host are treated as badge IDs and resolved to a stored user on a background thread.
 * Subclasses supply refreshServerPanel, which runs once the policy manager is ready.
 */
package com.bririzo.merp.ui.login.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.localnetwork.LocalNetworkPermissionGate;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.dao.UserAccountDao;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.InsecureConnection;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.v7.V7DatabaseListResponse;
import com.bririzo.merp.remote.tasks.TouchServerTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.FeedbackActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.util.DialogUtilKt;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

public abstract class BaseServerConfigFragment extends BaseScannerFragment {
    /**
     * Single background thread shared by every instance, so badge lookups run one at a time and
     * never touch the UI thread.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Posts badge lookup results back to the UI thread, where views and fragment state may be
     * touched.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected IPolicyManager mManager;

    protected Button mLoginButton;
    protected Button mSelectUserButton;

    protected View mServerConfigPanel;
    protected Button mSubscriptionButton;
    protected TextView mLabelSubscription;

    /**
     * Created in touchServer and retitled by later steps of the chain; failure paths and
     * openLoginUserFragment hide it.
     */
    private ProgressDialog dialogMain;

    /**
     * Pending URL set from outside: onCreateView copies it into the field, clears it so it is used
     * only once, and starts login at once.
     */
    public static String sURL;

    protected UserAccountDao mUserDao;

    private TextInputEditText mInputServerUrl;
    private View root;
    private ConstraintLayout constraintLayout;
    private ImageButton dropDownImageBtn;
    /**
     * Blocks a second lookup while one is running; set by compareAndSet in resolveBadgeUser and
     * cleared on the UI thread when the result is posted.
     */
    private final AtomicBoolean isBadgeLookupInProgress = new AtomicBoolean();
    private final LocalNetworkPermissionGate localNetworkPermissionGate =
            new LocalNetworkPermissionGate(this);
    /**
     * True until the first onStop; the handler uses it to choose between fading the panel in and
     * showing it instantly.
     */
    private boolean isFirst=true;

    /**
     * Any message reveals the panel: before the first stop it fades in through startAnim,
     * afterwards it just becomes visible; if the layout is null, startAnim does nothing.
     */
    public Handler handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isFirst&&constraintLayout!=null)
                constraintLayout.setVisibility(View.VISIBLE);
            else
                startAnim();
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so the DAO exists before any view is built or any scan arrives.
        mUserDao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getUserAccountDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_login_server, container, false);
        mInputServerUrl = root.findViewById(R.id.serverUrl);
        dropDownImageBtn = root.findViewById(R.id.dropDownMenuBtn);

        mLoginButton = root.findViewById(R.id.btn_ls_login);
        mLoginButton.setOnClickListener(getLoginClickListener());
        // The keyboard Done action runs the same path as the login button; returning false leaves
        // the event to the default handling.
        mInputServerUrl.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mLoginButton.callOnClick();
            }
            return false;
        });
        mSelectUserButton = root.findViewById(R.id.btn_select_existing_user);
        mSelectUserButton.setOnClickListener(getMultiUserListener());
        initBadgeIdView();
        mLabelSubscription = root.findViewById(R.id.info_message);
        mSubscriptionButton = root.findViewById(R.id.btn_ls_subscription_button);

        mServerConfigPanel = root.findViewById(R.id.id_layout_login_server_config);

        constraintLayout = root.findViewById(R.id.customConstraintLayout);

        TextView writeToUsTextView = root.findViewById(R.id.writeToUsButton);
        if (writeToUsTextView != null) {
            writeToUsTextView.setOnClickListener(v -> {
                Events.eventLoginScreen("contact_us");
                
                startActivity(FeedbackActivity.Companion.newInstance(mActivity, false));
            });
        }

        if (sURL != null) {
            mInputServerUrl.setText(sURL);
            sURL = null;
            startLogin();
        }
        return root;
    }

    private static void showPopupMenu(PopupMenu popup, View anchorView) {
        popup.show();
    }

    private boolean onPopupItemSelected(MenuItem item) {
        CharSequence title = item.getTitle();
        mInputServerUrl.setText(title);
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFirst = false;
    }

    @Override
    public void onScan(String barcode) {
        // Runs on the UI thread because processScanResult writes to the URL field; resId 0 and a
        // null record are passed because neither is used here.
        mActivity.runOnUiThread(() -> processScanResult(barcode, 0, null));
    }

    @Override
    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        // Number-pad keys are forwarded to the URL field, so typing works without the soft
        // keyboard having focus.
        return mInputServerUrl.dispatchKeyEvent(event);
    }

    private boolean isBadgeId(String code) {
        String trimmed = code.trim();
        Pattern urlPattern = Pattern.compile(
                "^(http\\:\\/\\/|https\\:\\/\\/)?([a-z0-9][a-z0-9\\-]*\\.)+[a-z0-9:][a-z0-9\\-:?\\/]*$",
                Pattern.CASE_INSENSITIVE);
        return !urlPattern.matcher(trimmed).find();
    }

    private void initBadgeIdView() {
        TextView logViaBadge = root.findViewById(R.id.tv_log_via_badge_id);
        logViaBadge.setOnClickListener(v -> {
            Events.eventLoginScreen("login_via_badge_id");
            scanWithCamera();
        });
        // The camera link and its info label are hidden on devices that report a built-in scanner.
        logViaBadge.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);
        View badgeIdTipView = root.findViewById(R.id.id_badge_info_label);
        badgeIdTipView.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);
        badgeIdTipView.setOnClickListener(v -> {
            Events.eventLoginScreen("login_via_badge_id_info");
            showBadgeIdTooltipDialog();
        });
    }

    private void showBadgeIdTooltipDialog() {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.how_to_use_badge_id)
                .setMessage(R.string.badge_id_summary)
                .setOkAction(() -> {
                })
                .hideNegativeBtn()
                .show();
    }

    @Override
    protected void processScanResult(String scanResult, int resId, ErpRecord record) {
        // URL scans only fill the field; the user still has to press login, while badge scans
        // start the lookup at once.
        if (isBadgeId(scanResult)) {
            Events.eventLoginScreen("scan_badge_id");
            resolveBadgeUser(scanResult.trim());
        } else {
            Events.eventLoginScreen("scan_url");
            mInputServerUrl.setText(scanResult.trim());
        }
    }

    /**
     * Drops the call if a lookup is already running. The DAO query runs on the executor; any
     * Throwable is logged and treated as "not found". The flag is cleared before the isAdded
     * check, so a detached fragment cannot leave later lookups blocked.
     */
    private void resolveBadgeUser(String badgeId) {
        if (!isBadgeLookupInProgress.compareAndSet(false, true)) {
            return;
        }
        DB_EXECUTOR.execute(() -> {
            UserAccountEntity entity;
            try {
                entity = mUserDao.getUserByBadgeId(badgeId);
            } catch (Throwable e) {
                AnalyticsUtil.shared().logError(
                        "BaseServerConfigFragment. Get user by badge id error.", e);
                entity = null;
            }
            final UserAccountEntity result = entity;
            // Returns to the UI thread; the fragment may have been detached while the query ran,
            // hence the isAdded check.
            MAIN_HANDLER.post(() -> {
                isBadgeLookupInProgress.set(false);
                if (!isAdded()) {
                    return;
                }
                onBadgeUserResolved(result);
            });
        });
    }

    /**
     * Checks in order: no user gives a wrong-scan message, no network gives a snackbar, otherwise
     * the user's own server URI goes through the permission gate before the stored account is
     * loaded, with an access error shown as a dialog.
     */
    private void onBadgeUserResolved(UserAccountEntity entity) {
        if (entity == null) {
            Events.eventLoginScreen("scan_badge_id_not_found");
            showWrongScan(R.string.no_badge_ids_for_barcode);
        } else if (!LoadHelper.isNetworkAvailable(mActivity)) {
            Events.eventLoginScreen("scan_badge_id_no_internet");
            showSnackbar(R.string.toast_no_internet_connection);
        } else {
            localNetworkPermissionGate.withAccess(entity.getServerUri(),
                    () -> LoadHelper.loadUser(mActivity, entity,
                            (code) -> DialogUtilKt.showUserAccessErrorDialog(mActivity, () -> null)));
        }
    }

    /**
     * Fades from almost transparent to opaque over 800 ms after a 100 ms delay; fillAfter keeps
     * the end state, and visibility is set so the view is actually drawn.
     */
    public void startAnim(){
        if(constraintLayout!=null) {
            AlphaAnimation alphaAnim = new AlphaAnimation(0.01f, 1.0f);
            alphaAnim.setDuration(800);
            alphaAnim.setStartOffset(100);
            alphaAnim.setFillAfter(true);
            constraintLayout.startAnimation(alphaAnim);
            constraintLayout.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void refreshServerPanel();

    /**
     * Replaces this fragment in its own container and adds it to the back stack, so Back returns
     * to the server screen; commitAllowingStateLoss allows committing after state has been saved.
     */
    private View.OnClickListener getMultiUserListener() {
        return view -> {
            Events.eventLoginScreen("select_existing_user");
            SwitchUserFragment fragment = SwitchUserFragment.newInstance(R.layout.fragment_login_switch_user);
            getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commitAllowingStateLoss();
        };
    }

    /**
     * Does nothing when detached, since cancelling needs a context.
     */
    private void hideDemoNotification() {
        if (getActivity() != null) {
            NotificationUtil.cancelNotification(getActivity(), 5);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The init callback fills the URL field from the saved preference (null clears it) and
        // only then lets the subclass refresh its panel.
        mManager = Config.License.policyManager.createManager();
        mManager.init(mActivity, ready -> {
            String defaultUrl = ErpPreference.getServerUrl(mActivity);
            if (defaultUrl == null) {
                mInputServerUrl.setText(null);
            } else {
                mInputServerUrl.setText(ErpPreference.getServerUrl(mActivity));
            }

            refreshServerPanel();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mManager is null if onActivityCreated never ran.
        if (mManager != null) {
            mManager.destroy();
        }
    }

    private View.OnClickListener getLoginClickListener() {
        return view -> {
            Events.eventLoginScreen("connect_to_odoo");
            startLogin();
        };
    }

    private void startLogin() {
        if (!LoadHelper.isNetworkAvailable(mActivity)) {
            Events.eventLoginScreen("connect_to_odoo_no_internet");
            showSnackbar(R.string.toast_no_internet_connection);
            return;
        }

        AnalyticsUtil.shared().logEvent("BEHAVIOR", "Login", "Manual login");
        String serverUrl = mInputServerUrl.getText().toString().trim();

        if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")) {
            serverUrl = "http://" + serverUrl;
            mInputServerUrl.setText(serverUrl);
        }
        hideDemoNotification();
        hideKeyboard(null);

        // Copy needed because serverUrl is reassigned above and the lambda needs an effectively
        // final value.
        final String validatedServerUrl = serverUrl;
        localNetworkPermissionGate.withAccess(serverUrl, () ->
                touchServer(validatedServerUrl));
    }

    /**
     * Shows the progress dialog and runs TouchServerTask. A non-empty URL from the task replaces
     * both the field and the URL used; otherwise the normalized input is kept. On cancel the
     * dialog is hidden and the task's error message shown.
     */
    private void touchServer(String serverUrl){
        dialogMain = DialogUtil.showProgress(R.string.progress_check_server);
        TouchServerTask task = new TouchServerTask(serverUrl) {
            @Override
            protected void onPostExecute(String newUrl) {
                super.onPostExecute(newUrl);
                String url = serverUrl;
                if (!ValueHelper.isEmpty(newUrl)) {
                    mInputServerUrl.setText(newUrl);
                    url = newUrl;
                }
                try {
                    URI.create(url);
                } catch (IllegalArgumentException e) {
                    Events.eventLoginScreen("connect_to_odoo_invalid_url");
                    DialogUtil.hideDialog(dialogMain);
                    Toast.makeText(mActivity, R.string.toast_invalid_url, Toast.LENGTH_SHORT).show();
                    return;
                }

                final String validatedUrl = url;
                // Saving the URL and opening the session wait until the old session is cleaned,
                // and are skipped if the fragment is gone by then.
                LoadHelper.cleanSessionAsync(mActivity, (result) -> {
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        ErpPreference.setServerUrl(validatedUrl, mActivity);
                        initSessionAndLoadAppData(validatedUrl);
                    } catch (Exception e) {
                        Events.eventLoginScreen("connect_to_odoo_invalid_url");
                        DialogUtil.hideDialog(dialogMain);
                        AnalyticsUtil.shared().logError(
                                "TouchServerTask. Check url or init session error.", e);
                        Toast.makeText(mActivity, R.string.toast_invalid_url, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            protected void onCancelled(String newUrl) {
                super.onCancelled(newUrl);
                DialogUtil.hideDialog(dialogMain);
                Toast.makeText(mActivity, mErrorMessageResId, Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    /**
     * Stores the version info and continues to loadAppData. A server-side error reply (onFail)
     * still continues after hiding the dialog, while a transport failure stops with a toast of the
     * exception message or a default text.
     */
    private void loadServerVersion() {
        if (getActivity() == null) {
            return;
        }
        dialogMain.setTitle(R.string.progress_load_server_info);
        ErpService.getInstance().getAuthService().getServerVersion(new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpVersionInfo> data) {
                ErpService.getInstance().setVersionInfo(data.result);
                loadAppData();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Events.eventLoginScreen("version_info_unable_to_connect");
                DialogUtil.hideDialog(dialogMain);
                if (!isAdded()) {
                    return;
                }
                String errorText = getString(R.string.toast_invalid_url);
                if (error != null && error.getMessage() != null) {
                    errorText = error.getMessage();
                }
                Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(ErpBaseResponse data) {
                DialogUtil.hideDialog(dialogMain);
                loadAppData();
            }
        });
    }

    /**
     * The use_db_selector resource decides the path: without it the credentials screen opens with
     * an empty list; with it the list is fetched, and any failure falls back to the session's
     * database.
     */
    private void loadAppData() {
        if (!isAdded()) {
            DialogUtil.hideDialog(dialogMain);
            return;
        }
        boolean manyDatabases = getResources().getBoolean(R.bool.use_db_selector);
        if (!manyDatabases) {
            openLoginUserFragment(ErpPreference.getServerUrl(mActivity), new ArrayList<>());
            return;
        }

        dialogMain.setTitle(R.string.progress_load_server_info);
        ErpService.getInstance().getAuthService().getDatabaseList(new JsonResponseHandler<V7DatabaseListResponse>(true) {
            @Override
            public void onSuccess(V7DatabaseListResponse data) {
                openLoginUserFragment(ErpPreference.getServerUrl(mActivity), data.getDatabases());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                checkDBFromSession();
            }

            @Override
            public void onFail(ErpBaseResponse data) {
                checkDBFromSession();
            }
        });
    }

    /**
     * The list holds the session's database name when it is not empty, otherwise it stays empty.
     */
    private void checkDBFromSession(){
        DialogUtil.hideDialog(dialogMain);
        String db = ErpService.getInstance().getSession().getDb();
        List<String> databases = new ArrayList<>();
        if (!ValueHelper.isEmpty(db)) {
            databases.add(db);
        }
        openLoginUserFragment(ErpPreference.getServerUrl(mActivity), databases);
    }

    /**
     * Fetches session info; a non-null result becomes the active session and the chain goes on to
     * the server version. A null result stops the chain and restores the field from the saved URL.
     */
    private void initSessionAndLoadAppData(final String url) {
        dialogMain.setTitle(R.string.progress_load_init_session);
        ErpService.getInstance().getAuthService().getSessionInfo(new JsonResponseHandler<ErpSessionInfoResponse>(true) {
            @Override
            public void onSuccess(ErpSessionInfoResponse data) {
                if(data.getResult() != null) {
                    ErpService.getInstance().setSession(new ErpSession(data.getResult()));
                    loadServerVersion();
                } else {
                    DialogUtil.hideDialog(dialogMain);
                    mInputServerUrl.setText(ErpPreference.getServerUrl(getActivity()));
                }
            }

            // This low-level overload only hides the dialog after the default handling; the
            // branching is in the Throwable/String overload below.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtil.hideDialog(dialogMain);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtil.hideDialog(dialogMain);
                // Order matters: 500 and 404 mean the server answered, so loading continues; the
                // certificate offer is checked next; 401 must come before the IOException test
                // because Apache's HttpResponseException is itself an IOException and would
                // otherwise end as a plain toast.
                if(error instanceof HttpResponseException && (((HttpResponseException) error).getStatusCode() == 500 || ((HttpResponseException) error).getStatusCode() == 404)) {
                    loadServerVersion();
                } else if (InsecureConnection.shouldOfferConnectAnyway(
                        error, ErpPreference.getIgnoreSSL(mActivity))) {
                    dialogWarningCertificates(url);
                } else if(error instanceof HttpResponseException && ((HttpResponseException) error).getStatusCode() == 401){
                    dialogBasicAuth(url);
                } else if(error instanceof IOException){
                    Events.eventLoginScreen("session_info_unable_to_connect");
                    String errorText = getString(R.string.toast_invalid_url);
                    if (error != null && error.getMessage() != null) {
                        errorText = error.getMessage();
                    }
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
                } else if (error instanceof JsonSyntaxException || error instanceof JsonIOException) {
                    Events.eventLoginScreen("session_info_bad_response");
                    String errorText = getString(R.string.bad_server_response);
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
                } else
                    // All other error can be anything, so just go further and try to load something
                    loadServerVersion();
            }

            @Override
            public void onFail(ErpBaseResponse data) {
                // On error, retry loading the server version and then the databases
                loadServerVersion();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }, true);
    }

    private void dialogBasicAuth(final String url) {
        Events.eventLoginScreen("basic_auth_dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.label_authorization);

        final EditText inputLogin = new EditText(mActivity);
        final EditText inputPass = new EditText(mActivity);

        inputLogin.setHint(R.string.label_login);
        inputLogin.setSingleLine();
        inputPass.setHint(R.string.label_lu_password_hint);
        inputPass.setSingleLine();
        inputPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        try {
            String basicAuth = ErpPreference.getBasicAuth(mActivity);
            String lastUrl = ErpPreference.getServerUrl(mActivity);
            if (basicAuth != null) {
                String[] parts = basicAuth.split(" : ");
                if (parts[0] != null && parts[0].equals(lastUrl)) {
                    inputLogin.setText(parts[1]);
                    inputPass.setText(parts[2]);
                }
            }
        } catch (Exception ignored) {
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        inputLogin.setLayoutParams(lp);
        inputPass.setLayoutParams(lp);

        LinearLayout ll = new LinearLayout(mActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(25, 10, 25, 10);
        ll.addView(inputLogin);
        ll.addView(inputPass);

        builder.setView(ll);
        // Null listener here; the real one is attached after show() through getButton, so empty
        // fields show a toast while the dialog stays open instead of being closed automatically.
        builder.setPositiveButton(R.string.label_login, null);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            Events.eventLoginScreen("basic_auth_dialog_login");
            String username = inputLogin.getText().toString();
            String password = inputPass.getText().toString();

            if (ValueHelper.isEmpty(password) || ValueHelper.isEmpty(username)) {
                Toast.makeText(mActivity, getString(R.string.toast_invalid_credentials), Toast.LENGTH_SHORT).show();
                return;
            }

            setBasicAuth(url, username, password);
            dialog.dismiss();
        });
    }

    /**
     * Connect anyway turns off certificate checks in the service for this run, saves the choice
     * for later starts, retries the session with the same URL and shows a notification.
     */
    private void dialogWarningCertificates(final String url) {
        Events.eventLoginScreen("insecure_connection_dialog");
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.insecure_connection)
                .setMessage(R.string.insecure_connection_mess)
                .setOkAction(R.string.connect_anyway, () -> {
                    Events.eventLoginScreen("insecure_connection_dialog_connect_anyway");
                    ErpService.getInstance().setIgnoreCertificates(true);
                    ErpPreference.setIgnoreSSL(mActivity, true); // for next starts application
                    initSessionAndLoadAppData(url);
                    NotificationUtil.showBadCertinfiactes(mActivity);
                }).show();
    }

    /**
     * Applies the credentials to the service, saves them with the URL, then restarts the whole
     * flow from startLogin, which reads the URL field again.
     */
    private void setBasicAuth(String url, String username, String password) {
        ErpService.getInstance().setBasicAuth(username, password);
        ErpPreference.setBasicAuth(mActivity, url, username, password);
        startLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the progress dialog even when detached, then replaces this fragment with the
     * credentials screen carrying the URL and database list; the back stack entry lets Back return
     * here.
     */
    private void openLoginUserFragment(String url, List<String> dbList) {
        DialogUtil.hideDialog(dialogMain);
        if (!isAdded()) {
            return;
        }
        getParentFragmentManager().beginTransaction()
                .replace(getId(), LoginUserCredentialsFragment.newInstance(url, dbList))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
