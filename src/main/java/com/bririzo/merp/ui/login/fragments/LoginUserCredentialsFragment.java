/*
 * Collects a database, username and password, or a Google sign-in, and logs the user into the
 * server. On start it fills the fields from the stored account or from the one-shot static
 * overrides. It then fetches the server's login page to find a Google provider link, which decides
 * whether the Google button is shown. Both login paths give an AuthTask a listener from
 * getLoadListener. On success that listener runs a group check on newer servers and a field check,
 * and it opens the home screen only after both have reported.
 */
package com.bririzo.merp.ui.login.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpAuthService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.tasks.AuthTask;
import com.bririzo.merp.remote.tasks.CheckFieldsTask;
import com.bririzo.merp.remote.tasks.CheckUserGroupTask;
import com.bririzo.merp.ui.login.google.GoogleLoginWebView;
import com.bririzo.merp.ui.login.google.LoginGoogleResponse;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.util.DialogUtilKt;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ContextExtensionsKt;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.analytics.AnalyticsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LoginUserCredentialsFragment extends BaseFragment {
    private static final String EXTRA_SERVER_URL = "LoginUserCredentialsFragment.EXTRA_SERVER_URL";
    private static final String EXTRA_DATABASES = "LoginUserCredentialsFragment.EXTRA_DATABASES";

    private EditText mInputUsername;
    private EditText mInputPassword;
    private EditText mFakeSpinnerHeader;
    private Button btnLogin;
    private TextView signInWithGoogle;
    /**
     * Databases offered by the server. When the list is empty the header becomes a free-text
     * field; with one entry the header is hidden and preset.
     */
    private List<String> mDatabases;
    String mServerUrl;
    private String googleAuthUri;
    /**
     * One-shot login and database overrides. They replace the stored account values in
     * onActivityCreated only when both are non-null, and are then reset to null.
     */
    public static String sLogin;
    public static String sDatabase;

    public static LoginUserCredentialsFragment newInstance(String serverUrl, List<String> databases) {
        LoginUserCredentialsFragment fragment = new LoginUserCredentialsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SERVER_URL, serverUrl);
        // The list is copied into an ArrayList because the Bundle stores string lists only as
        // ArrayList.
        args.putStringArrayList(EXTRA_DATABASES, new ArrayList<>(databases));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        mServerUrl = getArguments().getString(EXTRA_SERVER_URL);
        mDatabases = getArguments().getStringArrayList(EXTRA_DATABASES);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_user, container, false);

        mInputUsername = view.findViewById(R.id.input_lu_username);
        mInputPassword = view.findViewById(R.id.input_lu_password);
        btnLogin = view.findViewById(R.id.btn_lu_login);
        mFakeSpinnerHeader = view.findViewById(R.id.fakeSpinnerHeader);
        signInWithGoogle = view.findViewById(R.id.btn_login_google);
        signInWithGoogle.setOnClickListener(v -> signInGoogle());
        btnLogin.setOnClickListener(getOnLoginClickListener());
        ImageView visibilityIcon = view.findViewById(R.id.ic_visibility_password);
        visibilityIcon.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.ic_visibility_black_24dp));
        visibilityIcon.setOnClickListener(v -> {
            if (mInputPassword != null) {
                // Toggles between the visible-password and hidden-password input types by
                // comparing against the exact visible combination, and swaps the eye icon to
                // match.
                if (mInputPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    visibilityIcon.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.ic_visibility_off_black_24dp));
                } else {
                    mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    visibilityIcon.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.ic_visibility_black_24dp));
                }
                // Moves the cursor back to the end of the text, because changing the input type
                // can reposition it.
                mInputPassword.setSelection(mInputPassword.getText().length());
            }
        });

        mInputPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnLogin.callOnClick();
            }
            // Returns true for every editor action, so all actions are consumed, not just DONE.
            return true;
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsUtil.shared().setOdooVersionCrashlyticsKey();
        // With no database list the header turns into an editable text field for typing a database
        // name, and its compound drawables are cleared.
        if (ValueHelper.isEmpty(mDatabases)) {
            mFakeSpinnerHeader.setFocusableInTouchMode(true);
            mFakeSpinnerHeader.setCursorVisible(true);
            mFakeSpinnerHeader.setCompoundDrawables(null, null, null, null);
        } else {
            mFakeSpinnerHeader.setFocusable(false);
            mFakeSpinnerHeader.setFocusableInTouchMode(false);
            mFakeSpinnerHeader.setCursorVisible(false);
            // A single database is preset and hidden, so the login uses it without a choice.
            // Example: a list of ["prod"] sets the header text to "prod".
            if (mDatabases.size() == 1) {
                mFakeSpinnerHeader.setVisibility(View.GONE);
                mFakeSpinnerHeader.setText(mDatabases.get(0));
            }
            mFakeSpinnerHeader.setOnClickListener(view -> {
                Events.eventLoginScreen("choose_database_popup");
                PopupMenu databases = new PopupMenu(mActivity, mFakeSpinnerHeader);
                databases.setOnMenuItemClickListener(menuItem -> {
                    Events.eventLoginScreen("choose_database_popup_selected");
                    mFakeSpinnerHeader.setText(menuItem.getTitle());
                    // The Google link is reloaded because the login page is requested with the
                    // selected database as the db parameter.
                    getGoogleAuthUrl();
                    return false;
                });
                for (String database : mDatabases) {
                    databases.getMenu().add(database);
                }
                databases.show();
            });
        }

        UserAccountEntity userAccount = UserService.getUserAccount(getActivity());
        String databaseUser = null;
        if (userAccount != null) {
            databaseUser = userAccount.getDatabase();
        }
        // The stored database is applied only if it is one of the offered names. If indexOf
        // returns -1, the header keeps whatever text it already had.
        if (databaseUser != null) {
            int indexDatabase = mDatabases.indexOf(databaseUser);
            if (indexDatabase >= 0) {
                mFakeSpinnerHeader.setText(mDatabases.get(indexDatabase));
            }
        }
        mInputUsername.setText(userAccount != null ? userAccount.getUserName() : null);
        mInputPassword.setText(userAccount != null ? userAccount.getPassword() : null);
        // These overrides win over the stored account, but only the username is overridden. The
        // password field keeps the stored account's password.
        if (sDatabase != null && sLogin != null) {
            mInputUsername.setText(sLogin);
            mFakeSpinnerHeader.setText(sDatabase);
            sLogin = null;
            sDatabase = null;
        }
        // Runs after the header text is final, so the Google link lookup uses the chosen database.
        getGoogleAuthUrl();
    }

    /**
     * Shows a progress dialog and hides it on either outcome. Success shows the Google button and
     * caches the provider link for signInGoogle; failure hides the button.
     */
    private void getGoogleAuthUrl() {
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
        loadGoogleAuthData(googleAuthUri -> {
            DialogUtil.hideDialog(progress);
            signInWithGoogle.setVisibility(View.VISIBLE);
            this.googleAuthUri = googleAuthUri;
        }, () -> {
            DialogUtil.hideDialog(progress);
            signInWithGoogle.setVisibility(View.GONE);
        });
    }

    private void loadGoogleAuthData(Consumer<String> onSuccess, Runnable onFailure) {
        Map<String, String> params = new HashMap<>();
        // The db parameter is sent only when the header has text; otherwise the login page is
        // requested without it.
        if (!ValueHelper.isEmpty(mFakeSpinnerHeader.getText())) {
            params.put("db", mFakeSpinnerHeader.getText().toString().trim());
        }

        ErpService.getInstance()
                .getDataService()
                .getRequest("/web/login", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data) {
                        // Parses the login page HTML, takes every href under the OAuth providers
                        // block, and passes the first one containing "google" to onSuccess.
                        // Example: hrefs ["x", "y-google", "z-google"] give "y-google". If no href
                        // matches, onFailure runs.
                        Stream.of(Jsoup.parse(data)
                                        .select("div.o_auth_oauth_providers")
                                        .select("a[href]")
                                        .eachAttr("href"))
                                .findIndexed((index, href) ->
                                        href.contains("google")
                                )
                                .map(IntPair::getSecond)
                                .ifPresentOrElse(onSuccess, onFailure);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String data,  Throwable error) {
                        // Any HTTP failure is treated the same as a page without a Google link, so
                        // the button is hidden.
                        onFailure.run();
                    }
                });
    }

    private void loginWithGoogle(String token, String state, String scope) {
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("state", state);
        loginParams.put("access_token", token);
        loginParams.put("scope", scope);
        // The database is read when the token login starts, not when the Google flow was opened.
        String database = mFakeSpinnerHeader.getText().toString().trim();

        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading);
        //noinspection CharsetObjectCanBeUsed
        ErpService.getInstance().getDataService().getRequest("/auth_oauth/signin", loginParams,
                new TextHttpResponseHandler("UTF-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data) {
                        Document document = Jsoup.parse(data);
                        // TOTP is detected first from the og:url meta tag, whose content must
                        // contain "login/totp". Only if that tag is absent does it fall back to
                        // looking for a required totp_token input.
                        Boolean isTotpEnabled = document.select("meta[property=og:url]").stream()
                                .findFirst()
                                .map(element -> element.attr("content").contains("login/totp"))
                                .orElseGet(() ->
                                        document.selectFirst("input[id=totp_token][required=required]") != null
                                );

                        // Session info is extracted from the sign-in response HTML. The listener
                        // gets null credentials and needStoreUser false, so this path never calls
                        // UserService.storeUser.
                        new AuthTask(mActivity, mServerUrl, database,
                                ErpAuthService.getSessionInfoGoogle(data), true, isTotpEnabled,
                                getLoadListener(null, null, database, false)
                        );
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String data, Throwable error) {
                        // Failure is only logged, and no message is shown to the user.
                        Logger.d("mERP", "error");
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after either success or failure, so the progress dialog is
                        // always dismissed.
                        DialogUtil.hideDialog(progress);
                    }
                }
        );
    }

    /**
     * Replaces the content with a web sign-in screen for the cached provider link. The transaction
     * goes on the back stack and commits even if state is already saved.
     */
    private void signInGoogle() {
        Events.eventLoginScreen("login_with_google");
        getParentFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.id_content,
                        LoginGoogleFragment.newInstance(
                                googleAuthUri,
                                new GoogleLoginWebView.Listener() {
                                    @Override
                                    public void onResult(LoginGoogleResponse response) {
                                        Events.eventLoginScreen("login_with_google_success");
                                        // The sign-in screen is popped before the token login
                                        // starts, so the credentials screen is back in place while
                                        // the login runs.
                                        popFragment();
                                        loginWithGoogle(response.getAccessToken(), response.getState(), response.getScope());
                                    }

                                    @Override
                                    public void onFailure() {
                                        popFragment();
                                    }
                                }
                        )
                )
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private View.OnClickListener getOnLoginClickListener() {
        return view -> {
            Events.eventLoginScreen("click_login");
            // Network availability is checked before any field validation, so an offline tap
            // reports only the connection problem.
            if (!LoadHelper.isNetworkAvailable(mActivity)) {
                Events.eventLoginScreen("click_login_no_internet");
                ContextExtensionsKt.showSnackbar(mActivity, getString(R.string.toast_no_internet_connection));
                return;
            }

            AnalyticsUtil.shared().logEvent("BEHAVIOR", "Login", "Credentials login");
            // All three values are trimmed, including the password, so " pw " is sent as "pw".
            String database = mFakeSpinnerHeader.getText().toString().trim();
            String username = mInputUsername.getText().toString().trim();
            String password = mInputPassword.getText().toString().trim();

            // Fields are validated in the order database, username, password. The first empty one
            // shows its toast and stops the login.
            if (ValueHelper.isEmpty(database)) {
                Events.eventLoginScreen("click_login_no_database");
                Toast.makeText(mActivity, R.string.toast_select_or_type_db, Toast.LENGTH_SHORT).show();
                return;
            }

            if (ValueHelper.isEmpty(username)) {
                Events.eventLoginScreen("click_login_no_username");
                Toast.makeText(mActivity, R.string.toast_enter_username, Toast.LENGTH_SHORT).show();
                return;
            }
            if (ValueHelper.isEmpty(password)) {
                Events.eventLoginScreen("click_login_no_password");
                Toast.makeText(mActivity, R.string.toast_enter_password, Toast.LENGTH_SHORT).show();
                return;
            }

            hideKeyboard(null);
            // The listener stores the account after a successful login, because needStoreUser is
            // true here.
            new AuthTask(mActivity, mServerUrl, database, username, password,
                    getLoadListener(username, password, database, true));
        };
    }

    /**
     * Group names checked by CheckUserGroupTask on newer servers. The resulting name-to-boolean
     * map is saved through ErpPreference.setOdoo15Preferences.
     */
    public static final String[] GROUPS_V15 = {
            "product.group_stock_packaging",
            "product_expiry.group_expiry_date_on_delivery_slip",
            "stock.group_production_lot",
            "stock.group_tracking_lot",
            "stock.group_tracking_owner",
            "stock.group_stock_picking_batch",
            "ventor_base.merp_external_management",
            "ventor_base.merp_inventory_allow_ready_state",
            "ventor_base.merp_menu_allow_changing_settings",
            "ventor_base.merp_menu_allow_update_product_on_hand",
            "ventor_base.merp_menu_create_purchase_order",
            "ventor_base.merp_menu_create_sales_order",
            "ventor_base.merp_menu_info",
            "ventor_base.merp_menu_instant_inventory",
            "ventor_base.merp_menu_instant_move",
            "ventor_base.merp_menu_inventory_adjustments",
            "ventor_base.merp_menu_manufacturing",
            "ventor_base.merp_menu_picking_wave",
            "ventor_base.merp_cluster_picking_menu",
            "ventor_base.merp_menu_warehouse_operations",
            "ventor_base.merp_package_management",
            "ventor_base.merp_picking_wave_allow_done",
            "ventor_base.merp_putaway",
            "mrp.group_mrp_manager",
            "mrp.group_mrp_user",
            "product_expiry.group_expiry_date_on_delivery_slip",
            "purchase.group_purchase_manager",
            "purchase.group_purchase_user",
            "sales_team.group_sale_manager",
            "sales_team.group_sale_salesman",
            "sales_team.group_sale_salesman_all_leads",
            "stock.group_stock_manager",
            "hr.group_hr_manager",
            "hr.group_hr_user",
            "stock.group_stock_user"
    };

    /**
     * @param username      String | Username
     * @param password      String | Password
     * @param database      String | Database Name
     * @param needStoreUser boolean | true if we want to store user in local database
     * @return User Load Listener
     */
    @NonNull
    final LoadHelper.LoadListener getLoadListener(String username, String password, String database, boolean needStoreUser) {
        // All three callbacks share the database and credentials captured when the listener was
        // built.
        return new LoadHelper.LoadListener() {
            @Override
            public void onSuccess() {
                Context context = getContext();
                // A null context means the fragment is no longer attached, so nothing runs.
                if (context == null) {
                    return;
                }
                ProgressDialog mDialog = DialogUtil.showProgress(R.string.progress_check_permission, requireContext());
                // These two flags act as a join: the home screen opens only when both are true.
                // Whichever task reports second finds both flags set and finishes the login.
                AtomicBoolean v15OrHigher = new AtomicBoolean();
                AtomicBoolean v15IsComplete = new AtomicBoolean();
                // Example on a newer server: if CheckFieldsTask reports first, it sets its flag
                // but the other is still false, so nothing happens. CheckUserGroupTask then sets
                // the remaining flag and opens the home screen.
                if (ErpService.getInstance().isV15AndHigher()) {
                    new CheckUserGroupTask(mActivity.getApplicationContext(), GROUPS_V15) {
                        @Override
                        protected void onPostExecute(Map<String, Boolean> result) {
                            Context context = LoginUserCredentialsFragment.this.getContext();
                            if (context == null) {
                                return;
                            }
                            // The group results are saved before the flags are checked, so
                            // preferences are written even when the field check has not reported
                            // yet.
                            ErpPreference.setOdoo15Preferences(LoginUserCredentialsFragment.this.requireContext(), result);
                            v15OrHigher.set(true);
                            if (v15OrHigher.get() && v15IsComplete.get()) {
                                AnalyticsProvider.INSTANCE.getRouter().bindUserSession(ErpService.getInstance().getSession().getUserId(),
                                        requireActivity().getApplicationContext());
                                Events.eventLoginScreen("login_successful");
                                LoadHelper.openClearHomeScreen(mActivity);
                                mActivity.finish();
                                // The permission progress dialog is hidden only in the block that
                                // opens the home screen.
                                DialogUtil.hideDialog(mDialog);
                            }
                        }
                    }.execute();
                } else {
                    // Older servers skip the group check, so the field check alone decides when
                    // login finishes.
                    v15OrHigher.set(true);
                }
                new CheckFieldsTask(ErpService.getInstance().getSession(), mActivity.getApplicationContext()) {
                    @Override
                    protected void onPostExecute(String companyInfo) {
                        v15IsComplete.set(true);
                        // The user is stored before the attachment check, so storing happens even
                        // if the fragment has already detached.
                        if (needStoreUser) {
                            UserService.storeUser(mActivity, username, password, database, companyInfo);
                        }
                        if (LoginUserCredentialsFragment.this.getContext() == null) {
                            return;
                        }
                        // Same completion block as in the group task. Either task can finish the
                        // login, depending on which reports last.
                        if (v15OrHigher.get() && v15IsComplete.get()) {
                            AnalyticsProvider.INSTANCE.getRouter().bindUserSession(ErpService.getInstance().getSession().getUserId(),
                                    requireActivity().getApplicationContext());
                            Events.eventLoginScreen("login_successful");
                            LoadHelper.openClearHomeScreen(mActivity);
                            mActivity.finish();
                            DialogUtil.hideDialog(mDialog);
                        }
                    }
                }.execute();
            }

            @Override
            public void onFail() {
                // Only a toast is shown. The login fields keep their values, so the user can
                // retry.
                Events.eventLoginScreen("login_fail");
                Toast.makeText(mActivity, R.string.toast_unable_to_login, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailAccess(int userId) {
                // The user id is not used; an access error dialog is shown with a callback that
                // does nothing.
                DialogUtilKt.showUserAccessErrorDialog(mActivity, () -> null);
            }
        };
    }
}
