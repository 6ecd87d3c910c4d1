/*
 * Logs the user out when the device screen turns on or the inactivity timer fires, and starts or
 * stops that timer on request. `init` registers an app lifecycle observer and three broadcast
 * receivers, and nothing reacts until it runs. The screen-on and timer-logout receivers act only
 * while `isLoggedIn` holds. The timer start and stop broadcasts drive `SessionTimeManager`. Every
 * logout path runs through `onLogout`, which stops the timer, records an analytics event, shows a
 * progress dialog and asks the remote auth service to log out, doing local cleanup in the
 * response's `onFinish` callback.
 */
package com.bririzo.merp.ui.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.sync.SessionTimeManager;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

public class LockManager implements LifeCycleDelegate {

    /**
     * Used for starting the timer and for the lifecycle-independent setup in `init`; the receivers
     * use the `Context` passed to `onReceive` instead.
     */
    private final Context context;


    public LockManager(Context context) {
        this.context = context;
    }

    public void init() {

        // App life cycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifeCycleObserver(this));

        // Lock screen receiver
        BroadcastUtil.registerLockScreenReceiver(
                context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // All three conditions must hold. The auto-logout preference is read on
                        // every screen-on broadcast, so toggling it takes effect without
                        // registering the receiver again.
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)
                                && isLoggedIn(context)
                                && ErpPreference.getAutoLogoutWhenLockDevice(context)) {
                            onLogout(context);
                        }
                    }
                });

        // Timer of inactivity receiver
        BroadcastUtil.registerInactivityTimerStateReceiver(
                context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Actions are matched literally, and any other action is ignored.
                        if (intent.getAction().equals("BC_TIMER_START_ACTION")) {
                            startTimerOfInactivity();
                        } else if (intent.getAction().equals("BC_TIMER_STOP_ACTION")) {
                            stopTimerOfInactivity();
                        }
                    }
                });

        // Timer logout receiver
        BroadcastUtil.registerTimerLogoutReceiver(
                context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The login check stops a second logout request from being sent when the
                        // session has already been cleared.
                        if (isLoggedIn(context)) {
                            onLogout(context);
                        }
                    }
                });
    }

    /**
     * The timer is cancelled first so it cannot fire another logout broadcast while this one is in
     * flight.
     */
    private void onLogout(Context context) {
        stopTimerOfInactivity();
        AnalyticsUtil.shared().logEvent("BEHAVIOR", "Logout", "Home/Logout");
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_logout, context);
        ErpService.getInstance().getAuthService().logout(
                new JsonResponseHandler<ErpBaseResponse>() {
                    // The response body is ignored; all cleanup is in `onFinish`.
                    @Override
                    public void onSuccess(ErpBaseResponse response) {}

                    @Override
                    public void onFinish() {
                        // The dialog is hidden before the session is cleaned, so it is dismissed
                        // in the same callback that ends the session.
                        DialogUtil.hideDialog(dialog);
                        LoadHelper.cleanSessionAndLogout(context);
                        NotificationUtil.cancelNotification(context, 1);
                    }
                });
    }

    /**
     * Stops Timer Of Inactivity.
     */
    private void stopTimerOfInactivity() {
        SessionTimeManager.cancelTimer();
    }


    /**
     * Starts Timer Of Inactivity.
     */
    private void startTimerOfInactivity() {
        // Each start call sets the timer again with the current preference value.
        SessionTimeManager.setTimer(context, ErpPreference.getInactivityTimer(context));
    }

    /**
     * Both a stored active-user hash and a non-empty remote session are required. An empty hash
     * returns false without touching `ErpService`.
     */
    private boolean isLoggedIn(Context context) {
        if (ValueHelper.isEmpty(ErpPreference.getActiveUserHash(context))) {
            return false;
        } else {
            return !ErpService.getInstance().getSession().isEmpty();
        }
    }

    @Override
    public void onAppBackGrounded() {
        // Neither lifecycle callback changes any state; they only log.
        Logger.d("Awww", "App in background");
    }

    @Override
    public void onAppForeGrounded() {
        Logger.d("Awww", "App in foreground");
    }
}
