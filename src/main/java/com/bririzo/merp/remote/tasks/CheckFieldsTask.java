/*
 * Learns in the background which fields the connected server actually carries for each model
 * tracked by FieldsProvider, and caches them there. On V15+ servers without ir.model.fields
 * access, each model is probed by reading one record, falling back to fields_get when the model
 * has no records. Otherwise, a single ir.model.fields query fills the cache. The later loads (unit
 * digits, custom package name, print workstations, badge id) each run only when the cached fields
 * say the field exists, so the cache must be filled first. The String result is the user's
 * barcode, or "" when it is absent.
 */
package com.bririzo.merp.remote.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.enterprise.task.AtomicResult;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.warehouse.model.ModelFields;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.DecimalPrecisionProvider;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckFieldsTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "CheckFieldsTask.TAG";

    private static final String ATTRIBUTE_TYPE = "type";
    private static final String PARAM_ATTRIBUTES = "attributes";
    private static final String PARAM_ALL_FIELDS = "allfields";
    private static final String METHOD_FIELDS_GET = "fields_get";

    /**
     * Captured from the session at construction. companyId scopes the probe domains and uid
     * selects the user for the badge lookup. loadCustomPackageName instead reads the session's
     * user id at run time.
     */
    private final Integer uid;
    private final long companyId;
    private final Context context;

    public CheckFieldsTask(ErpSession session, Context context) {
        uid = session.getUserId();
        companyId = session.getCompanyId();

        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        FieldsProvider fieldsProvider = FieldsProvider.getInstance();

        // The provider is prepared before getRecords or getModels are read below.
        fieldsProvider.createRecords();
        fieldsProvider.evictForeignScopes();

        // Without access to ir.model.fields on V15+, field metadata can't be queried directly, so
        // each model's fields are inferred from its data instead.
        if (ErpService.getInstance().isV15AndHigher()
                && !ErpPreference.hasOdoo15Access(context, "ir.model.fields")) {
            for (Map.Entry<String, String[]> modelFields : fieldsProvider.getRecords()) {
                String model = modelFields.getKey();
                ProbeOutcome outcome = probeByRecord(model, modelFields.getValue());
                // Only an empty model falls back to fields_get. UNAVAILABLE (no result) skips the
                // model and leaves its provider entry as it was.
                if (outcome == ProbeOutcome.EMPTY_MODEL) {
                    probeByFieldsGet(model, modelFields.getValue());
                }
            }

        } else {
            loadFields();
        }

        // If the server has uom.uom but no rounding field, unit digits are loaded from
        // DecimalPrecisionProvider instead.
        if (isUomRoundingGone()) {
            DecimalPrecisionProvider.loadProductUnitDigits();
        }

        if (ErpService.getInstance().isV13AndHigher() && FieldsProvider.getInstance()
                .isContainsField(User.MODEL, User.FIELD_CUSTOM_PACKAGE_NAME)) {
            loadCustomPackageName();
        }

        if (FieldsProvider.getInstance().isContainsField("printnode.workstation", "name")) {
            loadWorkstations();
        }

        // The badge lookup is the last step, and its value is the task result.
        if (FieldsProvider.getInstance().isContainsField(User.MODEL, User.BARCODE)) {
            return loadUserBadgeId();
        }

        return "";
    }

    /**
     * Returns false when uom.uom is not in the provider at all. Only a known model that lacks the
     * field counts as gone.
     */
    private boolean isUomRoundingGone() {
        FieldsProvider fieldsProvider = FieldsProvider.getInstance();

        return fieldsProvider.isContains("uom.uom")
                && !fieldsProvider.isContainsField("uom.uom", "rounding");
    }

    /**
     * Reads custom_package_name for the single current user. Only the first returned record is
     * used, and a missing value becomes "".
     */
    private void loadCustomPackageName() {
        HashSet<String> requiredFields = new HashSet<>();
        requiredFields.add(User.FIELD_CUSTOM_PACKAGE_NAME);

        ErpService.getInstance().getDataService().loadModelData(User.MODEL, Collections
                .singleton(ErpService.getInstance().getSession().getUserId()),
                requiredFields, new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        List<ErpRecord> records = response.getResult();

                        if (!ValueHelper.isEmpty(records)) {
                            applyCustomCode(records.get(0)
                                    .getStringValue(User.FIELD_CUSTOM_PACKAGE_NAME, ""));
                        }
                    }
                }, false);
    }

    /**
     * An empty name changes nothing. Otherwise the trimmed name is mapped through
     * CustomBehavior.get, and the result is saved to preferences unless it is PRO.
     */
    private void applyCustomCode(String customPackageName) {
        if (!customPackageName.isEmpty()) {
            customPackageName = customPackageName.trim();

            if (CustomBehavior.get(customPackageName) != CustomBehavior.PRO) {
                ErpPreference.setCustomBehavior(CustomBehavior.get(customPackageName)
                        .getName(), context);
            }
        }
    }

    /**
     * Reads one record of the model and caches the fields present in it.
     *
     * @return what happened, so the caller knows whether probing by {@code fields_get} is needed
     */
    private ProbeOutcome probeByRecord(String modelName, String[] fields) {
        ErpPageController controller = new ErpPageController(0, 1, "");

        Object[] domain = null;

        // For these models on V15+, the read is limited to records whose product belongs to the
        // session company or to no company. res.users is limited the same way by company_id, and
        // every other model gets a null domain. The "|" prefixes an OR of the two terms that
        // follow.
        List<String> checkWarehouse = Arrays.asList("stock.move.line", "stock.move",
                "sale.order.line", "purchase.order.line", StockProductionLot.getModel(), "product.packaging",
                "quality.check", "stock.scrap", "mrp.production", "mrp.workorder");
        if (checkWarehouse.contains(modelName) && ErpService.getInstance().isV15AndHigher()) {
            domain = new Object[]{"|",
                    OEDomain.eq("product_id.company_id", companyId),
                    OEDomain.eq("product_id.company_id", Boolean.FALSE)};
        } else if (modelName.equals(User.MODEL)) {
            domain = new Object[]{"|",
                    OEDomain.eq(User.FIELD_COMPANY_ID, companyId),
                    OEDomain.eq(User.FIELD_COMPANY_ID, Boolean.FALSE)};
        }

        // Starts as UNAVAILABLE and keeps that value unless onSuccess sets another. The value is
        // read as soon as loadData returns.
        AtomicResult<ProbeOutcome> outcome = new AtomicResult<>();
        outcome.setResult(ProbeOutcome.UNAVAILABLE);

        ErpService.getInstance().getDataService().loadData(modelName, new HashSet<>(), null,
                domain, controller, new JsonResponseHandler<ErpDataResponse>(true) {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (response.getResult() == null) {
                            return;
                        }

                        List<ErpRecord> records = response.getResult().getRecords();
                        // An empty model shows no field keys, so EMPTY_MODEL tells the caller to
                        // ask fields_get instead.
                        if (ValueHelper.isEmpty(records)) {
                            outcome.setResult(ProbeOutcome.EMPTY_MODEL);
                            return;
                        }

                        // Caches only the requested fields that appear as keys of the first
                        // record. For example, requested {id, barcode, share} against a record
                        // holding id and share stores {id, share}.
                        FieldsProvider.getInstance().storeFields(modelName,
                                fieldsCarriedBy(records.get(0), fields));
                        outcome.setResult(ProbeOutcome.STORED);
                    }
                }, false);

        return outcome.getResult();
    }

    /**
     * Calls fields_get with allfields set to the requested names and attributes limited to type.
     * The result map is keyed by field name, so wrapping it in an ErpRecord lets fieldsCarriedBy
     * keep exactly the names the server returned. Failures are only logged, and nothing is stored
     * for the model.
     */
    private void probeByFieldsGet(String modelName, String[] fields) {
        Map<String, Object> erpParams = new HashMap<>();
        erpParams.put(PARAM_ALL_FIELDS, Arrays.asList(fields));
        erpParams.put(PARAM_ATTRIBUTES, Collections.singletonList(ATTRIBUTE_TYPE));

        JsonResponseHandler responseHandler =
                new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>(true) {

                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        if (response.result != null) {
                            FieldsProvider.getInstance().storeFields(modelName,
                                    fieldsCarriedBy(new ErpRecord(response.result), fields));
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        Logger.e(TAG, "Could not read the fields of " + modelName
                                + ": " + response.getError().getMessage());
                    }

                    @Override
                    public void onFailure(Throwable error, String errorText) {
                        Logger.e(TAG, "Could not read the fields of " + modelName + ": " + errorText, error);
                    }
                };

        // Generic types are erased at run time, so the TypeToken carries the full HashMap<String,
        // Object> response type for Gson to parse into.
        ErpService.getInstance().getDataService().callKW(modelName, METHOD_FIELDS_GET, null, erpParams,
                new ResponseHandlerDecorator<ErpGenericResponse<HashMap<String, Object>>>(responseHandler) {
                    @Override
                    public ErpGenericResponse<HashMap<String, Object>> parseResponse(JsonReader reader) {
                        Type tt = new TypeToken<ErpGenericResponse<HashMap<String, Object>>>() {
                        }.getType();

                        return GsonHelper.getGson().fromJson(reader, tt);
                    }
                }, false);
    }

    /**
     * Returns the requested names that the record contains. Duplicates in modelFields collapse in
     * the set, and an empty array gives an empty set.
     */
    private static Set<String> fieldsCarriedBy(ErpRecord record, String[] modelFields) {
        Set<String> storedFields = new HashSet<>();
        for (String field : modelFields) {
            if (record.contains(field)) {
                storedFields.add(field);
            }
        }
        return storedFields;
    }

    /**
     * One search over ir.model.fields for every model in the provider, fetching each field's name
     * and model. The rows are converted to ModelFields and handed to processFields.
     */
    private void loadFields() {
        Object[] domain = {OEDomain.in("model",
                FieldsProvider.getInstance().getModels().toArray())};

        HashSet<String> required = new HashSet<>();
        required.add("name");
        required.add("model");

        ErpService.getInstance().getDataService().loadSearchData("ir.model.fields", required,
                null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ModelFields> data = ValueHelper.convertRecords(response.getResult()
                                .getRecords(), ModelFields::new);

                        FieldsProvider.getInstance().processFields(data);
                    }
                }, false);
    }

    /**
     * Searches res.users by uid for the barcode alone. The result starts as "", and a null barcode
     * also yields "", so callers never receive null.
     */
    private String loadUserBadgeId() {
        AtomicResult<String> result = new AtomicResult<>();
        result.setResult("");

        Object[] domain = OEDomain.create(OEDomain.eq("id", uid));

        ErpService.getInstance().getDataService().loadSearchData(User.MODEL,
                Collections.singleton(User.BARCODE), null, domain,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        User user = new User(response.getResult().getRecords().get(0));

                        if (user.getBadgeId() != null) {
                            result.setResult(user.getBadgeId());
                        } else {
                            result.setResult("");
                        }
                    }
                }, false);

        return result.getResult();
    }

    /**
     * A name search with an empty term over printnode.workstation. The returned id/name pairs are
     * saved to preferences, and a failure is only logged.
     */
    private void loadWorkstations() {
        ErpService.getInstance().getDataService().nameSearch("", "printnode.workstation",
                null, null, 0L, "", new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        ErpPreference.setWorkstations(context, response.result);
                    }

                    @Override
                    public void onFailure(Throwable t, String content) {
                        Logger.e(TAG, "Load workstation failure: " + t.getLocalizedMessage()
                                + " \n" + content, t);
                    }
                }, false);
    }

    /**
     * STORED means fields were cached, EMPTY_MODEL means the model returned no record, and
     * UNAVAILABLE means no usable result arrived.
     */
    private enum ProbeOutcome {
        STORED,
        EMPTY_MODEL,
        UNAVAILABLE
    }

}
