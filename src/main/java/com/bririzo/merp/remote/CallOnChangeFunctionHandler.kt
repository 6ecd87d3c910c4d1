/*
 * Completes resultAsync with Success only when both the response and its ErpOnChangeResult are
 * non-null. Its logic matches CallOnChangeAsyncHandler, differing only in names.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import kotlinx.coroutines.CompletableDeferred

class CallOnChangeFunctionHandler(
        private val resultAsync: CompletableDeferred<Try<ErpOnChangeResult>>) :
    JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult?>?>() {

    override fun onSuccess(response: ErpGenericResponse<ErpOnChangeResult?>?) {
        // let yields the Boolean from complete, which is never null. So the elvis branch runs only
        // for a null response or result, never after a completion.
        response?.result?.let {
            resultAsync.complete(Success(it))
        } ?: run {
            resultAsync.complete(Error())
        }
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        resultAsync.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        resultAsync.complete(Error())
    }
}
