/*
 * Defines the contract for a transfer screen that shows many ErpRecord lines as a list of cards.
 * The driver changes quantities through methods keyed by product ErpId or by StockProductionLot,
 * and each returns the changed ErpRecord, so a result can be used without another lookup. Floating
 * action button handlers, card confirmation checks and highlight calls, and sound or vibration
 * setting queries make up the rest. Snackbars take a duration in seconds, and choice dialogs
 * answer through Consumer or Runnable callbacks.
 */
package com.bririzo.merp.ui.warehouse;

import android.view.View;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;

import java.util.ArrayList;
import java.util.List;

public interface InternalTransferViewMultiple {
    String getString(int resId);

    /**
     * seconds is an int count of how long the bar is to stay.
     */
    void showSnackBar(String message, int seconds);

    void showToast(String message);
    void showToastLong(String message);

    void setSubtitle(String picking);

    void showFABMenu();
    void closeFABMenu();

    void onClickLotOrSerialFab();

    void onClickAddNewLotSnFab();

    void onClickSrcPackageFab();

    void onClickProductFab();

    void onClickOwnerFab();


    /**
     * A final modifier on a parameter of an interface method binds no implementation; it only
     * affects the parameter inside a method body.
     */
    void addDestinationPackage(final StockQuantPackage destinationPackage);

    void updateScreenData();

    List<ErpRecord> getRecords();

    void onClickLocationFab(final List<ErpIdPair> locations);

    void clearList();

    void transferToSettingsScreen();

    void expectedBarcodeScan(boolean isFastScan, boolean isEnableContinueReading);

    void expectedBarcodeScan();

    String getFormatString(int resId, Object... args);

    void buildConfirmDialog(String title, String message, String confirmButtonName, Runnable actionConfirm);

    void buildConfirmDialog(String title, String message, String confirmButtonName, Runnable actionConfirm, int negativeButtonName, Runnable actionNegative);

    void updateProductList(ErpRecord records);

    void hideLoading();

    void showLoading();

    boolean isIncrementByScanningLot();

    boolean isSoundMode();

    boolean isVibrationMode();

    void showWrongToast(String message);

    void showWrongToast(int stringId);

    /**
     * This overload takes an explicit increment value; the one-argument incrementCount(productId)
     * below does not.
     */
    ErpRecord incrementCount(ErpId productId, float incrementValue);

    ErpRecord incrementCountByLot(StockProductionLot lot);

    /**
     * Lot-keyed counterpart of incrementCount, with and without an explicit increment.
     */
    ErpRecord incrementCountByLot(StockProductionLot lot, float incrementValue);

    float getQuantity(ErpId productId);

    ErpRecord incrementCount(ErpId productId);

    boolean isTheSameProductInTheList(ErpRecord productRecord);

    /**
     * setQuantity takes an absolute quantity, while updateQuantity also takes a lot name; both
     * return the changed record.
     */
    ErpRecord setQuantity(ErpId productId, float quantity);

    ErpRecord updateQuantity(ErpId productId, float quantity, String lotName);

    void showCreatePackageDialog(String stringedValue, Consumer<String > listener);

    boolean isScannedMoreThanPlannedSoundMode();

    boolean isScannedMoreThanPlannedVibrationMode();

    void notifyItemChanged(int position);

    /**
     * Product and total availability are separate floats, and a tracking flag goes with them.
     */
    void setAvailableQuantity(float productAvailability, float totalAvailability, boolean tracking);

    /**
     * Packages arrive as a plain Object array; picking an existing one goes to selectCallback as a
     * StockQuantPackage, while a new name goes to newCallback as a String.
     */
    void chooseDestinationPackage(Object[] packages, Consumer<StockQuantPackage> selectCallback, Consumer<String> newCallback);

    String getFieldToBeConfirmed();

    void onItemClick(ErpRecord item);

    /**
     * Card confirmation state is read back through boolean queries such as this one and
     * isFirstCardLotConfirmed.
     */
    boolean isPreviousCardConfirmed();

    void highlightIncorrectCard(ErpRecord card);

    void highlightIncorrectCards(ArrayList<ErpRecord> cards);

    /**
     * Besides the message and duration, it takes a click listener and an int resource id for the
     * action label.
     */
    void showWrongSnackbar(String message, int seconds, View.OnClickListener listener, int stringId);

    boolean isFirstCardLotConfirmed();

    void openDestinationLocationDialog();

    /**
     * Returns a boolean, so the caller can tell whether the product's card was moved.
     */
    boolean moveItemOnTop(ErpId productId);

    void onBackPress();

    void scannedMoreThanPlanned();

    void askForReviewGP();

    void showChooseRecordDialog(List<String> moveList, int selectedIndex, Consumer<Integer> itemClickCallback, Runnable cancelCallback);

    /**
     * Java treats showWrongSnackBar and showWrongSnackbar as two distinct methods, because names
     * are case-sensitive.
     */
    void showWrongSnackBar(String message, int seconds);

    void showWrongIndefiniteSnackbar(String message);

    void deleteItem();
}
