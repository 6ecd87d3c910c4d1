/*
 * Completes completableDeferred with the ErpId taken from an ErpNewRecordResponse. It completes
 * with Error when the response or its result is null, when the request fails with a throwable, or
 * when onFail reports an error response.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.CompletableDeferred

class CreateModelAsyncHandler(private val completableDeferred: CompletableDeferred<Try<ErpId>>) :
    JsonResponseHandler<ErpNewRecordResponse?>() {

    override fun onSuccess(response: ErpNewRecordResponse?) {
        // Only a null response or result reaches the run block.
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
