/*
 * Completes a coroutine's deferred with the record list returned after a save. A null response or
 * a null result becomes an Error with no cause, as does onFail.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

class WebSaveResponseHandler(val completableDeferred: CompletableDeferred<Try<List<ErpRecord>>>) :
    JsonResponseHandler<FormDataResponse>() {

    override fun onSuccess(response: FormDataResponse?) {
        val data = response?.result
        if (data != null) {
            // An empty list is still passed on as Success, so callers must check its size
            // themselves.
            completableDeferred.complete(Try.Success(data))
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
