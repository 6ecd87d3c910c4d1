/*
 * Mutable JSON request, keyed by the Gson names below, that identifies a package, device and
 * operating system for a license check. It can be filled from the fixed defaults, from explicit
 * values, or field by field through the setters.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckLicenseRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;
    @SerializedName("device_id")
    private String mDeviceId;
    @SerializedName("os")
    private String mOS;

    /**
     * Leaves all three fields null until the setters are called. Gson leaves out null fields by
     * default when it serializes.
     */
    public CheckLicenseRequest(){}

    /**
     * The single argument becomes the device id, and package and OS take the same fixed values as
     * the billing requests.
     */
    public CheckLicenseRequest(String key){
        mPackage = "com.bririzo.merp.warehouse.enterprise";
        mDeviceId = key;
        mOS = "android";
    }

    public CheckLicenseRequest(String packageId, String deviceId, String os){
        mPackage =  packageId;
        mDeviceId = deviceId;
        mOS = os;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String aPackage) {
        this.mPackage = aPackage;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getOS() {
        return mOS;
    }

    public void setOS(String os) {
        this.mOS = os;
    }
}
