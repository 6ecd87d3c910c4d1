package com.bririzo.merp.ui.warehouse.util;

/**
 * Lets a caller put a camera action behind the permission check without handling the request
 * itself.
 */
public interface CameraPermissionProvider {
    /**
     * Requests permission for action and will execute code in consumer if permission is granted
     * @param consumer that is what should be executed
     */
    void requestCameraPermissionForAction(Runnable consumer);
}
