/*
 * Shows the packaging (colli) entries of one stock picking as a list and lets the user add, edit
 * and delete them. The picking id is stored in the fragment arguments, read back in onCreateView
 * and handed to the presenter. After the view exists, the presenter loads the list and returns it
 * through setColliDetails to the adapter. Add and edit open ColliDetailsDialog, and the save and
 * update results come back through fragment result listeners. For each remote call the first
 * callback given to the presenter hides the progress indicator and the second shows an error
 * toast.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.NewBaseFragment;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.adapters.ColliDetailsAdapter;
import com.bririzo.merp.ui.warehouse.model.PackagingDetails;
import com.bririzo.merp.ui.warehouse.presenters.ColliDetailsContract;
import com.bririzo.merp.ui.warehouse.presenters.ColliDetailsPresenter;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class ColliDetailsFragment extends NewBaseFragment implements ColliDetailsContract.View, ColliDetailsAdapter.ItemClickListener {

    /**
     * Key that newInstance writes and onCreateView reads, so the two must use the same constant.
     */
    private static final String STOCK_PICKING_ID_ARG = "stock_picking_arg";

    private ColliDetailsContract.Presenter presenter;
    private ColliDetailsAdapter adapter;

    private LoadingView loadingView;

    /**
     * The id goes into the arguments bundle as a Serializable. Create the fragment through this
     * factory, because onCreateView calls requireArguments, which throws when no arguments were
     * set.
     */
    public static ColliDetailsFragment newInstance(ErpId stockPickingId) {
        Bundle args = new Bundle();

        ColliDetailsFragment fragment = new ColliDetailsFragment();
        args.putSerializable(STOCK_PICKING_ID_ARG, stockPickingId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call onCreateOptionsMenu is never invoked and the add-colli item does not
        // appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_colli_details, container, false);

        Bundle args = requireArguments();
        ErpId stockPickingId = (ErpId) args.getSerializable(STOCK_PICKING_ID_ARG);

        // The presenter is created here, before onViewCreated calls loadColliDetails and before
        // either result listener can call it.
        presenter = new ColliDetailsPresenter(this, stockPickingId);

        loadingView = view.findViewById(R.id.loading_view);

        RecyclerView listView = view.findViewById(R.id.colli_list);
        // With no item animator, list updates from submitList appear without change animations.
        listView.setItemAnimator(null);
        listView.setAdapter(adapter = new ColliDetailsAdapter(this));

        // The listeners are registered with this fragment as lifecycle owner, so they are tied to
        // its lifecycle rather than living on after it.
        setFragmentResultListeners();

        return view;
    }

    private void deleteColli(ErpId colliId) {
        // A progress dialog covers the screen while the delete runs. The first callback closes it
        // and the second reports the failure with a toast.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);

        presenter.deleteColliDetails(colliId, () -> DialogUtil.hideDialog(progressDialog), () -> {
            DialogUtil.showWrongToast(requireContext(), R.string.toast_error_deleting_colli);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading view starts before the request, and only the first callback stops it.
        loadingView.startLoading();

        presenter.loadColliDetails(() -> {
            loadingView.stopLoading();
        }, () -> {
            DialogUtil.showWrongToast(requireContext(),  R.string.toast_error_loading_colli);
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        inflater.inflate(R.menu.colli_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.menu_add_colli) {
            // Opens the dialog without an entry, for creating a new colli.
            ColliDetailsDialog.newInstance()
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setColliDetails(List<PackagingDetails> packagingDetails) {
        // The list is always submitted, even when empty, so old rows are replaced. When
        // ValueHelper.isEmpty reports it empty, a short toast is shown as well.
        adapter.submitList(packagingDetails);

        if (ValueHelper.isEmpty(packagingDetails)) {
            Toast.makeText(requireContext(), R.string.toast_empty_colli_details, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onEditClicked(PackagingDetails details) {
        // Opens the same dialog prefilled with the tapped entry.
        ColliDetailsDialog.newInstance(details)
                .show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onDeleteClicked(PackagingDetails details) {
        // Deletion runs only after the user confirms, and it uses the entry's id.
        DialogUtil.confirmDialog(requireContext())
                .setMessage(R.string.message_delete_colli)
                .setOkAction(R.string.confirm, () -> deleteColli(details.getId()))
                .show();
    }

    /**
     * Both listeners expect an ErpRecord under "colli_key". When that is null, nothing is sent and
     * no progress dialog is shown.
     */
    private void setFragmentResultListeners() {
        FragmentManager manager = getParentFragmentManager();
        manager.setFragmentResultListener("save_colli_key", this,
                (requestKey, bundle) -> {
                    ErpRecord erpRecord =
                            (ErpRecord) bundle.getSerializable("colli_key");

                    if (erpRecord != null) {
                        ProgressDialog progressDialog =
                                DialogUtil.showProgress(R.string.progress_loading);

                        presenter.saveColliDetails(erpRecord,
                                () -> DialogUtil.hideDialog(progressDialog),
                                () -> DialogUtil.showWrongToast(requireContext(),
                                        R.string.toast_error_saving_colli));
                    }
                });

        // Mirrors the save listener but calls updateColliDetails and uses its own error message.
        manager.setFragmentResultListener("update_colli_key", this,
                (requestKey, bundle) -> {
                    ErpRecord erpRecord =
                            (ErpRecord) bundle.getSerializable("colli_key");

                    if (erpRecord != null) {
                        ProgressDialog progressDialog =
                                DialogUtil.showProgress(R.string.progress_loading);

                        presenter.updateColliDetails(erpRecord,
                                () -> DialogUtil.hideDialog(progressDialog),
                                () -> DialogUtil.showWrongToast(requireContext(),
                                        R.string.toast_error_updating_colli));
                    }
                });
    }
}
