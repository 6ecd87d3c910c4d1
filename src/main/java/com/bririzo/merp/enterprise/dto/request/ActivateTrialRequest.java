/*
 * Serializable request body for trial activation that Gson writes with the JSON keys package,
 * device_id and os. The no-argument constructor leaves all three fields null for Gson or the
 * setters to fill. The three-argument constructor sets them in one step.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivateTrialRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("os")
    private String mOS;

    public ActivateTrialRequest(){}

    public ActivateTrialRequest(String packageId, String deviceId, String os) {
        mPackage = packageId;
        mDeviceId = deviceId;
        mOS = os;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getOS() {
        return mOS;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setOS(String os) {
        mOS = os;
    }

    public void setPackage(String packageId) {
        mPackage = packageId;
    }
}
