/*
 * Shows claim lines through a ClaimLinesRecyclerAdapter and lets the owning screen load lines,
 * switch edit mode and read the lines back. The adapter is created in onCreate with an empty list,
 * so the setters work once onCreate has run, even before the view exists. The layout binding only
 * attaches that adapter to the list.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.databinding.FragmentProductReturnsBinding;
import com.bririzo.merp.ui.warehouse.adapters.ClaimLinesRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.ClaimLine;

import java.util.ArrayList;
import java.util.List;

public class ProductReturnsFragment extends Fragment {

    private static final String CLAIM_ARG = "ProductReturnsFragment.CLAIM_ARG";

    private FragmentProductReturnsBinding binding;

    private ClaimLinesRecyclerAdapter adapter;

    private List<ClaimLine> lines = new ArrayList<>();

    public ProductReturnsFragment() {
        // Required empty public constructor
    }

    public static ProductReturnsFragment newInstance() {
        ProductReturnsFragment fragment = new ProductReturnsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireContext throws if the fragment is not attached, so the adapter exists only after
        // onCreate.
        adapter = new ClaimLinesRecyclerAdapter(requireContext(), lines);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentProductReturnsBinding.inflate(inflater, container, false);

        binding.list.setAdapter(adapter);

        return binding.getRoot();
    }

    /**
     * Reads from the adapter rather than the lines field.
     */
    public List<ClaimLine> getLines() {
        return adapter.getItems();
    }

    public void setEditMode(boolean isEditMode) {
        adapter.setEditMode(isEditMode);
    }

    /**
     * Keeps the new list reference and hands the same list to the adapter; calling this before
     * onCreate fails because the adapter is still null.
     */
    public void setClaimLines(List<ClaimLine> lines) {
        this.lines = lines;
        adapter.setData(lines);
    }
}
