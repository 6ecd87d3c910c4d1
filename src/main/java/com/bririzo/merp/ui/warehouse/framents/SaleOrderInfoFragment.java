/*
 * Edits the header fields of a sale order (customer, addresses, customer reference, warehouse,
 * shipping policy, dates, quotation template, pricelist, payment terms, salesperson and tags).
 * onCreate turns the serialized record argument into a SaleOrder and builds the presenter around
 * it. onCreateView then binds each field row to a presenter select call and asks the presenter to
 * refresh the screen. The contract view methods open pickers and dialogs and hand each choice back
 * through a Consumer, while fillFields redraws every field from a SaleOrder. Apply in the options
 * menu passes the presenter's order for update to the Listener, or finishes the activity when none
 * is set.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentSaleOrderInfoBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.SalesOrderCreationActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.presenters.SaleOrderInfoContract;
import com.bririzo.merp.ui.warehouse.presenters.SaleOrderInfoPresenter;
import com.bririzo.merp.ui.warehouse.util.SaleOrderState;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.ValueHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * As a scanner fragment it also takes barcode results, where a scan that resolves to a customer
 * starts the order just as picking one in the customer dialog does.
 */
public class SaleOrderInfoFragment extends BaseScannerFragment implements SaleOrderInfoContract.View {

    public static final String TAG = "SaleOrderInfoFragment";
    /**
     * Bundle key for the Serializable ErpRecord that newInstance stores and onCreate reads back.
     */
    private static final String ARG_SALE_ORDER = "sale_order";

    /**
     * Set in onCreateView, so fillFields and every listener that touches it must not run before
     * the view exists.
     */
    private FragmentSaleOrderInfoBinding binding;
    /**
     * Created in onCreate, ahead of onCreateView, which calls updateScreen on it.
     */
    private SaleOrderInfoContract.Presenter presenter;
    /**
     * The single tracked progress dialog; showLoading dismisses the previous one first so dialogs
     * don't stack.
     */
    private ProgressDialog dialog;

    private Listener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments are absent when the fragment is built without newInstance, and then the
        // presenter gets a null order.
        ErpRecord saleOrderRecord = getArguments() != null
                ? (ErpRecord) getArguments().getSerializable(ARG_SALE_ORDER)
                : null;
        // The raw record is wrapped in a SaleOrder, and the presenter owns that object from here
        // on.
        SaleOrder saleOrder = saleOrderRecord != null ? new SaleOrder(saleOrderRecord) : null;
        presenter = new SaleOrderInfoPresenter(this, saleOrder);
        setSearchProfile(mProductOwnerProfile);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment returns the root view itself.
        binding = FragmentSaleOrderInfoBinding.inflate(inflater, container, false);

        initToolbar();
        initFields();

