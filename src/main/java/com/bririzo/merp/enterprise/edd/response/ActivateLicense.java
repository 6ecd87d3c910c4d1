/*
 * Holds the license server's JSON reply, which Gson fills through the SerializedName keys. The
 * service's license callbacks pass it to listeners as the result. The success, error and expiry
 * fields come back as parsed. The license string is kept raw and converted on each read by
 * getLicense.
 */
package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;

import java.io.Serializable;

public class ActivateLicense implements Serializable {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("error")
    @Expose
    private String error;

    @SerializedName("license_id")
    @Expose
    private String licenseId;

    @SerializedName("customer_id")
    @Expose
    private String customerId;

    @SerializedName("license")
    @Expose
    private String license;

    @SerializedName("expires")
    @Expose
    private String expires;

    /**
     * @return The error
     */
    public String getError() {
        return error;
    }

    /**
     * @return The success
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     * @return The license
     */
    public EddLicensingManager.License getLicense() {
        // Returns the value that EddLicensingManager.License.get maps the raw string to, not the
        // raw string itself.
        return EddLicensingManager.License.get(license);
    }

    /**
     * @return The expires
     */
    public String getExpires() {
        return expires;
    }

    public String toString() {
        return getSuccess() + " " + this.getLicense() + "exp:" + getExpires();
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getCustomerId() {
        return customerId;
    }
}
