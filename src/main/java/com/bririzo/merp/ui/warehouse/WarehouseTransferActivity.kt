/*
 * Builds the Intents that open a warehouse transfer screen, turns those extras back into a
 * WarehouseTransferScreenArgs for the view model, and hosts the fragment that does the transfer
 * work. The companion builders write extras under string keys. The top-level constants repeat the
 * same strings, so extractWarehouseTransferScreenArgs reads exactly what the builders wrote. On
 * first creation, a server that reports v11 or higher gets WarehouseTransferOdoo11Fragment at
 * once. Otherwise the activity asks the view model to load the warehouse and adds
 * WarehouseTransferFragment when a DisplayTransferLayoutOdooBelow11 action arrives. Back presses
 * pop the fragment stack first; otherwise they finish with a result Intent carrying layout flags,
 * and may first open the picking details screen.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ActivityWarehouseTransferBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.framents.WarehouseTransferFragment
import com.bririzo.merp.ui.warehouse.framents.WarehouseTransferOdoo11Fragment
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelStore
import com.bririzo.merp.ui.warehouse.util.ViewModelKey
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.factories.WarehouseTransferViewModelFactory
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.fullscreen
import java.util.HashSet
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import java.util.ArrayList

/**
 * Screen host that routes toolbar text, key events, activity results and back presses between the
 * view model, the content fragment in R.id.id_content and the picking details screen.
 */
internal class WarehouseTransferActivity : WarehouseBaseActivity() {

    /**
     * Created lazily on first access. The factory gets the args parsed from the launching Intent,
     * and the default WarehouseTransferScreenArgs() is used only when intent is null, because the
     * extractor itself never returns null.
     */
    internal val viewModel by viewModels<WarehouseTransferViewModel> {
        intent?.extractWarehouseTransferScreenArgs()?.let { WarehouseTransferViewModelFactory(it) }
            ?: WarehouseTransferViewModelFactory(WarehouseTransferScreenArgs())
    }

    /**
     * Assigned in onCreate before any toolbar setter below can run; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityWarehouseTransferBinding

    /**
     * StockPickingDetailsActivity.activeIds is a static set that lives outside any Bundle, so it
     * is written here under a key private to this class and read back at the start of onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        /*
          Static variables are not restored during app process recreation,
          so we save it here manually, and load in onCreate
         */

