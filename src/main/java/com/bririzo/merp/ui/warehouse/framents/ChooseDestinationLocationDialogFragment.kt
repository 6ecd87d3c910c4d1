/*
 * Shows one stock.package.destination record as a full-screen dialog and lets the user move it to
 * another location. The record id comes from the fragment arguments in onCreate. The buttons and
 * list are wired in onCreateView, and the record is loaded in onViewCreated. setData fills
 * currentDestLocation and filteredLocations. The location picker reads both of them, and the
 * confirm path writes currentDestLocation back. Confirming writes location_dest_id, calls
 * action_done, and on success tells the listener through update() before dismissing.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ChooseDestLocationDialogBinding
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.remote.requests.WebReadRequest
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.adapters.DestinationLocationRecyclerAdapter
import com.bririzo.merp.ui.warehouse.framents.ChoicePackageDialogFragment.UpdateStockPickingListener
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageDestination
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.buildSpecification
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The listener is held only in this constructor field, not in the arguments bundle, so newInstance
 * is the way to attach it.
 */
class ChooseDestinationLocationDialogFragment(private var mListener: UpdateStockPickingListener? = null) : DialogFragment() {

    /**
     * This is set only in onCreate when the arguments carry an id, so onViewCreated's load throws
     * UninitializedPropertyAccessException if newInstance was bypassed.
     */
    private lateinit var resId: ErpId //packageDestinationId
    private lateinit var binding: ChooseDestLocationDialogBinding
    private val dataService by lazy { DataService() }
    private val adapter by lazy { DestinationLocationRecyclerAdapter(listOf()) }
    /**
     * This starts from the loaded record, is replaced by each non-null pick, and its key is the
     * value sent on confirm; it is null until a load succeeds.
     */
    var currentDestLocation: ErpIdPair? = null
    /**
     * setData appends to this list and never clears it, and an empty list switches the picker to
     * the single current location.
     */
    private val filteredLocations = arrayListOf<ErpId>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            val serializableExtra: Serializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable(ARG_RES_ID, Serializable::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getSerializable(ARG_RES_ID)
            }
            // The cast throws ClassCastException if the stored value is some other Serializable
            // type.
            serializableExtra?.let { resId = it as ErpId }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so the layout is widened here to fill the screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ChooseDestLocationDialogBinding.inflate(inflater, container, false)
        initButtons()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load runs in the view lifecycle scope, so it is cancelled if the view is destroyed
        // before the requests finish.
        viewLifecycleOwner.lifecycleScope.launch { loadStockPackageDestinationData(resId) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, including after the cancel button and after a successful
        // confirm, so the listener can receive onCancel more than once.
        mListener?.onCancel()
    }

    private fun onConfirmClick() {
        val updatePack = ErpRecord()
        // If nothing has loaded yet, the key is null and is sent as such.
        updatePack.put("location_dest_id", currentDestLocation?.key)
        viewLifecycleOwner.lifecycleScope.launch {
            val updateRequest = UpdateModelRequest(resId, "stock.package.destination", updatePack)
            val updateAsync = dataService.updateModelAsync(updateRequest)
            val updateWrapper = withContext(Dispatchers.IO) { updateAsync.await() }
            // Only a successful write leads to action_done; on error nothing is shown and the
            // dialog stays open.
            if(updateWrapper is Try.Success) {
                callActionDone()
            }
        }
    }

    /**
     * This runs the server-side action_done button on the same record, after the new destination
     * is saved.
     */
    private suspend fun callActionDone() {
        val buttonRequest = CallButtonRequest("stock.package.destination", listOf(resId), "action_done")
        val buttonAsync = dataService.callButtonAsync(buttonRequest)
        val buttonWrapper = withContext(Dispatchers.IO) { buttonAsync.await() }
        if(buttonWrapper is Try.Success) {
            mListener?.update()
            dismiss()
        }

        // On failure the dialog closes without calling update(), so the listener only gets
        // onCancel from onDismiss.
        if(buttonWrapper is Try.Error) {
            dismiss()
        }
    }

    private fun initButtons() {
        binding.cancelButton.setOnClickListener {
            mListener?.onCancel()
            dismiss()
        }
        binding.confirmButton.setOnClickListener { onConfirmClick() }
        binding.etChooseLocation.setOnClickListener {
            val locationPickerDialog = ModelPickerDialogFragment.newInstance("stock.location")
            // With no filtered ids the picker can offer only the current destination; with
            // filteredLocations [3, 5] it offers records whose id is 3 or 5.
            if (ValueHelper.isEmpty(filteredLocations)) {
                locationPickerDialog.setDomain(OEDomain.eq("id", currentDestLocation?.key))
            } else {
                locationPickerDialog.setDomain(OEDomain.`in`("id", filteredLocations))
            }

            locationPickerDialog.setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                override fun pickedSingleModel(model: ErpIdPair?) {
                    // A null pick leaves both the text field and currentDestLocation unchanged.
                    model?.let {
                        binding.etChooseLocation.setText(it.value)
                        currentDestLocation = model
                    }
                }
            })

