/*
 * Describes the JSON body, keyed by the Gson names below, that ties one purchase token and SKU to
 * a device. The constructor fixes the package name and operating system, so callers pass only the
 * device-specific values.
 */
package com.bririzo.merp.billing.remote.dto;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.billing.ProductSku;

import java.io.Serializable;

public class AssignTokenRequest implements Serializable {
    @SerializedName("package")
    private final String mPackage;
    @SerializedName("os")
    private final String mOS;
    @SerializedName("device_id")
    private final String mDeviceId;
    @SerializedName("token")
    private final String mToken;
    @SerializedName("sku")
    private final String mSku;

    public AssignTokenRequest(String androidId,
                              String token,
                              ProductSku sku) {
        mPackage = "com.bririzo.merp.warehouse.enterprise";
        mOS = "android";
        mDeviceId = androidId;
        mToken = token;
        // Only the SKU's string code is sent, not the whole object, and a null sku throws a
        // NullPointerException here.
        mSku = sku.sku;
    }
}
