/*
 * Contract for the multi-pack details step; every method returns Unit, so results reach callers
 * only through the registered callbacks.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.WebSaveRequest

interface MultiPackagesDetailsRepository {
    fun updateObserve(onResultData: (MultiPackDetailsWizardData) -> Unit)
    fun finishObserve(finishListener: () -> Unit)
    /**
     * Takes the same action context and wizard id pair that MultiPackageDetailsDialogData carries.
     */
    fun init(actionContext: Any, wizardId: ErpId)
    fun onFinishButton(webSaveRequest: WebSaveRequest)
    fun onNextButton(webSaveRequest: WebSaveRequest)
}
