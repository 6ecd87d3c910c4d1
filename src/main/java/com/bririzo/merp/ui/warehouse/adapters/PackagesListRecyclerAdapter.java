/*
 * Lists package-level records, each row showing the package name and a done checkbox. Ticking the
 * checkbox changes is_done on the record and sends the new state to the server through updateModel
 * without waiting for a reply. Each record is wrapped in a StockPackageLevel whenever a row is
 * bound or clicked.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;

import java.util.List;

public class PackagesListRecyclerAdapter extends RecyclerView.Adapter<PackagesListRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference; getData returns the same list.
     */
    private List<ErpRecord> mPackageLevels;

    public PackagesListRecyclerAdapter(List<ErpRecord> packages) {
        mPackageLevels = packages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The raw record is wrapped so its package name and done flag can be read through
        // StockPackageLevel.
        StockPackageLevel stockPackage = new StockPackageLevel(mPackageLevels.get(position));
        holder.mPackageName.setText(stockPackage.getPackage().getValue());
        holder.mCheckBoxDone.setChecked(stockPackage.isDone());
    }

    @Override
    public int getItemCount() {
        return mPackageLevels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox mCheckBoxDone;
        private TextView mPackageName;

        public ViewHolder(View itemView) {
            super(itemView);

            mCheckBoxDone = itemView.findViewById(R.id.id_done);
            mPackageName= itemView.findViewById(R.id.id_package_name);

            // Ignores clicks on a row with no adapter position, e.g. while it is being removed.
            mCheckBoxDone.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                onClickCheckBoxDone(
                        new StockPackageLevel(mPackageLevels.get(position)),
                        mCheckBoxDone.isChecked());
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Flips the stored is_done relative to its previous value, while the server gets the checkbox
     * state. The two agree when the stored value matched the box before the click. The null
     * handler means the reply, success or failure, is never read.
     */
    public void onClickCheckBoxDone(ErpRecord stockPackage, boolean isDone) {
        ErpRecord params = new ErpRecord();
        stockPackage.put("is_done", !stockPackage.getBooleanValue("is_done"));
        params.put("is_done", isDone);
        ErpService.getInstance().getDataService().updateModel(params, stockPackage.getId(),
                StockPackageLevel.getModel(), null);
    }

    public List<ErpRecord> getData() {
        return mPackageLevels;
    }
}
