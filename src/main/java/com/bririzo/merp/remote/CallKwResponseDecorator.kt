package com.bririzo.merp.remote

import com.google.gson.stream.JsonReader
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.util.GsonHelper
import kotlin.reflect.KClass

class CallKwResponseDecorator(private val responseType: KClass<*>,
                              handler: CallKwResultHandler) : ResponseHandlerDecorator<ErpBaseResponse>(handler) {

    /**
     * Gson builds an instance of responseType at run time, so each instance picks its concrete
     * response class.
     */
    override fun parseResponse(reader: JsonReader): ErpBaseResponse {
        return GsonHelper.getGson().fromJson(
                reader, responseType.java
        )
    }
}
