/*
 * Turns a callback-based ERP data service into suspend calls that each return a Deferred holding a
 * Try. Every method follows the same pattern: it creates a CompletableDeferred, switches to the
 * main dispatcher, and unpacks a request object into the service's positional arguments. It then
 * hands the deferred to a handler object (or lambdas) for the service's callback and returns the
 * deferred without waiting for the reply. The service is looked up again on every access, so the
 * class keeps no state between calls; callers await the returned Deferred to get the outcome.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.ActionRequest
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.CallKWRequest
import com.bririzo.merp.remote.requests.CallOnChangeFunctionRequest
import com.bririzo.merp.remote.requests.CallOnChangeRequest
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.GetDefaultValuesRequest
import com.bririzo.merp.remote.requests.GetOutgoingRecordsRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.LoadSearchDataRequest
import com.bririzo.merp.remote.requests.NameSearchRequest
import com.bririzo.merp.remote.requests.PostMessageRequest
import com.bririzo.merp.remote.requests.ReadGroupRequest
import com.bririzo.merp.remote.requests.SearchCountRequest
import com.bririzo.merp.remote.requests.UnlinkModelRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.remote.requests.WebReadRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.remote.v8.ErpV8DataService
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The class has no stored fields, only the computed service property, so an instance carries
 * nothing from one call to the next.
 */
class DataService {

    /**
     * This is a getter with no backing field. Each read calls ErpService.getInstance(), so each
     * method uses whichever data service the singleton returns at the moment the call is made.
     */
    private val erpDataService: ErpDataService

        get() = ErpService.getInstance().getDataService()

