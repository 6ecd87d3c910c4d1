/*
 * Lets a warehouse user pick a source location and a destination location, by barcode scan or by
 * manual search, and send a transfer request to the ERP service. Scans and manual searches both
 * end in applySrcLocation or applyDestLocation. These store a StockLocation and call updateScreen,
 * which recomputes titles and button states. The destination button opens only after the source is
 * a handling unit, and onScan reads that state to decide which search profile a scan uses. A
 * successful transfer clears both locations through onCancel.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;

import java.util.Collections;

public class HandlingUnitsFragment extends BaseScannerFragment {
    private ScanButtonLocationView mSrcLocationBtn;
    private ScanButtonLocationView mDestLocButton;
    private Button mPrintBtn;
    private Button mMoveBtn;

    /**
     * Both locations stay null until chosen, and onCancel sets them back to null.
     */
    private StockLocation mSrcLocation;
    private StockLocation mDestLocation;
    private ErpDataService mService;

    /**
     * Kept so that a new click can cancel the previous toast before the next one is shown.
     */
    private Toast toast;
    /**
     * Counts print button clicks since the fragment was created and picks the toast message;
     * nothing resets it.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data service is fetched once here and reused by the move and print requests.
        mService = ErpService.getInstance().getDataService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_handling_units,container,false);
        initButtons(view);
        return view;
    }

    /**
     * Manual searches feed the same apply methods that scans use. The destination button starts
     * disabled until updateScreen sees a handling-unit source.
     */
    private void initButtons(View view){
        mMoveBtn = view.findViewById(R.id.move_btn);
        mMoveBtn.setOnClickListener(view1 -> onClickMoveButton());
        mPrintBtn = view.findViewById(R.id.print_btn);
        mPrintBtn.setOnClickListener(view1 -> onClickPrintButton());

        mSrcLocationBtn = view.findViewById(R.id.btn_source_location);
        mSrcLocationBtn.setSearchProfile(mSourceProfile);
        mSrcLocationBtn.setManualSearchListener(this::applySrcLocation);
        mSrcLocationBtn.setSoftListener(this);
        mSrcLocationBtn.setVisibilityPackage(false);

        mDestLocButton = view.findViewById(R.id.btn_destination_location);
        mDestLocButton.setSearchProfile(mDestinationProfile);
        mDestLocButton.setManualSearchListener(this::applyDestLocation);
        mDestLocButton.setSoftListener(this);
        mDestLocButton.setEnabled(false);
        mDestLocButton.setVisibilityPackage(false);
    }

    /**
     * Sends a handling.unit.transfer record holding both location ids. Both locations must already
     * be set because their ids are read directly, and updateScreen enables this button only when
     * the source is a handling unit and a destination exists.
     */
    private void onClickMoveButton() {
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_check_settings, mActivity);
        ErpRecord record = new ErpRecord();
        record.put("handling_unit_location_id", mSrcLocation.getId());
        record.put("dest_location_id", mDestLocation.getId());
        mService.createModel(record, "handling.unit.transfer", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                // A successful transfer clears both selections, so the next source can be chosen
                // from the start.
                HandlingUnitsFragment.this.onCancel();
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog that was opened before the request.
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    /**
     * Shows a message chosen by the click count instead of printing. Counts 0 to 2 give the first
     * message, 3 gives the second, and 4 and 5 give the third. Counts 6 to 999 show a countdown,
     * so count 6 shows 994 clicks, and 1000 or more gives the last message.
     */
    private void onClickPrintButton() {
            final int REG_CNT = 2;
            final int NOT_SUCH = 4;
            final int STILL_NO = 6;
            final int END = 1000;
        if (toast != null){
            toast.cancel();
        }
        if (count <= REG_CNT){
            toast = Toast.makeText(mActivity, "It's not supported", Toast.LENGTH_SHORT);
        }
        else if(count < NOT_SUCH){
            toast = Toast.makeText(mActivity, "It's not supported yet", Toast.LENGTH_SHORT);
        }
        else if(count < STILL_NO){
            toast = Toast.makeText(mActivity, "Still no", Toast.LENGTH_SHORT);
        }
        else if(count < END){
            toast = Toast.makeText(mActivity, "This function will be available after " + (END - count) + " clicks", Toast.LENGTH_SHORT);
        }
        else{
            toast = Toast.makeText(mActivity, "Ok, you are win but it still not supported ", Toast.LENGTH_SHORT);
        }
        toast.show();
        // Incremented after the toast is chosen, so the first click is evaluated with count 0.
        count++;
    }

    /**
     * Package-private so that PrintResponseHandler can call it. It invokes the print_location
     * button of handling.unit.location on a one-element id set and does nothing with the response.
     */
    final void print(ErpId id) {
        mService.callButton("handling.unit.location", Collections.singleton(id), "print_location", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                    }
                });

    }

    private void applySrcLocation(ErpRecord record){
        mSrcLocation = new StockLocation(record);
        updateScreen();
    }

    private void applyDestLocation(ErpRecord record){
        mDestLocation = new StockLocation(record);
        updateScreen();
    }

    /**
     * Recomputes everything from the two location fields, and a null location resets its button. A
     * handling-unit source locks the source button, opens the destination button, relabels print
     * as Reprint and enables move once a destination exists. Any other source keeps the
     * destination button closed.
     */
    private void updateScreen(){
        if(mSrcLocation != null){
            mSrcLocationBtn.setTitle(mSrcLocation.getDisplayName());
        }else{
            mSrcLocationBtn.reset();
        }
        if(mDestLocation != null){
            mDestLocButton.setTitle(mDestLocation.getDisplayName());
        }else{
            mDestLocButton.reset();
        }

        if(mSrcLocation != null && mSrcLocation.isHandlingUnit()){
            mSrcLocationBtn.setEnabled(false);
            mPrintBtn.setEnabled(false);
            mDestLocButton.setEnabled(true);
            mMoveBtn.setEnabled(mDestLocation != null);
            mPrintBtn.setEnabled(true);
            mPrintBtn.setText("Reprint");

        }else{
            mDestLocButton.setEnabled(false);
            mPrintBtn.setText(R.string.toolbar_group_print);
            mPrintBtn.setEnabled(true);
        }
    }

    /**
     * Returns the screen to its starting state; move and print stay disabled until updateScreen
     * runs again.
     */
    private void onCancel(){
        mSrcLocation = null;
        mDestLocation = null;
        mSrcLocationBtn.reset();
        mDestLocButton.reset();
        mMoveBtn.setEnabled(false);
        mPrintBtn.setEnabled(false);
        mDestLocButton.setEnabled(false);
    }

    /**
     * Picks the profile from the current state before the base class handles the code. With no
     * source the scan goes to the source profile, and with an open destination button it goes to
     * the destination profile. Otherwise the scan replaces the source.
     */
    @Override
    public void onScan(String code) {
        if(mSrcLocation == null){
            setSearchProfile(mSourceProfile);
        }else if(mDestLocButton.isEnabled()){
            setSearchProfile(mDestinationProfile);
        }else{
            setSearchProfile(mSourceProfile);
        }
        super.onScan(code);
    }

    @Override
    protected void processScanResult(String code, int profileId, ErpRecord record) {
        // When nothing matches, the barcode appears in a wrong-scan message and both locations
        // stay unchanged.
        if(record == null){
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
            return;
        }
        // 11 is the source profile, 12 the destination profile
        switch (profileId){
            // Profile ids other than these two fall through and change nothing.
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySrcLocation(record);
                break;
            case REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestLocation(record);
                break;
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }
}
