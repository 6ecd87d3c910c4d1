/*
 * Serializable banner request whose only field is written as the JSON key package and keeps its
 * fixed default unless the setter replaces it.
 */
package com.bririzo.merp.enterprise.dto.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannersRequest implements Serializable {
    @SerializedName("package")
    private String mPackage = "com.bririzo.merp.warehouse.enterprise";

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }
}
