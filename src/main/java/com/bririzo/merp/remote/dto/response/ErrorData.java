/*
 * Maps the data object of a JSON-RPC error. Unannotated fields read from keys of the same name,
 * and fault_code maps to faultCode. Only the arguments can be changed after parsing, through
 * setArguments.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The data object of a JSON-RPC error: exception name, message, arguments and traceback.
 */
public class ErrorData implements Serializable {

    private String type;
    /**
     * Read from the JSON key fault_code.
     */
    @SerializedName("fault_code")
    private String faultCode;
    private String debug;
    private String name;
    private String message;
    private List<String> arguments;

    public String getType() {
        return type;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getDebug() {
        return debug;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getArguments() {
        return arguments;
    }

    /**
     * Replaces the parsed list; it is the only field with a setter.
     */
    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }
}
