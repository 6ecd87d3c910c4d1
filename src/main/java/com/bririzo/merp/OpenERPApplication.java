/*
 * Prepares process-wide services when the app process starts. attachBaseContext installs MultiDex
 * before anything else runs. onCreate then initializes analytics, the enterprise app services,
 * cache, remote service, database and field provider, and after that applies stored settings such
 * as the notification topic, default contrast mode and cleared sync flags. The scanner dispatcher
 * service is started only when the N2 scanner check passes, and the lock manager is set up next.
 * Library singletons for image loading, Volley and font inflation are configured last; most calls
 * here are static init methods that take this Application as their context.
 */
package com.bririzo.merp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.MerpAppService;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.LockManager;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.HardwareScannerDispatcherService;
import com.bririzo.merp.util.VolleyHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class OpenERPApplication extends MultiDexApplication {
    private static final String SMARTLOOK_PROJECT_KEY = "SMARTLOOK_PROJECT_KEY_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AnalyticsUtil.shared().init(this);

        VentorAppService.init(this);
        MerpAppService.init(this);

        CacheDataHelper.init(this);
        ErpService.init(this);
        DatabaseTools.init(this);
        FieldsProvider.init(this);

        // Re-applied on every launch: subscribe to the news topic when the preference is on,
        // unsubscribe otherwise, so the topic follows the stored setting.
        if (ErpPreference.isNotificationsEnabled(this)) {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
        }

        // The returned account is not stored here.
        UserService.getUserAccount(this);

        // Start hardware scanner service
        if (DeviceUtil.isN2ScannerEnabled()) {
            startService(new Intent(this, HardwareScannerDispatcherService.class));
        }

        new LockManager(this).init();

        //Set Contrast Mode Enabled by default
        if (MerpEMDKProvider.isEMDKSupported()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Writing only when the key is absent sets a first-run default; a user who later
            // turned contrast mode off keeps false.
            if (!preferences.contains("activate_contrast_mode")) {
                preferences.edit().putBoolean("activate_contrast_mode", true).apply();
            }
        }

        // Clear sync-in-progress flags on startup
        ErpPreference.setSyncInProgress(this, "SYNC_CALENDAR_IN_PROGRESS", false);
        // Reset at process start so a flag left true by a process that ended mid-sync does not
        // stay set.
        ErpPreference.setSyncInProgress(this, "SYNC_CONTACTS_IN_PROGRESS", false);

        initImageLoader();

        VolleyHelper.init(getApplicationContext());

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    private void initImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Images are cached in memory only, so after the process restarts they are loaded again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();

        imageLoader.init(config);
    }
}
