package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of check_trial and activate_trial. The status is a TrialStatus name; the expire time is
 * seconds from the reply.
 */
public class CheckTrialResponse implements Serializable {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("expire_time")
    private long mExpireTime;

    public String getStatus() {
        return mStatus;
    }

    public long getExpireTime() {
        return mExpireTime;
    }
}
