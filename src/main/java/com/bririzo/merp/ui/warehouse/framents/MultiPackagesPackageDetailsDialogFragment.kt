/*
 * A full-screen dialog that cannot be cancelled edits one package in a multi-package packing
 * wizard. Its arguments carry a serialized MultiPackageDetailsDialogData. onViewCreated reads it,
 * hooks updateFields and a finish callback into a repository, then starts the repository with the
 * action context and wizard id. Each wizard state passed to updateFields is kept as
 * currentDialogData and fills the name, type and weight fields. Next and Finish build a save
 * request from that state plus the picked type and typed weight. setOnFinishListener must be
 * called before the repository signals finish, since the listener is lateinit.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bririzo.merp.databinding.MultiPackagesDetailsDialogBinding
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.util.ValueHelper

class MultiPackagesPackageDetailsDialogFragment : DialogFragment() {
    lateinit var binding: MultiPackagesDetailsDialogBinding

    private lateinit var onFinishListener: Runnable
    /**
     * Set only by updateFields, and read by createWebSaveRequest, so the buttons do nothing until
     * the first update arrives.
     */
    private lateinit var currentDialogData: MultiPackDetailsWizardData
    private val repository by lazy { MultiPackagesDetailsRepositoryImpl() }

    /**
     * Set only by the picker and never cleared by later updates, so a picked type keeps overriding
     * the wizard's type on save.
     */
    var packageType: ErpIdPair? = null

    companion object {
        const val ARG_DATA = "MultiPackagesDialogFragment.ARG_DATA"

        fun newInstance(multiPackageDialogData: MultiPackageDetailsDialogData): MultiPackagesPackageDetailsDialogFragment {
            val args = Bundle()
            val fragment = MultiPackagesPackageDetailsDialogFragment()
            args.putSerializable(ARG_DATA, multiPackageDialogData)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MultiPackagesDetailsDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and taps outside do not close the dialog; in this class it is dismissed
        // only from the finish callback.
        isCancelable = false
        arguments?.let { arguments ->
            val dialogData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                arguments.getSerializable(ARG_DATA, MultiPackageDetailsDialogData::class.java)
            } else {
                arguments.getSerializable(ARG_DATA) as? MultiPackageDetailsDialogData
            }
            if (dialogData != null) {
                repository.updateObserve(this::updateFields)
                repository.finishObserve {
                    // Throws if setOnFinishListener was never called, because the lateinit field
                    // is still unset.
                    onFinishListener.run()
                    dismiss()
                }
                repository.init(dialogData.actionContext, dialogData.multiPackWizardId)
                setupListeners()
            }
        }
    }

    fun setOnFinishListener(onFinishListener: Runnable) {
        this.onFinishListener = onFinishListener
    }

    fun updateFields(dialogData: MultiPackDetailsWizardData) {
        this.currentDialogData = dialogData
        binding.name.setText(dialogData.packageName)
        // The click handler is replaced on each update, so the picker's domain filter uses the
        // latest carrier type.
        binding.packageType.setOnClickListener {
            val packageTypeModelPicker = ModelPickerDialogFragment.newInstance("stock.package.type")
            packageTypeModelPicker.setDomain(arrayOf(
                OEDomain.eq("package_carrier_type", dialogData.packageCarrierType)
            ))
            packageTypeModelPicker.setModelPickerListener(object: ModelPickerDialogFragment.ModelPickerListener {
                override fun pickedSingleModel(selection: ErpIdPair?) {
                    packageType = selection
                    binding.packageType.setText(selection?.value)
                    binding.packageType.visibility = View.VISIBLE
                    // Picking a type resets the weight field to the wizard's weight, dropping any
                    // typed value, and makes the field visible.
                    binding.shippingWeight.setText(ValueHelper.getStringBeautyFormat(dialogData.shippingWeight.toFloat()))
                    binding.shippingWeightLayout.visibility = View.VISIBLE
                }
            })
            packageTypeModelPicker.show(requireActivity().supportFragmentManager, "Dialog")
        }
        // Only the text comes from the wizard here; package_type_id is saved from packageType,
        // which only the picker sets, or else from the wizard's own type.
        if (dialogData.packageTypeId?.value != null) {
            binding.packageType.setText(dialogData.packageTypeId.value)
        } else {
            binding.packageType.setText("")
        }
        // Every update also overwrites a typed weight with the wizard's value.
        binding.shippingWeight.setText(ValueHelper.getStringBeautyFormat(dialogData.shippingWeight.toFloat()))
    }

    private fun createWebSaveRequest(): WebSaveRequest {

        val record = ErpRecord()

        record.put("package_id", currentDialogData.packageId)
        // False is sent when no type has been picked and the wizard has none.
        record.put("package_type_id", (packageType ?: currentDialogData.packageTypeId)?.key ?: false)
        // A zero or unreadable entered weight falls back to the wizard weight, then to 0.0
        val weight = binding.shippingWeight.text.toString().toDoubleOrNull()?.takeIf { it != 0.0 }
            ?: currentDialogData.shippingWeight.takeIf { it != 0.0 }
            ?: 0.0
        record.put("shipping_weight", weight)
        // The model name tells the server which wizard record the values are written to.
        return WebSaveRequest(null, record, "multiple.pack.package.details.wizard")
    }

    private fun setupListeners() {
        binding.nextButton.setOnClickListener {
            // Guards against a click before the repository has delivered any wizard data.
            if (::currentDialogData.isInitialized) {
                repository.onNextButton(createWebSaveRequest())
            }
        }

        binding.finishButton.setOnClickListener {
            if (::currentDialogData.isInitialized) {
                repository.onFinishButton(createWebSaveRequest())
            }
        }
    }
}
