/*
 * Maps each home-menu entry to the Intent that opens its screen. The enum carries display titles,
 * and the companion's single function picks an activity or a ListActivity list type for each
 * entry, adding extras where one screen serves several entries.
 */
package com.bririzo.merp.ui.warehouse.util

import android.content.Context
import android.content.Intent
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.ui.warehouse.CheckingModeActivity
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity
import com.bririzo.merp.ui.warehouse.InfoActivity
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity
import com.bririzo.merp.ui.warehouse.InternalTransferActivity
import com.bririzo.merp.ui.warehouse.ListActivity
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity
import com.bririzo.merp.ui.warehouse.PackingActivity
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity
import com.bririzo.merp.ui.warehouse.PutawayActivity
import com.bririzo.merp.ui.warehouse.SalesOrdersListActivity
import com.bririzo.merp.ui.warehouse.model.OrderType
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.remote.WarehouseService

open class MenuItemsUtil {

    enum class MenuItems(val title: String){
        WAREHOUSE_OPERATIONS("warehouse operations"),
        PACKAGE_MANAGEMENT("package management"),
        BATCH_PICKING("batch picking"),
        CLUSTER_PICKING("cluster picking"),
        WAVE_PICKING("wave picking"),
        INTERNAL_TRANSFERS("internal transfers"),
        EXTERNAL_TRANSFERS("external transfers"),
        PUTAWAY("putaway"),
        INSTANT_INVENTORY("instant inventory"),
        INVENTORY_ADJUSTMENTS("inventory adjustments"),
        QUICK_INFO("quick info"),
        MO_AND_WO_MANAGEMENT("MO and WO management"),
        CREATE_SO("Create SO"),
        CREATE_PO("Create PO"),
        SCRAP_MANAGEMENT("scrap management"),
        RFID("rfid"),
        ORDER_RECHECK("order recheck")
    }

    companion object {
        /**
         * mStockPickingManufacturing matters only for MO_AND_WO_MANAGEMENT; every other entry
         * ignores it.
         */
        fun getIntentByMenu(menu: MenuItems, context: Context, mStockPickingManufacturing: StockPickingType? = null): Intent {
            // The when is an expression over the enum with no else branch, so a new MenuItems
            // entry fails to compile until it gets a branch here.
            return when (menu) {
                MenuItems.WAREHOUSE_OPERATIONS -> WarehouseService.createWarehouseOperationsActivity(context)
                MenuItems.PACKAGE_MANAGEMENT -> Intent(context, PackingActivity::class.java)
                // The three picking entries open the same ListActivity and are told apart only by
                // ListType.
                MenuItems.BATCH_PICKING -> ListActivity.newInstance(context, ListType.BATCH_PICKING)
                MenuItems.CLUSTER_PICKING -> ListActivity.newInstance(context, ListType.CLUSTER_PICKING)
                MenuItems.WAVE_PICKING -> ListActivity.newInstance(context, ListType.PICKING_WAVE)
                MenuItems.INTERNAL_TRANSFERS -> Intent(context, InternalTransferActivity::class.java)
                MenuItems.EXTERNAL_TRANSFERS -> Intent(context, ExternalTransferActivity::class.java)
                MenuItems.PUTAWAY -> Intent(context, PutawayActivity::class.java)
                MenuItems.INSTANT_INVENTORY -> Intent(context, InstantInventoryActivity::class.java)
                // Servers reported as version 15 or higher get the ListActivity inventory list;
                // older ones open the one-location inventories screen.
                MenuItems.INVENTORY_ADJUSTMENTS -> if (ErpService.getInstance().isV15AndHigher) {
                    ListActivity.newInstance(context, ListType.INVENTORY_ODOO_15)
                } else {
                    Intent(context, OneLocationInventoriesActivity::class.java)
                }
                MenuItems.QUICK_INFO -> Intent(context, InfoActivity::class.java)
                MenuItems.MO_AND_WO_MANAGEMENT -> {
                    // With a type given, the list opens with a one-element id list read from
                    // WarehouseHomeActivity.mStockPickingManufacturing plus the given type;
                    // without one, only the list type is passed.
                    if (mStockPickingManufacturing != null) {
                        ListActivity.newInstance(context, ListType.MANUFACTURING, arrayListOf(WarehouseHomeActivity.mStockPickingManufacturing.id), mStockPickingManufacturing)
                    } else {
                        ListActivity.newInstance(context, ListType.MANUFACTURING)
                    }
                }
                // Sales and purchase order creation share one activity and differ only in the
                // OrderType put under this extra key.
                MenuItems.CREATE_SO -> Intent(context, SalesOrdersListActivity::class.java).apply {
                    putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.SALES)
                }
                MenuItems.CREATE_PO -> Intent(context, SalesOrdersListActivity::class.java).apply {
                    putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.PURCHASE)
                }
                // Copies the intent returned by InstantInventoryActivity.newInstance with its flag
                // argument set to true, so scrap management reuses the instant inventory screen.
                MenuItems.SCRAP_MANAGEMENT -> Intent(InstantInventoryActivity.newInstance(context, true))
                MenuItems.RFID -> Intent(context, ProcessingRFIDActivity::class.java)
                MenuItems.ORDER_RECHECK -> Intent(context, CheckingModeActivity::class.java)
            }
        }
    }
}
