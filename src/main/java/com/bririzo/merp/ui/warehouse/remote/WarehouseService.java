/*
 * Sends the app's warehouse operations to the Odoo server and runs the dialog chain that follows
 * validating a transfer. Most public methods build a positional argument list and pass it to
 * callKW or callButton on the ErpDataService. Each caller's handler is wrapped in a
 * ResponseHandlerDecorator that parses the JSON reply with Gson. Validation runs in stages:
 * validateTransferStatus loads the picking's pack operations, a TransferStatusListener from
 * createTransferListener sends the validate call, and getValidateTransferHandler hands the reply
 * to checkingAdditionalAction, which opens the dialog for any wizard the server returns and can
 * pass the next reply back through it. Nearly every branch depends on the server version flags of
 * ErpService.
 */
package com.bririzo.merp.ui.warehouse.remote;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.annimon.stream.function.Consumer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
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
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.WarehouseOperationsActivity;
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter;
import com.bririzo.merp.ui.warehouse.framents.ChoicePackageDialogFragment;
import com.bririzo.merp.ui.warehouse.framents.ChooseDestinationLocationDialogFragment;
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialog;
import com.bririzo.merp.ui.warehouse.model.ChooseDeliveryPackage;
import com.bririzo.merp.ui.warehouse.model.MrpConsumptionWarningLine;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.PackageDetailsUtils;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.AmplitudeAnalytics;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.UserStatisticPrefKt;
import com.bririzo.merp.util.ValueHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Obtained through shared(). Its only field is mService, so every method takes its own handlers
 * and callbacks and reports back only through them.
 */
public class WarehouseService {

    /**
     * Request codes for starting screens. The values 1 and 2 also appear among the result codes
     * below, so a code has to be read against the set it came from.
     */
    public static final int REQUEST_CODE_IGNORE = 1;

    public static final int REQUEST_CODE_START_TRANSFER = 2;

    public static final int REQUEST_CODE_START_ONE_ITEM = 11;

    public static final int REQUEST_CODE_COLLI_DETAILS = 10;

    /**
     * Result codes. CODE_PICKING_TRANSFER_COMPLETE and CODE_ITEM_TRANSFER_COMPLETE have the same
     * values as REQUEST_CODE_IGNORE and REQUEST_CODE_START_TRANSFER.
     */
    public static final int CODE_PICKING_TRANSFER_COMPLETE = 1;

    public static final int CODE_ITEM_TRANSFER_COMPLETE = 2;

    public static final int CODE_ITEM_TRANSFER_SKIPPED = 5;

    /**
     * Taken once in the constructor. Most methods read getDataService() from it at call time,
     * while some call ErpService.getInstance() again instead.
     */
    private final ErpService mService;

    /**
     * Set on the first call to shared() and returned by every later call.
     */
    private static WarehouseService INSTANCE;

    private WarehouseService() {
        mService = ErpService.getInstance();
    }

