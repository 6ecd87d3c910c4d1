package com.bririzo.merp.remote

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import kotlinx.coroutines.CompletableDeferred

class RunActionResponseHandler(private val completableDeferred: CompletableDeferred<Try<BaseAction>>) :
    JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

    /**
     * Unlike the record handlers, a missing result still completes as Success(null), so callers
     * must handle a null action.
     */
    override fun onSuccess(response: ErpGenericResponse<BaseAction>) {
        completableDeferred.complete(Try.Success(response.result))
    }

    override fun onFailure(t: Throwable?, responseString: String?) {
        completableDeferred.complete(Try.Error(t))
    }

    override fun onFail(responseWarning: ErpBaseResponse?) {
        completableDeferred.complete(Try.Error(null))
    }

}
