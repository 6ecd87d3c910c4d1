/*
 * Shows one stock picking in a tabbed pager of pack operations and routes scans, menu actions and
 * the results of child screens to a StockPickingDetailsViewModel held in a global store under the
 * picking id, so a recreated activity finds the same instance. onCreate launches collectors bound
 * to different lifecycle states, and these drive the progress dialog, messages, the picking view
 * and team-mode effects. Transfer screens are started for result with REQUEST_CODE_START_TRANSFER
 * or CODE_VALIDATE_TRANSFER. onActivityResult merges the line ids they return into the view
 * model's processed and split sets, then either reloads the picking or updates it locally.
 * Team-mode sessions are started through a second view model, tracked locally until the reloaded
 * picking reports them, and opened through an activity-result launcher.
 */
package com.bririzo.merp.ui.warehouse

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ActivityStockPickingBinding
import com.bririzo.merp.databinding.EditShippingInformationDialogBinding
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.model.action.generic.AddAttachmentAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResult
import com.bririzo.merp.ui.scan.lot
import com.bririzo.merp.ui.scan.product
import com.bririzo.merp.ui.scan.serial
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.ScannerActivity
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.adapters.PackOperationsPageStateAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.domain.ReturnTransferData
import com.bririzo.merp.ui.warehouse.framents.StockPickingDetailsFragment
import com.bririzo.merp.ui.warehouse.model.LogNoteData
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.state.StartTeamModeSessionEffect
import com.bririzo.merp.ui.warehouse.teammode.ui.PickingTeamModeState
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeSessionActivity
import com.bririzo.merp.ui.warehouse.teammode.viewmodel.StartTeamModeSessionViewModel
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelStore
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.util.ViewModelKey
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.util.globalViewModels
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel
import com.bririzo.merp.util.CustomBehavior
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.PrintHelper
import com.bririzo.merp.util.PrintUtils
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.showConfirmSnackbar
import com.bririzo.merp.util.showSnackbar
import com.bririzo.merp.util.showToast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashSet

/**
 * Subclass of ScannerActivity that fills in its hooks: handleScannedCode,
 * processHIBCBarcodeResult, handleValidateAction, handlePutInPackAction, openSettingsDialog and
 * the toolbar title setters.
 */
class StockPickingDetailsActivity : ScannerActivity() {

    override val analyticsScreenKey: String = "picking_details"
    /**
     * The first lambda gives the store key, which is the picking id; onDestroy removes the entry
     * under the same class and id pair. The !! throws when the intent carries no picking, so the
     * activity must be started with an intent from newInstance.
     */
    internal val viewModel: StockPickingDetailsViewModel by globalViewModels({
        // On API 33 and above the typed getSerializableExtra overload is used; older releases use
        // the untyped one with a safe cast. The same pattern repeats for every serializable extra
        // in this class.
        val picking = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(EXTRA_PICKING, StockPicking::class.java)
        else
            intent.getSerializableExtra(EXTRA_PICKING) as? StockPicking
        picking!!.id
    }) {
        // The second lambda builds the factory from all four extras. Type and picking are required
        // (!!), the start-transfer flag defaults to false, and the scanned code may be null.
        val stockPickingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(EXTRA_STOCK_PICKING_TYPE, StockPickingType::class.java)
        else
            intent.getSerializableExtra(EXTRA_STOCK_PICKING_TYPE) as? StockPickingType
        val picking = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(EXTRA_PICKING, StockPicking::class.java)
        else
            intent.getSerializableExtra(EXTRA_PICKING) as? StockPicking
        val startTransfer = intent.getBooleanExtra(EXTRA_START_TRANSFER, false)
        val openItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(
                EXTRA_OPEN_ITEM_BY_SCANNED_CODE,
                String::class.java
            )
        else
            intent.getSerializableExtra(EXTRA_OPEN_ITEM_BY_SCANNED_CODE) as? String

        StockPickingDetailsViewModel.getFactory(
            stockPickingType = stockPickingType!!,
            picking = picking!!,
            startTransfer = startTransfer, openItemByScannedCode = openItem
        )
    }
    /**
     * Unlike the picking view model, this one uses the ordinary activity-scoped store, so it is
     * not shared between activities for the same picking.
     */
    internal val startTeamModeViewModel: StartTeamModeSessionViewModel by viewModels { StartTeamModeSessionViewModel.factory }
    /**
     * Evaluated once per activity instance; it gates the team-mode collector, the team-mode part
     * of progressMessages and every PickingTeamModeState built here.
     */
    private val isTeamModeSupported by lazy { PickingTeamModeState.isAvailable() }
    /**
     * The server version flags on this provider choose the collector state for start-transfer
     * events, the transfer intent variant, result handling and menu visibility.
     */
    private val versionProvider: OdooVersionProvider = ErpService.getInstance()

    internal lateinit var binding: ActivityStockPickingBinding
    /**
     * The progress dialog currently shown, if any; showLoading hides it before creating a new one.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Snapshot of the view model's settings taken just before the settings screen opens;
     * onActivityResult compares it with the settings afterwards.
     */
    private var currentSettings: WHTransferSettings? = null
    /**
     * Non-null only while the shipping information dialog is shown; handleScannedCode passes every
     * scanned code to it before any other handling.
     */
    private var scanTrackingRefListener: ((String) -> Unit)? = null
    /**
     * Set when a team-mode session starts or ends here; handleBackPress then reports the picking
     * as changed to the caller.
     */
    private var teamModeSessionWasChanged = false
    /**
     * Session started from this screen that the picking does not report yet; getTeamModeState
     * overlays it, and refreshView drops it once the picking shows an active session.
     */
    private var startedTeamModeSession: StartedTeamModeSession? = null

