/*
 * Creates a claim from a chosen invoice, or shows and edits an existing claim, across two pager
 * tabs for claim info and returned product lines. Picking or scanning an invoice runs the server's
 * onchange for invoice_id, and the result prefills the claim and its lines. Saving sends either
 * create operations or, for a stored claim, line update and delete commands, and then reloads the
 * claim and its lines into the pages. The return-products button either opens the claim's existing
 * picking or runs a wizard chain that creates one and opens it in StockPickingDetailsActivity. The
 * server callbacks share claim, isEditMode, the loading view and vpAdapter, so vpAdapter must be
 * built in onCreateView before any request returns.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.annimon.stream.function.Consumer;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentClaimCreationBinding;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.model.Claim;
import com.bririzo.merp.ui.warehouse.model.ClaimLine;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;

/**
 * Scan results reach processScanResult only after onCreate has set a search profile, which happens
 * only in the creation flow.
 */
public class ClaimCreationFragment extends BaseScannerFragment {

    public static final String TAG = "com.bririzo.merp.ui.warehouse.ClaimCreationFragment";

    /**
     * Bundle key under which newInstance stores the claim and onCreate reads it back.
     */
    private static final String CLAIM_ARG = "ClaimCreationFragment.CLAIM_ARG";

    /**
     * Used both as the search profile's code and as the position that processScanResult checks, so
     * scans from this profile are the only ones handled.
     */
    private static final int REQUEST_CODE_SCAN_INVOICE = 25;

    /**
     * Key of the chosen invoice, set by processScanInvoice; createClaim writes it as invoice_id
     * last, overriding the value copied from the claim.
     */
    private ErpId invoiceId;

    private FragmentClaimCreationBinding binding;
    private ErpDataService service;
    private View loading;
    private ScreenSlidePagerAdapter vpAdapter;
    private ItemSearchTask.SearchProfile claimProfile;
    /**
     * Null until an existing claim is passed in or the invoice onchange returns; after each save
     * it is replaced by the freshly loaded record.
     */
    private Claim claim;
    /**
     * Drives which menu item is shown and whether the product lines can be edited; true from the
     * start only when no claim was passed.
     */
    private boolean isEditMode;

    /**
     * Takes the shared data service once, so every request in this fragment goes through the same
     * instance.
     */
    public ClaimCreationFragment() {
        service = ErpService.getInstance().getDataService();
    }

