/*
 * Shows a screen that guides the user toward one RFID tag. The tag comes from the arguments as
 * either a tag item or raw tag data, and it is handed to the view model only on first creation.
 * While the view exists, the view model's item state fills a card. Holding the scanner trigger
 * locates the view model's tag, and releasing it stops the search. Relative-distance callbacks
 * then set a vertical progress bar and drive a beep that gets shorter as the tag gets closer, with
 * beepOn and locateBeep shared between the UI thread and a Timer thread.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentLocateRfidTagBinding
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.bindRfidTagItemState
import com.bririzo.merp.ui.warehouse.viewmodels.LocateRfidTagViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.RfidTagData
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class LocateRfidTagFragment : BaseScannerFragment(), BackListenerFragment {
    private val viewModel by viewModels<LocateRfidTagViewModel> {
        LocateRfidTagViewModel.getFactory(this)
    }

    private val binding
        get() = _binding!!
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_DTMF, 100)
    /**
     * Set while a tone is sounding; only the timer task clears it.
     */
    private var beepOn = false
    private var _binding: FragmentLocateRfidTagBinding? = null
    /**
     * Holds the timer that will end the current tone; null when no stop is pending.
     */
    private var locateBeep: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLocateRfidTagBinding.inflate(inflater, container, false)

        // Arguments are applied only when savedInstanceState is null, so a recreated fragment
        // keeps its view model state instead of applying the input again. If both keys are
        // present, the item key wins.
        arguments?.let { bundle ->
            if (savedInstanceState == null) {
                if (bundle.containsKey(ARG_RFID_TAG_ITEM)) {
                    // API 33 and later use the typed lookup; older releases use the untyped call
                    // with a safe cast, so a value of the wrong type becomes null and nothing is
                    // applied.
                    val rfidTagItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getSerializable(
                            ARG_RFID_TAG_ITEM,
                            RfidTagItem::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getSerializable(ARG_RFID_TAG_ITEM) as? RfidTagItem
                    }
                    rfidTagItem?.let { viewModel.applyRfidTagItem(it) }
                } else if (bundle.containsKey(ARG_TAG_DATA)) {
                    val tagData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getSerializable(ARG_TAG_DATA, RfidTagData::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getSerializable(ARG_TAG_DATA) as? RfidTagData
                    }
                    tagData?.let {
                        // The EPC is read with both nomenclature preferences as they stand at this
                        // moment.
                        viewModel.applyEpc(
                            tagData,
                            ErpPreference.isEanNomenclatureSupport(requireContext()),
                            ErpPreference.isProprietaryNomenclatureSupport(requireContext())
                        )
                    }
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // Collection lasts until the view is destroyed; a null state hides the item card
            // rather than leaving old data on screen.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.rfidTagItemState.collect { rfidTagItemState ->
                    if (rfidTagItemState != null) {
                        binding.rfidTagItem.root.visibility = View.VISIBLE
                        binding.rfidTagItem.bindRfidTagItemState(rfidTagItemState)
                    } else {
                        binding.rfidTagItem.root.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onBackPressed() = false

    override fun isRfidEnabled() = true

    override fun getActionBarTitle(): String {
        return getString(R.string.title_tag_locator)
    }

    override fun processScanResult(barcode: String?, code: Int, record: ErpRecord?) {
        //no-op
    }

    override fun onRfidResult(tagData: MutableList<String>?) {
    }

    override fun handleTriggerPress(pressed: Boolean) {
        if (pressed) {
            // With no tag in the view model, pressing the trigger does nothing, while releasing it
            // always asks the handler to stop.
            viewModel.rfidTagData?.tag?.let {
                lifecycleScope.launch {
                    getRFIDHandler()?.startLocateTag(it)
                }
            }
        } else {
            lifecycleScope.launch {
                getRFIDHandler()?.stopLocateTag()
            }
        }
    }

    override fun handleTagRelativeDistance(relativeDistance: Short) {
        // The update is dropped once the fragment is detached, and the null-safe binding tolerates
        // a view that is already gone.
        if (isAdded) requireActivity().runOnUiThread {
            _binding?.verticalProgressBar?.progress = relativeDistance.toFloat()
            startBeepTimer(relativeDistance)
        }
    }

    private fun startBeepTimer(relativeDistance: Short) {
        // Only one beep plays at a time; while beepOn is set, later updates just move the progress
        // bar.
        if (beepOn) return
        beepOn = true
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP)
        if (locateBeep != null) {
            return
        }
        // The closer the tag, the sooner the beep stops
        val beepTime: Int = (100 - relativeDistance) * 300 / 100
        val timer = Timer()
        // The task first runs after beepTime and then every 10 ms. It stops the tone, cancels and
        // clears its own timer, and resets beepOn so the next distance update can beep again.
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (locateBeep != null) {
                    toneGenerator.stopTone()
                    locateBeep?.cancel()
                    locateBeep?.purge()
                    locateBeep = null
                }
                beepOn = false
            }
        }, beepTime.toLong(), 10)
        locateBeep = timer
    }

    companion object {
        private const val ARG_RFID_TAG_ITEM = "rfid_tag_item"
        private const val ARG_TAG_DATA = "tag_data"

        /**
         * The bundle is used as given; the other two factories each wrap one Serializable under
         * their own key.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): LocateRfidTagFragment {
            return LocateRfidTagFragment().apply { arguments = bundle }
        }

        @JvmStatic
        fun newInstance(rfidTagItem: RfidTagItem): LocateRfidTagFragment {
            return newInstance(
                Bundle(1).apply {
                    putSerializable(ARG_RFID_TAG_ITEM, rfidTagItem)
                }
            )
        }

        @JvmStatic
        fun newInstance(rfidTagData: RfidTagData): LocateRfidTagFragment {
            return newInstance(
                Bundle(1).apply {
                    putSerializable(ARG_TAG_DATA, rfidTagData)
                }
            )
        }
    }

}
