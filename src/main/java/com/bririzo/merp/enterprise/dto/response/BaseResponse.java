package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped envelope of a licensing server reply: a status, the result of the call and, when the
 * server refuses it, an error.
 */
public class BaseResponse<T> implements Serializable {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("result")
    private T mResult;

    @SerializedName("error")
    private ResponseError mError;

    public String getStatus() {
        return mStatus;
    }

    public T getResult() {
        return mResult;
    }

    public ResponseError getError() {
        return mError;
    }

    public boolean isError() {
        return mError != null;
    }
}
