/*
 * Stand-in for the result of Zebra's EMDK calls (com.symbol.emdk): see EMDKManager.
 */
package com.symbol.emdk;

/**
 * Pairs the status and the extended status of one EMDK call.
 */
public class EMDKResults {
    public STATUS_CODE statusCode;
    public EXTENDED_STATUS_CODE extendedStatusCode;

    EMDKResults(STATUS_CODE statusCode, EXTENDED_STATUS_CODE extendedStatusCode) {
        this.statusCode = statusCode;
        this.extendedStatusCode = extendedStatusCode;
    }

    public String getStatusString() {
        return extendedStatusCode == EXTENDED_STATUS_CODE.EMDK_NOT_AVAILABLE
                ? "EMDK is not available on this device" : statusCode.name();
    }

    public enum STATUS_CODE {
        SUCCESS, FAILURE
    }

    public enum EXTENDED_STATUS_CODE {
        NONE, EMDK_NOT_AVAILABLE
    }
}
