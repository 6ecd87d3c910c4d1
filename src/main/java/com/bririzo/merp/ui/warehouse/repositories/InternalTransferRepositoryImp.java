/*
 * Maps warehouse work onto remote calls to the ERP server: transfers and their moves, lots,
 * packages, inventory quants, putaway rules, locations, picking types and onchange evaluation.
 * Each public method starts an asynchronous request through the data service held in mService,
 * through the WarehouseService singleton, or through a cast of the current data service, and
 * answers only through the Consumer and Runnable callbacks the caller passes in. Responses are
 * turned into model objects with each model's converter or constructor before they are handed on.
 * Version checks on ErpService pick between request styles, button names and context keys. The
 * object holds no other state besides the service reference and the inherited context, so calls do
 * not depend on one another, except where a created transient record's id is later passed to the
 * button that acts on it.
 */
package com.bririzo.merp.ui.warehouse.repositories;

import android.content.Context;

import com.annimon.stream.function.Consumer;
import com.google.gson.JsonSyntaxException;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.requests.WebReadRequest;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.ContainerType;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.util.SpecificationUtilsKt;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Public methods start a request, or in one case none, and report the outcome by running the
 * caller's callbacks. No response is cached between calls, so every call goes to the server again.
 */
public class InternalTransferRepositoryImp extends BaseRepositoryImp implements InternalTransferRepository {

    /**
     * Fetched once in the constructor and used by most methods. getLocation and the onChange
     * overloads ignore it and look the data service up again on every call.
     */
    private final ErpDataService mService;

    /**
     * The context goes into the inherited mContext field because validateTransfer later passes it
     * on to WarehouseService.validateTransferStatus.
     */
    public InternalTransferRepositoryImp(Context context) {
        mContext = context;
        // Taken from the ErpService singleton at construction time, so this repository keeps
        // whatever data service was current when it was built.
        mService = ErpService.getInstance().getDataService();
    }

