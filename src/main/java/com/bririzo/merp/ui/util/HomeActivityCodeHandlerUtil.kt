/*
 * Routes a scanned code from the home screen to a screen. The trimmed code is first compared
 * exactly with operation-type barcodes, then the lowercased code with menu titles and names, and
 * any match starts that activity at once. With no match, a background search runs over four record
 * profiles behind a progress dialog, and its result goes to processScanResult, with a chooser
 * first when several records match. A stock picking opens a dialog to choose warehouse operations
 * or packing, and the other profiles open InfoActivity with the record id. The shared searchTask
 * field makes sure only the most recently started search acts on its result.
 */
package com.bririzo.merp.ui.util

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.ErpBaseActivity
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.warehouse.InfoActivity
import com.bririzo.merp.ui.warehouse.PackingActivity
import com.bririzo.merp.ui.warehouse.WarehouseOperationsActivity
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.util.MenuItemsUtil
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.ValueHelper
import java.util.Locale

object HomeActivityCodeHandlerUtil {
    /**
     * Held in this singleton across calls; onPostExecute compares itself with this field, so a
     * search that a newer one has replaced only hides its own progress dialog.
     */
    private var searchTask: AsyncTask<Void, Void, ItemSearchTask.SearchResult>? = null

    fun handleScannedCode(
        context: Context,
        types: List<StockPickingType>,
        code: String,
        mStockPickingManufacturing: StockPickingType? = null,
    ) {
        // The trimmed code is used for the case-sensitive barcode match and the remote search, and
        // the lowercased copy only for the menu match.
        val trimmedCode = code.trim()
        val normalizedCode = trimmedCode.lowercase(Locale.ROOT)
        // Operation-type barcodes take priority, so a barcode that also equals a menu title opens
        // the operation type.
        val intent = openOperationType(context, types, trimmedCode)
            ?: openMenuByCode(context, normalizedCode, mStockPickingManufacturing)

        // Falling through to the search requires the context to be an ErpBaseActivity, because
        // otherwise the cast below throws.
        if (intent != null) {
            context.startActivity(intent)
            return
        }

        (context as ErpBaseActivity)
            .runOnUiThread { onHandleScannedCode(context, trimmedCode) }
    }

    private fun openOperationType(
        context: Context,
        types: List<StockPickingType>,
        trimmedCode: String,
    ): Intent? {
        // If several types share a barcode, the first in list order wins.
        val filteredType = types.firstOrNull { it.barcode == trimmedCode }
        return filteredType?.let {
            WarehouseOperationsActivity.newInstance(context, it)
        }
    }

    private fun openMenuByCode(
        context: Context,
        normalizedCode: String,
        mStockPickingManufacturing: StockPickingType? = null,
    ): Intent? {
        // The scanned code is matched against the menu title or the enum name
        val name = normalizedCode
        // Entries are checked in declaration order, and when none matches, the null result sends
        // handleScannedCode on to the remote search.
        val menu = MenuItemsUtil.MenuItems.entries.firstOrNull {
            it.title.equals(name, ignoreCase = true) || it.name.equals(
                name,
                ignoreCase = true
            )
        }

        return menu?.let { MenuItemsUtil.getIntentByMenu(it, context, mStockPickingManufacturing) }
    }

    private fun onHandleScannedCode(
        context: Context,
        code: String,
    ) {
        // Each profile below carries its own settings from this warehouse config.
        val warehouseConfig = Config.Warehouse.configFactory.config(context)

        // Each profile's number is returned as result.code and selects the handling in
        // processScanResult, openQIMenuByCode and getRecordNames. For example,
        // REQUEST_CODE_SCAN_STOCK_PICKING pairs with "stock.picking" and REQUEST_CODE_SCAN_PRODUCT
        // with "product.product".
        val configs = arrayOf(
            ItemSearchTask.SearchProfile(
                BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING,
                "stock.picking",
                StockPicking.getFields(),
                warehouseConfig.waveStockPickingByNameSettings
            ),
            ItemSearchTask.SearchProfile(
                BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT,
                "product.product",
                ProductVariant.getFields(),
                warehouseConfig.warehouseProductSettings
            ),
            ItemSearchTask.SearchProfile(
                BaseScannerFragment.REQUEST_CODE_SCAN_LOT,
                StockProductionLot.getModel(),
                StockProductionLot.getFields(),
                warehouseConfig.lotSettings
            ),
            ItemSearchTask.SearchProfile(
                BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE,
                StockQuantPackage.getModel(),
                StockQuantPackage.getFields(),
                warehouseConfig.packageSettings
            )
        )

        // The dialog is hidden in both onPostExecute and onCancelled, so it closes however the
        // task ends.
        val progress = DialogUtil.showProgress(R.string.progress_search_scan_results, context)
        // A new search replaces the field without cancelling the one already running; that older
        // task's result is then dropped by the check in onPostExecute.
        searchTask = object : ItemSearchTask(context, code, *configs) {
            override fun onPostExecute(result: SearchResult?) {
                DialogUtil.hideDialog(progress)
                // For example, if code A is scanned and then code B before A's search returns, A's
                // callback sees searchTask pointing at B and returns after closing its dialog.
                if (searchTask != this) {
                    return
                }
                // Cleared so that a finished task is not mistaken for the current one.
                searchTask = null
                if (result != null) {
                    val records = result.records
                    // The chooser's index maps straight into records, because getRecordNames keeps
                    // the same order.
                    if (records.size > 1) {
                        val recordNames = getRecordNames(records, result.code, context)
                        val formatStr =
                            context.getString(R.string.format_found_records_for_search, code)
                        buildChooseRecordDialog(context, formatStr, recordNames) {
                            processScanResult(code, result.code, records[it], context)
                        }
                    } else if (records.size == 1) {
                        processScanResult(code, result.code, records.first(), context)
                    } else {
                        // An empty match list passes a null record, which leads to the not-found
                        // toast.
                        processScanResult(code, result.code, null, context)
                    }
                } else {
                    // A null result has no profile code, so 0 is passed; it never matters because
                    // the null record stops processing first.
                    processScanResult(code, 0, null, context)
                }
            }

            override fun onCancelled() {
                DialogUtil.hideDialog(progress)
            }
        }.execute()
    }