    /**
     * This returns before the load finishes. withContext waits only until loadData has been issued
     * on the main thread; LoadDataAsyncHandler is the one holding the deferred. If nothing ever
     * completes the deferred, await() on it suspends indefinitely.
     */
    suspend fun loadDataAsync(loadDataRequest: LoadDataRequest): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        // The service call always runs on Dispatchers.Main, whatever dispatcher the caller is on.
        // The caller resumes on its own context once withContext returns.
        withContext(Dispatchers.Main) {
            // The handler's second argument is the negation of showErrorDialog. For example, a
            // request with showErrorDialog = true passes false, and one with false passes true.
            erpDataService.loadData(loadDataRequest.model, loadDataRequest.fields,
                    loadDataRequest.context, loadDataRequest.domain, loadDataRequest.pageController,
                    LoadDataAsyncHandler(result, !loadDataRequest.showErrorDialog))
        }
        return result
    }

    suspend fun loadSearchDataAsync(loadSearchDataRequest: LoadSearchDataRequest): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        withContext(Dispatchers.Main) {
            // The argument order differs from the names one might expect: pageController comes
            // before domain, limit follows domain, and isAsync is passed last, after the handler.
            erpDataService.loadSearchData(loadSearchDataRequest.model, loadSearchDataRequest.fields,
                    loadSearchDataRequest.context, loadSearchDataRequest.pageController, loadSearchDataRequest.domain,
                    loadSearchDataRequest.limit, LoadSearchDataAsyncHandler(result),
                    loadSearchDataRequest.isAsync)
        }
        return result
    }

    suspend fun loadModelDataAsync(loadModelDataRequest: LoadModelDataRequest): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        withContext(Dispatchers.Main) {
            erpDataService.loadModelData(loadModelDataRequest.model, loadModelDataRequest.ids,
                    loadModelDataRequest.fields, LoadModelDataAsyncHandler(result))
        }
        return result
    }

    /**
     * silent defaults to false and goes only to GetOutgoingRecordsHandler, never to the service.
     * The id, limit, both field lists and isWave are what the service receives.
     */
    suspend fun getOutgoingRecordsAsync(getOutgoingRecordsRequest: GetOutgoingRecordsRequest, silent: Boolean = false): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        withContext(Dispatchers.Main) {
            erpDataService.getOutgoingRecords(getOutgoingRecordsRequest.id,
                    getOutgoingRecordsRequest.limit, getOutgoingRecordsRequest.packageLevelFields,
                    getOutgoingRecordsRequest.operationFields, getOutgoingRecordsRequest.isWave,
                    GetOutgoingRecordsHandler(silent, result))
        }
        return result
    }

    suspend fun postMessageAsync(postMessageRequest: PostMessageRequest): Deferred<Try<ErpId>> {
        val result: CompletableDeferred<Try<ErpId>> = CompletableDeferred<Try<ErpId>>()
        // The arguments go in the order model id, model name, then body. The result type is an
        // ErpId.
        withContext(Dispatchers.Main) { erpDataService.postMessage(postMessageRequest.modelId, postMessageRequest.model, postMessageRequest.body, PostMessageAsyncHandler(result)) }
        return result
    }

    suspend fun updateModelAsync(updateModelRequest: UpdateModelRequest): Deferred<Try<Boolean>> {
        val result: CompletableDeferred<Try<Boolean>> =
                CompletableDeferred<Try<Boolean>>()
        // updateModels takes the record values first, then the ids they apply to, then the model
        // name. The outcome is reported as a Boolean Try.
        withContext(Dispatchers.Main) { erpDataService.updateModels(updateModelRequest.record, updateModelRequest.ids, updateModelRequest.model, UpdateModelResponseHandler(result)) }
        return result
    }

    suspend fun callButtonAsync(callButtonRequest: CallButtonRequest): Deferred<Try<BaseAction>> {
        val result: CompletableDeferred<Try<BaseAction>> =
                CompletableDeferred<Try<BaseAction>>()
        withContext(Dispatchers.Main) {
            // The result is a BaseAction, so a caller can receive an action to run next.
            erpDataService.callButton(callButtonRequest.model, callButtonRequest.ids, callButtonRequest.method, callButtonRequest.context, CallButtonResponseHandler(result))
        }
        return result
    }

    /**
     * A successful call carries the whole parsed response; callers unpack its result themselves.
     */
    suspend fun <T : ErpBaseResponse> callKWAsync(callKWRequest: CallKWRequest, responseType: KClass<T>): Deferred<Try<T>> {
        val deferred: CompletableDeferred<Try<T>> =
                CompletableDeferred<Try<T>>()
        // CallKwResultHandler is wrapped in CallKwResponseDecorator together with responseType.
        // The decorator therefore stands between the service's reply and the handler that holds
        // the deferred.
        withContext(Dispatchers.Main) {
            erpDataService.callKW(callKWRequest.model, callKWRequest.methodName, callKWRequest.args, callKWRequest.kwArgs,
                    CallKwResponseDecorator(responseType, CallKwResultHandler(deferred)), true)
        }
        return deferred
    }

    /**
     * This uses the same service call as callKWAsync, but T is not bound to ErpBaseResponse. The
     * generic decorator and handler pair carries rawType instead, so replies that are not response
     * objects can be requested.
     */
    suspend fun <T : Any> callKWGenericAsync(callKWRequest: CallKWRequest, rawType: KClass<T>): Deferred<Try<T>> {
        val deferred: CompletableDeferred<Try<T>> =
                CompletableDeferred<Try<T>>()
        withContext(Dispatchers.Main) {
            erpDataService.callKW(callKWRequest.model, callKWRequest.methodName, callKWRequest.args,
                    callKWRequest.kwArgs, CallKwGenericResponseDecorator(rawType, CallKwGenericResultHandler(deferred)), true)
        }
        return deferred
    }

    suspend fun callOnChangeFunction(callOnChangeFunctionRequest: CallOnChangeFunctionRequest): Deferred<Try<ErpOnChangeResult>> {
        val result: CompletableDeferred<Try<ErpOnChangeResult>> =
                CompletableDeferred<Try<ErpOnChangeResult>>()
        // The cast requires the current service to be an ErpV8DataService. If it is not, a
        // ClassCastException is thrown out of withContext to the caller and no Deferred is
        // returned. fieldOnChange is copied into a new HashMap, so the service gets its own map
        // instead of the request's.
        withContext(Dispatchers.Main) {
            (erpDataService as ErpV8DataService).callOnChangeFunction(callOnChangeFunctionRequest.model,
                    callOnChangeFunctionRequest.values, callOnChangeFunctionRequest.fieldName,
                    HashMap(callOnChangeFunctionRequest.fieldOnChange),
                    callOnChangeFunctionRequest.context, CallOnChangeFunctionHandler(result))
        }
        return result
    }

    /**
     * The map values are nullable, so a field present with a null default is distinct from a field
     * absent from the map.
     */
    suspend fun getDefaultValues(getDefaultValuesRequest: GetDefaultValuesRequest): Deferred<Try<Map<String, Any?>>> {
        val result: CompletableDeferred<Try<Map<String, Any?>>> =
                CompletableDeferred<Try<Map<String, Any?>>>()
        withContext(Dispatchers.Main) {
            erpDataService.getDefaultValues(getDefaultValuesRequest.model,
                    getDefaultValuesRequest.names, getDefaultValuesRequest.actionContext,
                    getDefaultValuesRequest.defaultRecord, GetDefaultValuesHandler(result))
        }
        return result
    }

    suspend fun nextById(lotSequenceId: ErpId): Deferred<Try<String>> {
        val result: CompletableDeferred<Try<String>> = CompletableDeferred<Try<String>>()
        withContext(Dispatchers.Main) {
            // This resolves to the String that NextByIdHandler produces for the given sequence id.
            erpDataService.nextById(lotSequenceId, NextByIdHandler(result), true)
        }
        return result
    }

    suspend fun getDefaultSerialName(productId: ErpId): Deferred<Try<String>> {
        val result: CompletableDeferred<Try<String>> = CompletableDeferred<Try<String>>()
        withContext(Dispatchers.Main) {
            // Unlike the other methods, this one passes two lambdas instead of a handler object.
            // Success completes with the serial name; failure completes with Try.Error() carrying
            // no details. complete() returns false once the deferred is already done, so any later
            // callback is ignored.
            erpDataService.getDefaultSerialName(productId, true, { serialName: String -> result.complete(Try.Success(serialName)) }) { result.complete(Try.Error()) }
        }
        return result
    }

    suspend fun unlinkModelAsync(unlinkModelRequest: UnlinkModelRequest): Deferred<Try<Boolean>> {
        val result: CompletableDeferred<Try<Boolean>> =
                CompletableDeferred<Try<Boolean>>()
        withContext(Dispatchers.Main) {
            // Only a single id is passed here, unlike updateModels, which takes a list of ids.
            erpDataService.unlinkModel(unlinkModelRequest.id, unlinkModelRequest.model,
                    UnlinkModelResponseHandler(result))
        }
        return result
    }

    suspend fun createModelAsync(createModelRequest: CreateModelRequest): Deferred<Try<ErpId>> {
        val result: CompletableDeferred<Try<ErpId>> =
                CompletableDeferred<Try<ErpId>>()
        withContext(Dispatchers.Main) {
            // The action context travels with the record, and the outcome is a single ErpId.
            erpDataService.createModel(createModelRequest.record, createModelRequest.model,
                    createModelRequest.actionContext, CreateModelAsyncHandler(result))
        }
        return result
    }

    suspend fun webSave(webSaveRequest: WebSaveRequest): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        withContext(Dispatchers.Main) {
            // The specification is passed alongside the record. The reply is handled as a list of
            // records, not a single one.
            erpDataService.webSave(webSaveRequest.record, webSaveRequest.modelId, webSaveRequest.model,
                    webSaveRequest.actionContext, webSaveRequest.specification,
                    WebSaveResponseHandler(result))
        }
        return result
    }

    suspend fun webRead(webReadRequest: WebReadRequest): Deferred<Try<ErpRecord>> {
        val result: CompletableDeferred<Try<ErpRecord>> =
                CompletableDeferred<Try<ErpRecord>>()
        withContext(Dispatchers.Main) {
            // webRead and webReadRecords make the same service call with the same arguments. Only
            // the handler differs: this one resolves to one ErpRecord, the other to a list.
            erpDataService.webRead(webReadRequest.ids, webReadRequest.model, webReadRequest.context,
                    webReadRequest.specification, WebReadResponseHandler(result))
        }
        return result
    }

    suspend fun webReadRecords(webReadRequest: WebReadRequest): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        withContext(Dispatchers.Main) {
            // The same request can be used with either method. Choose this one when every returned
            // record is needed.
            erpDataService.webRead(webReadRequest.ids, webReadRequest.model, webReadRequest.context,
                    webReadRequest.specification, WebReadRecordsResponseHandler(result))
        }
        return result
    }

    suspend fun searchCount(request: SearchCountRequest): Deferred<Try<Long>> {
        val result: CompletableDeferred<Try<Long>> =
                CompletableDeferred<Try<Long>>()
        withContext(Dispatchers.Main) {
            // isAsync is passed after the handler, as in loadSearchDataAsync. The count arrives as
            // a Long.
            erpDataService.searchCount(request.model, request.actionContext,
                    request.domain, SearchCountResponseHandler(result), request.isAsync)
        }
        return result
    }

    suspend fun readGroupAsync(readGroupRequest: ReadGroupRequest): Deferred<Try<List<ErpRecord>>> {
        val result: CompletableDeferred<Try<List<ErpRecord>>> =
                CompletableDeferred<Try<List<ErpRecord>>>()
        withContext(Dispatchers.Main) {
            // Only the model, domain and groupBy are sent; each grouped row comes back as an
            // ErpRecord.
            erpDataService.callReadGroup(readGroupRequest.model, readGroupRequest.domain,
                    readGroupRequest.groupBy, ReadGroupResponseHandler(result))
        }
        return result
    }

    suspend fun nameSearchAsync(nameSearchRequest: NameSearchRequest): Deferred<Try<List<ErpIdPair>>> {
        val result: CompletableDeferred<Try<List<ErpIdPair>>> =
                CompletableDeferred<Try<List<ErpIdPair>>>()
        withContext(Dispatchers.Main) {
            // The limit comes from the request, and the matches come back as ErpIdPair values.
            erpDataService.nameSearch(nameSearchRequest.query, nameSearchRequest.model,
                    nameSearchRequest.domain, nameSearchRequest.actionContext, nameSearchRequest.limit, "",
                    NameSearchAsyncHandler(result), true)
        }
        return result
    }

    suspend fun callOnChangeAsync(callOnChangeRequest: CallOnChangeRequest): Deferred<Try<ErpOnChangeResult>> {
        val result: CompletableDeferred<Try<ErpOnChangeResult>> =
                CompletableDeferred<Try<ErpOnChangeResult>>()
        // This is the same service method and the same cast requirement as callOnChangeFunction.
        // Only the request type and the handler class, CallOnChangeAsyncHandler, differ.
        withContext(Dispatchers.Main) {
            (erpDataService as ErpV8DataService).callOnChangeFunction(callOnChangeRequest.model,
                    callOnChangeRequest.values, callOnChangeRequest.fieldName,
                    HashMap(callOnChangeRequest.fieldOnChange),
                    callOnChangeRequest.context, CallOnChangeAsyncHandler(result))
        }
        return result
    }

    suspend fun runAction(actionRequest: ActionRequest): Deferred<Try<BaseAction>> {
        val result: CompletableDeferred<Try<BaseAction>> =
                CompletableDeferred<Try<BaseAction>>()
        withContext(Dispatchers.Main) {
            // runAction is carried out through loadAction. The action id, its context and the
            // additional parameters are passed through unchanged.
            erpDataService.loadAction(actionRequest.actionId, actionRequest.actionContext,
                    actionRequest.additionalParams, RunActionResponseHandler(result), true, true)
        }
        return result
    }

    suspend fun getBytesAsync(path: String?, params: Map<String, String>?): Deferred<Try<ByteArray>> {
        val result: CompletableDeferred<Try<ByteArray>> =
                CompletableDeferred<Try<ByteArray>>()
        withContext(Dispatchers.Main) {
            // Both path and params may be null and are forwarded as they are to getRequest. The
            // raw response body is delivered as a ByteArray.
            erpDataService.getRequest(path, params,
                    GetBytesAsyncHandler(result))
        }
        return result
    }
}