        outState.putSerializable(
            OUT_STOCK_PICKING_DETAILS_ACTIVITY_ACTIVE,
            StockPickingDetailsActivity.activeIds
        )
    }

    /**
     * Steps run in order: restore the static set, inflate and set the layout, configure the
     * toolbar, start the two collectors, register the back handler, and only then attach the first
     * fragment when there is no saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*
          Static variables are not restored during app process recreation,
          so we load it here manually, and saved in onSaveInstanceState
         */

        if (savedInstanceState != null) {
            // The key is absent when the activity is first created, and also when the previous
            // instance never reached onSaveInstanceState; the static set is left as it is in both
            // cases.
            if (savedInstanceState.containsKey(OUT_STOCK_PICKING_DETAILS_ACTIVITY_ACTIVE)) {
                val activeIds =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        savedInstanceState.getSerializable(
                            OUT_STOCK_PICKING_DETAILS_ACTIVITY_ACTIVE,
                            HashSet::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        savedInstanceState.getSerializable(
                            OUT_STOCK_PICKING_DETAILS_ACTIVITY_ACTIVE
                        ) as? HashSet<*>
                    }
                // Element types are not checked at runtime, so this relies on onSaveInstanceState
                // having stored a set of ErpId values under this key.
                @Suppress("UNCHECKED_CAST")
                StockPickingDetailsActivity.activeIds = activeIds!! as HashSet<ErpId>
            }
        }

        binding = ActivityWarehouseTransferBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A marquee only scrolls while its view is selected, so a long title, such as a long
        // picking name, scrolls instead of being cut with an ellipsis.
        binding.toolbarLayout.toolbarTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
        binding.toolbarLayout.toolbarTitle.isSelected = true

        // The title is shown through toolbarTitle and toolbarSubtitle in the custom toolbar
        // layout, so the action bar's own title is hidden to avoid showing it twice.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        fullscreen()

        // Hands the pick type parsed from the Intent to the base activity's setter.
        setmStockType(viewModel.screenArgs.stockPickingType)

        // repeatOnLifecycle(CREATED) keeps this running from creation until destroy. collectLatest
        // drops a pending state when a newer one arrives, and only an Error state opens the retry
        // dialog: retry calls loadWarehouse again, and dismissing finishes the screen.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.warehouse.collectLatest { uiState ->
                    if (uiState is UiState.Error) {
                        DialogUtil.showRetry(
                            this@WarehouseTransferActivity,
                            R.string.retry_unable_to_load_warehouse,
                            { viewModel.loadWarehouse() },
                            { finish() }
                        )
                    }
                }
            }
        }

        // Uses collect rather than collectLatest, so each action runs to completion in the order
        // it was emitted.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.warehouseTransferActivityAction.collect { action ->
                    when (action) {
                        is WarehouseTransferActivityAction.DisplayTransferLayoutOdooBelow11 -> {
                            // This is the only way the older-server fragment is attached; it
                            // depends on loadWarehouse having been called at first creation below.
                            displayTransferLayout(action)
                        }
                        is WarehouseTransferActivityAction.OpenSettingDialog -> {
                            // Opens the settings screen for the warehouse and pick type carried by
                            // the action, not for values held by this activity.
                            startActivity(
                                WarehouseSettingsActivity.newInstance(
                                    this@WarehouseTransferActivity,
                                    action.warehouse,
                                    action.stockPickingType
                                )
                            )
                        }
                    }
                }
            }
        }

        // Registered with this activity as lifecycle owner and enabled from the start, so it
        // replaces the default finish-on-back for the whole life of the screen.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Fragments pushed onto the back stack by the content fragment are closed one
                    // at a time before the activity itself can finish.
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                        return
                    }

                    // A receiving wave returns RESULT_CANCELED with only the product-info flag. It
                    // skips the details screen, the shared details view model and the other flags.
                    if (viewModel.screenArgs.isReceivingWave) {
                        val intent = Intent().apply {
                            putExtra(
                                EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED,
                                viewModel.productInfoLayoutWasClosed
                            )
                        }
                        setResult(RESULT_CANCELED, intent)
                        finish()
                        return
                    }

                    // A details screen is started only when this picking's id is not in the static
                    // set of open details screens; if the id is present, none is launched here.
                    if (!StockPickingDetailsActivity.activeIds.contains(
                            viewModel.pickingValue?.id
                        )
                    ) {
                        startActivity(
                            StockPickingDetailsActivity.newInstance(
                                this@WarehouseTransferActivity,
                                viewModel.screenArgs.stockPickingType,
                                viewModel.pickingValue!!
                            )
                        )
                    }
                    // Looks up the details view model shared across screens, keyed by its class
                    // plus the picking id; it is null when no such view model is registered, and
                    // every use below is guarded by ?.apply.
                    val lastStockPickingDetailsViewModel =
                        GlobalViewModelStore.get<StockPickingDetailsViewModel>(
                            ViewModelKey(StockPickingDetailsViewModel::class.java, viewModel.pickingValue?.id)
                        )
                    // The Intent returned to the caller collects extras in three steps: the
                    // scrapped pack operation, the changed picking, then the layout flags.
                    val intent = Intent()

                    // For a scrapped line, the pack operation id goes under a literal key and is
                    // added only when both the pack operation and its id are non-null.
                    if (viewModel.isScrapped) {
                        viewModel.packOperation?.id?.apply {
                            intent.putExtra(
                                "WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID",
                                this
                            )
                        }
                    }
                    // The changed picking id is reported only when the shared details view model
                    // exists and says a line was applied.
                    lastStockPickingDetailsViewModel?.apply {
                        if (lineWasApplied) {
                            intent.putExtra(
                                "PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID",
                                pickingValue.id
                            )
                        }
                    }
                    // These three flags are always added, so the caller can keep the note,
                    // product-info and reservation panels as the user left them.
                    intent.apply {
                        putExtra(
                            EXTRA_NOTE_LAYOUT_WAS_CLOSED,
                            viewModel.noteLayoutWasClosed
                        )
                        putExtra(
                            EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED,
                            viewModel.productInfoLayoutWasClosed
                        )
                        putExtra(
                            EXTRA_RESERVATION_INFO_OPENED,
                            viewModel.reservationInfoOpened
                        )
                    }
                    // Pushes the same two closed flags straight into the shared details view
                    // model, so a details screen that never receives this result still sees them.
                    lastStockPickingDetailsViewModel?.apply {
                        setProductInfoLayoutNoteWasClosed(viewModel.productInfoLayoutWasClosed)
                        setTransferFragmentPickingNoteWasClosed(viewModel.noteLayoutWasClosed)
                    }
                    // Back from a non-wave transfer always ends with RESULT_OK, even when no extra
                    // beyond the three flags was added.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        )

        // After recreation the FragmentManager restores the previous fragment itself; replacing it
        // again would discard that restored state.
        if (savedInstanceState == null) {
            // Server version picks the path: v11 and higher attaches its fragment at once, while
            // older servers wait for the warehouse to load and for the action collected above.
            if (ErpService.getInstance().isV11AndHigher) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.id_content,
                        WarehouseTransferOdoo11Fragment(),
                        "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment"
                    )
                    .commitAllowingStateLoss()
            } else {
                viewModel.loadWarehouse()
            }
        }
    }

    /**
     * Clears any inflated items and returns true, so this screen's options menu has no entries.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return true
    }

    /**
     * Goes through the view model; the activity starts the settings screen only when an
     * OpenSettingDialog action reaches the collector in onCreate.
     */
    override fun openSettingsDialog() {
        viewModel.openSettingsDialog()
    }

    override fun setActionBarTitle(title: String?) {
        binding.toolbarLayout.toolbarTitle.text = title
    }

    /**
     * A null, empty or whitespace-only subtitle, for example "  ", hides the view with GONE, so it
     * takes no space in the toolbar.
     */
    override fun setActionBarSubTitle(title: CharSequence?) {
        binding.toolbarLayout.toolbarSubtitle.text = title
        binding.toolbarLayout.toolbarSubtitle.visibility =
            if (title.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Results are forwarded only to a WarehouseTransferFragment found in the content container;
     * any other fragment type gets nothing from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(R.id.id_content) as? WarehouseTransferFragment)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The content fragment sees each key event first; its own dispatchKeyEvent returning true
     * consumes the event, and false falls through to normal activity handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.id_content)
        return when (fragment) {
            is BaseScannerFragment -> {
                fragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
            }
            is BaseFragment -> {
                fragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
            }
            else -> {
                super.dispatchKeyEvent(event)
            }
        }
    }

    /**
     * Builds the fragment from the action fields alone. It uses the same tag as the v11 fragment,
     * so a lookup by that tag finds whichever one is attached.
     */
    internal fun displayTransferLayout(action: WarehouseTransferActivityAction.DisplayTransferLayoutOdooBelow11) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.id_content,
                WarehouseTransferFragment.newInstance(
                    action.warehouse,
                    action.stockPickingType,
                    action.picking,
                    action.packOperationId,
                    action.isSoloTransfer,
                    action.isReceivingWave,
                    action.isClusterPicking
                ),
                "com.bririzo.merp.ui.warehouse.WarehouseTransferFragment"
            )
            .commitAllowingStateLoss()
    }

    /**
     * Keys for the Intent extras this screen reads and the result extras it returns; each must
     * match its top-level WAREHOUSE_ACTIVITY_ twin character for character.
     */
    companion object {
        const val EXTRA_WAREHOUSE = "WarehouseTransferActivity.WAREHOUSE"
        const val EXTRA_STOCK_PICKING_TYPE =
            "WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE"
        const val EXTRA_PICKING = "WarehouseTransferActivity.EXTRA_PICKING"
        /**
         * Private because it is used only by the saved-state pair onSaveInstanceState and
         * onCreate.
         */
        private const val OUT_STOCK_PICKING_DETAILS_ACTIVITY_ACTIVE =
            "OUT_STOCK_PICKING_DETAILS_ACTIVITY_ACTIVE"
        const val EXTRA_PACK_OPERATION_ID =
            "WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID"
        const val EXTRA_RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE"
        const val EXTRA_PACK_OPERATION_IDS = "WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS"
        const val EXTRA_COMPLETE_PACK_OPERATION_IDS = "WarehouseTransferActivity.EXTRA_COMPLETE_PACK_OPERATION_IDS"
        const val EXTRA_SOLO_TRANSFER = "WarehouseTransferActivity.EXTRA_SOLO_TRANSFER"
        const val EXTRA_IS_PICKING_WAVE = "WarehouseTransferActivity.EXTRA_IS_PICKING_WAVE"
        const val EXTRA_IS_ADD_NEW_ITEM = "WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM"
        const val EXTRA_NOTE_LAYOUT_WAS_CLOSED = "WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED"
        const val EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED = "WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED"
        const val EXTRA_RESERVATION_INFO_OPENED = "WarehouseTransferActivity.EXTRA_RESERVATION_INFO_OPENED"
        const val EXTRA_OPEN_ITEM_BY_SCANNED_CODE = "WarehouseTransferActivity.EXTRA_OPEN_ITEM_BY_SCANNED_CODE"
        const val EXTRA_TRANSFER_STARTED = "WarehouseTransferActivity.EXTRA_TRANSFER_STARTED"
        const val EXTRA_IS_LAST_LINE = "WarehouseTransferActivity.EXTRA_IS_LAST_LINE"
        const val EXTRA_OPERATION_TO_DO_QTY = "WarehouseTransferActivity.EXTRA_OPERATION_TO_DO_QTY"
        const val EXTRA_DONE_QTY = "WarehouseTransferActivity.EXTRA_DONE_QTY"
        const val EXTRA_SHOW_UNDO_SNACKBAR = "WarehouseTransferActivity.EXTRA_SHOW_UNDO_SNACKBAR"
        const val EXTRA_IS_CLUSTER_PICKING = "WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING"
        const val EXTRA_BATCH_HAS_REPEATED_PRODUCTS = "WarehouseTransferActivity.EXTRA_BATCH_HAS_REPEATED_PRODUCTS"
        const val EXTRA_PACKAGE_LEVEL = "WarehouseTransferActivity.EXTRA_PACKAGE_LEVEL"
        const val EXTRA_IS_GROUP_LINE = "WarehouseTransferActivity.EXTRA_IS_GROUP_LINE"
        const val EXTRA_OPEN_NUMPAD_CAMERA = "WarehouseTransferActivity.EXTRA_OPEN_NUMPAD_CAMERA"
        const val EXTRA_WAVE_ID = "WarehouseTransferActivity.EXTRA_WAVE_ID"

        /**
         * Single-line, non-wave entry point: receiving wave, picking wave and cluster picking are
         * forced to false and waveId to null. The default empty list means the completed-ids extra
         * is always written here, unlike the full overload, whose default of null leaves it out.
         */
        @JvmStatic
        fun newInstance(
            context: Context?,
            warehouse: Warehouse? = null,
            stockPickingType: StockPickingType?,
            picking: StockPicking?,
            packOperationId: ErpId?,
            isSoloTransfer: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            completePackOperationIds: ArrayList<Long> = arrayListOf(),
            todoQty: Int,
            doneQty: Int
        ): Intent = newInstance(
            context = context,
            warehouse = warehouse,
            stockPickingType = stockPickingType,
            picking = picking,
            packOperationId = packOperationId,
            isSoloTransfer = isSoloTransfer,
            isReceivingWave = false,
            isPickingWave = false,
            isClusterPicking = false,
            pickingNoteWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            waveId = null,
            todoQty = todoQty,
            doneQty = doneQty,
            completePackOperationIds = completePackOperationIds
        )

        /**
         * Full builder for a single pack operation. Every flag and quantity is written, and waveId
         * is written even when null, which the extractor reads back as null.
         */
        @JvmStatic
        fun newInstance(
            context: Context?,
            warehouse: Warehouse? = null,
            stockPickingType: StockPickingType?,
            picking: StockPicking?,
            packOperationId: ErpId?,
            isSoloTransfer: Boolean,
            isReceivingWave: Boolean,
            isPickingWave: Boolean,
            isClusterPicking: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            waveId: ErpId?,
            todoQty: Int,
            doneQty: Int,
            completePackOperationIds: ArrayList<Long>? = null
        ): Intent = Intent(context, WarehouseTransferActivity::class.java).apply {
            putExtra(EXTRA_WAVE_ID, waveId)
            putExtra(EXTRA_WAREHOUSE, warehouse)
            putExtra(EXTRA_STOCK_PICKING_TYPE, stockPickingType)
            putExtra(EXTRA_PICKING, picking)
            putExtra(EXTRA_SOLO_TRANSFER, isSoloTransfer)
            putExtra(EXTRA_RECEIVING_WAVE, isReceivingWave)
            putExtra(EXTRA_IS_PICKING_WAVE, isPickingWave)
            putExtra(EXTRA_IS_CLUSTER_PICKING, isClusterPicking)
            putExtra(EXTRA_NOTE_LAYOUT_WAS_CLOSED, pickingNoteWasClosed)
            putExtra(EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED, productInfoLayoutWasClosed)
            putExtra(EXTRA_IS_LAST_LINE, isLastLine)
            putExtra(EXTRA_OPERATION_TO_DO_QTY, todoQty)
            putExtra(EXTRA_DONE_QTY, doneQty)
            // Written only when present; the extractor then wraps it as a one-element
            // packOperationIds list unless a LongArray of ids was also supplied.
            packOperationId?.also { putExtra(EXTRA_PACK_OPERATION_ID, it) }
            completePackOperationIds?.also {
                putExtra(EXTRA_COMPLETE_PACK_OPERATION_IDS, it)
            }
        }

        /**
         * Base builder for several pack operations passed as a LongArray. It writes no wave,
         * receiving, cluster or group flags, so the extractor gives those their defaults of false
         * or null unless a wrapping overload adds them.
         */
        @JvmStatic
        fun newInstance11(
            context: Context?,
            warehouse: Warehouse? = null,
            stockPickingType: StockPickingType?,
            picking: StockPicking?,
            packOperationIds: LongArray?,
            completePackOperationIds: ArrayList<Long>?,
            isSoloTransfer: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            todoQty: Int,
            doneQty: Int
        ): Intent = Intent(context, WarehouseTransferActivity::class.java).apply {
            putExtra(EXTRA_WAREHOUSE, warehouse)
            putExtra(EXTRA_STOCK_PICKING_TYPE, stockPickingType)
            putExtra(EXTRA_PICKING, picking)
            putExtra(EXTRA_SOLO_TRANSFER, isSoloTransfer)
            putExtra(EXTRA_NOTE_LAYOUT_WAS_CLOSED, pickingNoteWasClosed)
            putExtra(EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED, productInfoLayoutWasClosed)
            putExtra(EXTRA_IS_LAST_LINE, isLastLine)
            putExtra(EXTRA_OPERATION_TO_DO_QTY, todoQty)
            putExtra(EXTRA_DONE_QTY, doneQty)
            // The extractor maps this array to a list of ErpId, and it takes precedence over any
            // single pack operation id.
            packOperationIds?.apply { putExtra(EXTRA_PACK_OPERATION_IDS, this) }
            completePackOperationIds?.also {
                putExtra(EXTRA_COMPLETE_PACK_OPERATION_IDS, it)
            }
        }

        /**
         * Delegates with completePackOperationIds set to null, then adds the batch and mode flags
         * on the returned Intent.
         */
        @JvmStatic
        fun newInstance11(
            context: Context?,
            warehouse: Warehouse? = null,
            stockPickingType: StockPickingType?,
            picking: StockPicking?,
            packOperationIds: LongArray?,
            isSoloTransfer: Boolean,
            batchPicking: Boolean,
            isPickingWave: Boolean,
            isAddNewItem: Boolean,
            isClusterPicking: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            todoQty: Int,
            doneQty: Int
        ): Intent = newInstance11(
            context = context,
            warehouse = warehouse,
            stockPickingType = stockPickingType,
            picking = picking,
            packOperationIds = packOperationIds,
            completePackOperationIds = null,
            isSoloTransfer = isSoloTransfer,
            pickingNoteWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            todoQty = todoQty,
            doneQty = doneQty
        ).apply {
            // batchPicking is stored under the receiving-wave key, so for this screen a batch pick
            // is a receiving wave, and back then returns RESULT_CANCELED.
            putExtra(EXTRA_RECEIVING_WAVE, batchPicking)
            putExtra(EXTRA_IS_PICKING_WAVE, isPickingWave)
            putExtra(EXTRA_IS_ADD_NEW_ITEM, isAddNewItem)
            putExtra(EXTRA_IS_CLUSTER_PICKING, isClusterPicking)
        }

        /**
         * Wave-level entry point with no warehouse, picking or pack operation ids; the screen gets
         * only the pick type, the completed ids, the wave id and the flags.
         */
        @JvmStatic
        fun newInstance11(
            context: Context?,
            stockPickingType: StockPickingType?,
            completePackOperationIds: ArrayList<Long>?,
            isSoloTransfer: Boolean,
            batchPicking: Boolean,
            isPickingWave: Boolean,
            isClusterPicking: Boolean,
            batchHasRepeatedProducts: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            waveId: ErpId?,
            todoQty: Int,
            doneQty: Int,
            isGroupLine: Boolean
        ): Intent = newInstance11(
            context = context,
            warehouse = null,
            stockPickingType = stockPickingType,
            picking = null,
            packOperationIds = null,
            completePackOperationIds = completePackOperationIds,
            isSoloTransfer = isSoloTransfer,
            pickingNoteWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            todoQty = todoQty,
            doneQty = doneQty
        ).apply {
            putExtra(EXTRA_RECEIVING_WAVE, batchPicking)
            putExtra(EXTRA_IS_PICKING_WAVE, isPickingWave)
            putExtra(EXTRA_BATCH_HAS_REPEATED_PRODUCTS, batchHasRepeatedProducts)
            putExtra(EXTRA_WAVE_ID, waveId)
            putExtra(EXTRA_IS_CLUSTER_PICKING, isClusterPicking)
            putExtra(EXTRA_IS_GROUP_LINE, isGroupLine)
        }

        /**
         * Delegates positionally, so the order here must match the base newInstance11 parameter
         * list. Its three consecutive Boolean parameters would still compile if swapped, silently
         * mixing up the note, product-info and last-line flags.
         */
        @JvmStatic
        fun newInstance11(
            context: Context?,
            warehouse: Warehouse?,
            stockPickingType: StockPickingType?,
            picking: StockPicking?,
            packOperationIds: LongArray?,
            completeOperationIds: ArrayList<Long>?,
            isSoloTransfer: Boolean,
            batchPicking: Boolean,
            isPickingWave: Boolean,
            isClusterPicking: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            waveId: ErpId?,
            todoQty: Int,
            doneQty: Int,
            isGroupLine: Boolean
        ): Intent = newInstance11(
            context,
            warehouse,
            stockPickingType,
            picking,
            packOperationIds,
            completeOperationIds,
            isSoloTransfer,
            pickingNoteWasClosed,
            productInfoLayoutWasClosed,
            isLastLine,
            todoQty,
            doneQty
        ).apply {
            putExtra(EXTRA_WAVE_ID, waveId)
            putExtra(EXTRA_RECEIVING_WAVE, batchPicking)
            putExtra(EXTRA_IS_PICKING_WAVE, isPickingWave)
            putExtra(EXTRA_IS_CLUSTER_PICKING, isClusterPicking)
            putExtra(EXTRA_IS_GROUP_LINE, isGroupLine)
        }

        /**
         * Package-level entry point that sends a StockPackageLevel instead of pack operation ids.
         * It writes neither ids extra, so the extractor leaves both pack operation fields null.
         */
        @JvmStatic
        fun newInstance11(
            context: Context?,
            warehouse: Warehouse? = null,
            stockPickingType: StockPickingType?,
            picking: StockPicking?,
            packageLevel: StockPackageLevel?,
            isSoloTransfer: Boolean,
            batchPicking: Boolean,
            isPickingWave: Boolean,
            isClusterPicking: Boolean,
            pickingNoteWasClosed: Boolean,
            productInfoLayoutWasClosed: Boolean,
            isLastLine: Boolean,
            waveId: ErpId?,
            todoQty: Int,
            doneQty: Int
        ): Intent = Intent(context, WarehouseTransferActivity::class.java).apply {
            putExtra(EXTRA_WAREHOUSE, warehouse)
            putExtra(EXTRA_WAVE_ID, waveId)
            putExtra(EXTRA_STOCK_PICKING_TYPE, stockPickingType)
            putExtra(EXTRA_PICKING, picking)
            putExtra(EXTRA_SOLO_TRANSFER, isSoloTransfer)
            putExtra(EXTRA_RECEIVING_WAVE, batchPicking)
            putExtra(EXTRA_IS_PICKING_WAVE, isPickingWave)
            putExtra(EXTRA_IS_CLUSTER_PICKING, isClusterPicking)
            putExtra(EXTRA_PACKAGE_LEVEL, packageLevel)
            putExtra(EXTRA_NOTE_LAYOUT_WAS_CLOSED, pickingNoteWasClosed)
            putExtra(EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED, productInfoLayoutWasClosed)
            putExtra(EXTRA_IS_LAST_LINE, isLastLine)
            putExtra(EXTRA_OPERATION_TO_DO_QTY, todoQty)
            putExtra(EXTRA_DONE_QTY, doneQty)
        }
    }
}

