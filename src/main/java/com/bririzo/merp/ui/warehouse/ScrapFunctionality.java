/*
 * Scraps a quantity of a product from a source location by creating a record on the ERP server and
 * then confirming it, and reports the outcome to a Listener. Each constructor stores its inputs
 * and starts the flow at once: performAction checks the inputs, optionally asks the user to
 * confirm, then onChange picks one of two server paths depending on version checks. On the older
 * path an onchange call on stock.scrap supplies defaults and a stock.scrap record is created; on
 * VSaaS_19_2 and higher the scrap locations are loaded and a stock.move record is created instead.
 * Unless isV10, the new id is then passed to callActionToApprove, which may open the
 * insufficient-quantity wizard, where the user picks done or cancel. One ProgressDialog field is
 * shared across these asynchronous steps and is hidden when each path ends.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.ScrapOrder;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepositoryImpl;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.VibrationUtil;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Each instance runs one scrap flow, started from its constructor; the fields below hold the
 * inputs and the state the callbacks read later.
 */
public class ScrapFunctionality {

    /**
     * Button names sent to the server: ACTION_SCRAP is used on stock.move for VSaaS_19_2 and
     * higher, ACTION_VALIDATE on stock.scrap otherwise, and ACTION_DONE or ACTION_CANCEL on the
     * wizard record.
     */
    private static final String ACTION_SCRAP = "action_scrap";
    private static final String ACTION_VALIDATE = "action_validate";
    private static final String ACTION_DONE = "action_done";
    private static final String ACTION_CANCEL = "action_cancel";

    private Activity mActivity;
    private MediaPlayer mediaPlayer;
    private ProductVariant mProductData;
    private ErpRecord mSourceLocation;
    private ErpIdPair mLot;
    private ErpIdPair mPackage;
    private ErpIdPair mOwner;
    /**
     * Optional; when set it chooses the matching loaded scrap location and becomes the move's
     * location. The second constructor leaves it null.
     */
    private ErpId mScrapLocation;
    private ErpId mCompany;
    private String mOrigin;
    /**
     * Set only by the second constructor and carried into every ScrapLine built from this
     * instance.
     */
    private ErpId pickingId;

    /**
     * Zero is rejected by performAction with wrong-scan feedback; any other value, negative
     * included, is sent as is.
     */
    private float qty;
    /**
     * Built either from the onchange result or in loadScrapMoveDefaults before any record is
     * created; whether it holds a scrap location decides which success message and which "to"
     * value are used.
     */
    private ScrapOrder scrapOrder;
    private boolean isSoundMode = false;
    private boolean isVibrationMode = false;
    private boolean mShowSnackbarOnFinish = true;
    /**
     * Shared by all steps so each callback can update or hide the same progress dialog; some steps
     * assign a new one.
     */
    private ProgressDialog dialog;
    private Listener mListener;

    /**
     * Full form: performAction false skips the confirmation dialog and goes straight to the server
     * calls, and withSnackbar controls the success message.
     */
    public ScrapFunctionality(Activity mActivity,
                              ProductVariant mProductData,
                              ErpRecord sourceLocation,
                              float qty,
                              ErpIdPair lot,
                              ErpIdPair owner,
                              ErpIdPair packageId,
                              ErpId scrapLocation,
                              ErpId company,
                              String origin,
                              boolean performAction,
                              boolean withSnackbar,
                              Listener listener) {
        init(mActivity,
                mProductData,
                sourceLocation,
                qty,
                lot,
                owner,
                packageId,
                scrapLocation,
                company,
                origin,
                performAction,
                withSnackbar,
                listener);
    }

