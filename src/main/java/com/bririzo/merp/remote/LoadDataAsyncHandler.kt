/*
 * Completes completableRecords with the records list nested inside an ErpDataResponse result. A
 * null at any of the three levels (response, result, records) completes it as Error, as do both
 * failure callbacks.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

/**
 * shouldUseMulitpart goes only to the JsonResponseHandler constructor.
 */
class LoadDataAsyncHandler(private val completableRecords: CompletableDeferred<Try<List<ErpRecord>>>,
                           shouldUseMulitpart: Boolean)
    : JsonResponseHandler<ErpDataResponse?>(shouldUseMulitpart) {

    override fun onSuccess(response: ErpDataResponse?) {
        // An empty records list is still Success.
        response?.result?.records?.let{ completableRecords.complete(Success(it)) }
                ?: run { completableRecords.complete(Error()) }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableRecords.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        completableRecords.complete(Error())
    }
}