/**
 * Top-level copies of the companion keys for the extractor. Some string values do not follow the
 * constant name, for example this one, which has no EXTRA_ prefix, so edit both copies together.
 */
const val WAREHOUSE_ACTIVITY_EXTRA_WAREHOUSE = "WarehouseTransferActivity.WAREHOUSE"
const val WAREHOUSE_ACTIVITY_EXTRA_STOCK_PICKING_TYPE =
    "WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE"
const val WAREHOUSE_ACTIVITY_EXTRA_PICKING = "WarehouseTransferActivity.EXTRA_PICKING"
const val WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_ID =
    "WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID"
const val WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_IDS =
    "WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS"
const val WAREHOUSE_ACTIVITY_EXTRA_PACKAGE_LEVEL = "WarehouseTransferActivity.EXTRA_PACKAGE_LEVEL"
const val WAREHOUSE_ACTIVITY_EXTRA_BATCH_HAS_REPEATED_PRODUCTS = "WarehouseTransferActivity.EXTRA_BATCH_HAS_REPEATED_PRODUCTS"
const val WAREHOUSE_ACTIVITY_EXTRA_WAVE_ID = "WarehouseTransferActivity.EXTRA_WAVE_ID"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_ADD_NEW_ITEM = "WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM"
const val WAREHOUSE_ACTIVITY_EXTRA_OPERATION_TO_DO_QTY = "WarehouseTransferActivity.EXTRA_OPERATION_TO_DO_QTY"
const val WAREHOUSE_ACTIVITY_EXTRA_DONE_QTY = "WarehouseTransferActivity.EXTRA_DONE_QTY"
const val WAREHOUSE_ACTIVITY_EXTRA_COMPLETE_PACK_OPERATION_IDS = "WarehouseTransferActivity.EXTRA_COMPLETE_PACK_OPERATION_IDS"
const val WAREHOUSE_ACTIVITY_EXTRA_SOLO_TRANSFER = "WarehouseTransferActivity.EXTRA_SOLO_TRANSFER"
const val WAREHOUSE_ACTIVITY_EXTRA_RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_PICKING_WAVE = "WarehouseTransferActivity.EXTRA_IS_PICKING_WAVE"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_CLUSTER_PICKING = "WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING"
const val WAREHOUSE_ACTIVITY_EXTRA_NOTE_LAYOUT_WAS_CLOSED = "WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED"
const val WAREHOUSE_ACTIVITY_EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED = "WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_LAST_LINE = "WarehouseTransferActivity.EXTRA_IS_LAST_LINE"
const val WAREHOUSE_ACTIVITY_EXTRA_SHOW_UNDO_SNACKBAR = "WarehouseTransferActivity.EXTRA_SHOW_UNDO_SNACKBAR"
const val WAREHOUSE_ACTIVITY_EXTRA_TRANSFER_STARTED = "WarehouseTransferActivity.EXTRA_TRANSFER_STARTED"
const val WAREHOUSE_ACTIVITY_EXTRA_OPEN_ITEM_BY_SCANNED_CODE = "WarehouseTransferActivity.EXTRA_OPEN_ITEM_BY_SCANNED_CODE"
const val WAREHOUSE_ACTIVITY_EXTRA_OPEN_NUMPAD_CAMERA = "WarehouseTransferActivity.EXTRA_OPEN_NUMPAD_CAMERA"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_GROUP_LINE = "WarehouseTransferActivity.EXTRA_IS_GROUP_LINE"