    /**
     * Short form with no scrap location, company or origin; it always asks for confirmation and
     * always shows the success snackbar.
     */
    public ScrapFunctionality(Activity mActivity,
                              ProductVariant mProductData,
                              ErpRecord sourceLocation,
                              float qty,
                              ErpIdPair lot,
                              ErpIdPair owner,
                              ErpIdPair packageId,
                              ErpId pickingId,
                              Listener listener) {
        // Assigned before init because init starts the flow, and every request built afterwards
        // reads pickingId through scrapLine.
        this.pickingId = pickingId;
        init(mActivity,
                mProductData,
                sourceLocation,
                qty,
                lot,
                owner,
                packageId,
                null,
                null,
                null,
                true,
                true,
                listener);
    }

    /**
     * Stores the inputs and reads the feedback preferences before calling performAction, so they
     * are in place when the checks run.
     */
    private void init(Activity mActivity,
                      ProductVariant mProductData,
                      ErpRecord sourceLocation,
                      float qty,
                      ErpIdPair lot,
                      ErpIdPair owner,
                      ErpIdPair packageId,
                      ErpId scrapLocation,
                      ErpId company,
                      String origin,
                      boolean performAction,
                      boolean withSnackbar,
                      Listener listener) {

        this.mActivity = mActivity;

        this.mProductData = mProductData;
        this.mSourceLocation = sourceLocation;
        this.qty = qty;
        this.mLot = lot;
        this.mPackage = packageId;
        this.mOwner = owner;
        this.mScrapLocation = scrapLocation;
        this.mCompany = company;
        this.mOrigin = origin;
        this.mListener = listener;

        // Read before performAction runs because the zero-quantity branch calls wrongScan, which
        // depends on these two flags.
        SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        isSoundMode = sharePref.getBoolean("activate_sound", false);
        isVibrationMode = sharePref.getBoolean("activate_vibration", false);
        mShowSnackbarOnFinish = withSnackbar;

        performAction(performAction);
    }

    /**
     * Checks run in a fixed order (product, source location, lot for tracked products, quantity);
     * the first one that fails shows a snackbar and stops with no server call and no listener
     * call.
     */
    public void performAction(boolean performAction) {
        if (mProductData == null) {
            showSnackbar(R.string.select_product);
            return;
        }

        if (mSourceLocation == null) {
            showSnackbar(R.string.select_location);
            return;
        }

        // A lot is required only for tracked products; owner and package are always optional.
        if (mProductData.isProductTracking()) {
            if (ValueHelper.isEmpty(mLot)) {
                showSnackbar(R.string.select_lot_sn);
                return;
            }
        }

        if (qty == 0) {
            wrongScan();
            showSnackbar(R.string.please_input_correct_qty);
        } else {
            // Stays an empty string when the product has no unit, so the confirmation message
            // still gets a value for the unit format argument.
            String uomValue = "";
            if (mProductData.getUnitOfMeasure() != null) {
                uomValue = mProductData.getUnitOfMeasure().getValue();
            }

            if (performAction) {
                DialogUtil.confirmDialog(mActivity).setTitle(R.string.transfer_product_to_Scrap)
                        .setMessage(getString(R.string.transfer_product_to_Scrap_mess, qty, uomValue, mProductData.getDisplayName()))
                        .setOkAction(this::onChange)
                        .show();
            } else {
                onChange();
            }
        }
    }

