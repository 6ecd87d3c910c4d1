/*
 * Wraps remote ERP calls made from window actions. Each method builds a request object (an
 * on-change, a keyword-method call, a button call or a data load), gets a deferred result from one
 * shared DataService, and suspends on the IO dispatcher until that result arrives, returning it as
 * a Try. The request and the deferred are created before the context switch, and only the await
 * runs inside withContext. Button calls target either the action's own resource model and record
 * id or a fixed model name with a single id. The service field is the only state kept between
 * calls.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.CallKWRequest
import com.bririzo.merp.remote.requests.CallOnChangeFunctionRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WindowActionRepositoryImpl : WindowActionRepository {

    /**
     * The service is created on the first call of any method and then reused by all of them; the
     * default lazy delegate is synchronized, so concurrent first calls still get one instance.
     */
    private val dataService by lazy { DataService() }

    override suspend fun callOnChange(
        windowAction: WindowAction,
        values: ErpRecord,
        fieldName: Iterable<Any>,
        fieldOnChange: Map<String, Any>,
    ): Try<ErpOnChangeResult> {
        // The model and context come from the window action, while the current record values and
        // the field and on-change descriptors are passed through unchanged.
        val request = CallOnChangeFunctionRequest(
            windowAction.resourceModel,
            values,
            fieldName,
            fieldOnChange,
            windowAction.context
        )
        val deferred = dataService.callOnChangeFunction(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun performAction(
        model: String,
        method: String,
        args: List<Any>,
        kwArgs: Map<String, Any>
    ): Try<ErpBaseResponse> {
        val request = CallKWRequest(model, method, args, kwArgs)
        // This builds the same CallKWRequest as performBaseAction. The two differ only in the
        // DataService call and the result class given, ErpBaseResponse here and BaseAction there.
        val deferred = dataService.callKWAsync<ErpBaseResponse>(request, ErpBaseResponse::class)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun performBaseAction(
        model: String,
        method: String,
        args: List<Any>,
        kwArgs: Map<String, Any>
    ): Try<BaseAction> {
        val request = CallKWRequest(model, method, args, kwArgs)
        val deferred = dataService.callKWGenericAsync<BaseAction>(request, BaseAction::class)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun performCreateAction(
        model: String,
        args: List<Any>,
        kwArgs: Map<String, Any>
    ): Try<ErpNewRecordResponse> {
        // The method name is fixed to create, so callers supply only the model and the create
        // arguments.
        val request = CallKWRequest(model, "create", args, kwArgs)
        val deferred = dataService.callKWAsync<ErpNewRecordResponse>(
            request,
            ErpNewRecordResponse::class
        )
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun confirmWindowAction(windowAction: WindowAction): Try<BaseAction> {
        // The button runs on a one-element id list holding only this action's resId in its
        // resourceModel.
        val request = CallButtonRequest(
            windowAction.resourceModel,
            listOf(windowAction.resId),
            "action_confirm"
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun processWindowAction(windowAction: WindowAction): Try<BaseAction> {
        val request =
            CallButtonRequest(windowAction.resourceModel, listOf(windowAction.resId), "process")
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun sendConfirmStockSms(windowActionResId: ErpId): Try<BaseAction> {
        // sendConfirmStockSms and dontSendConfirmStockSms call the same model with a single id and
        // differ only in the button name.
        val request = CallButtonRequest(
            "confirm.stock.sms",
            listOf(windowActionResId),
            "send_sms"
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun dontSendConfirmStockSms(windowActionResId: ErpId): Try<BaseAction> {
        val request = CallButtonRequest(
            "confirm.stock.sms",
            listOf(windowActionResId),
            "dont_send_sms"
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun confirmMrpConsumptionWarning(
        id: ErpId,
        kwArgs: Map<String, Any>
    ): Try<BaseAction> {
        // kwArgs goes in the fourth argument position of CallButtonRequest. The calls without a
        // fourth argument use whatever CallButtonRequest defaults to there.
        val request = CallButtonRequest(
            "mrp.consumption.warning",
            listOf(id),
            "action_confirm",
            kwArgs
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun processExpiryPickingConfirmation(
        id: ErpId,
        context: Any
    ): Try<BaseAction> {
        // Here the fourth position takes an untyped context value instead of a keyword-argument
        // map.
        val request = CallButtonRequest(
            "expiry.picking.confirmation",
            listOf(id),
            "process",
            context
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun loadPopupMessageWizard(id: ErpId): Try<ErpRecord> {
        // Only the message_text and display_name fields are requested for the single given id.
        val request = LoadModelDataRequest(
            "popup.message.wizard",
            listOf(id),
            setOf("message_text", "display_name")
        )
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            // On success the loaded result is reduced to its first element, so a record is
            // returned rather than a collection.
            deferred.await().asSuccess { it.first() }
        }
    }
}
