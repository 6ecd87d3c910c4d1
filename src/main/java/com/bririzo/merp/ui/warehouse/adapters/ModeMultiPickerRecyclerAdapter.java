/*
 * Backs a check list of MuitiSelectionModel rows. Each row shows its pair's value and a checkbox
 * that mirrors isChecked, and a row click calls click on the model and rebinds that row.
 * getSelectedItems gathers the checked models, sorts them by getCheckedTime and returns their
 * ErpIdPairs. getAllItems returns the pair of every row in list order, and setData swaps the list
 * and refreshes all rows.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.databinding.ListItemMultiPickingBinding;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment.MuitiSelectionModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Check list of records for ModelMultiDialogFragment. A click on a row toggles its item; the
 * checked items are reported in the order they were checked.
 */
public class ModeMultiPickerRecyclerAdapter extends RecyclerView.Adapter<ModeMultiPickerRecyclerAdapter.ViewHolder> {

    /**
     * The list is held as given, not copied, so checked-state changes show in the caller's list
     * too.
     */
    private List<MuitiSelectionModel> mItems;

    private ModeMultiPickerRecyclerAdapter(List<MuitiSelectionModel> items) {
        mItems = items;
    }

    public static ModeMultiPickerRecyclerAdapter newInstance(List<MuitiSelectionModel> items, boolean isMinimize) {
        return new ModeMultiPickerRecyclerAdapter(items);
    }

    public void setData(List<MuitiSelectionModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public List<ErpIdPair> getSelectedItems() {
        List<MuitiSelectionModel> checked = new ArrayList<>();
        for (MuitiSelectionModel item : mItems) {
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        // Ascending by checked time: a pair checked at time 200 comes before one checked at 500,
        // whatever their rows.
        checked.sort(Comparator.comparingLong(MuitiSelectionModel::getCheckedTime));
        List<ErpIdPair> result = new ArrayList<>();
        for (MuitiSelectionModel item : checked) {
            result.add(item.getErpIdPair());
        }
        return result;
    }

    public List<ErpIdPair> getAllItems() {
        List<ErpIdPair> result = new ArrayList<>();
        for (MuitiSelectionModel item : mItems) {
            result.add(item.getErpIdPair());
        }
        return result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ListItemMultiPickingBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MuitiSelectionModel item = mItems.get(position);
        holder.binding.textViewItemName.setText(item.getErpIdPair().getValue());
        holder.binding.checkbox.setChecked(item.isChecked());
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return mItems == null ? 0 : mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ListItemMultiPickingBinding binding;

        ViewHolder(ListItemMultiPickingBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The checkbox only shows the state; the whole row, checkbox included, toggles it.
            binding.checkbox.setClickable(false);
            binding.getRoot().setOnClickListener(v -> toggle());
        }

        private void toggle() {
            int position = getBindingAdapterPosition();
            // NO_POSITION occurs when the row is being removed or its position is pending an
            // update; the click is ignored then.
            if (position == RecyclerView.NO_POSITION) return;
            // click is called on the model; notifyItemChanged rebinds the row so the checkbox
            // shows the new isChecked value.
            mItems.get(position).click();
            notifyItemChanged(position);
        }
    }
}
