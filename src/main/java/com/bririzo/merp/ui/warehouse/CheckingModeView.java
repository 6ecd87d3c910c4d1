/*
 * Declares what a checking screen must offer to the code that drives it without touching Android
 * views. It covers loading and list visibility, toolbar text, and adapters for pack operations,
 * manufacturing orders and pickings. It also covers applying scanned products, lots and packaging,
 * dialogs and toasts, and opening a picking or manufacturing order. Several entries come as
 * overload pairs, where one form adds a quantity or a filtering flag to the other.
 */
package com.bririzo.merp.ui.warehouse;

import androidx.lifecycle.LifecycleOwner;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;

import java.util.List;

public interface CheckingModeView {

    void onBack();

    void showLoading();

    void hideLoading();

    void openStartScreen();

    void onNoOperationsFound();

    void updateToolbarSubtitle(String subtitle);

    void setAdapter(List<PackOperation> records);

    void addNewLine(PackOperation record);

    void applyProduct(ProductVariant product);

    /**
     * Same as the single-argument form plus an explicit float quantity; applyLine below is paired
     * the same way.
     */
    void applyProduct(ProductVariant product, float qty);

    void applyLine(PackOperation line);

    void applyLine(PackOperation line, float qty);

    void showSetQtyDialog(final PackOperation record);

    void updateItemQty(PackOperation line, float qty);

    void expectedBarcodeScan();

    boolean isProprietaryNomenclatureSupport();

    boolean isEanNomenclatureSupport();

    void applyLotSerial(StockProductionLot lotSerial);

    void applyPackaging(ProductPackaging packaging);

    /**
     * Text lookups by int id, with varargs for format arguments, so the driving code can build
     * messages through this interface alone.
     */
    String getFormatString(int formatId, Object... arg);

    String getString(int id);

    void callManualPickingSearch();

    LifecycleOwner getLifecycleOwner();

    /**
     * The selection comes back through onSelect as an Integer, not as the chosen string from
     * items.
     */
    void buildChooseLineDialog(String title, List<String> items, Consumer<Integer> onSelect);
    void event(String event);
    void showWrongToast(String message);
    void showToast(String message);
    void startStockPicking(ErpId pickingId);
    void startManufacturingOrder(ErpId manufacturingOrderId);
    void showWarningDialog(String message, String description, Runnable positiveOption, Runnable negativeOption);
    /**
     * The one-argument overload below omits the filtering flag.
     */
    void setListVisibility(boolean isVisible, boolean filtering);
    void setListVisibility(boolean isVisible);
    void setManufacturingsAdapter(List<MrpProducation> records);
    void setPickingAdapter(ListType type, List<StockPicking> records);
    void showReportDialog(String pickingName, ErpId pickingId, String model);
    void updateUnknownTagsBanner(List<UnknownTagItem> entries);
    void updateToolbar(String title, String subtitle);
    void hideFilterLayout();
    void setLoading(boolean loading);
    void openFilter(List<StockPickingType> pickingTypes, StockPickingFilter filter, boolean showArchive);
}
