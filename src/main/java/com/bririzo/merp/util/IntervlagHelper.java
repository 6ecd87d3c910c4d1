/*
 * Lets the user set how many packages a stock picking has and saves that number on the server
 * before continuing. setNumberOfPackages shows the DialogUtil dialog. Confirming and cancelling
 * both save the value entered, then run the confirm action or the cancel action respectively.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockPicking;

public class IntervlagHelper {
	
	private StockPicking stockPicking;
	
	private Activity mActivity;

	public IntervlagHelper(Activity activity, StockPicking picking) {
		mActivity = activity;
		stockPicking = picking;
	}
	
	/**
	 * If the save fails, neither action runs, so nothing continues after a failed save.
	 */
	public void setNumberOfPackages(final Runnable originalAction, final Runnable cancelAction) {
        DialogUtil.setNumberOfPackages(mActivity, stockPicking, originalAction,
                value -> updateNumberOfPackages(originalAction, value),
                integer -> updateNumberOfPackages(cancelAction, integer));
    }
	
	/**
	 * The action runs only from onSuccess; the progress dialog is hidden when the request ends.
	 */
	private void updateNumberOfPackages(final Runnable action, int number) {
        // The record carries only number_of_packages, which is sent for the picking with this id.
        ErpRecord pickingRecord = new ErpRecord();
        pickingRecord.put("number_of_packages", number);
        // The progress dialog appears before the request and stays until onFinish.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpService.getInstance().getDataService()
                .updateModel(pickingRecord, stockPicking.getId(), "stock.picking",
                        new JsonResponseHandler<ErpBooleanResponse>() {
                            @Override
                            public void onSuccess(ErpBooleanResponse object) {
                                action.run();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DialogUtil.hideDialog(dialog);
                            }
                        }, true);
    }

}
