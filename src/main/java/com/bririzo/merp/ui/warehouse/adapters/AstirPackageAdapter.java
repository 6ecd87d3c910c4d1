/*
 * Lists StockPickingPackage rows with name, quantity, size and weight. The user can edit a row's
 * weight through a text dialog and its quantity with plus and minus buttons. Edits are written
 * straight into the list items, which getData hands back to the caller, and each edit rebinds only
 * its own row.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.StockPickingPackageListItemBinding;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockPickingPackage;

import java.util.List;

public class AstirPackageAdapter extends RecyclerView.Adapter<AstirPackageAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so edits change the caller's items in place.
     */
    private List<StockPickingPackage> data;

    public AstirPackageAdapter(List<StockPickingPackage> data) {
        this.data = data;
    }

    @Override
    public AstirPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stock_picking_package_list_item, parent, false);
        return new AstirPackageAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AstirPackageAdapter.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        StockPickingPackage spp = data.get(position);
        holder.binding.tvName.setText(spp.getPackage().getValue());
        holder.binding.tvQty.setText(String.valueOf(spp.getQty()));
        // The size format receives height, length and width in that order.
        holder.binding.tvSize.setText(holder.itemView.getContext().getString(R.string.stock_picking_package_size_format, spp.getHeight(), spp.getLength(), spp.getWidth()));
        holder.binding.tvWeight.setText(context.getString(R.string.weight_format, spp.getWeight()));

        holder.binding.tvWeight.setOnClickListener(v -> {
            DialogUtil.showEditTextDialog(context)
                    .setTitle(R.string.weight)
                    .setEditTextHint(R.string.weight)
                    .setOkAction(weight -> {
                        spp.setWeight(weight);
                        // Uses the position captured at bind time to redraw just this row.
                        notifyItemChanged(position);
                    })
                    .show();
        });
        // Minus is enabled only at quantity 1 or more, so quantity cannot go negative. For
        // example, at quantity 1 pressing minus gives 0, and the rebind disables minus.
        holder.binding.ibMinus.setEnabled(spp.getQty() >= 1);
        // Plus has no upper limit.
        holder.binding.ibPlus.setOnClickListener(view -> {
            spp.setQty(spp.getQty() + 1);
            notifyItemChanged(position);
        });
        holder.binding.ibMinus.setOnClickListener(view -> {
            // Repeats the enable check, so the quantity is unchanged if a tap arrives at 0.
            if (spp.getQty() >= 1){
                spp.setQty(spp.getQty() - 1);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<StockPickingPackage> getData() {
        return data;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final StockPickingPackageListItemBinding binding;

        ViewHolder(View v) {
            super(v);
            binding = StockPickingPackageListItemBinding.bind(v);
        }
    }
}
