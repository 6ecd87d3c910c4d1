/*
 * Holds an outcome with a success flag and a message, both read through getters; title and notify
 * have no accessors.
 */
package com.bririzo.merp.ui.warehouse.model;

public class PrintNodeResponse {

    private String message;
    private String title;

    private boolean success;
    private boolean notify;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
