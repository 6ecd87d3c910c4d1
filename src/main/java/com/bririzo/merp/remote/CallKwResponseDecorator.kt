/*
 * Parses the JSON reader straight into responseType, a subclass of ErpBaseResponse. The parsed
 * response goes to the wrapped CallKwResultHandler, which completes with the whole response.
 */
package com.bririzo.merp.remote

import com.google.gson.stream.JsonReader
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.util.GsonHelper
import kotlin.reflect.KClass

class CallKwResponseDecorator<T : ErpBaseResponse>(private val responseType: KClass<T>,
                              handler: CallKwResultHandler<T>) : ResponseHandlerDecorator<T>(handler) {

    override fun parseResponse(reader: JsonReader): T {
        return GsonHelper.getGson().fromJson(
                reader, responseType.java
        )
    }
}