    @Override
    public void loadWarehouse(Consumer<List<Warehouse>> onSuccess, Runnable onFinish) {
        // Loads warehouses with the warehouse field list and converts the returned search records
        // with Warehouse.converter(). The caller's onFinish is bound to the handler's finish hook
        // rather than to a failure callback, so this method has no separate error path.
        mService.loadSearchData("stock.warehouse", Warehouse.fields(Warehouse.getFields()), null, null, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<Warehouse> warehouses = ValueHelper.convertRecords(response.getResult().getRecords(), Warehouse.converter());
                onSuccess.accept(warehouses);
            }

            @Override
            public void onFinish() {
                onFinish.run();
            }
        }, true);
    }

    @Override
    public void loadPutawayRules(Object domain, Consumer<List<StockPutawayRule>> onSuccess, Runnable onFinish) {
        // The caller's domain is passed through unchanged, and paging is unlimited and unsorted,
        // so all matching putaway rules come back in a single response and are converted in one
        // pass.
        mService.loadData("stock.putaway.rule", StockPutawayRule.fields(StockPutawayRule.FIELDS), null, domain, ErpPageController.unlimitedUnsorted(),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPutawayRule> rules = ValueHelper.convertRecords(response.getResult().getRecords(),
                                StockPutawayRule.converter());
                        onSuccess.accept(rules);
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                }, true);
    }

    @Override
    public void loadLots(List<ErpId> lotsIds, Consumer<List<StockProductionLot>> onSuccess, Runnable onFinish) {
        // Reads the lots by their ids. A missing or empty result becomes an empty list passed to
        // onSuccess rather than an error, unlike loadStockMove, which treats an empty answer as a
        // failure.
        mService.loadModelData(StockProductionLot.getModel(), lotsIds, StockProductionLot.fields(StockProductionLot.getFields()),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult())) {
                            List<StockProductionLot> lots = ValueHelper.convertRecords(result.getResult(), StockProductionLot.converter());
                            onSuccess.accept(lots);
                        } else {
                            onSuccess.accept(Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                }, true);
    }

    @Override
    public void loadLots(Object domain, String[] fields, Consumer<List<StockProductionLot>> onSuccess, Runnable onFail) {
        // The field list sent to the server is built from the lot's own field list together with
        // the caller's array, through getIntersectionFields. Unlike the id-based overload, this
        // one has no finish hook: onFail runs for both transport failures and server error
        // responses, and nothing runs after a success.
        mService.loadData(StockProductionLot.getModel(),
                StockProductionLot.fields(StockProductionLot.getIntersectionFields(StockProductionLot.getFields(), fields)),
                null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), StockProductionLot.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void createPicking(ErpRecord vals, Consumer<ErpId> onSuccess, Runnable onError) {
        // The server version decides the request style. On v17 the picking is saved through
        // webSave, whose answer is read as a record list, so the new id comes from the first
        // entry. Every other version uses createModel, which answers with the id itself.
        if (ErpService.getInstance().isV17()) {
            mService.webSave(vals, "stock.picking", null, null, new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    // A null response, an empty record list, or a first record without an id all
                    // end in onError, so onSuccess never receives a null id from this branch.
                    if (result != null && !ValueHelper.isEmpty(result.getResult())) {
                        ErpId id = result.getResult().get(0).getId();
                        if (id != null) {
                            onSuccess.accept(id);
                        } else {
                            onError.run();
                        }
                    } else {
                        onError.run();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onError.run();
                }

                @Override
                public void onFail(ErpBaseResponse result) {
                    onError.run();
                }
            });
        } else {
            mService.createModel(vals, "stock.picking", null, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    // The id is forwarded as the server returned it, with no null check, unlike
                    // the webSave branch.
                    onSuccess.accept(response.getResult());
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    onError.run();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onError.run();
                }
            });
        }
    }

    @Override
    public void loadStockPicking(ErpId id, Consumer<StockPicking> onSuccess, Runnable onError) {
        // Wraps the id in a one-element list, delegates to loadStockPickings, and passes only
        // element 0 of the loaded list to onSuccess. The same onError is used for the inner call.
        loadStockPickings(Collections.singletonList(id), stockPickings -> onSuccess.accept(stockPickings.get(0)), onError);
    }

    @Override
    public void loadStockMove(List<ErpId> moveIds, Consumer<List<StockMove>> onSuccess, Runnable onError) {
        // Reads the moves by id with the move field list. An empty or missing result goes to
        // onError, so a caller never gets onSuccess with an empty list from here.
        mService.loadModelData("stock.move", moveIds, StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                if (!ValueHelper.isEmpty(result.getResult())) {
                    List<StockMove> moves = ValueHelper.convertRecords(result.getResult(), StockMove.converter());
                    onSuccess.accept(moves);
                } else {
                    onError.run();
                }
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }
        });
    }

    @Override
    public void recomputePackOperations(ErpId id, Runnable onSuccess, Runnable onError) {
        // Recomputes the pack operations through WarehouseService. The response body is not
        // inspected; only whether the success or failure path fires matters to the caller.
        WarehouseService.shared().recomputePackOperations(id, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }
        });
    }

    @Override
    public void assignPackOperation(ErpId id, Runnable onSuccess, Runnable onError) {
        // Same callback pattern as recomputePackOperations, but it calls the assign request. The
        // result is again reduced to success or error.
        WarehouseService.shared().assignPackOperations(id, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }
        });
    }

    @Override
    public void forceAvailability(ErpId id, Runnable onSuccess, Runnable onError) {
        // Presses the force_assign button on the single picking. Any action the server returns in
        // the response is discarded, and success just runs onSuccess.
        mService.callButton("stock.picking", Collections.singletonList(id), "force_assign",
                null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onError.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onError.run();
                    }
                });
    }

    @Override
    public void updateStockPicking(ErpId id, ErpRecord vals, Runnable onSuccess, Runnable onError) {
        // Writes vals onto the picking. Server error responses go to onError, while transport or
        // parse failures are sorted in onFailure below.
        mService.updateModel(vals, id, "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // a non-boolean write result is still treated as success
                if (error instanceof JsonSyntaxException && error.getMessage().contains("Expected a boolean")) {
                    // The match depends on the parser's exception type and message wording. Any
                    // other exception, or a syntax error with different text, still takes the
                    // onError path.
                    onSuccess.run();
                } else {
                    onError.run();
                }
            }
        });
    }

    @Override
    public void validateTransfer(ErpId pickingId, ErpId transferId, Runnable onSuccess, Runnable onError) {
        // Passes an empty callback as onAdditionalData, so any case that would ask for additional
        // data ends with nothing being called for it.
        validateTransfer(pickingId, transferId, onSuccess, onError, () -> {});
    }

    @Override
    public void validateTransfer(ErpId pickingId, ErpId transferId, Runnable onSuccess, Runnable onError, Runnable onAdditionalData) {
        // Builds a stub picking that carries only the id and the picking type under
        // picking_type_id. WarehouseService.validateTransferStatus receives this stub rather than
        // a loaded picking, so it sees no other picking fields.
        StockPicking stockPicking = new StockPicking(new ErpRecord());
        stockPicking.put("id", pickingId);
        stockPicking.put("picking_type_id", transferId);

        // mContext is the context given to the constructor. Success, error and additional-data
        // handling are left entirely to WarehouseService.
        WarehouseService.shared().validateTransferStatus(mContext, stockPicking, onSuccess, onError, onAdditionalData);
    }

    @Override
    public void validateTransferOdoo8(StockPicking transfer, Runnable onSuccess, Runnable onError) {
        // Hands the whole transfer object to performTransfer. Transport failure is caught through
        // the overload that takes status code, headers and raw bytes, not through the
        // Throwable-and-content overload that the other handlers in this class override.
        WarehouseService.shared().performTransfer(transfer, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                onError.run();
            }
            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }
        });
    }

    @Override
    public void confirmTransfer(ErpId id, Runnable onSuccess, Runnable onError) {
        // Sends the confirm request for the stock.picking model, passing the model name
        // explicitly, and reduces the answer to success or error.
        WarehouseService.shared().confirmTransfer("stock.picking", id, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }
        });
    }

    @Override
    public void updateModel(String model, ErpId id, ErpRecord vals, Runnable onSuccess, Runnable onError) {
        // Works like updateStockPicking but for any model. There is no fallback for a non-boolean
        // answer, so every onFailure here runs onError.
        mService.updateModel(vals, id, model, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                onSuccess.run();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                onError.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }
        });
    }

    @Override
    public void getDefaultStockPicking(ErpId pickingTypeId, Consumer<Long> onSuccess, Runnable onFail) {
        // default values are requested only if server version is less than 17
        if(ErpService.getInstance().isV17AndHigher()) {
            // On these servers no request is made: onSuccess receives 0 and onFail runs
            // immediately after it, so the caller sees both callbacks in that order.
            onSuccess.accept(0L);
            onFail.run();
        } else {
            // The picking type goes into the request context under default_picking_type_id, so the
            // defaults are computed for that type. The full picking field list is requested.
            Map<String, Object> context = Collections.singletonMap("default_picking_type_id", pickingTypeId);
            mService.getDefaultValues("stock.picking", StockPicking.fields(StockPicking.getFields()), context, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                @Override
                public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                    // Only location_id is taken from the defaults map. ValueHelper.dataToLong
                    // converts the raw value, and every other default is dropped.
                    Long locationId = ValueHelper.dataToLong(response.result.get("location_id"));
                    onSuccess.accept(locationId);
                }

                @Override
                public void onFinish() {
                    // onFail is bound to the finish hook, not to a failure callback, in line with
                    // the other default-value lookups here.
                    onFail.run();
                }
            });
        }
    }

    @Override
    public void getDefaultData(ErpId pickingTypeId, Consumer<StockPickingType> onSuccess, Runnable onFail) {
        // Refreshes the picking type through WarehouseService and builds a StockPickingType from
        // record 0 of the answer. onFail is bound to the finish hook here too.
        WarehouseService.shared().refreshPickingType(pickingTypeId, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                onSuccess.accept(new StockPickingType(response.getResult().getRecords().get(0)));
            }

            @Override
            public void onFinish() {
                onFail.run();
            }
        });
    }

    @Override
    public void unpackAction(ErpId packageId, Runnable onSuccess, Runnable onFinish) {
        // Presses the unpack button on the single package. The returned action is ignored, and the
        // caller's onFinish runs from the handler's finish hook.
        mService.callButton(StockQuantPackage.getModel(), Collections.singletonList(packageId),
                "unpack", null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * Runs the server's onchange for vals using the session's user context, then wraps only the
     * value part of the result in a new ErpRecord. The current data service is cast to
     * ErpV8DataService, so at call time it must be of that type, or the cast throws
     * ClassCastException.
     */
    @Override
    public void getLocation(String model, ErpRecord vals, Object fields, HashMap<String, String> onChanges,
                            Consumer<ErpRecord> onSuccess, Runnable onError) {
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction(model, vals, fields, onChanges,
                ErpService.getInstance().getSession().getUserContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        onSuccess.accept(new ErpRecord(response.result.getValue()));
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onError.run();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onError.run();
                    }
                });
    }

    /**
     * Same onchange call as getLocation, but it hands back the whole ErpOnChangeResult, and
     * onFinish is bound to the finish hook instead of to separate failure callbacks.
     */
    @Override
    public void onChange(String model, ErpRecord vals, Object fields, HashMap<String, String> onChanges,
                         Consumer<ErpOnChangeResult> onSuccess, Runnable onFinish) {
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction(model, vals, fields, onChanges,
                ErpService.getInstance().getSession().getUserContext(), new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        onSuccess.accept(response.result);
                    }

                    @Override
                    public void onFinish() {
                        onFinish.run();
                    }
                });
    }

    /**
     * This overload sends the caller's kwargs in place of the session user context. Both transport
     * failures and server error responses run onFailure.
     */
    @Override
    public void onChange(String model, ErpRecord vals, Object fields, HashMap<String, String> onChanges, Map<Object, Object> kwargs,
                         Consumer<ErpOnChangeResult> onSuccess, Runnable onFailure) {
        ((ErpV8DataService) ErpService.getInstance().getDataService()).callOnChangeFunction(model, vals, fields, onChanges, kwargs,
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                        onSuccess.accept(response.result);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Creates the stock.inventory.adjustment.name record with the caller's context. The returned
     * id is the one applyStockInventoryAdjustmentName later sends to action_apply as transientId.
     */
    @Override
    public void createStockInventoryAdjustmentName(ErpRecord fields, Map<Object, Object> context,
                                                   Consumer<ErpId> onSuccess, Runnable onFailure) {
        mService.createModel(fields, "stock.inventory.adjustment.name", context, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                onSuccess.accept(response.getResult());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onFailure.run();
            }
        });
    }

    @Override
    public void applyStockInventoryAdjustmentName(ErpId transientId, List<ErpId> quantIds,
                                                  Runnable onSuccess, Runnable onFailure, Consumer<WindowAction> onFormAction) {
        // The context tells action_apply which quants it covers and in which mode, since the
        // button call itself carries only the transient record's id.
        Map<Object, Object> context = new HashMap<>();
        String model = "stock.quant";
        // Only on servers matching isV15Only is active_id set, to the first quant. An empty or
        // null list leaves active_id out rather than calling get(0).
        if (ErpService.getInstance().isV15Only() && !ValueHelper.isEmpty(quantIds)) {
            context.put("active_id", quantIds.get(0));
        }
        // The session's allowed company ids are added only when there are some. Otherwise the key
        // is left out of the context entirely.
        List<ErpId> allowedCompanies = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        if (!ValueHelper.isEmpty(allowedCompanies)) {
            context.put("allowed_company_ids", allowedCompanies);
        }
        // The full quant list goes in twice, as active_ids and as default_quant_ids, with
        // active_model naming stock.quant. inventory_mode and no_at_date are fixed true flags.
        context.put("active_ids", quantIds);
        context.put("active_model", model);
        context.put("default_quant_ids", quantIds);
        context.put("inventory_mode", true);
        context.put("no_at_date", true);
        mService.callButton("stock.inventory.adjustment.name", Collections.singletonList(transientId), "action_apply",
                context, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                // A null onFormAction, or a result that is not a WindowAction, means plain
                // success. Only a WindowAction whose type equals ir.actions.act_window reaches
                // onFormAction; a WindowAction with any other type also ends in onSuccess.
                if (onFormAction == null || !(response.result instanceof WindowAction)) {
                    onSuccess.run();
                } else {
                    if (response.result.getType().equals("ir.actions.act_window")) {
                        onFormAction.accept((WindowAction) response.result);
                    } else {
                        onSuccess.run();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onFailure.run();
            }
        });
    }

    /**
     * Short form with a null form-action consumer, so every successful button response ends in
     * onSuccess.
     */
    private void callInventoryAction(String method, ErpId quant, Runnable onSuccess, Runnable onError) {
        callInventoryAction(method, quant, onSuccess, onError, null);
    }

    /**
     * Calls the named stock.quant button on one quant with inventory_mode set to true. The
     * returned action is dispatched the same way as in applyStockInventoryAdjustmentName: a window
     * action of type ir.actions.act_window goes to onFormAction when one is given, and anything
     * else goes to onSuccess.
     */
    private void callInventoryAction(String method, ErpId quant, Runnable onSuccess, Runnable onError, Consumer<WindowAction> onFormAction) {
        Map<String, Object> context = new HashMap<>();
        context.put("inventory_mode", true);
        mService.callButton("stock.quant", Collections.singletonList(quant), method, context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        if (onFormAction != null && result.result instanceof WindowAction) {
                            if (result.result.getType().equals("ir.actions.act_window")) {
                                onFormAction.accept((WindowAction) result.result);
                            } else {
                                onSuccess.run();
                            }
                        } else {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onError.run();
                    }
                });
    }

    @Override
    public void setInventory(ErpId quant, Runnable onSuccess, Runnable onError) {
        // Sets the counted inventory quantity on the quant through the shared inventory helper,
        // without form-action handling.
        callInventoryAction("action_set_inventory_quantity", quant, onSuccess, onError);
    }

    @Override
    public void clearInventory(ErpId quant, Runnable onSuccess, Runnable onError) {
        String method = "action_set_inventory_quantity_to_zero";
        // isV17 selects action_clear_inventory_quantity. Every other version keeps
        // action_set_inventory_quantity_to_zero.
        if (ErpService.getInstance().isV17()) {
            method = "action_clear_inventory_quantity";
        }

        callInventoryAction(method, quant, onSuccess, onError);
    }

    @Override
    public void deletePackage(ErpId packageId, Runnable onSuccess, Runnable onError) {
        // Deletes the package record by id. The boolean in the answer is not checked, so any
        // successful response runs onSuccess.
        mService.unlinkModel(packageId, StockQuantPackage.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }
        });
    }

    @Override
    public void loadPackage(ErpId id, ContainerType containerType, Consumer<StockQuantPackage> onSuccess, Runnable onFailure) {
        // One handler serves both read paths below. An empty or missing result runs onFailure;
        // otherwise the first record becomes the StockQuantPackage.
        JsonResponseHandler<FormDataResponse> resultHandler = new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (ValueHelper.isEmpty(response.getResult())) {
                    onFailure.run();
                } else {
                    onSuccess.accept(new StockQuantPackage( response.getResult().get(0)));
                }
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onFailure.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailure.run();
            }
        };

        // When containers are supported, the package is read through webRead with a field
        // specification. The context flag depends on the container type: SOURCE_CONTAINER sends
        // show_src_package set to 1, and any other type sends show_dest_package set to 1.
        if (PackOperation.isContainerSupported()) {
            Map<String, Object> context = containerType == ContainerType.SOURCE_CONTAINER ?
                    Collections.singletonMap("show_src_package", 1) : Collections.singletonMap("show_dest_package", 1);
            mService.webRead(Collections.singletonList(id), StockQuantPackage.getModel(), context, packageSpecification(), resultHandler);
        } else {
            // Without container support, a plain field read is made with the package field list,
            // and the same result handler is used.
            mService.loadModelData(StockQuantPackage.getModel(), Collections.singletonList(id),
                    StockQuantPackage.fields(StockQuantPackage.getFields()), resultHandler, true);
        }
    }

    /**
     * Builds the webRead specification. The package field list, with relation fields rewritten as
     * display_name paths, goes through buildSpecification, and then a nested package_dest_id entry
     * is put on top.
     */
    private Map<String, Object> packageSpecification() {
        List<String> fields = new ArrayList<>(StockQuantPackage.fields(StockQuantPackage.getFields()));

        // relation fields are read only by their display name
        List<String> convertedStringList = new ArrayList<>();
        for (String previousField : fields) {
            String nextField = StockQuantPackage.RELATION_FIELDS.contains(previousField)
                    ? previousField + ".display_name" : previousField;
            convertedStringList.add(nextField);
        }

        // Copied into a HashMap so that package_dest_id can be added even if buildSpecification
        // returns a map that cannot be changed.
        Map<String, Object> specification = new HashMap<>(SpecificationUtilsKt.buildSpecification(convertedStringList));
        Map<String, Object> packageSpecification = new HashMap<>();
        packageSpecification.put("fields", WebReadRequest.DISPLAY_NAME_SPECIFICATION);
        packageSpecification.put("context", Collections.singletonMap("show_dest_package", 1));
        // put replaces whatever buildSpecification produced for package_dest_id with the nested
        // entry. That entry reads only display-name fields, under a show_dest_package context.
        specification.put("package_dest_id", packageSpecification);
        return specification;
    }

    @Override
    public void addEntirePacks(ErpId sourceId, List<ErpId> packageIds, Runnable onSuccess, Runnable onFailure) {
        // Sends all package ids for the source record in one request. The boolean in the answer is
        // not checked before onSuccess runs.
        mService.addEntirePacks(sourceId, packageIds, new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailure.run();
            }
        });
    }

    @Override
    public void applyInventory(ErpId id, Runnable onSuccess, Runnable onFail, Consumer<WindowAction> onFormAction) {
        // The single-quant form goes through callInventoryAction with action_apply_inventory, so
        // it keeps the same window-action dispatch.
        callInventoryAction("action_apply_inventory", id, onSuccess, onFail, onFormAction);
    }

    @Override
    public void applyInventory(List<ErpId> ids, Runnable onSuccess, Runnable onFail, Consumer<WindowAction> onFormAction) {
        // Same dispatch as callInventoryAction, but every id goes into one button call, so the
        // server applies them together in a single request.
        Map<String, Object> context = new HashMap<>();
        context.put("inventory_mode", true);
        mService.callButton("stock.quant", ids, "action_apply_inventory", context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        if (onFormAction != null && result.result instanceof WindowAction) {
                            if (result.result.getType().equals("ir.actions.act_window")) {
                                onFormAction.accept((WindowAction) result.result);
                            } else {
                                onSuccess.run();
                            }
                        } else {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        onFail.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onFail.run();
                    }
                });
    }

    @Override
    public void getDefaultLotName(Consumer<String> onSuccess, Runnable onError) {
        // Asks only for the lot model's default name. onSuccess runs only when the defaults map is
        // non-empty, and onError is bound to the finish hook rather than to a failure callback.
        mService.getDefaultValues(StockProductionLot.getModel(), Collections.singleton("name"),
                null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                        if (!ValueHelper.isEmpty(response.result)) {
                            // The name is cast to String, so a missing key gives null to
                            // onSuccess, while a value of another type throws ClassCastException.
                            String lotName = (String) response.result.get("name");
                            onSuccess.accept(lotName);
                        }
                    }

                    @Override
                    public void onFinish() {
                        onError.run();
                    }
                });
    }

    @Override
    public void getDefaultPackageName(Consumer<String> onSuccess, Runnable onError) {
        // Reads the package model's default name without the empty check used for lots. onError is
        // bound to the finish hook.
        mService.getDefaultValues(StockQuantPackage.getModel(), Collections.singleton("name"), null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                String packageName = (String) response.result.get("name");
                onSuccess.accept(packageName);
            }

            @Override
            public void onFinish() {
                onError.run();
            }
        });
    }

    @Override
    public void getDefaultPackageNameSafely(Consumer<String> onSuccess, Runnable onError) {
        // Same request as getDefaultPackageName, but onError is bound to the failure and
        // error-response callbacks instead of the finish hook.
        mService.getDefaultValues(StockQuantPackage.getModel(), Collections.singleton("name"), null, null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                String packageName = (String) response.result.get("name");
                onSuccess.accept(packageName);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onError.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }
        });
    }

    @Override
    public void locations(List<Long> ids, Consumer<List<ErpRecord>> onSuccess, Runnable onError) {
        // Returns raw records rather than StockLocation objects. A null result goes to onError,
        // while an empty list is still passed to onSuccess.
        mService.loadModelData("stock.location", ids, StockLocation.fields(StockLocation.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                if (result.getResult() != null) {
                    onSuccess.accept(result.getResult());
                } else {
                    onError.run();
                }
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }
        });
    }

    @Override
    public void createChangeProductionQty(ErpRecord fields, Consumer<ErpId> onSuccess, Runnable onError) {
        // Creates the change.production.qty record from the given fields. Its id is what
        // changeProductionQty later takes as transientId.
        mService.createModel(fields, "change.production.qty", null, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                onSuccess.accept(response.getResult());
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onError.run();
            }
        });
    }

    @Override
    public void changeProductionQty(ErpId transientId, Runnable onSuccess, Runnable onError) {
        // Presses change_prod_qty on the transient record. The returned action is ignored, and
        // success simply runs onSuccess.
        mService.callButton("change.production.qty", Collections.singletonList(transientId),
                "change_prod_qty", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onError.run();
                    }
                });
    }

    @Override
    public void loadPickingTypes(Object[] domain, Consumer<List<ErpIdPair>> onSuccess, Runnable onError) {
        // Runs a name search on picking types with an empty name string, so the domain is what
        // narrows the result. A null result list goes to onError.
        mService.nameSearch("", "stock.picking.type", domain, null,
                new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        if (response.result != null) {
                            onSuccess.accept(response.result);
                        } else {
                            onError.run();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onError.run();
                    }
                }, true);
    }
}
