/*
 * Completes a waiting coroutine's deferred with the count from a search response. onFailure keeps
 * the throwable, while onFail drops the warning.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import kotlinx.coroutines.CompletableDeferred

class SearchCountResponseHandler(private val completableDeferred: CompletableDeferred<Try<Long>>) :
    JsonResponseHandler<ErpGenericResponse<Long>>() {

    override fun onSuccess(response: ErpGenericResponse<Long>) {
        completableDeferred.complete(Try.Success(response.result))
    }

    override fun onFailure(t: Throwable?, responseString: String?) {
        completableDeferred.complete(Try.Error(t))
    }

    override fun onFail(responseWarning: ErpBaseResponse) {
        // The warning body is discarded, so callers get an Error with no cause.
        completableDeferred.complete(Try.Error(null))
    }

}
