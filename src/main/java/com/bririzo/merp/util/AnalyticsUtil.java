/*
 * Keeps one shared instance that ties Firebase Analytics and Crashlytics to a stored user consent
 * flag, writes log and error records, and catches uncaught exceptions. init must run first: it
 * stores the context used for the preference reads, gets the FirebaseAnalytics instance that
 * enableFabric switches on, and installs itself as the default uncaught-exception handler while
 * keeping the previous one. askToUseAnalytics reads the stored consent or asks for it, then sets
 * the Firebase collection flags and the AnalyticsRouter to match. The server version, read through
 * ErpService, is added to crash reports and router user properties when it can be resolved.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.analytics.AnalyticsProvider;
import com.bririzo.merp.util.analytics.AnalyticsRouter;

public class AnalyticsUtil implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly and shared through shared(), so its fields stay null until some caller runs
     * init.
     */
    private static final AnalyticsUtil SHARED_INSTANCE = new AnalyticsUtil();

    public static final String ACTION_LOGIN = "Login";
    public static final String ACTION_LOGOUT = "Logout";
    public static final String ACTION_VIEW_RECORD = "View Record";

    public static final String CATEGORY_API_ERROR = "API_ERROR";
    public static final String CATEGORY_EMDK = "EMDK";
    public static final String CATEGORY_BEHAVIOR = "BEHAVIOR";
    public static final String CATEGORY_UNHANDLED = "UNHANDLED_API";
    public static final String CATEGORY_PURCHASE = "PURCHASE";

    public static final String VENTOR_PRIVACY_POLICY_URL = "https://app-vendor.example/legal";
    public static final String VENTOR_URL = "https://vendor-site.example/about/?utm_source=merp&utm_medium=applink&utm_campaign=aboutmenu";

    /**
     * Set by init; the preference reads in isAnalyticsEnabled and askToUseAnalytics use it, so
     * init has to be called before them.
     */
    private Context mApplicationContext;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The handler that was installed before this one, kept so each uncaught exception can be
     * passed on after it is logged.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static AnalyticsUtil shared() {
        return SHARED_INSTANCE;
    }

    public void init(Context context) {
        this.mApplicationContext = context;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Makes this object the process-wide default handler; a second init call would capture
        // this same object as the previous handler, which uncaughtException checks for.
        setupUncaughtExceptionHandler();
    }

    public boolean isAnalyticsEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        // Returns false when the user has never answered, because false is the default.
        return prefs.getBoolean(getUseAnalyticsKey(), false);
    }

    /**
     * When a choice is already stored, its flags are applied again; the dialog is skipped only if
     * execRunnableAgreed is true, and otherwise the user is asked again and callback runs after
     * either answer.
     */
    public void askToUseAnalytics(Activity context, final Runnable callback, final boolean execRunnableAgreed) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        final String prefKey = AnalyticsUtil.getUseAnalyticsKey();
        if (prefs.contains(prefKey)) {
            if (prefs.getBoolean(prefKey, false)) {
                enableFabric();

                AnalyticsProvider.INSTANCE.getRouter().setAnalyticsEnabled(true);

            } else {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);

                AnalyticsProvider.INSTANCE.getRouter().setAnalyticsEnabled(false);
            }

            // With execRunnableAgreed false, the stored choice is applied but the dialog below
            // still opens.
            if (execRunnableAgreed) {
                callback.run();
                return;
            }
        }

        // Ask the user (again, if a choice was stored but the callback was not run)
        SpannableString s = new SpannableString(context.getString(R.string.message_use_firabase));
        // Turns web addresses, email addresses and phone numbers in the message into tappable
        // links.
        Linkify.addLinks(s, Linkify.ALL);

        // The agree label is wrapped in bold tags and the decline label is not; both are passed
        // unchanged to the dialog builder.
        final String yesButton = "<b>" + context.getString(R.string.gdpr_dialog_i_agree_button) + "</b>";
        final String noButton = context.getString(R.string.gdpr_dialog_no_thanks_button);

        DialogUtil.confirmDialog(context).setTitle(R.string.title_use_analytics)
                .setMessage(s)
                .setOkAction(yesButton, () -> {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads in this process see the choice right away.
                    prefs.edit().putBoolean(prefKey, true).apply();

                    enableFabric();

                    AnalyticsProvider.INSTANCE.getRouter().setAnalyticsEnabled(true);

                    callback.run();

                })
                .setNegativeAction(noButton, () -> {
                    // Declining stores false, switches off the Firebase collection flags and
                    // informs the router.
                    prefs.edit().putBoolean(prefKey, false).apply();

                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                    FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);

                    AnalyticsProvider.INSTANCE.getRouter().setAnalyticsEnabled(false);

                    callback.run();
                })
                .show();
    }

    /**
     * Switches on both collectors and then tags crash reports with the server version, so the key
     * is set each time consent is given or applied again.
     */
    private void enableFabric() {
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setOdooVersionCrashlyticsKey();
    }

    /**
     * Unlike setOdooVersionCrashlyticsKey, also sends the version and an edition property to the
     * analytics router.
     */
    public void setOdooVersionKey() {
        final ErpVersionInfo info = ErpService.getInstance().getVersionInfoSilent();

        final String version = resolveOdooVersion(info);
        // No version could be resolved, so no key or property is set.
        if (version == null) {
            return;
        }

        try {
            FirebaseCrashlytics.getInstance().setCustomKey(ODOO_VERSION_CRASHLYTICS_KEY, version);

            final AnalyticsRouter router = AnalyticsProvider.INSTANCE.getRouter();
            router.setUserProperty("odoo_version", version);

            final Object[] versionInfo = info.getServerVersionInfo();
            // Enterprise only when the version info array has exactly six entries and the sixth is
            // the string "e"; a five-entry array, or a sixth entry other than "e", gives
            // community.
            final boolean isEnterprise = versionInfo != null && versionInfo.length == 6 && "e".equals(versionInfo[5]);
            router.setUserProperty("odoo_type", isEnterprise ? "enterprise" : "community");

        } catch (Throwable t) {
            AnalyticsUtil.shared().logError("Error while set odoo version key", t);
        }
    }

    public static final String CUSTOMER_ID_DIMENSION = "ventor_customer_id";
    public static final String LICENSE_ID_DIMENSION = "licence_id";
    public static final String GP_SUBSCRIPTION_TYPE = "subscription_type";

    public static final String IS_CONNECTED_TO_ODOO = "connected_to_odoo";

    public static final String ODOO_VERSION_CRASHLYTICS_KEY = "ODOO_VERSION";

    /**
     * Sets only the Crashlytics custom key; enableFabric calls it.
     */
    public void setOdooVersionCrashlyticsKey() {
        final ErpVersionInfo info = ErpService.getInstance().getVersionInfoSilent();

        final String version = resolveOdooVersion(info);

        if (version == null) {
            return;
        }

        try {
            FirebaseCrashlytics.getInstance()
                    .setCustomKey(ODOO_VERSION_CRASHLYTICS_KEY, version);
        } catch (Throwable t) {
            AnalyticsUtil.shared().logError("Error while set odoo version key", t);
        }
    }

    /**
     * Returns human readable odoo version.
     * @return null if version not determined yet, otherwise the server serie, pretty name or API version name
     */
    private static String resolveOdooVersion(ErpVersionInfo info) {

        // Order of preference: server serie, then pretty name, then the API version name; empty
        // strings are skipped in the same way as nulls.
        if(info.getServerSerie() !=null && !info.getServerSerie().isEmpty()){
            return info.getServerSerie();
        }

        if(info.getPrettyName() !=null && !info.getPrettyName().isEmpty()){
            return info.getPrettyName();
        }

        // The API version name is used only when the server version info array is present.
        if(info.getServerVersionInfo() !=null){
            return info.getApiVersion().getVersionName();
        }

        return null;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Lifecycle hooks only add a breadcrumb line to the Crashlytics log.
     */
    public void onStart(Context context) {
        log("onStart: " + context.toString());
    }

    public void onStop(Context context) {
        log("onStop: " + context.toString());
    }

    /**
     * Writes only to the local Logger; nothing is sent to Firebase Analytics from here.
     */
    public void logEvent(String category, String action, String message) {
        Logger.i("mERP", "logEvent(" + category + ":" + action + ") message: " + message);
    }

    /**
     * Always logs locally; a Crashlytics log line and a non-fatal exception are recorded only when
     * e is non-null.
     */
    public void logError(String message, Throwable e) {
        Logger.e("mERP", message, e);

        if (e != null) {
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.log(message);
            instance.recordException(e);
        }
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    private void setupUncaughtExceptionHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Everything is wrapped so that a failure while reporting cannot throw out of the handler.
        try {
            Logger.e("mERP", "Uncaught.", ex);

            // Logged locally a second time inside logError, which also records the exception in
            // Crashlytics.
            logError("Uncaugth: " +  (ex != null ? ex.getMessage() : "Unknown"), ex);

            if (mDefaultHandler != null) {
                // Skips delegation when the saved handler is this class, which happens if init ran
                // more than once, so the handler never calls itself over and over.
                if (!(mDefaultHandler instanceof AnalyticsUtil)) {
                    mDefaultHandler.uncaughtException(thread, ex);
                }
            }
        } catch (Throwable t) {
            Logger.e("mERP", "Error while trying to log uncaught exception.", t);
        }
    }

    public void logPurchase(Purchase purchase) {
        // Records the first product id as the action and the purchase token as the message,
        // through logEvent, which only logs locally.
        logEvent(CATEGORY_PURCHASE, purchase.getProducts().get(0), purchase.getPurchaseToken());
    }

    private static final String USE_ANALYTICS_KEY = "com.bririzo.merp.util.AnalyticsUtil#USE_FIREBASE_KEY";
    /**
     * Appended to the base key, giving "...#USE_FIREBASE_KEY3"; raising it creates a new key, so
     * earlier answers are no longer found and the user is asked again.
     */
    private static final int USE_ANALYTICS_KEY_VERSION = 3;

    public static String getUseAnalyticsKey() {
        return USE_ANALYTICS_KEY + USE_ANALYTICS_KEY_VERSION;
    }
}
