/*
 * View contract for a warehouse list screen, through which a caller drives the UI without
 * depending on an Activity type. The caller pushes the list data, loading and visibility states.
 * It asks for dialogs, toasts and navigation to other screens. It also reaches strings, the
 * Context and a CoroutineScope through these methods. Several dialog methods take a preformatted
 * message and a Runnable for the action behind it.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.StartTransferEvent;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

public interface BaseListView {
    void initList();

    /**
     * Accepts a list of any ErpRecord subtype.
     */
    void setData(List<? extends ErpRecord> list);

    void transferToBatchPickingDetailsScreen(long pickingId);

    void setEmptyDataMessage(int message);

    void startTeamModeSession(StockPicking stockPickingBarcode);

    void setEnableRefreshing(boolean enable);

    /**
     * Overload of the details transfer that also passes a validated flag.
     */
    void transferToDetailsScreen(StockPicking mPicking, StockPickingType pickingType, boolean validated);

    void print(StockPicking item);

    void setRefreshing(boolean show);

    void startBatch(long activeBatchId);

    void assignBatchUserIfNeeded(ErpId mPicking, Runnable runnable);

    void transferToBatch(ErpIdPair batchId, ListType listType);

    void setVisibilityStateLayout(int visible);

    boolean isRefreshing();

    void transferToCreationBatchScreen(WaveCreationMode batch);

    void transferToDetailsScreen(StockPicking mPicking, StockPickingType pickingType);

    void addNewItem(StockPicking picking, StockPickingType pickingType);

    boolean isExternalTransfersEnabled();

    /**
     * One of two openFilter overloads: this one takes the search filter and a favorite flag, the
     * other takes picking types and a selected type.
     */
    void openFilter(StockPickingFilter mTextSearchFilter, boolean openFavorite);

    StockPickingFilter getFavoriteFilter();

    void initStateFilter(List<String> list);

    void setVisibilityHeader(int gone);

    void setTextFilterView(int visible);

    void setVisibilityFilterLayout(int gone);

    void setListVisibility(int visible);

    void transferToExternalTransfersMenu(Warehouse mWarehouse, StockPickingType item);

    void expectedBarcodeScan();

    void setVisibilityHeaderLayout(int visible);

    void showFABMenu();

    void setVisibilityFabMenu(int visible);

    void setVisibilityFabTitle(int visible);

    /**
     * The close, cancel and validate dialogs share one shape: a message string and a Runnable for
     * the confirmed action.
     */
    void buildDialogCloseBatch(String format, Runnable runnable);

    void buildDialogCancelTransfer(String format, Runnable runnable);

    void buildDialogValidateTransfer(String format, Runnable runnable);

    void openFilter(List<StockPickingType> pickingTypes, StockPickingType item, StockPickingFilter mTextSearchFilter);

    /**
     * Two overloads: one opens settings for a picking type and warehouse, the other for a
     * StockPickingZone.
     */
    void transferToSettingsScreen(StockPickingType mPickingType, Warehouse mWarehouse);

    void transferToSettingsScreen(StockPickingZone zone);

    boolean isLoading();

    void transferToManufacturingScreen(MrpProducation mrpDetails, boolean isBatchStarted);

    void setPickingIdToScroll(ErpId stockPickingId);

    void printPicking(ErpRecord record);

    void eventPickingList(String key);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    /**
     * getString and getFormatString let the caller resolve resource strings, the latter with
     * format arguments.
     */
    String getString(int resId);

    String getFormatString(int resId, Object... formatArgs);

    void notifyDataSetChanged();

    void hideLoading();

    void showLoading();

    /**
     * Gives the caller a CoroutineScope in which to launch its work.
     */
    CoroutineScope getLifecycleScope();

    void refreshTextSearch();

    void showCancelMrpDialog(String format, Runnable runnable);

    /**
     * The Consumer receives a Float quantity.
     */
    void showChangeQtyDialog(MrpProducation mrpDetails, Consumer<Float> qtyToProduceConsumer);

    void startWarehouseTransfer(StartTransferEvent event);

    void invalidateOptionsMenu();

    void setLoading(boolean loading);

    Context getContext();
    /**
     * Three toast overloads: a resource id, a resource id with format arguments, or literal text.
     */
    void showToast(int text);
    void showToast(int text, Object... formatArgs);
    void showToast(String text);

    /**
     * Takes two Runnables, one named for assignment and one for opening to view.
     */
    void showAssignStockPickingUserDialog(String tokenStockPicking, Runnable onAssigned, Runnable onOpenToView);

    VentorFilterSettings getVentorFilterSettings(List<StockPickingType> pickingTypes);

    void closeFABMenu();

    void reloadBatch();
}
