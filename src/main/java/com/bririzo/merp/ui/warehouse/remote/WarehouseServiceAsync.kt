/*
 * Turns callback-based warehouse calls on WarehouseService and the ERP data service into suspend
 * functions that return a Try. Each method creates a CompletableDeferred and starts the service
 * call inside withContext(Main). The call's callbacks then complete that deferred, and the method
 * suspends on await until one of them fires. Success becomes Try.Success, a transport failure
 * becomes Try.Error carrying the throwable, and a failure reported in the response becomes an
 * empty Try.Error. Because await only resumes on completion, a call whose callbacks never fire
 * leaves its caller suspended.
 */
package com.bririzo.merp.ui.warehouse.remote

import android.app.ProgressDialog
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.ResponseHandlerDecorator
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.GsonHelper

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.withContext

class WarehouseServiceAsync {

    /**
     * Resolved on first use rather than at construction; the !! makes that first use throw if
     * shared() returns null.
     */
    private val warehouseService by lazy { WarehouseService.shared()!! }
    /**
     * A getter, not a stored value, so every access asks ErpService.getInstance() again.
     */
    private val dataService get() = ErpService.getInstance().dataService

    /**
     * Passes shouldRecompute through along with a fixed true flag; the parameterless overload
     * below omits both arguments.
     */
    suspend fun recomputePackOperations(id: ErpId, shouldRecompute: Boolean = false): Try<Unit> {
        val completable = CompletableDeferred<Try<Unit>>()

        // withContext returns as soon as the request has been started, not when it answers, so the
        // result must come from the deferred.
        withContext(Main) {
            // run it on the Main thread manually
            warehouseService.recomputePackOperations(id, object : JsonResponseHandler<ErpBaseResponse>() {
                // Only the first complete call takes effect, so a callback firing twice cannot
                // change the returned result.
                override fun onSuccess(response: ErpBaseResponse) { completable.complete(Try.Success(Unit)) }
                override fun onFailure(throwable: Throwable, s: String) { completable.complete(Try.Error(throwable)) }
                override fun onFail(response: ErpBaseResponse) { completable.complete(Try.Error()) }
            }, true, shouldRecompute)
        }

        return completable.await()
    }

    suspend fun putInPack(
        activity: AppCompatActivity,
        model: String = "stock.picking",
        stockPickingId: ErpId,
        productPackaging: ProductPackaging? = null,
        progressDialog: ProgressDialog? = null
    ): Try<PutInPackResult> {

        // The deferred is typed with PutInPackResult so the cancel path can carry the package
        // level back to the caller.
        val completable = CompletableDeferred<Try<PutInPackResult>>()

        withContext(Main) {
            // The flag productPackaging != null is true exactly when a packaging was supplied,
            // e.g. it is false with the default null.
            warehouseService.putInPack(activity, model, stockPickingId, productPackaging,
                    false, productPackaging != null, progressDialog,
                    { completable.complete(Try.Success(PutInPackResult.Done)) },
                    { packageLevel ->
                        completable.complete(Try.Success(PutInPackResult.Canceled(packageLevel))) },
                    { completable.complete(Try.Error()) })
        }

        // Suspends rather than blocks, so awaiting in IO only moves the resumed coroutine off the
        // main thread.
        return withContext(IO) { completable.await() }
    }

    suspend fun validateTransferStatus(
        context: Context,
        picking: StockPicking,
        settings: WHTransferSettings? = null,
        progressDialog: ProgressDialog? = null
    ): Try<Unit> {

        val completable = CompletableDeferred<Try<Unit>>()

        // Settings and the progress dialog go straight through; both failure outcomes collapse
        // into an empty Try.Error.
        withContext(Main) {
            warehouseService.validateTransferStatus(
                    context, picking, progressDialog, settings,
                    { completable.complete(Try.Success(Unit)) },
                    { completable.complete(Try.Error()) })
        }

        return completable.await()
    }

