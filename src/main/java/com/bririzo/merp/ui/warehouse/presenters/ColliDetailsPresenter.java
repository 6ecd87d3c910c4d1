/*
 * Loads the collo rows whose FIELD_PACKAGE_ID equals the picking id given at construction, and
 * creates, updates or deletes single rows through the shared data service. loadColliDetails turns
 * each returned record into a PackagingDetails, sorts the list and hands it to the view before
 * running the caller's onSuccess. Every write runs onSuccess first; after a successful write it
 * reloads with a no-op onSuccess and the caller's onError, so the view is refreshed from the
 * server and never patched locally. The only state is the view and the picking id, both fixed at
 * construction.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the packaging.details rows (colli) linked to one stock picking. Every change
 * reloads the list, and the view always gets it sorted by id.
 */
public class ColliDetailsPresenter implements ColliDetailsContract.Presenter {

    private final ColliDetailsContract.View mView;
    /**
     * Used both as the filter value on load and as the link written into every new row, so loads
     * and saves stay on the same picking.
     */
    private final ErpId mStockPickingId;

    public ColliDetailsPresenter(ColliDetailsContract.View view, ErpId stockPickingId) {
        mView = view;
        mStockPickingId = stockPickingId;
    }

    @Override
    public void loadColliDetails(Runnable onSuccess, Runnable onError) {
        ErpService.getInstance().getDataService().loadData(PackagingDetails.MODEL,
                ErpRecord.fields(PackagingDetails.FIELDS), null,
                new Object[]{OEDomain.eq(PackagingDetails.FIELD_PACKAGE_ID, mStockPickingId)},
                ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // A null result gives an empty list, which is still sorted and sent, so
                        // the view is cleared rather than left unchanged.
                        List<PackagingDetails> details = new ArrayList<>();
                        if (response.getResult() != null) {
                            for (ErpRecord record : response.getResult().getRecords()) {
                                details.add(new PackagingDetails(record));
                            }
                        }
                        // Relies on PackagingDetails being Comparable; the order is whatever its
                        // compareTo defines.
                        Collections.sort(details);
                        mView.setColliDetails(details);
                        // onSuccess runs only after the view already holds the new list.
                        onSuccess.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String errorContent) {
                        super.onFailure(error, errorContent);
                        // On failure the view is not touched, so it keeps the list it had before.
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onError.run();
                    }
                });
    }

    /**
     * The new row is linked to this picking before it is created. Callbacks as in changeHandler.
     */
    @Override
    public void saveColliDetails(ErpRecord record, Runnable onSuccess, Runnable onError) {
        // Overwrites any link already in the caller's record; the caller's record object itself is
        // changed.
        record.put(PackagingDetails.FIELD_PACKAGE_ID, mStockPickingId);
        ErpService.getInstance().getDataService().createModel(record, PackagingDetails.MODEL, null,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        onSuccess.run();
                        // A failed reload reports through the same onError, so a successful create
                        // can still end with onError after onSuccess has run.
                        loadColliDetails(() -> {}, onError);
                    }

                    @Override
                    public void onFailure(Throwable error, String errorContent) {
                        super.onFailure(error, errorContent);
                        onSuccess.run();
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onSuccess.run();
                        onError.run();
                    }
                });
    }

    @Override
    public void updateColliDetails(ErpRecord record, Runnable onSuccess, Runnable onError) {
        // The row to change is taken from the record's own id, so the record must carry one.
        ErpService.getInstance().getDataService().updateModel(record, record.getId(), PackagingDetails.MODEL,
                changeHandler(onSuccess, onError));
    }

    @Override
    public void deleteColliDetails(ErpId id, Runnable onSuccess, Runnable onError) {
        ErpService.getInstance().getDataService().unlinkModel(id, PackagingDetails.MODEL,
                changeHandler(onSuccess, onError));
    }

    /**
     * For a change, onSuccess closes the caller's progress dialog, so it runs on failure too,
     * before onError; the list is reloaded after a successful change.
     */
    private JsonResponseHandler<ErpBooleanResponse> changeHandler(Runnable onSuccess, Runnable onError) {
        return new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
                // Worked case: the update succeeds and the reload fails, so onSuccess runs once,
                // then onError once; if both succeed, onError never runs.
                loadColliDetails(() -> {}, onError);
            }

            @Override
            public void onFailure(Throwable error, String errorContent) {
                super.onFailure(error, errorContent);
                onSuccess.run();
                onError.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onSuccess.run();
                onError.run();
            }
        };
    }
}