    /**
     * Shows the progress dialog that the later steps reuse, then chooses a path by server version.
     */
    private void onChange() {
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        // VSaaS_19_2 and higher skip the onchange call and create a stock.move from the loaded
        // scrap locations instead.
        if (ErpService.getInstance().isVSaaS_19_2_AndHigher()) {
            loadScrapMoveDefaults();
            return;
        }

        ErpRecord scrapOrderRecord = new ErpRecord();

        // Only non-empty inputs go into the onchange record, so the server fills the rest with its
        // own defaults.
        if (!ValueHelper.isEmpty(mScrapLocation)) {
            scrapOrderRecord.put("scrap_location_id", mScrapLocation);
        }

        if (!ValueHelper.isEmpty(mCompany)) {
            scrapOrderRecord.put("company_id", mCompany);
        }

        if (!ValueHelper.isEmpty(mOrigin)) {
            scrapOrderRecord.put("origin", mOrigin);
        }

        // onchange spec for the scrap order fields
        HashMap<String, String> changedMap = new HashMap<>();
        changedMap.put("scrap_location_id", "");
        changedMap.put("company_id", "1");
        changedMap.put("origin", "");

        // This path relies on the data service being an ErpV8DataService, since
        // callOnChangeFunction is reached through that type.
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        String modelName = "stock.scrap";
        dataService.callOnChangeFunction(modelName,
                scrapOrderRecord,
                new HashMap<>(),
                changedMap,
                new HashMap<>(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        // Starts from an empty ScrapOrder so scrapOrder is never null later, even
                        // when the onchange returns no values; it is replaced only when the values
                        // are non-empty.
                        scrapOrder = new ScrapOrder(new ErpRecord());
                        if (response.result.getValue() != null && !response.result.getValue().isEmpty()) {
                            HashMap<String, Object> map = response.result.getValue();
                            scrapOrder = new ScrapOrder(new ErpRecord(map));
                        }
                        // The progress dialog stays open here; createScrapOrderRequest updates its
                        // message instead of opening a new one.
                        createScrapOrder();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Failures of the onchange call hide the dialog without an error snackbar
                        // and without notifying the listener.
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        DialogUtil.hideDialog(dialog);
                    }
                });

    }

    /**
     * Company falls back to the session's company when none was given, and the scrap locations are
     * loaded for that company.
     */
    private void loadScrapMoveDefaults() {
        ErpId companyId = !ValueHelper.isEmpty(mCompany)
                ? mCompany
                : ErpId.erpIdWithData(ErpService.getInstance().getSession().getCompanyId());
        // The second callback fills result and the third callback reads it, so location selection
        // happens only after loading ends.
        List<ErpRecord> result = new ArrayList<>();
        new InstantInventoryRepositoryImpl().loadScrapLocations(
                companyId,
                result::addAll,
                () -> {
                    ErpRecord defaultLocation = null;
                    // With no mScrapLocation the first loaded record is taken; otherwise the
                    // record whose id equals it. Example: records [A, B] with mScrapLocation equal
                    // to B's id give B; with no match, defaultLocation stays null.
                    for (ErpRecord record : result) {
                        if (ValueHelper.isEmpty(mScrapLocation) || mScrapLocation.equals(record.getId())) {
                            defaultLocation = record;
                            break;
                        }
                    }
                    ErpId locationId = null;
                    scrapOrder = new ScrapOrder(new ErpRecord());
                    if (defaultLocation != null) {
                        ErpIdPair scrapLocation = new ErpIdPair(defaultLocation.getId(), defaultLocation.getDisplayName());
                        scrapOrder.put("scrap_location_id", scrapLocation);
                    }
                    // mScrapLocation wins even when no loaded record matched it; then scrapOrder
                    // has no scrap_location_id and the success message uses the short form without
                    // a destination.
                    if (!ValueHelper.isEmpty(mScrapLocation)) {
                        locationId = mScrapLocation;
                    } else if (defaultLocation != null) {
                        locationId = defaultLocation.getId();
                    }
                    // With neither a given nor a loaded location no record is created; the error
                    // snackbar is shown and the listener is not called.
                    if (locationId == null) {
                        finishError();
                        return;
                    }
                    createScrapOrderRequest(createScrapMoveModel(locationId), "stock.move");
                }
        );
    }

    /**
     * Older path: builds the stock.scrap values from the onchange defaults and the scrap line,
     * then creates the record.
     */
    private void createScrapOrder() {
        String modelName = "stock.scrap";
        ErpRecord scrapModel = createModel();
        createScrapOrderRequest(scrapModel, modelName);
    }

    private ErpRecord createModel() {
        // Only when isV13Only is mScrapLocation passed as the default scrap location; on other
        // versions null is passed.
        ErpId defaultScrapLocation = ErpService.getInstance().isV13Only() ? mScrapLocation : null;
        return ScrapPayloads.scrapOrderValues(scrapOrder, scrapLine(), defaultScrapLocation);
    }

    /**
     * The product's display name is sent as the move name only when FieldsProvider reports a name
     * field on stock.move; otherwise null is passed.
     */
    private ErpRecord createScrapMoveModel(@NonNull ErpId locationId) {
        boolean isShouldSendName = FieldsProvider.getInstance().isContainsField("stock.move", "name");
        String name = isShouldSendName ? mProductData.getDisplayName() : null;
        return ScrapPayloads.scrapMoveValues(new ScrapMoveValues(
                scrapLine(),
                locationId,
                mCompany,
                mOrigin,
                name,
                StockMove.getProductUomField(),
                PackOperation.getProductUomField()));
    }

    /**
     * Gathers the line values shared by every payload; unit, lot, package and owner keys become
     * null when absent. mSourceLocation is non-null here because performAction checked it before
     * any request.
     */
    private ScrapLine scrapLine() {
        return new ScrapLine(
                mProductData.getId(),
                mProductData.getUnitOfMeasure() != null ? mProductData.getUnitOfMeasure().getKey() : null,
                qty,
                mSourceLocation.getId(),
                mLot != null ? mLot.getKey() : null,
                mPackage != null ? mPackage.getKey() : null,
                mOwner != null ? mOwner.getKey() : null,
                pickingId);
    }

    private String getString(int resId) {
        return mActivity.getString(resId);
    }

    private String getString(int resId, Object... formatArgs) {
        return mActivity.getString(resId, formatArgs);
    }

    /**
     * Reuses the shared dialog when one is open, so the user sees one progress indicator across
     * the chained calls.
     */
    private void createScrapOrderRequest(ErpRecord erpRecord,
                                         String modelName) {
        if (dialog != null) {
            DialogUtil.setMessage(dialog, getString(R.string.progress_loading));
        } else {
            dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        }

        ErpService.getInstance().getDataService().createModel(erpRecord,
                modelName,
                null,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        // On isV10 creating the record ends the flow with no confirm action; the
                        // listener gets product and source, and "to" only when scrapOrder holds a
                        // scrap location.
                        if (ErpService.getInstance().isV10()) {
                            DialogUtil.hideDialog(dialog);
                            ErpIdPair product = null;
                            ErpIdPair from = null;
                            ErpIdPair to = null;
                            if (scrapOrder.getScrapLocation() != null) {
                                product = new ErpIdPair(mProductData.getId(), mProductData.getName());
                                from = new ErpIdPair(mSourceLocation.getId(), mSourceLocation.getName());
                                to = scrapOrder.getScrapLocation();
                                if (mShowSnackbarOnFinish) {
                                    showSnackbar(getString(R.string.product_moved_to_scrap, mProductData.getName(), mSourceLocation.getName(), scrapOrder.getScrapLocation().getValue()));
                                }
                            } else {
                                // Display name is preferred over name, falling back only when the
                                // display name is null.
                                String productName = mProductData.getDisplayName() != null
                                        ? mProductData.getDisplayName()
                                        : mProductData.getName();
                                product = new ErpIdPair(mProductData.getId(), productName);
                                from = new ErpIdPair(mSourceLocation.getId(), mSourceLocation.getName());
                                if (mShowSnackbarOnFinish) {
                                    showSnackbar(getString(R.string.product_moved_to_scrap_min, productName, mSourceLocation.getName()));
                                }
                            }
                            mListener.onFinish(true, product, from, to);
                        } else {
                            // Other versions confirm the new record; the dialog is handed over so
                            // that step can hide it.
                            callActionToApprove(dialog, response.getResult());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        finishError();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        finishError();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        finishError();
                    }
                },
                true);
    }

    /**
     * Chooses model and button by version, calls it on the created id, and turns the result into a
     * snackbar and a listener call; a window action in the result means the server did not simply
     * confirm the scrap.
     */
    public void callActionToApprove(ProgressDialog dialog, ErpId id) {

        String modelName = "stock.scrap";
        String action = ACTION_VALIDATE;
        if (ErpService.getInstance().isVSaaS_19_2_AndHigher()) {
            modelName = "stock.move";
            action = ACTION_SCRAP;
        }
        WarehouseService.shared().callAction(modelName, id, action, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> baseActionErpGenericResponse) {
                DialogUtil.hideDialog(dialog);
                ErpIdPair product = null;
                ErpIdPair from = null;
                ErpIdPair to = null;
                // The insufficient-quantity wizard goes to askWarning and returns before the
                // listener runs; any other window action shows an error snackbar, and for products
                // without serial tracking the listener then still runs with null product, from and
                // to.
                if (baseActionErpGenericResponse.result instanceof WindowAction) {
                    WindowAction action = (WindowAction) baseActionErpGenericResponse.result;
                    if (((WindowAction) baseActionErpGenericResponse.result).getType().equals("ir.actions.act_window")
                            && "stock.warn.insufficient.qty.scrap".equals(action.getResourceModel())) {
                        askWarning(action, id);

                        return;
                    } else {
                        showSnackbar(R.string.scrap_validate_error);
                    }
                } else {
                    if (scrapOrder.getScrapLocation() != null) {
                        product = new ErpIdPair(mProductData.getId(), mProductData.getName());
                        from = new ErpIdPair(mSourceLocation.getId(), mSourceLocation.getName());
                        to = scrapOrder.getScrapLocation();
                        // Serial-tracked products always get the snackbar, and their listener call
                        // moves into it: it runs once, with null values, on OK or on timeout.
                        // Example: serial tracking with withSnackbar false still shows the
                        // snackbar.
                        if (mProductData.isSerialTracking() || mShowSnackbarOnFinish) {
                            showSnackbar(getString(R.string.product_moved_to_scrap, mProductData.getName(), mSourceLocation.getName(), scrapOrder.getScrapLocation().getValue()),
                                    mProductData.isSerialTracking() ?
                                            () -> mListener.onFinish(true, null, null, null) : null);
                        }
                    } else {
                        String productName = mProductData.getDisplayName() != null
                                ? mProductData.getDisplayName()
                                : mProductData.getName();
                        product = new ErpIdPair(mProductData.getId(), productName);
                        from = new ErpIdPair(mSourceLocation.getId(), mSourceLocation.getName());
                        if (mProductData.isSerialTracking() || mShowSnackbarOnFinish) {
                            showSnackbar(getString(R.string.product_moved_to_scrap_min, productName, mSourceLocation.getName()),
                                    mProductData.isSerialTracking() ?
                                            () -> mListener.onFinish(true, null, null, null) : null);
                        }
                    }
                }
                // Products without serial tracking notify the listener here, directly and with the
                // collected values.
                if (!mProductData.isSerialTracking()) {
                    mListener.onFinish(true, product, from, to);
                }
            }

            // Hides the dialog after any outcome; failures of this call show no error snackbar and
            // do not notify the listener.
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Both choices create the wizard record; confirm then presses ACTION_DONE and the negative
     * button presses ACTION_CANCEL.
     */
    private void askWarning(WindowAction action, ErpId id) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.scrap_available_error_title)
                .setMessage(getString(R.string.scrap_available_error, mSourceLocation.getName(), ValueHelper.floatToString(qty)))
                .setOkAction(R.string.confirm, () -> createWarningScrapOrderRequest(id, action, ACTION_DONE))
                .setNegativeAction(() -> createWarningScrapOrderRequest(id, action, ACTION_CANCEL))
                .show();
    }

    /**
     * Opens a new progress dialog and stores it in the shared field, since the earlier one was
     * hidden before the warning appeared.
     */
    private void createWarningScrapOrderRequest(ErpId id, WindowAction action, String actionName) {
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpDataService dataService = ErpService.getInstance().getDataService();
        // The wizard's values travel as context built from the scrap line, the unit's name, the
        // created id and the version flag, so the record itself is sent empty.
        Map<String, Object> erpRecord = ScrapPayloads.insufficientQtyContext(
                scrapLine(),
                mProductData.getUnitOfMeasure() != null ? mProductData.getUnitOfMeasure().getValue() : null,
                id,
                ErpService.getInstance().isVSaaS_19_2_AndHigher());
        dataService.createModel(new ErpRecord(),
                "stock.warn.insufficient.qty.scrap",
                erpRecord,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse erpNewRecordResponse) {
                        // Without a wizard id there is nothing to press; an error snackbar is
                        // shown and the listener is not called.
                        if (erpNewRecordResponse != null && erpNewRecordResponse.getResult() != null) {
                            actionConfirmWindowAction(action, actionName, erpNewRecordResponse.getResult());
                        } else {
                            showSnackbar(R.string.scrap_validate_error);
                            DialogUtil.hideDialog(dialog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        finishError();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        finishError();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        finishError();
                    }
                },
                true);
    }

    /**
     * Presses the chosen button on the wizard's model; the listener reports success only for
     * ACTION_DONE, so cancelling reports false with no product or locations.
     */
    private void actionConfirmWindowAction(WindowAction action, String actionName, ErpId id) {
        if (dialog != null) {
            dialog.setMessage(getString(R.string.validate_scrap));
        }
        ErpDataService dataService = ErpService.getInstance().getDataService();
        String resourceModel = action.getResourceModel();
        dataService.callButton(resourceModel, Collections.singleton(id), actionName, null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> baseActionErpGenericResponse) {
                        mListener.onFinish(actionName.equals(ACTION_DONE), null, null, null);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Shared error exit for the create steps: shows a generic error and hides the dialog, but
     * never calls the listener.
     */
    private void finishError() {
        showSnackbar(R.string.toast_error);
        DialogUtil.hideDialog(dialog);
    }

    /**
     * Each kind of feedback is gated by its own preference. A new MediaPlayer is created on every
     * sound and released when playback completes.
     */
    public void wrongScan() {
        if (isVibrationMode) {
            VibrationUtil.wrongBarcodeVibration(mActivity);
        }
        if (isSoundMode) {
            mediaPlayer = MediaPlayer.create(mActivity, R.raw.wrong_scan);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    /**
     * Resolves the string resource and shows it with the plain OK action.
     */
    public void showSnackbar(int resId) {
        showSnackbar(getString(resId));
    }

    /**
     * LENGTH_INDEFINITE is overridden by setDuration(5000), so the snackbar disappears after five
     * seconds; its OK action only writes a debug log.
     */
    public void showSnackbar(String message) {
        Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000)
                .setTextColor(Color.WHITE)
                .setAction(R.string.ok, v -> Logger.d("mERP", "ok action on confirm"))
                .show();
    }

    /**
     * A non-null action runs either when OK is tapped or when the snackbar times out. Tapping OK
     * dismisses with the action event, not the timeout event, so the action runs once; a swipe or
     * a replacement by another snackbar skips it.
     */
    public void showSnackbar(String message, Runnable action) {
        Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000)
                .setTextColor(Color.WHITE)
                .setAction(R.string.ok, action != null ? v -> action.run() : v -> Logger.d("mERP", "ok action on confirm"))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (event == DISMISS_EVENT_TIMEOUT && action != null) {
                            action.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Receives the outcome; product, from and to may be null, and the serial-tracked and wizard
     * paths pass all three as null.
     */
    public interface Listener {
        void onFinish(boolean isSuccess, ErpIdPair product, ErpIdPair from, ErpIdPair to);
    }

}
