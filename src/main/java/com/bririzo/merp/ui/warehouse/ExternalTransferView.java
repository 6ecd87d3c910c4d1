/*
 * Declares what the external transfer screen offers to the code that drives it. It covers loading
 * text and start-screen state, enabling of the confirm, validate and add-product controls, toasts
 * and snackbars, and list updates of draft move lines. A set of dialogs returns its results
 * through callbacks. Text is looked up by int id through getString and getFormatString.
 */
package com.bririzo.merp.ui.warehouse;

import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.adapters.ExternalLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;

import java.util.Date;
import java.util.List;

public interface ExternalTransferView {

    void onBack();

    void showLoading();

    void hideLoading();

    void event(String event);

    void showWrongToast(String message);

    void showToast(String message);

    void showToastPositive(String message);

    void setTextLoading(String message);

    void setDetailsText(String message);

    /**
     * Overloads taking an int id sit beside String ones here and for toasts, so callers may pass
     * either form.
     */
    void setTextLoading(int res);

    void setStartScreenVisibility(boolean visibility);

    void setConfirmEnabled(boolean enable);

    void setTypeButtonVisibility(boolean visible);

    void setAddProductVisibility(boolean visible);

    void setSubTitle(String subTitle);

    void setSourceDocument(String data);

    void transferToSettingsScreen();

    void showToastPositive(int res);

    void setStartText(int res);

    String getString(int res);

    String getFormatString(int formatId, Object... arg);

    void setProductQty(ExternalLineRecyclerAdapter.DraftMoveLine draftMoveLine);

    void invalidateOptionsMenu();

    void showWrongToast(int res);

    void showToast(int res);

    /**
     * The count is a float, so it can hold fractional totals.
     */
    float getItemsCount();

    void expectedBarcodeScan();

    void createSerialDialog(String message, Consumer<String> listener, String data);

    /**
     * Two variants: one passes an existing Date to the dialog, the other a Runnable; both report a
     * string and a Date through listener.
     */
    void createSerialDialogOdoo14AndHigher(ProductVariant product, BiConsumer<String, Date> listener, String message, Date exp);
    void createSerialDialogOdoo14AndHigher(ProductVariant product, BiConsumer<String, Date> listener, String message, Runnable runnable);

    boolean isIncrementByScanningLot();

    void updateList();

    void updateList(List<ExternalLineRecyclerAdapter.DraftMoveLine> data);

    void showChoosePickingTypeDialog(Object[] code, Consumer<ErpIdPair> callback);

    void showSnackBar(String message, int duration);

    void showChooseSourceDocumentDialog();

    /**
     * Besides returning the chosen index through callback, this dialog takes a position and a
     * cancel Runnable.
     */
    void showChooseRecordDialog(List<String> data, int position, Consumer<Integer> callback, Runnable cancel);

    void setValidateVisibility(boolean visible);

    void showConfirmDialog(int message, int res, Runnable positive, Runnable negative);
    void showConfirmDialog(int message, String data, Runnable positive);
    void showChoosePartnerDialog();
    void showSetDateDialog(Date date, Consumer<Date> callBack);
    void showLotSerialDialog(ExternalLineRecyclerAdapter.DraftMoveLine draftMoveLine);
    void showBottomSheetList(List<String> data, Consumer<Integer> callback);
    void hideShadowView();
}
