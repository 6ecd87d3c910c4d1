/*
 * Lets the user pick partner records for a new stock transfer and returns them to the caller as a
 * TransferDetailsSolnet in the result intent. Each field opens a res.partner picker, some filtered
 * by a boolean partner flag. The chosen record is wrapped in a Customer field, its display name is
 * shown, and checkData decides whether Apply is enabled. Picking an employee or job also sends a
 * server onchange for stock.picking, and a partner_id in the reply fills the department. Text
 * watchers keep each clear button visible only while its field has text, and onCreate needs the
 * picking type extra.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.TransferDetailsSolnet;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects details for new Transfers created from the app
 * Receipts:
 * Owner and Supplier are optional
 * Other transfers:
 * Department, Plant Job and Employee are mandatory
 */
public class TransferDetailsActivity extends WarehouseBaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Keys are prefixed with the class's simple name so they stay distinct from other screens'
     * extras.
     */
    private static final String IS_RECEIPT_EXTRA_KEY = TransferDetailsActivity.class.getSimpleName() + ".IS_RECEIPT_EXTRA_KEY";
    private static final String PICKING_TYPE_EXTRA_KEY = TransferDetailsActivity.class.getSimpleName() + ".PICKING_TYPE_EXTRA_KEY";
    /**
     * Public because it carries both the prefilled details passed in and the result handed back
     * through setResult.
     */
    public static final String TRANSFER_DETAILS_EXTRA = TransferDetailsActivity.class.getSimpleName() + ".TRANSFER_DETAILS_EXTRA";

    private ErpService service;
    private boolean isReceipt;
    private EditText etOwner, etSupplier, etPlantJob, etDepartment, etEmployee, etSrcDoc;
    private View btnApply, receiptLayout, dispatchesLayout;

    /**
     * Owner and supplier are used for receipts, and job, employee and department for other
     * transfers. Null means nothing is chosen or the choice was cleared.
     */
    private Customer owner;
    private Customer supplier;
    private Customer job;
    private Customer employee;
    private Customer department;
    /**
     * Starts empty and is replaced by the field's text on every edit, and by the source document
     * of any prefilled details.
     */
    private String srcDoc = "";
    private Button clearOwnerBtn, clearSupplierBtn, clearDepartmentBtn, clearJobBtn, clearEmployeeBtn;

    private ErpIdPair pickingType;

    /**
     * pickingType must not be null, because onCreate reads its value for the subtitle.
     * existedTransferDetails may be null for an empty form.
     */
    public static Intent newInstance(Context context, ErpIdPair pickingType, TransferDetailsSolnet existedTransferDetails, boolean isReceipt) {
        Intent transferCreateDialog = new Intent(context, TransferDetailsActivity.class);
        transferCreateDialog.putExtra(IS_RECEIPT_EXTRA_KEY, isReceipt);
        transferCreateDialog.putExtra(PICKING_TYPE_EXTRA_KEY, pickingType);
        transferCreateDialog.putExtra(TRANSFER_DETAILS_EXTRA, existedTransferDetails);
        return transferCreateDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_details);
        service = ErpService.getInstance();
        isReceipt = getIntent().getBooleanExtra(IS_RECEIPT_EXTRA_KEY, false);
        // A missing picking type extra fails on the next line, when its value is read.
        pickingType = (ErpIdPair) getIntent().getSerializableExtra(PICKING_TYPE_EXTRA_KEY);
        setActionBarSubTitle(pickingType.getValue());

        etOwner = findViewById(R.id.owner_id);
        etOwner.setOnClickListener(v -> {
            // Owner and department pickers pass no domain, while the other three restrict the
            // partner list by a flag.
            showPartnerPickerDialog(this::applyOwner, null);
        });

        etSupplier = findViewById(R.id.supplier_id);
        etSupplier.setOnClickListener(v -> {
            Object[] domain = { OEDomain.eq("supplier", true) };
            showPartnerPickerDialog(this::applySupplier, domain);
        });

        clearDepartmentBtn = findViewById(R.id.clear_department_btn);
        clearEmployeeBtn = findViewById(R.id.clear_employee_btn);
        clearJobBtn = findViewById(R.id.clear_job_btn);
        clearOwnerBtn = findViewById(R.id.clear_owner_btn);
        clearSupplierBtn = findViewById(R.id.clear_supplier_btn);
        // All five clear buttons share onClick, which tells them apart by view id.
        clearDepartmentBtn.setOnClickListener(this);
        clearEmployeeBtn.setOnClickListener(this);
        clearJobBtn.setOnClickListener(this);
        clearOwnerBtn.setOnClickListener(this);
        clearSupplierBtn.setOnClickListener(this);

        etEmployee = findViewById(R.id.employee_id);
        etEmployee.setOnClickListener(v -> {
            Object[] domain = { OEDomain.eq("heb_employee", true) };
            showPartnerPickerDialog(this::applyEmployee, domain);
        });

        etPlantJob = findViewById(R.id.job_id);
        etPlantJob.setOnClickListener(v -> {
            Object[] domain = { OEDomain.eq("job", true) };
            showPartnerPickerDialog(this::applyJob, domain);
        });

        etDepartment = findViewById(R.id.department_id);
        etDepartment.setOnClickListener(v -> {
            showPartnerPickerDialog(this::applyDepartment, null);
        });

        etSrcDoc = findViewById(R.id.source_doc_id);
        // The source document has its own watcher, so typing updates srcDoc and rechecks Apply but
        // does not touch the clear buttons.
        etSrcDoc.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                srcDoc = s.toString();
                checkData();
            }
        });

        receiptLayout = findViewById(R.id.receipts_layout_id);
        dispatchesLayout = findViewById(R.id.dispatches_layout_id);

        btnApply = findViewById(R.id.apply_btn);
        btnApply.setOnClickListener(v -> applyData());

        // These watchers are registered before the prefill below, so its setText calls already
        // update the clear buttons.
        etOwner.addTextChangedListener(this);
        etSupplier.addTextChangedListener(this);
        etPlantJob.addTextChangedListener(this);
        etDepartment.addTextChangedListener(this);
        etEmployee.addTextChangedListener(this);

        // Each apply method ignores null, so missing parts of the prefilled details stay unset.
        // Employee and job are applied after department and send onchange requests, so their
        // responses can replace the prefilled department.
        TransferDetailsSolnet existedTransferDetails = (TransferDetailsSolnet) getIntent().getSerializableExtra(TRANSFER_DETAILS_EXTRA);
        if (existedTransferDetails != null) {
            applySupplier(existedTransferDetails.getSupplier());
            applyOwner(existedTransferDetails.getOwner());
            applyDepartment(existedTransferDetails.getDepartment());
            applyEmployee(existedTransferDetails.getEmployee());
            applyJob(existedTransferDetails.getJob());
            srcDoc = existedTransferDetails.getSrcDoc();
            etSrcDoc.setText(srcDoc);
        }
        if (isReceipt) {
            dispatchesLayout.setVisibility(View.GONE);
            receiptLayout.setVisibility(View.VISIBLE);
        } else {
            dispatchesLayout.setVisibility(View.VISIBLE);
            receiptLayout.setVisibility(View.GONE);
        }
        // Sets the first Apply state. For receipts it is always enabled, and for other transfers
        // it is enabled only when the prefill supplied job, department and employee.
        checkData();
    }

    private void showPartnerPickerDialog(ModelPickerDialogFragment.SinglePickerListener listener, Object[] domain) {
        ModelPickerDialogFragment.newInstance("res.partner", true)
                .setSinglePickerListener(listener)
                .setDomain(domain)
                .show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * Every apply method has the same pattern: ignore null, wrap the record, show its display
     * name, then recheck Apply.
     */
    private void applyOwner(ErpRecord owner) {
        if (owner == null) return;
        this.owner = new Customer(owner);
        etOwner.setText(owner.getDisplayName());
        checkData();
    }

    private void applySupplier(ErpRecord supplier) {
        if (supplier == null) return;
        this.supplier = new Customer(supplier);
        etSupplier.setText(supplier.getDisplayName());
        checkData();
    }

    private void applyEmployee(ErpRecord employee) {
        if (employee == null) return;
        this.employee = new Customer(employee);
        etEmployee.setText(employee.getDisplayName());
        checkData();
        // Runs after the field is stored, so the server reply can fill the department separately.
        onchange("employee", employee.getId());
    }

    private void applyJob(ErpRecord job) {
        if (job == null) return;
        this.job = new Customer(job);
        etPlantJob.setText(job.getDisplayName());
        checkData();
        onchange("job", job.getId());
    }

    /**
     * Sends a stock.picking onchange for one field. For example, picking job J sends the record
     * {job: J} with context {job: "1", partner_id: "1"} plus the user context. A progress dialog
     * is shown until the request finishes. If the reply holds a partner_id pair, that pair becomes
     * the department.
     */
    private void onchange(String fieldname, ErpId value) {
        ErpRecord record = new ErpRecord();
        record.put(fieldname, value);
        HashMap<String, String> cntx = new HashMap<>();
        cntx.put(fieldname, "1");
        cntx.put("partner_id", "1");

        // The cast requires the active data service to be the v8 implementation.
        ErpV8DataService service = (ErpV8DataService) ErpService.getInstance().getDataService();

        ProgressDialog pd = DialogUtil.showProgress(R.string.progress_loading, this);
        service.callOnChangeFunction("stock.picking",
                record, fieldname, cntx, ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {

                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> erpGenericResponse) {
                        Map<String, Object> rawValues = erpGenericResponse.result.getValue();
                        // A reply without a partner leaves any department already chosen
                        // unchanged.
                        if (rawValues.get("partner_id") != null) {
                            ErpRecord value = new ErpRecord(rawValues);
                            applyDepartment(new ErpRecord(value.getErpIdPair("partner_id")));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is hidden here rather than in onSuccess so it also closes
                        // when the call does not succeed.
                        DialogUtil.hideDialog(pd);
                    }

                });
    }

    private void applyDepartment(ErpRecord department) {
        if (department == null) return;
        this.department = new Customer(department);
        etDepartment.setText(department.getDisplayName());
        checkData();
    }

    /**
     * Example: a dispatch with job and employee chosen but department cleared keeps Apply disabled
     * until a department is picked.
     */
    private void checkData() {
        boolean enableBtn = isReceipt || (job != null && department != null && employee != null);
        btnApply.setEnabled(enableBtn);
    }

    private void applyData() {
        Intent intent = new Intent();
        // Only the fields for the current transfer kind are passed on. Receipts drop department,
        // job and employee, and other transfers drop owner and supplier.
        TransferDetailsSolnet transferDetails = isReceipt ? new TransferDetailsSolnet(owner, supplier, srcDoc) : new TransferDetailsSolnet(department, job, employee, srcDoc);
        intent.putExtra(TRANSFER_DETAILS_EXTRA, transferDetails);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public void onClick(View v) {

        // Clearing the text fires onTextChanged, which hides that field's clear button. checkData
        // then re-evaluates Apply.
        switch (v.getId()) {
            case R.id.clear_department_btn:
                department = null;
                etDepartment.setText("");
                break;

            case R.id.clear_employee_btn:
                employee = null;
                etEmployee.setText("");
                break;

            case R.id.clear_job_btn:
                job = null;
                etPlantJob.setText("");
                break;

            case R.id.clear_owner_btn:
                owner = null;
                etOwner.setText("");
                break;

            case R.id.clear_supplier_btn:
                supplier = null;
                etSupplier.setText("");
                break;

            default:
                break;
        }
        checkData();
    }

    /**
     * An empty field hides its clear button and any text shows it.
     */
    private void updateClearBtn(Button btnClear, EditText etField) {

        if (etField.getText().toString().isEmpty()) {
            btnClear.setVisibility(View.GONE);
        } else {
            btnClear.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The shared watcher cannot tell which field changed, so all five buttons are refreshed on
        // every edit.
        updateClearBtn(clearDepartmentBtn, etDepartment);
        updateClearBtn(clearEmployeeBtn, etEmployee);
        updateClearBtn(clearJobBtn, etPlantJob);
        updateClearBtn(clearOwnerBtn, etOwner);
        updateClearBtn(clearSupplierBtn, etSupplier);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

}
