/*
 * Switches the app's ERP user session: it tears down everything held for the previous user and
 * logs in again with a stored account. A login first runs the session cleanup on a single
 * background thread and gets the result back on the main thread. It then requests the server's
 * /web/login page, hands off to AuthTask, and on success runs a permission check and a fields
 * check before opening the home screen. Static flags stop two logins, or two logouts, from
 * overlapping. A generation counter lets pending callbacks see that a newer login, logout or reset
 * has replaced them.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.annimon.stream.function.Consumer;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.VentorApplication;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.tasks.AuthTask;
import com.bririzo.merp.remote.tasks.CheckFieldsTask;
import com.bririzo.merp.remote.tasks.CheckUserGroupTask;
import com.bririzo.merp.ui.SplashActivity;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.remote.CacheService;
import com.bririzo.merp.ui.warehouse.remote.WarehouseOperationsCache;
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheService;
import com.bririzo.merp.ui.warehouse.remote.cache.SaleOrdersCacheService;
import com.bririzo.merp.ui.warehouse.repositories.BaseRepositoryImp;
import com.bririzo.merp.ui.warehouse.scan.cache.camera.ScanResultCacheProvider;
import com.bririzo.merp.ui.warehouse.scan.cache.ii.InstantInventorySnapshotCacheProvider;
import com.bririzo.merp.ui.warehouse.util.DecimalPrecisionProvider;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.analytics.AnalyticsProvider;
import com.bririzo.merp.util.analytics.AnalyticsRouter;
import com.bririzo.merp.util.cache.CacheCleanupManagerImpl;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class LoadHelper {

    /**
     * With a single thread, cleanups queued by logout and login run one after another and never at
     * the same time.
     */
    private static final ExecutorService SESSION_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Cleanup results are posted here because the callbacks show dialogs and toasts and start
     * activities.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set by loadUser and cleared only by finishLogin or resetLoginGuard; while it is set, any
     * further loadUser call is ignored.
     */
    private static final AtomicBoolean LOGIN_IN_PROGRESS = new AtomicBoolean();
    private static final AtomicBoolean LOGOUT_STARTED = new AtomicBoolean();
    /**
     * Each login start, logout and reset increments this counter, and a login compares it with the
     * value it captured. Example: loadUser captures 3, then a logout raises it to 4, so the login
     * callbacks see 4 != 3 and stop.
     */
    private static final AtomicInteger LOGIN_GENERATION = new AtomicInteger();

    /**
     * Returns true only when there is an active network and it reports itself as connected; the
     * system service is cast and used without a null check.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Requests /web/login with the database as the "db" query parameter. A successful response
     * passes the credentials and the listener on to AuthTask, and a failed request calls onFail
     * directly.
     */
    private static void load(final Context context, final String server, final String database, final String username, final String password, final LoadListener listener) {
        final Map<String, String> params = Collections.singletonMap("db", database);
        ErpService.getInstance().getDataService().getRequest(server, "/web/login", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                new AuthTask(context, server, database, username, password, listener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFail();
            }
        }, true);
    }

    /**
     * Runs synchronously on the caller's thread and returns true only if every step finished
     * without throwing; cleanSessionAsync is the off-main-thread entry point.
     */
    public static boolean cleanSession(Context context) {
        Logger.d("mERP", "Perform logout.");
        // Each step is isolated: a failure in one step does not skip the later ones.
        boolean clean = true;
        // The non-short-circuit &= still calls step even after an earlier step has made clean
        // false.
        clean &= step("odoo15Access", () -> {
            for (String group : LoginUserCredentialsFragment.GROUPS_V15) {
                ErpPreference.removeOdoo15Preference(context, group);
            }
            ErpPreference.setOdoo15Access(context, "ir.model.data", false);
            ErpPreference.setOdoo15Access(context, "ir.model.fields", false);
            ErpPreference.setAccessWriteProduct(context, false);
        });
        clean &= step("cancelRequests", () -> ErpService.getInstance().cancelRequests());
        clean &= step("userPreferences", () -> {
            ErpPreference.setActiveUserHash(context, null);
            ErpPreference.resetFavoriteFilter(context);
            ErpPreference.resetFavoriteFilterPackaging(context);
            ErpPreference.resetFavoriteFilterCheckingMode(context);
            ErpPreference.resetVentorSetting(context);
            ErpPreference.resetWorkstations(context);
        });
        clean &= step("memoryCaches", () -> {
            BaseRepositoryImp.cleanCache();
            WarehouseOperationsCache.clearCache();
            BatchCacheService.clearCache();
            CacheService.clearAll();
            ScanResultCacheProvider.clear();
            InstantInventorySnapshotCacheProvider.clear();
        });
        clean &= step("erpSession", () -> ErpService.getInstance().cleanSession());
        clean &= step("dbCache", () -> CacheDataHelper.getInstance().cleanCache());
        clean &= step("saleOrdersCache", SaleOrdersCacheService::clearCache);
        clean &= step("syncConfig", () -> ErpPreference.resetSyncConfig(context));
        // Only when certificate checks are being ignored does this reset both the stored
        // preference and the live service setting.
        clean &= step("ssl", () -> {
            boolean ignoreCerts = ErpPreference.getIgnoreSSL(context);
            if (ignoreCerts) {
                ErpPreference.setIgnoreSSL(context, false);
                ErpService.getInstance().setIgnoreCertificates(false);
            }
        });
        clean &= step("providers", () -> {
            FieldsProvider.getInstance().clear();
            DecimalPrecisionProvider.reset();
            DateTimeFormatStore.INSTANCE.clear(context);
            AnalyticsProvider.INSTANCE.getRouter().setUserId(null);
            ((VentorApplication) context.getApplicationContext()).getSentryInitializer().clearPostLoginTags();
        });
        // The report directory cleanup runs asynchronously, so success here only means it was
        // started without throwing.
        clean &= step("reportDirs", () -> cleanAllReportDirAsync(context));
        return clean;
    }

    /**
     * Catches Exception but not Error, logs it, reports it under a name specific to the step, and
     * returns false so cleanSession can include the failure in its result.
     */
    private static boolean step(String name, Runnable runnable) {
        try {
            runnable.run();
            return true;
        } catch (Exception e) {
            Logger.e("mERP", "cleanSession step failed: " + name, e);
            AnalyticsUtil.shared().logError("LoadHelper.cleanSession." + name, e);
            return false;
        }
    }

    /**
     * The queued job holds the application context rather than the one passed in. The callback may
     * be null, and if given it receives the result on the main thread. The outer catch turns
     * anything thrown outside the individual steps into a false result.
     */
    public static void cleanSessionAsync(Context context, Consumer<Boolean> callback) {
        Context appContext = context.getApplicationContext();
        SESSION_EXECUTOR.execute(() -> {
            boolean success;
            try {
                success = cleanSession(appContext);
            } catch (Exception e) {
                Logger.e("mERP", "cleanSession failed", e);
                AnalyticsUtil.shared().logError("LoadHelper.cleanSessionAsync. cleanSession error.", e);
                success = false;
            }

            if (callback != null) {
                // Copies success into a final local so the posted lambda can capture it.
                boolean result = success;
                MAIN_HANDLER.post(() -> callback.accept(result));
            }
        });
    }

    /**
     * Builds the cleanup manager from the default shared preferences, the current SDK level and
     * the system clock, then starts the cleanup.
     */
    private static void cleanAllReportDirAsync(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        CacheCleanupManagerImpl cacheCleanupManager = new CacheCleanupManagerImpl(
                context,
                sharedPreferences,
                Build.VERSION.SDK_INT,
                System::currentTimeMillis
        );

        cacheCleanupManager.cleanAllReportDirsAsync();
    }

    /**
     * The generation is bumped before the guard check, so a login in flight is marked obsolete
     * even if this logout request is then dropped as a duplicate. The guard is released and the
     * splash screen opened whether or not the cleanup succeeded.
     */
    public static void cleanSessionAndLogout(Context context) {
        LOGIN_GENERATION.incrementAndGet();
        if (!LOGOUT_STARTED.compareAndSet(false, true)) {
            Logger.d("mERP", "Logout is already in progress, ignore repeated request.");
            return;
        }

        cleanSessionAsync(context, success -> {
            LOGOUT_STARTED.set(false);
            openClearSplash(context);
        });
    }

    /**
     * The clear-task flags leave the splash screen as the only activity in the task, and NEW_TASK
     * lets a non-Activity context start it.
     */
    public static void openClearSplash(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openClearHomeScreen(Context context) {
        Intent intent = new Intent(context, WarehouseHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The order is: take the guard, start a new generation, show the progress dialog, clean the
     * old session, then log in. Each path that ends the attempt calls finishLogin, and onError
     * receives the status code from onFailAccess.
     */
    public static void loadUser(Context context, UserAccountEntity item, Consumer<Integer> onError) {
        if (!LOGIN_IN_PROGRESS.compareAndSet(false, true)) {
            Logger.d("mERP", "Login is already in progress, ignore repeated request.");
            return;
        }

        int generation = LOGIN_GENERATION.incrementAndGet();
        ProgressDialog mDialog = DialogUtil.showProgress(R.string.progress_authorization, context);
        cleanSessionAsync(context, success -> {
            // A login that has been replaced, or whose activity is finishing or destroyed, only
            // closes its dialog and releases the guard, with no toast.
            if (isLoginObsolete(generation) || isDeadContext(context)) {
                finishLogin(mDialog);
                return;
            }

            if (!success) {
                Logger.e("mERP", "Session cleanup failed, abort login.");
                finishLogin(mDialog);
                Toast.makeText(context, R.string.toast_unable_to_login, Toast.LENGTH_LONG).show();
                return;
            }

            loadUserAfterCleanup(context, item, mDialog, generation, onError);
        });
    }

    /**
     * Every path that ends a login must call this, or later loadUser calls stay blocked until
     * resetLoginGuard is called.
     */
    private static void finishLogin(ProgressDialog mDialog) {
        DialogUtil.hideDialog(mDialog);
        LOGIN_IN_PROGRESS.set(false);
    }

    private static boolean isLoginObsolete(int generation) {
        return LOGIN_GENERATION.get() != generation;
    }

    /**
     * Bumping the generation makes the pending callbacks of the current login give up, and
     * clearing the flag lets a new login start at once.
     */
    public static void resetLoginGuard() {
        LOGIN_GENERATION.incrementAndGet();
        LOGIN_IN_PROGRESS.set(false);
    }

    /**
     * A context that is not an Activity is never treated as dead.
     */
    private static boolean isDeadContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    private static void loadUserAfterCleanup(Context context, UserAccountEntity item, ProgressDialog mDialog, int generation, Consumer<Integer> onError) {

        load(context, item.getServerUri(), item.getDatabase(), item.getUserName(), item.getPassword(), new LoadListener() {
            @Override
            public void onSuccess() {
                if (isLoginObsolete(generation)) {
                    finishLogin(mDialog);
                    return;
                }

                DialogUtil.setMessage(context, mDialog, R.string.progress_check_permission);
                // Each check sets its own flag, and whichever check finishes second sees both
                // flags true and runs prepareHomeScreen. Before v15 the group check is skipped and
                // its flag is set at once, so only the fields check gates navigation.
                AtomicBoolean userCheckResult = new AtomicBoolean();
                AtomicBoolean fieldsCheckResult = new AtomicBoolean();
                AnalyticsRouter analyticsRouter = AnalyticsProvider.INSTANCE.getRouter();
                ErpSession session = ErpService.getInstance().getSession();
                Context appContext = context.getApplicationContext();
                // The dialog and guard are released before the obsolete check, so they are freed
                // even when navigation is skipped.
                Runnable prepareHomeScreen = () -> {
                    finishLogin(mDialog);
                    if (isLoginObsolete(generation)) {
                        return;
                    }
                    analyticsRouter.bindUserSession(session.getUserId(), appContext);
                    openClearHomeScreen(context);
                };
                if (ErpService.getInstance().isV15AndHigher()) {
                    new CheckUserGroupTask(appContext, LoginUserCredentialsFragment.GROUPS_V15) {
                        @Override
                        protected void onPostExecute(Map<String, Boolean> result) {
                            // The group results are stored before the fields flag is checked, so
                            // they are saved even if the fields check is still running.
                            ErpPreference.setOdoo15Preferences(context, result);
                            userCheckResult.set(true);
                            if (userCheckResult.get() && fieldsCheckResult.get()) {
                                prepareHomeScreen.run();
                            }
                        }
                    }.execute();
                } else {
                    userCheckResult.set(true);
                }
                new CheckFieldsTask(session, appContext) {
                    @Override
                    protected void onPostExecute(String fieldsHash) {
                        fieldsCheckResult.set(true);
                        // The user is stored with the hash returned by the fields check.
                        UserService.storeUser(context,
                                item.getUserName(), item.getPassword(), item.getDatabase(), fieldsHash);

                        if (userCheckResult.get() && fieldsCheckResult.get()) {
                            prepareHomeScreen.run();
                        }
                    }
                }.execute();

                // Runs as soon as both checks have been started, without waiting for them to
                // finish.
                applyPostLoginSentryTags(context);
            }

            @Override
            public void onFail() {
                finishLogin(mDialog);
                Toast.makeText(context, R.string.toast_unable_to_login, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailAccess(int statusCode) {
                finishLogin(mDialog);

                onError.accept(statusCode);
            }
        });
    }

    /**
     * Tags are built from the stored customer and license IDs and from the current session's
     * server series, user name and login.
     */
    public static void applyPostLoginSentryTags(Context context) {
        ((VentorApplication) context.getApplicationContext()).getSentryInitializer().applyPostLoginTags(
                ErpPreference.getCustomerId(context),
                ErpPreference.getLicenseId(context),
                ErpService.getInstance().getVersionInfoSilent().getServerSerie(),
                ErpService.getInstance().getSession().getNameUser(),
                ErpService.getInstance().getSession().getLogin());
    }

    /**
     * Callback set for load: onSuccess continues the login, onFail covers a failed request, and
     * onFailAccess carries a status code that loadUserAfterCleanup passes to onError.
     */
    public interface LoadListener {
        void onSuccess();

        void onFail();

        void onFailAccess(int statusCode);
    }

}
