package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson request body of check_version. The version stays 0 when the caller cannot read it.
 */
public class CheckVersionRequest implements Serializable {

    @SerializedName("package")
    private String mPackage;
    @SerializedName("version")
    private int mVersion;

    public void setPackage(String packageId) {
        mPackage = packageId;
    }

    public void setVersion(int version) {
        mVersion = version;
    }
}
