/*
 * Completes resultAsync with a Try built from an ErpGenericResponse. On success it passes on the
 * result field, and both failure callbacks complete it as Error. It is the handler that
 * CallKwGenericResponseDecorator wraps.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import kotlinx.coroutines.CompletableDeferred

class CallKwGenericResultHandler<T : Any>(
        private val resultAsync: CompletableDeferred<Try<T>>)
    : JsonResponseHandler<ErpGenericResponse<T>>() {

    /**
     * Only the result field is passed on. A null result becomes Success(null).
     */
    override fun onSuccess(response: ErpGenericResponse<T>) {
        resultAsync.complete(Success(response.result))
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        resultAsync.complete(Error(throwable))
    }

    /**
     * Unlike onFailure, this Error is built without any throwable, and the response is dropped.
     */
    override fun onFail(response: ErpBaseResponse?) {
        resultAsync.complete(Error())
    }
}
