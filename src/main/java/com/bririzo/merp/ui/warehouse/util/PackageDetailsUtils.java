/*
 * Drives the server-side delivery package wizard for a product packaging through a chain of
 * asynchronous calls. applyPackaging first fetches the wizard's default values, then runs an
 * onchange with the chosen packaging and any default shipping weight, and if no warning comes back
 * it creates the wizard record through confirmPackage and hands the new id to the caller.
 * putInPack then presses the put-in-pack button on such a record. Each request branches on the
 * server version reported by ErpService, which changes both the payload shape and how the defaults
 * are read.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.ChooseDeliveryPackage;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPicking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class PackageDetailsUtils {

    /**
     * Calls onSuccess with the created record's id, or null when the create response is null, and
     * calls onFail when the onchange returns a warning or the create request reports failure.
     * packaging must not be null, because confirmPackage reads its id directly.
     */
    public static void applyPackaging(Object screen, ProductPackaging packaging, Consumer<ErpId> onSuccess, Runnable onFail) {
        getDefaultFields(screen, values -> {
            final boolean existsShippingWeight = values != null && values.containsKey("shipping_weight");
            // -1 marks a missing default weight; onChangeDeliveryPackage then sends an empty
            // string instead of a number, so defaults without shipping_weight make the onchange
            // carry "".
            final double shippingWeightValue = !existsShippingWeight ? -1 : (double) values.get("shipping_weight");
            onChangeDeliveryPackage(packaging, shippingWeightValue, null, screen, response -> {
                // A non-empty warning stops the chain here: it is shown to the user and no wizard
                // record is created.
                if (response.result.getWarning() != null && !response.result.getWarning().isEmpty()) {
                    DialogUtil.showWarning(response.result.getWarning());
                    onFail.run();
                } else {
                    // Keeps the default weight (0 without one) unless the onchange result carries
                    // shipping_weight.
                    double shippingWeight = shippingWeightValue > -1 ? shippingWeightValue : 0;
                    if (response.result.getValue() != null && !response.result.getValue().isEmpty()) {
                        HashMap<String, Object> value = response.result.getValue();
                        ChooseDeliveryPackage cdp = new ChooseDeliveryPackage(new ErpRecord(value));
                        // A shipping_weight in the onchange value overrides the default; a default
                        // of 2.5 and an onchange value of 3.0 confirm with 3.0.
                        if (cdp.contains("shipping_weight")) {
                            shippingWeight = cdp.getDoubleValue("shipping_weight");
                        }
                    }
                    confirmPackage(shippingWeight, screen, packaging, new JsonResponseHandler<ErpNewRecordResponse>() {
                        @Override
                        public void onSuccess(ErpNewRecordResponse response) {
                            onSuccess.accept(response != null ? response.getResult() : null);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String response) {
                            onFail.run();
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            onFail.run();
                        }
                    });
                }
            });
        });
    }

    /**
     * Passes the defaults map to defaultFieldsResult only from the request's onSuccess. On v19 and
     * higher the defaults come from an onchange on an empty record; older servers use
     * getDefaultValues for the package field, shipping_weight and weight_uom_name.
     */
    public static void getDefaultFields(Object screen, GetDefaultFieldsResult defaultFieldsResult) {
        Set<String> fields = new HashSet<>();
        fields.add(ChooseDeliveryPackage.getPackageField());
        fields.add("shipping_weight");
        fields.add("weight_uom_name");
        if (ErpService.getInstance().isV19andHigher()) {
            getDefaultFieldsV19(screen, defaultFieldsResult);
        } else {
            ErpService.getInstance().getDataService().getDefaultValues("choose.delivery.package", fields, screen, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                @Override
                public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                    defaultFieldsResult.onSuccess(result.result);
                }
            });
        }
    }

    /**
     * Runs the wizard's onchange on an empty record with no changed fields, and its value map is
     * returned as the defaults. The cast needs the data service to be an ErpV8DataService.
     */
    private static void getDefaultFieldsV19(Object screen, GetDefaultFieldsResult defaultFieldsResult) {
        ErpV8DataService erpV8DataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        HashMap<String, Object> specificationMap = ChooseDeliveryPackage.getValuesMap();
        erpV8DataService.callOnChangeFunction(ChooseDeliveryPackage.getModel(), new ErpRecord(), new ArrayList(), specificationMap, screen, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                defaultFieldsResult.onSuccess(result.result.getValue());
            }
        });
    }

    /**
     * A weight of -1 or less goes out as an empty string, and a null packaging or a null
     * weightUOMName goes out as false. The callback receives the raw onchange response, warning
     * included.
     */
    public static void onChangeDeliveryPackage(ProductPackaging packaging, double weight, String weightUOMName, Object screen, OnChangeDeliveryPackageResult onChangeDeliveryPackageResult) {
        ErpV8DataService erpV8DataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord values = new ErpRecord();
        values.put(ChooseDeliveryPackage.getPackageField(), packaging != null ? packaging.getId() : false);
        values.put("shipping_weight", weight > -1 ? weight : "");
        values.put("weight_uom_name", weightUOMName == null ? false : weightUOMName);

        HashMap<String, Object> specificationMap = new HashMap<>();
        // When isV14() holds, the record is rebuilt with only the package field, so weight and
        // unit are not sent. The specification gains move_line_ids on SaaS 18.2 and higher, or
        // picking_id otherwise.
        if (ErpService.getInstance().isV14()) {
            if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                specificationMap.put("move_line_ids", new Object());
            } else {
                specificationMap.put("picking_id", "");
            }
            values = new ErpRecord();
            values.put(ChooseDeliveryPackage.getPackageField(), packaging != null ? packaging.getId() : false);
        }

        // These three specification entries are added for every version, after the v14 branch.
        specificationMap.put(ChooseDeliveryPackage.getPackageField(), "1");
        specificationMap.put("shipping_weight", "1");
        specificationMap.put("weight_uom_name", "");

        erpV8DataService.callOnChangeFunction(ChooseDeliveryPackage.getModel(), values, getChooseDeliveryPackageField(), specificationMap, screen, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                onChangeDeliveryPackageResult.onSuccess(result);
            }
        });
    }

    /**
     * From v14 on, the onchange gets no changed field names; older servers get the three wizard
     * field names.
     */
    private static String[] getChooseDeliveryPackageField() {
        if (ErpService.getInstance().isV14AndHigher()) {
            return new String[]{};
        }
        return new String[]{"delivery_packaging_id", "shipping_weight", "weight_uom_name"};
    }

    /**
     * The weight goes into the record only when the wizard model declares shipping_weight, so it
     * is left out for models without that field.
     */
    public static void confirmPackage(double value, Object screen, ProductPackaging packaging, JsonResponseHandler<ErpNewRecordResponse> responseHandler) {
        ErpRecord record = new ErpRecord();
        record.put(ChooseDeliveryPackage.getPackageField(), packaging.getId());
        if (ChooseDeliveryPackage.isContainsField("shipping_weight")) {
            record.put("shipping_weight", value);
        }
        ErpService.getInstance().getDataService().createModel(record, ChooseDeliveryPackage.getModel(), screen, responseHandler);
    }

    /**
     * Presses the put-in-pack button on exactly one wizard record, such as the id applyPackaging
     * hands to onSuccess.
     */
    public static void putInPack(ErpId selectionPackageId, Object screen, JsonResponseHandler<ErpGenericResponse<BaseAction>> responseHandler) {
        ErpService.getInstance().getDataService().callButton(ChooseDeliveryPackage.getModel(), Collections.singleton(selectionPackageId), StockPicking.getActionPutInPack(), screen, responseHandler);
    }

    /**
     * The map may be null, and applyPackaging treats that the same as a missing shipping weight.
     */
    public interface GetDefaultFieldsResult {
        void onSuccess(HashMap<String, Object> defaultValues);
    }

    public interface OnChangeDeliveryPackageResult {
        void onSuccess(ErpGenericResponse<ErpOnChangeResult> result);
    }

}
