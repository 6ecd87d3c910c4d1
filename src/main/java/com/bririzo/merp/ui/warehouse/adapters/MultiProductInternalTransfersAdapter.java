/*
 * Displays a transfer's product lines in a RecyclerView as one flat list of AdapterItem entries.
 * The list keeps unpackaged products first, then package groups, each a PackageHeader followed by
 * the products whose "result_package_id" points to that package. Every public method that changes
 * the list's order or membership edits it in place and makes the matching RecyclerView notify
 * call, so positions seen by the view stay in step with the list. Several quantity setters find a
 * product by its ErpId, rewrite fields in its ErpRecord and then call moveItemOnTopInGroup, which
 * reorders the list and creates or drops headers to keep the grouping. The view holders read those
 * record fields on bind and report taps, deletes, swipes and unpack requests to ClickListener and
 * the swipe listener rather than changing the list themselves.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.adapters.MultiProductInternalTransfersAdapter.AdapterItem.PackageHeader;
import com.bririzo.merp.ui.warehouse.adapters.MultiProductInternalTransfersAdapter.AdapterItem.ProductItem;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.MultiProductAdapterSettings;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.Objects;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.bririzo.merp.util.ValueHelper.applyDateTimeTranslation;
import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.isEmpty;

public class MultiProductInternalTransfersAdapter extends RecyclerView.Adapter<MultiProductInternalTransfersAdapter.ViewHolder<MultiProductInternalTransfersAdapter.AdapterItem>> {

    /**
     * Action names passed to ClickListener.onClickAction: ACTION_ON_ITEM for a tap on the card,
     * ACTION_DELETE_ITEM for the card's delete button.
     */
    public static final String ACTION_ON_ITEM = "action_on_item";
    public static final String ACTION_DELETE_ITEM = "action_delete_item";

    /**
     * Record key holding a Boolean; when true the card shows its error background.
     * highlightIncorrectCard sets it, and bind clears it once the record passes isCardCorrect.
     */
    public static final String INCORRECT_RECORD_FLAG = "INCORRECT_RECORD_FLAG";

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; an item of any
     * other class makes both throw IllegalStateException.
     */
    private static final int VIEW_TYPE_PRODUCT = 2;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * Record keys for the quantity being moved, stored as a Float, and for its text form as given
     * to updateQty.
     */
    public static final String FIELD_PRODUCT_QUANTITY = "product_quantity";
    public static final String FIELD_PRODUCT_QUANTITY_STRING = "product_quantity_string";

    private final Context context;
    private final ClickListener mListener;
    private final RecyclerItemTouchHelper.RecyclerItemTouchHelperListener swipeToDeleteListener;
    /**
     * The caller's list itself is kept, not a copy, so the order it holds is the order shown;
     * changing it from outside without a notify call leaves the view out of step.
     */
    private final List<AdapterItem> adapterItems;
    /**
     * Gates card taps, swipes and the swipe capability of product cards; the delete button and the
     * header's unpack button ignore it.
     */
    public boolean isClickable = true;

    /**
     * Decides whether the package and owner rows of product cards are shown; the default holds
     * until setSettings supplies other flags.
     */
    private MultiProductAdapterSettings settings = new MultiProductAdapterSettings(false, false);

    /**
     * Stores the list and listeners only; nothing is bound or notified until the RecyclerView
     * asks.
     */
    public MultiProductInternalTransfersAdapter(Context context,
                                                ArrayList<AdapterItem> records,
                                                RecyclerItemTouchHelper.RecyclerItemTouchHelperListener swipeToDeleteListener,
                                                ClickListener mListener) {
        this.context = context;
        this.adapterItems = records;
        this.swipeToDeleteListener = swipeToDeleteListener;
        this.mListener = mListener;
    }

    /**
     * Rebinds every card only when the new settings differ by Objects.equals, because the
     * visibility of the package and owner rows depends on them; passing equal settings does
     * nothing.
     */
    public void setSettings(MultiProductAdapterSettings settings) {
        if(!Objects.equals(this.settings, settings)){
            this.settings = settings;
            notifyDataSetChanged();
        }
    }

    /**
     * Product rows use the transfer card layout and header rows the packing title layout; viewType
     * comes from getItemViewType, so an unknown value means an item of an unexpected class.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        switch (viewType) {
            case VIEW_TYPE_PRODUCT:
                return new ProductViewHolder(inflater.inflate(R.layout.item_internal_transfer_card, parent, false));
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.packing_title, parent, false));
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Positions past the end of the list are skipped rather than bound, so a stale position after
     * a removal does nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder<AdapterItem> holder, int position) {
        if (position < adapterItems.size()) {
            holder.bind(adapterItems.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = adapterItems.get(position);
        if (item instanceof ProductItem) {
            return VIEW_TYPE_PRODUCT;
        } else if (item instanceof PackageHeader) {
            return VIEW_TYPE_HEADER;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Rebinds the product with this id and then moves it to the top of its package group; an
     * unknown id changes nothing.
     */
    public void updateCard(ErpId erpId) {
        Pair<Integer, ErpRecord> pair = findProductInList(erpId);
        if (pair != null) {
            notifyItemChanged(pair.first);
            moveItemOnTopInGroup(pair.first);
        }
    }

    /**
     * Inserts a new product so that the grouping holds. On an empty list it adds a header first
     * when the record carries a package record, and notifies one or two inserts from 0. Otherwise
     * an unpackaged product goes to index 0, and a packaged one goes right after the matching
     * header; with no matching header it is placed with a new header at the first header's index,
     * or at the end if there is none.
     */
    public void addProduct(ErpRecord erpRecord) {
        if (adapterItems.isEmpty()) {
            int itemCount = 1;
            Object pack = erpRecord.get("result_package_id");
            if (pack instanceof ErpRecord) {
                ErpRecord packageRecord = (ErpRecord) pack;
                // itemCount also counts the header, so the range notify covers both rows.
                itemCount++;
                adapterItems.add(new PackageHeader(new ErpIdPair(packageRecord)));
            }
            adapterItems.add(new ProductItem(erpRecord));
            notifyItemRangeInserted(0, itemCount);
        } else {
            Object pack = erpRecord.get("result_package_id");
            if (pack instanceof ErpRecord) {
                ErpRecord packageRecord = (ErpRecord) pack;
                int groupingIndex = -1;
                int firstPackageIndex = -1;
                // The scan does not break on a match, so when several headers match, the last one
                // seen sets groupingIndex.
                for (int i = 0; i < adapterItems.size() - 1; i++) {
                    AdapterItem item = adapterItems.get(i);
                    if (item instanceof PackageHeader) {
                        PackageHeader header = (PackageHeader) item;
                        if (firstPackageIndex == -1) {
                            firstPackageIndex = i;
                        }
                        if (eq(header.stockQuantPackage.getKey(), packageRecord.getId())) {
                            groupingIndex = i + 1;
                        }
                    }
                }
                // Example: for [P0, H1, P1] and a product packed in H1's package, groupingIndex is
                // 2 and the list becomes [P0, H1, new, P1].
                if (groupingIndex != -1) {
                    adapterItems.add(groupingIndex, new ProductItem(erpRecord));
                    notifyItemInserted(groupingIndex);
                } else {
                    if (firstPackageIndex == -1) {
                        firstPackageIndex = adapterItems.size();
                    }
                    // The product is added before its header at the same index, so the header ends
                    // up first: with [P0, H1, P1] and an unknown package both land at index 1,
                    // giving [P0, Hnew, new, H1, P1].
                    adapterItems.add(firstPackageIndex, new ProductItem(erpRecord));
                    adapterItems.add(firstPackageIndex, new PackageHeader(new ErpIdPair(packageRecord)));
                    notifyItemRangeInserted(firstPackageIndex, 2);
                }
            } else {
                adapterItems.add(0, new ProductItem(erpRecord));
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Inserts prepared items as they are, without checking the grouping; removeItem returns its
     * start index and removed items in the shape this method takes, so a removal can be put back.
     */
    public void forceAddItems(int index, List<AdapterItem> items) {
        adapterItems.addAll(index, items);
        notifyItemRangeInserted(index, items.size());
    }

    /**
     * Only products can be removed; headers and out-of-range positions give null. A product keeps
     * its header unless it is the only member of its group, that is, it follows a header and is
     * followed by another header or by nothing; then header and product go together. Example: in
     * [H1, P1, H2, P2], removeItem(1) returns (0, [H1, P1]) and removeItem(3) returns (2, [H2,
     * P2]).
     */
    public Pair<Integer, List<AdapterItem>> removeItem(int position) {
        if (position < 0 || position >= adapterItems.size()) return null;
        if (adapterItems.get(position) instanceof ProductItem) {
            if (position == 0 || adapterItems.get(position - 1) instanceof ProductItem
                    || (position + 1 != adapterItems.size() && !(adapterItems.get(position + 1) instanceof PackageHeader))) {
                AdapterItem item = adapterItems.remove(position);
                notifyItemRemoved(position);
                return new Pair<>(position, Collections.singletonList(item));
            } else {
                // Both removals use position - 1: once the header is gone, the product slides into
                // that index.
                AdapterItem headerItem = adapterItems.remove(position - 1);
                AdapterItem bodyItem = adapterItems.remove(position - 1);
                notifyItemRangeRemoved(position - 1, 2);
                return new Pair<>(position - 1, Arrays.asList(headerItem, bodyItem));
            }
        } else {
            return null;
        }
    }

    /**
     * This method and the next three store a value under a fixed key in the record of the first
     * product in the list and do not notify, so the card shows the value on its next bind.
     */
    public void addLocation(StockLocation location) {
        Pair<Integer, ErpRecord> pair = getFirstProductInList();
        if (pair != null) {
            pair.second.put("stock.location", location);
        }
    }

    public void addLot(StockProductionLot lot) {
        Pair<Integer, ErpRecord> pair = getFirstProductInList();
        if (pair != null) {
            pair.second.put(StockProductionLot.getModel(), lot);
        }
    }

    public void addCustomer(Customer customer) {
        Pair<Integer, ErpRecord> pair = getFirstProductInList();
        if (pair != null) {
            pair.second.put("res.partner", customer);
        }
    }

    public void addPackage(StockQuantPackage stockQuantPackage) {
        Pair<Integer, ErpRecord> pair = getFirstProductInList();
        if (pair != null) {
            pair.second.put(StockQuantPackage.getModel(), stockQuantPackage);
        }
    }

    /**
     * Returns the product at index 0, or the product at index 1 when the list opens with a header,
     * paired with its position; null only for an empty list. The second case relies on every
     * header being followed by at least one product.
     */
    private Pair<Integer, ErpRecord> getFirstProductInList() {
        if (adapterItems.isEmpty()) {
            return null;
        } else {
            AdapterItem firstItem = adapterItems.get(0);
            if (firstItem instanceof ProductItem) {
                return new Pair<>(0, ((ProductItem) firstItem).record());
            } else {
                return new Pair<>(1, ((ProductItem) adapterItems.get(1)).record());
            }
        }
    }

    /**
     * Linear search returning the first product whose record id matches, together with its
     * position; null when none does.
     */
    private Pair<Integer, ErpRecord> findProductInList(ErpId productId) {
        for (int i = 0; i < adapterItems.size(); i++) {
            AdapterItem item = adapterItems.get(i);
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                if (eq(productId, productItem.record.getId())) {
                    return new Pair<>(i, productItem.record);
                }
            }
        }
        return null;
    }

    /**
     * Dissolves the package group whose header is at this position: the header is removed and its
     * products lose "result_package_id". If an earlier group exists, the products move up to just
     * before the first header and join the unpackaged ones; if this was the first group, they
     * already sit right after the unpackaged products and stay put. Non-header positions are
     * ignored.
     */
    public void unpack(int position) {
        if (adapterItems.isEmpty() || position < 0 || position >= adapterItems.size()) return;
        if (adapterItems.get(position) instanceof PackageHeader) {
            //Removing Package Header
            adapterItems.remove(position);
            notifyItemRemoved(position);
            //Searching for the first package header in the list
            int previousHeaderIndex = -1;
            // At position 0 there are no unpackaged products and no earlier groups, so no header
            // can precede the freed products.
            if (position != 0) {
                for (int i = 0; i < adapterItems.size() - 1; i++) {
                    AdapterItem anyItem = adapterItems.get(i);
                    if (anyItem instanceof PackageHeader) {
                        previousHeaderIndex = i;
                        break;
                    }
                }
            }
            //Moving unpacked items above the first package group (if it precedes them)
            if (previousHeaderIndex != -1 && previousHeaderIndex < position) {
                // Example: unpack(3) on [P0, H1, P1, H2, P2, P3] removes H2, finds H1 at 1, then
                // moves P2 to 1 and P3 to 2, giving [P0, P2, P3, H1, P1].
                for (int i = position; i < adapterItems.size(); i++) {
                    AdapterItem productItem = adapterItems.get(i);
                    if (productItem instanceof ProductItem) {
                        ((ProductItem) productItem).record().remove("result_package_id");
                        // Removing at i and inserting at a lower index leaves the next product at
                        // i + 1, so the loop's own increment reaches it; previousHeaderIndex
                        // advances to keep the moved products in their order.
                        AdapterItem moveItem = adapterItems.remove(i);
                        adapterItems.add(previousHeaderIndex, moveItem);
                        notifyItemMoved(i, previousHeaderIndex);
                        previousHeaderIndex++;
                    } else {
                        break;
                    }
                }
            } else {
                // The loop stops at the next header, which marks the end of the freed group.
                for (int i = position; i < adapterItems.size(); i++) {
                    AdapterItem productItem = adapterItems.get(i);
                    if (productItem instanceof ProductItem) {
                        ((ProductItem) productItem).record().remove("result_package_id");
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Packs all leading unpackaged products into the given package: a header goes to index 0 and
     * each product up to the first header gets "result_package_id" set. If a group for the same
     * package exists further down, it is merged into the new one. Does nothing unless the list
     * starts with a product.
     */
    public void addDestinationPackage(StockQuantPackage stockQuantPackage) {
        if (adapterItems.isEmpty() || !(adapterItems.get(0) instanceof ProductItem)) return;
        adapterItems.add(0, new PackageHeader(new ErpIdPair(stockQuantPackage)));
        notifyItemInserted(0);
        int firstPIndex = 0;
        for (int i = 1; i < adapterItems.size(); i++) {
            AdapterItem item = adapterItems.get(i);
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                productItem.record().put("result_package_id", stockQuantPackage);
            } else {
                break;
            }
            firstPIndex = i;
        }
        // firstPIndex now points just past the newly packed products, where the first older group
        // begins.
        firstPIndex += 1;
        //looking for an existing group of the same package
        int groupPackageIndex = -1;
        int groupEndIndex;
        for (groupEndIndex = firstPIndex; groupEndIndex < adapterItems.size(); groupEndIndex++) {
            AdapterItem item = adapterItems.get(groupEndIndex);
            if (item instanceof PackageHeader) {
                PackageHeader header = (PackageHeader) item;
                if (eq(header.stockQuantPackage.getKey(), stockQuantPackage.getId()) && groupPackageIndex == -1) {
                    groupPackageIndex = groupEndIndex;
                } else if (groupPackageIndex != -1) {
                    break;
                }
            }
        }
        // When the matching group directly follows the new one, dropping its header is enough for
        // its products to join the new group.
        if (firstPIndex == groupPackageIndex) {
            //Group follows directly - removing its header
            adapterItems.remove(groupPackageIndex);
            notifyItemRemoved(firstPIndex);
        } else if (groupPackageIndex > 0) {
            //Merging existing package group with new destination one
            // removing old header
            adapterItems.remove(groupPackageIndex);
            notifyItemRemoved(groupPackageIndex);
            // With the old header removed, its products occupy groupPackageIndex to groupEndIndex
            // - 2, and each moves to the end of the new group; as in unpack, the next product
            // lands at i + 1. Example: [Knew, P0, P1, HA, PA, Kold, PK1, PK2] with firstPIndex 3,
            // match 5 and end 8 becomes [Knew, P0, P1, PK1, PK2, HA, PA].
            for (int i = groupPackageIndex; i < groupEndIndex - 1; i++) {
                AdapterItem item = adapterItems.remove(i);
                adapterItems.add(firstPIndex, item);
                notifyItemMoved(i, firstPIndex);
                firstPIndex++;
            }
        }
    }

    /**
     * Stores the stock figures on the first product and always rebinds it. The moved quantity is
     * overwritten with the available quantity only when asked to and when the record already has a
     * location.
     */
    public void setAvailableQuantity(float available_quantity, float quantlity_on_hand, boolean shouldUpdateQuantity) {
        Pair<Integer, ErpRecord> pair = getFirstProductInList();
        if (pair != null) {
            pair.second.put("available_quantity", available_quantity);
            pair.second.put(StockQuantity.getQuantityField(), quantlity_on_hand);

            if (shouldUpdateQuantity && pair.second.get("stock.location") != null) {
                pair.second.put(FIELD_PRODUCT_QUANTITY, available_quantity);
                notifyItemChanged(pair.first);
            } else {
                notifyItemChanged(pair.first);
            }
        }
    }

    /**
     * Sets the quantity of the first product with this id and returns its record, or null; unlike
     * updateQty it neither rebinds nor reorders.
     */
    public ErpRecord setQuantity(ErpId productId, float quantity) {
        for (AdapterItem item : adapterItems) {
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                if (eq(productItem.record.getId(), productId)) {
                    productItem.record.put(FIELD_PRODUCT_QUANTITY, quantity);
                    return productItem.record;
                }
            }
        }
        return null;
    }

    /**
     * Reads the stored Float quantity; returns 0 when no product has this id.
     */
    public float getQty(ErpId productId) {
        for (AdapterItem item : adapterItems) {
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                if (eq(productItem.record.getId(), productId)) {
                    return (float) productItem.record.get(FIELD_PRODUCT_QUANTITY);
                }
            }
        }
        return 0;
    }

    /**
     * Stores both the numeric and the text quantity, rebinds the card and moves it to the top of
     * its group; returns the record, or null for an unknown id.
     */
    public ErpRecord updateQty(ErpId productId, float qty, String qtyInStringFormat) {
        Pair<Integer, ErpRecord> pair = findProductInList(productId);
        if (pair != null) {
            pair.second.put(FIELD_PRODUCT_QUANTITY, qty);
            pair.second.put(FIELD_PRODUCT_QUANTITY_STRING, qtyInStringFormat);
            notifyItemChanged(pair.first);
            moveItemOnTopInGroup(pair.first);

            return pair.second;
        }

        return null;
    }

    /**
     * Adds exactly 1 to the stored quantity, then rebinds and moves the card as updateQty does.
     */
    public ErpRecord incrementQty(ErpId productId) {
        Pair<Integer, ErpRecord> pair = findProductInList(productId);
        if (pair != null) {
            float qty = (float) pair.second.get(FIELD_PRODUCT_QUANTITY);
            qty++;
            pair.second.put(FIELD_PRODUCT_QUANTITY, qty);
            notifyItemChanged(pair.first);
            moveItemOnTopInGroup(pair.first);

            return pair.second;
        }

        return null;
    }

    public ErpRecord incrementQty(ErpId productId, float increment) {
        Pair<Integer, ErpRecord> pair = findProductInList(productId);
        if (pair != null) {
            float qty = (float) pair.second.get(FIELD_PRODUCT_QUANTITY);
            // Sums are kept to three decimals, rounded HALF_UP: a stored 2.5 plus 0.3333 is saved
            // as 2.833.
            float resultQuantity = BigDecimal.valueOf(qty+increment).setScale(3, RoundingMode.HALF_UP).floatValue();
            pair.second.put(FIELD_PRODUCT_QUANTITY, resultQuantity);
            notifyItemChanged(pair.first);
            moveItemOnTopInGroup(pair.first);

            return pair.second;
        }

        return null;
    }

    /**
     * Adds to the quantity of the first product whose lot record, wrapped as a StockProductionLot,
     * matches the given lot by eq, then rebinds and moves the card. Unlike incrementQty with an
     * amount, the sum is not rounded. Returns null when no product has that lot.
     */
    public ErpRecord incrementQtyByLot(StockProductionLot lot, float incrementAmount) {
        for (int i = 0; i < adapterItems.size(); i++) {
            AdapterItem item = adapterItems.get(i);
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                Object lotObject = productItem.record.get(StockProductionLot.getModel());
                if (lotObject instanceof ErpRecord) {
                    ErpRecord record = (ErpRecord) lotObject;
                    StockProductionLot existedLot = new StockProductionLot(record);
                    if (eq(existedLot, lot)) {
                        float qty = (float) productItem.record.get(FIELD_PRODUCT_QUANTITY) + incrementAmount;
                        productItem.record.put(FIELD_PRODUCT_QUANTITY, qty);
                        notifyItemChanged(i);
                        moveItemOnTopInGroup(i);
                        return productItem.record;
                    }
                }
            }
        }
        return null;
    }

    // Moves the product to the top of its package group (or of the list), creating the group header if missing
    private void moveItemOnTopInGroup(int adapterPosition) {
        // Out-of-range positions and headers are ignored.
        if (adapterPosition < adapterItems.size()) {
            AdapterItem item = adapterItems.get(adapterPosition);
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                // An unpackaged product targets index 0, the very top of the list.
                int indexToInsert = 0;
                Object pack = productItem.record.get("result_package_id");
                if (pack instanceof ErpRecord) {
                    ErpRecord packageRecord = (ErpRecord) pack;
                    int groupingIndex = -1;
                    int firstPackageIndex = -1;
                    // Unlike the scan in addProduct, this one breaks at the first matching header,
                    // so the target is the slot right after that header.
                    for (int i = 0; i < adapterItems.size() - 1; i++) {
                        AdapterItem packagedItem = adapterItems.get(i);
                        if (packagedItem instanceof PackageHeader) {
                            PackageHeader header = (PackageHeader) packagedItem;
                            if (firstPackageIndex == -1) {
                                firstPackageIndex = i;
                            }
                            if (eq(header.stockQuantPackage.getKey(), packageRecord.getId())) {
                                groupingIndex = i + 1;
                                break;
                            }
                        }
                    }
                    if (groupingIndex != -1) {
                        indexToInsert = groupingIndex;
                    } else {
                        if (firstPackageIndex == -1) {
                            // With no group in the list, the new group is appended after the
                            // unpackaged products.
                            firstPackageIndex = adapterItems.size();
                        }
                        indexToInsert = firstPackageIndex;
                        adapterItems.add(indexToInsert, new PackageHeader(new ErpIdPair(packageRecord)));
                        notifyItemInserted(indexToInsert);

                        // The new header is always inserted at a header's index or at the end of
                        // the list, so the product shifts only if it lay after the insertion point.
                        if (adapterPosition >= indexToInsert) {
                            adapterPosition++;
                        }
                        indexToInsert++;
                    }
                }
                // Example with a new group: for [P0, HA, PX] with PX packed in an unseen package K
                // and position 2, HK is inserted at 1, the product shifts to 3 and the target is
                // 2; the move gives [P0, HK, PX, HA], and HA, now last, is dropped below.
                if (indexToInsert != adapterPosition) {
                    item = adapterItems.remove(adapterPosition);
                    // Removing the product first shifts every later index down by one, so a target
                    // below it is lowered to land in the intended slot.
                    if (indexToInsert > adapterPosition) {
                        indexToInsert--;
                    }
                    adapterItems.add(indexToInsert, item);
                    notifyItemMoved(adapterPosition, indexToInsert);

                    // The former predecessor of the product now sits in the slot it left, or just
                    // above that slot after a downward move. If that is a
                    // header followed by another header, or by nothing, the group has been
                    // emptied, so the header is dropped.
                    int previousIndex = indexToInsert < adapterPosition ? adapterPosition : adapterPosition - 1;
                    // previousIndex is -1 when a product moved down from index 0, which leaves
                    // nothing to check.
                    AdapterItem previousItem = previousIndex >= 0 ? adapterItems.get(previousIndex) : null;
                    if (previousItem instanceof PackageHeader && (previousIndex == adapterItems.size() - 1 || adapterItems.get(previousIndex + 1) instanceof PackageHeader)) {
                        adapterItems.remove(previousIndex);
                        notifyItemRemoved(previousIndex);
                    }
                }
            }
        }
    }

    /**
     * Moves the product to the top of its group and returns true; returns false for an unknown id
     * or for a product already at index 0, in which case nothing moves.
     */
    public boolean moveItemOnTop(ErpId productId) {
        Pair<Integer, ErpRecord> pair = findProductInList(productId);
        if (pair != null) {
            if (pair.first > 0) {
                moveItemOnTopInGroup(pair.first);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets or clears the error flag and rebinds; bind clears a true flag again when isCardCorrect
     * passes, so the highlight lasts only while the record is incomplete or over its available
     * quantity.
     */
    public void highlightIncorrectCard(ErpId erpId, boolean highlightCard) {
        Pair<Integer, ErpRecord> pair = findProductInList(erpId);
        if (pair != null) {
            pair.second.put(INCORRECT_RECORD_FLAG, highlightCard);
            notifyItemChanged(pair.first);
        }
    }

    /**
     * The old size is read before clearing because the range notify needs the count removed.
     */
    public void clearList() {
        int size = adapterItems.size();
        adapterItems.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        return adapterItems.size();
    }

    /**
     * Counts only products, not headers, so the result can be below getItemCount.
     */
    public int getRecordsCount() {
        int count = 0;
        for (AdapterItem adapterItem : adapterItems) {
            if (adapterItem instanceof ProductItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the product records in list order, unpackaged first and then group by group; the
     * records are the adapter's own, so edits to them show on the next bind.
     */
    public ArrayList<ErpRecord> getRecords() {
        ArrayList<ErpRecord> records = new ArrayList<>();
        for (AdapterItem adapterItem : adapterItems) {
            if (adapterItem instanceof ProductItem) {
                records.add(((ProductItem) adapterItem).record());
            }
        }
        return records;
    }

    /**
     * Null for an empty list; otherwise this is the record that addLocation and the other add
     * methods write to.
     */
    public ErpRecord getFirstProduct() {
        Pair<Integer, ErpRecord> firstProductInList = getFirstProductInList();
        if (firstProductInList != null) {
            return getFirstProductInList().second;
        } else {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Callbacks to the caller: a tap or delete on a card passes the action name, record and
     * position, and the header's unpack button passes the header's position.
     */
    public interface ClickListener {
        void onClickAction(String action, ErpRecord record, int index);

        boolean isAllowMoveMore();

        void onUnpack(int adapterPosition);
    }

    /**
     * Base holder that binds one item type; items are not swipeable unless a subclass says
     * otherwise, which keeps package headers from being swiped.
     */
    public abstract static class ViewHolder<T extends AdapterItem> extends RecyclerItemTouchHelper.SwipeViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(T recordTag);

        @Override
        public boolean isSwipeable() {
            return false;
        }
    }

    /**
     * Card for one product that shows name, location, lot, source package, owner and quantities
     * from its record, and forwards tap, delete and swipe to the listeners.
     */
    public class ProductViewHolder extends ViewHolder<ProductItem> implements View.OnClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

        private final TextView mProductName;
        private final TextView mLot;
        private final TextView mLocation;
        private final TextView mOwner;
        private final TextView mPackage;
        private final TextView qty;

        private final TextView locationLabel;
        private final TextView lotSerialLabel;
        private final TextView packageLabel;
        private final TextView ownerLabel;

        private final View separator;
        private final LinearLayout errorBackground;

        private final TextView quantityValue;
        private final TextView quantityLabel;

        public ProductViewHolder(View view) {
            super(view);
            mProductName = view.findViewById(R.id.product_name);
            mLocation = view.findViewById(R.id.location_name);
            locationLabel = view.findViewById(R.id.tv_location_title);
            separator = view.findViewById(R.id.separator);
            mLot = view.findViewById(R.id.lot_sn_name);
            lotSerialLabel = view.findViewById(R.id.tv_lot_title);
            mOwner = view.findViewById(R.id.owner_name);
            ownerLabel = view.findViewById(R.id.tv_owner_title);
            mPackage = view.findViewById(R.id.package_name);
            packageLabel = view.findViewById(R.id.tv_package_title);
            qty = view.findViewById(R.id.qty);
            errorBackground = view.findViewById(R.id.background_view);
            quantityValue = view.findViewById(R.id.quantity_value);
            quantityLabel = view.findViewById(R.id.tv_quantity_title);

            // The delete button resolves the current position at click time and only passes the
            // request on; removing the row is left to the listener.
            TextView btnActionDelete = view.findViewById(R.id.btn_action_delete);
            btnActionDelete.setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < adapterItems.size()) {
                    AdapterItem adapterItem = adapterItems.get(adapterPosition);
                    if (adapterItem instanceof ProductItem) {
                        ProductItem productItem = (ProductItem) adapterItem;
                        mListener.onClickAction(MultiProductInternalTransfersAdapter.ACTION_DELETE_ITEM, productItem.record(), adapterPosition);
                    }
                }
            });

            view.setOnClickListener(this);
        }

        /**
         * Product cards can be swiped only while isClickable is true.
         */
        @Override
        public boolean isSwipeable() {
            return isClickable;
        }

        /**
         * Fills each row from the record and then checks completeness; when the card is correct,
         * bind writes a false INCORRECT_RECORD_FLAG back into the record, so binding changes the
         * data.
         */
        void bind(ProductItem adapterItem) {
            ErpRecord pRecord = adapterItem.record();
            ProductVariant pv = new ProductVariant(pRecord);
            if (!isEmpty(pRecord.getDisplayName())) {
                mProductName.setText(pRecord.getDisplayName());
                mProductName.setVisibility(View.VISIBLE);
            } else {
                mProductName.setVisibility(View.GONE);
            }

            setLocationData(pRecord);
            // Lot rows appear only for products with tracking; for others both label and value are
            // hidden.
            if (pv.isProductTracking()) {
                setLotData(pRecord);
            } else {
                mLot.setText("");
                mLot.setVisibility(View.GONE);
                lotSerialLabel.setVisibility(View.GONE);
            }

            setSourcePackageFieldData(pRecord);
            setOwnerFieldData(pRecord);

            // INVISIBLE rather than GONE keeps the separator's space when there is no name.
            separator.setVisibility(mProductName.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);

            setAvailableQTY(pRecord);

            if (isCardCorrect(pRecord)) {
                pRecord.put(INCORRECT_RECORD_FLAG, false);
            }

            setErrorBackground(pRecord);
        }

        /**
         * The background shows only for a stored true flag; a missing key or false hides it.
         */
        private void setErrorBackground(ErpRecord pRecord) {
            if (pRecord.contains(INCORRECT_RECORD_FLAG)) {
                errorBackground.setVisibility(pRecord.get(INCORRECT_RECORD_FLAG).equals(true) ? View.VISIBLE : View.GONE);
            } else {
                errorBackground.setVisibility(View.GONE);
            }
        }

        /**
         * A card is correct when it has a location, a lot if the product is tracked, and a
         * quantity within what is available.
         */
        private boolean isCardCorrect(ErpRecord pRecord) {
            ProductVariant pv = new ProductVariant(pRecord);
            if (pv.isProductTracking()) {
                return pRecord.get("stock.location") != null &&
                        pRecord.get(StockProductionLot.getModel()) != null &&
                        isEnoughQuantity(pRecord);
            } else {
                return pRecord.get("stock.location") != null &&
                        isEnoughQuantity(pRecord);
            }
        }

        /**
         * Requires an available quantity above zero and a moved quantity not above it. Example:
         * available 5 with quantity 5 passes, quantity 5.5 fails, and available 0 fails whatever
         * the quantity.
         */
        private boolean isEnoughQuantity(ErpRecord pRecord) {
            return pRecord.get(FIELD_PRODUCT_QUANTITY) != null &&
                    pRecord.get("available_quantity") != null &&
                    ((float) pRecord.get("available_quantity")) > 0 &&
                    (float) pRecord.get(FIELD_PRODUCT_QUANTITY) <= (float) pRecord.get("available_quantity");
        }

        /**
         * Missing numbers default to 0. The moved quantity and unit always show, while the
         * available and on-hand line appears only once a location is set.
         */
        private void setAvailableQTY(ErpRecord record) {
            float availableQty = 0, onHandQty = 0;

            float productQty = 0;

            if (record.contains("available_quantity")) {
                availableQty = (float) record.get("available_quantity");
            }

            if (record.contains(StockQuantity.getQuantityField())) {
                onHandQty = (float) record.get(StockQuantity.getQuantityField());
            }

            if (record.contains(FIELD_PRODUCT_QUANTITY)) {
                productQty = (float) record.get(FIELD_PRODUCT_QUANTITY);
            }

            String unitName = "";
            if (record.get(UnitOfMeasure.getModel()) != null) {
                UnitOfMeasure uom = new UnitOfMeasure((ErpRecord) record.get(UnitOfMeasure.getModel()));
                unitName = uom.getDisplayName();
            }

            // With no unit record the text ends in a trailing space, for example "3 ".
            String quantityText = getStringBeautyFormat(productQty) + " " + unitName;

            if (record.get("stock.location") != null) {
                quantityLabel.setVisibility(View.VISIBLE);
                quantityValue.setVisibility(View.VISIBLE);
                quantityValue.setText(getContext().getString(R.string.SO_PO_available_on_hand_quantity_format_enter, getStringBeautyFormat(availableQty), getStringBeautyFormat(onHandQty)));
            } else {
                quantityLabel.setVisibility(View.GONE);
                quantityValue.setVisibility(View.GONE);
            }

            qty.setText(quantityText);
            qty.setVisibility(View.VISIBLE);
        }

        /**
         * Whole numbers print without decimals and others with two, in the default locale: 3.0
         * gives "3", 2.5 gives "2.50" and 0.125 gives "0.13".
         */
        private String getStringBeautyFormat(float number) {
            return number % 1 == 0 ? String.format("%.0f", number) : String.format("%.2f", number);
        }

        /**
         * The location row is always visible; it shows either the chosen location or the scan
         * prompt, sized the same way as the lot, package and owner rows.
         */
        private void setLocationData(ErpRecord pRecord) {
            mLocation.setVisibility(View.VISIBLE);
            locationLabel.setVisibility(View.VISIBLE);

            if (pRecord.contains("stock.location") && pRecord.get("stock.location") != null) {
                StockLocation stockLocation = new StockLocation((ErpRecord) pRecord.get("stock.location"));
                mLocation.setText(stockLocation.getDisplayName());
                mLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //selected
            } else {
                mLocation.setText(getContext().getString(R.string.title_scan_location));
                mLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //un - selected
            }
        }

        private void setLotData(ErpRecord pRecord) {
            mLot.setVisibility(View.VISIBLE);
            lotSerialLabel.setVisibility(View.VISIBLE);

            if (pRecord.contains(StockProductionLot.getModel()) && pRecord.get(StockProductionLot.getModel()) != null) {
                StockProductionLot productionLot = new StockProductionLot((ErpRecord) pRecord.get(StockProductionLot.getModel()));
                // With a life date, the lot name gets a second line showing that date, formatted
                // in the session's time zone.
                if (productionLot.getLifeDate() != null) {
                    String endOfLifeString = productionLot.getDisplayName();

                    Date lifeDate = productionLot.getLifeDate();
                    // The label resource depends on whether ErpService reports V14.
                    int lifeDateFormatRes = ErpService.getInstance().isV14() ? R.string.best_before_format : R.string.end_of_life_format;

                    endOfLifeString += "\n" + getContext().getString(lifeDateFormatRes,
                            applyDateTimeTranslation(context, lifeDate, ErpFieldType.DATE, ErpService.getInstance().getSession().getTimeZone()));

                    mLot.setText(endOfLifeString);
                } else {
                    mLot.setText(productionLot.getDisplayName());
                }

                mLot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //selected
            } else {
                mLot.setText(getContext().getString(R.string.scan_lot_or_serial));
                mLot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //un - selected
            }
        }

        /**
         * Reads the source package under the StockQuantPackage model key, which addPackage writes;
         * this is separate from "result_package_id", which drives the grouping headers.
         */
        private void setSourcePackageFieldData(ErpRecord pRecord) {

            mPackage.setVisibility(settings.isPackageEnabled() ? View.VISIBLE : View.GONE);
            packageLabel.setVisibility(settings.isPackageEnabled() ? View.VISIBLE : View.GONE);

            //check if package exists
            if (pRecord.contains(StockQuantPackage.getModel()) && pRecord.get(StockQuantPackage.getModel()) != null) {
                ErpRecord record = (ErpRecord) pRecord.get(StockQuantPackage.getModel());
                mPackage.setText(record.getDisplayName());
                mPackage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //selected
            } else {
                mPackage.setText(getContext().getString(R.string.scan_package));
                mPackage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //unselected
            }
        }

        /**
         * The owner comes from the "res.partner" key that addCustomer writes, and its rows follow
         * the owner flag in settings.
         */
        private void setOwnerFieldData(ErpRecord pRecord) {

            mOwner.setVisibility(settings.isOwnerEnabled() ? View.VISIBLE : View.GONE);
            ownerLabel.setVisibility(settings.isOwnerEnabled() ? View.VISIBLE : View.GONE);

            //check if owner exists
            if (pRecord.contains("res.partner") && pRecord.get("res.partner") != null) {
                ErpRecord record = (ErpRecord) pRecord.get("res.partner");
                mOwner.setText(record.getDisplayName());
                mOwner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); //selected
            } else {
                mOwner.setText(getContext().getString(R.string.scan_owner));
                mOwner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); //unselected
            }
        }

        /**
         * Taps pass only while isClickable is true and the holder still has a position; -1 is
         * RecyclerView.NO_POSITION, as for a holder whose item was just removed.
         */
        @Override
        public void onClick(View v) {
            if (isClickable) {
                int adapterPosition = getBindingAdapterPosition();
                if (adapterPosition == -1) return;
                if (adapterPosition >= adapterItems.size()) return;
                AdapterItem adapterItem = adapterItems.get(adapterPosition);
                if (adapterItem instanceof ProductItem) {
                    ProductItem productItem = (ProductItem) adapterItem;
                    mListener.onClickAction(MultiProductInternalTransfersAdapter.ACTION_ON_ITEM, productItem.record(), getBindingAdapterPosition());
                }
            }
        }

        /**
         * The incoming direction and position are ignored: the adapter-level listener is called
         * with direction 1 and the holder's current position.
         */
        @Override
        public void onSwiped(int direction, int adapterPosition) {
            if (isClickable) {
                swipeToDeleteListener.onSwiped(1, getBindingAdapterPosition());
            }
        }
    }

    /**
     * Header row showing the package name, with an unpack button that reports its position to
     * ClickListener.onUnpack; the list is not changed here.
     */
    public class HeaderViewHolder extends ViewHolder<PackageHeader> {

        private final TextView packageTitle;
        private final TextView btnUnpack;

        public HeaderViewHolder(View view) {
            super(view);
            packageTitle = view.findViewById(R.id.package_title);
            btnUnpack = view.findViewById(R.id.btn_unpack);
            btnUnpack.setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < adapterItems.size()) {
                    AdapterItem packageHeader = adapterItems.get(adapterPosition);
                    if (packageHeader instanceof PackageHeader) {
                        mListener.onUnpack(adapterPosition);
                    }
                }
            });
        }

        /**
         * The title is the display value of the id pair built from the package record.
         */
        void bind(PackageHeader adapterItem) {
            packageTitle.setText(adapterItem.stockQuantPackage.getValue());
        }
    }

    /**
     * Items are records, so equality compares the wrapped product record or package pair.
     */
    public interface AdapterItem {

        record ProductItem(ErpRecord record) implements AdapterItem {
        }

        record PackageHeader(ErpIdPair stockQuantPackage) implements AdapterItem {
        }
    }
}
