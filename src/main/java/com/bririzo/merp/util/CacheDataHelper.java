/*
 * Holds a process-wide context so callers can clear the cached-actions table without passing one;
 * init must run before cleanCache has any effect.
 */
package com.bririzo.merp.util;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.orm.DatabaseHelper;

public class CacheDataHelper {
    private static final CacheDataHelper INSTANCE = new CacheDataHelper();

    private Context mContext;

    private CacheDataHelper() {

    }

    public static void init(Context context) {
        INSTANCE.mContext = context;
    }

    public static CacheDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Clean all cache (Cached actions Table) in local DB
     */
    public void cleanCache() {
        // Without init, the call only logs a warning and clears nothing.
        if (mContext != null) {
            DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
            helper.getCachedActionDao().cleanCache();
        } else {
            Logger.w(Config.TAG, "Empty context. CacheDataHelper not initialized.");
        }
    }
}
