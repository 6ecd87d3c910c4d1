package com.bririzo.merp.billing.remote;

/**
 * The Google Play trial of one device, as stored in Firestore under trial_GP/<device id>. Both
 * dates are UTC "yyyy-MM-dd HH:mm"; the fields are public so Firestore maps them by name.
 */
public class GPTrialInfo {

    public final String startDate;
    public final String endDate;

    public GPTrialInfo(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
