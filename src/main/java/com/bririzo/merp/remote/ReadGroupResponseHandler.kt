/*
 * Turns the callback-style JSON response handler into a result for a waiting coroutine. Each
 * callback completes the shared deferred with a Try: a non-null record list gives Success, and
 * every other outcome gives Error.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

class ReadGroupResponseHandler(val completableDeferred: CompletableDeferred<Try<List<ErpRecord>>>) :
    JsonResponseHandler<FormDataResponse>() {

    override fun onSuccess(response: FormDataResponse?) {
        val data = response?.result
        if (data != null) {
            completableDeferred.complete(Try.Success(data))
        } else {
            // A null response and a response without a result both end here as an Error with no
            // cause.
            completableDeferred.complete(Try.Error(null))
        }
    }

    override fun onFailure(t: Throwable?, responseString: String?) {
        // Only the first complete call on a CompletableDeferred takes effect, so a later callback
        // cannot replace an earlier outcome.
        completableDeferred.complete(Try.Error(t))
    }

    override fun onFail(responseWarning: ErpBaseResponse?) {
        completableDeferred.complete(Try.Error(null))
    }

}
