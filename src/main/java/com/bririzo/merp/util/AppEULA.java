/*
 * Shows a terms dialog and runs a continuation only after the user accepts. Acceptance is stored
 * as a boolean in the default shared preferences under a key built from a prefix and a version
 * number, so later calls skip the dialog and run the continuation directly. Declining finishes the
 * activity.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.AndroidException;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.DialogUtil;

public class AppEULA {

    private static final String EULA_PREFIX = "appeula";
    /**
     * Joined to the prefix to give the key "appeula2"; raising it makes every user accept again.
     */
    private static final int EULA_VERSION = 2;
    private Activity mContext;

    public AppEULA(Activity context) {
        mContext = context;
    }

    /**
     * Returns null after logging when the lookup fails; show then uses version code 0.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (AndroidException e) {
            AnalyticsUtil.shared().logError("Unable to get package info", e);
            e.printStackTrace();
        } catch (Exception e) {
            AnalyticsUtil.shared().logError("Unable to get package info", e);
            e.printStackTrace();
        }
        return pi;
    }

    private static boolean isEULAAccepted(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(getEULAPrefsKey(), false);
    }

    private static void setEULAAccepted(Context c, boolean accepted) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getEULAPrefsKey(), accepted);
        // commit() writes synchronously, so acceptance is on disk before the continuation runs.
        editor.commit();
    }

    private static String getEULAPrefsKey() {
        return EULA_PREFIX + (EULA_VERSION);
    }

    public void show(final Runnable onAfterAgreed) {
        PackageInfo versionInfo = getPackageInfo();
        if (!isEULAAccepted(mContext)) {
            // The version code is used only in the dialog title, which ends in " v0" when package
            // info is unavailable.
            int versionCode = versionInfo != null ? versionInfo.versionCode : 0;
            String title = mContext.getString(R.string.app_name) + " v" + versionCode;

            DialogUtil.confirmDialog(mContext).setTitle(title)
                    .setMessage(R.string.terms_and_conditions)
                    .setOkAction(R.string.accept, () -> {
                        setEULAAccepted(mContext, true);
                        // Sets the activity back to sensor-driven rotation before the continuation
                        // runs.
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        if (onAfterAgreed != null) {
                            onAfterAgreed.run();
                        }
                    })
                    .hideNegativeBtn()
                    .setNeutralAction(R.string.decline, () -> {
                        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // Declining stores nothing, so the dialog appears again on the next call.
                        mContext.finish();
                    })
                    .show();

        } else {
            if (onAfterAgreed != null) {
                onAfterAgreed.run();
            }
        }
    }
}
