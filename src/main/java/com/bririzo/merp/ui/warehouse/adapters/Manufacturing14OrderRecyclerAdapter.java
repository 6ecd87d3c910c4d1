/*
 * Lists the items of a manufacturing order and picks the row layout from each item's runtime type.
 * StockMove items become material rows showing product, done against demand, and reserved
 * quantity, plus the tracking kind and, on v14 and higher, the should-consume amount. Every other
 * item is bound as an MrpProductProduceLine row showing lot, done and reserved quantities. Tapping
 * any row reports its position and record to mListener. Tapping the quantity area of a line row
 * goes to onQtyClick instead. updateItem and updateLot write qty_done and lot_id straight into the
 * listed records, then refresh that row.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class Manufacturing14OrderRecyclerAdapter<T extends ErpRecord> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private MrpProducation mrpProducation;
    private List<T> mItems;
    private final ItemClickListener mListener;
    private final ItemClickListener onQtyClick;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_MOVE = 1;
    private static int TYPE_LINE = 2;

    public Manufacturing14OrderRecyclerAdapter(Context context,  MrpProducation orderData, List<T> items, ItemClickListener listener, ItemClickListener onQtyClick) {
        mContext = context;
        mrpProducation = orderData;
        mItems = items;
        mListener = listener;
        this.onQtyClick = onQtyClick;
    }

    /**
     * Swaps the list reference and redraws all rows.
     */
    public void setData(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Writes the new done quantity into the record itself, so the caller's list holds the change
     * too.
     */
    public void updateItem(int position, float value) {
        mItems.get(position).put("qty_done", value);
        notifyItemChanged(position);
    }

    /**
     * Sets the lot and the done quantity together, so the row refreshes once with both values.
     */
    public void updateLot(int position, ErpIdPair lot, float value) {
        mItems.get(position).put("lot_id", lot);
        mItems.get(position).put("qty_done", value);
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MOVE) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_manufacturing, parent, false);
            return new ViewHolderMaterial(view);
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_product_manufacturing_line, parent, false);
            return new ViewHolderLine(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a StockMove counts as a line; onBindLine then casts it to
        // MrpProductProduceLine, so other record types must not appear.
        if (mItems.get(position) instanceof StockMove) {
            return TYPE_MOVE;
        } else {
            return TYPE_LINE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
       // Line rows are handled separately; the code below assumes a StockMove and a
       // ViewHolderMaterial.
       if (getItemViewType(position) == TYPE_LINE) {
           onBindLine(holder, position);
           return;
       }
        ViewHolderMaterial localHolder = (ViewHolderMaterial) holder;
        final StockMove stockMove = (StockMove) mItems.get(position);

        localHolder.mProduct.setText(stockMove.getProduct().getValue());
        // Shows the done quantity first and the demanded quantity second, using the format_num_num
        // string.
        localHolder.mConsumed.setText(mContext.getString(R.string.format_num_num,
                ValueHelper.floatToString(stockMove.getDoneQuantity()),
                ValueHelper.floatToString(stockMove.getProductUomQty())));
        localHolder.mReserved.setText(ValueHelper.floatToString(stockMove.getReservedAvailability()));

        // A forecast above zero gives the done color; zero or negative gives the cancel color.
        if (stockMove.getForecastAvailability() > 0){
            localHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_done));
        } else
            localHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_cancel));

        String stockMoveTracking = stockMove.getProductTracking();
        // Null or "none" hides the tracking views; "lot" shows the lot label, and any other value
        // shows the serial label.
        if (stockMoveTracking != null && !stockMoveTracking.equals("none")) {
            localHolder.mTrakingLabel.setVisibility(View.VISIBLE);
            localHolder.mTraking.setVisibility(View.VISIBLE);
            if (stockMoveTracking.equals("lot")) {
                localHolder.mTraking.setText(R.string.label_lot);
            } else localHolder.mTraking.setText(R.string.label_serial);
        } else {
            localHolder.mTrakingLabel.setVisibility(View.GONE);
            localHolder.mTraking.setVisibility(View.GONE);
        }
        // This branch only makes the layout visible, never hides it.
        if (ErpService.getInstance().isV14AndHigher()) {
            localHolder.mToConsumeLayout.setVisibility(View.VISIBLE);
            localHolder.mConsume.setText(mContext.getString(R.string.format_num_num,
                    ValueHelper.floatToString(stockMove.getShouldConsumeQty()),
                    ValueHelper.floatToString(stockMove.getProductUomQty())));
        }

    }

    /**
     * Fills a line row; the item at position must be an MrpProductProduceLine and the holder a
     * ViewHolderLine.
     */
    public void onBindLine(RecyclerView.ViewHolder holder, int position) {
        ViewHolderLine localHolder = (ViewHolderLine) holder;
        final MrpProductProduceLine stockMoveLine = (MrpProductProduceLine) mItems.get(position);

        // Clears the text when there is no lot, so a recycled row does not keep the previous lot
        // name.
        if (stockMoveLine.getLot() != null)
            localHolder.mLot.setText(stockMoveLine.getLot().getValue());
        else
            localHolder.mLot.setText("");

        float currentRealQuantity = stockMoveLine.getQtyDone();
        float actualDemandQuantity = stockMoveLine.getQtyReserved();

        // String.valueOf prints the raw float, e.g. "3.0", unlike the floatToString used for
        // material rows.
        localHolder.mToConsume.setText(String.valueOf(currentRealQuantity));
        localHolder.mReserved.setText(String.valueOf(actualDemandQuantity));

        // Done matching a positive reservation gives the done color, and done below reserved gives
        // in-progress. The rest, e.g. done above reserved or both 0, gives cancel. Reserved 5 with
        // done 3 shows in-progress; 0 and 0 shows cancel.
        if (actualDemandQuantity > 0 && actualDemandQuantity == currentRealQuantity){
            localHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_done));
        } else if (currentRealQuantity < actualDemandQuantity) {
            localHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_in_progress));
        } else
            localHolder.mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.state_cancel));

        String stockMoveTracking = stockMoveLine.getProductTracking();
        // Untracked products hide the lot field.
        if (stockMoveTracking != null && !stockMoveTracking.equals("none")) {
            localHolder.mLot.setVisibility(View.VISIBLE);
        } else
            localHolder.mLot.setVisibility(View.GONE);

        // This listener captures the position at bind time and sends taps on the quantity area to
        // onQtyClick, separate from the whole-row mListener.
        localHolder.toConsumeLayout.setOnClickListener(v -> onQtyClick.onItemClick(position,
                mItems.get(position)));
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Gets the row's position and the record at it.
     */
    public interface ItemClickListener {
        void onItemClick(int position, ErpRecord record);
    }

    public class ViewHolderMaterial extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mProduct;
        TextView mReserved;
        TextView mConsumed;
        TextView mConsume;
        LinearLayout mToConsumeLayout;
        TextView mTraking;
        TextView mTrakingLabel;
        LinearLayout mBackground;

        public ViewHolderMaterial(View itemView) {
            super(itemView);
            mProduct = itemView.findViewById(R.id.product_text_view);
            mReserved = itemView.findViewById(R.id.reserved_text_view);
            mConsumed = itemView.findViewById(R.id.consumed_text_view);
            mConsume = itemView.findViewById(R.id.consume_text_view);
            mToConsumeLayout = itemView.findViewById(R.id.toConsumeLayout);

            mTraking = itemView.findViewById(R.id.tracking_text_view);
            mTrakingLabel = itemView.findViewById(R.id.tracking_label_text_view);
            mBackground = itemView.findViewById(R.id.background_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position and the record there.
            mListener.onItemClick(getAdapterPosition(), mItems.get(getAdapterPosition()));
        }
    }


    public class ViewHolderLine extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mToConsumeTitle;
        TextView mReserved;
        TextView mToConsume;
        TextView mLot;
        LinearLayout mBackground;
        LinearLayout toConsumeLayout;

        public ViewHolderLine(View itemView) {
            super(itemView);
            mToConsumeTitle = itemView.findViewById(R.id.toConsumeTitle);
            mReserved = itemView.findViewById(R.id.reservedTextView);
            mToConsume = itemView.findViewById(R.id.toConsumeTextView);
            mLot = itemView.findViewById(R.id.lotTextView);
            mBackground = itemView.findViewById(R.id.background_view);
            toConsumeLayout = itemView.findViewById(R.id.to_consume_layout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(getAdapterPosition(), mItems.get(getAdapterPosition()));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list that updateItem and updateLot modify.
     */
    public List<T> getItems() {
        return mItems;
    }
}
