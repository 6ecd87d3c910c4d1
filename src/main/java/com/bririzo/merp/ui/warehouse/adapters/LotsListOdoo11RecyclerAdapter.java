/*
 * Shows a list of production lots as cards and lets the user edit each lot's collected quantity
 * through a dialog. The cap for that quantity is the summed product quantity of the pack
 * operations, minus what the other lots already hold. Each card shows a 1-based ordinal, the lot
 * name, and the collected quantity. When not an internal transfer, the card also shows the lot's
 * to-do quantity. Cards are green once the quantity is above zero and yellow otherwise. The
 * adapter edits, inserts and removes entries directly in the list it was given, so the caller sees
 * every change through the same reference that getItems returns.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class LotsListOdoo11RecyclerAdapter extends RecyclerView.Adapter<LotsListOdoo11RecyclerAdapter.ViewHolder> {
    /**
     * Held by reference, so addItem, editItem, updateItem and the removals change the caller's
     * list in place; setLotList swaps in a different list.
     */
    private List<StockProductionLot> mLotsList;
    /**
     * Only the product quantities of these operations are used, summed by getCommonTodoCount to
     * bound the quantity the dialog accepts.
     */
    private List<PackOperation> mPackOperationsList;
    private Context mContext;
    private boolean isInternalTransfer;

    public LotsListOdoo11RecyclerAdapter(Context context, List<StockProductionLot> lots,
                                         List<PackOperation> operationsList, boolean isInternalTransfer) {
        mLotsList = lots;
        this.mContext = context;
        this.mPackOperationsList = operationsList;
        // A null list becomes empty, so getCommonTodoCount returns 0 instead of throwing and the
        // dialog then accepts nothing above the lot's own current quantity.
        if (operationsList == null) {
            mPackOperationsList = new ArrayList<>();
        }
        this.isInternalTransfer = isInternalTransfer;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item change events.
     */
    public void setLotList(List<StockProductionLot> newList) {
        mLotsList = newList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_lot_recycler_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Matches lots by name, so data.getName() must not be null. Every existing lot with that name
     * gets its quantity overwritten, not added to, because the loop does not break. The new lot is
     * inserted at position (0..size) only when no name matched.
     */
    public void addItem(StockProductionLot data, int position) {
        // Check if the lot already exist
        boolean lotNotExist = true;

        for (StockProductionLot lot : mLotsList) {
            if (data.getName().equals(lot.getName())) {
                lot.put("product_qty", data.getQuantity());
                notifyItemChanged(mLotsList.indexOf(lot));
                lotNotExist = false;
            }
        }
        if (lotNotExist) {
            mLotsList.add(position, data);
            notifyItemInserted(position);
        }
    }

    /**
     * Float.valueOf throws NumberFormatException on non-numeric text; clickAction only calls this
     * after the same text parsed to a positive value.
     */
    public void editItem(int position, String lotName, String lotAmount) {
        mLotsList.get(position).put("product_qty", Float.valueOf(lotAmount));
        notifyItemChanged(position);
    }

    private void removeItem(int position) {
        mLotsList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Opens a modal dialog for the lot at adapterPosition, with the name read-only and the
     * quantity editable; OK applies the value only if it passes the bound check below.
     */
    private void clickAction(final int adapterPosition) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflaterDialog = LayoutInflater.from(mContext);
        final StockProductionLot lot = getItems().get(adapterPosition);
        final String lotName = lot.getName();
        // A zero quantity leaves the field empty instead of showing "0.0".
        final String lotQuantity = lot.getQuantity() != 0 ? String.valueOf(lot.getQuantity()) : null;
        final View dialogView = inflaterDialog.inflate(R.layout.new_lot_dialog, null);
        mBuilder.setView(dialogView);

        final EditText nameView = dialogView.findViewById(R.id.lot_name_text_view);
        if (lotName != null) {
            nameView.setText(lotName);
        }

        final EditText quantityView = dialogView.findViewById(R.id.lot_quantity_text_view);
        if (lotQuantity != null) {
            quantityView.setText(lotQuantity);
        }

        nameView.setEnabled(false);
        // Selecting the existing text makes typing replace the old quantity.
        if (lotName != null) {
            quantityView.selectAll();
            quantityView.requestFocus();
        }

        mBuilder.setTitle(mContext.getString(R.string.update_lot_data));
        mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or unparsable input leaves 0, which the "> 0" test below rejects, so the
                // dialog just closes without a change.
                float totalRealLots = 0f;
                try {
                    if (!quantityView.getText().toString().isEmpty()) {
                        totalRealLots = Float.valueOf(quantityView.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The cast truncates, so "2.7" is checked as 2, but editItem still stores 2.7 from
                // the raw text.
                int lotAvailable = (int) totalRealLots;
                // Limit = remaining to-do plus this lot's own quantity, since getCollectedAmount
                // already counts it. E.g. operations total 10 and lots hold 7, 3 of them in this
                // lot: limit = 10 - 7 + 3 = 6. So 6 is stored, while 7 is dropped silently.
                if (nameView.getText() != null && lotAvailable >
                        0 && lotAvailable <= (int) getCommonTodoCount() - getCollectedAmount() + (int) lot.getQuantity()) {
                    editItem(adapterPosition, nameView.getText().toString(), quantityView.getText().toString());
                }
            }
        });

        mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back press and outside taps are blocked, so only the two buttons close the dialog.
        mBuilder.setCancelable(false);
        AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(dialog);
    }

    /**
     * Same as editItem but takes the quantity as a float, so there is no parsing step.
     */
    public void updateItem(int position, float newQty) {
        mLotsList.get(position).put("product_qty", newQty);
        notifyItemChanged(position);
    }

    public float getTodoCount(int position) {
        return mLotsList.get(position).getToDoQty();
    }

    /**
     * Sum of product quantities over all pack operations; 0 for an empty list.
     */
    public float getCommonTodoCount() {
        float productQTY = 0;
        for (PackOperation po : mPackOperationsList) {
            productQTY += po.getProductQTY();
        }
        return productQTY;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StockProductionLot mBoundString = mLotsList.get(position);
        TextView lotNameTextView = holder.lotName;
        TextView lotNumberTextView = holder.lotNumber;
        TextView lotCountTextView = holder.lotCount;

        // The ordinal comes from the row position, not from any lot field.
        lotNumberTextView.setText("LOT #" + (position + 1));
        // Concatenation shows the text "null" when the lot has no name.
        lotNameTextView.setText("" + mBoundString.getName());

        // Internal transfers show only the collected quantity; other transfers show "collected /
        // to-do".
        if (isInternalTransfer) {
            lotCountTextView.setText(ValueHelper.floatToString(mBoundString.getQuantity()));
        } else {
            lotCountTextView.setText(ValueHelper.floatToString(mBoundString.getQuantity()) +
                    " / " + ValueHelper.floatToString(getTodoCount(position)));
        }

        LinearLayout mBackground = holder.mBackground;
        Button deleteButton = holder.deleteButton;
        deleteButton.setVisibility(View.GONE);

        // Uses the same "> 0" rule as getConfirmedLot, so the green cards are exactly the lots
        // that method returns.
        if (mBoundString.getQuantity() > 0) {
            mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.lot_confirmed_green));
        } else {
            mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
        }
    }

    /**
     * Builds a new list holding the same lot objects whose quantity is above zero.
     */
    public List<StockProductionLot> getConfirmedLot() {
        List<StockProductionLot> mConfirmedLotList = new ArrayList<>();
        for (StockProductionLot lot : mLotsList) {
            if (lot.getQuantity() > 0) {
                mConfirmedLotList.add(lot);
            }
        }
        return mConfirmedLotList;
    }

    /**
     * Sums every lot's quantity, zero-quantity lots included; clickAction uses it to work out what
     * is still uncollected.
     */
    public float getCollectedAmount() {
        float collectedAmount = 0;
        for (StockProductionLot lot : mLotsList) {
            collectedAmount += lot.getQuantity();
        }
        return collectedAmount;
    }

    @Override
    public int getItemCount() {
        return mLotsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView lotCount;
        private TextView lotName;
        private TextView lotNumber;
        private TextView lotDate;
        private Button deleteButton;
        private Button unlinkButton;
        private LinearLayout mBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            lotCount = view.findViewById(R.id.qty_count_text_view);
            lotName = view.findViewById(R.id.lot_name_text_view);
            lotNumber = view.findViewById(R.id.lot_number_text_view);
            lotDate = view.findViewById(R.id.lot_date_text_view);
            deleteButton = view.findViewById(R.id.btn_delete);
            unlinkButton = view.findViewById(R.id.btn_unlink);
            mBackground = view.findViewById(R.id.background_view);

            // Passes the displayed name as the confirmation title.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteLotDialog(getAdapterPosition(), lotName.getText().toString());
                }
            });

            unlinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is being removed or not yet laid out, so the click
                    // is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        removeItem(position);
                    }
                }
            });

            // Tapping anywhere on the card opens the quantity dialog for the row's current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickAction(getAdapterPosition());
                }
            });
        }
    }

    /**
     * After confirmation, the lot is removed from the local list only; the position is the one
     * captured when the button was tapped.
     */
    private void deleteLotDialog(int position, String fileName) {
        DialogUtil.confirmDialog(getContext())
                .setTitle(fileName)
                .setMessage(R.string.message_remove_lot)
                .setOkAction(R.string.delete, () -> removeItem(position))
                .show();
    }

    /**
     * Deletes the lot record on the server by its id and model, and removes it locally at the same
     * index only when the call succeeds.
     */
    private void removeLot(int position) {
        ErpService.getInstance().getDataService().unlinkModel(mLotsList.get(position).getId(),
                StockProductionLot.getModel(), new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        mLotsList.remove(position);
                        notifyItemRemoved(position);
                    }
                });
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Returns the live list, so changes made by the caller show up here without a notify call.
     */
    public List<StockProductionLot> getItems() {
        return mLotsList;
    }

}
