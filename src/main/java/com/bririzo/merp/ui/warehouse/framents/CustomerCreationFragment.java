/*
 * Builds a new partner record from a form and sends it to the ERP server as a "res.partner"
 * record. onCreate reads the order type from the arguments. onCreateView wires the views: the
 * state, country and company fields open picker dialogs, and each selection is stored as a record
 * and shown by its display name. The Company and Individual buttons switch which company and
 * address sections are visible. The confirm button calls createCustomer, which checks the name,
 * copies the field text and the ids of the picked records into the request, and on success shows a
 * toast and navigates back. The order type chooses vendor or customer wording and, on older
 * servers, the supplier and customer flags.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.OrderType;

public class CustomerCreationFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate, so it stays null if the fragment was created without
     * arguments; getActionBarTitle checks for that case.
     */
    private OrderType mTypeOrder;
    private EditText mNameEditText;
    private EditText mCompanyEditText;
    private EditText mStreetEditText;
    private EditText mCityEditText;
    private EditText mZipEditText;
    private EditText mCountryEditText;
    private EditText mStateEditText;
    private EditText mPhoneEditText;
    private EditText mCommentEditText;
    private EditText mEmailEditText;

    /**
     * Records picked in dialogs; only their ids are sent. mCompany is kept when the user switches
     * to Company, so it can be shown again when Individual is clicked.
     */
    private ErpRecord mCompany;
    private ErpRecord mState;
    private ErpRecord mCountry;
    private Button mConfirmButton;

    private LinearLayout mCompanyLayout;
    private LinearLayout mAddressEditableLayout;
    private LinearLayout mNonEditableAddressLayout;
    private RadioButton mCompanyButton;
    private RadioButton mIndividualButton;
    private TextView mAddressTextView;

    public CustomerCreationFragment() {
    }

    /**
     * Stores the order type under the same key string that onCreate reads back; the two strings
     * must match.
     */
    public static CustomerCreationFragment newInstance(OrderType orderType) {
        CustomerCreationFragment fragment = new CustomerCreationFragment();
        Bundle args = new Bundle();
        args.putSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTypeOrder = (OrderType)getArguments().getSerializable("SalesOrdersListActivity.EXTRA_ORDER_TYPE");
        }
    }

    private void createCustomer() {
        // The text watcher only updates the confirm button after an edit, so this check also
        // covers a press made before any typing.
        if (mNameEditText.getText().toString().equals("")) {
            Toast.makeText(mActivity, R.string.empty_name, Toast.LENGTH_SHORT).show();
            return;
        }

        ErpRecord customer = new ErpRecord();
        // Empty fields are sent as empty strings rather than left out of the record.
        customer.put("name", mNameEditText.getText().toString());
        customer.put("street", mStreetEditText.getText().toString());
        customer.put("city", mCityEditText.getText().toString());
        customer.put("zip", mZipEditText.getText().toString());
        customer.put("phone", mPhoneEditText.getText().toString());
        customer.put("comment", mCommentEditText.getText().toString());
        customer.put("email", mEmailEditText.getText().toString());
        // The parent link is sent only while Company is not checked, so a company picked earlier
        // is ignored for a company-type partner.
        if (mCompany != null && !mCompanyButton.isChecked()) {
            customer.put("parent_id", mCompany.getId());
        }
        if (mState != null) {
            customer.put("state_id", mState.getId());
        }
        if (mCountry != null) {
            customer.put("country_id", mCountry.getId());
        }

        // Older servers mark vendors with explicit supplier/customer flags
        if (isPurchase() && ErpService.getInstance().isV12AndBelow()) {
            customer.put("supplier", true);
            customer.put("customer", false);
        }

        // Only success is handled here; on success the toast wording follows the same purchase
        // test as the flags above.
        ErpService.getInstance().getDataService().createModel(customer, "res.partner", null,
                new JsonResponseHandler<ErpNewRecordResponse>() {

                    @Override
                    public void onSuccess(ErpNewRecordResponse response) {
                        if (mTypeOrder.equals(OrderType.PURCHASE)) {
                            Toast.makeText(mActivity, R.string.vendor_successfully_created, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, R.string.customer_successfully_created, Toast.LENGTH_SHORT).show();
                        }
                        // Goes back, which leaves this form once the record exists.
                        mActivity.getOnBackPressedDispatcher().onBackPressed();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_creation, container, false);

        mConfirmButton = view.findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(view1 -> createCustomer());

        mStateEditText = view.findViewById(R.id.state_id);
        // The state and country pickers pass true as the second argument, while the company picker
        // uses the one-argument form.
        mStateEditText.setOnClickListener(view1 -> ModelPickerDialogFragment.newInstance("res.country.state", true)
                .setSinglePickerListener(this::applyState)
                .show(mActivity.getSupportFragmentManager(), "Dialog"));

        mCountryEditText = view.findViewById(R.id.country_id);
        mCountryEditText.setOnClickListener(view1 -> ModelPickerDialogFragment.newInstance("res.country", true)
                .setSinglePickerListener(this::applyCountry)
                .show(mActivity.getSupportFragmentManager(), "Dialog"));

        mNameEditText = view.findViewById(R.id.name_id);

        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recomputes from the field itself, so clearing the name, for example from "A" to
                // "", disables the button at once.
                mConfirmButton.setEnabled(!mNameEditText.getText().toString().equals(""));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCompanyEditText = view.findViewById(R.id.company_id);
        mCompanyEditText.setOnClickListener(view1 -> ModelPickerDialogFragment.newInstance("res.partner")
                .setSinglePickerListener(this::applyCompany)
                .setDomain(new Object[]{OEDomain.eq("is_company", true)})
                .show(mActivity.getSupportFragmentManager(), "Dialog"));
        mStreetEditText = view.findViewById(R.id.street_id);
        mCityEditText = view.findViewById(R.id.city_id);
        mZipEditText = view.findViewById(R.id.zip_code_id);
        mPhoneEditText = view.findViewById(R.id.phone_id);
        mCommentEditText = view.findViewById(R.id.comment_id);
        mEmailEditText = view.findViewById(R.id.email_id);

        mCompanyLayout = view.findViewById(R.id.company_layout_id);
        mAddressEditableLayout = view.findViewById(R.id.address_editable_layout_id);
        mNonEditableAddressLayout = view.findViewById(R.id.address_non_editable_layout_id);
        mCompanyButton = view.findViewById(R.id.company_button_id);
        mIndividualButton = view.findViewById(R.id.individual_button_id);
        mAddressTextView = view.findViewById(R.id.address_tv_id);

        // Company type hides the company picker and brings back the editable address fields.
        // mCompany is not cleared.
        mCompanyButton.setOnClickListener(view1 -> {
            mIndividualButton.setChecked(false);
            mCompanyLayout.setVisibility(View.GONE);
            mAddressEditableLayout.setVisibility(View.VISIBLE);
            mNonEditableAddressLayout.setVisibility(View.GONE);
        });

        // Individual type shows the company picker. If a company was already picked, applyCompany
        // runs again and puts its read-only address back in place of the editable fields.
        mIndividualButton.setOnClickListener(view1 -> {
            mCompanyButton.setChecked(false);
            mCompanyLayout.setVisibility(View.VISIBLE);
            if (mCompany != null) {
                applyCompany(mCompany);
            }
        });

        return view;
    }

    private void applyState(ErpRecord state) {
        // The record is kept for its id in createCustomer, and its display name fills the field.
        this.mState = state;
        mStateEditText.setText(state.getDisplayName());
    }

    private void applyCountry(ErpRecord country) {
        this.mCountry = country;
        mCountryEditText.setText(country.getDisplayName());
    }

    private boolean isPurchase() {
        return mTypeOrder.equals(OrderType.PURCHASE);
    }

    @Override
    protected String getActionBarTitle() {
        if (mTypeOrder != null && mTypeOrder.equals(OrderType.PURCHASE)) {
            return getString(R.string.create_new_supplier);
        } else {
            return getString(R.string.create_new_customer);
        }
    }

    /**
     * Shows the chosen company's contact_address as read-only text in place of the editable
     * address fields. The hidden street, city and zip fields keep their text, and createCustomer
     * still sends it.
     */
    private void applyCompany(ErpRecord company) {
        this.mCompany = company;
        mAddressTextView.setText(company.getStringValue("contact_address"));
        mAddressEditableLayout.setVisibility(View.GONE);
        mNonEditableAddressLayout.setVisibility(View.VISIBLE);
        mCompanyEditText.setText(company.getDisplayName());
    }
}
