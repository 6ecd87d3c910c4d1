/*
 * Maps the error object of a licensing reply; Gson fills only user_message and ignores the
 * object's other keys.
 */
package com.bririzo.merp.enterprise.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseError implements Serializable {

    @SerializedName("user_message")
    private String mUserMessage;

    public String getUserMessage() {
        return mUserMessage;
    }
}
