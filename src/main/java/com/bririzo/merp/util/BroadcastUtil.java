package com.bririzo.merp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Helpers for in-app broadcasts. Actions are plain strings, so senders and receivers must use
 * these constants to match.
 */
public class BroadcastUtil {

    public static final String BC_REFRESH_CONTENTS = "BC_REFRESH_CONTENTS";
    public static final String BC_CLOSE_WINDOW = "BC_CLOSE_WINDOW";
    public static final String BC_LOGOUT = "BC_LOGOUT";
    public static final String BC_TIMER_LOGOUT = "BC_TIMER_LOGOUT";
    public static final String BC_INACTIVITY_TIMER_STATE = "BC_INACTIVITY_TIMER_STATE";
    public static final String BC_TIMER_START_ACTION = "BC_TIMER_START_ACTION";
    public static final String BC_TIMER_STOP_ACTION = "BC_TIMER_STOP_ACTION";

    /**
     * Send broadcast that contents should be refreshed.
     *
     * @param context The Context in which to find BroadcastReceivers.
     */
    public static void sendRefreshBroadcast(Context context) {

        sendBroadcast(context, BC_REFRESH_CONTENTS);
    }

    /**
     * Register a listener to refresh contents broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerRefreshReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_REFRESH_CONTENTS), receiver);
    }

    /**
     * Register a listener to close window broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerCloseReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_CLOSE_WINDOW), receiver);
    }

    /**
     * Register a listener to logout broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerLogoutReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_LOGOUT), receiver);
    }

    /**
     * Register a listener to timer logout broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerTimerLogoutReceiver(Context context, BroadcastReceiver receiver) {
        registerReceiver(context, new IntentFilter(BC_TIMER_LOGOUT), receiver);
    }


    /**
     * Register a listener to inactivity timer state, start and stop broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerInactivityTimerStateReceiver(Context context, BroadcastReceiver receiver) {
        // One receiver gets all three timer actions and must branch on the intent action.
        IntentFilter intentFilter = new IntentFilter(BC_INACTIVITY_TIMER_STATE);
        intentFilter.addAction(BC_TIMER_START_ACTION);
        intentFilter.addAction(BC_TIMER_STOP_ACTION);
        registerReceiver(context, intentFilter, receiver);
    }

    /**
     * Register a listener to screen on and screen off broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerLockScreenReceiver(Context context, BroadcastReceiver receiver) {
        // Screen on/off broadcasts are only delivered to receivers registered at runtime, as done
        // here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(context, intentFilter, receiver);
    }

    /**
     * Unregister a receiver to broadcast events.
     *
     * @param context The Context in which to find BroadcastReceivers.
     * @param receiver The BroadcastReceiver to unregister.
     */
    public static void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
        // A null context or receiver is ignored. Android throws IllegalArgumentException for a
        // receiver that is not registered.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * No package, component or extras are set; receivers match on the action alone.
     */
    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Register a receiver for broadcast events.
     *
     * @param context The Context in which to register the BroadcastReceiver.
     * @param filter The filter to use when receiving the broadcast
     * @param receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void registerReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        // A null context or receiver registers nothing, silently.
        if (context != null && receiver != null) {
            // From Android 13 the receiver is registered as not exported, so only this app's
            // broadcasts and system broadcasts such as screen on/off reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }
}