/**
 * Every extra read here has a fallback when missing: false for booleans, 0 for quantities and null
 * for objects and strings. The pick type is the one exception. Show-undo-snackbar,
 * transfer-started, open-by-scanned-code and open-numpad-camera are never written by the companion
 * builders, so they keep their defaults unless a caller adds them to the Intent itself.
 */
fun Intent.extractWarehouseTransferScreenArgs(): WarehouseTransferScreenArgs {
    // API 33 added the typed getSerializableExtra; older versions need a safe cast
    val singlePackOperationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_ID, ErpId::class.java)
    } else {
        getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_ID) as? ErpId
    }

    // Array wins over the single id: an array of 5 and 7 gives [ErpId(5), ErpId(7)] whatever the
    // single id is; only a single id of 9 gives [ErpId(9)]; neither gives null.
    val packOperationIds = getLongArrayExtra(WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_IDS)
        ?.map { ErpId(it) }
        ?: singlePackOperationId?.let { listOf(it) }

    return WarehouseTransferScreenArgs(
        warehouse = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAREHOUSE, Warehouse::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAREHOUSE) as? Warehouse
        },
        stockPickingType = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The picking type is the one required extra: the !! applied to this expression
                // makes extraction throw when the extra is absent or has another class.
                getSerializableExtra(
                    WAREHOUSE_ACTIVITY_EXTRA_STOCK_PICKING_TYPE,
                    StockPickingType::class.java
                )
            } else {
                getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_STOCK_PICKING_TYPE) as? StockPickingType
            }
        )!!,
        picking = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PICKING, StockPicking::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PICKING) as? StockPicking
        },
        packOperationId = singlePackOperationId,
        packageLevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACKAGE_LEVEL, StockPackageLevel::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACKAGE_LEVEL) as? StockPackageLevel
        },
        batchHasRepeatedProducts = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_BATCH_HAS_REPEATED_PRODUCTS,
            false
        ),
        waveId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAVE_ID, ErpId::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAVE_ID) as? ErpId
        },
        isAddNewItem = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_ADD_NEW_ITEM,
            false
        ),
        todoQty = getIntExtra(
            WAREHOUSE_ACTIVITY_EXTRA_OPERATION_TO_DO_QTY,
            0
        ),
        doneQty = getIntExtra(
            WAREHOUSE_ACTIVITY_EXTRA_DONE_QTY,
            0
        ),
        completePackOperationIds = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Builders write an ArrayList of Long that comes back untyped; each element is
                // cast to Number and converted, so [3, 4] becomes [ErpId(3), ErpId(4)], and a
                // missing extra stays null.
                getSerializableExtra(
                    WAREHOUSE_ACTIVITY_EXTRA_COMPLETE_PACK_OPERATION_IDS,
                    ArrayList::class.java
                )
            } else {
                getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_COMPLETE_PACK_OPERATION_IDS) as? ArrayList<*>
            }
        )?.map { ErpId((it as Number).toLong()) },
        packOperationIds = packOperationIds,
        isSoloTransfer = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_SOLO_TRANSFER,
            false
        ),
        isReceivingWave = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_RECEIVING_WAVE,
            false
        ),
        isPickingWave = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_PICKING_WAVE,
            false
        ),
        isClusterPicking = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_CLUSTER_PICKING,
            false
        ),
        noteLayoutWasClosed = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_NOTE_LAYOUT_WAS_CLOSED,
            false
        ),
        productInfoLayoutWasClosed = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED,
            false
        ),
        isLastLine = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_LAST_LINE,
            false
        ),
        showUndoSnackbar = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_SHOW_UNDO_SNACKBAR,
            false
        ),
        transferStarted = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_TRANSFER_STARTED,
            false
        ),
        openItemByScannedCode = getStringExtra(
            WAREHOUSE_ACTIVITY_EXTRA_OPEN_ITEM_BY_SCANNED_CODE
        ),
        openNumpadCamera = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_OPEN_NUMPAD_CAMERA,
            false
        ),
        isGroupLine = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_GROUP_LINE,
            false
        ),
    )
}
