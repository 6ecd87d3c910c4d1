/*
 * Gson-mapped badge data holding a need-action counter and an enabled flag; the boxed types leave
 * a value null when its JSON field is absent, instead of defaulting to 0 or false.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuBadge implements Serializable {

    @SerializedName("needaction_counter")
    private Integer mCounter;

    @SerializedName("needaction_enabled")
    private Boolean mEnabled;

    public Integer getCounter() {
        return mCounter;
    }

    public Boolean getEnabled() {
        return mEnabled;
    }

    public void setCounter(Integer counter) {
        mCounter = counter;
    }

    public void setEnabled(Boolean enabled) {
        mEnabled = enabled;
    }
}
