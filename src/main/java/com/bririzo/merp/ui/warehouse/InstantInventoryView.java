/*
 * Defines what an instant inventory screen must offer the code that drives it. The driver reads
 * settings and the current count through the boolean and float getters. It pushes results back
 * through setters and resets for the product, location, lot, package, owner, customer and scrap
 * location buttons. Dialogs return void, so the user's answer reaches the driver only through the
 * Runnable or Consumer passed in, and any follow-up step has to live inside those callbacks.
 * String, color and date formatting are also requested from the view.
 */
package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;

import java.util.Date;
import java.util.List;

public interface InstantInventoryView {
    boolean isContextPresent();

    void setAdditionProductButton(String content);

    void resetAdditionButton();

    void setEnabledOwnerButton(boolean isEnabled);

    void setEnabledPackageButton(boolean isEnabled);

    void setAvailableQuantity(String content);

    void setEvent(String event);

    void setProductIcon(ProductVariant productVariant);

    void setConfirmEnabled(boolean isEnabled);

    void setCancelEnabled(boolean isEnabled);

    void openHideKeyboard();

    /**
     * Takes a resource id plus varargs format arguments, while getString below takes only the id.
     */
    String getFormatString(int stringId, Object... args);

    String getString(int stringId);

    int getColor(int colorId);

    int getColorFromAttr(int attr);

    String formatDate(Date date);

    /**
     * Counts are floats, so a fractional amount such as 1.5 can be stored; incrementCount has a
     * no-argument form and a form that takes the amount.
     */
    void setItemsCount(float count);

    float getItemsCount();

    float getQty();

    void incrementCount();

    void incrementCount(float qty);

    /**
     * Returns Object, so a caller has to cast the result to the type that fits the ErpFieldType it
     * passed.
     */
    Object applyDateTranslation(Date valueForContext, ErpFieldType type);

    void setVisibilityInfoLabel(int visibility);

    void setVisibilityQtyLabel(int visibility);

    void refreshMenu();

    void showToast(String message);

    void showToast(int message);

    void showWrongToast(String message);

    void setToolbarSubtitle(String message);

    /**
     * Both names are passed in for display; the method returns void, so confirming or cancelling
     * the product switch is handled only by running confirmCallback or cancelCallback.
     */
    void showDialogChangeProduct(String currentProductName, String scannedProductName, Runnable confirmCallback, Runnable cancelCallback);

    void resetProductButton();

    void resetLocationButton();

    void transferToMoveHistoryScreen(ErpRecord moveRecord);

    void showSetExpirationDialog();

    void showSetDateDialog();

    /**
     * The message is an int resource id and the lot name is passed on its own, so the view builds
     * the final text.
     */
    void showConfirmDialog(int messageResId, String lotName, Runnable confirmCallback, Runnable cancelCallback);

    void resetLotButton();

    void setVisibilityLotButton(boolean isVisible);

    void setVisibilityPackageButton(boolean isVisible);

    void setVisibilityCustomerButton(boolean isVisible);

    /**
     * Unlike the other reset methods, this one takes a flag saying whether the current product has
     * quants.
     */
    void resetPackageButton(boolean productHasQuants);

    void resetCustomerButton();

    void setLocationInitialItems(List<ErpIdPair> locationItems);

    void setProductInitialItems(List<ErpIdPair> productItems);

    void resetAvailableQuantity(int quant);

    void setTitleProductButton(String productName);

    void setTitleLocationButton(String locationName);

    /**
     * Each of the two choices has its own Runnable: one leads to a scrap order, the other to
     * adding quantity.
     */
    void showNonUniqueSerialDialog(StockProductionLot lot, List<StockQuantity> quants,
                                   Runnable createScrapOrder, Runnable addQuantity);

    void setTitleCustomerButton(String customerName);

    void setTitleLotButton(String lotName);

    void setTitlePackageButton(String packageName);

    void showLoading();

    void hideLoading();

    /**
     * All of the current selection is passed in one call: product, unit record, requested and
     * available quantity as floats, location, owner and customer pairs, lot and result package
     * ids, and the scan source text.
     */
    void createScrapOrder(ProductVariant selectedProduct, ErpRecord selectedUoM,
                          float qty, float availableQty, ErpIdPair location,
                          ErpIdPair owner, ErpIdPair customer, ErpId lot,
                          ErpId resultPackId, String scanSource);

    /**
     * selectedIndex marks which entry of moveList starts out chosen; the overload below leaves it
     * out. A click is reported as the Integer index into moveList.
     */
    void showChooseRecordDialog(List<String> moveList, int selectedIndex, Consumer<Integer> itemClickCallback, Runnable cancelCallback);

    void showChooseRecordDialog(List<String> moveList, Consumer<Integer> itemClickCallback, Runnable cancelCallback);

    /**
     * Every value arrives as a preformatted string, with each quantity's unit passed as a separate
     * string.
     */
    void showInfoQtyDialog(String product, String currentInventory,
                           String currentInventoryUoM, String scrapFullQuantity,
                           String scrapFullQuantityUoM);

    boolean isDecimalNumPadEnabled();

    boolean isIncrementByScanningLot();

    void showProductInfo(ErpId productId);

    void expectedBarcodeScan();

    void setDecimalNumPadEnabled(boolean decimalNumPadEnabled);

    void onInventoryScopeChanged(ErpId inventoryId);

    void onInventoryUpdated();

    /**
     * The current source document text goes in, and the edited value comes back only through the
     * listener.
     */
    void showInputSourceDocumentDialog(String sourceDocument, Consumer<String> listener);

    void finish();

    void setResultOk();

    boolean isInventoryAdjustment();

    boolean isTransferFromQI();

    void transferToSettingsScreen();

    /**
     * yesCallback and noCallback carry the two possible answers about the old package name.
     */
    void showEditPackageDialog(String oldPackageName, Runnable yesCallback, Runnable noCallback);

    void setTitleScrapLocationButton(String locationName);

    void resetScrapLocationButton();

    void showSnackBar(String message, String actionTitle);

    boolean isScrap();
}
