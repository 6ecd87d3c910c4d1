/*
 * Shows stock move lines in a RecyclerView, where each ListItem wraps either a package level or a
 * single pack operation, and every row uses the same layout. Package rows show the package name,
 * source, destination and a nested list of the package's operations, and hide all per-product
 * views. Operation rows show product, quantity with unit, locations, lot, owner and destination
 * package. The quantity is chosen by server version, the isNotProcessed flag and whether the model
 * has a "qty_done" field. Row clicks, nested-row clicks, the quick-info icon and the reservation
 * button all go to ClickListener, and onClickAction gives a package level precedence over an
 * operation.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.SafeClickListener;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class StockMoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's list, used directly; click handlers index it with the holder's current adapter
     * position.
     */
    private List<ListItem> mData;
    /**
     * Selects remaining rather than done quantities, hides destination package and owner, and
     * changes the lot rule.
     */
    private boolean isNotProcessed;
    private ClickListener mListener;
    /**
     * When true, operation rows also show the picking name and source document.
     */
    private boolean isPickingWave;

    public StockMoveAdapter(Context context, List<ListItem> data, boolean isNotProcessed, boolean isPickingWave, ClickListener listener){
        this.mContext = context;
        this.mData = data;
        this.isNotProcessed = isNotProcessed;
        this.isPickingWave = isPickingWave;
        this.mListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A single layout serves both row kinds, so each bind must set the visibility of every
        // view it relies on.
        View v = inflater.inflate(R.layout.item_stock_move, parent, false);
        return new StockViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StockViewHolder viewHolder = (StockViewHolder) holder;
        // The package level is checked first, so an item with one never reaches the operation
        // branch.
        StockPackageLevel packageLevel = mData.get(position).mPackageLevel;
        if(packageLevel != null){
            StockPackageLevel mStockPackageLevel = mData.get(position).mPackageLevel;

            ErpIdPair mPackage = mStockPackageLevel.getPackage();
            viewHolder.productName.setText(mPackage != null ? mPackage.getValue() : "");

            if (mStockPackageLevel.getPackOperationsForPackages() != null){
                // The nested adapter receives a new list built from the package level's operations
                // instead of that collection itself.
                viewHolder.onBindOperationsForPackages(new ArrayList<>(mStockPackageLevel.getPackOperationsForPackages()));
            }else{
                viewHolder.layoutForProductsInPack.setVisibility(View.GONE);
            }

            if (mStockPackageLevel.getSource() != null){
                viewHolder.sourceLocation.setText(mStockPackageLevel.getSource().getValue());
                viewHolder.sourceLocation.setVisibility(View.VISIBLE);
            }else{
                viewHolder.sourceLocation.setVisibility(View.GONE);
            }

            if (mStockPackageLevel.getDestination() != null){
                viewHolder.destLocation.setText(mStockPackageLevel.getDestination().getValue());
                viewHolder.destLocation.setVisibility(View.VISIBLE);
            }else{
                viewHolder.destLocation.setVisibility(View.GONE);
            }
            // All operation-only views are hidden because holders are recycled between row kinds;
            // the return skips the operation branch.
            viewHolder.lotLabel.setVisibility(View.GONE);
            viewHolder.productCount.setVisibility(View.GONE);
            viewHolder.initialQty.setVisibility(View.GONE);
            viewHolder.ownerName.setVisibility(View.GONE);
            viewHolder.packName.setVisibility(View.GONE);
            viewHolder.tvAddition.setVisibility(View.GONE);
            viewHolder.reservationInfoBtn.setVisibility(View.GONE);
            viewHolder.tvPickingName.setVisibility(View.GONE);
            viewHolder.tvSrcDocument.setVisibility(View.GONE);
            return;
        }

        if (mData.get(position).mPackOperation != null){
            PackOperation mPackOperation = mData.get(position).mPackOperation;

            ErpIdPair product = mPackOperation.getProduct();
            viewHolder.productName.setText(product == null ? "" : product.getValue());
            viewHolder.layoutForProductsInPack.setVisibility(View.GONE);

            float initialDemandOfMove = mPackOperation.getInitialDemandOfMove();
            // Initial demand is shown only when it is positive; zero or a negative value hides it.
            if (initialDemandOfMove > 0){
                viewHolder.initialQty.setText(mContext.getString(R.string.Initial_with_qty, ValueHelper.floatToString(initialDemandOfMove)));
                viewHolder.initialQty.setVisibility(View.VISIBLE);
            }else{
                viewHolder.initialQty.setVisibility(View.GONE);
            }

            // In wave mode, the picking name and origin are filled in; getPicking must be non-null
            // here.
            if(isPickingWave){
                viewHolder.tvSrcDocument.setVisibility(View.VISIBLE);
                viewHolder.tvPickingName.setVisibility(View.VISIBLE);
                viewHolder.tvPickingName.setText(mPackOperation.getPicking().getValue());
                viewHolder.tvSrcDocument.setText(mPackOperation.getOrigin());
            }

            // The extra text appears only when variant and picking type exist and the variant's
            // custom value is non-empty. With a warehouse whose name contains "Adl", it uses the
            // variant's second custom getter; with any other warehouse, the text is empty while
            // the view stays visible. Without a warehouse, it uses the plain custom value.
            if(mPackOperation.getProductVariant() != null && mPackOperation.getStockPickingType() != null
                    && !ValueHelper.isEmpty(mPackOperation.getProductVariant().getCustomMinisch())) {
                if (mPackOperation.getStockPickingType().getWarehouse() != null) {
                    if (mPackOperation.getStockPickingType().getWarehouse().getValue().contains("Adl")) {
                        viewHolder.tvAddition.setText(mPackOperation.getProductVariant().getCustomMinischAdliswil());
                    } else {
                        viewHolder.tvAddition.setText("");
                    }
                } else {
                    viewHolder.tvAddition.setText(mPackOperation.getProductVariant().getCustomMinisch());
                }
                viewHolder.tvAddition.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvAddition.setVisibility(View.GONE);
            }

            String qtyIntValue;
            float qty;
            // V11 and higher: when not processed, use product qty if the model lacks "qty_done";
            // otherwise use product minus done when done is positive (10 − 3 = 7, scaled). When
            // processed, use done. Older servers: processed uses done, and otherwise product UoM
            // qty minus done is used.
            if (ErpService.getInstance().isV11AndHigher()) {
                if (isNotProcessed) {
                    if (!FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
                        qty = mPackOperation.getProductQTY();
                    } else {
                        if (mPackOperation.getDoneQTY() > 0) {
                            qty = ValueHelper.scale(mPackOperation.getProductQTY() - mPackOperation.getDoneQTY());
                        } else {
                            qty = mPackOperation.getProductQTY();
                        }
                    }
                } else {
                    qty = mPackOperation.getDoneQTY();
                }
            } else {
                if (mPackOperation.isProcessed()) {
                    qty = mPackOperation.getDoneQTY();
                } else {
                    qty = ValueHelper.scale(mPackOperation.getProductUomQTY() - mPackOperation.getDoneQTY());
                }
            }
            // Whole values print without decimals through the long cast, so 7.0 gives "7". Others
            // use %s, so 2.5 gives "2.5".
            long value = (long) qty;
            if(qty == value){
                qtyIntValue = String.format("%d", value);
            }else{
                qtyIntValue = String.format("%s", qty);
            }
            // An operation without an id shows the reservation button and the not-available label
            // in place of the quantity.
            if(mPackOperation.getId() == null){
                viewHolder.reservationInfoBtn.setVisibility(View.VISIBLE);
                qtyIntValue = mContext.getString(R.string.label_not_available);
            }else{
                viewHolder.reservationInfoBtn.setVisibility(View.GONE);
            }


            if (mPackOperation.getProductUOM() != null){
                // The unit name follows the quantity after one space, for example "7 " plus the
                // unit value.
                viewHolder.productCount.setText(qtyIntValue + " " + mPackOperation.getProductUOM().getValue());
            }else {
                viewHolder.productCount.setText(qtyIntValue);
            }
            viewHolder.productCount.setVisibility(View.VISIBLE);

            ErpIdPair location = mPackOperation.getLocation();
            if (location != null){
                // Source location is hidden when absent, but destination below is always shown,
                // with empty text when null.
                viewHolder.sourceLocation.setText(location == null ? "" : location.getValue());
                viewHolder.sourceLocation.setVisibility(View.VISIBLE);
            }else {
                viewHolder.sourceLocation.setVisibility(View.GONE);
            }

            ErpIdPair destination = mPackOperation.getDestination();
            viewHolder.destLocation.setText(destination != null ? destination.getValue() : "");
            viewHolder.destLocation.setVisibility(View.VISIBLE);

            ErpIdPair destinationPack = mPackOperation.getDestinationPackageToDisplay();
            // Destination package and owner appear only in the processed view.
            if (destinationPack != null && !isNotProcessed) {
                viewHolder.packName.setText(destinationPack.getValue());
                viewHolder.packName.setVisibility(View.VISIBLE);
            }else{
                viewHolder.packName.setVisibility(View.GONE);
            }

            ErpIdPair owner = mPackOperation.getOwner();
            if(owner != null && !isNotProcessed){
                viewHolder.ownerName.setText(owner.getValue());
                viewHolder.ownerName.setVisibility(View.VISIBLE);
            }else{
                viewHolder.ownerName.setVisibility(View.GONE);
            }

            // Processed view: lot name shown when non-null, only on V11+ or V8. Not-processed
            // view: shown on any version when non-empty.
            if (!isNotProcessed){
                if(ErpService.getInstance().isV11AndHigher() || ErpService.getInstance().isV8()){
                    if (mPackOperation.getLotName() != null){
                        viewHolder.lotLabel.setVisibility(View.VISIBLE);
                        viewHolder.lotLabel.setText(mPackOperation.getLotName());
                    }else{
                        viewHolder.lotLabel.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.lotLabel.setVisibility(View.GONE);
                }
            }else{
                if (!ValueHelper.isEmpty(mPackOperation.getLotName())){
                    viewHolder.lotLabel.setVisibility(View.VISIBLE);
                    viewHolder.lotLabel.setText(mPackOperation.getLotName());
                }else {
                    viewHolder.lotLabel.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inner holder class
     */
    class StockViewHolder extends RecyclerView.ViewHolder {
        private TextView productName, productCount, sourceLocation, destLocation, lotLabel, packName, ownerName, tvPickingName, tvAddition, tvSrcDocument, initialQty;
        private Button reservationInfoBtn;
        /**
         * Nested list of a package's operations; visible only after onBindOperationsForPackages.
         */
        private final RecyclerView layoutForProductsInPack;
        private final ProductsInPackAdapter adapter;
        private ImageView btnTransferToQI;

        StockViewHolder(View v) {
            super(v);
            productName = (TextView) v.findViewById(R.id.productName);
            productCount = (TextView) v.findViewById(R.id.textCount);
            sourceLocation = (TextView) v.findViewById(R.id.textViewSource);
            layoutForProductsInPack = v.findViewById(R.id.recyclerForProductsInPack);
            destLocation = (TextView) v.findViewById(R.id.textViewDest);
            lotLabel = (TextView) v.findViewById(R.id.tv_lot_label);
            ownerName = (TextView) v.findViewById(R.id.tv_owner);
            packName = (TextView) v.findViewById(R.id.tv_package);
            initialQty = (TextView) v.findViewById(R.id.initial_qty);
            tvPickingName = (TextView) v.findViewById(R.id.tv_picking_name);
            tvSrcDocument = (TextView) v.findViewById(R.id.tv_source_document);
            tvAddition = (TextView) v.findViewById(R.id.addition_text);
            btnTransferToQI = v.findViewById(R.id.btn_transfer_to_quick_info);
            // Reads the item at the current adapter position; for package rows getPackOperation
            // returns null and is passed on as is.
            btnTransferToQI.setOnClickListener(view -> mListener.onTransferToQuickInfoBtnClick(mData.get(getAdapterPosition()).getPackOperation()));

            reservationInfoBtn = (Button)v.findViewById(R.id.btn_reservation_info);
            // Stops without a callback if the item, its operation or the operation's product is
            // missing; otherwise it passes the product key.
            reservationInfoBtn.setOnClickListener(view -> {
                final ListItem item = mData.get(getAdapterPosition());
                if (item == null) {
                    return;
                }
                final PackOperation packOperation = item.getPackOperation();
                if (packOperation == null || ValueHelper.isEmpty(packOperation.getProduct())) {
                    return;
                }

                mListener.onReservationInfoClick(packOperation.getProduct().getKey());
            });

            // A whole-row tap goes through SafeClickListener, then onClickAction with the current
            // position.
            v.setOnClickListener(new SafeClickListener(view -> onClickAction(getAdapterPosition())));

            // One nested adapter per holder; taps on nested rows act as taps on the outer row, so
            // a package row reports onPackageClick. Stable ids are set before setAdapter, because
            // RecyclerView rejects that change once observers are registered.
            adapter = new ProductsInPackAdapter(isNotProcessed, view -> onClickAction(getAdapterPosition()));
            adapter.setHasStableIds(true);
            layoutForProductsInPack.setAdapter(adapter);
        }

        /**
         * The counterpart of the GONE set during bind; it replaces the nested contents and shows
         * the list.
         */
        public void onBindOperationsForPackages(List<PackOperation> mOperations) {
            adapter.submitList(mOperations);
            layoutForProductsInPack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position must be a valid index into mData. A package level yields onPackageClick;
     * otherwise the operation, possibly null, goes to onItemClick.
     */
    public void onClickAction(int position) {
        ListItem mListItem = mData.get(position);
        if (mListItem != null) {
            StockPackageLevel mStockPackageLevel = mListItem.getPackageLevel();
            if (mStockPackageLevel != null) {
                mListener.onPackageClick(mListItem.getPackageLevel());
                return;
            }
            mListener.onItemClick(mListItem.mPackOperation);
        }
    }

    /**
     * Package holder class
     *
     */
    public static class ListItem{
        /**
         * Each constructor sets exactly one of these two fields, leaving the other null.
         */
        PackOperation mPackOperation;
        StockPackageLevel mPackageLevel;

        public ListItem(PackOperation operation){
            this.mPackOperation = operation;
        }

        public ListItem(StockPackageLevel packageLevel){
            this.mPackageLevel = packageLevel;
        }

        public PackOperation getPackOperation() {
            return mPackOperation;
        }

        public StockPackageLevel getPackageLevel() {
            return mPackageLevel;
        }
    }

    /**
     * Host callbacks: row and nested taps map to the first two, the icon to quick info, and the
     * reservation button to the product id.
     */
    public interface ClickListener{
        void onItemClick(PackOperation operation);
        void onPackageClick(StockPackageLevel operation);
        void onTransferToQuickInfoBtnClick(PackOperation operation);
        void onReservationInfoClick(ErpId product);
    }
}
