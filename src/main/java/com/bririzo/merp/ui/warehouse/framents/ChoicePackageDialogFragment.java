/*
 * Lets the user pick a delivery packaging, check a shipping weight and confirm, then asks the
 * server to put the picking in a pack. On creation it reads a carrier type from the serialized
 * context, opens the packaging picker if no packaging was preset, and requests default values.
 * V19+ servers use one onchange call, and older ones fetch defaults and then run the package
 * onchange. The asynchronous callbacks write the shared fields packaging, shippingWeight and
 * weightUomName, and each path ends in setDateToFields, which fills the views and enables confirm.
 * Confirm validates the weight, calls confirmPackage and then putInPack on the returned id, and
 * reports to UpdateStockPickingListener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.ChooseDeliveryPackage;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.PackageDetailsUtils;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;

public class ChoicePackageDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the server context object.
     */
    private static final String ARG_CONTEXT = "context";

    private ErpBaseActivity mActivity;
    private UpdateStockPickingListener mListener;

    private Button mConfirmButton;
    private EditText mDeliveryPackaging;
    private EditText mLabelBarcode;
    private EditText mPackageType;
    private EditText mCarrier;
    private EditText mShippingWeight;
    private View mShippingWeightLayout;
    private EditText mPackageCode;
    private LinearLayout mLinearContainer;
    /**
     * Context passed unchanged to every server call; when it is a Gson LinkedTreeMap its
     * carrier-type keys are also read.
     */
    private Object argContext;
    private ProductPackaging packaging;
    /**
     * -1 means no weight is known yet; setDateToFields shows the value only when it is above -1.
     */
    private double shippingWeight = -1;
    private String weightUomName;
    /**
     * Set before the put-in-pack call so the dismiss that follows any outcome does not also report
     * onCancel.
     */
    private boolean putInPackInProgress = false;
    /**
     * Carrier type taken from current_package_carrier_type in the context; before V19 it is the
     * picker's filter value, and otherwise it stays null.
     */
    private String packageCarrierType;

    /**
     * The context must be Serializable, or the cast throws ClassCastException before the bundle is
     * built.
     */
    public static ChoicePackageDialogFragment newInstance(Object context) {
        ChoicePackageDialogFragment fragment = new ChoicePackageDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTEXT, (Serializable) context);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUpdateStockPickingListener(UpdateStockPickingListener listener) {
        mListener = listener;
    }

    /**
     * Calling this before onCreate runs stops the packaging picker from opening automatically.
     */
    public void setProductPackaging(ProductPackaging packaging) {
        this.packaging = packaging;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is an ErpBaseActivity; its fragment manager shows the picker and it is
        // the context for toasts and progress dialogs.
        mActivity = (ErpBaseActivity) getActivity();
        if (getArguments() != null) {
            argContext = getArguments().getSerializable(ARG_CONTEXT);
            // Only a LinkedTreeMap context is inspected; any other type leaves packageCarrierType
            // null.
            if (argContext instanceof LinkedTreeMap) {
                if (((LinkedTreeMap) argContext).containsKey("current_package_carrier_type")) {
                    packageCarrierType = (String) ((LinkedTreeMap) argContext).get("current_package_carrier_type");
                }
            }


            // With no preset packaging the picker opens at once, and the default-field request
            // below runs alongside it.
            if (packaging == null) {
                loadPackagingList(packageCarrierType);
            }
            if (ErpService.getInstance().isV19andHigher()) {
                getDefaultFieldsV19();
            } else {
                getDefaultFields();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choice_package_dialog, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // putInPack dismisses the dialog on success and on failure, so without this flag the
        // listener would get onCancel right after update.
        if (!putInPackInProgress && mListener != null) {
            mListener.onCancel();
        }
    }

    private void initView(View view) {
        mConfirmButton = view.findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(v -> updatePackaging());

        mDeliveryPackaging = view.findViewById(R.id.delivery_packaging);
        // Tapping the packaging field reopens the picker with the same carrier filter, so the user
        // can replace the choice.
        mDeliveryPackaging.setOnClickListener(v -> loadPackagingList(packageCarrierType));

        mShippingWeight = view.findViewById(R.id.shipping_weight);
        mShippingWeightLayout = view.findViewById(R.id.shipping_weight_layout);

        mPackageType = view.findViewById(R.id.package_type);

        mLinearContainer = view.findViewById(R.id.address_editable_layout_id);

        mCarrier = view.findViewById(R.id.carrier);
        mLabelBarcode = view.findViewById(R.id.label_barcode);
        mPackageCode = view.findViewById(R.id.package_code);

        // These views are hidden but setDateToFields still writes into them.
        mLinearContainer.setVisibility(View.GONE);
        mPackageCode.setVisibility(View.GONE);
        mLabelBarcode.setVisibility(View.GONE);
        mPackageType.setVisibility(View.GONE);
    }

    /**
     * Returns early until a packaging is known, so defaults that arrive first only update the
     * fields, and the later packaging load fills the views. With shippingWeight 2.5 the input
     * shows "2.50". If the weight is still -1 and the wizard model has no shipping_weight field,
     * the weight becomes 0 and the input is hidden, so confirm sends 0. If the weight is -1 and
     * the field exists, the input is left untouched, and confirm rejects it while it is empty.
     */
    private void setDateToFields() {
        if (packaging == null) {
            return;
        }
        mDeliveryPackaging.setText(packaging.getName());
        mPackageType.setText(packaging.getName());
        mCarrier.setText(packaging.getFieldPackageCarrierType());
        if (!ValueHelper.isEmpty(packaging.getFieldBarcode())) {
            mLabelBarcode.setText(packaging.getFieldBarcode());
        }
        if (!ValueHelper.isEmpty(packaging.getFieldShipperPackageCode())) {
            mPackageCode.setText(packaging.getFieldShipperPackageCode());
        }
        if (shippingWeight > -1) {
            mShippingWeight.setText(formatWeight(shippingWeight));
            mShippingWeight.setVisibility(View.VISIBLE);
            mShippingWeightLayout.setVisibility(View.VISIBLE);
        } else if (!isContainsShippingWeight()) {
            shippingWeight = 0;
            mShippingWeight.setText(formatWeight(shippingWeight));
            mShippingWeight.setVisibility(View.GONE);
            mShippingWeightLayout.setVisibility(View.GONE);
        }

        if (!ValueHelper.isEmpty(weightUomName)) {
            mShippingWeight.setHint(getString(R.string.shipping_weight_format, weightUomName));
        } else {
            mShippingWeight.setHint(getString(R.string.shipping_weight));
        }

        mConfirmButton.setEnabled(true);
    }

    /**
     * Locale.US forces a dot separator so Double.parseDouble in updatePackaging can read the text
     * back; 1.5 becomes "1.50" and never "1,50".
     */
    private String formatWeight(double weight) {
        return String.format(Locale.US, "%.2f", weight);
    }

    private boolean isContainsShippingWeight() {
        return ChooseDeliveryPackage.isContainsField("shipping_weight");
    }

    /**
     * Loads the picked packaging record; an empty result leaves the previous packaging in place.
     * On V19+ the views are filled directly. Older servers first run the package onchange, which
     * may update the unit name and weight. If that onchange returns a warning, the warning is
     * shown instead of filling the views, and confirm stays disabled.
     */
    private void loadPackage(ErpId id) {
        ErpService.getInstance().getDataService().loadFormData(ProductPackaging.getModelForDeliveryPackage(), id,
                ProductPackaging.fields(ProductPackaging.getFields(ProductPackaging.getModelForDeliveryPackage())),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult())) {
                            packaging = new ProductPackaging(response.getResult().get(0));
                            if (ErpService.getInstance().isV19andHigher()) {
                                setDateToFields();
                            } else {
                                PackageDetailsUtils.onChangeDeliveryPackage(packaging, shippingWeight, weightUomName, argContext, onChange -> {
                                    if (onChange.result.getValue() != null && !onChange.result.getValue().isEmpty()) {
                                        HashMap<String, Object> valueFields = onChange.result.getValue();
                                        ChooseDeliveryPackage valuesRecord = new ChooseDeliveryPackage(new ErpRecord(valueFields));
                                        if (valuesRecord.contains("weight_uom_name")) {
                                            weightUomName = valuesRecord.getStringValue("weight_uom_name");
                                        }
                                        if (valuesRecord.contains("shipping_weight")) {
                                            shippingWeight = valuesRecord.getDoubleValue("shipping_weight");
                                        }
                                    }
                                    if (onChange.result.getWarning() != null && !onChange.result.getWarning().isEmpty()) {
                                        DialogUtil.showWarning(onChange.result.getWarning());
                                    } else {
                                        setDateToFields();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Builds the picker filter from the modelName argument, which callers pass as the carrier
     * type. The OPJET behaviour lists packagings with no product. V19+ filters by
     * default_package_carrier_type from the context, else by "none" when the wizard model has a
     * package_carrier_type field, else not at all. Older servers filter package_carrier_type by
     * the argument.
     */
    private void loadPackagingList(String modelName) {
        Object[] domain = new Object[0];
        if (ErpService.getInstance().isCustomBehavior(CustomBehavior.OPJET)) {
            domain = new Object[]{OEDomain.eq("product_id", false)};
        } else if (ErpService.getInstance().isV19andHigher()) {
            if (((LinkedTreeMap) argContext).containsKey("default_package_carrier_type")) {
                Object defaultPackageCarrierType = ((LinkedTreeMap) argContext).get("default_package_carrier_type");
                domain = new Object[]{OEDomain.eqq("package_carrier_type", defaultPackageCarrierType)};
            } else if (FieldsProvider.getInstance().isContainsField(ChooseDeliveryPackage.getModel(), "package_carrier_type")) {
                domain = new Object[]{OEDomain.eqq("package_carrier_type", "none")};
            }
        } else {
            domain = new Object[]{OEDomain.eq("package_carrier_type", modelName)};
        }

        ModelPickerDialogFragment fragment = ModelPickerDialogFragment.newInstance(ProductPackaging.getModelForDeliveryPackage(), domain);

        fragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair idPair) {
                // Only the picked id is used; the full record is fetched by loadPackage.
                loadPackage(idPair.getKey());
            }
        });
        fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Empty or unparsable weight text shows a toast and keeps the dialog open; "abc" is rejected,
     * and "3" is sent as 3.0.
     */
    private void updatePackaging() {
        Editable editable = mShippingWeight.getText();
        String shippingWeightStr = editable != null ? editable.toString() : null;
        // validate shipping weight input
        if (ValueHelper.isEmpty(shippingWeightStr)) {
            Toast.makeText(mActivity, R.string.please_input_correct_qty, Toast.LENGTH_SHORT).show();
            return;
        }
        double shippingWeightDouble;
        try {
            shippingWeightDouble = Double.parseDouble(shippingWeightStr);
        } catch (NumberFormatException e) {
            Toast.makeText(mActivity, R.string.please_input_correct_qty, Toast.LENGTH_SHORT).show();
            return;
        }

        // One progress dialog spans both server calls; it is hidden here when there is no result
        // or the call fails, and in putInPack otherwise.
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_load_dataset, mActivity);
        PackageDetailsUtils.confirmPackage(shippingWeightDouble, argContext, packaging, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                if (response.getResult() != null) {
                    // The id returned by confirmPackage is used as the record whose put-in-pack
                    // button is called.
                    putInPack(response.getResult(), dialog);
                } else {
                    DialogUtil.hideDialog(dialog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                DialogUtil.hideDialog(dialog);
            }
        });
    }

    private void putInPack(ErpId pickingId, ProgressDialog dialog) {
        // Set before the request starts, so a dismiss from any callback below skips onCancel.
        putInPackInProgress = true;
        Object context = argContext;
        // Calls the put-in-pack button on the wizard model for that single id, with the same
        // context used to confirm it.
        ErpService.getInstance().getDataService().callButton(
                ChooseDeliveryPackage.getModel(), Collections.singleton(pickingId), StockPicking.getActionPutInPack(), context,
                new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<BaseAction> response) {
                        // Only success notifies the listener; on failure the dialog closes and the
                        // listener gets neither update nor onCancel.
                        DialogUtil.hideDialog(dialog);
                        if (mListener != null) {
                            mListener.update();
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMsg) {
                        DialogUtil.hideDialog(dialog);
                        dismiss();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                        dismiss();
                    }
                });
    }

    /**
     * Reads shipping_weight from the defaults when present, then runs the package onchange even if
     * defaults is null, with packaging possibly still null. As in loadPackage, a warning is shown
     * instead of filling the views.
     */
    private void getDefaultFields() {
        PackageDetailsUtils.getDefaultFields(argContext, defaults -> {
            if (defaults != null) {
                if (defaults.containsKey("shipping_weight")) {
                    shippingWeight = (Double) defaults.get("shipping_weight");
                }
            }

            PackageDetailsUtils.onChangeDeliveryPackage(packaging, shippingWeight, weightUomName, argContext,
                    onChange -> {
                        if (onChange.result.getValue() != null && !onChange.result.getValue().isEmpty()) {
                            HashMap<String, Object> valueFields = onChange.result.getValue();
                            ChooseDeliveryPackage valuesRecord = new ChooseDeliveryPackage(new ErpRecord(valueFields));
                            if (valuesRecord.contains("weight_uom_name")) {
                                weightUomName = valuesRecord.getStringValue("weight_uom_name");
                            }
                            if (valuesRecord.contains("shipping_weight")) {
                                shippingWeight = valuesRecord.getDoubleValue("shipping_weight");
                            }
                        }
                        if (onChange.result.getWarning() != null && !onChange.result.getWarning().isEmpty()) {
                            DialogUtil.showWarning(onChange.result.getWarning());
                        } else {
                            setDateToFields();
                        }
                    });
        });
    }

    /**
     * Runs the wizard onchange on an empty record with the model's value map, then takes
     * shipping_weight and weight_uom_name from the returned values before filling the views.
     */
    private void getDefaultFieldsV19() {
        ErpV8DataService dataService = (ErpV8DataService) ErpService.getInstance().getDataService();
        HashMap<String, Object> values = ChooseDeliveryPackage.getValuesMap();
        dataService.callOnChangeFunction(ChooseDeliveryPackage.getModel(), new ErpRecord(), new ArrayList<>(), values, argContext, new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                if (response.result.getValue().containsKey("shipping_weight")) {
                    shippingWeight = (Double) response.result.getValue().get("shipping_weight");
                }
                if (response.result.getValue().containsKey("weight_uom_name")) {
                    weightUomName = (String) response.result.getValue().get("weight_uom_name");
                }
                setDateToFields();
            }
        });
    }

    /**
     * update follows a successful put-in-pack; onCancel follows any other dismissal before
     * put-in-pack starts.
     */
    public interface UpdateStockPickingListener {
        void update();
        void onCancel();
    }
}
