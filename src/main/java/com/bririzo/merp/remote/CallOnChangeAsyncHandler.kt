/*
 * Turns an ErpGenericResponse holding an ErpOnChangeResult into a Try on completableDeferred. A
 * missing response or result completes as Error, so Success always carries a non-null result.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import kotlinx.coroutines.CompletableDeferred

class CallOnChangeAsyncHandler(private val completableDeferred: CompletableDeferred<Try<ErpOnChangeResult>>) :
    JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult?>?>() {

    override fun onSuccess(response: ErpGenericResponse<ErpOnChangeResult?>?) {
        // complete returns a non-null Boolean, so the run block below runs only when the response
        // or its result is null.
        response?.result?.let {
            completableDeferred.complete(Success(it))
        } ?: run {
            completableDeferred.complete(Error())
        }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableDeferred.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        completableDeferred.complete(Error())
    }
}
