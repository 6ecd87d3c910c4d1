package com.bririzo.merp.ui.warehouse.presenters;

import static com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig.getLocationTypeForSearchQuants;
import static com.bririzo.merp.util.ValueHelper.isEmpty;
import static java.util.Arrays.asList;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InternalTransferPresenter {

    private final InternalTransferRepository mRepository;
    private final InternalTransferView mView;
    private InternalTransferSettings mSettings;

    private ProductVariant mProductData;

    private StockLocation mSourceLocation;
    private StockLocation mDestinationLocation;

    private boolean destinationLocationFromDestinationPackage = false;

    private StockProductionLot mLot;
    private StockQuantPackage mSrcPackage;
    private StockQuantPackage mDestContainer;
    private StockQuantPackage mDestPackage;
    private Customer mCustomer;
    private String logNote;
    private ErpIdPair intTypeId;
    private Warehouse mWarehouse;
    private final Map<ErpId, StockQuantPackage> mPendingDestContainers = new LinkedHashMap<>();
    private ErpId mPackageInDestContainer;
    private List<StockQuantity> resultQuant = new ArrayList<>();
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    private float allAvailableQuants = 0;

    private Set<ErpId> initialProductIds;
    private Runnable productApplyHandler = null;

    private boolean processsedQuantsForOneLocation(List<StockQuantity> quantList, boolean isStrict) {
        // Only in strict mode with auto-filled source and no source location or package chosen,
        // quants with an owner or a package are dropped. Otherwise the list is used as given.
        quantList = isStrict && mSettings.isAutoFillSrcLocation() &&
                mSourceLocation == null && mSrcPackage == null ?
                Stream.of(quantList)
                .filter(quantity -> isEmpty(quantity.getOwner())
                        && isEmpty(quantity.getPackage())).toList() : quantList;
        resultQuant = new ArrayList<>();
        resultQuant.addAll(quantList);
        if (mSettings.isLotForLocation() && mLot == null) {
            // This is the same list object as resultQuant, not a copy. It is only replaced when
            // lots are tracked per location and no lot is chosen.
            quantsForOneLocation = resultQuant;
        }
        boolean isSomeQtyIsNegative = false;
        // An owner is adopted only when every quant has the same one. Otherwise any earlier
        // mCustomer stays.
        ErpIdPair oneOwner = getOneCustomer(quantList);
        if (oneOwner != null) {
            mCustomer = new Customer(oneOwner);
        }
        for (StockQuantity stockQuantity : quantList) {
            if (stockQuantity.getQuantity() < 0) {
                isSomeQtyIsNegative = true;
                mView.showWrongToast(mView.getFormatString(
                        R.string.negative_quants_internal_transfers,
                        mSourceLocation.getDisplayName(), mProductData.getDisplayName()));
                break;
            }
        }

        float avail = 0;
        float res = 0;

        // This is the total over every quant regardless of owner or package. Below, it tells
        // "nothing on hand" apart from "all reserved".
        allAvailableQuants = calculateAllQtyForLocation(quantList);
        if (!isEmpty(quantList)) {
            // Available and reserved quantities are measured only for the first quant's location
            // and package, filtered by mCustomer.
            avail = calculateAvailableQty(quantList, quantList.get(0).getLocation(),
                    mCustomer, quantList.get(0).getPackage());
            res = calculateReservedQty(quantList, quantList.get(0).getLocation(),
                    mCustomer, new StockProductionLot(quantList.get(0).getLot()), quantList.get(0).getPackage());
            // A non-positive availability makes the method return false, even when moving more
            // than is available is allowed.
            if (avail <= 0) {
                isSomeQtyIsNegative = true;
                if (isAllowMoveMore()) {
                    if (mCustomer == null) {
                        mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, quantList.get(0).getProduct().getValue()));
                    } else {
                        mView.showWrongToast(mView.getFormatString(R.string.no_quants_product_owner,
                                quantList.get(0).getProduct().getValue(), mCustomer.getName()));
                        // If the owner has nothing free, the owner is dropped and both figures are
                        // recomputed with owner and package null.
                        mCustomer = null;
                        avail = calculateAvailableQty(quantList, quantList.get(0).getLocation(), mCustomer, null);
                        res = calculateReservedQty(quantList, quantList.get(0).getLocation(),
                                mCustomer, new StockProductionLot(quantList.get(0).getLot()), null);
                    }
                } else {
                    if (allAvailableQuants <= 0) {
                        mView.showWrongToast(R.string.warning_product_missing_in_location);
                    } else {
                        mView.showWrongToast(R.string.warning_product_reserved_by_another_operation);
                    }
                }
            }
        }

        mProductData.setAvailableQty(avail);
        mProductData.setReservedQty(res);

        // The handler runs after the new quantities are stored and before the item count is
        // auto-filled.
        if (productApplyHandler != null) {
            productApplyHandler.run();
        }
        if (mProductData != null && mSourceLocation != null &&
                mSettings.isAutofillItemQuantity()) {
            setItemsCount(avail);
        }
        updateScreenData();
        // Returns false when a negative quant was seen or nothing was available.
        return !isSomeQtyIsNegative;
    }

    private void loadInitialQuantsForLocation() {
        List<Object> domain = asList(
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                OEDomain.eq("location_id", mSourceLocation.getId()),
                getLocationTypeForSearchQuants());
        mRepository.loadQuants(domain, result -> {
            List<ErpIdPair> productList = new ArrayList<>(result.size());
            for (StockQuantity quantity : result) {
                ErpIdPair product = quantity.getProduct();
                if (isEmpty(product)) {
                    continue;
                }
                // Quants with zero or negative quantity are not offered as initial items.
                if (quantity.getQuantity() <= 0) {
                    continue;
                }
                // The set is created on the first positive product and kept in the field. add()
                // rejects duplicates, so each product is listed once, also across loads.
                if (initialProductIds == null) {
                    initialProductIds = new HashSet<>(result.size());
                }
                if (initialProductIds.add(product.getKey())) {
                    productList.add(product);
                }
            }
            mView.setInitialItemsForProduct(productList);
        }, () -> {});
    }

    private float calculateAvailableQty(List<StockQuantity> quantList, final ErpIdPair srcLoc, final Customer owner, final ErpIdPair pack) {
        float avail = 0;
        for (StockQuantity quantity : quantList) {
            if (ValueHelper.eq(srcLoc, quantity.getLocation()) && ValueHelper.eq(quantity.getOwner(), owner) && ValueHelper.eq(quantity.getPackage(), pack)) {
                // On v11 and higher, free stock is quantity minus reserved, so 10 with 3 reserved
                // gives 7. Older servers count a quant in full only when it has no reservation.
                if (isV11andHigher()) {
                    avail += quantity.getQuantity() - quantity.getReservedQuantity();
                } else {
                    if (quantity.getReservationId() == null) {
                        avail += quantity.getQuantity();
                    }
                }
            }
        }
        return avail;
    }

    /**
     * Same as the overload above, but the lot must also match. The other overload ignores lots.
     */
    private float calculateAvailableQty(List<StockQuantity> quantList, final ErpIdPair srcLoc, final Customer owner, final ErpIdPair pack, final StockProductionLot lot) {
        float avail = 0;
        for (StockQuantity quantity : quantList) {
            if (ValueHelper.eq(srcLoc, quantity.getLocation())
                    && ValueHelper.eq(quantity.getOwner(), owner)
                    && ValueHelper.eq(quantity.getPackage(), pack)
                    && ValueHelper.eq(quantity.getLot(), lot)) {
                if (isV11andHigher()) {
                    avail += quantity.getQuantity() - quantity.getReservedQuantity();
                } else {
                    if (quantity.getReservationId() == null) {
                        avail += quantity.getQuantity();
                    }
                }
            }
        }
        return avail;
    }

    private float calculateReservedQty(List<StockQuantity> quantList, final ErpIdPair srcLoc, final Customer owner, final StockProductionLot lot, final ErpIdPair pack) {
        float res = 0;
        for (StockQuantity quantity : quantList) {
            if (ValueHelper.eq(srcLoc, quantity.getLocation()) && ValueHelper.eq(quantity.getOwner(), owner) && ValueHelper.eq(quantity.getPackage(), pack) && ValueHelper.eq(quantity.getLot(), lot)) {
                // On v11 and higher, the reserved field is used. Older servers count quantity
                // minus available for reserved quants, so 10 with 4 available gives 6.
                if (ErpService.getInstance().isV11AndHigher()) {
                    res += quantity.getReservedQuantity();
                } else {
                    if (quantity.getReservationId() != null) {
                        res += quantity.getQuantity() - quantity.getAvailableQty();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Adds one label and one quant at the same position. labels and quants are parallel lists, and
     * the dialog index relies on that. It also stores the matching on-hand total on the quant.
     */
    private void collectQuant(List<StockQuantity> quantList, List<StockQuantity> quants, List<String> labels, final StockQuantity quantity) {
        float availableQty = calculateAvailableQty(quantList, quantity.getLocation(), quantity.getOwner() != null ?
                        new Customer(quantity.getOwner()) : null, quantity.getPackage(),
                quantity.getLot() != null ? new StockProductionLot(quantity.getLot()) : null);
        float allQuantForLocation = calculateAllQty(quantList, quantity.getLocation(), quantity.getOwner(), quantity.getPackage(), quantity.getLot());
        quantity.setAllQuantForLocation(allQuantForLocation);
        String s = mView.getFormatString(R.string.qty_on_hand_available
                , quantity.getLocation().getValue(), String.valueOf(availableQty), String.valueOf(allQuantForLocation));
        if (!isEmpty(quantity.getPackage()) && !isEmpty(quantity.getPackage().getValue())) {
            s += "\n" + mView.getFormatString(R.string.package_format, quantity.getPackage().getValue());
        }

        if (!isEmpty(quantity.getOwner()) && !isEmpty(quantity.getOwner().getValue())) {
            s += "\n" + mView.getFormatString(R.string.owner_format
                    , quantity.getOwner().getValue());
        }

        if (!isEmpty(quantity.getLot()) && !isEmpty(quantity.getLot().getValue())) {
            s += "\n" + mView.getFormatString(R.string.lot_format
                    , quantity.getLot().getValue());
        }
        labels.add(s);
        quants.add(quantity);
    }

    private void collectQuantPutaway(List<StockQuantity> quantList, List<StockPutawayRule> putawayRules
            , List<StockQuantity> quants, List<String> labels, final StockQuantity quantity) {
        // Lot-tracked quants show their own figures. Others are summed over all quants with the
        // same location, owner, package and lot.
        float allQtyForLocation = quantity.isLotTracking()
                ? quantity.getQuantity() : calculateAllQty(quantList, quantity.getLocation(), quantity.getOwner(), quantity.getPackage(), quantity.getLot());
        float availableQty = quantity.isLotTracking()
                ? quantity.getAvailableQty() : calculateAvailableQty(quantList, quantity.getLocation(), quantity.getOwner() != null ?
                        new Customer(quantity.getOwner()) : null,
                quantity.getPackage(),
                quantity.getLot() != null ? new StockProductionLot(quantity.getLot()) : null);

        quantity.setAllQuantForLocation(allQtyForLocation);

        String s;
        // The putaway wording is used when any rule's out location equals this quant's location.
        if (!isEmpty(putawayRules) &&
                putawayRules.stream()
                .anyMatch(rule -> isRuleForLocation(quantity, rule))) {
            s = mView.getFormatString(R.string.qty_on_hand_available_putaway
                    , quantity.getLocation().getValue(), String.valueOf(availableQty), String.valueOf(allQtyForLocation));
        } else {
            s = mView.getFormatString(R.string.qty_on_hand_available
                    , quantity.getLocation().getValue(), String.valueOf(availableQty), String.valueOf(allQtyForLocation));
        }

        if (quantity.isLotTracking() && !isEmpty(quantity.getLot()) && !isEmpty(quantity.getLot().getValue())) {
            s += "\n" + mView.getFormatString(R.string.format_lot_number, quantity.getLot().getValue());
        }

        if (quantity.getExpirationDate() != null) {

            // The label for the expiration date depends on whether the server is v14 or higher.
            s += "\n" + mView.getFormatString(
                    ErpService.getInstance().isV14AndHigher()
                            ? R.string.expiration_date_format
                            : R.string.best_before_format_3,
                    mView.applyDateTranslation(quantity.getExpirationDate(), ErpFieldType.DATE_TIME)
            );
        }

        if (!isEmpty(quantity.getPackage()) && !isEmpty(quantity.getPackage().getValue())) {
            s += "\n" + mView.getFormatString(R.string.package_format, quantity.getPackage().getValue());
        }

        if (!isEmpty(quantity.getOwner()) && !isEmpty(quantity.getOwner().getValue())) {
            s += "\n" + mView.getFormatString(R.string.owner_format
                    , quantity.getOwner().getValue());
        }
        labels.add(s);
        quants.add(quantity);
    }

    /**
     * A rule matches a quant by location only.
     */
    static boolean isRuleForLocation(StockQuantity quantity, StockPutawayRule rule) {
        return ValueHelper.eq(rule.getOutLocation(), quantity.getLocation());
    }

    private float calculateAllQty(List<StockQuantity> quantList, final ErpIdPair srcLoc
            , final ErpIdPair owner, final ErpIdPair pack, final ErpIdPair lot) {
        return (float) Stream.of(quantList)
                .filter(quantity -> ValueHelper.eq(srcLoc, quantity.getLocation())
                        && ValueHelper.eq(quantity.getOwner(), owner)
                        && ValueHelper.eq(quantity.getPackage(), pack)
                        && ValueHelper.eq(quantity.getLot(), lot))
                .mapToDouble(StockQuantity::getQuantity).sum();

    }

    private float calculateAllQtyForLocation(List<StockQuantity> quantList) {
        return (float) Stream.of(quantList)
                .mapToDouble(StockQuantity::getQuantity).sum();

    }

    /**
     * Returns null for an empty list or mixed owners. When no quant has an owner, that null is
     * returned too.
     */
    private ErpIdPair getOneCustomer(List<StockQuantity> quantList) {
        if (isEmpty(quantList)) {
            return null;
        }
        ErpIdPair firstOwner = quantList.get(0).getOwner();
        for (StockQuantity quant: quantList) {
            if (!ValueHelper.eq(firstOwner, quant.getOwner())) {
                return null;
            }
        }
        return firstOwner;
    }

    private boolean processQuantsPutaway(List<StockQuantity> quantList, List<StockPutawayRule> putawayRules) {
        // Only positive quants are offered. With none left, a toast is shown and no dialog opens.
        quantList = Stream.of(quantList).filter(quantity -> quantity.getQuantity() > 0).toList();

        if (quantList.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            return false;
        }
        ArrayList<StockQuantity> quants = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // short locations instead of full names
        if (mView.showShortLocationNamesEnabled()) {
            for (StockQuantity quantity : quantList) {
                ErpIdPair location = quantity.getLocation();
                if (isEmpty(location)) {
                    continue;
                }
                // This overwrites location_id on the quant records themselves and keeps the key.
                // For example, "WH/Stock/Shelf 1" becomes "Shelf 1". It runs before sorting and
                // matching, so both use the short names.
                quantity.put("location_id", new ErpIdPair(
                        location.getKey(),
                        ValueHelper.substringAfterLast(location.getValue(), '/')
                ));
            }

            for (StockPutawayRule rule : putawayRules) {
                ErpIdPair location = rule.getOutLocation();
                if (isEmpty(location)) {
                    continue;
                }
                // Rule locations are shortened the same way, so the placeholder lookup compares
                // like with like.
                rule.put("location_out_id", new ErpIdPair(
                        location.getKey(),
                        ValueHelper.substringAfterLast(location.getValue(), '/')
                ));
            }
        }

        // Sorting reads each location's name, so every quant needs a location here.
        quantList = Stream.of(quantList).sortBy(stockQuantity -> stockQuantity.getLocation().getValue()).toList();
        // The first quant is seeded so the inner search has a row to match. The loop then skips
        // it, because it matches itself.
        collectQuantPutaway(quantList, putawayRules, quants, labels, quantList.get(0));
        boolean found;
        for (StockQuantity mStockQuant : quantList) {
            found = false;
            for (StockQuantity putaway : quants) {
                // One row per location, owner and package. Lots split rows only when one of the
                // two quants is lot-tracked, so non-tracked quants with different lots collapse
                // into one row.
                if (ValueHelper.eq(putaway.getLocation(), mStockQuant.getLocation()) &&
                        ValueHelper.eq(mStockQuant.getOwner(), putaway.getOwner()) &&
                        ValueHelper.eq(mStockQuant.getPackage(), putaway.getPackage()) &&
                        (ValueHelper.eq(mStockQuant.getLot(), putaway.getLot())
                                || !mStockQuant.isLotTracking() && !putaway.isLotTracking())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                collectQuantPutaway(quantList, putawayRules, quants, labels, mStockQuant);
            }
        }

        // Rules are sorted by name in descending order, and each one is moved or inserted at the
        // top, so the final top block is ascending. For example, rules A and B are handled as B,
        // then A, and A ends up first.
        putawayRules.stream()
                .map(StockPutawayRule::getOutLocation)
                .sorted((o0, o1) -> o1.getValue().compareTo(o0.getValue()))
                .forEach(location -> addPlaceholderForLocation(quants, labels, location));

        mView.showChooseRecordDialog(labels, R.string.locations_product_placed
                , integer -> {
                    // The index points into quants. Placeholders carry only a location, so
                    // choosing one clears mDestPackage.
                    mDestinationLocation = new StockLocation(quants.get(integer).getLocation());
                    if (quants.get(integer).getPackage() != null) {
                        mDestPackage = new StockQuantPackage(quants.get(integer).getPackage());
                    } else {
                        mDestPackage = null;
                    }
                    mDestinationLocation = new StockLocation(quants.get(integer).getLocation());
                    // Marks the destination as chosen directly rather than derived from a
                    // destination package.
                    destinationLocationFromDestinationPackage = false;
                    updateScreenData();
                }, () -> {
                });
        return true;
    }

    /**
     * If the location is already listed, its rows move to the top. Otherwise a quant holding only
     * the location is inserted as a placeholder row.
     */
    private void addPlaceholderForLocation(ArrayList<StockQuantity> quants, List<String> labels, ErpIdPair location) {
        List<IntPair<StockQuantity>> samePairList = Stream.of(quants)
                .indexed()
                .filter(pair -> ValueHelper.eq(location, pair.getSecond().getLocation()))
                .toList();

        if (!samePairList.isEmpty()) {
            for (IntPair<StockQuantity> samePair : samePairList) {
                // Move the record to top
                String label = labels.get(samePair.getFirst());
                // Moving index i to the front leaves every later index unchanged, because the
                // remove and the insert cancel out. The indices gathered up front therefore stay
                // valid, but rows matched for one location end up in reverse order.
                labels.remove(samePair.getFirst());
                labels.add(0, label);
                quants.remove(samePair.getSecond());
                quants.add(0, samePair.getSecond());
            }
            return;
        }

        // Add new
        StockQuantity stockQuantity = new StockQuantity();
        stockQuantity.put("location_id", location);
        quants.add(0, stockQuantity);
        labels.add(0, mView.getFormatString(R.string.qty_putaway_rule, location.getValue()));
    }

    public boolean onOptionsItemSelected(int itemId) {
        // Without an operation type, every item is reported as handled and nothing runs.
        if (intTypeId == null) {
            return true;
        }
        if (itemId == R.id.settings) {
            mView.event("setting");
            mView.transferToSettingsScreen();
            return true;
        }
        if (itemId == R.id.menu_keyboard) {
            mView.openHideKeyboard();
            mView.invalidateOptionsMenu();
            mView.event(Events.getKeyboardEvent(mView.getVisibilityNumpad()));
            return true;
        }

        if (itemId == R.id.menu_putaway) {
            mView.event("putaway");
            searchAvailableFromQuants(true);
            return true;
        }

        if (itemId == R.id.menu_moves_history) {
            openProductHistory();
            return true;
        }

        if (itemId == R.id.menu_unpack) {
            Events.eventInternalTransfer("unpack");
            unpack();
            return true;
        }
        if (itemId == R.id.menu_note) {
            mView.showLogNoteDialog(logNote -> this.logNote = logNote);
            return true;
        }
        if (itemId == R.id.menu_print) {
            // Printing needs a loaded product.
            if (mProductData != null) {
                mView.printDefaultLabel(mProductData.getId().longValue());
                Events.eventInternalTransfer("print");
            }
            return true;
        }
        if (itemId == R.id.menu_add_to_container) {
            addToContainer();
            return true;
        }
        // Unknown items return false so the caller's default handling applies.
        return false;
    }

    private void addToContainer() {
        Events.eventInternalTransfer("menu_add_to_container");
        showDestinationContainerDialog();
    }

    public void showDestinationContainerDialog() {
        // The current container is passed as the single preselected entry, or null if none is set.
        mView.showDestinationContainerDialog(mDestContainer != null ?
                Collections.singletonList(new ErpIdPair(mDestContainer)) : null);
    }

    public void applyDestinationContainer(ErpRecord containerRecord) {
        // Ignored when containers are unsupported, when there is no destination package, or when
        // the record has no id. Choosing the current container again is a no-op.
        if (!isDestinationContainerSupported()
                || mDestPackage == null || containerRecord.getId() == null) {
            return;
        }
        if (mDestContainer != null && ValueHelper.eq(mDestContainer.getId(),
                containerRecord.getId())) {
            return;
        }
        // The key is the current container when one exists, otherwise the package. A new container
        // is thus placed around the outermost one. LinkedHashMap keeps the order in which they
        // were added.
        ErpId dPackageId = ((mDestContainer != null) ? mDestContainer : mDestPackage).getId();
        mPendingDestContainers.put(dPackageId, new StockQuantPackage(containerRecord));
        updateDestinationContainer();
        updateScreenData();
    }

    private void clearDestinationContainer() {
        // All three are needed: a package, a container, and the id of the package inside it.
        if (mDestPackage == null || mDestContainer == null ||
                mPackageInDestContainer == null) {
            return;
        }
        // A pending entry is simply discarded. Otherwise the stored container link is switched off
        // through setPackageContainer.
        if (mPendingDestContainers.remove(mPackageInDestContainer) != null) {
            updateDestinationContainer();
            updateScreenData();
        } else {
            setPackageContainer(mPackageInDestContainer, false);
        }
    }

}
