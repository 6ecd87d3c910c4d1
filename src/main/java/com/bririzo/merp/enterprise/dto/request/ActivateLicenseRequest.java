/*
 * Sends the six values activate_license needs as a Gson body. The values are fixed at
 * construction, and each field is written under the JSON key in its SerializedName, so renaming a
 * Java field does not change what is sent.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson request body of activate_license.
 */
public class ActivateLicenseRequest implements Serializable {

    @SerializedName("package")
    private final String mPackage;
    @SerializedName("license")
    private final String mLicense;
    @SerializedName("os")
    private final String mOS;
    @SerializedName("device_name")
    private final String mDeviceName;
    @SerializedName("os_version")
    private final String mOSVersion;
    @SerializedName("device_id")
    private final String mDeviceId;

    /**
     * All six parameters are Strings, so swapping two still compiles but sends each value under
     * the other's key.
     */
    public ActivateLicenseRequest(String packageId, String license, String os, String deviceName,
                                  String osVersion, String deviceId) {
        mPackage = packageId;
        mLicense = license;
        mOS = os;
        mDeviceName = deviceName;
        mOSVersion = osVersion;
        mDeviceId = deviceId;
    }
}
