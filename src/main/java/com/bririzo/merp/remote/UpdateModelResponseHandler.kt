/*
 * Turns a boolean response for an update into a Try for a waiting coroutine, keeping the thrown
 * cause only from onFailure.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import kotlinx.coroutines.CompletableDeferred

class UpdateModelResponseHandler(private val completableDeferred: CompletableDeferred<Try<Boolean>>) :
    JsonResponseHandler<ErpBooleanResponse>() {

    override fun onSuccess(response: ErpBooleanResponse?) {
        // Unlike the unlink handler, a null response here is an Error with no cause, while a false
        // isResult still counts as Success(false).
        if (response != null) {
            completableDeferred.complete(Try.Success(response.isResult))
        } else {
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
