/*
 * Holds the error object of a JSON-RPC reply and decides from its details whether the server
 * session has expired.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Error object for use in easily interpreting errors from the API
 */
public class ErpError implements Serializable {

    private static final String SESSION_EXPIRED = "Session expired";
    private static final String SESSION_EXPIRED_EXCEPTION = "openerp.http.SessionExpiredException";

    private String message;
    private int code;
    private ErrorData data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ErrorData getData() {
        return data;
    }

    public void setData(ErrorData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Reads type, fault code and debug text from data, so data must be non-null when this
        // runs.
        return "Message: " + message + ", code: " + code + "\n\n      Type: " + data.getType() + "\n\n      Fault code: " + data.getFaultCode() +
                "\n\n      Debug: " + data.getDebug();
    }

    /**
     * Any one of three signals is enough: an args element exactly equal to Session expired, a name
     * containing the exception class text, or debug text containing Session expired. A debug trace
     * that mentions the phrase therefore matches even when args is empty.
     */
    public boolean isSessionExpired() {
        if (data == null) return false;
        String debug = data.getDebug();
        String name = data.getName();
        List<String> args = data.getArguments();

        return (!ValueHelper.isEmpty(args) && args.contains(SESSION_EXPIRED)) ||
                (!ValueHelper.isEmpty(name) && name.contains(SESSION_EXPIRED_EXCEPTION)) ||
                (!ValueHelper.isEmpty(debug) && debug.contains(SESSION_EXPIRED));
    }
}