    /**
     * Creates the instance lazily, so the constructor reads ErpService.getInstance() only when
     * shared() is first called.
     */
    public static WarehouseService shared() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        return INSTANCE = new WarehouseService();
    }

    /**
     * Calls the method named by actionType on actionModel. The only positional argument is the id
     * itself, not wrapped in an array. Gson cannot read ErpGenericResponse<BaseAction> from a
     * plain Class because of erasure, so the decorator uses a TypeToken to keep the BaseAction
     * parameter.
     */
    public void callAction(String actionModel, ErpId actionId, String actionType, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        List<Object> args = Collections.singletonList(actionId);
        ErpDataService dataService = mService.getDataService();
        ResponseHandlerDecorator<ErpGenericResponse<BaseAction>> decoratedHandler = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader arg) {
                Type responseType = new TypeToken<ErpGenericResponse<BaseAction>>() {}.getType();
                return GsonHelper.getGson().fromJson(arg, responseType);
            }
        };
        // The trailing true fills callKW's loading slot, the same slot where
        // recomputePackOperations forwards its own loading parameter.
        dataService.callKW(actionModel, actionType, args, new HashMap<String, Object>(), decoratedHandler, true);
    }

    public void loadStockTypes(JsonResponseHandler<ErpDataResponse> handler, boolean loading) {
      // Delegates with a null filter.
      loadStockTypes(null, handler, loading);
    }

    /**
     * Asks for every field that StockPickingType.getFields() lists. The HashSet drops any repeated
     * name. The filter object goes through unchanged as the search domain.
     */
    public void loadStockTypes(Object filter, JsonResponseHandler<ErpDataResponse> handler, boolean loading) {
        ErpDataService dataService = mService.getDataService();
        HashSet<String> typesFields = new HashSet<>();
        Collections.addAll(typesFields, StockPickingType.getFields());
        dataService.loadSearchData("stock.picking.type", typesFields, null, filter, handler, loading);
    }

    public void putInCart(ErpId opId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        // Wrapping the id in Object[] makes the first positional argument a one-element id list,
        // for example [[7]] for id 7. putInCart then calls action_drop_down on the pack operation
        // model.
        args.add(new Object[]{opId});
        // The plain Class form of fromJson is enough here, because ErpBaseResponse has no type
        // parameters.
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW(PackOperation.getModel(), "action_drop_down", args, new HashMap<String, Object>(), baseDecorator, true);
    }

    public void duplicateSaleOrder(String modelName, ErpId saleOrderId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        // Unlike most calls in this class, copy receives the id bare, so args is [id] rather than
        // [[id]].
        args.add(saleOrderId);
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW(modelName, "copy", args, new HashMap<String, Object>(), baseDecorator, true);
    }

    /**
     * Runs an arbitrary button method on a work order model and parses the reply as
     * ErpBaseResponse.
     */
    public void workOrderAction(String actionModel, String actionType, ErpId actionId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        ActiveActionContext context = new ActiveActionContext(actionId, actionModel, mService.getSession().getUserContext());
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{actionId});
        // Only servers of version 12 and below get an explicit context, appended as a second
        // positional argument. It is built from the action id, the model and the session's user
        // context. Newer servers receive just the id list.
        if (ErpService.getInstance().isV12AndBelow()) {
            args.add(context.createContext());
        }
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW(actionModel, actionType, args, new HashMap<>(), baseDecorator, true);
    }

    public void cancelOrder(String modelName, ErpId saleOrderId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{saleOrderId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        // Picks the method from the model. "sale.order" gets action_cancel, and any other model
        // name gets button_cancel.
        dataService.callKW(modelName, modelName.equals("sale.order") ? "action_cancel" : "button_cancel", args,
            new HashMap<>(), baseDecorator, true);
    }

    public void deleteOrder(String modelName, ErpId saleOrderId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{saleOrderId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        // unlink deletes the record through the generic server method, with the id passed inside a
        // one-element array.
        dataService.callKW(modelName, "unlink", args, new HashMap<>(), baseDecorator, true);
    }

    public void confirmOrder(String modelName, ErpId orderId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{orderId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        // Same split as cancelOrder. "sale.order" calls action_confirm, and every other model
        // calls button_confirm.
        dataService.callKW(modelName, modelName.equals("sale.order") ? "action_confirm" : "button_confirm", args,
                new HashMap<>(), baseDecorator, true);
    }

    public void confirmTransfer(String modelName, ErpId transferId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{transferId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        // Unlike confirmOrder, this always calls action_confirm, whatever the model name.
        dataService.callKW(modelName, "action_confirm", args,
                new HashMap<>(), baseDecorator, true);
    }

    /**
     * Creates a lot carrying only a name and a product. The context is null, and the new id
     * arrives in the caller's ErpNewRecordResponse.
     */
    public void createNewLot(String name, ErpId productId, JsonResponseHandler<ErpNewRecordResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", name);
        lot.put("product_id", productId);
        dataService.createModel(lot, StockProductionLot.getModel(), null, handler);
    }

    /**
     * use_date is written only when given. The expiration date is stored under the field name from
     * getLifeExpirationDateField(), and only then are the derived dates computed. Without an
     * expiration date no other date is filled in, even when useDate is present.
     */
    public void createNewLot(String name, ProductVariant productVariant, Date useDate, Date expirationDate,
                             JsonResponseHandler<ErpNewRecordResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", name);
        lot.put("product_id", productVariant.getId());
        if (useDate != null) {
            lot.put("use_date", ValueHelper.getDateToPutOdoo(useDate));
        }

        if (expirationDate != null) {
            lot.put(StockProductionLot.getLifeExpirationDateField(), ValueHelper.getDateToPutOdoo(expirationDate));
            calculateDates(lot, useDate, expirationDate, productVariant);
        }

        dataService.createModel(lot, StockProductionLot.getModel(), null, handler);
    }

    /**
     * Map keys are lot date fields, and values are the product fields that hold their day counts.
     * use_date is computed only when the caller gave none, so a supplied use date is never
     * overwritten.
     */
    private void calculateDates(StockProductionLot lot, Date useDate, Date expirationDate, ProductVariant productVariant) {
        Map<String, String> fieldsToCalculate = new HashMap<>();
        fieldsToCalculate.put("removal_date", "removal_time");
        fieldsToCalculate.put("alert_date", "alert_time");
        if (useDate == null) {
            fieldsToCalculate.put("use_date", "use_time");
        }

        // The HashMap's iteration order is not fixed. Each entry writes a different lot field,
        // though, so the order does not change the result.
        for (Map.Entry<String, String> entry : fieldsToCalculate.entrySet()) {
            // A product day count of 0 skips the field entirely, so the lot is created without it.
            if (productVariant.getIntValue(entry.getValue()) != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(expirationDate);
                // Each entry starts from a fresh Calendar set to the expiration date, so offsets
                // never build up across fields. Before 16 this first step subtracts the life time,
                // read from expiration_time when isV14() holds and from life_time otherwise. From
                // 16 on it adds 0.
                calendar.add(Calendar.DAY_OF_MONTH, ErpService.getInstance().isV16AndHigher() ? 0 : -productVariant.getIntValue(ErpService.getInstance().isV14() ? "expiration_time" : "life_time"));
                // Before 16 each offset starts from the expiration date minus the product's life
                // time and adds this field's own day count; when isV16AndHigher() holds the day
                // count is subtracted from the expiration date itself. Example with life time 30
                // and alert time 5: before 16 the alert date is the expiration date minus 25 days,
                // from 16 on it is the expiration date minus 5 days.
                calendar.add(Calendar.DAY_OF_MONTH, ErpService.getInstance().isV16AndHigher() ? -productVariant.getIntValue(entry.getValue()) : productVariant.getIntValue(entry.getValue()));
                // Formats the date with ValueHelper.getDateToPutOdoo, the same conversion used for
                // the caller-supplied dates.
                lot.put(entry.getKey(), ValueHelper.getDateToPutOdoo(calendar.getTime()));
            }
        }
    }

    /**
     * Method for generating Lot with serial number.
     *
     * @param count The number of generated lots
     * @param variant The product with which the lot will be linked
     * @param picking The picking related to product variant
     */
    public void generateSerialNumberName(Activity activity, int count, ProductVariant variant, StockPicking picking, Consumer<List<StockProductionLot>> listConsumer) {
        // Runs the loop on a new thread and delivers the list through runOnUiThread, so
        // listConsumer may touch views. A count of 0 or less sends no requests and delivers an
        // empty list.
        new Thread(() -> {
            List<StockProductionLot> lots = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Servers of version 19 and above get the serial name from getDefaultSerialName.
                // Older servers read the lot model's default name.
                if (ErpService.getInstance().isV19andHigher()) {
                    generateLotOdoo19(variant.getId(), lots,  picking,false);
                } else {
                    generateLot(variant.getId(), lots, picking);
                }
            }
            activity.runOnUiThread(() -> listConsumer.accept(lots));
        }).start();
    }

    /**
     * Asks the server for the default value of the lot's "name" field, passing the picking along,
     * then creates a lot with that name. Each created lot is appended to lots through lots::add.
     */
    private void generateLot(ErpId variantId, List<StockProductionLot> lots, StockPicking picking) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        HashSet<String> fields = new HashSet<>();
        fields.add("name");
        dataService.getDefaultValues(StockProductionLot.getModel(), fields, null, picking, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
            @Override
            public void onSuccess(ErpGenericResponse<HashMap<String, Object>> result) {
                generateLot((String) result.result.get("name"), variantId, picking, lots::add);
            }
        }, false);
    }

    /**
     * The failure callback of getDefaultSerialName is a no-op, so a failed name lookup adds no
     * lot. The only call shown passes isSecondRequest as false.
     */
    private void generateLotOdoo19(ErpId variantId, List<StockProductionLot> lots, StockPicking picking, boolean isSecondRequest) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.getDefaultSerialName(variantId, isSecondRequest, nameSerial -> generateLot(nameSerial, variantId, picking, lots::add), () -> {});
    }

    /**
     * Builds a lot from a known name and product, saves it, and passes it to lotConsumer only once
     * the server has returned its id.
     */
    private void generateLot(String serialName, ErpId variantId, StockPicking picking, Consumer<StockProductionLot> lotConsumer) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        StockProductionLot lot = new StockProductionLot(new ErpRecord());
        lot.put("name", serialName);
        lot.put("product_id", variantId);
        // company_id is set to the picking's company key only when isV13() holds, isV18andHigher()
        // does not, and the picking has a company.
        if (ErpService.getInstance().isV13() && !ErpService.getInstance().isV18andHigher() && picking != null && picking.getCompanyId() != null) {
            lot.put("company_id", picking.getCompanyId().getKey());
        }

        // When isV13() holds and a picking exists, the context carries active_picking_id.
        // Otherwise null is passed as the context.
        Map<String, Object> context = null;
        if (ErpService.getInstance().isV13() && picking != null) {
            context = new HashMap<>();
            context.put("active_picking_id", picking.getId());
        }

        // On 17 and above the lot is saved with webSave, and the id is taken from the first
        // returned record. The consumer is not called when the result is null or empty, or when
        // that id is null.
        if (ErpService.getInstance().isV17AndHigher()) {
            dataService.webSave(lot, StockProductionLot.getModel(), context, null, new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    if (result != null && !ValueHelper.isEmpty(result.getResult())) {
                        ErpId lotId = result.getResult().get(0).getId();
                        if (lotId != null) {
                            lot.setId(lotId);
                            lotConsumer.accept(lot);
                        }
                    }
                }
            }, false);
        } else {
            // Below 17, createModel returns the new id directly in getResult(), and the lot is
            // passed on unconditionally.
            dataService.createModel(lot, StockProductionLot.getModel(), context, new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse result) {
                    lot.setId(result.getResult());
                    lotConsumer.accept(lot);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            }, false);
        }
    }

    /**
     * Calls split_quantities on the pack operation, with its id wrapped as a one-element id list.
     */
    public void splitPackOperation(ErpId opId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{opId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW(PackOperation.getModel(), "split_quantities", args, new HashMap<String, Object>(), baseDecorator, true);
    }

    /**
     * Uses button_validate on servers from 11 on and do_new_transfer before that. The reply is
     * read as a BaseAction, so a caller such as getValidateTransferHandler can react to any wizard
     * the server opens.
     */
    public void doNewTransfer(ErpId transferId, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        ErpDataService dataService = mService.getDataService();
        dataService.callButton("stock.picking", Collections.singleton(transferId), ErpService.getInstance()
                                .isV11AndHigher() ? "button_validate" : "do_new_transfer",
                                        new HashMap<String, Object>(), handler, true);
    }

    /**
     * Reserves stock for the picking through action_assign and reports only success or failure.
     */
    public void assignPackOperations(ErpId transferId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{transferId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW("stock.picking", "action_assign", args, new HashMap<String, Object>(), baseDecorator, true);
    }

    /**
     * Defaults to showing loading and to the non-barcode method choice.
     */
    public void recomputePackOperations(ErpId transferId, JsonResponseHandler<ErpBaseResponse> handler) {
        recomputePackOperations(transferId, handler, true, false);
    }

    public void recomputePackOperations(ErpId transferId, JsonResponseHandler<ErpBaseResponse> handler, boolean loading, boolean isBarcodeProcessing) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{transferId});
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };

        // Trace of the method choice. On 10, barcode processing keeps do_prepare_partial and any
        // other use switches to action_assign. On 11 and above the method is action_assign. Any
        // other version keeps do_prepare_partial.
        String pickingMethod = "do_prepare_partial";
        if (!mService.isV10()) {
            if (mService.isV11AndHigher()) {
                pickingMethod = "action_assign";
            }
        } else {
            pickingMethod = isBarcodeProcessing ? "do_prepare_partial" : "action_assign";
        }
        dataService.callKW("stock.picking", pickingMethod, args, new HashMap<>(), baseDecorator, loading);
    }

    /**
     * Calls has_group on res.users with the group name as the only positional argument. The
     * loading flag is false, and the answer arrives as ErpBooleanResponse.
     */
    public void checkPermissionGroup(String groupName, JsonResponseHandler<ErpBooleanResponse> handler){
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(groupName);
        ResponseHandlerDecorator<ErpBooleanResponse> baseDecorator = new ResponseHandlerDecorator<ErpBooleanResponse>(handler) {
            @Override
            public ErpBooleanResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBooleanResponse.class);
            }
        };
        dataService.callKW("res.users", "has_group", args, new HashMap<String, Object>(), baseDecorator, false);
    }

    /**
     * Gathers the lot line ids into one list, which becomes the single positional argument of
     * do_plus, for example [[3, 4]]. An empty lots list sends an empty id list.
     */
    public void performLotUpdate(List<StockPackOperationLot> lots, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<ErpId> ids = new ArrayList<>();
        for (StockPackOperationLot lot : lots) {
            ids.add(lot.getId());
        }
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW("stock.pack.operation.lot", "do_plus", Collections.singletonList(ids), new HashMap<>(), baseDecorator, true);
    }

    public void doTransferV8(ErpId transferId, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(transferId);
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        // The flag holds isV11AndHigher(). It selects action_done for those servers and
        // do_transfer for older ones.
        boolean isSucceeded = ErpService.getInstance().isV11AndHigher();
        // args holds [id], and singletonList wraps it again, so the server receives [[id]].
        dataService.callKW("stock.picking", isSucceeded ? "action_done" :  "do_transfer", Collections.singletonList(args),
             new HashMap<>(), baseDecorator, true);
    }

    /**
     * Uses the same [[id]] argument shape as doTransferV8, but parses the reply as BaseAction so a
     * returned wizard can be handled.
     */
    public void cancelTransfer(ErpId transferId, JsonResponseHandler<ErpGenericResponse<BaseAction>> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(transferId);
        ResponseHandlerDecorator<ErpGenericResponse<BaseAction>> baseDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader arg) {
                Type responseType = new TypeToken<ErpGenericResponse<BaseAction>>() {}.getType();
                return GsonHelper.getGson().fromJson(arg, responseType);
            }
        };
        dataService.callKW("stock.picking", "action_cancel", Collections.singletonList(args), new HashMap<>(), baseDecorator, true);
    }

    /**
     * Calls action_done_from_ui on the picking.
     */
    public void performTransfer(StockPicking transfer, JsonResponseHandler<ErpBaseResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        List<Object> args = new ArrayList<>();
        args.add(transfer.getId());
        ErpIdPair pickingType = transfer.getPickingType();
        // With a picking type, args becomes [id, {default_picking_type_id: typeKey}]. Without one,
        // the transfer is serialised into an API_ERROR analytics event and the call still goes out
        // with just [id].
        if (pickingType != null) {
            args.add(Collections.singletonMap("default_picking_type_id", pickingType.getKey()));
        } else {
            AnalyticsUtil.shared().logEvent("API_ERROR", "Transfer. Empty picking type.", GsonHelper.getGson().toJson(transfer));
        }
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW("stock.picking", "action_done_from_ui", args, new HashMap<>(), baseDecorator, true);
    }

    /**
     * Generic call for replies whose type is a plain Class, such as ErpNewRecordResponse, which
     * the wizard-creating methods below use to read new record ids.
     */
    public <T extends ErpBaseResponse> void performAdditionAction(
        String modelName,
        List<Object> args,
        String actionName,
        Map<String, Object> kwargs,
        Class<T> type,
        JsonResponseHandler<T> handler
    ) {
        ResponseHandlerDecorator<T> baseDecorator = new ResponseHandlerDecorator<T>(handler) {
            @Override
            public T parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, type);
            }
        };
        mService.getDataService().callKW(modelName, actionName, args, kwargs, baseDecorator, true);
    }

    /**
     * Overload for replies that may carry an action. A TypeToken is needed here because the Class
     * overload cannot express ErpGenericResponse<BaseAction>.
     */
    public void performAdditionAction(
        String modelName,
        List<Object> args,
        String actionName,
        Map<String, Object> kwargs,
        JsonResponseHandler<ErpGenericResponse<BaseAction>> handler
    ) {
        ResponseHandlerDecorator<ErpGenericResponse<BaseAction>> baseDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, new TypeToken<ErpGenericResponse<BaseAction>>() {}.getType());
            }
        };
        mService.getDataService().callKW(modelName, actionName, args, kwargs, baseDecorator, true);
    }

    /**
     * On warehouse version 9 servers the pack operations are checked first, and the listener
     * validates with its progress dialog shown. Older servers go straight to doTransferV8 under a
     * progress dialog and run finishAction on success.
     */
    public void receiveAllItem(Context context, StockPicking transfer, Runnable finishAction, Runnable cancelValidate) {
        if (ErpService.getInstance().isV9Warehouse()) {
            TransferStatusListener statusListener = createTransferListener(context, transfer, finishAction, cancelValidate);
            validateTransferStatus(context, transfer, statusListener);
        } else {
            ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_transfering, context);
            doTransferV8(transfer.getId(), new JsonResponseHandler<ErpBaseResponse>() {
                @Override
                public void onSuccess(ErpBaseResponse result) {
                    DialogUtil.hideDialog(progressDialog);
                    finishAction.run();
                }

                @Override
                public void onFinish() {
                    // Hides the dialog again in onFinish, so it is also hidden when the call fails
                    // and onSuccess never runs.
                    DialogUtil.hideDialog(progressDialog);
                }
            });
        }
    }

    /**
     * Uses a no-op for onFailure.
     */
    public void assignWaveUserIfNeeded(Context context, ErpId wavePickingId, Runnable onSuccess) {
        assignWaveUserIfNeeded(context, wavePickingId, onSuccess, () -> {});
    }

    /**
     * Only isV13() servers check who owns the batch. Every other server runs onSuccess at once.
     */
    public void assignWaveUserIfNeeded(Context context, ErpId wavePickingId, Runnable onSuccess, Runnable onFailure) {
        if (ErpService.getInstance().isV13()) {
            // Three outcomes follow. If the current user already owns the batch, onSuccess runs.
            // If nobody owns it, the current session user is written and then onSuccess or
            // onFailure runs. If another user owns it, one of the dialogs below is shown.
            checkWaveAssignedUser(wavePickingId, onSuccess, () -> assignUserWave(wavePickingId, ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()), onSuccess, onFailure), anotherUser -> {
                // When the preference forbids reassigning, the dialog only informs the user and
                // has a single close button that does nothing.
                if (ErpPreference.isProhibitReassigningTransfers(context)) {
                    DialogUtil.confirmDialog(context)
                        .setTitle(R.string.warning)
                        .setMessage(context.getString(R.string.assign_user_message, anotherUser.getValue()))
                        .setOkAction(R.string.close, () -> {})
                        .hideNegativeBtn()
                        .show();
                } else {
                    // Otherwise the user may take the batch over. Yes writes the session user as
                    // owner, and No runs onFailure.
                    DialogUtil.confirmDialog(context)
                        .setTitle(R.string.warning)
                        .setMessage(context.getString(R.string.main_assign_user_message, anotherUser.getValue()))
                        .setOkAction(R.string.toggle_yes, () -> assignUserWave(wavePickingId, ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()), onSuccess, onFailure))
                        .setNegativeAction(R.string.toggle_no, onFailure)
                        .show();
                }
            });
        } else {
            onSuccess.run();
        }
    }

    /**
     * Reads the batch's responsible user and calls exactly one of the three callbacks. Off isV13()
     * it reports the batch as assigned.
     */
    private void checkWaveAssignedUser(ErpId wavePickingId, Runnable onAssigned, Runnable onUnassigned, Consumer<ErpIdPair> onAssignedOnAnother) {
        if (ErpService.getInstance().isV13()) {
            ErpDataService dataService = mService.getDataService();
            dataService.loadModelData(
                StockPickingWave.getModel(), Collections.singletonList(wavePickingId), StockPickingWave.fields(
                    StockPickingWave.getIntersectionFields(StockPickingWave.getFields(), new String[]{"user_id"})),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult())) {
                            StockPickingWave stockPickingWave = new StockPickingWave(result.getResult().get(0));
                            ErpIdPair wavePickerUser = stockPickingWave.getResponsible();
                            // An empty responsible pair counts as unassigned.
                            ErpId wavePickerId = !ValueHelper.isEmpty(wavePickerUser) ? wavePickerUser.getKey() : null;
                            if (wavePickerId == null) {
                                onUnassigned.run();
                            } else if (ValueHelper.eq(wavePickerId, ErpId.erpIdWithData(ErpService.getInstance().getSession().getUserId()))) {
                                onAssigned.run();
                            } else {
                                onAssignedOnAnother.accept(wavePickerUser);
                            }
                        } else {
                            onUnassigned.run();
                        }
                    }

                    // A failed request and a server error both count as unassigned, so
                    // assignWaveUserIfNeeded then writes the current user as owner.
                    @Override
                    public void onFailure(Throwable exc, String content) {
                        onUnassigned.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        onUnassigned.run();
                    }
                }
            );
        } else {
            onAssigned.run();
        }
    }

    /**
     * Writes user_id on the batch record and maps success to onSuccess, and both kinds of failure
     * to onFailure.
     */
    private void assignUserWave(ErpId wavePickingId, ErpId userId, Runnable onSuccess, Runnable onFailure) {
        ErpRecord values = new ErpRecord();
        values.put("user_id", userId);
        mService.getDataService().updateModel(values, wavePickingId, StockPickingWave.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse result) {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable exc, String content) {
                onFailure.run();
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                onFailure.run();
            }
        });
    }

    /**
     * Validates without a progress dialog, and runs onValidationError when the server rejects the
     * validation with a ValidationError.
     */
    public void validateTransferStatus(
        Context context,
        StockPicking picking,
        Runnable onFinishAction,
        Runnable onCancelValidateAction,
        Runnable onValidationError
    ) {
        TransferStatusListener statusListener = createTransferListener(
            context, picking, onFinishAction, onCancelValidateAction, onValidationError, false, null);
        validateTransferStatus(context, picking, statusListener, false);
    }

    /**
     * Lets the caller choose whether progress is shown. Validation errors fall through to a no-op.
     */
    public void validateTransferStatus(Context context, StockPicking transfer, Runnable finishAction, Runnable cancelValidate, boolean isNeedToShowProgress) {
        TransferStatusListener statusListener = createTransferListener(context, transfer, finishAction, cancelValidate, () -> {}, isNeedToShowProgress, null);
        validateTransferStatus(context, transfer, statusListener, isNeedToShowProgress);
    }

    /**
     * Reuses the caller's dialog for both stages, and validateTransferStatus then leaves it open
     * after loading so the listener can keep using it.
     */
    public void validateTransferStatus(Context context, StockPicking transfer, ProgressDialog progressDialog, Runnable finishAction, Runnable cancelValidate) {
        TransferStatusListener statusListener = createTransferListener(context, transfer, progressDialog, finishAction, cancelValidate);
        validateTransferStatus(context, transfer, progressDialog, statusListener, true);
    }

    /**
     * Like the overload above, but the transfer settings travel on to askBackOrder and can answer
     * the backorder question without a dialog.
     */
    public void validateTransferStatus(Context context, StockPicking transfer, ProgressDialog progressDialog, WHTransferSettings transferSettings, Runnable finishAction, Runnable cancelValidate) {
        TransferStatusListener statusListener = createTransferListener(context, transfer, progressDialog, finishAction, cancelValidate, () -> {}, true, transferSettings);
        validateTransferStatus(context, transfer, progressDialog, statusListener, true);
    }

    /**
     * Marks a manufacturing order done through button_mark_done. The reply goes through the same
     * wizard handling as a transfer, so consumption and backorder wizards are covered too.
     */
    public void validateManufacturingOrder(Context context, MrpProducation mrpProduction, Runnable finishAction, Runnable cancelValidate) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_transfering, context);
        ErpDataService dataService = mService.getDataService();
        dataService.callButton("mrp.production", Collections.singleton(mrpProduction.getId()), "button_mark_done", new HashMap<String, Object>(),
                getValidateTransferHandler(context, finishAction, cancelValidate, progressDialog), true);
    }

    public JsonResponseHandler<ErpGenericResponse<BaseAction>> getValidateTransferHandler(Context context, Runnable finishAction, Runnable cancelValidate, ProgressDialog progressDialog) {
        // Adds a no-op validation-error callback and null transfer settings.
        return getValidateTransferHandler(context, finishAction, cancelValidate, () -> {}, progressDialog, null);
    }

    /**
     * Builds the handler that every validate-style call shares, turning the server's answer into
     * either finishAction or cancelValidate, with any wizard step in between.
     */
    public JsonResponseHandler<ErpGenericResponse<BaseAction>> getValidateTransferHandler(Context context, Runnable finishAction, Runnable cancelValidate, Runnable onValidationError, ProgressDialog progressDialog, WHTransferSettings transferSettings) {
        return new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                // finishAction is wrapped so that the validate count and the analytics event are
                // recorded only when the whole wizard chain ends in finish, not when a wizard is
                // cancelled.
                Runnable incrementValidateAction = () -> {
                    UserStatisticPrefKt.incrementValidate(context);
                    AmplitudeAnalytics.INSTANCE.track("validate_transfer");
                    finishAction.run();
                };
                checkingAdditionalAction(result, context, incrementValidateAction, cancelValidate, transferSettings);
            }

            // Every server error runs cancelValidate first. onValidationError runs as well only
            // when the error data's name is odoo.exceptions.ValidationError.
            @Override
            public void onFail(ErpBaseResponse result) {
                cancelValidate.run();
                if (result.getError() != null && result.getError().getData() != null) {
                    if ("odoo.exceptions.ValidationError".equals(result.getError().getData().getName())) {
                        onValidationError.run();
                    }
                }
            }

            @Override
            public void onFailure(Throwable exc, String content) {
                cancelValidate.run();
            }

            // onFinish hides the dialog after both success and failure. Any wizard step that
            // follows shows its own progress dialog.
            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        };
    }

    /**
     * Passes null settings, so a backorder wizard reached through this overload always asks the
     * user.
     */
    private void checkingAdditionalAction(
        ErpGenericResponse<BaseAction> result,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate
    ) { checkingAdditionalAction(result, context, finishAction, cancelValidate, null); }

    private void checkingAdditionalAction(
        ErpGenericResponse<BaseAction> result,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        WHTransferSettings transferSettings
    ) {
        // Only a window action can lead to a wizard. Any other reply, and any resource model not
        // listed below, ends the chain with finishAction.
        if (result.result instanceof WindowAction) {
            WindowAction windowAction = (WindowAction) result.result;
            // Dispatches on the wizard model. Transfer and manufacturing variants of the same
            // wizard share one handler, which tells them apart again by this model name.
            switch (windowAction.getResourceModel()) {
                case "quality.check.wizard":
                case "quality.check":
                    askQualityCheck(windowAction, transferSettings, context, finishAction, cancelValidate); break;
                case "stock.immediate.transfer":
                case "mrp.immediate.production":
                    askImmediateTransfer(windowAction, context, finishAction, cancelValidate, transferSettings); break;
                case "expiry.picking.confirmation":
                    askExpiryTransfer(windowAction, context, finishAction, cancelValidate); break;
                case "stock.overprocessed.transfer":
                    askProcessedMoreItems(windowAction, context, finishAction, cancelValidate); break;
                case "mrp.consumption.warning":
                    askConsumptionTransfer(windowAction, context, finishAction, cancelValidate); break;
                case "stock.backorder.confirmation":
                case "mrp.production.backorder":
                    askBackOrder(windowAction, context, finishAction, cancelValidate, transferSettings); break;
                case "popup.message.wizard":
                    showReplenishDialog(windowAction, context, finishAction); break;
                case "confirm.stock.sms":
                    showConfirmSmsDialog(windowAction, context, finishAction, cancelValidate); break;
                default: finishAction.run();
            }
        } else {
            finishAction.run();
        }
    }

    /**
     * Offers three choices. Confirm sends send_sms, the neutral button sends dont_send_sms, and
     * both go on to finishAction on success. The negative button cancels validation.
     */
    private void showConfirmSmsDialog(WindowAction windowAction, Context context, Runnable finishAction, Runnable cancelValidate) {
        DialogUtil.confirmDialog(context).setTitle(R.string.sms_title)
                .setMessage(R.string.sms_confirm_description)
                .setOkAction(R.string.confirm, () -> {
                    callSmsAction(windowAction, "send_sms", finishAction);
                })
                .setNeutralAction(R.string.sms_disable, () -> {
                    callSmsAction(windowAction, "dont_send_sms", finishAction);
                })
                .setNegativeAction(cancelValidate)
                .show();
    }

    /**
     * Runs the chosen button method on the confirm.stock.sms record that the window action points
     * to. The progress dialog is created without a context, and finishAction runs only on success.
     */
    private void callSmsAction(WindowAction action, String actionType, Runnable finishAction) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        mService.getDataService().callButton("confirm.stock.sms", Collections.singleton(action.getResId()), actionType, null,
                                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                    @Override
                                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                                        finishAction.run();
                                    }

                                    @Override
                                    public void onFinish() {
                                        DialogUtil.hideDialog(progressDialog);
                                    }
                                }
        );
    }

    /**
     * The popup wizard has no choices, so its record is just loaded and its message shown.
     */
    private void showReplenishDialog(WindowAction action, Context context, Runnable finishAction) {
        loadPopUpWizard(action.getResId(), context, finishAction);
    }

    /**
     * Reads message_text from the wizard record and shows it with a single OK button that runs
     * finishAction. An empty result shows nothing, and finishAction is not run.
     */
    private void loadPopUpWizard(ErpId resId, Context context, Runnable finishAction) {
        ErpDataService dataService = mService.getDataService();
        dataService.loadModelData(
            "popup.message.wizard",
            Collections.singletonList(resId),
            ErpRecord.fields(new String[]{"message_text", "display_name"}),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    if (!ValueHelper.isEmpty(result.getResult())) {
                        ErpRecord record = result.getResult().get(0);
                        DialogUtil.confirmDialog(context)
                            .setTitle(R.string.warning)
                            .setMessage(record.getStringValue("message_text"))
                            .setNegativeAction(R.string.ok, finishAction)
                            .show();
                    }
                }
            }
        );
    }

    /**
     * Returns without calling any callback when the action's context is not a map or lacks a list
     * under button_validate_picking_ids.
     */
    private void askQualityCheck(WindowAction windowAction, WHTransferSettings transferSettings, Context context, Runnable finishAction, Runnable cancelValidate) {
        if (!(windowAction.getContext() instanceof Map)) {
            return;
        }

        Map<String, Object> actionContext = (Map<String, Object>) windowAction.getContext();

        if (actionContext.get("button_validate_picking_ids") == null || !(actionContext.get("button_validate_picking_ids") instanceof List)) {
            return;
        }

        // The list is cast unchecked to List<Long>, then each entry is turned into an ErpId for
        // the dialog.
        List<Long> ids = (List<Long>) actionContext.get("button_validate_picking_ids");

        List<ErpId> pickings = new ArrayList<>();

        for (Long pickingId : ids) {
            pickings.add(ErpId.erpIdWithData(pickingId));
        }

        // Finishing and failing the quality check both go on to validate again. Cancelling runs
        // cancelValidate.
        QualityCheckDialog dialog = QualityCheckDialog.newInstance(pickings, null, null, true,new QualityCheckDialog.Listener() {
            @Override
            public void onFinish() {
                transfer();
            }

            @Override
            public void onFail() {
                transfer();
            }

            @Override
            public void onCancel() {
                cancelValidate.run();
            }

            private void transfer() {
                ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_transfering, context);
                // Validates only the first listed picking again. For ids [42, 43], doNewTransfer
                // is called for 42, and the new reply is dispatched with the same transfer
                // settings.
                WarehouseService.shared().doNewTransfer(new ErpId(ids.get(0)), getValidateTransferHandler(context, finishAction, cancelValidate, () -> {}, progressDialog, transferSettings));
            }
        });
        // The dialog needs a fragment manager, so context must be an AppCompatActivity here.
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
    }

    /**
     * Shows a progress dialog while validating, has no validation-error callback, and uses no
     * settings.
     */
    private TransferStatusListener createTransferListener(Context context, StockPicking picking, Runnable finishAction, Runnable cancelValidate) {
        return createTransferListener(context, picking, finishAction, cancelValidate, () -> {}, true, null);
    }

    /**
     * Takes the caller's progress dialog and uses default settings.
     */
    private TransferStatusListener createTransferListener(Context context, StockPicking transfer, ProgressDialog progressDialog, Runnable finishAction, Runnable cancelValidate) {
        return createTransferListener(context, transfer, progressDialog, finishAction, cancelValidate, () -> {}, true, null);
    }

    /**
     * Overload without a caller-supplied dialog.
     */
    private TransferStatusListener createTransferListener(
        Context context,
        StockPicking transfer,
        Runnable finishAction,
        Runnable cancelValidate,
        Runnable onValidationError,
        boolean isNeedToShowProgress,
        WHTransferSettings transferSettings
    ) {
        return createTransferListener(context, transfer, null, finishAction, cancelValidate, onValidationError, isNeedToShowProgress, transferSettings);
    }

    /**
     * Builds the listener that validateTransferStatus calls after loading pack operations.
     */
    private TransferStatusListener createTransferListener(
        Context context,
        StockPicking transfer,
        ProgressDialog progressDialog,
        Runnable finishAction,
        Runnable cancelValidate,
        Runnable onValidationError,
        boolean isNeedToShowProgress,
        WHTransferSettings transferSettings
    ) {
        return notProcessedOperations -> {
            // Reuses the caller's dialog and changes its text. A new dialog is shown only when
            // none was passed and isNeedToShowProgress is true, so activeProgressDialog may stay
            // null.
            ProgressDialog activeProgressDialog = progressDialog;
            if (activeProgressDialog != null) {
                activeProgressDialog.setMessage(context.getString(R.string.progress_transfering));
            } else if (isNeedToShowProgress) {
                activeProgressDialog = DialogUtil.showProgress(R.string.progress_transfering, context);
            }

            // Warehouse version 9 servers validate through doNewTransfer and ignore the pack
            // operation list. The server's reply then goes through the wizard handling.
            if (ErpService.getInstance().isV9Warehouse()) {
                WarehouseService.shared().doNewTransfer(transfer.getId(), getValidateTransferHandler(context, finishAction, cancelValidate, onValidationError, activeProgressDialog, transferSettings));
            } else {
                ProgressDialog shownProgressDialog = activeProgressDialog;
                // Older servers decide locally. With every operation processed, the transfer is
                // performed at once. Otherwise the dialog is hidden and the user is asked about a
                // backorder.
                if (ValueHelper.isEmpty(notProcessedOperations)) {
                    shared().performTransfer(transfer, new JsonResponseHandler<ErpBaseResponse>() {
                        @Override
                        public void onSuccess(ErpBaseResponse result) {
                            UserStatisticPrefKt.incrementValidate(context);
                            AmplitudeAnalytics.INSTANCE.track("validate_transfer");
                            finishAction.run();
                        }

                        @Override
                        public void onFail(ErpBaseResponse result) {
                            cancelValidate.run();
                            DialogUtil.hideDialog(shownProgressDialog);
                        }

                        @Override
                        public void onFailure(Throwable exc, String content) {
                            cancelValidate.run();
                            DialogUtil.hideDialog(shownProgressDialog);
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.hideDialog(shownProgressDialog);
                        }
                    });
                } else {
                    DialogUtil.hideDialog(shownProgressDialog);
                    askBackOrderV8(transfer, context, finishAction, cancelValidate);
                }
            }
        };
    }

    /**
     * The confirm button sends the same action_done_from_ui call as a fully processed transfer.
     * The negative button runs cancelValidate.
     */
    private void askBackOrderV8(StockPicking transfer, Context context, Runnable finishAction, Runnable cancelValidate) {
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.backorder_options)
            .setMessage(R.string.backorder_confirm_dialog_message)
            .setOkAction(R.string.confirm, () -> createBackorder(transfer, context, finishAction))
            .setNegativeAction(cancelValidate)
            .show();
    }

    /**
     * Performs the transfer under a backorder progress message. Only the success path records
     * statistics and runs finishAction.
     */
    private void createBackorder(StockPicking transfer, Context context, Runnable finishAction) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_create_backorder, context);
        shared().performTransfer(transfer, new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                UserStatisticPrefKt.incrementValidate(context);
                AmplitudeAnalytics.INSTANCE.track("validate_transfer");
                finishAction.run();
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        });
    }

    /**
     * Answers the backorder question for the user from the transfer settings when one of the four
     * known values is set.
     */
    private void askBackOrder(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        WHTransferSettings transferSettings
    ) {
        if (transferSettings != null) {
            // "always_create_backorder" and "yes" create a backorder, and "no" and
            // "never_create_backorder" skip it. Any other value, or null settings, falls through
            // to the three-button dialog.
            switch (transferSettings.askBackorder()) {
                case "always_create_backorder":
                case "yes":
                    createBackorder(windowAction, context, finishAction, cancelValidate, true);
                    return;
                case "no":
                case "never_create_backorder":
                    createBackorder(windowAction, context, finishAction, cancelValidate, false);
                    return;
                default: break;
            }
        }

        // OK creates the backorder, the neutral button validates without one, and the negative
        // button runs cancelValidate.
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.backorder_options)
            .setMessage(R.string.backorder_confirm_dialog_message_odoo9)
            .setOkAction(() -> createBackorder(windowAction, context, finishAction, cancelValidate, true))
            .setNeutralAction(R.string.no_backorder, () -> createBackorder(windowAction, context, finishAction, cancelValidate, false))
            .setNegativeAction(cancelValidate)
            .show();
    }

    private void createBackorder(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        boolean isBackOrderCreating
    ) {
        // The progress text depends on whether a backorder is being created.
        ProgressDialog progressDialog = DialogUtil.showProgress(
            isBackOrderCreating ? R.string.progress_create_backorder : R.string.progress_transfering, context);
        // On 14 a fresh wizard record is built through an onchange call and then created. Other
        // versions process the wizard record the action already points to, with empty kwargs and
        // isMO false.
        if (ErpService.getInstance().isV14()) {
            createBackorderV14(windowAction, context, finishAction, cancelValidate, isBackOrderCreating, progressDialog);
        } else {
            processBackorder(windowAction.getResId(), new HashMap<>(), context, finishAction, cancelValidate, false, isBackOrderCreating, progressDialog);
        }
    }

    /**
     * Runs the backorder wizard's final method. The progress dialog passed in is hidden in
     * onFinish.
     */
    private void processBackorder(
        ErpId warningId,
        Map<String, Object> kwargs,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        boolean isMO,
        boolean isCreateBackOrder,
        Dialog progressDialog
    ) {
        // Method and model matrix. For transfers it is process or process_cancel_backorder on
        // stock.backorder.confirmation. For manufacturing orders it is action_backorder or
        // action_close_mo on mrp.production.backorder. For example, isMO true without a backorder
        // calls action_close_mo.
        String methodName = isCreateBackOrder ? "process" : "process_cancel_backorder";
        String model = "stock.backorder.confirmation";
        if (isMO) {
            methodName = isCreateBackOrder ? "action_backorder" : "action_close_mo";
            model = "mrp.production.backorder";
        }
        List<Object> args = new ArrayList<>();
        args.add(new Object[]{warningId});
        JsonResponseHandler<ErpGenericResponse<BaseAction>> handler = new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                // From 14 on, the reply can open another wizard, so it goes back through
                // checkingAdditionalAction without transfer settings. Older servers finish
                // directly.
                if (ErpService.getInstance().isV14AndHigher()) {
                    checkingAdditionalAction(result, context, finishAction, cancelValidate);
                } else {
                    finishAction.run();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        };
        ResponseHandlerDecorator<ErpGenericResponse<BaseAction>> baseDecorator = new ResponseHandlerDecorator<ErpGenericResponse<BaseAction>>(handler) {
            @Override
            public ErpGenericResponse<BaseAction> parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, new TypeToken<ErpGenericResponse<BaseAction>>() {
                }.getType());
            }
        };
        mService.getDataService().callKW(model, methodName, args, kwargs, baseDecorator, true);
    }

    /**
     * Confirms the created consumption-warning record through action_confirm, passing args as the
     * button data. The reply re-enters the wizard handling through getValidateTransferHandler.
     */
    private void processConsumption(ErpId warningId, Context context, Map<String, Object> args,
                                    Runnable finishAction, Runnable cancelValidate, ProgressDialog progressDialog) {
        mService.getDataService().callButton("mrp.consumption.warning", Collections.singletonList(warningId), "action_confirm", args,
                getValidateTransferHandler(context, finishAction, cancelValidate, progressDialog));
    }

    /**
     * Runs process on the created expiry confirmation record, with the action's context as data,
     * and sends the reply through the shared validate handler.
     */
    private void processExpiryPicking(
        ErpId id,
        Context context,
        Object data,
        Runnable finishAction,
        Runnable cancelValidate,
        ProgressDialog progressDialog
    ) {
        mService.getDataService().callButton("expiry.picking.confirmation", Collections.singletonList(id), "process", data,
                getValidateTransferHandler(context, finishAction, cancelValidate, progressDialog));
    }

    /**
     * Builds a consumption-warning wizard the way a form would. An onchange call on empty values
     * returns the defaults, the cleaned values are sent to create, and the new record is then
     * confirmed.
     */
    private void createConsumptionV14(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        ProgressDialog progressDialog
    ) {
        // The cast assumes the data service is an ErpV8DataService, which provides
        // callOnChangeFunction.
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord values = new ErpRecord();
        // Spec for servers before 17: a flat map whose dotted keys name subfields of the warning
        // lines, with "1" or "" as values.
        HashMap<String, Object> onChangeSpec = new HashMap<>();
        onChangeSpec.put("mrp_production_ids", "1");
        onChangeSpec.put("consumption", "");
        onChangeSpec.put("mrp_production_count", "");
        onChangeSpec.put("mrp_consumption_warning_line_ids", "1");
        onChangeSpec.put("mrp_consumption_warning_line_ids.mrp_production_id", "1");
        onChangeSpec.put("mrp_consumption_warning_line_ids.consumption", "1");
        onChangeSpec.put("mrp_consumption_warning_line_ids.product_id", "1");
        onChangeSpec.put("mrp_consumption_warning_line_ids.product_uom_id", "");
        onChangeSpec.put("mrp_consumption_warning_line_ids.product_expected_qty_uom", "");
        onChangeSpec.put("mrp_consumption_warning_line_ids.product_consumed_qty_uom", "");
        JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler = new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                DialogUtil.hideDialog(progressDialog);
                ErpRecord recordChanges = new ErpRecord();
                recordChanges.putAll(result.result.getValue());
                // Cleans the onchange values with ValueHelper.clearRecordValue before they are
                // used to create the record.
                ValueHelper.clearRecordValue(recordChanges);

                // Drops line entries with fewer than two elements before create. A one-element
                // list is removed, while a three-element entry such as [0, 0, {...}] stays.
                // Non-list entries are kept.
                Object warningLines = recordChanges.get("mrp_consumption_warning_line_ids");
                if (warningLines instanceof ArrayList<?>) {
                    Collection<Object> emptyLines = new ArrayList<>();
                    for (Object line : (ArrayList) warningLines) {
                        if (line instanceof ArrayList<?>) {
                            ArrayList<?> lineList = (ArrayList<?>) line;
                            if (lineList.size() < 2) {
                                emptyLines.add(line);
                            }
                        }
                    }
                    ((ArrayList<?>) warningLines).removeAll(emptyLines);
                }

                // The window action's context travels as kwargs, both to create and to the later
                // confirm call.
                Map<String, Object> kwArgs = new HashMap<>();
                kwArgs.put("context", windowAction.getContext());

                List<Object> createArgs = new ArrayList<>();
                createArgs.add(recordChanges.mModel);
                performAdditionAction(
                    "mrp.consumption.warning", createArgs, "create", kwArgs, ErpNewRecordResponse.class,
                    new JsonResponseHandler<ErpNewRecordResponse>() {
                        @Override
                        public void onSuccess(ErpNewRecordResponse result) {
                            // An empty new id leaves the chain without calling any callback.
                            if (!ValueHelper.isEmpty(result.getResult())) {
                                processConsumption(result.getResult(), context, kwArgs, finishAction, cancelValidate, progressDialog);
                            }
                        }
                    }
                );
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
            }
        };
        // Version 17 gets the nested spec from getFieldsOnChangeForOdoo17(), and other servers get
        // the flat map built above.
        service.callOnChangeFunction(windowAction.getResourceModel(), values, new Object[0],
                ErpService.getInstance().isV17()? getFieldsOnChangeForOdoo17() :
                        onChangeSpec, windowAction.getContext(), handler);
    }

    /**
     * Nested onchange spec for 17. Plain fields map to placeholder objects, and the warning lines
     * carry their own "fields" map. The product unit field's name comes from
     * MrpConsumptionWarningLine.getProductUomField().
     */
    private HashMap<String, Object> getFieldsOnChangeForOdoo17() {
        HashMap<String, Object> result = new HashMap<>();

        HashMap<String, Object> fields = new HashMap<>();
        fields.put("mrp_production_id", new Object());
        fields.put("consumption", new Object());
        fields.put("product_id", new Object());
        fields.put(MrpConsumptionWarningLine.getProductUomField(), new Object());
        fields.put("product_expected_qty_uom", new Object());
        fields.put("product_consumed_qty_uom", new Object());

        HashMap<String, Object> innerMap = new HashMap<>();
        innerMap.put("fields", fields);

        result.put("mrp_consumption_warning_line_ids", innerMap);
        result.put("mrp_production_ids", new Object());
        result.put("consumption", new Object());
        result.put("mrp_production_count", new Object());

        return result;
    }

    /**
     * Same filter as the inline blocks: removes list entries with fewer than two elements, and
     * does nothing when the object is not an ArrayList.
     */
    private void remove(Object object) {
        if (object instanceof ArrayList<?>) {
            Collection<Object> emptyLines = new ArrayList<>();
            for (Object line : (ArrayList) object) {
                if (line instanceof ArrayList<?>) {
                    ArrayList<?> lineList = (ArrayList<?>) line;
                    if (lineList.size() < 2) {
                        emptyLines.add(line);
                    }
                }
            }
            ((ArrayList<?>) object).removeAll(emptyLines);
        }
    }

    /**
     * Builds an expiry confirmation wizard through onchange, creates it, and then processes it.
     */
    private void createExpiryPickingV14(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        ProgressDialog progressDialog
    ) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord values = new ErpRecord();
        JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler = new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                DialogUtil.hideDialog(progressDialog);
                ErpRecord recordChanges = new ErpRecord();
                recordChanges.putAll(result.result.getValue());
                ValueHelper.clearRecordValue(recordChanges);

                Object lotIds = recordChanges.get("lot_ids");
                Object pickingIds = recordChanges.get("picking_ids");

                remove(lotIds);
                remove(pickingIds);

                Map<String, Object> kwArgs = new HashMap<>();
                kwArgs.put("context", windowAction.getContext());

                List<Object> createArgs = new ArrayList<>();
                createArgs.add(new HashMap<>());
                performAdditionAction(
                    "expiry.picking.confirmation", createArgs, "create", kwArgs, ErpNewRecordResponse.class,
                    new JsonResponseHandler<ErpNewRecordResponse>() {
                        @Override
                        public void onSuccess(ErpNewRecordResponse result) {
                            if (!ValueHelper.isEmpty(result.getResult())) {
                                processExpiryPicking(result.getResult(), context, windowAction.getContext(), finishAction, cancelValidate, progressDialog);
                            }
                        }
                    }
                );
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
            }
        };

        FieldsProvider fieldsProvider = FieldsProvider.getInstance();

        boolean isV17 = ErpService.getInstance().isV17();

        // On 17 every field maps to a placeholder object. Before 17 values are "" or "1", and
        // lot_ids also gets two dotted subfields.
        HashMap<String, Object> rawFields = new HashMap<>();
        rawFields.put("description", isV17 ? new Object() : "");
        rawFields.put("picking_ids", isV17 ? new Object() : "");
        rawFields.put("production_ids", isV17 ? new Object() : "");
        rawFields.put("workorder_id", isV17 ? new Object() : "");
        rawFields.put("show_lots", isV17 ? new Object() : "");
        rawFields.put("lot_ids", isV17 ? new Object() : "1");
        if (!isV17) {
            rawFields.put("lot_ids.product_id", "1");
            rawFields.put("lot_ids.name", "");
        }

        // Keep only the fields the server model actually has
        HashMap<String, Object> onChangeSpec = "expiry.picking.confirmation".equals(windowAction.getResourceModel())
                ? rawFields.entrySet().stream()
                  .filter(entry -> fieldsProvider.isContainsField("expiry.picking.confirmation", ValueHelper.substringBefore(entry.getKey(), ".")))
                  .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (x, y) -> y, HashMap::new))
                : rawFields;

        // Onchange values are requested for the action's own model. The filter above applies only
        // when that model is expiry.picking.confirmation.
        service.callOnChangeFunction(windowAction.getResourceModel(), values, new Object[0], onChangeSpec, windowAction.getContext(), handler);

    }

    /**
     * Builds the backorder wizard record through onchange, creates it, then calls processBackorder
     * with the same kwargs and dialog. On this path the dialog stays open until processBackorder
     * finishes.
     */
    private void createBackorderV14(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        boolean isCreateBackOrder,
        ProgressDialog progressDialog
    ) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord values = new ErpRecord();
        HashMap<String, Object> onChangeSpec = new HashMap<>();
        // One code path serves both wizards. The model name decides which line field is cleaned
        // and which model receives create.
        boolean isMO = windowAction.getResourceModel().equals("mrp.production.backorder");
        JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler = new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                ErpRecord recordChanges = new ErpRecord();
                recordChanges.putAll(result.result.getValue());
                ValueHelper.clearRecordValue(recordChanges);

                // Transfer wizards keep their lines in backorder_confirmation_line_ids, and
                // manufacturing wizards keep theirs in mrp_production_backorder_line_ids.
                Object warningLines = recordChanges.get("backorder_confirmation_line_ids");
                if (isMO) {
                    warningLines = recordChanges.get("mrp_production_backorder_line_ids");
                }

                if (warningLines instanceof ArrayList<?>) {
                    Collection<Object> emptyLines = new ArrayList<>();
                    for (Object line : (ArrayList) warningLines) {
                        if (line instanceof ArrayList<?>) {
                            ArrayList<?> lineList = (ArrayList<?>) line;
                            if (lineList.size() < 2) {
                                emptyLines.add(line);
                            }
                        }
                    }
                    ((ArrayList<?>) warningLines).removeAll(emptyLines);
                }

                Map<String, Object> kwArgs = new HashMap<>();
                kwArgs.put("context", windowAction.getContext());

                List<Object> createArgs = new ArrayList<>();
                createArgs.add(recordChanges.mModel);
                String model = isMO ? "mrp.production.backorder" : "stock.backorder.confirmation";
                performAdditionAction(
                    model, createArgs, "create", kwArgs, ErpNewRecordResponse.class,
                    new JsonResponseHandler<ErpNewRecordResponse>() {
                        @Override
                        public void onSuccess(ErpNewRecordResponse result) {
                            // With an id, the wizard is processed. An empty id only hides the
                            // dialog, and neither finishAction nor cancelValidate runs.
                            if (!ValueHelper.isEmpty(result.getResult())) {
                                processBackorder(result.getResult(), kwArgs, context, finishAction, cancelValidate, isMO, isCreateBackOrder, progressDialog);
                            } else {
                                DialogUtil.hideDialog(progressDialog);
                            }
                        }

                        // A failed create runs cancelValidate and hides the dialog.
                        @Override
                        public void onFailure(Throwable exc, String content) {
                            cancelValidate.run();
                            DialogUtil.hideDialog(progressDialog);
                        }

                        @Override
                        public void onFail(ErpBaseResponse result) {
                            cancelValidate.run();
                            DialogUtil.hideDialog(progressDialog);
                        }
                    }
                );
            }

            // A failed onchange call only hides the dialog and does not run cancelValidate.
            @Override
            public void onFailure(Throwable exc, String content) {
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                DialogUtil.hideDialog(progressDialog);
            }
        };
        // On 17 the spec always uses the transfer field names with placeholder objects, even for
        // the manufacturing wizard. Earlier versions pick the field set by isMO and use "" values.
        if (ErpService.getInstance().isV17()) {
            onChangeSpec.put("pick_ids", new Object());
            onChangeSpec.put("show_transfers", new Object());
            onChangeSpec.put("backorder_confirmation_line_ids", new Object());
        } else if (isMO) {
            onChangeSpec.put("show_backorder_lines", "");
            onChangeSpec.put("mrp_production_backorder_line_ids", "");
            onChangeSpec.put("mrp_production_backorder_line_ids.mrp_production_id", "");
            onChangeSpec.put("mrp_production_backorder_line_ids.to_backorder", "");
        } else {
            onChangeSpec.put("pick_ids", "");
            onChangeSpec.put("show_transfers", "");
            onChangeSpec.put("backorder_confirmation_line_ids", "");
            onChangeSpec.put("backorder_confirmation_line_ids.picking_id", "");
            onChangeSpec.put("backorder_confirmation_line_ids.to_backorder", "");
        }
        service.callOnChangeFunction(windowAction.getResourceModel(), values, new Object[0], onChangeSpec, windowAction.getContext(), handler);
    }

    /**
     * Builds an immediate-transfer or immediate-production wizard through onchange, creates it and
     * processes it. The result is dispatched again with the caller's transfer settings.
     */
    private void immediateTransferV14(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        WHTransferSettings transferSettings,
        ProgressDialog progressDialog
    ) {
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();
        ErpRecord values = new ErpRecord();
        HashMap<String, Object> onChangeSpec = new HashMap<>();
        // mrp.immediate.production selects the production line fields. Any other model uses the
        // transfer line fields.
        boolean isMO = windowAction.getResourceModel().equals("mrp.immediate.production");

        if (isMO) {
            onChangeSpec.put("show_productions", "");
            onChangeSpec.put("immediate_production_line_ids", "1");
            onChangeSpec.put("immediate_production_line_ids.production_id", "");
            onChangeSpec.put("immediate_production_line_ids.to_immediate", "");
        } else {
            onChangeSpec.put("pick_ids", "");
            onChangeSpec.put("show_transfers", "");
            onChangeSpec.put("immediate_transfer_line_ids", "");
            onChangeSpec.put("immediate_transfer_line_ids.picking_id", "");
            onChangeSpec.put("immediate_transfer_line_ids.to_immediate", "");
        }

        JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>> handler = new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> result) {
                DialogUtil.hideDialog(progressDialog);
                ErpRecord recordChanges = new ErpRecord();
                recordChanges.putAll(result.result.getValue());
                ValueHelper.clearRecordValue(recordChanges);

                Object warningLines = recordChanges.get("immediate_transfer_line_ids");
                if (isMO) {
                    warningLines = recordChanges.get("immediate_production_line_ids");
                }
                if (warningLines instanceof ArrayList<?>) {
                    Collection<Object> emptyLines = new ArrayList<>();
                    for (Object line : (ArrayList) warningLines) {
                        if (line instanceof ArrayList<?>) {
                            ArrayList<?> lineList = (ArrayList<?>) line;
                            if (lineList.size() < 2) {
                                emptyLines.add(line);
                            }
                        }
                    }
                    ((ArrayList<?>) warningLines).removeAll(emptyLines);
                }

                HashMap<String, Object> kwArgs = new HashMap<>();
                kwArgs.put("context", windowAction.getContext());

                List<Object> createArgs = new ArrayList<>();
                createArgs.add(recordChanges.mModel);
                String model = isMO ? "mrp.immediate.production" : "stock.immediate.transfer";
                performAdditionAction(
                    model, createArgs, "create", kwArgs, ErpNewRecordResponse.class,
                    new JsonResponseHandler<ErpNewRecordResponse>() {
                        @Override
                        public void onSuccess(ErpNewRecordResponse result) {
                            if (!ValueHelper.isEmpty(result.getResult())) {
                                // Passes the transfer settings on, so a backorder wizard returned
                                // by process can still be answered from them.
                                processImmediateTransfer(result.getResult(), kwArgs, isMO, res -> checkingAdditionalAction(res, context, finishAction, cancelValidate, transferSettings), progressDialog);
                            }
                        }
                    }
                );
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                DialogUtil.hideDialog(progressDialog);
            }
        };

        service.callOnChangeFunction(windowAction.getResourceModel(), values, new Object[0], onChangeSpec, windowAction.getContext(), handler);
    }

    /**
     * Calls process on the created wizard, with its id wrapped as a one-element id list, and hands
     * the reply to completionConsumer. The dialog is hidden in onFinish.
     */
    private void processImmediateTransfer(ErpId warningId, Map<String, Object> kwargs, boolean isMO, Consumer<ErpGenericResponse<BaseAction>> completionConsumer, Dialog progressDialog) {
        List<Object> processArgs = new ArrayList<>();
        processArgs.add(new Object[]{warningId});
        String model = "stock.immediate.transfer";
        if (isMO) {
            model = "mrp.immediate.production";
        }
        performAdditionAction(model, processArgs, "process", kwargs,
            new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> result) {
                    completionConsumer.accept(result);
                }
                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(progressDialog);
                }
            });
    }

    /**
     * Shows progress, then builds the consumption wizard.
     */
    private void processConsumptionTransfer(Context context, WindowAction windowAction, Runnable finishAction, Runnable cancelValidate) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_transfering, context);
        createConsumptionV14(windowAction, context, finishAction, cancelValidate, progressDialog);
    }

    /**
     * Shows progress, then builds the expiry wizard.
     */
    private void processExpiryTransfer(Context context, WindowAction windowAction, Runnable finishAction, Runnable cancelValidate) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_transfering, context);
        createExpiryPickingV14(windowAction, context, finishAction, cancelValidate, progressDialog);
    }

    /**
     * Apply processes the immediate-transfer wizard, and the negative button runs cancelValidate.
     */
    private void askImmediateTransfer(
        WindowAction windowAction,
        Context context,
        Runnable finishAction,
        Runnable cancelValidate,
        WHTransferSettings transferSettings
    ) {
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.warning)
            .setMessage(R.string.immediate_transfer_message)
            .setOkAction(R.string.apply, () -> processWindowAction(context, windowAction, finishAction, cancelValidate, transferSettings))
            .setNegativeAction(cancelValidate)
            .show();
    }

    /**
     * Confirm accepts the consumption difference, and "review consumption" runs cancelValidate so
     * the user can correct the quantities.
     */
    private void askConsumptionTransfer(WindowAction windowAction, Context context, Runnable finishAction, Runnable cancelValidate) {
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.warning)
            .setMessage(R.string.consumption_transfer_message)
            .setOkAction(R.string.confirm, () -> processConsumptionTransfer(context, windowAction, finishAction, cancelValidate))
            .setNegativeAction(R.string.review_consumption, cancelValidate)
            .show();
    }

    /**
     * Confirm goes ahead despite expired lots, and discard runs cancelValidate.
     */
    private void askExpiryTransfer(WindowAction windowAction, Context context, Runnable finishAction, Runnable cancelValidate) {
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.warning)
            .setMessage(R.string.expiry_transfer_message)
            .setOkAction(R.string.confirm, () -> processExpiryTransfer(context, windowAction, finishAction, cancelValidate))
            .setNegativeAction(R.string.discard, cancelValidate)
            .show();
    }

    /**
     * Confirm calls action_confirm on the overprocessed wizard, and the negative button runs
     * cancelValidate.
     */
    private void askProcessedMoreItems(WindowAction windowAction, Context context, Runnable finishAction, Runnable cancelValidate) {
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.warning)
            .setMessage(R.string.more_than_what_was_initially_planned_message)
            .setOkAction(R.string.confirm, () -> actionConfirmWindowAction(context, windowAction, finishAction, cancelValidate))
            .setNegativeAction(cancelValidate)
            .show();
    }

    /**
     * On 14 a new wizard record is built and processed. Other versions call process on the record
     * the action already names. That reply is dispatched without transfer settings.
     */
    private void processWindowAction(Context context, WindowAction action, Runnable finishAction, Runnable cancelValidate, WHTransferSettings transferSettings) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.validate_transfer, context);
        if (ErpService.getInstance().isV14()) {
            immediateTransferV14(action, context, finishAction, cancelValidate, transferSettings, progressDialog);
        } else {
            ErpService.getInstance().getDataService().callButton(
                action.getResourceModel(), Collections.singleton(action.getResId()), "process", null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> result) {
                        checkingAdditionalAction(result, context, finishAction, cancelValidate);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }
            );
        }
    }

    /**
     * Confirms the wizard the action names and dispatches the reply, which may open a further
     * wizard.
     */
    private void actionConfirmWindowAction(Context context, WindowAction windowAction, Runnable finishAction, Runnable cancelValidate) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.validate_transfer, context);
        ErpService.getInstance().getDataService().callButton(
            windowAction.getResourceModel(), Collections.singleton(windowAction.getResId()), "action_confirm", null,
            new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> result) {
                    checkingAdditionalAction(result, context, finishAction, cancelValidate);
                }

                @Override
                public void onFinish() {
                    DialogUtil.hideDialog(progressDialog);
                }
            }
        );
    }

    /**
     * Shows progress by default.
     */
    public void validateTransferStatus(Context context, StockPicking transfer, TransferStatusListener statusListener) {
        validateTransferStatus(context, transfer, statusListener, true);
    }

    /**
     * Starts without a caller-supplied dialog.
     */
    public void validateTransferStatus(Context context, StockPicking transfer, TransferStatusListener statusListener, boolean isNeedToShowProgress) {
        validateTransferStatus(context, transfer, null, statusListener, isNeedToShowProgress);
    }

    /**
     * Loads the picking's pack operations, collects those not yet processed, and passes them to
     * statusListener. An empty list means every operation counts as processed.
     */
    public void validateTransferStatus(Context context, StockPicking transfer,
                                 ProgressDialog progressDialog,
                                 TransferStatusListener statusListener, boolean isNeedToShowProgress) {
        // A caller-supplied dialog is reused and given the validating text. Otherwise one is
        // created only when progress is requested, and may stay null.
        ProgressDialog finalProgressDialog;
        if (progressDialog != null) {
            progressDialog.setMessage(context.getString(R.string.progress_validating_transfer_status));
            finalProgressDialog = progressDialog;
        } else {
            finalProgressDialog = isNeedToShowProgress ? DialogUtil.showProgress(R.string.progress_validating_transfer_status, context) : null;
        }
        JsonResponseHandler<ErpDataResponse> tHandler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse result) {
                List<PackOperation> notProcessedOperations = new ArrayList<>();
                List<ErpRecord> resultProcessedOperations = result.getResult().getRecords();
                for (ErpRecord operationRecord : resultProcessedOperations) {
                    PackOperation operation = new PackOperation(operationRecord);
                    if (!operation.isProcessed()) {
                        notProcessedOperations.add(operation);
                    }
                }
                // With a null listener the loaded list is simply dropped.
                if (statusListener != null) {
                    statusListener.transferStatusChecked(notProcessedOperations);
                }
            }

            // Failures hide even a caller-supplied dialog, because the listener never runs to take
            // it over.
            @Override
            public void onFailure(Throwable exc, String content) {
                DialogUtil.hideDialog(finalProgressDialog);
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                DialogUtil.hideDialog(finalProgressDialog);
            }

            // A caller-supplied dialog stays open after success, so the listener can change its
            // text and keep using it.
            @Override
            public void onFinish() {
                if (progressDialog == null) {
                    DialogUtil.hideDialog(finalProgressDialog);
                }
            }
        };
        ErpDataService dataService = ErpService.getInstance().getDataService();
        // The domain matches every pack operation whose picking_id equals this transfer's id.
        Object[] searchCriteria = OEDomain.create(OEDomain.eq("picking_id", transfer.getId()));
        String[] fieldsToLoad = new String[]{PackOperation.getFieldProcessed()};

        // On 17 the done quantity, quantity and picked fields are loaded. Warehouse version 9
        // servers get product_qty and the done quantity. Other servers read only the processed
        // field.
        if (ErpService.getInstance().isV17()) {
            fieldsToLoad = new String[]{PackOperation.getFieldDoneQty(), "quantity", "picked"};
        } else if (ErpService.getInstance().isV9Warehouse()) {
            fieldsToLoad = new String[]{"product_qty", PackOperation.getFieldDoneQty()};
        }

        // Keeps only field names that PackOperation.getFields() also lists, so the request never
        // names a field that is not listed there. All matches are loaded in one unsorted page.
        String[] fields = PackOperation.getIntersectionFields(fieldsToLoad, PackOperation.getFields());
        dataService.loadData(PackOperation.getModel(), PackOperation.fields(fields), null, searchCriteria, ErpPageController.unlimitedUnsorted(), tHandler);
    }

    /**
     * Reloads a single picking type by id, with every field that StockPickingType.getFields()
     * lists and with loading shown.
     */
    public void refreshPickingType(ErpId pickingTypeId, JsonResponseHandler<ErpDataResponse> handler) {
        ErpDataService dataService = mService.getDataService();
        HashSet<String> typesFields = new HashSet<>();
        Collections.addAll(typesFields, StockPickingType.getFields());
        dataService.loadSearchData("stock.picking.type", typesFields, null, new Object[]{
            OEDomain.eq("id", pickingTypeId)}, handler, true);
    }

    public static Intent createWarehouseOperationsActivity(Context context) {
        return new Intent(context, WarehouseOperationsActivity.class);
    }

    /**
     * Calls create_and_assign_lot on the pack operation model with [itemId, data] as positional
     * arguments. The callback is optional, and runs only on success.
     */
    public void createLot(Context context, ErpId itemId, Object data, Runnable callback) {
        String actionName = "create_and_assign_lot";
        ErpDataService dataService = ErpService.getInstance().getDataService();
        List<Object> args =new ArrayList<>();
        args.add(itemId);
        args.add(data);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_create_lot, context);
        JsonResponseHandler<ErpBaseResponse> responseHandler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(progressDialog);
            }
        };
        ResponseHandlerDecorator<ErpBaseResponse> baseDecorator = new ResponseHandlerDecorator<ErpBaseResponse>(responseHandler) {
            @Override
            public ErpBaseResponse parseResponse(JsonReader arg) {
                return GsonHelper.getGson().fromJson(arg, ErpBaseResponse.class);
            }
        };
        dataService.callKW(PackOperation.getModel(), actionName, args, new HashMap<>(), baseDecorator, true);
    }

    /**
     * Returns null for null or empty input. Items without a pack operation are skipped, so a
     * non-empty input can still give an empty list.
     */
    public ArrayList<Long> getCompletePackOperationIds(List<StockMoveAdapter.ListItem> items) {
        if (items != null && items.size() > 0) {
            ArrayList<Long> result = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPackOperation() != null) {
                    result.add(items.get(i).getPackOperation().getId().longValue());
                }
            }

            return result;
        }

        return null;
    }


    /**
     * Writes the picking that owns the package level, sending a one-command list that deletes that
     * package level from package_level_ids_details.
     */
    public void unpackPackage(StockPackageLevel packageDestination, Runnable onSuccess, Runnable onError) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ErpRecord createRecord = new ErpRecord();
        createRecord.put("package_level_ids_details",
            getPackageIdToSendToOdoo(packageDestination.getId()));

        ErpId pickingId = packageDestination.getPicking().getKey();

        // Success runs onSuccess. A failed request and a server error both run onError.
        dataService.updateModel(
            createRecord,
            pickingId,
            "stock.picking",
            new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse result) {
                    onSuccess.run();
                }

                @Override
                public void onFailure(Throwable exc, String content) {
                    onError.run();
                }

                @Override
                public void onFail(ErpBaseResponse result) {
                    onError.run();
                }
            }
        );
    }

    public void unpackPackage(StockPackageLevel packageDestination, Runnable onSuccess) {
        // Passes a no-op error callback.
        unpackPackage(packageDestination, onSuccess, () -> {});
    }

    /**
     * Writes the whole batch record back under its own id. Only server errors reach onFail.
     */
    public void updateBatch(StockPickingWave stockPickingWave, Runnable runnable, Runnable onFail) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.updateModel(
            stockPickingWave,
            stockPickingWave.getId(),
            StockPickingWave.getModel(),
            new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse result) {
                    runnable.run();
                }

                @Override
                public void onFail(ErpBaseResponse result) {
                    onFail.run();
                }
            }
        );
    }

    /**
     * Writes erpRecord to the batch record whose id is responsibleId. Only server errors reach
     * onFail.
     */
    public void updateWaveResponsible(ErpRecord erpRecord, ErpId responsibleId, Runnable onSuccess, Runnable onFail) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.updateModel(
            erpRecord,
            responsibleId,
            StockPickingWave.getModel(),
            new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse result) {
                    onSuccess.run();
                }

                @Override
                public void onFail(ErpBaseResponse result) {
                    onFail.run();
                }
            }
        );
    }

    /**
     * Returns a mutable list holding one OE2ManyDeleteOperation for the given id, the form the
     * one2many field write above expects.
     */
    private Object getPackageIdToSendToOdoo(ErpId packageId) {
        return new ArrayList<>(Collections.singletonList(new OE2ManyDeleteOperation(packageId)));
    }

    /**
     * Shows a toast on success, keeps the packaging dialog, and has no cancel or error callbacks.
     */
    public void putInPack(AppCompatActivity activity, ErpId stockPickingId, ProductPackaging productPackaging,
                          ProgressDialog progressDialog, Runnable update) {
        putInPack(activity, stockPickingId, productPackaging, true, false, progressDialog, update, null);
    }

    public void putInPack(AppCompatActivity activity, ErpId stockPickingId, ProductPackaging productPackaging,
                          boolean isShowToast, boolean isNeedToSkipDialog,
                          ProgressDialog progressDialog, Runnable update, Consumer<ErpId> cancel) {
        // Adds a null onError.
        putInPack(activity, stockPickingId, productPackaging, isShowToast, isNeedToSkipDialog, progressDialog, update, cancel, null);
    }

    public void putInPack(AppCompatActivity activity, ErpId stockPickingId, ProductPackaging productPackaging,
                          boolean isShowToast, boolean isNeedToSkipDialog,
                          ProgressDialog progressDialog, Runnable update, Consumer<ErpId> cancel, Runnable onError) {
        // Fixes the model to stock.picking.
        putInPack(activity, "stock.picking", stockPickingId, productPackaging, isShowToast, isNeedToSkipDialog, progressDialog, update, cancel, onError);
    }

    /**
     * Calls the put-in-pack button named by StockPicking.getActionPutInPack() on the record. Any
     * reply goes to checkNeedSetPackageDetails, and failures hide the dialog and run onError when
     * one is given.
     */
    public void putInPack(AppCompatActivity activity, String model, ErpId stockPickingId, ProductPackaging productPackaging,
                          boolean isShowToast, boolean isNeedToSkipDialog,
                          ProgressDialog progressDialog, Runnable update, Consumer<ErpId> cancel, Runnable onError) {
        ErpService.getInstance().getDataService().callButton(model, Collections.singletonList(stockPickingId),
            StockPicking.getActionPutInPack(), null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> result) {
                    checkNeedSetPackageDetails(activity, model, productPackaging, stockPickingId, result, isShowToast,
                        isNeedToSkipDialog, progressDialog, update, cancel);
                }

                @Override
                public void onFail(ErpBaseResponse result) {
                    DialogUtil.hideDialog(progressDialog);
                    if (onError != null) {
                        onError.run();
                    }
                }

                @Override
                public void onFailure(Throwable exc, String content) {
                    DialogUtil.hideDialog(progressDialog);
                    if (onError != null) {
                        onError.run();
                    }
                }
            });
    }

    public void putInPack(AppCompatActivity activity, ErpId stockPickingId, Runnable update) {
        // Passes null packaging and a null progress dialog.
        putInPack(activity, stockPickingId, null, null, update);
    }

    /**
     * Writes active_model, active_id and active_ids into the context map. Nothing is changed
     * unless the context is a map, the model is non-empty and the id is non-empty.
     */
    private void putActiveRecord(Object context, String model, ErpId id) {
        if (context instanceof Map && !ValueHelper.isEmpty(model) && id != null && !id.isEmptyId()) {
            Map<String, Object> contextMap = (Map<String, Object>) context;
            contextMap.put("active_model", model);
            contextMap.put("active_id", id);
            contextMap.put("active_ids", Collections.singletonList(id));
        }
    }

    /**
     * Handles the put-in-pack reply. A non-window reply means the pack was made, so a toast may
     * show and update runs. A window action opens the matching package dialog.
     */
    private void checkNeedSetPackageDetails(AppCompatActivity activity, String model, ProductPackaging productPackaging, ErpId stockPickingId,
                                            ErpGenericResponse<BaseAction> result, boolean isShowToast,
                                            boolean isNeedToSkipDialog, ProgressDialog progressDialog, Runnable update,
                                            Consumer<ErpId> cancel) {
        if (result.result instanceof WindowAction) {
            WindowAction window = (WindowAction) result.result;
            // Only ir.actions.act_window actions for the delivery-package model or
            // stock.package.destination are handled. Any other window action calls none of the
            // callbacks.
            if (result.result.getType().equals("ir.actions.act_window")) {
                if (ChooseDeliveryPackage.getModel().equals(window.getResourceModel())) {
                    Object windowContext = window.getContext();
                    // The wizard context is patched in place before it is used. From 19 on, for
                    // stock.picking, the full active record is set. On 11 alone only active_id is
                    // set.
                    if (ErpService.getInstance().isV19andHigher() && "stock.picking".equals(model)) {
                        putActiveRecord(windowContext, model, stockPickingId);
                    } else if (ErpService.getInstance().isV11Only() &&
                            windowContext instanceof Map) {
                        Map<String, Object> contextMap = (Map<String, Object>) windowContext;
                        contextMap.put("active_id", stockPickingId);
                    }
                    // Skipping the dialog applies productPackaging straight away. A package id
                    // leads to putInPack with the same context, while a null id, a failure to
                    // apply, or a put-in-pack server error passes null to cancel.
                    if (isNeedToSkipDialog) {
                        PackageDetailsUtils.applyPackaging(
                            window.getContext(),
                            productPackaging,
                            (packageId) -> {
                                if (packageId != null) {
                                    PackageDetailsUtils.putInPack(
                                        packageId,
                                        window.getContext(),
                                        new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                            @Override
                                            public void onSuccess(ErpGenericResponse<BaseAction> result) {
                                                update.run();
                                            }

                                            @Override
                                            public void onFail(ErpBaseResponse result) {
                                                DialogUtil.hideDialog(progressDialog);
                                                if (cancel != null) {
                                                    cancel.accept(null);
                                                }
                                            }
                                        }
                                    );
                                } else {
                                    if (cancel != null) {
                                        cancel.accept(null);
                                    }
                                }
                            },
                            () -> {
                                if (cancel != null) {
                                    cancel.accept(null);
                                }
                            });
                    } else {
                        // Without skipping, the user picks the package in
                        // ChoicePackageDialogFragment. Its update runs the caller's update, and
                        // cancel is handled below.
                        ChoicePackageDialogFragment dialog = ChoicePackageDialogFragment.newInstance(window.getContext());
                        dialog.setUpdateStockPickingListener(new ChoicePackageDialogFragment.UpdateStockPickingListener() {
                            @Override
                            public void update() {
                                update.run();
                            }

                            @Override
                            public void onCancel() {
                                // On cancel, a Long found under default_stock_quant_package_id in
                                // the action context is passed to cancel as an ErpId. A missing or
                                // non-Long value, or a non-map context, passes null.
                                if (cancel != null) {
                                    if (((WindowAction) result.result).getContext() instanceof Map) {
                                        Object erpId = ((Map<String, Object>) ((WindowAction) result.result).getContext()).get("default_stock_quant_package_id");
                                        if (erpId instanceof Long) {
                                            cancel.accept(new ErpId((Long) erpId));
                                        } else {
                                            cancel.accept(null);
                                        }
                                    } else {
                                        cancel.accept(null);
                                    }
                                }
                                DialogUtil.hideDialog(progressDialog);
                            }
                        });
                        dialog.setProductPackaging(productPackaging);
                        dialog.show(activity.getSupportFragmentManager(), "dialog");
                    }
                } else if ("stock.package.destination".equals(window.getResourceModel())) {
                    ChooseDestinationLocationDialogFragment.Companion.newInstance(
                        window.getResId(),
                        new ChoicePackageDialogFragment.UpdateStockPickingListener() {
                            @Override
                            public void update() {
                                update.run();
                            }

                            @Override
                            public void onCancel() {
                                if (cancel != null) {
                                    cancel.accept(null);
                                }
                                DialogUtil.hideDialog(progressDialog);
                            }
                        }
                    ).show(activity.getSupportFragmentManager(), "dialog");
                }
            }
        } else {
            if (isShowToast) {
                Toast.makeText(activity, activity.getString(R.string.put_in_pack_successfully), Toast.LENGTH_SHORT).show();
            }
            update.run();
        }
    }

    public void createPackage(String name, JsonResponseHandler<ErpNewRecordResponse> handler) {
        createPackage(name, null, handler);
    }

    /**
     * Creates a package record with the given name. location_id is added only when a location is
     * given.
     */
    public void createPackage(String name, ErpId locationId, JsonResponseHandler<ErpNewRecordResponse> handler) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ErpRecord stockPackage = new ErpRecord();
        stockPackage.put("name", name);
        if (locationId != null) {
            stockPackage.put("location_id", locationId);
        }
        dataService.createModel(stockPackage, StockQuantPackage.getModel(), null,
            handler);
    }

    /**
     * Callback for validateTransferStatus, receiving the pack operations that are not processed.
     * An empty list means everything is processed.
     */
    public interface TransferStatusListener {
        void transferStatusChecked(List<PackOperation> notProcessedOperations);
    }
}