        // Runs only after initToolbar and initFields, so the binding and all listeners exist
        // before the presenter asks for a redraw.
        presenter.updateScreen();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        ((ErpBaseUserActivity) mActivity).getToolBar().setNavigationIcon(null);
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        // Uses the order's name when it is present and non-empty, otherwise the generic edit
        // title; for example, an order with an empty name gets title_edit_sale_order.
        return presenter.getSaleOrder() != null
                && !ValueHelper.isEmpty(presenter.getSaleOrder().getName())
                ? presenter.getSaleOrder().getName()
                : getString(R.string.title_edit_sale_order);
    }

    private void initToolbar() {
        // The cast requires the host to be an ErpBaseUserActivity; the close icon finishes the
        // whole activity without calling the listener.
        Toolbar toolBar = ((ErpBaseUserActivity) mActivity).getToolBar();
        toolBar.setNavigationIcon(R.drawable.ic_close_white);
        toolBar.setNavigationOnClickListener(v -> mActivity.finish());
    }

    private void initFields() {
        // Logs an analytics event, then opens a res.partner picker for sales orders; a pick logs a
        // second event and asks the presenter to load default order data for that customer's id
        // and name, and the dialog's create button leads to the customer creation screen.
        View.OnClickListener customerListener = v -> {
            Events.eventSaleOrPurchaseOrderEditScreen(presenter.getSaleOrder().isSalesOrder(), "open_customer_picker_dialog_fragment");
            CustomerPickerDialogFragment dialog = CustomerPickerDialogFragment
                    .newInstance("res.partner",
                            OrderType.SALES);
            dialog.setModelPickerListener(new CustomerPickerDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpRecord pickedItem) {
                    Events.eventSaleOrPurchaseOrderEditScreen(presenter.getSaleOrder().isSalesOrder(), "pick_customer_in_customer_dialog_fragment");
                    presenter.loadDefaultOrderData(new ErpIdPair(pickedItem.getId(), pickedItem.getName()));
                }
            });
            dialog.setOnCreateClickListener(view -> transferToCreateCustomerScreen());
            dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
        };

        /*Select customer*/
        binding.customerContainer.setOnClickListener(customerListener);
        // The row container and its text view share one listener so a tap on either opens the
        // picker; every field below follows the same pattern.
        binding.textViewCustomer.setOnClickListener(customerListener);

        // Opens invoice address selection through the presenter.
        View.OnClickListener orderDateListener = v -> presenter.selectInvoiceAddress();

        /*Select Invoice Address*/
        binding.invoiceAddressContainer.setOnClickListener(orderDateListener);
        binding.textViewInvoiceAddress.setOnClickListener(orderDateListener);

        /*Edit Customer Reference*/
        binding.textViewCustomerReference.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke pushes the whole current text to the presenter, so it always
                // holds the latest reference; text set by fillFields fires this watcher as well
                // and echoes the same value back.
                presenter.updateCustomerReference(s.toString());
            }
        });
        binding.textViewCustomerReference.setOnEditorActionListener((v, actionId, event) -> {
            // Only Done hides the keyboard and drops focus, but the listener returns true for
            // every action, so other editor actions are consumed as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(binding.textViewCustomerReference);
                binding.textViewCustomerReference.clearFocus();
            }
            return true;
        });

        /*Select Delivery Address*/
        View.OnClickListener deliveryListener = v -> presenter.selectDeliveryAddress();
        binding.deliveryAddressContainer.setOnClickListener(deliveryListener);
        binding.textViewDeliveryAddress.setOnClickListener(deliveryListener);

        /*Select Warehouse*/
        View.OnClickListener warehouseListener = v -> presenter.selectWarehouse();
        binding.warehouseContainer.setOnClickListener(warehouseListener);
        binding.textViewWarehouse.setOnClickListener(warehouseListener);

        /*Select Shipping Policy*/
        View.OnClickListener shippingPolicyListener = v -> presenter.selectShippingPolicy();
        binding.shippingPolicyContainer.setOnClickListener(shippingPolicyListener);
        binding.textViewShippingPolicy.setOnClickListener(shippingPolicyListener);

        /*Select Delivery Date*/
        View.OnClickListener deliveryDateListener = v -> presenter.selectDeliveryDate();
        binding.deliveryDateContainer.setOnClickListener(deliveryDateListener);
        binding.textViewDeliveryDate.setOnClickListener(deliveryDateListener);

        /*Select Quotation Template*/
        View.OnClickListener quotationTemplateListener = v -> presenter.selectQuotationTemplate();
        binding.quotationTemplateContainer.setOnClickListener(quotationTemplateListener);
        binding.textViewQuotationTemplate.setOnClickListener(quotationTemplateListener);

        /*Select Expiration Date*/
        View.OnClickListener expirationDateListener = v -> presenter.selectExpirationDate();
        binding.expirationDateContainer.setOnClickListener(expirationDateListener);
        binding.textViewExpirationDate.setOnClickListener(expirationDateListener);

        /*Select Pricelist*/
        View.OnClickListener pricelistListener = v -> presenter.selectPricelist();
        binding.pricelistContainer.setOnClickListener(pricelistListener);
        binding.textViewPricelist.setOnClickListener(pricelistListener);

        /*Select Payment Terms*/
        View.OnClickListener paymentTermsListener = v -> presenter.selectPaymentTerms();
        binding.paymentTermsContainer.setOnClickListener(paymentTermsListener);
        binding.textViewPaymentTerms.setOnClickListener(paymentTermsListener);

        /*Select Salesperson*/
        View.OnClickListener salespersonListener = v -> presenter.selectSalesperson();
        binding.salespersonContainer.setOnClickListener(salespersonListener);
        binding.textViewSalesperson.setOnClickListener(salespersonListener);

        // Tags exist only on servers at v14 or higher; on older servers the row is hidden and gets
        // no listener, and fillFields repeats the same check.
        if (ErpService.getInstance().isV14AndHigher()) {
            /*Select Tags */
            View.OnClickListener tagListener = v -> presenter.selectTags();
            binding.tagsContainer.setVisibility(View.VISIBLE);
            binding.tagsContainer.setOnClickListener(tagListener);
            binding.textViewTags.setOnClickListener(tagListener);
        } else {
            binding.tagsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void processScanResult(String barcode, int totalQty, ErpRecord customer) {
        // The barcode and quantity are ignored here; only a scan that resolves to a customer has
        // any effect.
        if (customer != null) {
            Events.eventSaleOrPurchaseOrderEditScreen(presenter.getSaleOrder().isSalesOrder(), "process_scan_customer");
            presenter.loadDefaultOrderData(new ErpIdPair(customer.getId(), customer.getName()));
        }
    }

    @Override
    public void showModelPickerDialog(String modelName, Consumer<ErpRecord> action) {
        // Opens a single-record picker for the given model; the picked record goes straight to the
        // caller's action, and the dialog button is labelled with the clear_field text.
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(modelName,
                true);
        dialog.setButtonText(getString(R.string.clear_field));
        dialog.setSinglePickerListener(action::accept);
        dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showMultiSelectDialog(String model, @StringRes int titleRes,
                                      List<ErpIdPair> selectedRecords, Consumer<List<ErpIdPair>> action) {
        // The dialog opens with the current selection preset, and the whole chosen list is handed
        // to the action on confirm.
        ModelMultiDialogFragment dialog = ModelMultiDialogFragment.newInstance(model,
                getString(titleRes));
        dialog.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> selectedRecords) {
                action.accept(selectedRecords);
            }
        });

        dialog.setSelectedData(selectedRecords);
        dialog.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showChooseOneDialog(@StringRes int titleRes, List<String> selectionNames,
                                    Consumer<Integer> action) {
        // The cancel callback is empty, so dismissing the dialog invokes no action and leaves the
        // field as it was.
        DialogUtil.showChooseOneDialog(requireContext(),
                getString(titleRes), selectionNames, action,
                () -> {
                });
    }

    @Override
    public <T extends ErpRecord> void showChooseRecordDialog(@StringRes int titleRes, List<T> selectionItems,
                                                             Consumer<ErpIdPair> action) {
        // Each record is labelled by its name, falling back to the display name when the name is
        // empty; labels keep the list order, so the picked index points back to the same record.
        List<String> items = Stream.of(selectionItems).map(i -> {
            if (!ValueHelper.isEmpty(i.getName())) {
                return i.getName();
            }

            return i.getDisplayName();
        }).toList();
        showChooseOneDialog(titleRes, items, index -> {
            ErpRecord result = selectionItems.get(index);
            // The pair uses the same name-or-display-name fallback as the label; for example, a
            // record with an empty name and display name "X" is shown as "X" and returned with the
            // value "X".
            action.accept(new ErpIdPair(result.getId(), !ValueHelper.isEmpty(result.getName())
                    ? result.getName()
                    : result.getDisplayName()));
        });
    }

    @Override
    public void showSetDateDialog(Consumer<Date> action) {
        // The calendar starts at the current instant in the session time zone, so the picker opens
        // on today's date in that zone.
        GregorianCalendar calendar = new GregorianCalendar(ErpService.getInstance().getSession().getTimeZone());
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            // Only year, month and day are overwritten, so the returned Date keeps the current
            // time of day; for example, picking the 5th at 14:30 yields the 5th at 14:30 in the
            // session zone.
            calendar.set(Calendar.YEAR, year);
            // Month is zero-based in both DatePickerDialog and Calendar, so it passes through
            // unchanged.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            action.accept(calendar.getTime());
        };
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Cancelling does nothing, and the action is not called.
        dialog.setOnCancelListener((date) -> {
        });
        dialog.show();
    }

    @Override
    public void fillFields(SaleOrder saleOrder) {
        // A locked order freezes the two dates and the two addresses.
        boolean isEditable = !saleOrder.isOrderLocked();

        binding.deliveryDateContainer.setEnabled(isEditable);
        binding.textViewDeliveryDate.setEnabled(isEditable);
        binding.expirationDateContainer.setEnabled(isEditable);
        binding.textViewExpirationDate.setEnabled(isEditable);
        binding.invoiceAddressContainer.setEnabled(isEditable);
        binding.textViewInvoiceAddress.setEnabled(isEditable);
        binding.deliveryAddressContainer.setEnabled(isEditable);
        binding.textViewDeliveryAddress.setEnabled(isEditable);

        // An order counts as confirmed in the DONE or SALE state; confirmed orders freeze the
        // quotation template, shipping policy, pricelist and customer, and show the order date row
        // in place of the expiration date row.
        boolean isOrderConfirmed = SaleOrderState.DONE.getValue().equals(saleOrder.getState())
                || SaleOrderState.SALE.getValue().equals(saleOrder.getState());
        binding.quotationTemplateContainer.setEnabled(!isOrderConfirmed);
        binding.textViewQuotationTemplate.setEnabled(!isOrderConfirmed);
        binding.shippingPolicyContainer.setEnabled(!isOrderConfirmed);
        binding.textViewShippingPolicy.setEnabled(!isOrderConfirmed);
        binding.pricelistContainer.setEnabled(!isOrderConfirmed);
        binding.textViewPricelist.setEnabled(!isOrderConfirmed);
        binding.customerContainer.setEnabled(!isOrderConfirmed);
        binding.textViewCustomer.setEnabled(!isOrderConfirmed);

        binding.orderDateContainer.setVisibility(isOrderConfirmed ? View.VISIBLE : View.GONE);
        binding.expirationDateContainer.setVisibility(isOrderConfirmed ? View.GONE : View.VISIBLE);

        // The warehouse is frozen only in the SALE state, so a DONE order still allows warehouse
        // edits.
        boolean isEditableWarehouse = !SaleOrderState.SALE.getValue().equals(saleOrder.getState());
        binding.warehouseContainer.setEnabled(isEditableWarehouse);
        binding.textViewWarehouse.setEnabled(isEditableWarehouse);

        // Each field shows its value when present; when it is missing, an enabled field is left
        // blank and a disabled one shows the empty string resource. This works because the
        // setEnabled calls above run first, so isEnabled already reflects this order.
        binding.textViewCustomer.setText(!ValueHelper.isEmpty(saleOrder.getCustomer())
                ? saleOrder.getCustomer().getValue()
                : binding.textViewCustomer.isEnabled() ? null : getString(R.string.empty));

        binding.textViewInvoiceAddress.setText(!ValueHelper.isEmpty(saleOrder.getPartnerInvoiceId())
                ? saleOrder.getPartnerInvoiceId().getValue()
                : binding.textViewInvoiceAddress.isEnabled() ? null : getString(R.string.empty));

        binding.textViewDeliveryAddress.setText(!ValueHelper.isEmpty(saleOrder.getPartnerShippingId())
                ? saleOrder.getPartnerShippingId().getValue()
                : binding.textViewDeliveryAddress.isEnabled() ? null : getString(R.string.empty));

        binding.textViewCustomerReference.setText(!ValueHelper.isEmpty(saleOrder.getCustomerRef())
                ? saleOrder.getCustomerRef()
                : binding.textViewCustomerReference.isEnabled() ? null : getString(R.string.empty));

        binding.textViewWarehouse.setText(!ValueHelper.isEmpty(saleOrder.getWarehouse())
                ? saleOrder.getWarehouse().getValue()
                : binding.textViewWarehouse.isEnabled() ? null : getString(R.string.empty));

        binding.textViewQuotationTemplate.setText(!ValueHelper.isEmpty(saleOrder.getQuotationTemplate())
                ? saleOrder.getQuotationTemplate().getValue()
                : binding.textViewQuotationTemplate.isEnabled() ? null : getString(R.string.empty));

        binding.textViewPricelist.setText(!ValueHelper.isEmpty(saleOrder.getPriceList())
                ? saleOrder.getPriceList().getValue()
                : binding.textViewPricelist.isEnabled() ? null : getString(R.string.empty));

        binding.textViewPaymentTerms.setText(!ValueHelper.isEmpty(saleOrder.getPaymentTerm())
                ? saleOrder.getPaymentTerm().getValue()
                : binding.textViewPaymentTerms.isEnabled() ? null : getString(R.string.empty));

        binding.textViewSalesperson.setText(!ValueHelper.isEmpty(saleOrder.getSalesPerson())
                ? saleOrder.getSalesPerson().getValue()
                : binding.textViewSalesperson.isEnabled() ? null : getString(R.string.empty));

        if (ErpService.getInstance().isV14AndHigher()) {
            binding.tagsContainer.setVisibility(View.VISIBLE);
            // With no tag ids the row is blanked by the same enabled rule as the other fields.
            if (!ValueHelper.isEmpty(saleOrder.getTagIds())) {
                List<ErpId> tagIds = saleOrder.getTagIds();
                List<ErpIdPair> tags = saleOrder.getTags();

                Consumer<List<ErpIdPair>> tagsAction = (List<ErpIdPair> l) -> {
                    String tagsTextContent = Stream.of(l)
                            .map(ErpIdPair::getValue)
                            .collect(Collectors.joining(", "));
                    binding.textViewTags.setText(tagsTextContent);
                };

                // The cached tag names are reused only when the count matches and each cached key
                // is among the ids; for example, ids [3, 5] with cached pairs for 3 and 5 are
                // shown directly, while a cache holding only 3 triggers a server load.
                if (!ValueHelper.isEmpty(tags)
                        && tags.size() == tagIds.size()
                        && Stream.of(tags).allMatch(t -> tagIds.contains(t.getKey()))) {
                    tagsAction.accept(tags);
                } else {
                    // After a load the tags are stored back on the order, so the next fillFields
                    // can use the cache; on failure the loading dialog is hidden and the tag text
                    // is left unchanged.
                    showLoading();
                    loadTags(tagIds, l -> {
                        hideLoading();
                        saleOrder.setTags(l);
                        tagsAction.accept(l);
                    }, this::hideLoading);
                }
            } else {
                binding.textViewTags.setText(binding.textViewTags.isEnabled() ? null : getString(R.string.empty));
            }
        } else {
            binding.tagsContainer.setVisibility(View.GONE);
        }

        // The shipping policy is read through getName rather than getValue, but it follows the
        // same blank-or-empty rule when missing.
        if (saleOrder.getShippingPolicy() != null) {
            binding.textViewShippingPolicy.setText(saleOrder.getShippingPolicy().getName());
        } else {
            binding.textViewShippingPolicy.setText(binding.textViewShippingPolicy.isEnabled()
                    ? null : getString(R.string.empty));
        }
        if (saleOrder.getDeliveryDate() != null) {
            // The delivery date and order date are formatted as date-time values (false), and the
            // expiration date as a date only (true).
            String date = applyDateTranslation(saleOrder.getDeliveryDate(), false);
            binding.textViewDeliveryDate.setText(ValueHelper.isEmpty(date) ? null : date);
        } else {
            binding.textViewDeliveryDate.setText(binding.textViewDeliveryDate.isEnabled()
                    ? null : getString(R.string.empty));
        }
        if (saleOrder.getExpirationDate() != null) {
            String date = applyDateTranslation(saleOrder.getExpirationDate(), true);
            binding.textViewExpirationDate.setText(ValueHelper.isEmpty(date) ? null : date);
        } else {
            binding.textViewExpirationDate.setText(binding.textViewExpirationDate.isEnabled()
                    ? null : getString(R.string.empty));
        }
        if (saleOrder.getOrderDate() != null) {
            String date = applyDateTranslation(saleOrder.getOrderDate(), false);
            binding.textViewOrderDate.setText(!ValueHelper.isEmpty(date) ? date : null);
        } else {
            // The condition is inverted compared with the fields above, but the result is the
            // same: the empty resource only when the field is disabled.
            binding.textViewOrderDate.setText(!binding.textViewOrderDate.isEnabled()
                    ? getString(R.string.empty) : null);
        }
    }

    private void loadTags(List<ErpId> tagIds, Consumer<List<ErpIdPair>> onSuccess, Runnable onFail) {
        // Reads only the id and name of the given crm.tag records and maps them to pairs in
        // response order; both failure callbacks run the same onFail.
        ErpService.getInstance().getDataService()
                .loadModelData("crm.tag", tagIds, ErpRecord.fields(new String[]{"id", "name"}),
                        new JsonResponseHandler<FormDataResponse>() {
                            @Override
                            public void onSuccess(FormDataResponse response) {
                                List<ErpIdPair> tags = Stream.of(response.getResult())
                                        .map(e -> new ErpIdPair(e.getId(), e.getName()))
                                        .toList();
                                onSuccess.accept(tags);
                            }

                            @Override
                            public void onFailure(Throwable error, String message) {
                                onFail.run();
                            }

                            @Override
                            public void onFail(ErpBaseResponse errorResponse) {
                                onFail.run();
                            }
                        });
    }

    private String applyDateTranslation(Date date, boolean isOnlyDateField) {
        // The translation can return a String, which is used as is, or a Date, which is formatted
        // in the session time zone; any other result becomes null, which callers show as a blank
        // field.
        Object result = ValueHelper.applyDateTimeTranslation(requireContext(), date,
                isOnlyDateField ? ErpFieldType.DATE : ErpFieldType.DATE_TIME,
                ErpService.getInstance().getSession().getTimeZone());
        return result instanceof String
                ? (String) result
                : result instanceof Date ? ValueHelper.formatDate((Date) result, isOnlyDateField,
                ErpService.getInstance().getSession().getTimeZone()) : null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the filter menu, whose apply item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.id_menu_apply) {
            if (listener != null) {
                // Hands the presenter's order for update to the host; in this branch the fragment
                // does not close itself.
                listener.onUpdateSaleOrder(presenter.getSaleOrderForUpdate());
            } else {
                mActivity.finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.id_menu_scan);
        if (item != null) {
            // The scan menu item, when present, is hidden on this screen.
            item.setVisible(false);
        }
    }

    private void transferToCreateCustomerScreen() {
        // Customer creation is reachable only inside SalesOrderCreationActivity; in any other host
        // the dialog's create button does nothing.
        if (mActivity instanceof SalesOrderCreationActivity) {
            ((SalesOrderCreationActivity) mActivity).transferToCreateCustomerFragment();
        }
    }

    @Override
    public void showLoading() {
        // Dismisses any earlier dialog before showing a new one, so only one progress dialog is
        // tracked at a time.
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
        dialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            DialogUtil.hideDialog(dialog);
        }
    }

    public static SaleOrderInfoFragment newInstance(ErpRecord saleOrder, Listener listener) {
        SaleOrderInfoFragment fragment = new SaleOrderInfoFragment();
        Bundle bundle = new Bundle();
        // The record is serialized into the arguments so that onCreate can rebuild the SaleOrder
        // after the system recreates the fragment.
        bundle.putSerializable(ARG_SALE_ORDER, saleOrder);
        fragment.setArguments(bundle);
        // The listener lives only in this field, not in the arguments bundle, so a fragment the
        // system recreates from its arguments has a null listener until its host sets it again
        // through setListener; without one, Apply just finishes the activity.
        fragment.listener = listener;
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to receive the edited order when Apply is tapped.
     */
    public interface Listener {
        void onUpdateSaleOrder(SaleOrder updatedSaleOrder);
    }

}
