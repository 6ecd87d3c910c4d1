/*
 * Completes completableDeferred with the string result of an ErpStringResponse. It completes with
 * Error when that result is null or a failure callback runs.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpStringResponse
import kotlinx.coroutines.CompletableDeferred

class NextByIdHandler(private val completableDeferred: CompletableDeferred<Try<String>>)
    : JsonResponseHandler<ErpStringResponse>(){

    /**
     * Here the response parameter is non-null, so only result is null-checked, and only a null
     * result leads to Error.
     */
    override fun onSuccess(response: ErpStringResponse){
        response.result?.let { completableDeferred.complete(Success(it)) }
                ?: run { completableDeferred.complete(Error()) }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableDeferred.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        completableDeferred.complete(Error())
    }
}
