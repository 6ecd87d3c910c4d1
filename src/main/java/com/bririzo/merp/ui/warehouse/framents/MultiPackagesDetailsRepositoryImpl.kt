/*
 * Runs a multi-step package details wizard against the ERP server, one package at a time. init
 * stores the action context and wizard id, then calls the server onchange to load the current
 * package's fields and passes them to the update listener. The Next and Finish buttons first save
 * the wizard record, then call a server button with the saved record's id. If action_next returns
 * a window action, the stored context is replaced and the next package is loaded through onChange.
 * A close-window reply, or any reply to action_finish, calls the finish listener; because that
 * listener is lateinit, finishObserve must run before either reply arrives.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.model.action.ActiveActionContext
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.CloseWindowAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.ErpDataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.remote.v8.ErpV8DataService
import com.bririzo.merp.util.buildSpecification

class MultiPackagesDetailsRepositoryImpl : MultiPackagesDetailsRepository {
    /**
     * Resolved on first use, so the shared service instance is only looked up when a call is made.
     */
    private val erpService: ErpDataService by lazy {
        ErpService.getInstance().dataService
    }
    private lateinit var wizardId: ErpId
    /**
     * Starts as the context given to init and is replaced by each window action that action_next
     * returns; every save and button call sends the current value.
     */
    private var currentActionContext: Any? = null

    private lateinit var finishListener: () -> Unit

    /**
     * Optional; while null, loaded package data is dropped.
     */
    private var updateListener: ((MultiPackDetailsWizardData) -> Unit)? = null

    override fun updateObserve(onResultData: (MultiPackDetailsWizardData) -> Unit) {
        updateListener = onResultData
    }

    override fun finishObserve(finishListener: () -> Unit) {
        this.finishListener = finishListener
    }

    override fun init(actionContext: Any, wizardId: ErpId) {
        currentActionContext = actionContext
        this.wizardId = wizardId
        // Must run before any button handling, because actionNext reads the lateinit wizardId
        // property.
        onChange(wizardId, actionContext)
    }

    override fun onNextButton(webSaveRequest: WebSaveRequest) {
        webSave(webSaveRequest, ::actionNext)
    }

    override fun onFinishButton(webSaveRequest: WebSaveRequest) {
        webSave(webSaveRequest, ::actionFinish)
    }

    private fun onChange(
        wizardId: ErpId,
        actionContext: Any,
    ) {
        // The record is left empty so the server fills the values from the context.
        val values = ErpRecord()
        val fields =
            buildSpecification(
                listOf(
                    "package_id",
                    "package_name",
                    "package_type_id".let {
                        // On v17 and later the type is requested as
                        // "package_type_id.display_name"; older servers get the plain field name.
                        if (ErpService.getInstance().isV17AndHigher) "$it.display_name" else it
                    },
                    "shipping_weight",
                    "weight_uom_name",
                ),
            )
        val activeContext = ActiveActionContext(wizardId, "multiple.pack.wizard", actionContext)
        val context: MutableMap<String, Any> = HashMap()
        context.putAll(activeContext.createContext())
        // Added after the active-action keys, so a user-context key with the same name overwrites
        // them.
        context.putAll(ErpService.getInstance().session.userContext)
        (erpService as ErpV8DataService).callOnChangeFunction(
            "multiple.pack.package.details.wizard",
            values,
            Any(),
            fields as HashMap<String, Any?>,
            context,
            object : JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                override fun onSuccess(response: ErpGenericResponse<ErpOnChangeResult>?) {
                    val value = response?.result?.value ?: return
                    // The id may arrive as a bare Long or as a list such as [42, "Box"], which
                    // yields 42; any other shape gives null, and no update is sent.
                    val packId = when (val id = value["package_id"]) {
                        is Long -> id
                        is List<*> -> id.firstOrNull() as? Long
                        else -> null
                    }

                    // These hard casts throw if the server leaves the value out or sends another
                    // type; only the package type is read with a soft cast and may be null.
                    val packName = value["package_name"] as String
                    val packType = value["package_type_id"] as? ErpIdPair
                    val packWeight = value["shipping_weight"] as Double
                    val packWeightName = value["weight_uom_name"] as String
                    // The carrier package type comes from the action context, not from the server
                    // reply, so the context must be a Map holding a String under this key.
                    val carrierCode = (actionContext as Map<*, *>)["carrier_package_type"] as String
                    updateListener?.let {
                        if (packId == null) {
                            return
                        }

                        it.invoke(
                            MultiPackDetailsWizardData(
                                packageId = packId,
                                packageName = packName,
                                packageTypeId = packType,
                                shippingWeight = packWeight,
                                weightUomName = packWeightName,
                                packageCarrierType = carrierCode,
                            ),
                        )
                    }
                }
            },
        )
    }

    /**
     * The call on the server to save the wizard.
     * When successfully saved, passes the id of the saved record to the given action.
     */
    private fun webSave(
        webSaveRequest: WebSaveRequest,
        action: (ErpId) -> Unit,
    ) {
        // Newer servers save through web_save and return records; older ones create the record and
        // return its id directly.
        if (ErpService.getInstance().isV17AndHigher) {
            erpService.webSave(
                webSaveRequest.record,
                webSaveRequest.model,
                currentActionContext,
                webSaveRequest.specification,
                object : JsonResponseHandler<FormDataResponse>() {
                    override fun onSuccess(response: FormDataResponse?) {
                        // Only the first returned record's id is passed on; an empty result skips
                        // the action.
                        response?.result?.firstOrNull()?.run { action(id) }
                    }
                },
            )
        } else {
            erpService.createModel(
                webSaveRequest.record,
                webSaveRequest.model,
                currentActionContext,
                object : JsonResponseHandler<ErpNewRecordResponse>() {
                    override fun onSuccess(response: ErpNewRecordResponse?) {
                        response?.result?.run(action)
                    }
                },
            )
        }
    }

    /**
     * Go to the next action
     */
    private fun actionNext(wizardId: ErpId) {
        erpService.callButton(
            "multiple.pack.package.details.wizard",
            listOf(wizardId),
            "action_next",
            currentActionContext,
            object : JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                override fun onSuccess(response: ErpGenericResponse<BaseAction>?) {
                    // A null result or any other action type is ignored, which leaves the wizard
                    // open with no update.
                    when (val action = response?.result) {
                        is CloseWindowAction -> {
                            finishListener.invoke()
                        }

                        is WindowAction -> {
                            val context = action.context
                            // Stored before reloading so later saves and button calls use the new
                            // context.
                            currentActionContext = context
                            // Reloads using the id given to init, not the saved record id passed
                            // in; the !! throws if the window action has no context.
                            onChange(this@MultiPackagesDetailsRepositoryImpl.wizardId, context!!)
                        }
                    }
                }
            },
        )
    }

    /**
     * Completing the wizard.
     */
    private fun actionFinish(wizardId: ErpId) {
        erpService.callButton(
            "multiple.pack.package.details.wizard",
            listOf(wizardId),
            "action_finish",
            currentActionContext,
            object : JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                override fun onSuccess(response: ErpGenericResponse<BaseAction>?) {
                    // Any successful reply ends the wizard, whatever action the server returns.
                    finishListener.invoke()
                }
            },
        )
    }
}
