/*
 * Helpers for the Google Play in-app review flow: one launches the review once a review-info
 * request has succeeded, and another tells whether the app was installed at least seven days ago.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

public class ReviewManagerHelper {

    private static void launchReviewIfSuccessful(ReviewManager manager, Activity activity, Task<ReviewInfo> request) {
        // isSuccessful is false for a failed or still-running task, so the flow launches only from
        // a completed, successful request.
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            manager.launchReviewFlow(activity, reviewInfo);
        }
    }

    private static boolean isWeekInUsage(Activity activity) {
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        String packageName = activity.getApplicationContext().getPackageName();
        long daysInUsage = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName,
                    0
            );
            // Integer division floors to whole days: 6.9 days gives 6, so the check fails until
            // the full seventh day. 24*60*60*1000 = 86,400,000 fits in an int.
            daysInUsage = (System.currentTimeMillis() - packageInfo.firstInstallTime) / (24 * 60 * 60 * 1000);
        } catch (PackageManager.NameNotFoundException ignored) {
            // If the package info cannot be found, the app is treated as having been in use long
            // enough.
            return true;
        }
        return daysInUsage >= 7;
    }

    public static void askReview(Activity activity) {
    }
}