    suspend fun validateWave(context: Context, waveId: ErpId, listType: ListType): Try<Unit> {
        val completable = CompletableDeferred<Try<Unit>>()

        // BATCH_PICKING reads batch settings from the PICKING_WAVE zone, and PICKING_WAVE reads
        // wave settings from the WAVE_PICKING zone. Any other ListType falls through to
        // cluster-picking settings.
        val settings = when (listType) {
            ListType.BATCH_PICKING ->
                WHTransferSettings.getInstance(context, StockPickingZone.PICKING_WAVE)
                        .getBatchPickingSettings(context)
            ListType.PICKING_WAVE ->
                WHTransferSettings.getInstance(context, StockPickingZone.WAVE_PICKING)
                        .getPickingWaveSettings(context)
            else ->
                WHTransferSettings.getInstance(context, StockPickingZone.CLUSTER_PICKING)
                        .getClusterPickingSettings(context)
        }

        // Built before the request so the decorator below can delegate to it. Two different
        // failure callbacks both complete with an empty Try.Error, so callers cannot tell them
        // apart.
        val responseHandler = warehouseService
                .getValidateTransferHandler(context,
                        { completable.complete(Try.Success(Unit)) },
                        { completable.complete(Try.Error()) },
                        { completable.complete(Try.Error()) },
                        null, settings)

        withContext(Main) {
            // Runs the wave model's done action on a one-element id list with no keyword
            // arguments.
            dataService.callKW(
                StockPickingWave.getModel(), StockPickingWave.getActionDone(), listOf(waveId),
                emptyMap(), object : ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(responseHandler) {
                    // Overrides only parsing, so the decorated handler receives a typed
                    // ErpGenericResponse<BaseAction>.
                    override fun parseResponse(reader: JsonReader) : ErpGenericResponse<BaseAction> {
                        // The anonymous TypeToken subclass keeps the BaseAction type argument at
                        // runtime, which Gson needs to build the nested result.
                        val type = object : TypeToken<ErpGenericResponse<BaseAction>>() {}.type
                        return GsonHelper.getGson().fromJson(reader, type)
                    }
                },
                true
            )
        }

        return withContext(IO) { completable.await() }
    }

    /**
     * Kotlin prefers an overload that needs no default arguments, so a call with only an id
     * resolves here rather than to the version above.
     */
    suspend fun recomputePackOperations(id: ErpId): Try<Unit> {
        val completable = CompletableDeferred<Try<Unit>>()

        withContext(Main) {
            // run it on the Main thread manually
            warehouseService.recomputePackOperations(id, object : JsonResponseHandler<ErpBaseResponse>() {
                override fun onSuccess(response: ErpBaseResponse) { completable.complete(Try.Success(Unit)) }
                override fun onFailure(throwable: Throwable, s: String) { completable.complete(Try.Error(throwable)) }
                override fun onFail(response: ErpBaseResponse) { completable.complete(Try.Error()) }
            })
        }

        return completable.await()
    }

    /**
     * The model string is forwarded as-is, so the same method confirms whichever model the caller
     * names.
     */
    suspend fun confirmTransfer(model: String, id: ErpId): Try<Unit> {
        val completable = CompletableDeferred<Try<Unit>>()

        withContext(Main) {
            // run it on the Main thread manually
            warehouseService.confirmTransfer(model, id, object : JsonResponseHandler<ErpBaseResponse>() {
                override fun onSuccess(response: ErpBaseResponse) { completable.complete(Try.Success(Unit)) }
                override fun onFailure(throwable: Throwable, s: String) { completable.complete(Try.Error(throwable)) }
                override fun onFail(response: ErpBaseResponse) { completable.complete(Try.Error()) }
            })
        }

        return completable.await()
    }

    suspend fun unpackPackage(stockPackageLevel: StockPackageLevel): Try<Unit> {
        val completable = CompletableDeferred<Try<Unit>>()

        withContext(Main) {
            // The trailing lambda is the failure callback, and the first lambda is the success
            // callback.
            warehouseService.unpackPackage(stockPackageLevel, {
                completable.complete(Try.Success(Unit))
            }) { completable.complete(Try.Error()) }
        }

        return completable.await()
    }

    suspend fun createPackage(name: String): Try<ErpId> {
        val completable = CompletableDeferred<Try<ErpId>>()

        withContext(Main) {
            warehouseService.createPackage(name,
                    object : JsonResponseHandler<ErpNewRecordResponse>() {
                        // A null response or a null result both complete with Try.Error, so
                        // Try.Success always holds a non-null ErpId.
                        override fun onSuccess(response: ErpNewRecordResponse?) {
                            response?.result?.let { completable.complete(Try.Success(it)) }
                                    ?: completable.complete(Try.Error())
                        }
                        override fun onFailure(throwable: Throwable, s: String) { completable.complete(Try.Error(throwable)) }
                        override fun onFail(response: ErpBaseResponse) { completable.complete(Try.Error()) }
                    })
        }

        return completable.await()
    }

}
