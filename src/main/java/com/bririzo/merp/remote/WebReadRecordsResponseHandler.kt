/*
 * Completes a coroutine's deferred with the records read from a response. The whole result list is
 * passed on, and a missing list, a transport failure or a server warning each become an Error.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

class WebReadRecordsResponseHandler(val completableDeferred: CompletableDeferred<Try<List<ErpRecord>>>) :
    JsonResponseHandler<FormDataResponse>() {

    override fun onSuccess(response: FormDataResponse?) {
        val data = response?.result
        if (data != null) {
            completableDeferred.complete(Try.Success(data))
        } else {
            // This branch covers both a null response and a response whose result is null. An
            // empty list is not null, so it still completes as Success.
            completableDeferred.complete(Try.Error(null))
        }
    }

    override fun onFailure(t: Throwable?, responseString: String?) {
        completableDeferred.complete(Try.Error(t))
    }

    override fun onFail(responseWarning: ErpBaseResponse?) {
        completableDeferred.complete(Try.Error(null))
    }

}
