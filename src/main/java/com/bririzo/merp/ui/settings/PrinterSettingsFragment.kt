/*
 * Lets the user pick PrintNode printers, a label printer and a StarShipIt workstation stored on
 * the current res.users record, toggle PrintNode printing there, and choose a default workstation
 * stored locally. On creation the fragment wires click listeners and calls loadUser, which fetches
 * the user record and fills the summaries and the switch. Every server edit goes through
 * updateSetting, which writes an ErpRecord to res.users and on success reloads the user with the
 * same progress dialog. Server edits need a loaded user, because updateSetting does nothing while
 * user or its id is null.
 */
package com.bririzo.merp.ui.settings

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.dto.response.model.User
import com.bririzo.merp.remote.v8.ErpV8DataService
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ErpPreference

class PrinterSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Last res.users record loaded by loadUser, null until a load succeeds; updateSetting and
     * callOnChangeStarShipitWorkStation skip their work while it is null.
     */
    private var user: User? = null

    companion object {
        private const val DEFAULT_WORKSTATION = "default_workstation"
        private const val DIALOG_TAG = "Dialog"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_printer, rootKey)
        val printViaPrintNode = findPreference<SwitchPreference>("print_via_printnode")
        val defaultPrinterPref = findPreference<Preference>("def_printer")
        val starShipItWorkStationPref = findPreference<Preference>("star_shipit")
        val userLabelPrinterPref = findPreference<Preference>("shipping_label_printer")
        val defaultWorkstation = findPreference<Preference>(DEFAULT_WORKSTATION)
        // A dismissed pick or a printer without an id writes nothing; otherwise only the id is
        // sent as printnode_printer.
        defaultPrinterPref?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ModelPickerDialogFragment.newInstance("printnode.printer")
                    .setSinglePickerListener { printer ->
                        printer?.id?.let { updateSettings("printnode_printer", it) }
                    }.show(requireActivity().supportFragmentManager, DIALOG_TAG)
                true
            }
        }
        userLabelPrinterPref?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ModelPickerDialogFragment.newInstance("printnode.printer")
                    .setSinglePickerListener { printer ->
                        printer?.id?.let { updateSettings("user_label_printer", it) }
                    }.show(requireActivity().supportFragmentManager, DIALOG_TAG)
                true
            }
        }
        starShipItWorkStationPref?.run {
            // Starts hidden; a pick made here goes through the onchange call instead of a direct
            // write.
            isVisible = false
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ModelPickerDialogFragment.newInstance("starshipit.workstation")
                    .setSinglePickerListener { value ->
                        value?.id?.let { callOnChangeStarShipitWorkStation(it) }
                    }.show(requireActivity().supportFragmentManager, DIALOG_TAG)
                true
            }
        }
        // The workstation entry is shown only when the field provider reports a name field on
        // printnode.workstation.
        if (!FieldsProvider.getInstance()
                .isContainsField("printnode.workstation", "name"))
            defaultWorkstation?.isVisible = false
        defaultWorkstation?.let {
            with(ErpPreference.getDefaultWorkstation(requireContext())) {
                val text = this?.value ?: getString(R.string.not_selected)
                defaultWorkstation.summary = text
            }
        }
        defaultWorkstation?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The picker gets true as its second argument, and the result goes to local
                // preferences rather than the server; a null pick is still passed to
                // setDefaultWorkstation and clears the summary.
                ModelPickerDialogFragment.newInstance("printnode.workstation", true)
                    .setModelPickerListener { workstation ->
                        ErpPreference.setDefaultWorkstation(requireContext(), workstation)
                        summary = workstation?.value
                    }.show(parentFragmentManager, DIALOG_TAG)
                true
            }
        }
        printViaPrintNode?.run {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Revert the local toggle; the switch state is refreshed from the server after the update
                isChecked = !isChecked
                // After the flip back, !isChecked is the state the user tapped to: a switch that
                // was off turns on when tapped, is reset to off, and true is sent; loadUser then
                // sets it from the server.
                updateSettings("printnode_enabled", !isChecked)
                true
            }
        }
        val preferenceScreen = preferenceScreen
        // Without permission the whole screen is disabled, so none of the listeners above can
        // fire.
        if (preferenceScreen != null && !ErpPreference.isAllowChangingSetting(activity)) {
            preferenceScreen.isEnabled = false
            Toast.makeText(
                activity, R.string.you_cannot_changing_setting, Toast.LENGTH_LONG
            ).show()
        }
        // Passing null makes loadUser open its own progress dialog.
        loadUser(null)
    }

    /**
     * Loads the session user's res.users record with User's fields and refreshes the server-backed
     * summaries and the PrintNode switch. A dialog passed in, as updateSetting does after a write,
     * is reused instead of opening a new one, and onFinish hides it.
     */
    private fun loadUser(dialog: ProgressDialog?) {
        val dialogProgress =
            dialog ?: DialogUtil.showProgress(R.string.progress_loading, requireContext())
        val currentUID = ErpService.getInstance().session.userId.toInt()
        val user = listOf(ErpId(currentUID.toLong()))
        ErpService.getInstance().dataService.loadModelData(
            "res.users", user, User.fields(
                User.getFields()
            ), object : JsonResponseHandler<FormDataResponse?>() {
                override fun onSuccess(response: FormDataResponse?) {
                    // Only the first record is used; a null or empty result leaves the screen and
                    // the stored user unchanged.
                    response?.result?.firstOrNull()?.let {
                        val userRes = User(it)
                        val printViaPrintNode = findPreference<SwitchPreference>("print_via_printnode")
                        val defaultPrinterPref = findPreference<Preference>("def_printer")
                        val starShipItWorkStationPref = findPreference<Preference>("star_shipit")
                        val userLabelPrinterPref =
                            findPreference<Preference>("shipping_label_printer")
                        defaultPrinterPref?.summary = userRes.defaultPrinter?.value
                            ?: getString(R.string.not_selected)
                        starShipItWorkStationPref?.summary = userRes.starShipit?.value
                            ?: getString(R.string.not_selected)
                        userLabelPrinterPref?.summary = userRes.shippingLabelPrinter?.value
                            ?: getString(R.string.not_selected)
                        printViaPrintNode?.isChecked =
                            userRes.getBooleanValue("printnode_enabled")
                        this@PrinterSettingsFragment.user = userRes
                    }
                }

                override fun onFinish() {
                    DialogUtil.hideDialog(dialogProgress)
                }
            })
    }

    private fun updateSettings(key: String, value: Any) {
        val updatedRecord = ErpRecord(key, value)
        updateSetting(updatedRecord)
    }

    /**
     * Writes the record to the loaded user's res.users row; with no loaded user it returns before
     * showing any dialog.
     */
    private fun updateSetting(updatedRecord: ErpRecord) {
        user?.id?.let {
            val progressDialog =
                DialogUtil.showProgress(R.string.progress_loading, requireContext())
            ErpService.getInstance().dataService.updateModel(
                updatedRecord,
                it, "res.users",
                object : JsonResponseHandler<ErpBooleanResponse?>() {
                    override fun onSuccess(response: ErpBooleanResponse?) {
                        // Reloading refreshes the summaries so they show what the server actually
                        // stored.
                        loadUser(progressDialog)
                    }

                    override fun onFinish() {
                        DialogUtil.hideDialog(progressDialog)
                    }
                })
        }
    }

    /**
     * Asks the server's onchange for starshipit_workstation_id which printers belong with the
     * chosen workstation, then saves the workstation together with the returned printers.
     */
    private fun callOnChangeStarShipitWorkStation(packStationId: ErpId) {
        val user = this@PrinterSettingsFragment.user ?: return
        // The cast requires the V8 data service; any other implementation throws
        // ClassCastException here.
        val service = ErpService.getInstance().dataService as ErpV8DataService
        val updatedRecord = ErpRecord()
        updatedRecord.put("starshipit_workstation_id", packStationId)
        // The user's current printers are sent by key as the record's present values.
        val printer = user.defaultPrinter
        printer?.key?.let { updatedRecord.put("printnode_printer", it) }
        val labelPrinter = user.shippingLabelPrinter
        labelPrinter?.key?.let { updatedRecord.put("user_label_printer", it) }
        val changedFields: HashMap<String, Any> = hashMapOf(
            "starshipit_workstation_id" to "1",
            "printnode_printer" to "",
            "user_label_printer" to ""
        )
        val onChangeSpecList: HashMap<String, String> = hashMapOf()
        service.callOnChangeFunction(
            "res.users", updatedRecord,
            "starshipit_workstation_id",
            changedFields,
            onChangeSpecList,
            object : JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult?>?>() {
                override fun onSuccess(response: ErpGenericResponse<ErpOnChangeResult?>?) {
                    val result = response?.result?.value
                    val labelPrinterId = result?.get("user_label_printer")
                    // The is List<*>? checks also match null, and the safe calls then stop. A save
                    // happens only when both printer fields hold a list with a first element, for
                    // example user_label_printer [7, "Label"] and printnode_printer [3, "Desk"]
                    // save 7, 3 and the workstation; otherwise nothing is written and no message
                    // is shown.
                    if (labelPrinterId is List<*>?) {
                        val userLabelPrinter = labelPrinterId?.firstOrNull()
                        userLabelPrinter?.let {
                            val printerId = result["printnode_printer"]
                            if (printerId is List<*>?) {
                                val printer = printerId?.firstOrNull()
                                printer?.let {
                                    val erpRecord = ErpRecord()
                                    erpRecord.put("user_label_printer", userLabelPrinter)
                                    erpRecord.put("printnode_printer", printer)
                                    erpRecord.put("starshipit_workstation_id", packStationId)
                                    // Going through updateSetting means a successful save also
                                    // reloads the user and the summaries.
                                    updateSetting(erpRecord)
                                }
                            }
                        }
                    }
                }

            })
    }
}
