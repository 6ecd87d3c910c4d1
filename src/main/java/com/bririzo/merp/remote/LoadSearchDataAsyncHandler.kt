/*
 * Completes completableRecords with result.records from an ErpDataResponse, reading the same path
 * as LoadDataAsyncHandler. It completes with Error when any link is null or a failure callback
 * runs.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

/**
 * It takes no multipart flag and calls the no-argument JsonResponseHandler constructor.
 */
class LoadSearchDataAsyncHandler(private val completableRecords: CompletableDeferred<Try<List<ErpRecord>>>) :
    JsonResponseHandler<ErpDataResponse?>() {

    override fun onSuccess(response: ErpDataResponse?) {
        response?.result?.records?.let { completableRecords.complete(Success(it)) }
                ?: run { completableRecords.complete(Error()) }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableRecords.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        completableRecords.complete(Error())
    }
}
