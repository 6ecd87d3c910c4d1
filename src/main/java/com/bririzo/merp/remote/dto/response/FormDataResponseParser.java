/*
 * Parses form-data replies and chooses between the flat list shape and the object keyed by model
 * name, based on the model key and the server version.
 */
package com.bririzo.merp.remote.dto.response;

import com.google.gson.stream.JsonReader;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.ui.warehouse.model.Channel;
import com.bririzo.merp.util.GsonHelper;

public class FormDataResponseParser extends ResponseHandlerDecorator<FormDataResponse> {

    private final String key;

    public FormDataResponseParser(JsonResponseHandler<FormDataResponse> handler, String key) {
        super(handler);
        this.key = key;
    }

    @Override
    public FormDataResponse parseResponse(JsonReader jsonReader) {
        // The keyed shape is used for res.partner on version 18 and later, and for the Channel
        // model on SaaS 18.4 and later. Every other case maps straight to FormDataResponse.
        if ((key.equals("res.partner") && ErpService.getInstance().isV18andHigher())
                || (key.equals(Channel.getModel()) && ErpService.getInstance().isVSaaS_18_4_AndHigher())) {
            return new FormDataResponse(GsonHelper.getGson().fromJson(jsonReader, FormDataResponseOdoo18.class), key);
        } else {
            return GsonHelper.getGson().fromJson(jsonReader, FormDataResponse.class);
        }
    }
}
