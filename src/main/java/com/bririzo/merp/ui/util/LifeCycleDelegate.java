package com.bririzo.merp.ui.util;

/**
 * Callbacks for observing the lifecycle of an Application.
 */
public interface LifeCycleDelegate {

    /**
     * Called when entire application is moved to background
     */
    void onAppBackGrounded();

    /**
     * Called when entire application is moved to foreground
     */
    void onAppForeGrounded();
}
