/*
 * Lists claims showing code, name, partner, responsible person and date. Tapping a row passes that
 * claim to the TransferPickingListener. setData replaces the list and redraws every row.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ClaimListItemBinding;
import com.bririzo.merp.ui.warehouse.model.Claim;

import java.text.SimpleDateFormat;
import java.util.List;

public class ClaimsRecyclerAdapter extends BaseListAdapter<Claim, ClaimsRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private List<Claim> mItems;
    /**
     * Called from every row's click with the claim bound to that row.
     */
    private final TransferPickingListener<Claim> mListener;

    public ClaimsRecyclerAdapter(Context context, List<Claim> items, TransferPickingListener<Claim> mListener) {
        mContext = context;
        mItems = items;
        this.mListener = mListener;
    }

    @Override
    public void setData(List<Claim> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.claim_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Claim claim = mItems.get(position);
        holder.binding.tvName.setText(claim.getCode());
        // The invoice view shows the claim's name field.
        holder.binding.tvInvoice.setText(claim.getName());
        // Partner and responsible can be null and are cleared when absent.
        if (claim.getPartner() != null) {
            holder.binding.tvPartner.setText(claim.getPartner().getValue());
        } else {
            holder.binding.tvPartner.setText("");
        }
        if (claim.getResponsible() != null) {
            holder.binding.tvResponsible.setText(claim.getResponsible().getValue());
        } else {
            holder.binding.tvResponsible.setText("");
        }
        // The formatter is built on each bind and uses the default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.binding.tvDate.setText(simpleDateFormat.format(claim.getDateValue("date")));
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(claim));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    private Context getContext() {
        return mContext;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are row positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public List<Claim> getItems() {
        return mItems;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ClaimListItemBinding binding;

        public ViewHolder(View v) {
            super(v);
            this.binding = ClaimListItemBinding.bind(v);
        }
    }
}
