/*
 * Shows a full-screen dialog that the user can't dismiss by tapping outside it, used to split a
 * move line's quantity into several packages. Its input travels as a serialized
 * MultiPackageDialogData in the fragment arguments, and onCreate reads it back. onViewCreated
 * registers the repository observers and then asks the repository to open the wizard. Confirming
 * sends the typed counts to confirmPack and opens a package details dialog with the result. When
 * the repository signals finish, the listener from setOnFinishListener runs and this dialog
 * closes.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bririzo.merp.databinding.MultiPackagesDialogBinding
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.util.ValueHelper

class MultiPackagesDialogFragment : DialogFragment() {
    lateinit var binding: MultiPackagesDialogBinding
    /**
     * Must be set before the repository reports finish, because reading an unset lateinit property
     * throws.
     */
    private lateinit var onFinishListener: Runnable
    private val repository by lazy { MultiPackagesRepositoryImpl() }
    private var multiPackageDialogData: MultiPackageDialogData? = null
    /**
     * Filled from the wizard data or the picker, then sent with the confirmed data; it may stay
     * null.
     */
    var packageType: ErpIdPair? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MultiPackagesDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the data stays null, so no wizard opens and confirm does nothing.
        multiPackageDialogData = arguments?.let {
            // API 33 and later use the typed lookup; older versions cast and get null on a type
            // mismatch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(ARG_DATA, MultiPackageDialogData::class.java)
            } else {
                it.getSerializable(ARG_DATA) as? MultiPackageDialogData
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        val moveLineId = multiPackageDialogData?.moveLineId
        // A missing quantity falls back to 0.
        val quantity = multiPackageDialogData?.quantity ?: 0f
        // Each change notification runs initFields again, which rewrites the fields and replaces
        // every click listener.
        repository.onChangeObserve { onChangeData: MultiPackWizardData -> initFields(onChangeData, quantity) }
        repository.finishObserve {
            onFinishListener.run()
            dismiss()
        }
        // With no move line id the wizard is never opened, so the fields stay empty.
        if (moveLineId != null) {
            repository.actionOpenMultiPackagesWizard(moveLineId, quantity)
        }
    }

    fun setOnFinishListener(onFinishListener: Runnable) {
        this.onFinishListener = onFinishListener
    }

    private fun initFields(dialogData: MultiPackWizardData, quantity: Float) {
        // The total comes from the dialog arguments, not from the wizard data.
        binding.qunatityTotal.setText(ValueHelper.getStringBeautyFormat(quantity))
        binding.numberOfPackages.setText(dialogData.numberOfPackages.toString())
        binding.itemsPerPackage.setText(dialogData.itemsPerPackage.toString())
        // A null packageTypeId keeps any earlier selection and text.
        dialogData.packageTypeId?.let {
            packageType = it
            binding.packageType.setText(it.value)
        }
        // The field is hidden when a carrier is set, but picking a type later makes it visible
        // again.
        binding.packageType.visibility = if (dialogData.hasCarrier) View.GONE else View.VISIBLE
        binding.packageType.setOnClickListener {
            val fragment = ModelPickerDialogFragment.newInstance("stock.package.type")
            fragment.setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                override fun pickedSingleModel(selection: ErpIdPair?) {
                    packageType = selection
                    binding.packageType.setText(selection?.value)
                    binding.packageType.visibility = View.VISIBLE
                }
            })
            fragment.show(requireActivity().supportFragmentManager, "Dialog")
        }
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.confirmButton.setOnClickListener {
            // Confirm quietly does nothing when the arguments are missing or a count isn't a whole
            // number, so "2.5" or an empty field gives null from toLongOrNull.
            val details = multiPackageDialogData ?: return@setOnClickListener
            val pickingId = details.pickingId
            val moveId = details.moveId
            val moveLineId = details.moveLineId
           val quantity = details.quantity
            val data = MultiPackWizardData(
                moveLineId,
                binding.numberOfPackages.text.toString().toLongOrNull() ?: return@setOnClickListener,
                binding.itemsPerPackage.text.toString().toLongOrNull() ?: return@setOnClickListener,
                dialogData.hasCarrier,
                packageType
            )
            // The callback receives the details produced by confirmPack and opens the details
            // dialog with them.
            repository.confirmPack(data,pickingId,moveId,quantity
            ) { details -> openMultiPackagesDetailsDialogFragment(details) }
        }
    }

    private fun openMultiPackagesDetailsDialogFragment(
        multiPackageDetailsDialogData: MultiPackageDetailsDialogData
    ) {
        val fragment =
            MultiPackagesPackageDetailsDialogFragment.newInstance(multiPackageDetailsDialogData)
        // After the details dialog finishes, lines are reloaded only when both pickingId and
        // moveId are non-null.
        fragment.setOnFinishListener {
            multiPackageDialogData?.pickingId?.let { pickingId ->
                multiPackageDialogData?.moveId?.let { moveId ->
                    repository.reloadLinesAndUpdatePicked(pickingId, moveId)
                }
            }
        }
        fragment.show(requireActivity().supportFragmentManager, "Dialog")
    }

    companion object {
        const val ARG_DATA = "MultiPackagesDialogFragment.ARG_DATA"
        /**
         * Putting the data in the arguments Bundle lets it be restored when the system recreates
         * the fragment.
         */
        fun newInstance(multiPackageDialogData: MultiPackageDialogData): MultiPackagesDialogFragment {
            val args = Bundle()
            val fragment = MultiPackagesDialogFragment()
            args.putSerializable(ARG_DATA, multiPackageDialogData)
            fragment.setArguments(args)
            return fragment
        }
    }
}
