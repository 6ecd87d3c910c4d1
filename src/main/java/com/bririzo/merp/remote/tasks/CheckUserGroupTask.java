/*
 * Checks in the background which of the given group names the session user belongs to, producing a
 * map from group name to true or false. On V15+ servers, when no modules are given or
 * ir.model.data can't be read, the answers come from saved preferences or from one
 * WarehouseService call per group. Otherwise, ir.model.data resolves the names to res.groups ids
 * within the modules, and res.groups supplies the member lists. Network failures in any handler
 * set mConnectionFailed, which callers read through isConnectionFailed.
 */
package com.bririzo.merp.remote.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.ModelData;
import com.bririzo.merp.model.odoo.UserGroup;
import com.bririzo.merp.remote.ConnectionFailure;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckUserGroupTask extends AsyncTask<Void, Void, Map<String, Boolean>> {

    public static final String OOB_PERMISSION_GROUP_HR_USER = "group_hr_user";
    public static final String OOB_PERMISSION_GROUP_HR_MANAGER = "group_hr_manager";

    public static final String MODULE_STOCK = "stock";

    public static final String OOB_PERMISSION_GROUP_WH_USER = "group_stock_user";
    public static final String OOB_PERMISSION_GROUP_WH_MANAGER = "group_stock_manager";

    private String[] mModule;
    private String[] mPermissions;

    private Context context;

    /**
     * Filled by the hasGroup handlers, keyed by group name with the module part removed.
     */
    private final Map<String, Boolean> resultV15 = new HashMap<>();
    /**
     * Set only by ConnectionAwareHandler when a failure is a connection failure.
     */
    private boolean mConnectionFailed;

    public boolean isConnectionFailed() {
        return mConnectionFailed;
    }

    /**
     * Leaves mModule null, which on V15+ always sends the check through the per-group
     * WarehouseService path.
     */
    public CheckUserGroupTask(Context context, String... permissions) {
        this.mPermissions = permissions;

        this.context = context;
    }

    public CheckUserGroupTask(Context context, String[] module, String... permissions) {
        this.mModule = module;
        this.mPermissions = permissions;

        this.context = context;
    }

    @Override
    protected Map<String, Boolean> doInBackground(Void... voids) {
        // On V15+ without modules or without ir.model.data access, each permission is checked
        // through WarehouseService.
        if (ErpService.getInstance().isV15AndHigher()
                && (mModule == null || !ErpPreference.hasOdoo15Access(context, "ir.model.data"))) {

            // Saved preferences are consulted only when modules were given. A non-empty map is
            // returned without any network call.
            if (mModule != null) {
                Map<String, Boolean> prefs = ErpPreference.getOdoo15Preferences(context, mPermissions);

                if (!prefs.isEmpty()) {
                    return prefs;
                }
            }

            for (String permission : mPermissions) {
                hasGroup(permission);

                // A connection failure stops the loop and returns an empty map instead of partial
                // answers.
                if (mConnectionFailed) {
                    return Collections.emptyMap();
                }
            }

            return resultV15;
        }

        // Besides group names, this map gets a "successful_response" key set to true by each
        // successful load, so readers must skip that key.
        final Map<String, Boolean> result = new HashMap<>();
        ErpSession session = ErpService.getInstance().getSession();
        Integer userId = session == null ? null : session.getUserId();

        final ErpId userIdErpId = ErpId.erpIdWithData(userId);
        if (!ValueHelper.isEmpty(userIdErpId)) {
            ErpDataService dataService = ErpService.getInstance().getDataService();

            // Matches ir.model.data rows in the given modules that point at res.groups and whose
            // name equals any requested permission. The name terms are joined through OEDomain.or
            // and appended after the module and model terms.
            List<Object> domainElements = new ArrayList<>();
            domainElements.add(OEDomain.in("module", OEDomain.or(mModule)));
            domainElements.add(OEDomain.eq("model", "res.groups"));

            List<Object> nameConditions = new ArrayList<>();

            for (String permission : mPermissions) {
                nameConditions.add(OEDomain.eq("name", permission));
            }

            domainElements.addAll(Arrays.asList(OEDomain.or(nameConditions.toArray())));

            // Maps each group id (the row's res_id) to its ir.model.data row, so the group's name
            // can be recovered when the groups are read.
            final Map<ErpId, ModelData> groupsModelData = new HashMap<>();
            dataService.loadData("ir.model.data", ModelData.fields(ModelData.FIELDS),
                    null, domainElements, ErpPageController.unlimitedUnsorted(),
                    new ConnectionAwareHandler<ErpDataResponse>() {
                        @Override
                        public void onSuccess(ErpDataResponse response) {
                            List<ModelData> modelData = ValueHelper.convertRecords(response
                                    .getResult().getRecords(), ModelData.converter());

                            for (ModelData data : modelData) {
                                groupsModelData.put(data.getResId(), data);
                            }

                            result.put("successful_response", true);
                        }
                    }, false);

            // With no matching rows, res.groups is not read, and the map holds at most the success
            // key.
            if (!groupsModelData.isEmpty()) {
                Object[] domain = OEDomain.create(OEDomain.in("id",
                        groupsModelData.keySet().toArray()));

                dataService.loadData("res.groups", UserGroup.fields(UserGroup.getFields()), null, domain,
                        ErpPageController.unlimitedUnsorted(), new ConnectionAwareHandler<ErpDataResponse>() {
                            @Override
                            public void onSuccess(ErpDataResponse response) {
                                List<UserGroup> userGroups = ValueHelper.convertRecords(response.getResult()
                                        .getRecords(), UserGroup.converter());

                                for (UserGroup group : userGroups) {
                                    String name = groupsModelData.get(group.getId()).getName();

                                    // Every returned group is first marked false and then flipped
                                    // to true if the user is in it. Names whose group was not
                                    // returned stay absent.
                                    result.put(name, false);
                                    if (group.getUsers().contains(userIdErpId)) {
                                        result.put(name, true);
                                    }
                                }

                                result.put("successful_response", true);
                            }
                        }, false
                );
            }
        }

        return result;
    }

    /**
     * Asks the server whether the user has the group. The answer lands in resultV15 under the name
     * without its module part, for example "group_stock_user" for "stock.group_stock_user".
     */
    private void hasGroup(String group) {
        WarehouseService.shared().checkPermissionGroup(group, new ConnectionAwareHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                resultV15.put(ValueHelper.removeModuleName(group), response.isResult());
            }
        });
    }

    /**
     * Passes true to the base handler, runs the base failure handling, and then flags only
     * connection failures. Other errors leave mConnectionFailed unchanged.
     */
    private abstract class ConnectionAwareHandler<T> extends JsonResponseHandler<T> {

        ConnectionAwareHandler() {
            super(true);
        }

        @Override
        public void onFailure(Throwable throwable, String responseBody) {
            super.onFailure(throwable, responseBody);

            if (ConnectionFailure.isConnectionFailure(throwable)) {
                mConnectionFailed = true;
            }
        }
    }

}
