/*
 * Process-wide access point to the DatabaseHelper. init stores the application context once and
 * ignores later calls; getInstance throws until init has run. getHelper caches the helper from
 * OpenHelperManager in a static field and reads the context set by init, so init must come first.
 */
package com.bririzo.merp.orm;

import android.app.Application;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.util.Logger;

public class DatabaseTools {

    private static DatabaseTools INSTANCE;

    private static final String TAG = "DatabaseTools";
    private static DatabaseHelper instance;
    private static Context mContext;

    /**
     * The constructor writes the static context, so each new instance replaces it.
     */
    public DatabaseTools(Application application) {
        mContext = application;
    }

    public static DatabaseTools getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("ErpService is not initialized.");
        }

        return INSTANCE;
    }

    public static void init(Application application) {
        if (INSTANCE != null) {
            Logger.d(TAG, "ErpService already initialized.");
            return;
        }

        INSTANCE = new DatabaseTools(application);
    }

    public static DatabaseHelper getHelper() {
        if (null == instance) {
            instance = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }

        return instance;
    }
}
