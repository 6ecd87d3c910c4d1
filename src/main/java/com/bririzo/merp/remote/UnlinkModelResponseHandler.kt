/*
 * Turns a boolean response from the server into a Try for a waiting coroutine.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import kotlinx.coroutines.CompletableDeferred

class UnlinkModelResponseHandler(private val completableDeferred: CompletableDeferred<Try<Boolean>>) :
    JsonResponseHandler<ErpBooleanResponse>() {

    override fun onSuccess(response: ErpBooleanResponse?) {
        // A null response and a false isResult both become Success(false), not an Error. This
        // means only the two failure callbacks produce an Error.
        completableDeferred.complete(Try.Success(response?.isResult == true))
    }

    override fun onFailure(t: Throwable?, responseString: String?) {
        completableDeferred.complete(Try.Error(t))
    }

    override fun onFail(responseWarning: ErpBaseResponse?) {
        completableDeferred.complete(Try.Error(null))
    }

}
