/*
 * Parses record-list replies for a JsonResponseHandler and picks the JSON shape according to the
 * server version.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.stream.JsonReader;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.util.GsonHelper;

public class ErpDataResponseParser extends ResponseHandlerDecorator<ErpDataResponse> {

    public ErpDataResponseParser(JsonResponseHandler<ErpDataResponse> handler) {
        super(handler);
    }

    @Override
    public ErpDataResponse parseResponse(JsonReader jsonReader) {
        // From version 16 the result is a bare array, which is read as ErpDataResponseOdoo17 and
        // wrapped; older servers send an object with records and length that maps directly.
        if(ErpService.getInstance().isV16AndHigher()) {
            return new ErpDataResponse(GsonHelper.getGson().fromJson(jsonReader, ErpDataResponseOdoo17.class));
        } else {
            return GsonHelper.getGson().fromJson(jsonReader, ErpDataResponse.class);
        }
    }
}
