/*
 * Delivers the single record of a read response to a waiting coroutine, completing the deferred
 * with Success for the first record and Error when none can be taken.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.CompletableDeferred

class WebReadResponseHandler(val completableDeferred: CompletableDeferred<Try<ErpRecord>>) :
    JsonResponseHandler<FormDataResponse>() {

    override fun onSuccess(response: FormDataResponse?) {
        // getOrNull(0) keeps only the first record. For example, a result of three records yields
        // just the first, and an empty list yields null and so an Error.
        val data = response?.result?.getOrNull(0)
        if (data != null) {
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
