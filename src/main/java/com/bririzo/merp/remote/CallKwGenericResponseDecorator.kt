/*
 * Parses a JSON response into an ErpGenericResponse whose type argument is the runtime class
 * rawType. It then hands the response to the wrapped CallKwGenericResultHandler through
 * ResponseHandlerDecorator.
 */
package com.bririzo.merp.remote

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.util.GsonHelper
import kotlin.reflect.KClass

class CallKwGenericResponseDecorator<T : Any>(
        private val rawType: KClass<T>,
        handler: CallKwGenericResultHandler<T>) : ResponseHandlerDecorator<ErpGenericResponse<T>>(handler) {

    override fun parseResponse(reader: JsonReader): ErpGenericResponse<T> {
        // ErpGenericResponse parameterized with rawType, so Gson can deserialize the result field
        val typeToken = TypeToken.getParameterized(
                ErpGenericResponse::class.java,
                rawType.java
        )
        // rawType is a plain KClass, so a generic result type loses its own type arguments here,
        // and Gson builds its elements as untyped values.
        return GsonHelper.getGson().fromJson(reader, typeToken.type)
    }
}
