/*
 * Shows claim lines with product, description, quantity and unit sale price. Delete and quantity
 * buttons work only in edit mode or for lines without an id. Each line's initialQty records its
 * quantity before the first change and caps later increases at that value. Deletions and quantity
 * changes act directly on the held list, which getItems returns.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ClaimLineListItemBinding;
import com.bririzo.merp.ui.warehouse.model.ClaimLine;

import java.util.List;

public class ClaimLinesRecyclerAdapter extends BaseListAdapter<ClaimLine, ClaimLinesRecyclerAdapter.ViewHolder> {


    private final Context mContext;
    /**
     * Kept by reference, so delete removes items from the caller's list.
     */
    private List<ClaimLine> mItems;
    private boolean isEditMode;

    public ClaimLinesRecyclerAdapter(Context context, List<ClaimLine> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public void setData(List<ClaimLine> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Every row is rebound so its buttons reflect the new mode.
     */
    public void setEditMode(boolean isEdit) {
        isEditMode = isEdit;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.claim_line_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ClaimLine item = mItems.get(position);
        // When a line has no product, the product text is not set.
        if (item.getProduct() != null) {
            holder.binding.tvProduct.setText(item.getProduct().getValue());
        }
        holder.binding.tvDescription.setText(item.getName());
        holder.binding.tvQuantityValue.setText(String.valueOf(item.getQty()));
        holder.binding.tvPrice.setText(String.valueOf(item.getUnitSalePrice()));
        // Lines without an id can always be edited, even outside edit mode.
        if (isEditMode || item.getId() == null) {
            holder.binding.deleteButton.setVisibility(View.VISIBLE);
            holder.binding.ibPlus.setEnabled(true);
            holder.binding.ibMinus.setEnabled(true);
        } else {
            holder.binding.deleteButton.setVisibility(View.INVISIBLE);
            holder.binding.ibPlus.setEnabled(false);
            holder.binding.ibMinus.setEnabled(false);
        }
        // Removes by object and refreshes all rows, because every later position shifts.
        holder.binding.deleteButton.setOnClickListener(v -> {
            mItems.remove(item);
            notifyDataSetChanged();
        });

        // Example: a line with quantity 3 and initialQty still -1 has plus disabled, because -1 >
        // 3 is false. After one minus, initialQty is 3 and quantity is 2, so plus is enabled until
        // the quantity is back at 3.
        holder.binding.ibPlus.setEnabled((isEditMode || item.getId() == null) && item.initialQty > item.getQty());

        // Minus needs a quantity above 1, so quantity never drops below 1.
        holder.binding.ibMinus.setEnabled((isEditMode || item.getId() == null) && item.getQty() > 1);

        holder.binding.ibPlus.setOnClickListener(v -> {
            // -1 marks an unset initialQty. Only the first change records it, so later presses
            // keep the original cap.
            if (item.initialQty == -1) {
                item.initialQty = item.getQty();
            }
            item.setQty(item.getQty() + 1);
            notifyItemChanged(position);
        });
        holder.binding.ibMinus.setOnClickListener(v -> {
            if (item.getQty() > 1) {
                if (item.initialQty == -1) {
                    item.initialQty = item.getQty();
                }
                item.setQty(item.getQty() - 1);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    private Context getContext() {
        return mContext;
    }

    /**
     * Item ids are row positions, so they are not stable across deletions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public List<ClaimLine> getItems() {
        return mItems;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ClaimLineListItemBinding binding;

        public ViewHolder(View v) {
            super(v);
            this.binding = ClaimLineListItemBinding.bind(v);
        }
    }
}