    /**
     * On RESULT_OK with ReturnTransferData, a snackbar offers to open the created return picking;
     * results without that extra are ignored.
     */
    private val returnScreenLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data: ReturnTransferData? = result.data?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    it.getSerializableExtra(
                        "EXTRA_RETURN_PICKING_DATA",
                        ReturnTransferData::class.java
                    )
                else
                    it.getSerializableExtra("EXTRA_RETURN_PICKING_DATA") as? ReturnTransferData
            }
            data?.let { returnData ->
                showConfirmSnackbar(
                    getString(
                        R.string.return_transfer_created_format,
                        returnData.stockPicking.displayName
                    ),
                    R.string.open_title,
                    {
                        // Opens a new details activity for the return picking with startTransfer
                        // set; this activity stays on the back stack.
                        startActivity(
                            newInstance(
                                context = this,
                                stockPickingType = returnData.type,
                                picking = returnData.stockPicking,
                                startTransfer = true
                            )
                        )
                    }
                )
            }
        }
    }

    private val teamModeSessionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        when (result.resultCode) {
            // Open a single line, or start the transfer when no line is given
            TeamModeSessionActivity.RESULT_OPEN_TRANSFER -> {
                TeamModeSessionActivity.lineMoveIdFrom(result.data)
                    ?.let { viewModel.openTeamModeLine(it) }
                    ?: viewModel.startTransfer()
            }

            // The local session record is dropped, and the change flag makes handleBackPress
            // report the picking id before the view model returns to the list.
            TeamModeSessionActivity.RESULT_SESSION_ENDED -> {
                startedTeamModeSession = null
                teamModeSessionWasChanged = true
                viewModel.returnToPickingList()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler is registered before any view exists, so back presses are routed through
        // handleBackPress from the start.
        addBackPressHandler(::handleBackPress)

        // activeIds holds the picking id while this activity lives; onDestroy removes it,
        // including on configuration changes, and the new instance adds it again here.
        activeIds.add(viewModel.pickingValue.id)

        // The binding is assigned before the collectors are launched below, because refreshView
        // and the other view callbacks write to it.
        binding = ActivityStockPickingBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // A marquee only scrolls while the TextView is selected, hence the isSelected flag on the
        // next line.
        binding.toolbarLayout.toolbarTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
        binding.toolbarLayout.toolbarTitle.isSelected = true
        // The title is drawn by the custom toolbar views that setActionBarTitle and
        // setActionBarSubTitle write to, so the built-in action bar title is turned off.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        binding.ivCloseNote.setOnClickListener { viewModel.closeNote() }

        // repeatOnLifecycle runs each block while the lifecycle is at least the given state,
        // cancels it below that state and restarts it when the state is reached again. CREATED
        // collectors keep running while the screen is stopped; STARTED ones stop when the screen
        // leaves view.
        with(lifecycleScope) {
            launch { repeatOnLifecycle(State.CREATED) { observeLoading() } }
            launch { repeatOnLifecycle(State.STARTED) { observeStarted() } }
            launch { repeatOnLifecycle(State.CREATED) { observeMessages() } }
            launch { repeatOnLifecycle(State.CREATED) { observeDetails() } }

            // Start-transfer events are collected only while the screen is visible on v11 and
            // higher servers, but from creation onward on older ones.
            val repeatVersionOdoo = if (versionProvider.isV11AndHigher) State.STARTED else State.CREATED
            launch { repeatOnLifecycle(repeatVersionOdoo) { observeVersionDependent() } }

            launch { repeatOnLifecycle(State.RESUMED) { observeResumed() } }
            if (isTeamModeSupported) {
                launch { repeatOnLifecycle(State.CREATED) { observeTeamMode() } }
            }
            launch { repeatOnLifecycle(State.CREATED) { observeNavigation() } }
        }

        setmStockType(viewModel.stockPickingType)

        // When validatePending is set, validation resumes at once instead of the usual refresh.
        // The refresh recomputes processed lines with isLastLine false.
        if (viewModel.validatePending) {
            viewModel.checkAndValidatePicking(this)
        } else {
            viewModel.updateProcessedPackOperations(false)
        }
    }

    /**
     * Hiding the previous dialog first means at most one progress dialog is held at a time, even
     * if showLoading is called twice in a row.
     */
    internal fun showLoading(@StringRes messageResId: Int) {
        dialog?.let { DialogUtil.hideDialog(it) }
        dialog = DialogUtil.showProgress(messageResId)
    }

    /**
     * The reference stays set after hiding; the next showLoading hides it again before replacing
     * it.
     */
    internal fun hideLoading() {
        dialog?.let { DialogUtil.hideDialog(it) }
    }

    /**
     * The caller receives RESULT_FIRST_USER with this picking's id when the responsible user
     * differs from its initial value or a team-mode session was started or ended here. Otherwise
     * no result is set. The method returns false in every case.
     */
    private fun handleBackPress(): Boolean {
        if (
            !ValueHelper.eq(viewModel.pickingValue.responsibleUser, viewModel.initialResponsibleUser.value) ||
            teamModeSessionWasChanged
        ) {
            val intent = Intent().apply {
                putExtra("PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID", viewModel.pickingValue.id)
            }
            setResult(RESULT_FIRST_USER, intent)
        }
        return false
    }

    /**
     * The base scanner gets the first chance. If it declines, a null code returns false; otherwise
     * the work is launched and the method returns true before the code is processed. A code
     * reaches the tracking-reference listener whatever the picking state, but the page routing
     * runs only for pickings not in DONE.
     */
    override fun handleScannedCode(code: String?): Boolean {
        if (!super.handleScannedCode(code)) {
            code ?: return false

            // Main.immediate runs the block in place when already on the main thread, so the
            // shipping dialog field normally receives the code before this method returns.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                scanTrackingRefListener?.let { it(code) }
                if (viewModel.pickingValue.state != StockPickingState.DONE) {
                    // Before refreshView installs the adapter, the safe cast gives null and the
                    // scan falls into the no-op branch.
                    val pagerAdapter = binding.pager.adapter as? PackOperationsPageStateAdapter
                    when (pagerAdapter?.pageAt(binding.pager.currentItem)) {
                        PackOperationsPageStateAdapter.Page.TODO -> {
                            viewModel.openItemByCode(code)
                        }

                        // Example: on the DONE page with package tracking on and at least one
                        // completed operation, the code is looked up as a package type; with no
                        // completed operations it is ignored.
                        PackOperationsPageStateAdapter.Page.DONE -> {
                            if (ErpPreference.isTrackingPackage(this@StockPickingDetailsActivity) &&
                                !viewModel.completeOperationsValue.isEmpty()
                            ) {
                                viewModel.searchPackageType(this@StockPickingDetailsActivity, code)
                            }
                        }

                        PackOperationsPageStateAdapter.Page.DETAILS, null -> {}
                    }
                }
            }
        }
        return true
    }

    /**
     * The code to open is taken from the parsed HIBC fields in order of preference: lot first,
     * then serial, then product.
     */
    override fun processHIBCBarcodeResult(results: HIBCBarcodeParseResult?) {
        results?.let {
            val scannedCode = it.lot
                ?: it.serial
                ?: it.product
            viewModel.openItemByCode(scannedCode)
        }
    }

    override fun handleValidateAction() {
        viewModel.validateTransfer(this)
    }

    override fun handlePutInPackAction() {
        viewModel.putInPack(this)
    }

    /**
     * combine emits only after both sources have emitted once; flowOf(false) emits a single value
     * and completes, and combine keeps that value for every later loading state. progressMessage
     * maps the pair to a string resource, or to null.
     */
    internal fun progressMessages(): Flow<Int?> =
        viewModel.loadingState.combine(
            if (isTeamModeSupported) startTeamModeViewModel.isStarting else flowOf(false),
        ) { isLoading, isStartingTeamModeSession ->
            progressMessage(isLoading, isStartingTeamModeSession)
        }

    /**
     * These wrappers give each lifecycle-bound collector launched in onCreate its own name; each
     * body runs only inside its repeatOnLifecycle block.
     */
    private suspend fun observeLoading() = ProgressObserver(this).observe()

    private suspend fun observeStarted() = LoadingStateObserver(this).observe()

    private suspend fun observeMessages() = collectStockPickingEvents()

    private suspend fun observeDetails() = collectPicking()

    private suspend fun observeVersionDependent() = collectStartTransferEvents()

    private suspend fun observeResumed() = PickingNoteObserver(this).observe()

    private suspend fun observeTeamMode() = collectStartTeamModeEffects()

    private suspend fun observeNavigation() = TeamModeSessionEndObserver(this).observe()

    /**
     * Updates the header, the team-mode banner and, on the first call only, the pager for the
     * given picking.
     */
    internal fun refreshView(picking: StockPicking) {
        val teamModeState = PickingTeamModeState.from(
            picking = picking,
            supported = isTeamModeSupported,
        )
        // Once the picking itself reports an active session, the local record is dropped and the
        // banner uses the session data the picking reports.
        if (teamModeState.sessionActive) startedTeamModeSession = null
        refreshTeamModeBanner()
        picking.reference?.let { setActionBarTitle(it) }
        // Posted to the toolbar, so the subtitle is set on a later pass of the main thread rather
        // than during this call.
        binding.toolbar.post { setActionBarSubTitle(getString(picking.state.resource)) }

        // The adapter is created once. Its DONE flag reflects the picking state at the first
        // refresh and is not updated by later calls. picking.id must be non-null here.
        if (binding.pager.adapter == null) {
            val adapter = PackOperationsPageStateAdapter(
                supportFragmentManager,
                lifecycle,
                picking.state == StockPickingState.DONE,
                picking.id!!,
            )
            binding.pager.adapter = adapter
            // Tab titles come from the page the adapter reports at each position.
            TabLayoutMediator(binding.tabs, binding.pager) { tabItem, position ->
                tabItem.setText(adapter.pageAt(position).title)
            }.attach()
        }

        // Menu visibility depends on the picking state, so the menu is prepared again after every
        // refresh.
        invalidateOptionsMenu()
    }

    /**
     * Hides the banner when the team-mode state says so; otherwise styles it and names the
     * initiator when one is known.
     */
    private fun refreshTeamModeBanner() {
        val state = getTeamModeState()
        binding.teamModeBanner.visibility = if (state.isBannerVisible) View.VISIBLE else View.GONE
        if (!state.isBannerVisible) return

        binding.teamModeBanner.setVisibilityInfoLabel(View.VISIBLE)
        binding.teamModeBanner.setBannerBackgroundColor(R.color.orange)
        binding.teamModeBanner.setContentColor(R.color.black)
        binding.teamModeBanner.setActionIcon(R.drawable.ic_edit_available)
        binding.teamModeBanner.setMessage(
            state.initiatorName
                ?.let { name -> getString(R.string.team_mode_session_active_by, name) }
                ?: getString(R.string.team_mode_session_active)
        )
        // The id is captured now; if it is null, as after AlreadyActive, tapping the banner does
        // nothing until a later refresh supplies an id.
        val sessionId = state.sessionId
        binding.teamModeBanner.setOnClickListener {
            sessionId?.let {
                // The channel is derived from the session id. The banner always opens the session
                // in SessionMode.WO, while a newly started session uses the mode its effect
                // carries.
                launchTeamModeSession(
                    sessionId = it,
                    channel = TeamModeSessionActivity.channelFor(it),
                    mode = SessionMode.WO,
                )
            }
        }
    }

    private fun launchTeamModeSession(
        sessionId: Long,
        channel: String,
        mode: SessionMode,
    ) {
        teamModeSessionLauncher.launch(
            TeamModeSessionActivity.newInstance(
                context = this,
                sessionId = sessionId,
                channel = channel,
                mode = mode,
            )
        )
    }

    /**
     * Only sends the request. The call returns before the outcome is known;
     * handleStartTeamModeEffect reacts to the effect values.
     */
    private fun startTeamModeSession() {
        Events.eventPickingDetails("team_mode_start_session")
        startTeamModeViewModel.start(viewModel.pickingValue.id.longValue())
    }

    /**
     * The state is derived from the current picking, with the locally started session overlaid
     * when one is recorded.
     */
    private fun getTeamModeState(): PickingTeamModeState {
        val picking = viewModel.pickingValue
        val state = PickingTeamModeState.from(
            picking = picking,
            supported = isTeamModeSupported,
        )
        return startedTeamModeSession?.let {
            state.withStartedSession(it.sessionId, it.initiatorName)
        } ?: state
    }

    /**
     * Records the session and marks the picking as changed, then updates the banner and menu. The
     * picking is reloaded with its operations so that refreshView can see the session reported by
     * the picking itself.
     */
    private fun onTeamModeSessionActive(session: StartedTeamModeSession) {
        startedTeamModeSession = session
        teamModeSessionWasChanged = true
        refreshTeamModeBanner()
        invalidateOptionsMenu()
        viewModel.reloadPickingWithOperations()
    }

    /**
     * Only Started and AlreadyActive change local state. AuthExpired clears the session and logs
     * out; the other outcomes just show a snackbar.
     */
    internal fun handleStartTeamModeEffect(effect: StartTeamModeSessionEffect) {
        when (effect) {
            is StartTeamModeSessionEffect.Started -> {
                onTeamModeSessionActive(
                    StartedTeamModeSession(effect.sessionId, effect.initiatorName)
                )
                // The session screen opens with the effect's own channel and mode; its result
                // reaches teamModeSessionLauncher.
                launchTeamModeSession(effect.sessionId, effect.channel, effect.mode)
            }

            StartTeamModeSessionEffect.AlreadyActive -> {
                showSnackbar(getString(R.string.team_mode_start_session_already_active))
                // No session id or initiator is known here; the banner shows the generic message.
                onTeamModeSessionActive(StartedTeamModeSession())
            }

            StartTeamModeSessionEffect.StockOperationClosed ->
                showSnackbar(getString(R.string.team_mode_start_session_closed))

            StartTeamModeSessionEffect.AuthExpired -> {
                showToast(R.string.toast_session_expired)
                LoadHelper.cleanSessionAndLogout(this)
            }

            StartTeamModeSessionEffect.Retryable ->
                showSnackbar(getString(R.string.team_mode_start_session_retry))

            StartTeamModeSessionEffect.Rejected ->
                showSnackbar(getString(R.string.team_mode_start_session_failed))
        }
    }

    /**
     * Both fields default to null, so an empty instance stands for a session known to be active
     * but with no id or initiator.
     */
    private data class StartedTeamModeSession(
        val sessionId: Long? = null,
        val initiatorName: String? = null,
    )

    /**
     * Cache cleanup and removal from the global store are skipped on configuration changes, so the
     * recreated activity receives the same view model under the same key. The picking id must be
     * non-null at this point.
     */
    override fun onDestroy() {
        activeIds.remove(viewModel.pickingValue.id)
        if (!isChangingConfigurations) {
            viewModel.clearCache()
            GlobalViewModelStore.remove(ViewModelKey(StockPickingDetailsViewModel::class.java, viewModel.pickingValue.id!!))
        }
        super.onDestroy()
    }

    /**
     * Handles results of screens started with the deprecated startActivityForResult. The note and
     * product-info closed flags are read from every result, defaulting to false without data, and
     * stored; openItem and the add-product action pass them to the next transfer screen.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val isNoteClosed = data?.getBooleanExtra(
            "WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED", false
        ) ?: false
        val isProductInfoClosed = data?.getBooleanExtra(
            "WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED", false
        ) ?: false
        viewModel.setTransferFragmentPickingNoteWasClosed(isNoteClosed)
        viewModel.setProductInfoLayoutNoteWasClosed(isProductInfoClosed)

        // needSplit, isAddNewItem and isReservationAction default to false when no data comes
        // back; the branches below use them to choose between a full reload and a local update.
        val needSplit = data?.getBooleanExtra(
            "WarehouseTransferFragment.EXTRA_NEED_SPLIT",
            false
        ) ?: false

        val isAddNewItem = data?.getBooleanExtra(
            "WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM", false
        ) ?: false
        val isReservationAction = data?.getBooleanExtra(
            "WarehouseTransferActivity.EXTRA_RESERVATION_INFO_OPENED", false
        ) ?: false

        // Only the first matching branch runs. With REQUEST_CODE_START_TRANSFER, a pending validation
        // wins over any result the screen returned. The pre-v11 continue branch also needs
        // CODE_ITEM_TRANSFER_COMPLETE and a non-null intent.
        when {
            requestCode == WarehouseService.REQUEST_CODE_START_TRANSFER && viewModel.validatePending ->
                viewModel.checkAndValidatePicking(this)

            requestCode == WarehouseService.REQUEST_CODE_START_TRANSFER && data != null &&
                !versionProvider.isV11AndHigher &&
                resultCode == WarehouseService.CODE_ITEM_TRANSFER_COMPLETE ->
                viewModel.continueTransferProcessing(this, data)

            // Reached for REQUEST_CODE_START_TRANSFER only when no validation is pending and the
            // pre-v11 branch did not apply. Result codes other than the four listed do nothing.
            requestCode == WarehouseService.REQUEST_CODE_START_TRANSFER -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // Returned line ids are marked processed. They are added to the split set
                        // when needSplit is set and removed from it otherwise; for example, id 7
                        // returned once with needSplit and then once without ends up processed but
                        // not split.
                        data?.getPackOperationIdsFromIntent()
                            ?.takeIf { it.isNotEmpty() }
                            ?.also {
                                viewModel.processedPackOperations.addAll(it)
                                if (needSplit) {
                                    viewModel.splittedPackOperations.addAll(it)
                                } else {
                                    viewModel.splittedPackOperations.removeAll(it)
                                }
                            }
                        // Collected serial-number ids, if any, go into the same processed set as
                        // the line ids.
                        val collectedSnIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            data?.getSerializableExtra(
                                "WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS", ArrayList::class.java
                            )
                        else
                            data?.getSerializableExtra("WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS") as? ArrayList<*>
                        collectedSnIds?.let { viewModel.processedPackOperations.addAll(it as Collection<ErpId>) }

                        // Splitting, adding an item or opening reservation info can change the
                        // line list, so these cases reload it; otherwise processed lines are
                        // recomputed locally with isLastLine false.
                        if (needSplit || isAddNewItem || isReservationAction)
                            viewModel.reloadPickingWithOperations()
                        else
                            viewModel.updateProcessedPackOperations(false)
                    }

                    // RESULT_FIRST_USER means the child screen validated the picking: a toast is
                    // shown and this screen finishes. The same code means something else in
                    // handleBackPress.
                    RESULT_FIRST_USER -> finishValidate()
                    RESULT_CODE_MOVE_PACKAGES -> viewModel.reloadPickingWithOperations()
                    CODE_VALIDATE_TRANSFER -> viewModel.checkAndValidatePicking(this)
                }
            }

            // Result of a line opened through openItem. The extras default to false, and the line
            // ids to null, when no data comes back.
            requestCode == CODE_VALIDATE_TRANSFER -> {
                var hasPackagesDone = false
                var isLastLine = false
                var isDoneScrapped = false
                val appliedOperations = data?.run {
                    isLastLine = getBooleanExtra(
                        "WarehouseTransferFragment.IS_LAST_LINE",
                        false
                    )
                    isDoneScrapped = getBooleanExtra("WarehouseTransferFragment.IS_SCRAPPED", false)
                    getPackOperationIdsFromIntent()
                }
                appliedOperations?.takeIf { it.isNotEmpty() }
                    ?.also {
                        viewModel.processedPackOperations.addAll(it)
                        if (needSplit) {
                            viewModel.splittedPackOperations.addAll(it)
                        } else {
                            viewModel.splittedPackOperations.removeAll(it)
                        }
                    }
                val collectedSnIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    data?.getSerializableExtra(
                        "WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS", ArrayList::class.java
                    )
                else
                    data?.getSerializableExtra("WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS") as? ArrayList<*>
                collectedSnIds?.let {
                    viewModel.processedPackOperations.addAll(it as Collection<ErpId>)
                }
                // The package-level extra only needs to be present; its value is not read.
                data?.let {
                    if (it.hasExtra("WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID")) {
                        hasPackagesDone = true
                    }
                }
                // A full reload is needed when lines were split, a reservation was opened, a line
                // was scrapped, or the result code is neither RESULT_OK nor
                // CODE_ITEM_TRANSFER_COMPLETE. It is also needed when a package level was applied
                // without any line ids. Only the remaining cases update the processed lines
                // locally, and those pass isLastLine along.
                if (needSplit || isReservationAction || isDoneScrapped || !(
                        resultCode == RESULT_OK ||
                            resultCode == WarehouseService.CODE_ITEM_TRANSFER_COMPLETE
                        ) ||
                    (appliedOperations.isNullOrEmpty() && data != null && hasPackagesDone)
                ) {
                    // Example: RESULT_OK with line ids {5} and no flags takes the else branch.
                    // RESULT_OK with no line ids but the package-level extra reloads, and so does
                    // RESULT_CANCELED in any case.
                    viewModel.reloadPickingWithOperations()
                } else {
                    viewModel.updateProcessedPackOperations(isLastLine)
                }
            }

            requestCode == WarehouseService.REQUEST_CODE_COLLI_DETAILS && resultCode == RESULT_OK ->
                viewModel.reloadPickingWithOperations()

            // A returned product id only triggers a full reload; its value is not used.
            requestCode == REQUEST_CODE_FORECASTED_REPORT && resultCode == RESULT_OK
                && data != null -> {
                val productId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    data.getSerializableExtra("InfoActivity.PRODUCT_ID_EXTRA", ErpId::class.java)
                else
                    data.getSerializableExtra("InfoActivity.PRODUCT_ID_EXTRA") as? ErpId
                productId?.let { viewModel.reloadPickingWithOperations() }
            }

            // Runs only for v19 and higher servers and only after openSettingsDialog took a
            // snapshot. A reload follows only when isVentorEntirePackage differs from the value
            // before the settings screen opened.
            requestCode == REQUEST_CODE_SETTINGS && currentSettings != null && versionProvider.isV19andHigher -> {
                val isEntirePackageChanged = viewModel.settings?.isVentorEntirePackage != currentSettings?.isVentorEntirePackage

                if (isEntirePackageChanged) viewModel.reloadPickingWithOperations()
            }
        }
    }

    /**
     * A single EXTRA_PACK_OPERATION_ID wins over the id array. For example, a single id 4 together
     * with an array [1, 2] gives {4}. Array values are wrapped as ErpId in a HashSet, and the
     * result is null when neither extra is present.
     */
    private fun Intent.getPackOperationIdsFromIntent(): Set<ErpId>? {
        val packOperationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getSerializableExtra(
                "WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID",
                ErpId::class.java
            )
        else
            getSerializableExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID") as? ErpId
        if (packOperationId != null) {
            return setOf(packOperationId)
        }

        getLongArrayExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS")?.let { packOperationIds ->
            return HashSet<ErpId>().apply { packOperationIds.forEach { add(ErpId(it)) } }
        }

        return null
    }

    /**
     * The completed operations are turned into raw long ids through WarehouseService, the form the
     * v11 transfer intent takes in openItem.
     */
    private fun getCompleteOperationIds(): ArrayList<Long> {
        return WarehouseService.shared()
            .getCompletePackOperationIds(viewModel.completeOperationsValue)
    }

    /**
     * The toast is skipped when the picking has no name; the screen then finishes with the
     * validated result either way.
     */
    private fun finishValidate() {
        viewModel.pickingValue.name?.let { name ->
            Toast.makeText(
                this,
                getString(R.string.transfer_has_been_validated, name),
                Toast.LENGTH_SHORT
            ).show()
        }

        returnToList()
    }

    /**
     * Second callback of receiveAllItem; reloading discards whatever state the screen holds after
     * that action does not complete.
     */
    private fun cancelValidate() {
        viewModel.reloadPickingWithOperations()
    }

    /**
     * After inflating, the print item is given an action view so that it reacts to long presses.
     * The !! requires menu_print to be in stock_picking_details_menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.stock_picking_details_menu, menu)
        return super.onCreateOptionsMenu(menu).also {
            menu ?: return@also
            // A long press hands PrintUtils a factory that wraps each runnable it supplies into
            // one opening the print chooser with that runnable.
            menu.findItem(R.id.menu_print)!!.onMenuItemLongClickListener(menu, R.id.menu_print) {
                PrintUtils(this).onLongClick { runnable -> Runnable { printAction(runnable!!) } }
            }
        }
    }

    /**
     * Unlike the plain menu_print tap, this passes a runnable on to the print chooser.
     */
    private fun printAction(runnable: Runnable) {
        PrintHelper(this).choosePrintDialog(viewModel.pickingValue, runnable)
    }

    /**
     * Recomputes every item's visibility from the current picking, operations and preferences,
     * inside a Firebase Performance trace. Items absent from the menu are skipped through
     * findItem's null result.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return super.onPrepareOptionsMenu(menu).also {
            menu ?: return@also
            val trace = FirebasePerformance.startTrace("StockPickingDetailsFragment.onPrepareOptionsMenu")

            val completeOperations = viewModel.completeOperationsValue

            // Transfer-all shows only when nothing is completed yet and something is left to pick.
            // With the base module installed, the allow-all-quantity setting must also be on.
            menu.findItem(R.id.put_receive_all_items)?.let { item ->
                val movesToPick = viewModel.operationsToPickValue
                if (ErpPreference.getIsVentorBaseModuleInstalled(mContext)) {
                    item.isVisible = (ErpPreference.isAllowApplyingAllQtyOfProductSetting(mContext) &&
                        !movesToPick.isEmpty() && completeOperations.isEmpty())
                } else {
                    item.isVisible = (!movesToPick.isEmpty() && completeOperations.isEmpty())
                }
            }
            menu.findItem(R.id.menu_attachment)?.let {
                // The attachment item is always hidden
                it.isVisible = false
            }

            val stockPicking = viewModel.pickingValue

            // Recheck availability exists only for v10 servers and only for partially available
            // pickings.
            menu.findItem(R.id.menu_recheck_availability)?.let { item ->
                item.isVisible = versionProvider.isV10
                    && stockPicking.state == StockPickingState.PARTIALLY_AVAILABLE
            }

            val warehouse = viewModel.warehouseValue
            val hasCompletedLines = completeOperations.isNotEmpty()
            // Put-in-pack needs package tracking and a picking not in DONE, plus either items
            // still loading or at least one completed line. Toolbar placement follows the
            // warehouse settings and falls back to the overflow when no warehouse is known.
            menu.findItem(R.id.menu_put_in_pack)?.let { item ->
                item.isVisible = (ErpPreference.isTrackingPackage(this)
                    && (viewModel.stockPickingItemsData.value is UiState.Loading || hasCompletedLines)
                    && StockPickingState.DONE != stockPicking.state)
                val isShowInToolbar = warehouse?.let {
                    WHTransferSettings.getInstance(this, it, viewModel.stockPickingType).isShowPutInPackInToolbar
                } ?: false
                item.setShowAsAction(if (isShowInToolbar) MenuItem.SHOW_AS_ACTION_ALWAYS else MenuItem.SHOW_AS_ACTION_NEVER)
            }

            menu.findItem(R.id.menu_print)?.let {
                val isShowInToolbar = warehouse?.let {
                    WHTransferSettings.getInstance(this, it, viewModel.stockPickingType).isShowPrintAttachmentsInToolbar
                } ?: false
                it.setShowAsAction(if (isShowInToolbar) MenuItem.SHOW_AS_ACTION_ALWAYS else MenuItem.SHOW_AS_ACTION_NEVER)
            }
            // Adding a product needs the preference, a picking not in DONE and a v12 or higher
            // server.
            menu.findItem(R.id.menu_add_new_product)?.let { item ->
                item.isVisible = ErpPreference.isAllowAddNewItem(mContext) &&
                    stockPicking.state != StockPickingState.DONE && versionProvider.isV12AndHigher
            }

            // Both menu_add_note and menu_colli_details show only when the ONLEVEL custom
            // behaviour is active.
            menu.findItem(R.id.menu_add_note)?.let {
                it.isVisible = ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL)
            }
            menu.findItem(R.id.menu_colli_details)?.let {
                it.isVisible = ErpService.getInstance().isCustomBehavior(CustomBehavior.ONLEVEL)
            }
            // The camera scan item shows only on devices without a hardware scanner.
            menu.findItem(R.id.id_menu_scan)?.let {
                it.isVisible = !DeviceUtil.isHaveScanner(this)
            }
            menu.findItem(R.id.menu_return)?.let {
                // Returns can be created only for pickings in DONE, on v17 or higher servers.
                it.isVisible = StockPickingState.DONE == stockPicking.state && versionProvider.isV17AndHigher
            }
            menu.findItem(R.id.menu_start_team_mode)?.let {
                it.isVisible = getTeamModeState().canStartSession
            }

            trace.stop()
        }
    }

    /**
     * Only scan, settings and put-in-pack return true directly; every other branch falls through
     * to super, which receives the item as well.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.id_menu_scan -> {
                scanWithCamera()
                return true
            }

            R.id.warehouse_settings_menu -> {
                Events.eventPickingDetails("settings")
                openSettingsDialog()
                return true
            }

            R.id.menu_put_in_pack -> {
                Events.eventPickingDetails("put_in_pack")
                viewModel.putInPack(this)
                return true
            }

            R.id.put_receive_all_items -> {
                // The visibility conditions are checked again at tap time; if lines were completed
                // in the meantime, nothing happens.
                val modelToRecheck = viewModel.pickingValue.takeIf {
                    viewModel.completeOperationsValue.isEmpty() &&
                        !viewModel.operationsToPickValue.isEmpty()
                }
                if (modelToRecheck != null) {
                    Events.eventPickingDetails("transfer_all")
                    // On success the picking is reported as validated and the screen finishes; the
                    // other callback reloads the picking.
                    WarehouseService.shared().receiveAllItem(
                        this,
                        modelToRecheck,
                        { finishValidate() },
                        { cancelValidate() },
                    )
                }
            }

            R.id.menu_print -> {
                PrintHelper(this).choosePrintDialog(viewModel.pickingValue)
            }

            // Empty notes are dropped by addLogNote, but the analytics event is logged in every
            // case.
            R.id.menu_note -> showLogNoteDialog { note ->
                addLogNote(note)
                Events.eventPickingDetails("menu_add_log_note")
            }

            R.id.menu_attachment -> uploadInvoice()
            R.id.menu_add_note -> showSetNoteDialog()
            R.id.menu_colli_details -> {
                Events.eventPickingDetails("menu_coli_details")
                openColliDetails()
            }

            R.id.menu_recheck_availability -> {
                viewModel.loadPickingWithCheckAvailability()
                Events.eventPickingDetails("menu_recheck_availability")
            }

            // Uses REQUEST_CODE_START_TRANSFER, so the result is handled by the first branches of
            // onActivityResult that match that code.
            R.id.menu_add_new_product -> {
                // Opens the v11 transfer screen with an empty line id array for a new product; the
                // view model's last-line flag and quantities are passed along.
                val data = WarehouseTransferActivity.newInstance11(
                    this,
                    viewModel.warehouseValue,
                    viewModel.stockPickingType,
                    viewModel.pickingValue,
                    longArrayOf(),
                    true,
                    false,
                    false,
                    true,
                    false,
                    viewModel.transferFragmentPickingNoteWasClosed,
                    viewModel.productInfoLayoutWasClosed,
                    viewModel.isLastLine,
                    viewModel.todoQty,
                    viewModel.doneQty
                )
                // Marks the transfer as already started for the screen being opened.
                data.putExtra("WarehouseTransferActivity.EXTRA_TRANSFER_STARTED", true)
                @Suppress("DEPRECATION")
                startActivityForResult(data, WarehouseService.REQUEST_CODE_START_TRANSFER)
                Events.eventPickingDetails("menu_add_new_product")
            }

            R.id.menu_log_note_and_attachments -> {
                Events.eventPickingDetails("menu_log_note_and_attachments")
                // The picking's id and reference must both be non-null here.
                startActivity(
                    AttachmentsActivity.newInstance(
                        this,
                        LogNoteData(viewModel.pickingValue.id!!, "stock.picking", viewModel.pickingValue.reference!!)
                    )
                )
            }

            R.id.menu_return -> {
                openReturnDialog()
            }

            R.id.menu_start_team_mode -> {
                startTeamModeSession()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The result, including the created return picking, is handled by returnScreenLauncher.
     */
    private fun openReturnDialog() {
        val intent = ReturnActivity.newInstance(
            this,
            ErpIdPair(viewModel.pickingValue),
            viewModel.stockPickingType,
        )
        returnScreenLauncher.launch(intent)
    }

    /**
     * REQUEST_CODE_COLLI_DETAILS triggers a reload on RESULT_OK.
     */
    private fun openColliDetails() {
        @Suppress("DEPRECATION")
        startActivityForResult(
            ColliDetailsActivity.newInstance(this, viewModel.pickingValue),
            WarehouseService.REQUEST_CODE_COLLI_DETAILS
        )
    }

    /**
     * The stored note is HTML and is turned into plain text for editing; for example
     * "<p>Fragile</p>" becomes "Fragile" after trimming. A null or empty note gives no initial
     * text.
     */
    private fun showSetNoteDialog() {
        val initNote =
            viewModel.pickingValue.note?.let {
                if (it.isNotEmpty()) {
                    Html.fromHtml(it)
                } else {
                    null
                }
            }?.toString()?.trim()
        DialogUtil.showCreateNewItemDialog(this, initNote)
            .setTitle(R.string.add_note)
            .setEditTextHint(R.string.contact_mime_note)
            .setOkAction { note ->
                val updatedNote = note!!
                viewModel.updateStockNote(updatedNote)
            }
            .show()
    }

    /**
     * The dismiss listener is empty, so closing the dialog without saving has no effect.
     */
    private fun showLogNoteDialog(positiveAction: (note: String) -> Unit) {
        DialogUtil.showEditTextDialog(this)
            .setTitle(R.string.add_log_note)
            .setEditTextHint(R.string.feedback_message_label)
            .setOkAction(R.string.btn_label_save) { note -> positiveAction(note) }
            .setOnDismissListener { }
            .show()
    }

    private fun addLogNote(note: String) {
        if (note.isNotEmpty()) {
            viewModel.addLogNote(note)
        }
    }

    /**
     * Starts a camera-only attachment on the stock.picking record, with the picking name as the
     * file name.
     */
    private fun uploadInvoice() {
        Events.eventPickingDetails("menu_add_attachment")
        val stockPicking = viewModel.pickingValue
        AddAttachmentAction()
            .setOnlyCamera()
            .setFileName(stockPicking.name)
            .execute(this, "stock.picking", stockPicking.id)
    }

    /**
     * The menu is rebuilt on every resume, because the preferences and picking data read in
     * onPrepareOptionsMenu may have changed while the screen was hidden.
     */
    public override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
    }

    /**
     * Always finishes with RESULT_CODE_TRANSFER_VALIDATED. `data` is null unless a caller passes one.
     */
    internal fun returnToList(
        data: Intent? = null,
    ) {
        setResult(StockPickingDetailsFragment.RESULT_CODE_TRANSFER_VALIDATED, data)
        finish()
    }

    /**
     * Nothing opens while the warehouse is unknown. The settings snapshot is taken just before
     * launch, so the result handler compares against the values the user started from.
     */
    override fun openSettingsDialog() {
        viewModel.warehouseValue?.let {
            currentSettings = viewModel.settings
            startActivityForResult(
                WarehouseSettingsActivity.newInstance(this, it, viewModel.stockPickingType),
                REQUEST_CODE_SETTINGS
            )
        }
    }

    override fun setActionBarTitle(title: String) {
        binding.toolbarLayout.toolbarTitle.text = title
    }

    /**
     * The subtitle view is collapsed for null or blank text, so an empty state label takes no
     * space.
     */
    override fun setActionBarSubTitle(title: CharSequence?) {
        binding.toolbarLayout.toolbarSubtitle.apply {
            text = title
            visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * While the pager is mid-swipe, Enter is consumed unhandled, so it never acts on a half-shown
     * page. Otherwise the adapter sees Enter first. Every key then goes to the first fragment the
     * manager lists, if it is a BaseScannerFragment, and finally to the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                if (binding.pager.scrollState != ViewPager2.SCROLL_STATE_IDLE) {
                    return true
                }
                val result = (binding.pager.adapter as? PackOperationsPageStateAdapter)
                    ?.dispatchKeyEvent(event)
                if (result == true) {
                    return true
                }
            }
        }
        val toDoFragment = supportFragmentManager.fragments.firstOrNull() as? BaseScannerFragment
        if (toDoFragment?.dispatchKeyEvent(event) == true) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Opens a line or a package level in the transfer screen. The result comes back under
     * CODE_VALIDATE_TRANSFER.
     */
    internal fun openItem(item: PackOperation?, packageLevel: StockPackageLevel?) {
        val stockPicking = viewModel.pickingValue
        Events.eventPickingDetails("line_processing")
        // A processed line is opened again only when overflow is enabled
        if (item != null && item.isProcessed && !isEnableOverflow()) return
        val intent = when {
            item != null -> {
                // On v11 and higher servers, a line carrying v11 operation ids opens the v11
                // screen with those ids and the completed ids; every other line opens the older
                // screen by its own id.
                val operation = item.takeIf {
                    it.packOperationIdsOdoo11?.isNotEmpty() == true && versionProvider.isV11AndHigher
                }
                operation?.let {
                    WarehouseTransferActivity.newInstance11(
                        this,
                        viewModel.warehouseValue,
                        viewModel.stockPickingType,
                        stockPicking,
                        it.packOperationIdsOdoo11,
                        getCompleteOperationIds(),
                        false,
                        viewModel.transferFragmentPickingNoteWasClosed,
                        viewModel.productInfoLayoutWasClosed,
                        viewModel.isLastLine,
                        viewModel.todoQty,
                        viewModel.doneQty
                    )
                } ?: WarehouseTransferActivity.newInstance(
                    this,
                    viewModel.warehouseValue,
                    viewModel.stockPickingType,
                    stockPicking,
                    item.id,
                    false,
                    viewModel.transferFragmentPickingNoteWasClosed,
                    viewModel.productInfoLayoutWasClosed,
                    viewModel.isLastLine,
                    todoQty = viewModel.todoQty,
                    doneQty = viewModel.doneQty
                )
            }

            // Package levels open only on v11 and higher servers. On older ones the intent is null
            // and the tap does nothing.
            packageLevel != null -> {
                packageLevel.takeIf { versionProvider.isV11AndHigher }?.let { pkgLevel ->
                    WarehouseTransferActivity.newInstance11(
                        this,
                        viewModel.warehouseValue,
                        viewModel.stockPickingType,
                        stockPicking,
                        pkgLevel,
                        false,
                        false,
                        false,
                        false,
                        viewModel.transferFragmentPickingNoteWasClosed,
                        viewModel.productInfoLayoutWasClosed,
                        viewModel.isLastLine,
                        null,
                        viewModel.todoQty,
                        viewModel.doneQty
                    )
                }
            }

            else -> {
                null
            }
        }

        if (intent != null) {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, CODE_VALIDATE_TRANSFER)
        }
    }

    /**
     * Returns false while the warehouse is unknown; otherwise reads the flag from the
     * per-warehouse transfer settings.
     */
    private fun isEnableOverflow(): Boolean {
        return viewModel.warehouseValue?.let {
            WHTransferSettings.getInstance(this, it, viewModel.stockPickingType).isEnableOverFlow
        } ?: false
    }

    /**
     * Lets the user set a carrier and tracking reference before validating. This local binding
     * shadows the activity's binding inside the method.
     */
    internal fun showShippingInformationDialog(pickingCarrier: ErpIdPair?, pickingTrackingRef: String?) {
        val binding = EditShippingInformationDialogBinding.inflate(LayoutInflater.from(this))
        val dialog = AlertDialog.Builder(this).apply {
            setView(binding.root)
        }
        // Ref.ObjectRef holders give the click, picker and text-change lambdas one mutable carrier
        // id and one tracking reference to share.
        val carrierId = Ref.ObjectRef<ErpId>()
        val trackingRef = Ref.ObjectRef<String>()
        pickingCarrier?.let {
            binding.et1.setText(it.value)
            carrierId.element = it.key
        }
        binding.et2.setText(pickingTrackingRef)
        trackingRef.element = pickingTrackingRef
        // Tapping the carrier field opens a delivery.carrier picker; the chosen item updates both
        // the shown text and the stored id.
        binding.et1.setOnClickListener {
            val modelFragment = ModelPickerDialogFragment.newInstance("delivery.carrier")
            modelFragment.setSinglePickerListener { item ->
                binding.et1.setText(item.displayName)
                carrierId.element = item.id
            }
            modelFragment.show(supportFragmentManager, "dialog")
        }
        binding.et2.addTextChangedListener(afterTextChanged = { trackingRef.element = it?.toString() })
        // With a carrier or a non-empty reference, the shipping info is updated and the picking
        // validated, with "" sent for a missing reference. With neither, plain validation runs;
        // for example, no carrier and a cleared field give validateTransfer.
        dialog.setPositiveButton(R.string.ok) { _, _ ->
            if (carrierId.element != null || !trackingRef.element.isNullOrEmpty()) {
                viewModel.updateShippingInfoAndValidate(
                    this,
                    trackingRef.element ?: "",
                    carrierId.element
                )
            } else {
                viewModel.validateTransfer(this)
            }
        }
        // Scanned codes go to the tracking reference field while the dialog is shown
        scanTrackingRefListener = binding.et2::setText
        // Every key event reaching the dialog is forwarded to the tracking reference field.
        dialog.setOnKeyListener { _, _, event -> return@setOnKeyListener binding.et2.dispatchKeyEvent(event) }
        // Clearing the listener on dismiss sends later scans back to the normal page routing.
        dialog.setOnDismissListener { scanTrackingRefListener = null }
        dialog.show()
    }

    companion object {
        // unique ids of active picking instances
        @JvmStatic
        var activeIds = HashSet<ErpId>()

        /**
         * Result code from a transfer screen after packages were moved; it causes a full reload.
         */
        const val RESULT_CODE_MOVE_PACKAGES = 10

        /** Request code for processing a line; also returned as a result code to validate the picking. */
        const val CODE_VALIDATE_TRANSFER = 11

        /**
         * Keys for the extras that newInstance writes and the view model lambdas read back.
         */
        private const val EXTRA_PICKING = "StockPickingDetails.EXTRA_PICKING"
        private const val EXTRA_START_TRANSFER = "StockPickingDetails.EXTRA_START_TRANSFER"
        private const val EXTRA_STOCK_PICKING_TYPE =
            "StockPickingDetails.EXTRA_STOCK_PICKING_TYPE"
        private const val EXTRA_OPEN_ITEM_BY_SCANNED_CODE =
            "StockPickingDetails.EXTRA_OPEN_ITEM_BY_SCANNED_CODE"
        /**
         * Request codes matched in onActivityResult; REQUEST_CODE_SETTINGS is used by
         * openSettingsDialog.
         */
        const val REQUEST_CODE_FORECASTED_REPORT = 14
        const val REQUEST_CODE_SETTINGS = 15

        /**
         * Builds the only intent form the activity accepts. The picking type and picking go in as
         * Serializable extras and must be present, since the view model setup reads them with !!.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            context: Context,
            stockPickingType: StockPickingType,
            picking: StockPicking,
            startTransfer: Boolean = false,
            openItemByScannedCode: String? = null,
        ): Intent {
            val intent = Intent(context, StockPickingDetailsActivity::class.java)
            intent.putExtra(EXTRA_STOCK_PICKING_TYPE, stockPickingType)
            intent.putExtra(EXTRA_PICKING, picking)
            intent.putExtra(EXTRA_START_TRANSFER, startTransfer)
            intent.putExtra(EXTRA_OPEN_ITEM_BY_SCANNED_CODE, openItemByScannedCode)
            return intent
        }

        /**
         * Replaces the item with the print_action_button layout, showing the item's icon. A long
         * press runs the given function. A normal click calls performIdentifierAction with the
         * item id, so onOptionsItemSelected still handles the tap.
         */
        fun MenuItem.onMenuItemLongClickListener(menu: Menu, itemId: Int, function: () -> Unit) {
            setActionView(R.layout.print_action_button)
            actionView?.apply {
                findViewById<ImageButton>(R.id.print_item).setImageDrawable(icon)
                setOnLongClickListener {
                    function()
                    true
                }
                setOnClickListener { menu.performIdentifierAction(itemId, 0) }
            }
        }
    }
}
