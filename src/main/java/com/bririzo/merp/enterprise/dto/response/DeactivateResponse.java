package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of deactivate_license; "DEACTIVATED" when the server released the licence.
 */
public class DeactivateResponse implements Serializable {

    @SerializedName("status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }
}
