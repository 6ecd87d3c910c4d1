/*
 * Shows the warehouse lines being checked in a list and changes their scanned quantities as
 * products, lines, lots and packagings are scanned. Each scan finds the first line that matches
 * and either adds to its count, sets its count, or only moves it to the top when lot scanning
 * drives the count for tracked items. A line that is changed moves to the top, and it is removed
 * once its scanned quantity equals its done quantity, unless blind recheck is on. The view holder
 * fills each row from the same shared list. The blind recheck setting is read fresh from the order
 * recheck settings each time it is needed.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.Optional;

import java.util.List;
import java.util.function.Predicate;

public class CheckingModeRecyclerAdapter extends RecyclerView.Adapter<CheckingModeRecyclerAdapter.CheckingModeItemViewHolder> {

    /**
     * Receives the line under a tapped row, looked up by the holder's current adapter position.
     */
    private final OnClickListener mListener;
    private final Context context;
    /**
     * Backing list shared with the caller. The scan methods reorder it and remove lines from it in
     * place, and send the matching notify calls.
     */
    private final List<PackOperation> packOperations;

    public CheckingModeRecyclerAdapter(Context context, List<PackOperation> packOperations, OnClickListener listener) {
        this.context = context;
        this.packOperations = packOperations;
        this.mListener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the scanned quantity rather than adding to it. The line still moves to the top, and
     * it leaves the list if the new value equals its done quantity.
     */
    public void updateItemQty(PackOperation packOperation, float qty) {
        setItemQty(packOperation, qty);
    }

    /**
     * Inserts at index 0 so that new lines show first, the same place where changed lines are
     * moved.
     */
    public void addNewLine(PackOperation packOperation) {
        packOperations.add(0, packOperation);
        notifyItemInserted(0);
    }

    /**
     * Adds one to the first line whose product equals the scanned product. If no line matches,
     * nothing happens.
     */
    public void applyProduct(ProductVariant product) {

        int index = indexOfPackOperation(packOperation -> ValueHelper.eq(product, packOperation.getProduct()));

        if (index != -1) {
            PackOperation packOperation = packOperations.get(index);
            // When the line or the product is tracked and the preference counts by lot scans, the
            // line only comes to the top so the user sees it. The count is then raised later by
            // applyLotSerial.
            if (packOperation.isTracking() || product.isProductTracking()) {
                if (ErpPreference.isIncrementByScanningLot(context)) {
                    moveItemOnTop(packOperation, index);
                    return;
                }
            }

            incrementQty(packOperation);
        }

    }

    /**
     * Same matching as the single-unit overload, but the given quantity replaces the scanned
     * count, since increment is passed as false. Example: scanned 2, quantity 5 gives 5, not 7.
     */
    public void applyProduct(ProductVariant product, float quantity) {

        int index = indexOfPackOperation(packOperation -> ValueHelper.eq(product, packOperation.getProduct()));

        if (index != -1) {
            PackOperation packOperation = packOperations.get(index);
            if (packOperation.isTracking() || product.isProductTracking()) {
                if (ErpPreference.isIncrementByScanningLot(context)) {
                    moveItemOnTop(packOperation, index);
                    return;
                }
            }

            incrementQty(packOperation, quantity, false);
        }

    }

    /**
     * Matches the scanned line itself instead of its product. Only the line's own tracking flag
     * decides whether to move it without counting.
     */
    public void applyLine(PackOperation line) {

        int index = indexOfPackOperation(packOperation -> ValueHelper.eq(line, packOperation));

        if (index != -1) {
            PackOperation packOperation = packOperations.get(index);
            if (packOperation.isTracking()) {
                if (ErpPreference.isIncrementByScanningLot(context)) {
                    moveItemOnTop(packOperation, index);
                    return;
                }
            }

            incrementQty(packOperation);
        }

    }

    /**
     * Sets the matched line's scanned count to the given quantity, with the same tracking and
     * lot-scan preference guard as applyLine.
     */
    public void applyLine(PackOperation line, float quantity) {

        int index = indexOfPackOperation(packOperation -> ValueHelper.eq(line, packOperation));

        if (index != -1) {
            PackOperation packOperation = packOperations.get(index);
            if (packOperation.isTracking()) {
                if (ErpPreference.isIncrementByScanningLot(context)) {
                    moveItemOnTop(packOperation, index);
                    return;
                }
            }

            incrementQty(packOperation, quantity, false);
        }

    }

    /**
     * Adds one to the first line whose lot key equals the scanned lot's id. Lines with an empty
     * lot are skipped. This path has no tracking guard, so it is the one that counts tracked
     * items.
     */
    public void applyLotSerial(StockProductionLot lot) {

        int index = indexOfPackOperation(packOperation -> {
            if (ValueHelper.isEmpty(packOperation.getLot())) {
                return false;
            }
            return ValueHelper.eq(lot.getId(), packOperation.getLot().getKey());
        });

        if (index != -1) {
            incrementQty(packOperations.get(index));
        }

    }

    /**
     * Linear search that returns the index of the first line passing the predicate, or -1 when
     * none does or the list is null.
     */
    private int indexOfPackOperation(Predicate<PackOperation> predicate) {

        if (packOperations == null) {
            return -1;
        }

        for (int i = 0; i < packOperations.size(); i++) {
            if (predicate.test(packOperations.get(i))) {
                return i;
            }
        }

        return -1;

    }

    /**
     * Matches on the line's product packaging and adds a whole package quantity. Example: 3
     * scanned plus a packaging of 12 gives 15.
     */
    public void applyPackaging(ProductPackaging packaging) {

        int index = indexOfPackOperation(packOperation -> ValueHelper.eq(packOperation.getProductPackaging(), packaging));

        if (index != -1) {
            PackOperation packOperation = packOperations.get(index);
            if (packOperation.isTracking()) {
                if (ErpPreference.isIncrementByScanningLot(context)) {
                    moveItemOnTop(packOperation, index);
                    return;
                }
            }

            incrementQty(packOperation, packaging.getQuantityByPackage(), true);
        }

    }

    /**
     * Private path behind updateItemQty, kept as a set with no add.
     */
    private void setItemQty(PackOperation packOperation, float qty) {
        incrementQty(packOperation, qty, false);
    }

    /**
     * The default step for a single scan is one unit added to the current count.
     */
    private void incrementQty(PackOperation packOperation) {
        incrementQty(packOperation, 1, true);
    }

    /**
     * Updates the count first, then refreshes and moves the row. The completion check runs after
     * the move, so a finished line is always at index 0 when it is removed. Example: done 5 and
     * scanned 4, one more scan gives 5, and the row is removed unless blind recheck is on.
     */
    private void incrementQty(PackOperation packOperation, float qty, boolean increment) {
        if (increment) {
            packOperation.setQtyScanned(packOperation.getQtyScanned() + qty);
        } else {
            packOperation.setQtyScanned(qty);
        }

        // Looks up the position again because the caller's index may differ from the line's
        // current place in the list.
        int position = packOperations.indexOf(packOperation);
        notifyItemChanged(position);
        moveItemOnTop(packOperation, position);

        // A fully scanned line leaves the list unless blind recheck is on
        if (packOperation.getQtyScanned() == packOperation.getDoneQTY() && !isBlindRecheck()) {

            packOperations.remove(packOperation);
            // Index 0 is reported because the move just before this put the line at the top.
            notifyItemRemoved(0);

        }
    }

    /**
     * The list is changed before notifyItemMoved so that the adapter's data already matches the
     * move it reports. From position 0 this is an in-place remove and re-add.
     */
    private void moveItemOnTop(PackOperation packOperation, int position) {
        packOperations.remove(position);
        packOperations.add(0, packOperation);
        notifyItemMoved(position, 0);
    }


    @NonNull
    @Override
    public CheckingModeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CheckingModeItemViewHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.item_checking_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CheckingModeItemViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return packOperations.size();
    }

    /**
     * Returns the live backing list, not a copy. Anyone who changes it must also notify this
     * adapter.
     */
    public List<PackOperation> getItems() {
        return packOperations;
    }

    public interface OnClickListener {
        void onItemClick(PackOperation packOperation);
    }

    /**
     * Inner class so it can read packOperations and the listener directly.
     */
    public class CheckingModeItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView barcode;
        private final View stateView;
        private final TextView productName;
        private final TextView qty;
        private final TextView lot;
        private final View separator;
        private final ConstraintLayout lotLayout;
        private final ConstraintLayout ownerLayout;
        private final TextView pack;
        private final TextView owner;
        private final TextView lotTitle;
        private final TextView packTitle;
        private final TextView ownerTitle;
        private final TextView expirationDateTitle;
        private final TextView expirationDate;
        private final TextView packaging;
        private final TextView packagingTitle;

        public CheckingModeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.tv_product_name);
            separator = itemView.findViewById(R.id.separator);
            lot = itemView.findViewById(R.id.tv_lot_sn_name);
            expirationDate = itemView.findViewById(R.id.tv_exp_date_name);
            expirationDateTitle = itemView.findViewById(R.id.tv_exp_date_title);
            lotTitle = itemView.findViewById(R.id.tv_lot_title);
            pack = itemView.findViewById(R.id.tv_package_name);
            packTitle = itemView.findViewById(R.id.tv_package_title);
            packaging = itemView.findViewById(R.id.tv_packaging_name);
            packagingTitle = itemView.findViewById(R.id.tv_packaging_title);
            owner = itemView.findViewById(R.id.tv_owner_name);
            ownerTitle = itemView.findViewById(R.id.tv_owner_title);
            barcode = itemView.findViewById(R.id.tv_product_barcode);
            qty = itemView.findViewById(R.id.tv_qty);
            lotLayout = itemView.findViewById(R.id.lot_layout);
            ownerLayout = itemView.findViewById(R.id.owner_layout);
            stateView = itemView.findViewById(R.id.background_view);

            // getBindingAdapterPosition returns NO_POSITION while the row is being removed or is
            // not yet laid out. The guard skips such taps so that get() is never called with an
            // invalid index.
            itemView.setOnClickListener(view -> {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mListener.onItemClick(packOperations.get(position));
            });


        }

        /**
         * Runs every bind step each time, so a recycled row never keeps text or visibility from a
         * previous line.
         */
        private void onBind(int position) {
            final PackOperation packOperation = packOperations.get(position);
            productName.setText(packOperation.getProduct().getValue());

            bindBarcodeField(packOperation);
            bindLotField(packOperation);
            bindExpDateField(packOperation);
            bindOwnerField(packOperation);
            bindPackageField(packOperation);
            bindPackagingField(packOperation);
            bindQtyField(packOperation);
            bindStateView(packOperation);
            bindSeparatorLine(packOperation);
            // Must run after the lot, package, owner and packaging binders, because it reads the
            // visibilities they just set.
            bindLayouts();
        }

        /**
         * Background colour compares done with scanned. Fewer scanned means in progress, equal
         * means done, and more scanned uses the cancel colour. Example: done 5 and scanned 6 shows
         * the cancel colour.
         */
        private void bindStateView(PackOperation packOperation) {
            if (packOperation.getDoneQTY() > packOperation.getQtyScanned()) {
                stateView.setBackgroundResource(R.color.state_in_progress);
            } else if (packOperation.getDoneQTY() == packOperation.getQtyScanned()) {
                stateView.setBackgroundResource(R.color.state_done);
            } else {
                stateView.setBackgroundResource(R.color.state_cancel);
            }

            // In blind recheck the state strip is hidden so the colour does not show how far the
            // user is from the expected count.
            stateView.setVisibility(isBlindRecheck() ? View.GONE : View.VISIBLE);
        }

        /**
         *  Shows the lot container unless both lot and package are hidden,
         *  shows the owner container unless both owner and packaging are hidden.
         *  (var: pack = sourcePackage)
         */
        private void bindLayouts() {
            lotLayout.setVisibility((lot.getVisibility() != View.GONE || pack.getVisibility() != View.GONE)
                    ? View.VISIBLE : View.GONE);
            ownerLayout.setVisibility((owner.getVisibility() != View.GONE || packaging.getVisibility() != View.GONE)
                    ? View.VISIBLE : View.GONE);
        }

        /**
         * Shows the variant's barcode only when a variant exists and its barcode is not empty.
         * Otherwise the text is cleared and the field hidden.
         */
        private void bindBarcodeField(PackOperation packOperation) {
            if (packOperation.getProductVariant() != null
                    && !ValueHelper.isEmpty(packOperation.getProductVariant().getBarcode())) {
                barcode.setText(packOperation.getProductVariant().getBarcode());
                barcode.setVisibility(View.VISIBLE);
            } else {
                barcode.setVisibility(View.GONE);
                barcode.setText("");
            }
        }


        /**
         * Prefers the linked lot record's display value, and falls back to the free lot name text.
         * The title follows the value's visibility.
         */
        private void bindLotField(PackOperation packOperation) {
            if (!ValueHelper.isEmpty(packOperation.getLot())) {
                lot.setText(packOperation.getLot().getValue());
                lot.setVisibility(View.VISIBLE);
                lotTitle.setVisibility(View.VISIBLE);
            } else if (!ValueHelper.isEmpty(packOperation.getLotName())) {
                lot.setText(packOperation.getLotName());
                lot.setVisibility(View.VISIBLE);
                lotTitle.setVisibility(View.VISIBLE);
            } else {
                lot.setText("");
                lot.setVisibility(View.GONE);
                lotTitle.setVisibility(View.GONE);
            }
        }

        private void bindExpDateField(PackOperation packOperation) {

          // Uses the expiration date, or the life date when there is none, and formats it as a
          // date-time in the session's time zone. The result is null only when both dates are
          // missing.
          String expDate = Optional.ofNullable(packOperation.getExpirationDate())
                    .or(() -> Optional.ofNullable(packOperation.getLifeDate()))
                    .map((date) -> ValueHelper
                            .applyDateTimeTranslation(getContext(), date,
                                    ErpFieldType.DATE_TIME,
                                    ErpService.getInstance().getSession().getTimeZone())
                            .toString())
                    .orElse(null);

            if (expDate != null) {
                expirationDate.setText(expDate);
                expirationDate.setVisibility(View.VISIBLE);
                // For servers reported as V12 or V13 only, the title is set to the end-of-life
                // label. For other versions the layout's own title text stays.
                if (ErpService.getInstance().isV12() || ErpService.getInstance().isV13Only()) {
                    expirationDateTitle.setText(!ErpService.getInstance().isV12()
                            && !ErpService.getInstance().isV13Only()
                            ? R.string.expiration_date
                            : R.string.end_of_life_date
                    );
                }
                expirationDateTitle.setVisibility(View.VISIBLE);
            } else {
                expirationDate.setVisibility(View.GONE);
                expirationDateTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the source package and its title when it is empty, and clears the text so a
         * recycled row shows nothing stale.
         */
        private void bindPackageField(PackOperation packOperation) {
            if (ValueHelper.isEmpty(packOperation.getSourcePackage())) {
                pack.setText("");
                pack.setVisibility(View.GONE);
                packTitle.setVisibility(View.GONE);
            } else {
                pack.setText(packOperation.getSourcePackage().getValue());
                pack.setVisibility(View.VISIBLE);
                packTitle.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same show-or-clear rule as the source package, applied to the owner.
         */
        private void bindOwnerField(PackOperation packOperation) {
            if (ValueHelper.isEmpty(packOperation.getOwner())) {
                owner.setText("");
                owner.setVisibility(View.GONE);
                ownerTitle.setVisibility(View.GONE);
            } else {
                owner.setText(packOperation.getOwner().getValue());
                owner.setVisibility(View.VISIBLE);
                ownerTitle.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the divider only when there is no lot record, no source package, no variant
         * packaging list and no owner.
         */
        private void bindSeparatorLine(PackOperation packOperation) {
            if (ValueHelper.isEmpty(packOperation.getLot()) && ValueHelper.isEmpty(packOperation.getSourcePackage())
                    && (packOperation.getProductVariant() == null || ValueHelper.isEmpty(packOperation.getProductVariant().getPackagingList()))
                    && ValueHelper.isEmpty(packOperation.getOwner())
            ) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Blind recheck shows only the scanned count. Otherwise the format_done_todo resource
         * receives the scanned count first and then the done quantity.
         */
        private void bindQtyField(PackOperation packOperation) {
            String qtyToDo = ValueHelper.getStringBeautyFormat(packOperation.getDoneQTY());
            String qtyDone = ValueHelper.getStringBeautyFormat(packOperation.getQtyScanned());

            if (isBlindRecheck()) {
                qty.setText(qtyDone);
            } else {
                qty.setText(getContext().getString(R.string.format_done_todo, qtyDone, qtyToDo));
            }
        }

        /**
         * The packaging row depends only on whether the line has a product packaging, not on the
         * variant's packaging list.
         */
        private void bindPackagingField(PackOperation packOperation) {
            if (packOperation.getProductPackaging() != null) {
                packaging.setText(packOperation.getProductPackaging().getValue());
                packaging.setVisibility(View.VISIBLE);
                packagingTitle.setVisibility(View.VISIBLE);
            } else {
                packaging.setVisibility(View.GONE);
                packagingTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looked up on every call, so a settings change takes effect on the next bind or scan without
     * rebuilding the adapter.
     */
    private boolean isBlindRecheck() {

        return WHTransferSettings.getInstance(context, StockPickingZone.ORDER_RECHECK)
                .getOrderRecheckSettings(context).isBlindRecheck();

    }

}