    fun processScanResult(
        barcode: String,
        code: Int,
        record: ErpRecord?,
        context: Context
    ) {
        // A missing record always ends in the not-found toast, whatever the code is.
        if (record == null) {
            DialogUtil.showToast(
                context,
                context.getString(R.string.toast_format_no_items_found_for_barcode, barcode)
            )
            return
        }

        // Only stock pickings get the transfer chooser; every other profile goes through
        // openQIMenuByCode.
        if (code == BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING) {
            Events.eventMainMenu("open_transfer_dialog")
            showOpenTransferDialog(context, barcode, record)
        } else {
            openQIMenuByCode(code, record, context)
        }
    }

    private fun openQIMenuByCode(code: Int, record: ErpRecord, context: Context) {
        Events.eventMainMenu("open_qi_menu_by_code")
        // The stock picking code never reaches this point from processScanResult, and unknown
        // codes open nothing.
        val intent = when (code) {
            BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING -> {
                null
            }

            BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT -> {
                // A product id is passed positionally, while packages and lots use named arguments
                // to select their lookup.
                InfoActivity.newInstance(context, record.id)
            }

            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE -> {
                // StockQuantPackage
                InfoActivity.newInstance(context, packageId = record.id)
            }

            BaseScannerFragment.REQUEST_CODE_SCAN_LOT -> {
                // StockProductionLot
                InfoActivity.newInstance(context, lotId = record.id)
            }

            else -> {
                null
            }
        }

        if (intent != null) {
            context.startActivity(intent)
        }
    }

    private fun showOpenTransferDialog(
        context: Context,
        barcode: String,
        record: ErpRecord
    ) {
        // The keys match the chooser's row indices, and mapOf keeps insertion order, so row 0 is
        // warehouse operations and row 1 is package management.
        val openTransferMenu = mapOf(
            0 to context.getString(R.string.label_warehouse_operations),
            1 to context.getString(R.string.title_package_management)
        )
        val openTransferMenuItems = openTransferMenu.values.toList()
        val title =
            context.getString(R.string.choose_open_transfer_menu_format, barcode)
        buildChooseRecordDialog(context, title, openTransferMenuItems) {
            val intent = when (it) {
                0 -> {
                    // The generic record is wrapped as a StockPicking before it is handed to the
                    // operations screen.
                    WarehouseOperationsActivity.newInstance(
                        context, StockPicking(record)
                    )
                }

                1 -> {
                    PackingActivity.newInstance(
                        context,
                        record
                    )
                }

                else -> {
                    null
                }
            }

            if (intent != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Builds one label per record in input order, starting from the trimmed display name and
     * adding a second line that depends on the profile code. For example, a lot "LOT1" whose
     * product_id value is "Chair" gives "LOT1\nChair". Packages add a formatted location, and
     * products on servers that are version 15 or higher add a non-empty company. Any other code
     * uses only the name.
     */
    fun <T : ErpRecord> getRecordNames(
        records: List<T>,
        code: Int,
        context: Context,
    ): List<String> {
        val recordNames: MutableList<String> = ArrayList()
        for (record: ErpRecord in records) {
            var recordName: String
            // Only assigned and read in the product branch.
            var company: ErpIdPair?
            if (code == BaseScannerFragment.REQUEST_CODE_SCAN_LOT) {
                if (record.getErpIdPair("product_id") != null) {
                    val pair = record.getErpIdPair("product_id")
                    recordName = record.displayName.trim()
                    recordName += "\n" + pair?.value
                } else {
                    recordName = record.displayName.trim()
                }
            } else if (code == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE || code == BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE) {
                if (record.getErpIdPair("location_id") != null) {
                    val pair = record.getErpIdPair("location_id")
                    recordName = record.displayName.trim()
                    recordName += "\n" + context.getString(R.string.location_format, pair?.value)
                } else {
                    recordName = record.displayName.trim()
                }
            } else if (code == BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT
                && ErpService.getInstance().isV15AndHigher
            ) {
                recordName = record.displayName.trim()

                company = record.getErpIdPair("company_id")
                if (!ValueHelper.isEmpty(company)) {
                    recordName += "\n" + company?.value
                }
            } else {
                recordName = record.displayName.trim()
            }


            // The list index stays aligned with records, which the chooser callbacks rely on.
            recordNames.add(recordName)
        }
        return recordNames
    }

    /**
     * Shows a single-choice dialog and passes the chosen row index to positiveAction; the negative
     * action does nothing.
     */
    fun buildChooseRecordDialog(
        context: Context,
        title: String?,
        recordNames: List<String?>?,
        positiveAction: (Int) -> Unit,
    ) {
        DialogUtil.showChooseOneDialog(
            context,
            title,
            recordNames,
            { which: Int -> positiveAction(which) },
            {}
        )
    }
}
