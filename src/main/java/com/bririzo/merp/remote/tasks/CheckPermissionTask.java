/*
 * Decides in the background whether the session user holds one access right on one model, by
 * following the server's access chain. It reads the model's access_ids from ir.model, then the
 * group_id of those ir.model.access rows whose permission column is true, then the users of those
 * groups from res.groups. The answer is true only if the user is in at least one such group. Each
 * step reads what the previous handler collected right after that call returns, and any empty step
 * ends with false.
 */
package com.bririzo.merp.remote.tasks;

import android.os.AsyncTask;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CheckPermissionTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Column name to pass as the permission, checked with an equality test against the
     * ir.model.access rows.
     */
    public static final String PERMISSION_UNLINK = "perm_unlink";

    private final String mModel;
    private final String mPermission;

    public CheckPermissionTask(String model, String permission) {
        this.mModel = model;
        this.mPermission = permission;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        ErpSession session = ErpService.getInstance().getSession();
        // A missing session leaves the id null, and the emptiness check below then ends with
        // false.
        Integer userId = session == null ? null : session.getUserId();

        ErpId userIdErpId = ErpId.erpIdWithData(userId);
        if (ValueHelper.isEmpty(userIdErpId)) {
            return false;
        }

        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<ErpId> accessIds = new ArrayList<>();
        dataService.loadSearchData("ir.model", new HashSet<String>() {{
            add("access_ids");
        }}, null, OEDomain.create(OEDomain.eq("model", mModel)),
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // Only a single matching ir.model record is used. Zero or several matches leave
                // accessIds empty, and the task returns false.
                if (response.getResult().getLength() == 1) {
                    List<ErpId> accessIdList = response.getResult().getRecords()
                            .get(0).getToManyData("access_ids");

                    if (!ValueHelper.isEmpty(accessIdList)) {
                        accessIds.addAll(accessIdList);
                    }
                }
            }
        }, false);

        if (ValueHelper.isEmpty(accessIds)) {
            return false;
        }

        List<Object> groups = new ArrayList<>();
        // Keeps only the access rows that grant the permission and belong to the model. Rows with
        // no group_id are skipped, so they never count as granting.
        dataService.loadData("ir.model.access", new HashSet<String>() {{
            add("group_id");
        }}, null, OEDomain.and(OEDomain.eq(mPermission, "true"),
                OEDomain.in("id", accessIds.toArray())),
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                for (ErpRecord record : response.getResult().getRecords()) {
                    ErpIdPair erpIdPair = record.getErpIdPair("group_id");
                    if (erpIdPair != null) {
                        groups.add(erpIdPair.getKey());
                    }
                }
            }
        }, false);

        if (ValueHelper.isEmpty(groups)) {
            return false;
        }

        final List<ErpId> userGroups = new ArrayList<>();
        dataService.loadData("res.groups", new HashSet<String>() {{
            add("users");
        }}, null, OEDomain.create(OEDomain.in("id", groups.toArray())),
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        for (ErpRecord record : response.getResult().getRecords()) {
                            // Membership rests on ErpId equality between the group's users and the
                            // session user's id.
                            if (record.getToManyData("users").contains(userIdErpId)) {
                                userGroups.add(record.getId());
                            }
                        }
                    }
                }, false);

        if (userGroups.isEmpty()) {
            return false;
        }

        return true;
    }

}
