/*
 * Runs a server-side multiple-pack wizard for one move line through asynchronous ERP calls and
 * reports results through two registered listeners. Opening presses a button on the pack
 * operation, keeps the returned window context, then runs an onchange whose default values go to
 * the change listener. Confirming stores the wizard record (web save on v17 and higher, create
 * otherwise) and presses its pack button. A close action leads to reloading the picking, marking
 * lines picked on v17 and higher, and calling the finish listener; a window action is handed to
 * the caller as package details. Both listeners must be set before responses arrive, because they
 * are lateinit.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.model.action.ActiveActionContext
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.CloseWindowAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpDataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.v8.ErpV8DataService
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StockPickingFromWebSave
import com.bririzo.merp.util.buildSpecification

class MultiPackagesRepositoryImpl: MultiPackagesRepository {

    /**
     * Resolved on first use and shared by every call here; callOnChange also casts it to
     * ErpV8DataService.
     */
    private val erpService: ErpDataService by lazy { ErpService.getInstance().dataService }

    /**
     * Reading either lateinit listener before its observe method assigns it throws
     * UninitializedPropertyAccessException inside the response handler.
     */
    private lateinit var onChangeListener: (data: MultiPackWizardData) -> Unit
    private lateinit var finishListener: () -> Unit

    /**
     * Holds the context of the last WindowAction from opening the wizard; confirmPack, actionPack
     * and callOnChange all send it, so it stays null if confirming runs before any successful
     * open.
     */
    private var currentActionContext: Any? = null

    override fun finishObserve(finishListener: () -> Unit) {
        this.finishListener = finishListener
    }

    override fun onChangeObserve(onChangeListener: (data: MultiPackWizardData) -> Unit) {
        this.onChangeListener = onChangeListener
    }

    override fun actionOpenMultiPackagesWizard(moveLineId: ErpId, quantity: Float) {
        erpService.callButton(
            PackOperation.getModel(),
            listOf(moveLineId),
            "action_open_multiple_pack_wizard",
            null,
            object : JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                override fun onSuccess(response: ErpGenericResponse<BaseAction>?) {
                    (response?.result as? WindowAction)?.let {
                        currentActionContext = it.context
                        // The onchange must run after the context is stored, because it builds its
                        // request context from currentActionContext.
                        callOnChange(moveLineId, quantity)
                    }
                }
            }
        )
    }

    override fun confirmPack(multiPackWizardData: MultiPackWizardData, pickingId: ErpId, moveId: ErpId, quantity: Float, onPackageDetails: (data: MultiPackageDetailsDialogData) -> Unit) {
        val dataToSave = ErpRecord().apply {
            put("quantity_total", quantity)
            put("move_line_id", multiPackWizardData.moveLineId)
            // With no package type chosen, false is sent instead of an id.
            put("package_type_id", multiPackWizardData.packageTypeId?.key ?: false)
            put("items_per_package", multiPackWizardData.itemsPerPackage)
            put("number_of_packages", multiPackWizardData.numberOfPackages)
        }

        // The two branches differ only in the save call and its response shape: web save returns
        // records, from which the first one's id is taken, while create returns the new id
        // directly.
        if(ErpService.getInstance().isV17AndHigher) {
            erpService.webSave(dataToSave, "multiple.pack.wizard", currentActionContext, null,
                object : JsonResponseHandler<FormDataResponse>() {
                    override fun onSuccess(response: FormDataResponse?) {
                        response?.result?.firstOrNull()?.let {
                            actionPack(it.id, pickingId, moveId, onPackageDetails)
                        }
                    }
            })
        } else {
            erpService.createModel(dataToSave, "multiple.pack.wizard", currentActionContext,
                object : JsonResponseHandler<ErpNewRecordResponse>() {
                    override fun onSuccess(response: ErpNewRecordResponse?) {
                        response?.result?.let {
                            actionPack(it, pickingId, moveId, onPackageDetails)
                        }
                    }
               })
        }
    }

    private fun actionPack(wizardId: ErpId, pickingId: ErpId, moveId: ErpId, onPackageDetails: (data: MultiPackageDetailsDialogData) -> Unit) {
        erpService.callButton(
            "multiple.pack.wizard",
            listOf(wizardId),
            "action_pack",
            currentActionContext,
            object : JsonResponseHandler<ErpGenericResponse<BaseAction>> () {
                override fun onSuccess(response: ErpGenericResponse<BaseAction>?) {
                    // Action types other than these two fall through, so neither finishing nor the
                    // details callback happens.
                    when (val action = response?.result) {
                        is CloseWindowAction -> {
                            reloadLinesAndUpdatePicked(pickingId, moveId)
                        }

                        is WindowAction -> {
                            // The wizard id goes with the dialog data so the details step can keep
                            // working on the same saved wizard record.
                            onPackageDetails(MultiPackageDetailsDialogData(action.context, wizardId))
                        }
                    }
                }
            }
        )
    }

    private fun callOnChange(moveLineId: ErpId, quantity: Float) {
        val initialValuesPayload = ErpRecord().apply {
            put("quantity_total", quantity)
        }
        // On v17 and higher the package type is requested with its display name nested under it;
        // older servers get the plain field.
        val spec = buildSpecification(listOf("has_carrier", "items_per_package", "number_of_packages", "quantity_total", "has_carrier", if(ErpService.getInstance().isV17AndHigher) "package_type_id.display_name" else "package_type_id", "move_line_id"))
        // The action context goes in first and the session user context second, so on a shared key
        // the user context value wins.
        val currentContext = HashMap<String, Any?>().apply {
            putAll(ActiveActionContext(moveLineId, PackOperation.getModel(), currentActionContext).createContext())
            putAll(ErpService.getInstance().session.userContext)
        }
        (erpService as ErpV8DataService).callOnChangeFunction("multiple.pack.wizard", initialValuesPayload, Any(), spec as HashMap<String, Any?>, currentContext, object : JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            override fun onSuccess(response: ErpGenericResponse<ErpOnChangeResult>?) {
                val onChangeResult = response?.result
                onChangeResult?.let { result ->
                    val initialValues = result.value ?: return
                    // These are hard casts: a missing number or flag, or one not decoded as Long
                    // or Boolean, throws here before the listener runs.
                    val numberOfPackages = initialValues["number_of_packages"] as Long
                    val itemsPerPackage = initialValues["items_per_package"] as Long
                    val hasCarrier = initialValues["has_carrier"] as Boolean
                    // The safe cast leaves the package type null when the server sends anything
                    // other than an id pair, such as false.
                    val packageTypeId: ErpIdPair? = initialValues["package_type_id"] as? ErpIdPair

                    onChangeListener(MultiPackWizardData(moveLineId, numberOfPackages, itemsPerPackage, hasCarrier, packageTypeId))
                }
            }
        })
    }

    /**
     * The finish listener runs only after the picking update succeeds; a failed update never
     * finishes the flow.
     */
    internal fun updateStockPicking(pickingId: ErpId, dataToSave: ErpRecord) {
        erpService.updateModel(dataToSave, pickingId, "stock.picking", object : JsonResponseHandler<ErpBooleanResponse>() {
            override fun onSuccess(response: ErpBooleanResponse?) {
                finishListener()
            }
        })
    }

    // On v17 and higher the packed move lines are marked as picked before finishing
    fun reloadLinesAndUpdatePicked(pickingId: ErpId, moveId: ErpId) {
        // Servers below v17 skip reading and marking lines, so a close action finishes the flow at
        // once.
        if (!ErpService.getInstance().isV17AndHigher) {
            finishListener()
            return
        }
        // Each path reaches move lines through the picking's moves-without-package field, so one
        // read returns every line with its package and move names.
        val spec = buildSpecification(
            listOf(
                StockPicking.getMoveIdsWithoutPackageField() + ".move_line_ids.display_name",
                StockPicking.getMoveIdsWithoutPackageField() + ".move_line_ids.id",
                StockPicking.getMoveIdsWithoutPackageField() + ".move_line_ids.result_package_id.display_name",
                StockPicking.getMoveIdsWithoutPackageField() + ".move_line_ids.move_id.display_name"
            )
        )
        erpService.webRead(
            pickingId,
            "stock.picking",
            null,
            spec,
            object : JsonResponseHandler<FormDataResponse>() {
                override fun onSuccess(response: FormDataResponse?) {
                    // With no record returned, the handler stops and the finish listener is not
                    // called.
                    val stockPick = response?.result?.firstOrNull() ?: return
                    val updatedMoveLineIds = StockPickingFromWebSave(
                        StockPicking(stockPick))
                        .getMoveLineIdsToUpdatePickedField(moveId)
                    // With no lines to mark, the flow finishes at once.
                    if(updatedMoveLineIds.isEmpty()) {
                        finishListener()
                        return
                    }

                    // Each returned line id becomes one update command setting picked to true; for
                    // ids 5 and 7 this gives two commands sent in a single write.
                    val updateCommands = updatedMoveLineIds.map {
                        val customFields = ErpRecord().apply {
                            put("picked", true)
                        }
                        OE2ManyUpdateOperation(it, customFields)
                    }
                    val dataToSave = ErpRecord().apply {
                        put("move_line_ids", updateCommands)
                    }
                    // The commands are written as the picking's move_line_ids value, so the lines
                    // are updated through their parent picking.
                    updateStockPicking(pickingId, dataToSave)
                }
            }
        )
    }
}
