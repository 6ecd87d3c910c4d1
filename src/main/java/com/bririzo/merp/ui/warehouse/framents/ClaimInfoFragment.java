/*
 * Shows one claim's details in a view-bound layout and lets the host wire the return-products
 * button. The host passes a Claim through setClaim, which stores it and calls refreshUI. refreshUI
 * draws only when both the claim and the inflated binding exist, so the claim may arrive before or
 * after onCreateView and is drawn by whichever comes last. Methods that touch the button need the
 * binding, so they must run after onCreateView.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentClaimInfoBinding;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.Claim;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClaimInfoFragment extends Fragment {
    private static final String CLAIM_ARG = "ClaimInfoFragment.CLAIM_ARG";
    private FragmentClaimInfoBinding binding;
    private Claim claim;

    /**
     * Creates the fragment with an empty argument bundle; the claim does not travel in the
     * arguments and is handed in later through setClaim.
     */
    public static ClaimInfoFragment newInstance() {
        ClaimInfoFragment fragment = new ClaimInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentClaimInfoBinding.inflate(inflater, container, false);
        refreshUI();
        return binding.getRoot();
    }

    /**
     * Each optional reference field either puts its value into its TextView or hides that view
     * with GONE, so the layout shows only what the claim carries.
     */
    private void refreshUI() {
        if (claim != null && binding != null) {
            if (claim.getAddress() != null) {
                binding.tvAddress.setText(claim.getAddress().getValue());
            } else {
                binding.tvAddress.setVisibility(View.GONE);
            }
            if (claim.getWarehouse() != null) {
                binding.tvWarehouse.setText(claim.getWarehouse().getValue());
            } else {
                binding.tvWarehouse.setVisibility(View.GONE);
            }

            if (claim.getPartner() != null) {
                binding.tvPartner.setText(claim.getPartner().getValue());
            } else {
                binding.tvPartner.setVisibility(View.GONE);
            }

            if (claim.getResponsible() != null) {
                binding.tvResponsible.setText(claim.getResponsible().getValue());
            } else {
                binding.tvResponsible.setVisibility(View.GONE);
            }

            if (claim.getInvoiceId() != null) {
                binding.tvDocument.setText(claim.getInvoiceId().getValue());
            } else {
                binding.tvDocument.setVisibility(View.GONE);
            }

            if (claim.getStage() != null) {
                binding.tvStage.setText(claim.getStage().getValue());
            } else {
                binding.tvStage.setVisibility(View.GONE);
            }

            // The date is fetched with the key "date" and formatted in the device locale as
            // year-month-day hours:minutes:seconds, and the view is then made visible; with no
            // date, the view keeps the visibility the layout gives it.
            if (claim.getDateValue("date") != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                binding.tvDate.setText(format.format(claim.getDateValue("date")));
                binding.tvDate.setVisibility(View.VISIBLE);
            }

            binding.tvPhone.setText(claim.getPhone());
            binding.tvEmail.setText(claim.getEmail());

            // When the claim has picking ids, the button label changes to the open_returns string;
            // otherwise the layout's label stays.
            if (claim != null && !claim.getPickingIds().isEmpty()) {
                binding.btnNewProductReturn.setText(R.string.open_returns);
            }
        }
    }

    public void setVisibilityReturnBtn(int gone) {
        binding.btnNewProductReturn.setVisibility(gone);
    }

    /**
     * Needs setClaim to have run first, since it writes into the held claim.
     */
    public void setClaimId(ErpId claimId) {
        claim.setId(claimId);
    }

    public void setClaim(Claim claim) {
        this.claim = claim;
        refreshUI();
    }

    public void setOnReturnProductsListener(Runnable run) {
        binding.btnNewProductReturn.setOnClickListener(v -> run.run());
    }

}
