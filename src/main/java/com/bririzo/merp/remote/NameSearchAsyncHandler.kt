/*
 * Completes completableDeferred with the ErpIdPair list from an ErpGenericResponse result. It
 * completes with Error if the response or its result is null or a failure callback runs.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import kotlinx.coroutines.CompletableDeferred

/**
 * The response carries an ArrayList, which callers receive typed as a read-only List. An empty
 * list still completes as Success.
 */
class NameSearchAsyncHandler(private val completableDeferred: CompletableDeferred<Try<List<ErpIdPair>>>) :
    JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>?>?>() {

    override fun onSuccess(response: ErpGenericResponse<ArrayList<ErpIdPair>?>?) {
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
