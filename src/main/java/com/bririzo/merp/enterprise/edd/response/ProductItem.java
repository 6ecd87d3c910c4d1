package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to the product lookup: the server's id of the product with that package name.
 * Absent fields stay 0 or null.
 */
public class ProductItem {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("package_name")
    @Expose
    private String packageName;

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }
}
