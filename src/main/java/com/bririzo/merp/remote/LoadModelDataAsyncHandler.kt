/*
 * Completes completableRecords with the ErpRecord list held directly in a FormDataResponse result.
 * It completes with Error for a null response or result and for either failure callback.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

/**
 * Unlike GetOutgoingRecordsHandler, it passes no flag and uses the no-argument JsonResponseHandler
 * constructor.
 */
class LoadModelDataAsyncHandler(private val completableRecords: CompletableDeferred<Try<List<ErpRecord>>>) :
    JsonResponseHandler<FormDataResponse>() {

    override fun onSuccess(response: FormDataResponse?) {
        response?.result?.let {
            completableRecords.complete(Success(it))
        } ?: run { completableRecords.complete(Error()) }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableRecords.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        completableRecords.complete(Error())
    }
}
