/*
 * Defines the screen contract for editing one internal transfer line. It covers location, product,
 * lot, source and destination package, and owner buttons, each with title, enable, visibility and
 * reset calls. Item count and quantity are floats read and changed through getItemsCount,
 * setItemsCount and incrementCount. Boolean queries such as isPackageEnabled, isOwnerEnabled and
 * isIncrementByScanningLot let the driver check screen settings before acting.
 */
package com.bririzo.merp.ui.warehouse;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;

import java.util.Date;
import java.util.List;

public interface InternalTransfersItemDetailsView {
    void setTitleLocationButton(String initialName);

    void setInitialLocations(List<ErpIdPair> locations);

    void setLotSettings(boolean lotEnabled);

    void setSubtitle(String subtitle);

    /**
     * Takes no ProductVariant, unlike the setProductIcon in the other transfer and inventory
     * views.
     */
    void setProductIcon();

    float getItemsCount();

    void setItemsCount(float count);

    void resetLotButton();

    void resetDestPackageButton();

    void setEnableSrcLocationButton(boolean enable);

    void expectedBarcodeScan();

    void resetProductButton();

    int getColor(int buttonId);

    void setEnableProductButton(boolean enable);

    /**
     * Takes the ProductVariant itself, where the other views pass an ErpRecord for the move.
     */
    void transferToMoveHistoryScreen(ProductVariant productVariant);

    void invalidateOptionsMenu();

    void printDefaultLabel(long id);

    void showWrongToast(String givenBarcode);

    void setEnabledPackageButton(boolean enable);

    void resetSrcPackageButton();

    /**
     * Returns a boolean that the driver can branch on after passing the results string.
     */
    boolean resetScanSearchResult(String results);

    void setVisibilitySrcPackageButton(boolean scanSrcPackage);

    void setTitleSrcPackageButton(String srcPackage);

    void resetSrcLocationButton();

    void setEnableConfirmBtn(boolean enable);

    void setTitleProductButton(String productCode);

    void setTitleLotButton(String lot);

    void setAvailableQuantity(String content);

    void showInputLotDialog(String scannedName, Date expirationDate);

    /**
     * Takes an int, unlike setAvailableQuantity above, which takes text.
     */
    void resetAvailableQty(int id);

    boolean isIncrementByScanningLot();

    void incrementCount();

    /**
     * The float overload takes the amount to add; the overload above takes no amount.
     */
    void incrementCount(float qty);

    void setVisibilityLotButton(boolean visible);

    void setVisibilityDestPackageButton(boolean destPackage);

    void setTitleDestPackageButton(String destPackage);

    boolean isPackageEnabled();

    void setVisibilityOwnerButton(boolean visible);

    void setTitleOwnerButton(String ownerName);

    boolean isOwnerEnabled();

    void resetOwnerButton();

    void openHideKeyboard();

    Object applyDateTranslation(Date valueForContext, ErpFieldType type);

    String getString(int stringId);

    String getFormatString(int stringId, Object... args);

    void scannedMoreThanPlanned();

    void showToast(String message);

    void showWrongToast(int message);

    void showLoading();

        void hideLoading();

        boolean isDecimalNumPadEnabled();

    void setDecimalNumPadEnabled(boolean decimalNumPadEnabled);
}
