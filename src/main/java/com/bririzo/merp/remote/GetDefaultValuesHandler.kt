/*
 * Completes completableDeferred with the key-value map from an ErpGenericResponse result. It
 * completes with Error when the response or result is missing or the request fails.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * The map arrives as HashMap<String, Any>, but callers receive it typed as a read-only Map with
 * nullable values.
 */
class GetDefaultValuesHandler(private val completableDeferred: CompletableDeferred<Try<Map<String, Any?>>>) :
    JsonResponseHandler<ErpGenericResponse<HashMap<String, Any>?>?>() {

    override fun onSuccess(response: ErpGenericResponse<HashMap<String, Any>?>?) {
        response?.result?.let { completableDeferred.complete(Success(it)) }
                ?: run { completableDeferred.complete(Error()) }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableDeferred.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        completableDeferred.complete(Error())
    }
}
