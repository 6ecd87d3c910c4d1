/*
 * Defines the screen contract for an internal transfer. Product moves from a source location and
 * package to a destination location and package, with lot, owner or customer, and analytic account
 * buttons. For each button the driver sets visibility, enabled state and title, and resets it when
 * the selection is cleared. The setForceVisibility methods sit next to the plain visibility
 * setters as separate calls. Several getters, such as isEnabledSrcLocationBtn,
 * isDecimalNumPadEnabled and getItemsCount, let the driver read screen state back. Dialogs and
 * bottom sheets report user choices only through the Runnable or Consumer arguments they are
 * given.
 */
package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;

import java.util.Date;
import java.util.List;

public interface InternalTransferView {

    boolean isContextPresent();

    boolean isLotManagementEnable();

    boolean isTrackingPackages();

    void setVisibilityLotBtn(boolean enabled);

    void setVisibilitySrcPackageBtn(boolean enabled);

    /**
     * A separate call from setVisibilitySrcPackageBtn above; both take a single boolean.
     */
    void setForceVisibilitySrcPackageBtn(boolean visible);

    void setVisibilityDestPackageBtn(boolean enabled);

    void setForceVisibilityDestPackageBtn(boolean visible);

    void setForceVisibilityCustomerBtn(boolean visible);

    void setSubTitle(String pickingName);

    void setVisibilityInfoLabel(int visibility);

    void setVisibleProductBtn(boolean enable);

    void expectedBarcodeScan();

    void resetItemsCount();

    void setAvailableQuantity(String content);

    void setTitleProductBtn(String title);

    void setTitleLotBtn(String title);

    void setEnabledLotBtn(boolean enabled);

    void setVisibilityDestContainerBtn(boolean enabled);

    void setVisibilitySrcContainerBtn(boolean enabled);

    void setTitleDestContainerBtn(String title);

    void setTitleSrcContainerBtn(String title);

    void resetProductBtn();

    void resetLotBtn();

    void resetSrcLocationBtn();

    void resetSrcPackageBtn();

    void resetDestLocationBtn();

    /**
     * Takes an int, unlike setAvailableQuantity, which takes ready-made text.
     */
    void resetAvailableQuantity(int quant);

    /**
     * Returns the numpad state as a boolean to the driver.
     */
    boolean getVisibilityNumpad();

    void setConfirmEnabled(boolean enabled);

    void setEnabledCancelBtn(boolean enabled);

    void openHideKeyboard();

    void resetDestPackageBtn();

    void resetAnalyticAccountBtn();

    void resetCustomerBtn();

    String getFormatString(int stringId, Object... args);

    String getString(int stringId);

    int getColor(int colorId);

    void showLoading();

    void hideLoading();

    void event(String event);

    void showLogNoteDialog(Consumer<String> callback);

    /**
     * The record to print is identified by a long id.
     */
    void printDefaultLabel(long recordId);

    void showWrongToast(int message);

    void showWrongToast(String message);

    void showToastPositive(int message);

    void showToastPositive(String message);

    void showToastLong(int message);

    /**
     * The scanned lot name and an expiration date are handed to the dialog as its starting values.
     */
    void showInputLotDialog(String scannedName, Date expirationDate);

    /**
     * Takes a message resource id; hideSnackbar below is the matching call to remove it.
     */
    void showConfirmIndefiniteSnackbar(int messageResId);

    void hideSnackbar();

    void showSnackbar(int messageId);

    void hideManualSearchDestPackageBtn();

    /**
     * Three overloads: product name with one callback; the same with a keepState flag; and a
     * message with an OK-button resource id plus a separate cancelCallback.
     */
    void showConfirmDialog(int message, String productName, Runnable callback);

    void showConfirmDialog(int message, String productName, Runnable callback, boolean keepState);

    void showConfirmDialog(int message, int okButtonResId, Runnable callback, Runnable cancelCallback);

    void setProductIcon(ProductVariant productVariant);

    void onBack();

    void invalidateOptionsMenu();

    void scannedMoreThanPlanned();

    void askForReviewGP();

    void showDestinationContainerDialog(List<ErpIdPair> quantPackages);

    /**
     * callbackY and callbackN are the two answers; only the one the user picks is expected to run.
     */
    void showDestinationContainerRetryDialog(Runnable callbackY, Runnable callbackN);

    void transferToMoveHistoryScreen(ErpRecord moveRecord);

    boolean isAdded();

    void transferToSettingsScreen();

    void setInitialItemsForProduct(List<ErpIdPair> products);

    void setInitialItemsForLocation(List<ErpIdPair> locations);

    /**
     * Returns a boolean, so the driver can branch on how the view handled the results string.
     */
    boolean resetScanSearchResult(String results);

    void setMultipleItemsFragmentVisibility();

    /**
     * Lots and serials are switched independently, so any of the four flag combinations can be
     * passed.
     */
    void setLotSettings(boolean useLots, boolean useSerials);

    void showEditPackageDialog(String oldPackageName, Runnable yesCallback, Runnable noCallback);

    void setItemsCount(float count);

    float getItemsCount();

    boolean showShortLocationNamesEnabled();

    /**
     * Unlike showBottomSheetList, no callback is passed here, so the chosen lot cannot come back
     * through this call.
     */
    void showChooseSerialDialog(List<StockProductionLot> lotList);

    boolean incrementByScanningLot();

    void setDecimalNumPadEnabled(boolean decimalNumPadEnabled);

    boolean isDecimalNumPadEnabled();

    /**
     * Only a confirm callback is taken; there is no cancel callback, unlike the product change
     * dialog in the instant inventory view.
     */
    void confirmProductChange(String currentName, String scannedName, Runnable confirmCallback);

    boolean isEnabledSrcLocationBtn();

    boolean isEnabledDestLocationBtn();

    boolean isTransferFromQI();

    /**
     * The Consumer receives the index of the clicked entry in choices.
     */
    void showBottomSheetList(List<String> choices, Consumer<Integer> itemClickedCallback);

    void showToast(int message);

    void showToast(String message);

    void showChooseRecordDialog(List<String> moveList, int selectedIndex, Consumer<Integer> itemClickCallback, Runnable cancelCallback);

    void showInfoQtyDialog(String product, String currentInventory,
                           String currentInventoryUoM, String scrapFullQuantity,
                           String scrapFullQuantityUoM);

    void setEnabledProductBtn(boolean enabled);

    void setTitleSrcLocationBtn(String locationName);

    void setEnabledSrcLocationBtn(boolean enabled);

    void setTitleDestLocationBtn(String locationName);

    void setEnabledDestLocationBtn(boolean enabled);

    void setEnabledSrcPackageBtn(boolean enabled);

    void setEnabledDestPackageBtn(boolean enabled);

    void hideShadowView();

    void setTitleSrcPackageBtn(String packageName);

    void setTitleDestPackageBtn(String packageName);

    void setEnabledOwnerBtn(boolean enabled);

    void setTitleCustomerBtn(String ownerName);

    /**
     * The parameter named build carries an already built ScanSearchRecordsConfig object.
     */
    void setScanSearchRecordsConfig(ScanSearchRecordsConfig build);

    /**
     * Returns Object, so the caller casts the result according to the ErpFieldType it passed.
     */
    Object applyDateTranslation(Date valueForContext, ErpFieldType type);

    void finish();

    /**
     * Overload of openHideKeyboard() that takes an explicit boolean.
     */
    void openHideKeyboard(boolean isEnable);
}
