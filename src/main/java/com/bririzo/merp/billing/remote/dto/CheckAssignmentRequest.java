/*
 * Describes the JSON body that sends a device's purchases for an assignment check. The package and
 * operating system are set when the field is declared, and the caller supplies only the device id
 * and purchases.
 */
package com.bririzo.merp.billing.remote.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class CheckAssignmentRequest implements Serializable {
    @SerializedName("package")
    private String mPackage = "com.bririzo.merp.warehouse.enterprise";
    @SerializedName("os")
    private final String mOS = "android";
    @SerializedName("purchases")
    private HashMap<String, String> mPurchases = new HashMap<>();
    @SerializedName("device_id")
    private final String mDeviceId;

    public CheckAssignmentRequest(String androidId,
                                  HashMap<String, String> purchases) {
        mDeviceId = androidId;
        // putAll copies the entries, so later changes to the caller's map do not reach this
        // request. A null map throws a NullPointerException.
        mPurchases.putAll(purchases);
    }

}
