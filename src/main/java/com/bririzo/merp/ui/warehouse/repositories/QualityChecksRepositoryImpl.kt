/*
 * Turns warehouse quality-check operations into remote ERP calls, all through one shared
 * DataService. Each operation builds a request object naming a server model (picking, wave,
 * quality.check or quality.check.wizard), starts the asynchronous call, and awaits or converts the
 * pending result inside withContext(Dispatchers.IO), returning a Try. Button actions go through
 * two private helpers: the quality.check helper sends no extra arguments, while the wizard helper
 * forwards the caller's action context. The wizard methods cover creating, reloading, onchange
 * recalculation and the pass, fail, measure and next-window buttons.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.graphics.Bitmap

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.CallOnChangeRequest
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckWizard
import com.bririzo.merp.ui.warehouse.model.StockPickingWave

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QualityChecksRepositoryImpl : QualityChecksRepository {

    /**
     * Created with the repository and reused by every call, so all requests from one instance
     * share this service.
     */
    private val dataService = DataService()


    override suspend fun checkQualityStockPicking(
        pickingId: ErpId
    ): Try<out BaseAction> = dataService.callButtonAsync(
        CallButtonRequest(
            model = "stock.picking",
            ids = listOf(pickingId),
            method = "check_quality",
        )
    ).let {
        // The request is started on the caller's context; only the await runs on the IO
        // dispatcher.
        withContext(Dispatchers.IO) { it.await() }
    }


    /**
     * The model name comes from StockPickingWave rather than a literal, so it stays in step with
     * that class.
     */
    override suspend fun checkQualityBatch(batchId: ErpId): Try<out BaseAction> = dataService.callButtonAsync(
        CallButtonRequest(
            model = StockPickingWave.getModel(),
            ids = listOf(batchId),
            method = "action_open_quality_check_wizard",
        )
    ).let {
        withContext(Dispatchers.IO) { it.await() }
    }


    /**
     * Requested fields are first intersected with those QualityCheck declares, so unknown names
     * are dropped; for example {"name", "foo"} becomes {"name"} when only "name" is declared, and
     * a set with no known names leaves nothing to request.
     */
    override suspend fun loadQualityChecks(
        domain: Array<Array<Any>>,
        fields: Set<String>
    ): Try<out List<QualityCheck>> = fields.intersect(QualityCheck.fields(QualityCheck.getFields())).let {
        dataService.loadDataAsync(
            LoadDataRequest("quality.check", it, domain)
        )
    }.let {
        // The pending result is handed to the loadQualityChecks overload that takes it, on the IO
        // dispatcher.
        withContext(Dispatchers.IO) { loadQualityChecks(it) }
    }


    /**
     * Same field filtering as the domain search, but the records are fetched by explicit ids.
     */
    override suspend fun loadQualityChecks(
        ids: List<ErpId>,
        fields: Set<String>
    ): Try<out List<QualityCheck>> = fields.intersect(QualityCheck.fields(QualityCheck.getFields())).let {
        dataService.loadModelDataAsync(
            LoadModelDataRequest("quality.check", ids, it)
        )
    }.let {
        withContext(Dispatchers.IO) { loadQualityChecks(it) }
    }


    override suspend fun loadQualityCheck(
        id: ErpId,
        fields: Set<String>
    ): Try<out QualityCheck> = loadQualityChecks(listOf(id), fields).convert {
        // Reuses the list loader with a single id and keeps the first element; an empty result
        // list makes first() throw.
        it.first()
    }


    /**
     * Reads the picture field of the record as raw bytes from the /web/image endpoint, with the id
     * passed in its string form.
     */
    override suspend fun loadQualityCheckPictureBitmap(
        qualityCheckId: ErpId
    ): Try<Bitmap> = mapOf(
        "model" to "quality.check",
        "id" to qualityCheckId.stringValue(),
        "field" to "picture",
    ).let {
        dataService.getBytesAsync("/web/image", it)
    }.let {
        withContext(Dispatchers.IO) { loadQualityCheckPictureBitmap(it) }
    }

    override suspend fun updateQualityCheck(qualityCheckId: ErpId, record: ErpRecord): Try<out ErpId> = dataService.updateModelAsync(
        UpdateModelRequest(qualityCheckId, "quality.check", record)
    ).let {
        // On success the result is replaced by the id that was passed in, so callers get back the
        // record they updated.
        withContext(Dispatchers.IO) { it.await().convert { qualityCheckId } }
    }


    /**
     * This and the next four wrappers differ only in the server method name passed to the
     * quality.check button helper.
     */
    override suspend fun redirectAfterFailureQualityCheck(qualityCheckId: ErpId): Try<out BaseAction> {
        return callButtonQualityCheck(qualityCheckId, "redirect_after_failure")
    }


    override suspend fun correctMeasureQualityCheck(qualityCheckId: ErpId): Try<out BaseAction> {
        return callButtonQualityCheck(qualityCheckId, "correct_measure")
    }


    override suspend fun passQualityCheck(qualityCheckId: ErpId): Try<out BaseAction> {
        return callButtonQualityCheck(qualityCheckId, "do_pass")
    }


    override suspend fun failQualityCheck(qualityCheckId: ErpId): Try<out BaseAction> {
        return callButtonQualityCheck(qualityCheckId, "do_fail")
    }


    override suspend fun measureQualityCheck(qualityCheckId: ErpId): Try<out BaseAction> {
        return callButtonQualityCheck(qualityCheckId, "do_measure")
    }


    /**
     * Sends no keyword arguments, unlike the wizard helper below.
     */
    private suspend fun callButtonQualityCheck(
        qualityCheckId: ErpId, method: String
    ): Try<out BaseAction> = dataService.callButtonAsync(
        CallButtonRequest("quality.check", listOf(qualityCheckId), method)
    ).let {
        withContext(Dispatchers.IO) { it.await() }
    }


    /**
     * A null action context is passed to the create request as is.
     */
    override suspend fun createQualityCheckWizard(
        record: ErpRecord,
        actionContext: Map<String, Any>?
    ): Try<out ErpId> = dataService.createModelAsync(
        CreateModelRequest(record, "quality.check.wizard", actionContext)
    ).let {
        withContext(Dispatchers.IO) { it.await() }
    }


    /**
     * Unlike the QualityCheck loaders, the requested fields are sent without filtering.
     */
    override suspend fun loadQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        fields: Set<String>
    ): Try<out QualityCheckWizard> = dataService.loadModelDataAsync(
        LoadModelDataRequest("quality.check.wizard", listOf(qualityCheckWizardId), fields)
    ).let {
        withContext(Dispatchers.IO) { loadQualityCheckWizard(it) }
    }


    /**
     * The onchange sends an empty field-name list plus a spec covering every wizard field, where
     * only current_check_id has a non-empty value; a null action context is replaced by an empty
     * map.
     */
    override suspend fun onChangeQualityCheckWizard(
        values: ErpRecord,
        actionContext: Map<String, Any>?
    ): Try<out QualityCheckWizard> = dataService.callOnChangeAsync(
        CallOnChangeRequest(
            model = "quality.check.wizard",
            values = values,
            fieldName = emptyList(),
            // Onchange spec of the wizard fields
            fieldOnChange = mapOf(
                "current_check_id" to "1",
                "product_id" to "",
                "lot_line_id" to "",
                "title" to "",
                "lot_name" to "",
                "note" to "",
                "uom_id" to "",
                "qty_line" to "",
                "barcode" to "",
                "company_id" to "",
                "test_type" to "",
                "warning_message" to "",
                "failure_message" to "",
                "measure" to "",
                "norm_unit" to "",
                "additional_note" to "",
                "picture" to "",
            ),
            context = actionContext ?: emptyMap<String, Any>(),
        )
    ).let {
        // The result is awaited through awaitQualityCheckWizard, not the load helper used by
        // loadQualityCheckWizard.
        withContext(Dispatchers.IO) { awaitQualityCheckWizard(it) }
    }


    /**
     * The action context is passed to the wizard button helper as keyword arguments.
     */
    override suspend fun generateNextWindowQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>?
    ): Try<out BaseAction> {
        return callButtonQualityCheckWizard(
            qualityCheckWizardId, "action_generate_next_window", actionContext
        )
    }


    override suspend fun correctMeasureQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>?
    ): Try<out BaseAction> {
        return callButtonQualityCheckWizard(
            qualityCheckWizardId, "correct_measure", actionContext
        )
    }


    override suspend fun passQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>?
    ): Try<out BaseAction> {
        return callButtonQualityCheckWizard(
            qualityCheckWizardId, "do_pass", actionContext
        )
    }


    override suspend fun failQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>?
    ): Try<out BaseAction> {
        return callButtonQualityCheckWizard(
            qualityCheckWizardId, "do_fail", actionContext
        )
    }


    override suspend fun measureQualityCheckWizard(
        qualityCheckWizardId: ErpId,
        actionContext: Map<String, Any>?
    ): Try<out BaseAction> {
        return callButtonQualityCheckWizard(
            qualityCheckWizardId, "do_measure", actionContext
        )
    }


    /**
     * kwargs becomes the fourth request argument and may be null, because the wrappers pass
     * actionContext through unchanged.
     */
    private suspend fun callButtonQualityCheckWizard(
        qualityCheckWizardId: ErpId, method: String, kwargs: Map<String, Any>?
    ): Try<out BaseAction> = dataService.callButtonAsync(
        CallButtonRequest("quality.check.wizard", listOf(qualityCheckWizardId), method, kwargs)
    ).let {
        withContext(Dispatchers.IO) { it.await() }
    }

}
