package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of check_license and activate_license. The status is a SubscriptionStatus name; check
 * delay and expire time are seconds from the reply.
 */
public class CheckLicenseResponse implements Serializable {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("check_delay")
    private long mCheckDelay;

    @SerializedName("expire_time")
    private long mExpireTime;

    public String getStatus() {
        return mStatus;
    }

    public long getCheckDelay() {
        return mCheckDelay;
    }

    public long getExpireTime() {
        return mExpireTime;
    }
}
