/*
 * Declares the suspend contract for running server-side wizards and actions: loading a popup
 * wizard record, confirming or processing a WindowAction, running onchange, and calling arbitrary
 * model methods. Each result is wrapped in Try, and most return a BaseAction for the caller to
 * handle next.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord

interface WindowActionRepository {
    suspend fun loadPopupMessageWizard(id: ErpId): Try<ErpRecord>
    suspend fun confirmMrpConsumptionWarning(id: ErpId, kwArgs: Map<String, Any>): Try<BaseAction>
    suspend fun confirmWindowAction(windowAction: WindowAction): Try<BaseAction>
    suspend fun processWindowAction(windowAction: WindowAction): Try<BaseAction>
    suspend fun callOnChange(windowAction: WindowAction, values: ErpRecord, fieldName: Iterable<Any>, fieldOnChange: Map<String, Any>): Try<ErpOnChangeResult>

    suspend fun sendConfirmStockSms(windowActionResId: ErpId): Try<BaseAction>
    suspend fun dontSendConfirmStockSms(windowActionResId: ErpId): Try<BaseAction>
    suspend fun processExpiryPickingConfirmation(id: ErpId, context: Any): Try<BaseAction>
    /**
     * The three generic calls take the same model, args and kwArgs but differ in result: this one
     * takes no method name and yields ErpNewRecordResponse, performBaseAction a BaseAction, and
     * performAction a raw ErpBaseResponse.
     */
    suspend fun performCreateAction(model: String, args: List<Any>, kwArgs: Map<String, Any>): Try<ErpNewRecordResponse>
    suspend fun performBaseAction(model: String, method: String, args: List<Any>, kwArgs: Map<String, Any>): Try<BaseAction>

    suspend fun performAction(model: String, method: String, args: List<Any>, kwArgs: Map<String, Any>): Try<ErpBaseResponse>
}
