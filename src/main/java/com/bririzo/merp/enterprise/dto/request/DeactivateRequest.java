/*
 * Carries the package id and the licence key for deactivate_license; the constructor sets both,
 * and the annotations fix their JSON keys.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson request body of deactivate_license.
 */
public class DeactivateRequest implements Serializable {

    @SerializedName("package")
    private final String mPackage;
    @SerializedName("license")
    private final String mLicense;

    public DeactivateRequest(String packageId, String license) {
        mPackage = packageId;
        mLicense = license;
    }
}
