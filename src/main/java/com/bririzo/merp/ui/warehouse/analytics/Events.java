/*
 * Sends user-interface interaction events to analytics. Each public event method pairs a fixed
 * category string with the action name the caller passes and hands both to setEvent. setEvent
 * packs them into a Bundle and passes it to logEvent as a Firebase SELECT_CONTENT event. logEvent
 * writes the bundle to the debug log, sends it to Firebase, and then copies it into a map for the
 * Amplitude tracker. The class keeps no state of its own: the Firebase instance is looked up again
 * on each use, and when it is null only the debug log line is written.
 */
package com.bririzo.merp.ui.warehouse.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Events {

    /**
     * Each constant becomes the CONTENT_TYPE value of the events that use it, so renaming a value
     * changes the category reported to both analytics services.
     */
    public static final String MAIN_MENU = "main_menu";
    public static final String SETTING = "setting";
    public static final String SCAN_EVENT = "scanning";
    public static final String INFO_MENU = "info_menu";
    public static final String INTERNAL_TRANSFER = "internal_transfer";
    public static final String BATCH_CREATE = "batch_create";
    public static final String BATCH_TRANSFER = "batch_transfer";
    public static final String PICKING_TRANSFER = "picking_transfer";
    public static final String PICKING_FILTER = "picking_filter";
    public static final String BATCH_FILTER = "batch_filter";
    public static final String OPERATION_TYPES = "operation_types";
    public static final String BATCH_DETAILS = "batch_details";
    public static final String BATCH_LIST = "batch_list";
    public static final String PICKING_DETAILS = "picking_details";
    public static final String PICKING_LIST = "picking_list";
    public static final String SCAN_PRODUCT = "scan_product";
    public static final String MANUAL_PRODUCT = "manual_product";
    public static final String SCAN_OWNER = "scan_owner";
    public static final String MANUAL_OWNER = "manual_owner";
    public static final String SCAN_LOT = "scan_lot";
    public static final String MANUAL_LOT = "manual_lot";
    public static final String SCAN_SOURCE = "scan_source";
    public static final String MANUAL_SOURCE = "manual_source";
    public static final String SCAN_SRC_PACK = "scan_src_pack";
    public static final String MANUAL_SRC_PACK = "manual_src_pack";
    public static final String SCAN_DEST = "scan_dest";
    public static final String MANUAL_DEST = "manual_dest";
    public static final String SCAN_DEST_PACK = "scan_dest_pack";
    public static final String MANUAL_DEST_PACK = "manual_dest_pack";
    public static final String SCAN_PACKAGING = "scan_packaging";
    public static final String PACKAGE_MANAGEMENT = "package_management";
    public static final String SALE_ORDERS_LINES = "sale_orders_lines";
    public static final String PURCHASE_ORDERS_LINES = "purchase_orders_lines";
    public static final String SALE_ORDERS_LIST = "sale_orders_list";
    public static final String PURCHASE_ORDERS_LIST = "purchase_orders_list";
    public static final String SALE_ORDERS_LINES_EDIT_LINE_DIALOG = "sale_orders_edit_line_dialog";
    public static final String PURCHASE_ORDERS_LINES_EDIT_LINE_DIALOG = "purchase_orders_edit_line_dialog";
    public static final String SALE_ORDERS_EDIT_SCREEN = "sale_orders_edit_screen";
    public static final String PURCHASE_ORDERS_EDIT_SCREEN = "purchase_orders_edit_screen";
    public static final String SALE_ORDERS_CREATE_CUSTOMER_SCREEN = "sale_orders_create_customer_screen";
    public static final String PURCHASE_ORDERS_CREATE_CUSTOMER_SCREEN = "purchase_orders_create_customer_screen";
    public static final String EXTERNAL_TRANSFERS = "external_transfers";
    public static final String PUTAWAY_LIST = "putaway_list";
    public static final String PUTAWAY_DETAILS = "putaway_details";
    public static final String ORDER_RECHECK = "order_recheck";
    public static final String MANUFACTURING_LIST = "manufacturing_list";
    public static final String MANUFACTURING_PRODUCE = "manufacturing_produce";
    public static final String MANUFACTURING_DETAILS = "manufacturing_details";
    public static final String MANUFACTURING_WORK_ORDERS = "manufacturing_work_orders";
    public static final String INTERNAL_TRANSFER_SETTING = "internal_transfer_setting";
    public static final String INSTANT_INVENTORY_SETTING = "instant_inventory_setting";
    public static final String INSTANT_INVENTORY = "instant_inventory";
    public static final String INVENTORY_ADJUSTMENTS = "inventory_adjustments";
    public static final String LOGIN_SCREEN = "login_screen";
    public static final String LOCAL_NETWORK_PERMISSION = "local_network_permission";


    /**
     * The instance is fetched from AnalyticsUtil's shared object on every call instead of being
     * cached here; logEvent checks the result for null before using it.
     */
    private static FirebaseAnalytics getFirebase() {
        return AnalyticsUtil.shared().getFirebaseAnalytics();
    }

    /**
     * Unlike the other methods, this one and eventSideMenu pass literal categories ("home" and
     * "side_menu"). The MAIN_MENU constant ("main_menu") is used by eventMainTopMenu, so these are
     * reported as separate categories.
     */
    public static void eventMainMenu(String value) {
        setEvent("home", value);
    }
    public static void eventSideMenu(String value) {
        setEvent("side_menu", value);
    }
    public static void eventMainTopMenu(String eventName) {
        setEvent(MAIN_MENU, eventName);
    }
    public static void eventMainSetting(String eventName) {
        setEvent(SETTING, eventName);
    }
    public static void eventPickingList(String eventName) {
        setEvent(PICKING_LIST, eventName);
    }
    public static void eventPickingDetails(String eventName) {
        setEvent(PICKING_DETAILS, eventName);
    }
    public static void eventBatchList(String eventName) {
        setEvent(BATCH_LIST, eventName);
    }
    public static void eventBatchDetails(String eventName) {
        setEvent(BATCH_DETAILS, eventName);
    }
    public static void eventOperationTypes(String eventName) {
        setEvent(OPERATION_TYPES, eventName);
    }
    public static void eventBatchFilter(String eventName) {
        setEvent(BATCH_FILTER, eventName);
    }
    public static void eventStockPickingFilter(String eventName) {
        setEvent(PICKING_FILTER, eventName);
    }
    public static void eventPickingTransfer(String eventName) {
        setEvent(PICKING_TRANSFER, eventName);
    }
    public static void eventBatchTransfer(String eventName) {
        setEvent(BATCH_TRANSFER, eventName);
    }
    public static void eventBatchCreate(String eventName) {
        setEvent(BATCH_CREATE, eventName);
    }
    public static void eventInternalTransfer(String eventName) {
        setEvent(INTERNAL_TRANSFER, eventName);
    }
    public static void evenInfoMenu(String eventName) {
        setEvent(INFO_MENU, eventName);
    }
    public static void eventPackageManagement(String eventName) {
        setEvent(PACKAGE_MANAGEMENT, eventName);
    }
    /**
     * When isSale is true the sale category is used, otherwise the purchase one; the next four
     * methods follow the same rule with their own pair of constants.
     */
    public static void eventSaleOrPurchaseOrderList(boolean isSale, String eventName) {
        if(isSale)
            setEvent(SALE_ORDERS_LIST, eventName);
        else
            setEvent(PURCHASE_ORDERS_LIST, eventName);
    }
    public static void eventSaleOrPurchaseOrderLines(boolean isSale, String eventName) {
        if(isSale)
            setEvent(SALE_ORDERS_LINES, eventName);
        else
            setEvent(PURCHASE_ORDERS_LINES, eventName);
    }
    public static void eventSaleOrPurchaseOrderEditLineDialog(boolean isSale, String eventName) {
        if(isSale)
            setEvent(SALE_ORDERS_LINES_EDIT_LINE_DIALOG, eventName);
        else
            setEvent(PURCHASE_ORDERS_LINES_EDIT_LINE_DIALOG, eventName);
    }
    public static void eventSaleOrPurchaseOrderEditScreen(boolean isSale, String eventName) {
        if(isSale)
            setEvent(SALE_ORDERS_EDIT_SCREEN, eventName);
        else
            setEvent(PURCHASE_ORDERS_EDIT_SCREEN, eventName);
    }
    public static void eventSaleOrPurchaseOrderCreateCustomerScreen(boolean isSale, String eventName) {
        if(isSale)
            setEvent(SALE_ORDERS_CREATE_CUSTOMER_SCREEN, eventName);
        else
            setEvent(PURCHASE_ORDERS_CREATE_CUSTOMER_SCREEN, eventName);
    }
    public static void eventExternalTransfers(String eventName) {
        setEvent(EXTERNAL_TRANSFERS, eventName);
    }
    public static void eventPutawayList(String eventName) {
        setEvent(PUTAWAY_LIST, eventName);
    }
    public static void eventPutawayDetails(String eventName) {
        setEvent(PUTAWAY_DETAILS, eventName);
    }
    public static void eventOrderRecheck(String eventName) {
        setEvent(ORDER_RECHECK, eventName);
    }
    public static void eventManufacturingList(String eventName) {
        setEvent(MANUFACTURING_LIST, eventName);
    }
    public static void eventManufacturingProduce(String eventName) {
        setEvent(MANUFACTURING_PRODUCE, eventName);
    }
    public static void eventManufacturingDetails(String eventName) {
        setEvent(MANUFACTURING_DETAILS, eventName);
    }
    public static void eventManufacturingWorkOrders(String eventName) {
        setEvent(MANUFACTURING_WORK_ORDERS, eventName);
    }
    public static void eventScanning(String eventName) {
        setEvent(SCAN_EVENT, eventName);
    }
    public static void eventInternalTransferSetting(String eventName) {
        setEvent(INTERNAL_TRANSFER_SETTING, eventName);
    }
    public static void eventInstantInventorySetting(String eventName) {
        setEvent(INSTANT_INVENTORY_SETTING, eventName);
    }
    public static void eventInstantInventory(String eventName) {
        setEvent(INSTANT_INVENTORY, eventName);
    }
    public static void eventLoginScreen(String eventName) {
        setEvent(LOGIN_SCREEN, eventName);
    }
    public static void eventLocalNetworkPermission(String eventName) {
        setEvent(LOCAL_NETWORK_PERMISSION, eventName);
    }

    /**
     * The bundle is logged before the null check, so the debug line appears even when nothing is
     * sent. Amplitude is reached only after Firebase has accepted the event, so a null Firebase
     * instance suppresses both services.
     */
    private static void logEvent(String eventName, Bundle bundle) {
        Logger.d("mERP", "Event params - " + bundle.toString());
        if (getFirebase() == null) {
            return;
        }
        getFirebase().logEvent(eventName, bundle);

        // The Amplitude tracker takes a Map instead of a Bundle, so every key is copied across one
        // by one; with bundles from setEvent these are the three String params.
        Set<String> keys = bundle.keySet();
        Map<String, Object> params = new HashMap<>();
        for (String key : keys) {
            Object val = bundle.get(key);
            params.put(key, val);
        }

        AmplitudeAnalytics.INSTANCE.track(eventName, params);
    }

    /**
     * Example: eventPickingList("open") produces a SELECT_CONTENT event whose CONTENT_TYPE is
     * "picking_list" and whose ITEM_ID and ITEM_NAME are both "open".
     */
    private static void setEvent(String type, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);

        // The same action string fills both the id and the name params, so the two always match
        // for events built here.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value);

        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Returns only an action name: true gives "keyboard_open" and false gives "keyboard_hide".
     * Nothing is logged until the string is passed to one of the event methods.
     */
    public static String getKeyboardEvent(boolean open) {
        return "keyboard" + (open ? "_open" : "_hide");
    }
}
