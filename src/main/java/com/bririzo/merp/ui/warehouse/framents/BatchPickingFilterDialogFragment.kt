/*
 * Shows a full-screen dialog where the user edits a batch-picking filter and returns the edited
 * filter to the calling fragment. `newInstance` packs a required preset and an optional starting
 * filter into the arguments, and the view-model factory reads them back. `onCreateView` wires the
 * toolbar, clear, reset and picker clicks to view-model mutators. `onViewCreated` collects the
 * view-model flows into the views while the view exists. The apply menu item merges the tag
 * selections into a new filter, posts it as a fragment result and dismisses. `binding` is only
 * valid between `onCreateView` and `onDestroyView`, and `progressDialog` is shared by the loading
 * handlers.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentFilterBatchPickingBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilterPreset
import com.bririzo.merp.ui.warehouse.util.applyDateTranslation
import com.bririzo.merp.ui.warehouse.viewmodels.BatchPickingFilterViewModel
import com.bririzo.merp.ui.warehouse.views.FilterItem
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Shows a page to input filter conditions like
 * Status
 * Responsible Users
 * Scheduled Date
 * Operation Type
 * Company
 */
class BatchPickingFilterDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_BATCH_PICKING_FILTER_PRESET =
            "BatchPickingFilterDialogFragment.ARG_BATCH_PICKING_FILTER_PRESET"
        /**
         * Public because it keys both the optional starting filter in the arguments and the edited
         * filter in the result bundle, so callers read the result with it.
         */
        const val ARG_BATCH_PICKING_FILTER =
            "BatchPickingFilterDialogFragment.ARG_BATCH_PICKING_FILTER"
        /**
         * Callers register a result listener on the same fragment manager under this key to
         * receive the filter posted by `applyFilter`.
         */
        const val REQUEST_KEY_BATCH_PICKING_FILTER =
            "BatchPickingFilterDialogFragment.REQUEST_KEY_BATCH_PICKING_FILTER"

        /**
         * A null filter is simply not stored, so the factory later reads null for it and the view
         * model gets no starting filter.
         */
        fun newInstance(
            batchPickingFilterPreset: BatchPickingFilterPreset,
            batchPickingFilter: BatchPickingFilter? = null,
        ): BatchPickingFilterDialogFragment {
            return BatchPickingFilterDialogFragment().apply {
                val args = Bundle()
                args.putSerializable(
                    ARG_BATCH_PICKING_FILTER_PRESET,
                    batchPickingFilterPreset
                )
                batchPickingFilter?.let {
                    args.putSerializable(ARG_BATCH_PICKING_FILTER, batchPickingFilter)
                }
                arguments = args
            }
        }
    }

    /**
     * Runs on the first access of `viewModel`, so the arguments must already be set. The preset is
     * mandatory: a missing key or a wrong type gives null and the `!!` throws. Android 13 and
     * later use the typed `getSerializable`, while older versions use the untyped call with a safe
     * cast.
     */
    private val viewModel by viewModels<BatchPickingFilterViewModel> {
        val bundle = requireArguments()
        val preset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(
                ARG_BATCH_PICKING_FILTER_PRESET,
                BatchPickingFilterPreset::class.java
            )
        } else {
            bundle.getSerializable(
                ARG_BATCH_PICKING_FILTER_PRESET
            ) as? BatchPickingFilterPreset
        }!!

        // The filter is optional here and may be null, since `newInstance` leaves it out when none
        // is given.
        val filter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(ARG_BATCH_PICKING_FILTER, BatchPickingFilter::class.java)
        } else {
            bundle.getSerializable(ARG_BATCH_PICKING_FILTER) as? BatchPickingFilter
        }

        BatchPickingFilterViewModel.getFactory(preset, filter)
    }

    private var _binding: FragmentFilterBatchPickingBinding? = null
    /**
     * Throws when touched before `onCreateView` or after `onDestroyView`, so callbacks that
     * outlive the view must not use it.
     */
    private val binding: FragmentFilterBatchPickingBinding
        get() = _binding!!

    /**
     * Read once per fragment instance and only after attach, because it needs a context; it picks
     * both the dialog theme and the text colours.
     */
    private val isContrastMode: Boolean by lazy {
        ErpPreference.isContrastMode(requireContext())
    }

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be chosen in `onCreate`, before the dialog is built, so the contrast
        // theme applies to it.
        setStyle(
            STYLE_NORMAL,
            if (isContrastMode) {
                R.style.BririzoMaterialThemeDark
            } else {
                R.style.BririzoMaterialTheme
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFilterBatchPickingBinding.inflate(
            inflater,
            container,
            false
        )

        // Making the toolbar the activity's action bar lets the menu provider added in
        // `onViewCreated` place the apply item on it. This only happens with an
        // `AppCompatActivity` host.
        requireActivity().also { activity ->
            if (activity is AppCompatActivity) {
                activity.setSupportActionBar(binding.toolbar)
            }
        }

        binding.toolbar.setNavigationIcon(R.drawable.ic_close_white)
        binding.toolbar.setNavigationOnClickListener {
            Events.eventBatchFilter("close")
            dismiss()
        }

        binding.clearResponsibleBtn.setOnClickListener {
            Events.eventBatchFilter("responsible_clear")
            viewModel.clearResponsible()
        }

        binding.clearScheduledDateBtn.setOnClickListener {
            Events.eventBatchFilter("scheduled_date_clear")
            viewModel.clearScheduledDate()
        }

        // Filters are reset only after the user confirms with yes; "no" leaves them as they are.
        binding.btnReset.setOnClickListener {
            Events.eventBatchFilter("reset")
            // confirm dialog to reset
            DialogUtil.confirmDialog(requireContext())
                .setTitle(R.string.title_reset_filter)
                .setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, Runnable {
                    Events.eventBatchFilter("reset_confirm")
                    viewModel.resetFilters()
                })
                .setNegativeAction(R.string.toggle_no) {
                    // do noting
                }
                .show()
        }

        // One listener is shared by the label and the text, so tapping either opens the user
        // picker. A null selection is ignored and does not clear the current value; clearing goes
        // through the clear button.
        val showResponsiblePicker = View.OnClickListener {
            Events.eventBatchFilter("responsible")
            val modelPickerDialogFragment =
                ModelPickerDialogFragment.newInstance("res.users")
            modelPickerDialogFragment.setModelPickerListener(object :
                ModelPickerDialogFragment.ModelPickerListener {
                override fun pickedSingleModel(selection: ErpIdPair?) {
                    Events.eventBatchFilter("responsible_set")
                    if (selection != null) {
                        viewModel.applyResponsible(selection)
                    }
                }
            })
            modelPickerDialogFragment.show(childFragmentManager, "dialog")
        }

        val showDatePicker = View.OnClickListener {
            Events.eventBatchFilter("scheduled_date")
            // Reuses the date picker defined inside `StockPickingFilterDialogFragment` rather than
            // a separate one.
            val datePickerFragment = StockPickingFilterDialogFragment.DatePickerFragment()
            datePickerFragment.setListener { year, month, day ->
                Events.eventBatchFilter("scheduled_date_set")
                // `getInstance` starts at the current moment and `set` only replaces the year,
                // month and day, so the resulting `Date` keeps the current time of day.
                val calendar = Calendar.getInstance()
                calendar.set(year, month, day)
                viewModel.applyScheduledDate(calendar.time)
            }
            datePickerFragment.show(childFragmentManager, "dialog")
        }

        binding.responsibleLabel.setOnClickListener(showResponsiblePicker)
        binding.responsibleText.setOnClickListener(showResponsiblePicker)
        binding.scheduledDateLabel.setOnClickListener(showDatePicker)
        binding.scheduledDateText.setOnClickListener(showDatePicker)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing `this` as lifecycle owner removes the provider when the fragment is destroyed.
        // `menu.clear()` drops the host's items so only the filter menu shows.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.clear()
                menuInflater.inflate(R.menu.menu_filter, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.id_menu_apply) {
                    Events.eventBatchFilter("apply")
                    applyFilter()
                    return true
                }
                return false
            }
        }, this)

        // `repeatOnLifecycle` on the view's lifecycle keeps each collector running only while a
        // view exists. It restarts for a recreated view, so the `binding` writes below stay valid.
        // Errors and "not loading" both just dismiss the progress dialog.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.loadingState.collect { loadingState ->
                    when (loadingState) {
                        is LoadingState.Error -> {
                            hideLoading()
                        }

                        is LoadingState.Loading -> {
                            showLoading(loadingState.resId)
                        }

                        LoadingState.NotLoading -> {
                            hideLoading()
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Each emitted entry becomes a tag: the first and third parts pass straight to
                // `FilterItem`, and the second is a string resource resolved here. The check
                // listener only logs analytics; the checked states are read back from `statusTag`
                // in `applyFilter`.
                viewModel.stateFilterItems.collect { filterItems ->
                    val items = filterItems.map { entry ->
                        val text = getString(entry.second)
                        FilterItem(entry.first, text, entry.third).also {
                            it.setOnCheckChangeListener { checked ->
                                if (checked) {
                                    Events.eventBatchFilter("status_checked")
                                } else {
                                    Events.eventBatchFilter("status_unchecked")
                                }
                            }
                        }
                    }
                    binding.statusTag.addTags(items)
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A null responsible shows the placeholder text and hides the clear button; a
                // value shows its text and the button.
                viewModel.responsible.collect { selection ->
                    binding.responsibleText.setTextOrDefault(
                        selection?.value,
                        R.string.choose_responsible
                    )
                    binding.clearResponsibleBtn.visibility =
                        if (selection != null) View.VISIBLE else View.GONE
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The date is formatted date-only in the ERP session's time zone, so the day shown
                // follows the server session rather than the device.
                viewModel.scheduledDate.collect { date ->
                    val dateText = date?.let {
                        val tz = ErpService.getInstance().getSession().timeZone
                        date.applyDateTranslation(requireContext(), withTime = false, tz)
                    }
                    binding.scheduledDateText.setTextOrDefault(
                        dateText,
                        R.string.calendar_set_date
                    )
                    binding.clearScheduledDateBtn.visibility =
                        if (date != null) View.VISIBLE else View.GONE
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.operationTypeFilterItems.collect { items ->
                    binding.operationTypeTag.addTags(items)
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.companyFilterItems.collect { items ->
                    binding.companyTag.addTags(items)
                }
            }
        }
    }

    /**
     * Any open progress dialog is dismissed before the binding is released, so it cannot outlive
     * the view that showed it.
     */
    override fun onDestroyView() {
        hideLoading()
        _binding = null
        super.onDestroyView()
    }

    /**
     * The tag check states live in the views, so they are read from the bindings here; a null tag
     * list counts as an empty selection. `syncFilters` combines them into the filter that is
     * returned.
     */
    private fun applyFilter() {
        val newFilter = viewModel.syncFilters(
            stateFilterItems = binding.statusTag.tags ?: emptyList(),
            operationTypeFilterItems = binding.operationTypeTag.tags ?: emptyList(),
            companyFilterItems = binding.companyTag.tags ?: emptyList()
        )

        // The result goes to `parentFragmentManager` under the request key, with the filter stored
        // under `ARG_BATCH_PICKING_FILTER`, before the dialog closes.
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY_BATCH_PICKING_FILTER,
            bundleOf(ARG_BATCH_PICKING_FILTER to newFilter)
        )

        dismiss()
    }

    /**
     * If a progress dialog is already open, only its message changes, so consecutive Loading
     * states do not stack dialogs.
     */
    private fun showLoading(@StringRes stringId: Int) {
        if (progressDialog != null) {
            DialogUtil.setMessage(progressDialog!!, getString(stringId))
        } else {
            progressDialog = DialogUtil.showProgress(stringId, requireContext())
        }
    }

    /**
     * Nulling the field after hiding lets the next Loading state open a fresh dialog and makes
     * repeated calls harmless.
     */
    private fun hideLoading() {
        if (progressDialog != null) {
            DialogUtil.hideDialog(progressDialog!!)
            progressDialog = null
        }
    }

    /**
     * A real value is drawn in the strong colour and the placeholder resource in the faded one.
     * Each pair switches to grey shades in contrast mode and dark blue otherwise.
     */
    private fun TextView.setTextOrDefault(text: String?, @StringRes default: Int) {
        if (text != null) {
            this.text = text
            this.setTextColor(
                this.resources.getColor(
                    if (isContrastMode) R.color.gray_10 else R.color.dark_blue_90
                )
            )
        } else {
            this.text = getString(default)
            this.setTextColor(
                this.resources.getColor(
                    if (isContrastMode) R.color.gray_50 else R.color.dark_blue_50
                )
            )
        }
    }

}
