/*
 * Shows one picking wave as a tabbed pager and routes scans, menu actions and the results of child
 * screens into PickingWaveDetailsViewModel. The view model is built from the wave id, start flag
 * and list type that newInstance stores as intent extras. onCreate starts three lifecycle-bound
 * collectors: successful wave loads set the title, pager and tabs; loading states show, update or
 * hide a single progress dialog; screen actions go to PickingWaveDetailsScreenActionCollector.
 * Results from the settings, transfer and reload screens come back through onActivityResult, which
 * reloads the wave, reloads line details or continues wave processing. The list type picks the
 * settings zone, the back-press message and the analytics key.
 */
package com.bririzo.merp.ui.warehouse

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.android.material.tabs.TabLayoutMediator
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ActivityBatchPickingBinding
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResult
import com.bririzo.merp.ui.scan.lot
import com.bririzo.merp.ui.scan.product
import com.bririzo.merp.ui.scan.serial
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.ScannerActivity
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.warehouse.adapters.PickingWavePageStateAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.viewmodels.PickingWaveDetailsViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.WaveProcessingResult
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.PrintHelper
import com.bririzo.merp.util.PrintUtils
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import com.bririzo.merp.util.showSnackbar

import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class PickingWavesDetailActivity : ScannerActivity() {

    /**
     * The factory reads the extras only when viewModel is first used. A missing wave id becomes 0,
     * and a missing list type throws at listType!!, so intents should be built with newInstance,
     * which always sets one.
     */
    val viewModel by viewModels<PickingWaveDetailsViewModel> {

        val intent = intent

        val waveId = intent.getLongExtra(EXTRA_WAVE_ID, 0)
        val startWave = intent.getBooleanExtra(EXTRA_START_WAVE, false)
        // From API 33 the typed getSerializableExtra is used; older releases use the deprecated
        // call with a safe cast, so a value of the wrong type becomes null.
        val listType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_LIST_TYPE, ListType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_LIST_TYPE) as? ListType
        }

        PickingWaveDetailsViewModel.getFactory(
            waveId = waveId,
            startWave = startWave,
            listType = listType!!
        )
    }

    /**
     * Assigned in onCreate before any collector starts; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityBatchPickingBinding

    /**
     * Holds at most one progress dialog, and null means none is showing; only the loading-state
     * collector creates or clears it.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Snapshot of the view model settings taken in openSettingsDialog. The REQUEST_CODE_SETTINGS
     * branch compares it with the settings present after the settings screen returns.
     */
    private var currentSettings: WHTransferSettings? = null

    /**
     * Every result from the transfers list reloads the wave, whatever the result code. It is
     * registered as a field initializer, so it exists before the activity starts.
     */
    private val transfersScreenLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.reloadData()
        }

    override val analyticsScreenKey: String
        get() {
            return "batch_details"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addBackPressHandler { handleBackPress() }

        binding = ActivityBatchPickingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A marquee only scrolls while the TextView is selected, so isSelected is set to start the
        // scroll for long wave names.
        binding.toolbarLayout.toolbarTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
        binding.toolbarLayout.toolbarTitle.isSelected = true

        supportActionBar?.setDisplayShowTitleEnabled(false)

        lifecycleScope.launch {
            // Runs only while the activity is resumed and keeps only Success states, so loading
            // and error states never touch the title or tabs.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.wave.filterIsInstance<UiState.Success<StockPickingWave>>()
                    .map { successState -> successState.value }
                    .collect { data ->

                        setActionBarTitle(data.pickingWaveName)

                        // The adapter is built only once, so isDone reflects the wave
                        // state from the first successful load. A later switch to DONE changes
                        // only the tab titles, not the adapter.
                        if (binding.pager.adapter == null) {
                            binding.pager.adapter = PickingWavePageStateAdapter(
                                supportFragmentManager,
                                lifecycle,
                                isDone = data.state == StockPickingWaveState.DONE,
                            )
                        }

                        // A new mediator is attached on every successful load, so the tab titles
                        // follow the latest wave state. For example, a wave that becomes DONE
                        // relabels tab 1 from the to-do title to done, while tab 2 is always done.
                        TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
                            when (position) {
                                0 -> tab.setText(R.string.title_details)
                                1 -> {
                                    val text = if (data.state == StockPickingWaveState.DONE) {
                                        R.string.done
                                    } else {
                                        R.string.title_todo_move
                                    }
                                    tab.setText(text)
                                }

                                2 -> tab.setText(R.string.done)
                            }
                        }.attach()

                        // Makes onPrepareOptionsMenu run again so that menu visibility reflects
                        // the freshly loaded view model data.
                        invalidateOptionsMenu()
                    }
            }
        }

        lifecycleScope.launch {
            // Collected while the activity is at least CREATED, so the dialog stays in step with
            // loading even when the activity is in the background.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.loadingState.collect { state ->
                    when (state) {
                        is LoadingState.Error -> {
                            // On error the dialog is dismissed and the reference cleared, so the
                            // next Loading creates a new one. A snackbar appears only when the
                            // error carries a string resource, and its args are spread into the
                            // format.
                            progressDialog?.let {
                                DialogUtil.hideDialog(it)
                                progressDialog = null
                            }
                            if (state.resId != null) {
                                val message = getString(state.resId, *state.args.toTypedArray())
                                showSnackbar(message)
                            }
                        }

                        is LoadingState.Loading -> {
                            // Consecutive Loading states reuse one dialog. For example, two
                            // Loading emissions in a row show a single dialog, and the second only
                            // changes its message.
                            progressDialog?.let {
                                DialogUtil.setMessage(it, getString(state.resId))
                            } ?: run {
                                progressDialog = DialogUtil.showProgress(
                                    state.resId,
                                    this@PickingWavesDetailActivity
                                )
                            }
                        }

                        LoadingState.NotLoading -> {
                            progressDialog?.let {
                                DialogUtil.hideDialog(it)
                                progressDialog = null
                            }
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Screen actions are handed to a collector that holds this activity, and they are
                // collected while the activity is at least CREATED.
                viewModel.pickingWaveDetailsScreenAction.collect(
                    PickingWaveDetailsScreenActionCollector(this@PickingWavesDetailActivity)
                )
            }
        }
    }

    override fun setActionBarTitle(title: String?) {
        binding.toolbarLayout.toolbarTitle.text = title
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluates the menu rules each time the screen returns to the foreground.
        invalidateOptionsMenu()
    }

    override fun onDestroy() {
        // The cache is cleared before super.onDestroy on every destroy, including recreation after
        // a configuration change.
        viewModel.clearStockPickingCache()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The note-closed flag is updated for every request code before branching, and it becomes
        // false when the result carries no data.
        viewModel.setProductInfoLayoutNoteWasClosed(
            data?.getBooleanExtra(
                "WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED",
                false
            ) ?: false
        )

        when (requestCode) {

            // Returning from settings can trigger two separate reloads. On v19 and higher, a
            // change in isVentorEntirePackage since the snapshot reloads line details, and a null
            // snapshot skips that check. The GROUP_LINES_WAS_CHANGED flag reloads the whole wave.
            REQUEST_CODE_SETTINGS -> {
                if (ErpService.getInstance().isV19andHigher) {
                    currentSettings?.run {
                        if (viewModel.settings.isVentorEntirePackage != isVentorEntirePackage) {
                            viewModel.reloadLineDetails()
                        }
                    }
                }

                val isNeedReload = data?.getBooleanExtra("GROUP_LINES_WAS_CHANGED", false)
                if (isNeedReload == true) {
                    viewModel.reloadData()
                }
            }

            // For this request, result codes other than 2 leave the data unchanged.
            11 -> {
                if (resultCode == 2) {
                    viewModel.reloadData()
                }
            }

            2 -> {
                // A cancelled transfer only refreshes line details. Any other result is turned
                // into a WaveProcessingResult, or null when the result carries no intent, and
                // handed to continueProcessingWave.
                if (resultCode == RESULT_CANCELED) {
                    viewModel.reloadLineDetails()
                } else {
                    val result = data?.let { intent ->
                        val product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_PRODUCT",
                                ErpRecord::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_PRODUCT"
                            ) as? ErpRecord
                        }

                        val picking = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_PICKING",
                                ErpRecord::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_PICKING"
                            ) as? ErpRecord
                        }

                        // A single ErpId extra wins and gives a one-element set. Otherwise the
                        // long array is turned into a set, so [5, 5, 7] becomes {5, 7}. If both
                        // extras are missing the ids are null.
                        val operationIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID",
                                ErpId::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID"
                            ) as? ErpId
                        }.let {
                            it?.run { setOf(longValue()) }
                                ?: intent.getLongArrayExtra(
                                    "WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS"
                                )?.toSet()
                        }

                        val needSplit = intent.getBooleanExtra(
                            "WarehouseTransferFragment.EXTRA_NEED_SPLIT",
                            false
                        )

                        // A skipped item signals waiting for a serial number reservation
                        val isWaitingForReservationSerialNumber = resultCode == WarehouseService.CODE_ITEM_TRANSFER_SKIPPED

                        // The PICKING_WAS_CHANGED flag is passed on as reloadWave.
                        val needShowNextDialog = intent.getBooleanExtra(
                            "WarehouseTransferFragment.PICKING_WAS_CHANGED",
                            false
                        )

                        val numpadCameraWasVisible = intent.getBooleanExtra(
                            "WarehouseTransferFragment.EXTRA_NUMPAD_CAMERA_WAS_VISIBLE",
                            false
                        )

                        WaveProcessingResult(
                            product = product,
                            picking = picking,
                            stockMoveLineIds = operationIds,
                            needSplit = needSplit,
                            waitingForReservationSerialNumber = isWaitingForReservationSerialNumber,
                            reloadWave = needShowNextDialog,
                            numpadCameraWasVisible = numpadCameraWasVisible
                        )
                    }
                    viewModel.continueProcessingWave(result)
                }
            }

            REQUEST_CODE_RELOAD_WAVE -> viewModel.reloadData()
        }

        // The base class still receives every result after the codes handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.print_menu, menu)

        // findViewById returns null when the print item has no view in the hierarchy at this
        // point, and then no long-press handler is attached.
        findViewById<View>(R.id.menu_print)?.setOnLongClickListener {
            PrintUtils(this@PickingWavesDetailActivity)
                .onLongClick { deleteDialogListener ->
                    Runnable {
                        // The wave is read when the Runnable runs, not when the long press
                        // happens, and nothing is printed if getOrNull yields no wave.
                        viewModel.wave.value.getOrNull()?.let { manufacturingWorkOrder ->
                            val helper = PrintHelper(this@PickingWavesDetailActivity)
                            helper.choosePrintDialogBatch(
                                manufacturingWorkOrder,
                                deleteDialogListener
                            )
                        }
                    }
                }
            // Returning true consumes the long click, so no regular click follows it.
            true
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The transfers item is always visible, and camera scan is offered only on devices without a
     * hardware scanner. Put-in-pack needs v15 or higher, package tracking enabled and validation
     * not done in batch. The view model decides whether it sits in the toolbar or the overflow.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_transfers)?.run {
            isVisible = true
        }
        menu?.findItem(R.id.id_menu_scan)?.run {
            isVisible = !DeviceUtil.isHaveScanner(this@PickingWavesDetailActivity)
        }

        menu?.findItem(R.id.menu_put_in_pack)?.apply {
            isVisible = ErpService.getInstance().isV15AndHigher() &&
                    ErpPreference.isTrackingPackage(this@PickingWavesDetailActivity) &&
                    !viewModel.isValidateInBatch()
            setShowAsAction(
                if (viewModel.isShowPutInPackInToolbar()) {
                    MenuItem.SHOW_AS_ACTION_ALWAYS
                } else {
                    MenuItem.SHOW_AS_ACTION_NEVER
                }
            )
        }

        // CLUSTER_PICKING maps to CLUSTER_PICKING, PICKING_WAVE maps to WAVE_PICKING, and every
        // other list type, BATCH_PICKING included, maps to PICKING_WAVE. openSettingsDialog
        // repeats this mapping, so the two must change together.
        val selectedZone = when (viewModel.listType) {
            ListType.CLUSTER_PICKING -> StockPickingZone.CLUSTER_PICKING
            ListType.PICKING_WAVE -> StockPickingZone.WAVE_PICKING
            else -> StockPickingZone.PICKING_WAVE
        }

        val whTransferSettings = WHTransferSettings.getInstance(
            this@PickingWavesDetailActivity,
            selectedZone
        )
        menu?.findItem(R.id.menu_print)?.run {
            val showAsActionValue = if (whTransferSettings.isShowPrintAttachmentsInToolbar) {
                MenuItem.SHOW_AS_ACTION_ALWAYS
            } else {
                MenuItem.SHOW_AS_ACTION_NEVER
            }
            setShowAsAction(showAsActionValue)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the selection. Camera scan logs its own event
        // inside scanWithCamera.
        return when (item.itemId) {
            R.id.warehouse_settings_menu -> {
                Events.eventBatchDetails("settings")
                openSettingsDialog()

                true
            }

            R.id.menu_print -> {
                Events.eventBatchDetails("menu_print")

                viewModel.wave.value.getOrNull()?.let {
                    PrintHelper(this@PickingWavesDetailActivity).choosePrintDialogBatch(
                        it,
                        null
                    )
                }

                true
            }

            R.id.menu_transfers -> {
                Events.eventBatchDetails("menu_transfers")
                transferToPickingsScreen()
                true
            }

            R.id.id_menu_scan -> {
                scanWithCamera()
                true
            }

            R.id.menu_put_in_pack -> {
                Events.eventBatchDetails("menu_put_in_pack")
                viewModel.putInPack(this)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Uses the same list-type-to-zone mapping as onPrepareOptionsMenu.
     */
    override fun openSettingsDialog() {
        val settingsPickingZone = when (viewModel.listType) {
            ListType.CLUSTER_PICKING -> StockPickingZone.CLUSTER_PICKING
            ListType.PICKING_WAVE -> StockPickingZone.WAVE_PICKING
            else -> StockPickingZone.PICKING_WAVE
        }

        // The snapshot must be taken before launching settings so that the result handler has
        // something to compare against.
        currentSettings = viewModel.settings

        startActivityForResult(
            WarehouseSettingsActivity.newInstance(
                this,
                settingsPickingZone,
                viewModel.waveType.value.getOrNull(),
                warehouse = viewModel.warehouse.value.getOrNull()
            ),
            REQUEST_CODE_SETTINGS
        )
    }

    override fun scanWithCamera() {
        Events.eventBatchDetails("camera_scan")
        super.scanWithCamera()
    }

    override fun handleScannedCode(code: String?): Boolean {
        // The base scanner handler gets the code first, and this screen handles it only when the
        // base declines.
        if (super.handleScannedCode(code)) {
            return true
        }

        if (!code.isNullOrEmpty()) {
            // Codes are handled only on tab 1 and only while the wave is not DONE. A wave that has
            // not loaded yet has a null state, so a scan still opens an item. A scan on tab 0
            // returns false.
            if (binding.pager.currentItem == 1) {
                val wave = viewModel.wave.value.getOrNull()
                if (wave?.state != StockPickingWaveState.DONE) {
                    Events.eventBatchDetails("scan_todo")
                    viewModel.openItemByCode(code)
                    return true
                }
            }
        }

        return false
    }

    /**
     * The item is looked up by lot first, then by serial, then by product.
     */
    override fun processHIBCBarcodeResult(results: HIBCBarcodeParseResult?) {
        if (results != null) {
            val code = results.lot ?: results.serial ?: results.product
            viewModel.openItemByCode(code)
        }
    }

    /**
     * When a wave is loaded, this shows a toast naming the wave that was left, with wording chosen
     * by list type. It always returns false.
     */
    private fun handleBackPress(): Boolean {
        viewModel.wave.value.getOrNull()?.let {

            val messageText = when (viewModel.listType) {
                ListType.CLUSTER_PICKING -> {
                    getString(R.string.you_have_left_the_cluster_picking, it.name)
                }

                ListType.PICKING_WAVE -> {
                    getString(R.string.you_have_left_the_wave_picking, it.name)
                }

                else -> {
                    getString(R.string.you_have_left_the_batch_picking, it.name)
                }
            }

            Toast.makeText(this, messageText, Toast.LENGTH_SHORT).show()
        }

        return false
    }

    override fun handleValidateAction() {
        Events.eventBatchDetails("scan_validate")
        viewModel.validate()
    }

    /**
     * Null picking ids are dropped. setPicking is true only for the cluster, batch and wave list
     * types. With no pickings a toast is shown instead of opening the list, and a return from the
     * list reloads the wave through transfersScreenLauncher.
     */
    private fun transferToPickingsScreen() {
        val listType = viewModel.listType
        val wave = viewModel.wave.value.getOrNull()

        val stockPickingIds = wave?.fieldPickings.orEmpty().filterNotNull()
        val setPicking = listType == ListType.CLUSTER_PICKING ||
                listType == ListType.BATCH_PICKING ||
                listType == ListType.PICKING_WAVE

        if (stockPickingIds.isNotEmpty()) {
            val intent = ListActivity.newInstance(
                this, wave, ListType.BATCH_TRANSFERS, setPicking,
                ArrayList(stockPickingIds)

            )
            transfersScreenLauncher.launch(intent)
        } else {
            Toast.makeText(this, R.string.no_transfers_title, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The statistics key follows the list type, and other list types get an empty key.
     */
    override fun getScreenAnalyticsKey(): String {
        return when (viewModel.listType) {
            ListType.CLUSTER_PICKING -> "UserStatisticPref.CP_TIME"
            ListType.PICKING_WAVE -> "UserStatisticPref.WP_TIME"
            ListType.BATCH_PICKING -> "UserStatisticPref.BP_TIME"
            else -> ""
        }
    }

    /**
     * The extra keys are private, so newInstance is the only place in this class that writes them;
     * the request codes are public.
     */
    companion object {
        private const val EXTRA_WAVE_ID = "PickingWaveDetailsActivity.EXTRA_WAVE_ID"
        private const val EXTRA_START_WAVE = "PickingWaveDetailsActivity.EXTRA_START_WAVE"
        private const val EXTRA_LIST_TYPE = "PickingWaveDetailsActivity.EXTRA_LIST_TYPE"

        const val REQUEST_CODE_SETTINGS = 15
        const val REQUEST_CODE_RELOAD_WAVE = 45

        /**
         * JvmOverloads gives Java callers overloads for the default arguments. Because listType
         * defaults to BATCH_PICKING, an intent built here always satisfies the factory's
         * listType!!.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            context: Context,
            waveId: Long,
            startWave: Boolean = false,
            listType: ListType = ListType.BATCH_PICKING,
        ): Intent {
            return Intent(context, PickingWavesDetailActivity::class.java).apply {
                putExtra(EXTRA_WAVE_ID, waveId)
                putExtra(EXTRA_START_WAVE, startWave)
                putExtra(EXTRA_LIST_TYPE, listType)
            }
        }
    }
}
