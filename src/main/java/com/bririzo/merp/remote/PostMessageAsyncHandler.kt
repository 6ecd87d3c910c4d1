/*
 * Completes completableDeferred with the ErpId returned in an ErpGenericResponse result. It
 * completes with Error if the response or result is null or either failure callback runs.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.CompletableDeferred

class PostMessageAsyncHandler(private val completableDeferred: CompletableDeferred<Try<ErpId>>)
    : JsonResponseHandler<ErpGenericResponse<ErpId?>?>() {

    override fun onSuccess(response: ErpGenericResponse<ErpId?>?) {
        response?.result?.let { completableDeferred.complete(Success(it)) }
                ?: run { completableDeferred.complete(Error()) }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableDeferred.complete(Error(throwable))
    }

    /**
     * onFail drops the ErpBaseResponse it receives, so any error detail carried in it does not
     * reach callers.
     */
    override fun onFail(response: ErpBaseResponse?) {
        completableDeferred.complete(Error())
    }
}
