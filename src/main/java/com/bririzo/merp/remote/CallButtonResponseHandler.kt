package com.bririzo.merp.remote

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try.Error
import com.bririzo.merp.remote.Try.Success
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import kotlinx.coroutines.CompletableDeferred

class CallButtonResponseHandler(private val completableDeferred: CompletableDeferred<Try<BaseAction>>) :
    JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

    /**
     * A null result (a button that returns no action) still completes as Success(null), so callers
     * must handle a null action.
     */
    override fun onSuccess(response: ErpGenericResponse<BaseAction>) {
        completableDeferred.complete(Success(response.result))
    }

    override fun onFailure(throwable: Throwable?, s: String?) {
        completableDeferred.complete(Error(throwable))
    }

    /**
     * The Error carries no cause, and the failed response is discarded.
     */
    override fun onFail(response: ErpBaseResponse?) {
        completableDeferred.complete(Error())
    }
}
