/*
 * Completes resultAsync with the parsed ErpBaseResponse subtype itself rather than one of its
 * fields, and pairs with CallKwResponseDecorator. Either failure callback completes it with Error.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import kotlinx.coroutines.CompletableDeferred

class CallKwResultHandler<T : ErpBaseResponse>(private val resultAsync: CompletableDeferred<Try<T>>) :
    JsonResponseHandler<T>() {

    /**
     * The whole response becomes Success, and callers unpack its result themselves.
     */
    override fun onSuccess(response: T) {
        resultAsync.complete(Success(response))
    }

    /**
     * The throwable may be null, so Error(throwable) can hold no cause.
     */
    override fun onFailure(throwable: Throwable?, s: String?) {
        resultAsync.complete(Error(throwable))
    }

    override fun onFail(response: ErpBaseResponse?) {
        resultAsync.complete(Error())
    }
}