            locationPickerDialog.show(requireActivity().supportFragmentManager, "Dialog")
        }

        binding.rvList.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ChooseDestinationLocationDialogFragment.adapter
        }
    }

    /**
    Reads data as LoadModelData for versions < 17, and with web read for 17+.
     */
    private suspend fun loadStockPackageDestinationData(resId: ErpId) {
        // The progress dialog must be hidden on every branch below, so each success and error case
        // hides it.
        val progressDialog = DialogUtil.showProgress(R.string.progress_loading)

        if (!ErpService.getInstance().isV17AndHigher) {
            // Older servers need two round trips: one for the record itself and one for its move
            // lines, which come back as ids only.
            val loadRequest = LoadModelDataRequest(
                "stock.package.destination", listOf(resId),
                ErpRecord.fields(StockPackageDestination.fields))

            val loadAsync = dataService.loadModelDataAsync(loadRequest)
            val loadWrapper = withContext(Dispatchers.IO) {
                // first() assumes the response holds at least one record for the id.
                loadAsync.await().map { data: List<ErpRecord> ->
                    StockPackageDestination(data.first())
                }
            }

            if (loadWrapper is Try.Error) {
                DialogUtil.hideDialog(progressDialog)
            }

            if (loadWrapper is Try.Success) {
                val dest = loadWrapper.value
                DialogUtil.hideDialog(progressDialog)

                val moveLineIds = dest.moveLineIds
                // The progress dialog is already hidden here, so this second request runs without
                // an indicator.
                val packOperationsWapper = loadPackOperationsByIds(moveLineIds)
                val packOperations = packOperationsWapper.getOrNull()
                // If the move-line load fails, setData is never called, and the field and list
                // stay empty.
                if (packOperations != null) {
                    // The raw id list is replaced with PackOperation objects, presumably so
                    // StockPackageDestination.moveLines can read them like the web-read shape.
                    dest.put("move_line_ids", packOperations)
                    setData(dest)
                }
            }
        } else {
            // The dotted paths ask web_read for nested related fields, so move lines arrive inline
            // and no second request is needed.
            val webReadSpec = buildSpecification(listOf(
                "filtered_location",
                "location_dest_id.display_name",
                "move_line_ids.product_id.display_name",
                "move_line_ids.location_dest_id.display_name",
                "move_line_ids.quantity",
                "move_line_ids.lot_id.display_name",
                "location_dest_id.display_name"))

            val webReadRequest = WebReadRequest(resId, "stock.package.destination", null, webReadSpec)
            val webReadAsync = dataService.webRead(webReadRequest)
            val wrapper = withContext(Dispatchers.IO) {
                webReadAsync.await().map { data: ErpRecord ->
                    StockPackageDestination(data)
                }
            }

            if (wrapper is Try.Success) {
                DialogUtil.hideDialog(progressDialog)
                setData(wrapper.value)
            }

            if (wrapper is Try.Error) {
                DialogUtil.hideDialog(progressDialog)
            }
        }
    }

    /**
     * This reads the given move-line ids with PackOperation's model and field list, and wraps each
     * returned record in a PackOperation.
     */
    private suspend fun loadPackOperationsByIds(ids: List<ErpId>): Try<List<PackOperation>> {
        val loadRequest = LoadModelDataRequest(PackOperation.getModel(), ids, PackOperation.fields(PackOperation.getFields()))
        val loadAsync = dataService.loadModelDataAsync(loadRequest)
        return withContext(Dispatchers.IO) {
            loadAsync.await().map { data: List<ErpRecord> ->
                data.map { item -> PackOperation(item) }
            }
        }
    }

    /**
     * This is the single place where loaded data reaches the UI and the state read by the picker
     * and the confirm button.
     */
    private fun setData(dialogData: StockPackageDestination) {
        val moveLines = dialogData.moveLines
        currentDestLocation = dialogData.destLocation
        filteredLocations.addAll(dialogData.filteredLocation)
        adapter.setData(moveLines)
        binding.etChooseLocation.setText(currentDestLocation?.value)
    }

    companion object {
        private const val ARG_RES_ID = "res_id"
        /**
         * The id goes into the arguments bundle as a Serializable, and the listener is passed
         * straight to the constructor.
         */
        fun newInstance(resId: ErpId, listener: UpdateStockPickingListener): ChooseDestinationLocationDialogFragment {
            val args = Bundle()
            args.putSerializable(ARG_RES_ID, resId)
            val fragment = ChooseDestinationLocationDialogFragment(mListener = listener)
            fragment.setArguments(args)
            return fragment
        }
    }
}
