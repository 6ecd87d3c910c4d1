/*
 * Static helpers that run stock inventory actions on the server and create new inventories. Each
 * action helper picks a server method name by server version and sends it through
 * callInventoryMethod. When the server answers with a window action, a confirmation dialog runs
 * the wizard before the caller's callback. The saveInventory overloads normalise their arguments
 * into createInventory, which creates the record, starts it, resets counted quantities on servers
 * other than version 13, and then opens the details screen. Progress dialogs are closed in finish
 * or failure handlers.
 */
package com.bririzo.merp.ui.warehouse.remote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyReplaceLinksOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.OneLocationInventoryDetailsActivity;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.Header;

public class InventoryService {

    /**
     * Calls the method on the single record erpId. A WindowAction result is treated as a wizard
     * and passed on with the window's model and record id. Any other result runs runnable and
     * broadcasts a refresh, but only when runnable is non-null.
     */
    private static void callInventoryMethod(Context context, String method, ErpId erpId, Runnable runnable) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, context);
        dataService.callButton("stock.inventory", Collections.singleton(erpId), method, null,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        if (response.result instanceof WindowAction) {
                            buildValidateInventoryDialog(context, erpId, ((WindowAction) response.result).getResourceModel(), ((WindowAction) response.result).getResId(), runnable);
                        } else {
                            if (runnable != null) {
                                runnable.run();
                                BroadcastUtil.sendRefreshBroadcast(context);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);
                    }
                });
    }

    /**
     * Two cases keyed on the wizard model. 'validate.inventory.adjustment.wizard' asks whether
     * counting is finished and calls action_validate_wizard. Any other model gets the
     * tracked-products warning and calls action_confirm on stock.track.confirmation. Either method
     * runs on resId, the wizard record, not the inventory.
     */
    private static void buildValidateInventoryDialog(Context context, ErpId erpId, String model, ErpId resId, Runnable runnable) {
        String title = model.equals("validate.inventory.adjustment.wizard") ? context.getString(R.string.are_you_sure_that_inventory_is_finished) : context.getString(R.string.tracked_product_title_warning);
        String message = model.equals("validate.inventory.adjustment.wizard") ? context.getString(R.string.are_you_sure_that_inventory_is_finished) : context.getString(R.string.some_products_are_tracked);
        String finalModel = model.equals("validate.inventory.adjustment.wizard") ? "validate.inventory.adjustment.wizard" : "stock.track.confirmation";

        String method = model.equals("validate.inventory.adjustment.wizard") ? "action_validate_wizard" : "action_confirm";

        // kwargs stays null in the tracked-product case, so only the adjustment wizard receives
        // the inventory id as active_id.
        HashMap<String, ErpId> kwargs = model.equals("validate.inventory.adjustment.wizard") ? new HashMap<>() : null;
        if (kwargs != null)
            kwargs.put("active_id", erpId);

        DialogUtil.confirmDialog(context)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.confirm, () -> {
                    ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_validating_inventory, context);
                    ErpService.getInstance().getDataService().callButton(finalModel, Collections.singleton(resId), method,
                            kwargs, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {

                                @Override
                                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                                    // Progress is also hidden in onFinish, and the runnable is
                                    // called without a null check, so callers reaching a wizard
                                    // must pass one.
                                    DialogUtil.hideDialog(progressDialog);
                                    runnable.run();
                                    BroadcastUtil.sendRefreshBroadcast(context);
                                }

                                @Override
                                public void onFinish() {
                                    DialogUtil.hideDialog(progressDialog);
                                }
                            });
                })
                .setNegativeAction(R.string.discard, () -> {
                })
                .show();
    }

    /**
     * Version 11 and higher use action_start, older servers prepare_inventory; createInventory
     * repeats the same choice.
     */
    public static void startInventory(Context context, Inventory inventory, Runnable runnable) {
        String method = ErpService.getInstance().isV11AndHigher() ? "action_start" : "prepare_inventory";
        callInventoryMethod(context, method, inventory.getId(), runnable);
    }

    public static void validateInventory(Context context, Inventory inventory, Runnable runnable) {
        // Version 12 and higher call action_validate, older servers action_done; either may come
        // back as a wizard handled by the confirmation dialog.
        String method = ErpService.getInstance().isV12AndHigher() ? "action_validate" : "action_done";
        callInventoryMethod(context, method, inventory.getId(), runnable);
    }

    public static void finishInventory(Context context, Inventory inventory, Runnable runnable) {
        String method = "change_inventory_state";
        callInventoryMethod(context, method, inventory.getId(), runnable);
    }

    public static void cancelInventory(Context context, Inventory inventory, Runnable runnable) {
        // Version 10 and higher use action_cancel_draft, the method cancelToDraftInventory always
        // calls; older servers use action_cancel_inventory.
        String method = ErpService.getInstance().isV10AndHigher() ?
                "action_cancel_draft" : "action_cancel_inventory";
        callInventoryMethod(context, method, inventory.getId(), runnable);
    }

    public static void cancelToDraftInventory(Context context, Inventory inventory, Runnable runnable) {
        String method = "action_cancel_draft";
        callInventoryMethod(context, method, inventory.getId(), runnable);
    }

    public static void resetInventoryRealQty(Context context, Inventory inventory, Runnable runnable) {
        // Same version rule as the reset step in createInventory.
        String method = ErpService.getInstance().isV11AndHigher() ?
                "action_reset_product_qty" : "reset_real_qty";
        callInventoryMethod(context, method, inventory.getId(), runnable);
    }

    /**
     * Collects the ids of all given locations and products. The first of each is passed as the
     * representative record, whose name goes into the inventory name. An empty list gives a null
     * record and an empty id list.
     */
    public static void saveInventory(String filter, ArrayList<ErpRecord> locations, ArrayList<ErpRecord> product, AppCompatActivity context, String initalValue, Runnable onSuccess) {
        ArrayList<ErpId> ids = new ArrayList<>();
        ErpRecord location = ValueHelper.isEmpty(locations) ? null : locations.get(0);
        if (!ValueHelper.isEmpty(locations)) {
            for (ErpRecord loc : locations) {
                ids.add(loc.getId());
            }
        }
        ArrayList<ErpId> productIds = new ArrayList<>();
        ErpRecord prod = ValueHelper.isEmpty(product) ? null : product.get(0);
        if (!ValueHelper.isEmpty(product)) {
            for (ErpRecord loc : product) {
                productIds.add(loc.getId());
            }
        }

        createInventory(filter, location, prod, ids, productIds, context, initalValue, onSuccess);

    }

    public static void saveInventory(String filter, ErpRecord location, ErpRecord product, AppCompatActivity context, String initalValue) {
        // A no-op callback is passed because createInventory runs onSuccess without a null check.
        createInventory(filter, location, product, null, null, context, initalValue, () -> {
        });
    }

    public static void saveInventory(String filter, ErpRecord location, ErpRecord product, AppCompatActivity context, String initalValue, Runnable onSuccess) {
        // Null id lists make createInventory use the single location and product directly.
        createInventory(filter, location, product, null, null, context, initalValue, onSuccess);
    }

    /**
     * Creates a stock.inventory, starts it and opens its details screen. The name is the current
     * date as dd-MMM-yyyy, two spaces, then the product's display name, or the location's when
     * filter is 'none'; getName is used when the display name is null. filter must be non-null.
     * Outside 'none' a product is required, plus a location on servers other than version 13; with
     * 'none' a location is required.
     */
    private static void createInventory(String filter, ErpRecord location, ErpRecord product, ArrayList<ErpId> locations, ArrayList<ErpId> products, AppCompatActivity context, String initalValue, Runnable onSuccess) {
        Calendar mCalendar = Calendar.getInstance();
        String time = new SimpleDateFormat("dd-MMM-yyyy").format(mCalendar.getTime());
        String displayName;
        // Holds the isV13 result. It chooses between the link-list fields with a prefilled
        // quantity and the single filter, location_id and product_id fields.
        boolean isColor14AndHigher = ErpService.getInstance().isV13(); //i.e. '13.0'

        boolean isNoneFilter = filter.equals("none");

        Inventory inventory = new Inventory();
        if (isColor14AndHigher) {
            if (!isNoneFilter) {
                // Locations are optional in this branch: links are written only when an id list or
                // a single location is given, and a non-empty list wins over the single record.
                if (!ValueHelper.isEmpty(locations) || location != null) {
                    inventory.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(ValueHelper.isEmpty(locations) ? Collections.singletonList(location.getId()) : locations)));
                }
                // Product links are always written here, from the id list when non-empty,
                // otherwise from the single product.
                inventory.put("product_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(ValueHelper.isEmpty(products) ? Collections.singletonList(product.getId()) : products)));

                displayName = time + "  " + (product.getDisplayName() != null ? product.getDisplayName() : product.getName());
                inventory.put("prefill_counted_quantity", initalValue);

            } else {
                inventory.put("location_ids", Collections.singletonList(new OE2ManyReplaceLinksOperation(ValueHelper.isEmpty(locations) ? Collections.singletonList(location.getId()) : locations)));
                displayName = time + "  " + (location.getDisplayName() != null ? location.getDisplayName() : location.getName());
                inventory.put("prefill_counted_quantity", initalValue);
            }
        } else {
            // The filter string is sent as a field, and exactly one location and at most one
            // product are linked.
            inventory.put("filter", filter);
            if (!isNoneFilter) {
                inventory.put("location_id", location.getId());
                inventory.put("product_id", product.getId());

                displayName = time + "  " + (product.getDisplayName() != null ? product.getDisplayName() : product.getName());
            } else {
                inventory.put("location_id", location.getId());
                displayName = time + "  " + (location.getDisplayName() != null ? location.getDisplayName() : location.getName());
            }
        }

        inventory.put("name", displayName);

        // This progress dialog stays up across create, start and, where it applies, reset, and is
        // closed by whichever step ends the chain.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, context);
        ErpService.getInstance().getDataService().createModel(inventory, "stock.inventory", null,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        // Built from the new id and the computed name, so the details screen opens
                        // without fetching the record again; it opens once started, so in progress.
                        Inventory inventory = new Inventory(new ErpIdPair(response.getResult(), displayName));
                        inventory.put(Inventory.FIELD_STATE, InventoryState.IN_PROGRESS.getValue());
                        // Same version rule as startInventory.
                        String startInventoryMethod = ErpService.getInstance().isV11AndHigher() ? "action_start" : "prepare_inventory";
                        ErpId erpId = response.getResult();
                        ErpService.getInstance().getDataService().callButton("stock.inventory",
                                Collections.singleton(erpId), startInventoryMethod, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                    @Override
                                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                                        // On version 13, the details screen opens straight after
                                        // starting. Other versions first reset counted quantities
                                        // and open it from that call's success.
                                        if (ErpService.getInstance().isV13()) {
                                            DialogUtil.hideDialog(dialog);
                                            Intent intent = OneLocationInventoryDetailsActivity.newInstance(context, inventory);
                                            // RESULT_OK is set on the current activity before the
                                            // details screen starts with request code 1, so the
                                            // screen that opened this one receives it when this
                                            // one finishes.
                                            context.setResult(Activity.RESULT_OK);
                                            context.startActivityForResult(intent, 1);
                                            onSuccess.run();
                                        } else {
                                            String resetRealMethod = ErpService.getInstance().isV11AndHigher() ?
                                                    "action_reset_product_qty" : "reset_real_qty";
                                            ErpService.getInstance().getDataService().callButton("stock.inventory",
                                                    Collections.singleton(erpId), resetRealMethod, null, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                                                        @Override
                                                        public void onSuccess(ErpGenericResponse<BaseAction> response) {
                                                            Intent intent = OneLocationInventoryDetailsActivity.newInstance(context, inventory);
                                                            context.setResult(Activity.RESULT_OK);
                                                            context.startActivityForResult(intent, 1);
                                                            onSuccess.run();
                                                        }


                                                        @Override
                                                        public void onFinish() {
                                                            // Closes the shared progress dialog for the reset
                                                            // call; if the reset fails, no screen opens and
                                                            // onSuccess is not run.
                                                            DialogUtil.hideDialog(dialog);
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onFail(ErpBaseResponse response) {
                                        DialogUtil.hideDialog(dialog);
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable, String errorResponse) {
                                        DialogUtil.hideDialog(dialog);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpResponse) {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

}
