/*
 * Maps the server's trial status strings to constants by exact match; get falls back to
 * NO_INFORMATION for unknown or null input.
 */
package com.bririzo.merp.enterprise;

public enum  TrialStatus {
    ACTIVATED("ACTIVATED"),
    NOT_ACTIVATED("NOT_ACTIVATED"),
    EXPIRED("EXPIRED"),
    NO_INFORMATION("");

    private final String mStatus;
    TrialStatus(String status) {
        mStatus = status;
    }

    public static TrialStatus get(String status) {
        for (TrialStatus value : TrialStatus.values()) {
            if (value.mStatus.equals(status))
                return value;
        }

        return NO_INFORMATION;
    }
}
