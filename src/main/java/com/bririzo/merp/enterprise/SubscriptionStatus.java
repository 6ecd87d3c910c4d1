/*
 * Subscription states, each tied to a status string, so that get can map a string back to its
 * constant.
 */
package com.bririzo.merp.enterprise;

public enum SubscriptionStatus {
    ACTIVATED("ACTIVATED"),
    NOT_ACTIVATED("NOT_ACTIVATED"),
    EXPIRED("EXPIRED"),
    INVALID("INVALID"),
    EXCEED("EXCEED"),
    NO_INFORMATION("");

    private final String mStatus;

    SubscriptionStatus(String status){
        mStatus = status;
    }

    /**
     * Matches by exact, case-sensitive equality; null or unknown strings give NO_INFORMATION.
     */
    public static SubscriptionStatus get(String status){
        for (SubscriptionStatus st : values()){
            if (st.mStatus.equals(status)){
                return st;
            }
        }
        return NO_INFORMATION;
    }
}
