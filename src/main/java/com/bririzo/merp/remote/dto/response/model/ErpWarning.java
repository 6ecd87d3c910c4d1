/*
 * Holds a title and a message, each settable after parsing, and reports through isEmpty whether
 * the warning has any text at all.
 */
package com.bririzo.merp.remote.dto.response.model;

import java.io.Serializable;

/**
 * The warning an onchange may return, shown as a dialog.
 */
public class ErpWarning implements Serializable {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Checks both parts. For example, title "" with message null counts as empty, while title null
     * with message "Low stock" does not.
     */
    public boolean isEmpty() {
        return (title == null || title.isEmpty()) && (message == null || message.isEmpty());
    }
}
