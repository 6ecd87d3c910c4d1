/*
 * Gson fills the one field, message, from the reply's key of that name.
 */
package com.bririzo.merp.remote.dto.response;

import java.io.Serializable;

/**
 * Result of ir.attachment remote_dpc_print.
 */
public class RemoteDPCPrintResult implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