    /**
     * Passing null opens the creation flow, because onCreate treats a missing claim as a new one.
     */
    public static ClaimCreationFragment newInstance(Claim claim) {
        ClaimCreationFragment fragment = new ClaimCreationFragment();
        Bundle args = new Bundle();
        args.putSerializable(CLAIM_ARG, claim);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // If the fragment was built without arguments, no search profile is set and isEditMode
        // stays false.
        if (getArguments() != null) {
            claim = (Claim) getArguments().getSerializable(CLAIM_ARG);
            // A null claim means creation: start in edit mode and set up invoice scanning.
            if (claim == null) {
                isEditMode = true;
                // The scan search gets the same refund-excluding domain as the picker button, so
                // both routes offer the same invoices.
                BarcodeSettings barcodeSettings = Config.Warehouse.configFactory.config(requireContext()).getInvoiceSettings();
                barcodeSettings.setDomain(getDomain());
                // Scans are looked up in account.invoice by name and display_name, under this
                // fragment's request code.
                claimProfile = new ItemSearchTask.SearchProfile(
                    REQUEST_CODE_SCAN_INVOICE,
                    "account.invoice",
                    new String[]{"name", "display_name"},
                    barcodeSettings
                );
                setSearchProfile(claimProfile);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentClaimCreationBinding.inflate(inflater, container, false);
        loading = binding.loadingView;

        // Existing claim: skip the scan screen, show the pages at once and fetch its lines; the
        // toolbar title becomes the claim code.
        if (claim != null) {
            binding.scanLayout.setVisibility(View.GONE);
            binding.claimLayout.setVisibility(View.VISIBLE);
            initTabLayout();
            // Refreshes the menu so onPrepareOptionsMenu sees the current claim and mode.
            requireActivity().invalidateOptionsMenu();
            vpAdapter.setClaim(claim);
            loadClaimLines(claim.getClaimLineIds());

            ((ErpBaseUserActivity) requireActivity()).getToolBar().setTitle(claim.getCode());
        } else {
            // Creation: the pager is built now but stays invisible until the invoice onchange
            // returns a claim.
            initTabLayout();
            binding.claimLayout.setVisibility(View.INVISIBLE);

            // Picking an invoice from the dialog is the manual alternative to scanning and feeds
            // the same processScanInvoice.
            binding.btnInvoice.setOnClickListener(v ->
                ModelPickerDialogFragment.newInstance("account.invoice")
                    .setDomain(getDomain())
                    .setSinglePickerListener(erpIdPairs ->
                        processScanInvoice(new ErpIdPair(erpIdPairs)))
                    .show(mActivity.getSupportFragmentManager(), "Dialog"));

            ((ErpBaseUserActivity) requireActivity()).getToolBar().setTitle(R.string.claim_creation);
        }

        return binding.getRoot();
    }

    /**
     * A single condition: the invoice type is not one of the two refund types.
     */
    private Object[] getDomain() {
        return new Object[]{OEDomain.notIn("type", Arrays.asList("in_refund", "out_refund"))};
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.apply_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();

        // This menu item acts as save: a claim with a server id is written, otherwise a new record
        // is created.
        if (itemID == R.id.id_action_discard) {
            if (claim.getId() != null) {
                writeClaim();
            } else {
                createClaim();
            }
            return true;
        } else if (itemID == R.id.id_action_edit) {
            isEditMode = true;
            vpAdapter.productReturnsFragment.setEditMode(true);
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Save shows only while editing a claim that exists; edit shows only outside edit mode.
        // For a new claim before any invoice is chosen, isEditMode is true and claim is null, so
        // neither item shows.
        menu.findItem(R.id.id_action_discard).setVisible(isEditMode && claim != null);
        menu.findItem(R.id.id_action_edit).setVisible(!isEditMode);
    }

    private void initTabLayout() {
        // Called in both branches of onCreateView, so vpAdapter is set before any callback uses
        // it. Each call builds new page fragments. The pager keeps no saved state, so a recreated
        // view shows these held pages rather than restored ones that never get the claim.
        vpAdapter = new ScreenSlidePagerAdapter(requireActivity());
        binding.pager.setSaveEnabled(false);
        binding.pager.setAdapter(vpAdapter);

        //Move to the second page and back to the first one
        binding.pager.setCurrentItem(1);
        binding.pager.setCurrentItem(0);

        // Titles are taken by tab position and must match the adapter's item count of two.
        List<Integer> tabTitles = asList(R.string.claim_info, R.string.products);
        new TabLayoutMediator(binding.tabLayout, binding.pager, (tab, position) ->
            tab.setText(tabTitles.get(position))).attach();
    }

    @Override
    protected void processScanResult(String s, int position, ErpRecord erpRecord) {
        // Results for other positions, and scans that matched no record, are ignored.
        if (position == REQUEST_CODE_SCAN_INVOICE && erpRecord != null) {
            processScanInvoice(new ErpIdPair(erpRecord));
        }
    }

    /**
     * Fills a new claim from the server's onchange for invoice_id; the call goes through a cast to
     * ErpV8DataService, so the service must be that type at runtime or the cast fails.
     */
    private void processScanInvoice(ErpIdPair invoiceId) {
        // A null pair counts as a wrong scan, and the stored invoiceId keeps its previous value.
        if (invoiceId == null) {
            wrongScan();
            return;
        }
        // Only the key is kept for createClaim; the parameter with the same name is the full pair.
        this.invoiceId = invoiceId.getKey();

        // Values of a blank claim form: every field false except the chosen invoice, with an empty
        // line list.
        ErpRecord values = new ErpRecord();
        values.put("name", false);
        values.put("partner_id", false);
        values.put("partner_phone", false);
        values.put("email_from", false);
        values.put("warehouse_id", false);
        values.put("claim_type", false);
        values.put("delivery_address_id", false);
        values.put("invoice_id", invoiceId.getKey());

        values.put("claim_line_ids", new ArrayList<>());
        // Field spec sent with the onchange: one entry per claim field and per claim line subfield
        // in dotted form. Its string values are passed to the server unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("invoice_id", "1");
        map.put("email_from", "");
        map.put("partner_id", "onchange_partner_id(partner_id)");
        map.put("name", "");
        map.put("claim_type", "");
        map.put("claim_line_ids", "");
        map.put("claim_line_ids.product_id", "");
        map.put("claim_line_ids.name", "");
        map.put("claim_line_ids.product_returned_quantity", "");
        map.put("claim_line_ids.claim_origin", "");
        map.put("claim_line_ids.return_value", "");
        map.put("claim_line_ids.warning", "");
        map.put("claim_line_ids.unit_sale_price", "");
        map.put("claim_line_ids.invoice_line_id", "");
        map.put("claim_line_ids.location_dest_id", "");
        map.put("claim_line_ids.warranty_type", "");

        ((ErpV8DataService) service).callOnChangeFunction(
            "crm.claim",
            values,
            "invoice_id",
            map,
            null,
            new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                @Override
                public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {
                    // Swaps the scan screen for the claim pages and builds the claim from the
                    // onchange values.
                    binding.scanLayout.setVisibility(View.INVISIBLE);
                    binding.claimLayout.setVisibility(View.VISIBLE);
                    claim = new Claim(new ErpRecord(response.result.getValue()));
                    // Stores invoice_id as the full id pair rather than the onchange value, so the
                    // info page has the invoice's name and key.
                    claim.put("invoice_id", invoiceId);
                    vpAdapter.setClaim(claim);
                    vpAdapter.setLines(claim.getClaimLines());
                    // The claim is now non-null while edit mode is on, so the save item becomes
                    // visible.
                    requireActivity().invalidateOptionsMenu();
                }
            });
    }

    /**
     * Opens the claim's existing picking; a claim without pickings does nothing here.
     */
    private void openReturns() {
        if (claim != null && !claim.getPickingIds().isEmpty()) {
            loadPicking(claim.getPickingIds());
        }
    }

    /**
     * Builds the create payload from the prefilled claim, with each many2one reduced from its id
     * pair to its id.
     */
    private void createClaim() {
        Claim erpRecord = new Claim(new ErpRecord());
        erpRecord.put("warehouse_id", claim.getIdFromIdPair("warehouse_id"));
        erpRecord.put("invoice_id", claim.getIdFromIdPair("invoice_id"));
        erpRecord.put("delivery_address_id", claim.getIdFromIdPair("delivery_address_id"));
        erpRecord.put("partner_id", claim.getIdFromIdPair("partner_id"));
        erpRecord.put("partner_phone", claim.getPhone());
        erpRecord.put("email_from", claim.getEmail());
        erpRecord.put("date", claim.getDateValue("date"));
        erpRecord.put("name", claim.getStringValue("name"));
        // Lines come from the products page as edited, not from the onchange result.
        erpRecord.put("claim_line_ids", prepareClaimLines());
        erpRecord.put("invoice_id", invoiceId);

        service.createModel(new ErpRecord(erpRecord.mModel), "crm.claim", null,
            new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    // A null result leaves the form unchanged and still in edit mode.
                    if (response.getResult() != null) {
                        vpAdapter.claimInfoFragment.setVisibilityReturnBtn(View.VISIBLE);
                        isEditMode = false;
                        vpAdapter.productReturnsFragment.setEditMode(false);
                        // Reloading turns the new id into a full claim, which sets the title, the
                        // return listener and the menu.
                        loadClaim(response.getResult());
                        // RESULT_OK tells the hosting activity's caller that a claim was saved.
                        requireActivity().setResult(Activity.RESULT_OK);
                        Toast.makeText(requireContext(), R.string.claim_saved, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    // On failure only the loading view is hidden; the form and edit mode stay as
                    // they were.
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Only the lines are written; the other claim fields are not sent.
     */
    private void writeClaim() {
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("claim_line_ids", editLines());

        // loadClaim shows the loading view again and hides it once the claim and lines are in.
        loading.setVisibility(View.VISIBLE);
        service.updateModel(erpRecord, claim.getId(),
            "crm.claim",
            new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    // Leaves edit mode before reloading, so the reloaded lines show as read-only.
                    isEditMode = false;
                    vpAdapter.productReturnsFragment.setEditMode(false);
                    requireActivity().invalidateOptionsMenu();
                    loadClaim(claim.getId());
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Reads one claim with Claim.FIELDS, rebinds the pages and then chains to loadClaimLines when
     * the claim has lines.
     */
    private void loadClaim(ErpId recordId) {
        loading.setVisibility(View.VISIBLE);
        service.loadModelData("crm.claim", singleton(recordId), Claim.fields(Claim.FIELDS),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    // Only the first record is used, since one id was requested.
                    ErpRecord erpRecord = response.getResult().get(0);
                    claim = new Claim(erpRecord);

                    ((ErpBaseUserActivity) requireActivity()).getToolBar().setTitle(claim.getCode());
                    vpAdapter.setClaim(claim);
                    // With pickings, the return button opens the first one; without them it starts
                    // the picking wizard.
                    if (!claim.getPickingIds().isEmpty()) {
                        vpAdapter.claimInfoFragment.setOnReturnProductsListener(ClaimCreationFragment.this::openReturns);
                    } else {
                        vpAdapter.claimInfoFragment.setOnReturnProductsListener(ClaimCreationFragment.this::makePickingWizardDefaultGet);
                    }
                    requireActivity().invalidateOptionsMenu();

                    // With no lines the loading view is hidden here; otherwise loadClaimLines
                    // hides it in onFinish.
                    if (claim.getClaimLineIds().isEmpty()) {
                        loading.setVisibility(View.GONE);
                    } else {
                        loadClaimLines(claim.getClaimLineIds());
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Loads the claim's line records, passes them to the products page and then enables the return
     * button.
     */
    private void loadClaimLines(List<ErpId> recordId) {
        // Shows the loading view only if it is hidden, since it may still be showing from
        // loadClaim.
        if (loading.getVisibility() == View.GONE) {
            loading.setVisibility(View.VISIBLE);
        }
        service.loadModelData("claim.line", recordId, ClaimLine.fields(ClaimLine.FIELDS),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    // Converts each raw record into a ClaimLine before handing the list to the
                    // products page.
                    vpAdapter.setLines(ValueHelper.convertRecords(response.getResult(), ClaimLine.converter()));
                    if (!claim.getPickingIds().isEmpty()) {
                        // Binds the return listener again, as in loadClaim, because the first call
                        // from onCreateView comes here without loadClaim.
                        vpAdapter.claimInfoFragment.setOnReturnProductsListener(ClaimCreationFragment.this::openReturns);
                    } else {
                        vpAdapter.claimInfoFragment.setOnReturnProductsListener(ClaimCreationFragment.this::makePickingWizardDefaultGet);
                    }
                    // The return button appears only once the lines are in, so it is never used
                    // before they load.
                    vpAdapter.claimInfoFragment.setVisibilityReturnBtn(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Builds one create operation per line on the products page; a claim whose getClaimLines is
     * null yields an empty list.
     */
    private List<OE2ManyCreateOperation> prepareClaimLines() {
        List<OE2ManyCreateOperation> returnLine = new ArrayList<>();
        if (claim.getClaimLines() == null) {
            return returnLine;
        }
        // Takes the lines from the page, so edits made there are included.
        List<ClaimLine> claimLines = vpAdapter.productReturnsFragment.getLines();
        for (ClaimLine line : claimLines) {
            ErpRecord claimLine = new ErpRecord();
            claimLine.put("product_id", line.getIdFromIdPair("product_id"));
            claimLine.put("name", line.getName());
            claimLine.put("product_returned_quantity", line.getQty());
            claimLine.put("claim_origin", line.getClaimSubject());
            claimLine.put("invoice_line_id", line.getIdFromIdPair("invoice_line_id"));
            claimLine.put("location_dest_id", line.getIdFromIdPair("location_dest_id"));
            claimLine.put("return_value", line.getFloatValue("return_value"));
            claimLine.put("warning", line.getStringValue("warning"));
            claimLine.put("warranty_type", line.getStringValue("warranty_type"));
            claimLine.put("unit_sale_price", line.getFloatValue("unit_sale_price"));

            // Each line becomes its own create operation, so three page lines give three
            // operations.
            returnLine.add(new OE2ManyCreateOperation(claimLine));
        }
        return returnLine;
    }

    /**
     * Turns the page's lines into update or delete commands for the stored claim's line ids.
     */
    private List<Object> editLines() {
        List<Object> lines = new ArrayList<>();

        // For each stored line id, the first matching page line gives an update, and the labelled
        // continue then skips to the next id.
        nextErpLine:
        for (ErpId idLines : claim.getClaimLineIds()) {
            for (ClaimLine productLine : vpAdapter.productReturnsFragment.getLines()) {
                // Only the returned quantity is updated for a matching line.
                if (ValueHelper.eq(productLine, idLines)) {
                    ErpRecord claimLine = new ErpRecord();
                    claimLine.put("product_returned_quantity", productLine.getQty());
                    lines.add(new OE2ManyUpdateOperation(idLines, claimLine));

                    continue nextErpLine;
                }
            }
            // A stored id with no matching page line is sent as the triple (2, id, false), which
            // deletes that line. Example: stored ids 5, 6 and 7 with page lines for 5 and 7 give
            // update 5, delete 6, update 7. Page lines whose ids are not stored produce nothing.
            lines.add(asList(2, idLines, false));
        }
        return lines;
    }

    /**
     * Starts the return chain: wizard defaults, wizard record, its action_create_picking button,
     * the new picking, its picking type, then the details screen.
     */
    private void makePickingWizardDefaultGet() {
        // The defaults are requested only for these four wizard fields.
        Set<String> fields = new HashSet<>();
        fields.add("claim_line_ids");
        fields.add("delivery_warehouse_id");
        fields.add("claim_line_source_location_id");
        fields.add("claim_line_dest_location_id");

        // The same context goes to every wizard call: it marks this claim as the active crm.claim
        // and asks for an incoming product-return picking for the claim's partner and warehouse.
        Map<String, Object> actionContext = new HashMap<>();
        actionContext.put("active_id", claim.getId());
        actionContext.put("model", "crm.claim");
        actionContext.put("picking_type", "in");
        actionContext.put("product_return", true);
        actionContext.put("stage_type", "claim");
        actionContext.put("partner_id", claim.getIdFromIdPair("partner_id"));
        actionContext.put("warehouse_id", claim.getIdFromIdPair("warehouse_id"));

        // The loading view stays up through the chain; each failure handler hides it, and so does
        // the final picking-type load.
        loading.setVisibility(View.VISIBLE);
        service.getDefaultValues("claim_make_picking.wizard", fields, actionContext, null,
            new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                @Override
                public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                    // The server's default values become the wizard record's create values as they
                    // stand.
                    ErpRecord erpRecord = new ErpRecord(response.result);
                    createPickingWizard(erpRecord, actionContext);
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Creates the wizard record from the defaults and then presses its button on the new id.
     */
    private void createPickingWizard(ErpRecord erpRecord, Map<String, Object> actionContext) {
        service.createModel(erpRecord, "claim_make_picking.wizard", actionContext,
            new JsonResponseHandler<ErpNewRecordResponse>() {
                @Override
                public void onSuccess(ErpNewRecordResponse response) {
                    // The new wizard id and the same context go on to the button call.
                    createPickingCallBtn(response.getResult(), actionContext);
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Runs action_create_picking on the wizard and opens the picking named by the returned window
     * action.
     */
    private void createPickingCallBtn(ErpId recordID, Map<String, Object> actionContext) {
        service.callButton("claim_make_picking.wizard", singleton(recordID), "action_create_picking",
            actionContext, new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
                @Override
                public void onSuccess(ErpGenericResponse<BaseAction> response) {
                    // Only a WindowAction result carries the id of the created picking to load.
                    if (response.result instanceof WindowAction) {
                        WindowAction action = (WindowAction) response.result;
                        // The picking is loaded by the action's res id, then its type is loaded
                        // before the details screen opens.
                        loadPicking(action.getResId(), stockPicking -> {
                            // Reads the picking type from the picking, as the list overload of
                            // loadPicking does.
                            loadPickingType(stockPicking.getPickingType().getKey(), stockPicking);
                        }, () -> {
                        });
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Loads one picking and reports through the callbacks: an empty result, a failure or a server
     * error runs onFailure.
     */
    private void loadPicking(ErpId id, Consumer<StockPicking> onSuccess, Runnable onFailure) {
        service.loadModelData("stock.picking", singletonList(id), StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // An empty result counts as a failure instead of reaching get(0).
                if (!ValueHelper.isEmpty(response.getResult())) {
                    onSuccess.accept(new StockPicking(response.getResult().get(0)));
                } else {
                    onFailure.run();
                }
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
     * Opens the claim's picking; of the given ids, only the first returned record is used.
     */
    private void loadPicking(List<ErpId> recordId) {
        loading.setVisibility(View.VISIBLE);
        service.loadModelData("stock.picking", recordId, StockPicking.fields(StockPicking.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                // The picking's type pair supplies the key for loadPickingType.
                StockPicking stockPicking = new StockPicking(response.getResult().get(0));
                ErpId pickingIds = stockPicking.getPickingType().getKey();
                loadPickingType(pickingIds, stockPicking);
            }

            @Override
            public void onFinish() {
                // Hides the loading view when the picking request ends, while the picking-type
                // request may still be running.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the picking type by id, because StockPickingDetailsActivity needs both the type and
     * the picking.
     */
    private void loadPickingType(ErpId pickingTypeId, StockPicking stockPicking) {
        service.loadModelData("stock.picking.type", singleton(pickingTypeId),
            StockPickingType.fields(StockPickingType.getFields()), new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    StockPickingType stockPickingType = new StockPickingType(response.getResult().get(0));

                    // The details screen opens with the type, the picking and the flag true.
                    startActivity(StockPickingDetailsActivity.newInstance(requireContext(), stockPickingType, stockPicking, true));
                }

                @Override
                public void onFinish() {
                    loading.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Returns false; this fragment sets the toolbar title itself in onCreateView and loadClaim.
     */
    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Holds one instance of each page, so the parent can call the pages directly at any time.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        /**
         * Built once per adapter; initTabLayout creates a new adapter, and with it new pages, on
         * each call.
         */
        private final ProductReturnsFragment productReturnsFragment;
        private final ClaimInfoFragment claimInfoFragment;

        public ScreenSlidePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.productReturnsFragment = ProductReturnsFragment.newInstance();
            this.claimInfoFragment = ClaimInfoFragment.newInstance();
        }

        /**
         * Refreshes the pager, then hands the claim to the info page.
         */
        public void setClaim(Claim claim) {
            notifyDataSetChanged();
            claimInfoFragment.setClaim(claim);
        }

        public void setLines(List<ClaimLine> lines) {
            productReturnsFragment.setClaimLines(lines);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the info page and every other position is the products page, so the
            // held instances are returned rather than new ones.
            if (position == 0) {
                return claimInfoFragment;
            } else {
                return productReturnsFragment;
            }
        }

        @Override
        public int getItemCount() {
            // Two pages, matching the two tab titles in initTabLayout.
            return 2;
        }
    }
}
