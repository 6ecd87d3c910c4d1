/*
 * Response with a public result field of any type, and toString shows only that result.
 */
package com.bririzo.merp.remote.dto.response;

public class ErpGenericResponse<T> extends ErpBaseResponse {
    public T result;

    @Override
    public String toString() {
        return "ErpGenericResponse: " + result;
    }

    public ErpGenericResponse() {
        super();
    }

    public ErpGenericResponse(ErpBaseResponse base) {
        super(base);
    }
}
