/*
 * Collects the list of ErpRecord from a FormDataResponse into completableDeferred. It completes
 * with Error on a null response or result and on both failure callbacks.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

/**
 * usePostRequest is passed straight to the JsonResponseHandler constructor and not kept here.
 */
class GetOutgoingRecordsHandler(usePostRequest: Boolean,
                                private val completableDeferred: CompletableDeferred<Try<List<ErpRecord>>>)
    : JsonResponseHandler<FormDataResponse>(usePostRequest) {

    override fun onSuccess(response: FormDataResponse?) {
        // An empty list still counts as Success, and only null fails.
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
