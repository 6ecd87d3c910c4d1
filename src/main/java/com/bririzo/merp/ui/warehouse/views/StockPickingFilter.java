/*
 * Collects warehouse-operation filter choices and turns them into server search domains: flat
 * lists of terms and prefix operators built with OEDomain helpers. The choices cover warehouses,
 * operation type names, states, dates, partner, locations, carriers, assignees, custom filter
 * items and a late flag. Choices arrive through the constructors, fromWarehouseOperationsFilter,
 * or the add and set methods fed by UI FilterItem lists, and reset and resetToInitial clear them.
 * getDomain builds the picking domain, resolving type names against a caller-supplied
 * StockPickingType list narrowed by the chosen warehouses. getDomainForManufacturing and
 * getDomainForCheckingModeManufacturings build manufacturing-order domains. A null state list
 * means defaultState applies, and several branches depend on ErpService version flags.
 */
package com.bririzo.merp.ui.warehouse.views;

import com.annimon.stream.Stream;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings;
import com.bririzo.merp.ui.warehouse.util.DateExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.ErpRecordExtensionsKt;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingAssigneeState;
import com.bririzo.merp.ui.warehouse.util.StockPickingScheduledDate;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ValueHelper;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import static com.bririzo.merp.model.domain.OEDomain.eq;
import static com.bririzo.merp.model.domain.OEDomain.gte;
import static com.bririzo.merp.model.domain.OEDomain.in;
import static com.bririzo.merp.model.domain.OEDomain.lt;
import static com.bririzo.merp.model.domain.OEDomain.neq;
import static com.bririzo.merp.model.domain.OEDomain.notIn;
import static com.bririzo.merp.model.domain.OEDomain.orList;
import static com.bririzo.merp.ui.warehouse.model.MrpProducation.getDateStartField;
import static com.bririzo.merp.ui.warehouse.model.StockPicking.getDeadlineField;
import static com.bririzo.merp.util.ValueHelper.ERP_SHORT_DATE_FORMAT;
import static com.bririzo.merp.util.ValueHelper.addDay;
import static com.bririzo.merp.util.ValueHelper.isEmpty;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;

public class StockPickingFilter {

    /**
     * Warehouses chosen by the user; in getDomainTypeOperation they are matched against picking
     * types by display value, not by key.
     */
    private List<ErpIdPair> mWarehouses = new ArrayList<>();
    /**
     * Operation type names, not ids; getPickingTypes later turns them into ids by comparing names
     * with the caller's StockPickingType records.
     */
    private List<String> mStockPickingTypes = new ArrayList<>();
    /**
     * Selected states. Null means "use defaultState" in getDomain, getOneState and isCheckedState,
     * while an empty list (as left by reset) means no state was chosen.
     */
    private List<StockPickingState> mStockPickingStates;
    private ErpRecord partnerId;
    private Date dateFilter;
    private Date deadLineFilter;
    private String sourceDocument;
    private List<ErpIdPair> mLocationFilterList;
    //added for manufacturing orders
    private MrpProducation productFilter;
    private ErpRecord responsibleId;
    private MrpProducation reservationState;
    private MrpProducation companyFilter;
    private List<ErpIdPair> carrierIdList;

    /**
     * Fallback states used while mStockPickingStates is null; starts as ASSIGNED alone and is
     * replaced by the manufacturing constructor or setDefaultState.
     */
    private ArrayList<StockPickingState> defaultState = new ArrayList<>(singleton(StockPickingState.ASSIGNED));
    /**
     * Remembered by addOneState so resetToInitial can restore that single state instead of the
     * defaults.
     */
    private StockPickingState initialState;
    /**
     * Set as a side effect of getDomainFormCustomFilter to the item with LATE_ID it found, or null
     * when none was present.
     */
    private FilterItem late;


    /**
     * Custom items whose domains are OR-ed together and, when non-empty, followed by the fixed
     * default rules in getDomainFormCustomFilter.
     */
    private ArrayList<FilterItem> customFilter;
    /**
     * Like customFilter but built without the fixed default rules.
     */
    private ArrayList<FilterItem> customFilterExtra;
    /**
     * Holds the moment the "today" tag was checked; only its date part reaches the domain, as a
     * one-day window.
     */
    private Date todayTagFilter;
    private ErpId assignedToMeFilter;
    /**
     * Keyed by assignee id so removeStockPickingAssignee can drop an entry by id; insertion order
     * is kept for getStockPickingAssignees.
     */
    private LinkedHashMap<ErpId, ErpIdPair> stockPickingAssignees;
    private StockPickingScheduledDate stockPickingScheduledDate;
    private Set<StockPickingAssigneeState> stockPickingAssigneeStates;
    private boolean isLate;

    public StockPickingFilter() {
    }

    /**
     * Seeds the filter with one operation type and, when it has one, its warehouse; a null type
     * leaves both lists empty.
     */
    public StockPickingFilter(StockPickingType stockPickingType) {
        if (stockPickingType != null) {
            if (stockPickingType.getWarehouse() != null) {
                mWarehouses.add(stockPickingType.getWarehouse());
            }
            mStockPickingTypes.add(stockPickingType.getName());
        }
    }

    public StockPickingFilter(List<StockPickingType> types) {
        if (!isEmpty(types)) {
            // Duplicate warehouses are collapsed by key, so ten types in two warehouses add two
            // entries; types without a warehouse add none.
            List<ErpIdPair> warehouses = Stream.of(types).map(StockPickingType::getWarehouse)
                    .withoutNulls().distinctBy(ErpIdPair::getKey).toList();
            mWarehouses.addAll(warehouses);
            mStockPickingTypes.addAll(Stream.of(types).map(ErpRecord::getName).toList());
        }
    }

    public StockPickingFilter(boolean forManufacturing) {
        // For manufacturing on servers where isV14AndHigher() is true, the default states become
        // CONFIRMED_10 and IN_PROGRESS; otherwise ASSIGNED stays the default.
        if (forManufacturing && ErpService.getInstance().isV14AndHigher()) defaultState = new ArrayList<>(asList(StockPickingState.CONFIRMED_10, StockPickingState.IN_PROGRESS));
    }

    public List<ErpIdPair> getLocationFilterList() {
        return mLocationFilterList;
    }

    public void setLocationFilterList(List<ErpIdPair> mLocationFilterList) {
        this.mLocationFilterList = mLocationFilterList;
    }

    public void setPartnerFilter(ErpRecord partner) {
        partnerId = partner;
    }

    public ErpRecord getPartnerFilter() {
        return partnerId;
    }

    public ErpRecord getResponsibleFilter() {
        return responsibleId;
    }

    public void setResponsibleFilter(ErpRecord responsibleId) {
        this.responsibleId = responsibleId;
    }

    public MrpProducation getReservationState() {
        return reservationState;
    }

    public void setReservationState(MrpProducation reservationState) {
        this.reservationState = reservationState;
    }

    public MrpProducation getCompanyFilter() {
        return companyFilter;
    }

    public void setCompanyFilter(MrpProducation companyFilter) {
        this.companyFilter = companyFilter;
    }

    public MrpProducation getProductFilter() {
        return productFilter;
    }

    public void setProductFilter(MrpProducation product) {
        productFilter = product;
    }

    public void setCarrierFilter(List<ErpIdPair> carriers) {
        carrierIdList = carriers;
    }

    public List<ErpIdPair> getCarrierFilter() {
        return this.carrierIdList;
    }

    /**
     * Builds a filter from saved settings, converting each stored string or map into the matching
     * field. Unknown state strings are dropped because get returns null for them, an unparsable
     * scheduled date leaves dateFilter null, and any empty or null setting leaves its field at the
     * constructor default.
     */
    public static StockPickingFilter fromWarehouseOperationsFilter(VentorFilterSettings.WarehouseOperationsFilter warehouseOperationsFilter) {
        StockPickingFilter filter = new StockPickingFilter();

        List<String> stockPickingStates = warehouseOperationsFilter.getStockPickingStates();
        if (!ValueHelper.isEmpty(stockPickingStates)) {
            filter.mStockPickingStates = new ArrayList<>();
            for (String stockPickingState : stockPickingStates) {
                StockPickingState pickingState = StockPickingState.get(stockPickingState);
                if (pickingState != null) {
                    filter.mStockPickingStates.add(pickingState);
                }
            }
        }

        String scheduledDate = warehouseOperationsFilter.getScheduledDate();
        if (!ValueHelper.isEmpty(scheduledDate)) {
            Date parseDate = DateExtensionsKt.parseDate(scheduledDate);
            if (parseDate != null) {
                filter.dateFilter = parseDate;
            }
        }

        Map<String, String> sourceLocations = warehouseOperationsFilter.getSourceLocations();
        if (!ValueHelper.isEmpty(sourceLocations)) {
            // Map keys are id strings turned into ErpId values; the map values become the display
            // names of the pairs.
            filter.mLocationFilterList = sourceLocations.entrySet().stream().map(entry ->
                    new ErpIdPair(ErpId.erpIdWithData(entry.getKey()), entry.getValue())).collect(Collectors.toList());
        }

        Pair<Long, String> contact = warehouseOperationsFilter.getContact();
        if (contact != null) {
            filter.partnerId = new ErpRecord(ErpRecordExtensionsKt.toErpIdPair(contact));
        }

        Map<String, String> carriers = warehouseOperationsFilter.getCarriers();
        if (!ValueHelper.isEmpty(carriers)) {
            filter.carrierIdList = carriers.entrySet().stream().map(entry -> new ErpIdPair(ErpId.erpIdWithData(entry.getKey()), entry.getValue())).collect(Collectors.toList());
        }

        Map<String, String> operationTypes = warehouseOperationsFilter.getOperationTypes();
        if (!ValueHelper.isEmpty(operationTypes)) {
            // Only the map values, the type names, are kept, because type filtering works on
            // names; the keys are not used.
            filter.mStockPickingTypes.addAll(operationTypes.values());
        }

        Map<String, String> warehousesMap = warehouseOperationsFilter.getWarehouses();
        if (!ValueHelper.isEmpty(warehousesMap)) {
            filter.mWarehouses = warehousesMap.entrySet().stream().map(entry -> new ErpIdPair(ErpId.erpIdWithData(entry.getKey()), entry.getValue())).collect(Collectors.toList());
        }

        List<String> stockPickingAssigneeStates = warehouseOperationsFilter.getStockPickingAssigneeStates();
        if (!ValueHelper.isEmpty(stockPickingAssigneeStates)) {
            filter.stockPickingAssigneeStates = new HashSet<>();
            for (String stockPickingAssigneeState : stockPickingAssigneeStates) {
                StockPickingAssigneeState pickingAssigneeState = StockPickingAssigneeState.get(stockPickingAssigneeState);
                if (pickingAssigneeState != null) {
                    filter.stockPickingAssigneeStates.add(pickingAssigneeState);
                }
            }
        }

        String stockPickingScheduledDate = warehouseOperationsFilter.getStockPickingScheduledDate();
        if (!ValueHelper.isEmpty(stockPickingScheduledDate)) {
            filter.stockPickingScheduledDate = StockPickingScheduledDate.get(stockPickingScheduledDate);
        }

        Map<String, String> stockPickingAssignees = warehouseOperationsFilter.getStockPickingAssignees();
        if (!ValueHelper.isEmpty(stockPickingAssignees)) {
            // A LinkedHashMap keeps the settings map's iteration order, so for a sorted input the
            // assignees come back sorted from getStockPickingAssignees.
            filter.stockPickingAssignees = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : stockPickingAssignees.entrySet()) {
                ErpId key = ErpId.erpIdWithData(entry.getKey());
                ErpIdPair pair = new ErpIdPair(key, entry.getValue());
                filter.stockPickingAssignees.put(key, pair);
            }
        }

        Boolean isLate = warehouseOperationsFilter.getLate();
        // The Boolean is unboxed only when present, so a missing setting leaves isLate false.
        if (isLate != null) {
            filter.isLate = isLate;
        }
        return filter;
    }

    /**
     * Adds the warehouse of every checked item that is not already listed; the duplicate test
     * relies on ErpIdPair equality.
     */
    public void addWarehousesFiler(List<FilterItem> mWarehouseFilters) {
        if (mWarehouseFilters != null) {
            for (FilterItem filter : mWarehouseFilters) {
                if (filter.isChecked() && !mWarehouses.contains(filter.getErpIdPair())) {
                    mWarehouses.add(filter.getErpIdPair());
                }
            }
        }
    }

    /**
     * Image-button items carry a concrete assignee and are added whenever their pair is non-empty,
     * even if unchecked; other items contribute their assignee state only when checked and
     * non-null.
     */
    public void addStockPickingAssigneeStates(List<FilterItem> filters) {
        if (isEmpty(filters)) {
            return;
        }
        for (FilterItem filter : filters) {
            if (filter instanceof ImageButtonFilterItem) {
                ErpIdPair pair = ((ImageButtonFilterItem) filter).getErpIdPair();
                if (!isEmpty(pair)) {
                    if (stockPickingAssignees == null) {
                        stockPickingAssignees = new LinkedHashMap<>();
                    }
                    stockPickingAssignees.put(pair.getKey(), pair);
                }
            } else {
                StockPickingAssigneeState assigneeState = filter.getStockPickingAssigneeState();
                if (filter.isChecked() && assigneeState != null) {
                    if (stockPickingAssigneeStates == null) {
                        stockPickingAssigneeStates = new HashSet<>();
                    }
                    stockPickingAssigneeStates.add(assigneeState);
                }
            }
        }
    }

    /**
     * Creates the set lazily, so the field stays null until the first state is added; the set
     * ignores repeats.
     */
    public void addStockPickingAssigneeState(StockPickingAssigneeState stockPickingAssigneeState) {
        if (stockPickingAssigneeStates == null) {
            stockPickingAssigneeStates = new HashSet<>();
        }
        stockPickingAssigneeStates.add(stockPickingAssigneeState);
    }

    public void removeStockPickingAssigneeState(StockPickingAssigneeState stockPickingAssigneeState) {
        if (stockPickingAssigneeStates != null) {
            stockPickingAssigneeStates.remove(stockPickingAssigneeState);
        }
    }

    /**
     * Replaces any earlier entry with the same key, so adding an assignee twice keeps one entry
     * holding the latest pair.
     */
    public void addStockPickingAssignee(ErpIdPair assignee) {
        if (stockPickingAssignees == null) {
            stockPickingAssignees = new LinkedHashMap<>();
        }
        stockPickingAssignees.put(assignee.getKey(), assignee);
    }

    public void removeStockPickingAssignee(ErpId assigneeId) {
        if (stockPickingAssignees != null) {
            stockPickingAssignees.remove(assigneeId);
        }
    }

    public void setStockPickingScheduledDate(StockPickingScheduledDate stockPickingScheduledDate) {
        this.stockPickingScheduledDate = stockPickingScheduledDate;
    }

    public ArrayList<FilterItem> getCustomDomain() {
        return customFilter;
    }

    /**
     * Checked items are merged into customFilter, skipping ones already present, so repeated calls
     * with the same list add nothing new.
     */
    public void addAdditionallyFilter(List<FilterItem> filters) {
        if (customFilter == null) {
            customFilter = new ArrayList<>();
        }
        addFilter(filters, customFilter);
    }

    public void addExtraFilter(List<FilterItem> filters) {
        if (customFilterExtra == null) {
            customFilterExtra = new ArrayList<>();
        }
        addFilter(filters, customFilterExtra);
    }

    /**
     * Unchecked items are skipped and duplicates are detected with FilterItem equality; an empty
     * or null source list changes nothing.
     */
    private void addFilter(List<FilterItem> additionalFilter, ArrayList<FilterItem> filterList) {
        if (!isEmpty(additionalFilter)) {
            for (FilterItem filter : additionalFilter) {
                if (filter.isChecked() && !filterList.contains(filter)) {
                    filterList.add(filter);
                }
            }
        }
    }

    /**
     * Returns a name only when every selected type shares it: ["Receipts", "Receipts"] gives
     * "Receipts", while ["Receipts", "Deliveries"] or an empty list gives null.
     */
    public String getTitle() {
        List<String> stockTitles = mStockPickingTypes;
        if (!isEmpty(stockTitles)) {
            String title = stockTitles.get(0);
            for (int i = 1; i < stockTitles.size(); i++) {
                if (!stockTitles.get(i).equals(title))
                    return null;
            }
            return title;
        }
        return null;
    }

    /**
     * A subtitle is shown only for exactly one warehouse; zero or several warehouses give null.
     */
    public String getSubTitle() {
        if (mWarehouses != null && mWarehouses.size() == 1) {
            return mWarehouses.get(0).getValue();
        }
        return null;
    }

    /**
     * Appends the text of checked items not already present, so type names stay unique within the
     * list.
     */
    public void addStockTypes(List<FilterItem> mStockPickingFilters) {
        if (mStockPickingFilters != null) {
            for (FilterItem filter : mStockPickingFilters) {
                                    if (filter.isChecked() && !mStockPickingTypes.contains(filter.getText())) {
                                        mStockPickingTypes.add(filter.getText());
                                    }
                                }
        }
    }

    /**
     * Replaces the contents in place, so a list previously returned by getStockPickingTypes sees
     * the new names.
     */
    public void setStockTypes(List<String> stockTypes) {
        mStockPickingTypes.clear();
        mStockPickingTypes.addAll(stockTypes);
    }

    /**
     * Appends every checked state without a duplicate check; the list is created on the first
     * match, so an all-unchecked input keeps a null list and the defaults still apply.
     */
    public void addState(List<FilterItem> mStockPickingStateFilters) {
        for (FilterItem filter : mStockPickingStateFilters) {
            if (filter.getStockPickingState() != null && filter.isChecked()) {
                if (mStockPickingStates == null) {
                    mStockPickingStates = new ArrayList<>();
                }
                mStockPickingStates.add(filter.getStockPickingState());
            }
        }
    }

    /**
     * Selects exactly this one state and remembers it for resetToInitial.
     */
    public void addOneState(StockPickingState state) {
        mStockPickingStates = new ArrayList<>();
        mStockPickingStates.add(state);

        initialState = state;
    }

    /**
     * Returns the single selected state, the first default when nothing is selected, or null when
     * two or more are selected.
     */
    public StockPickingState getOneState() {
        // single state selected
        if (!isEmpty(mStockPickingStates) && mStockPickingStates.size() == 1) {
            return mStockPickingStates.get(0);
        }

        // return base default state if filter's state is empty
        if (isEmpty(mStockPickingStates)) {
            return defaultState.get(0);
        }

        // otherwise - multiple states selected
        return null;
    }

    /**
     * True only when a selection exists and it differs from the defaults by size or by a member
     * not in the defaults. Example: defaults [ASSIGNED] with selection [ASSIGNED, DONE] gives true
     * by size, and [DONE] gives true by member. A null selection gives false, while an empty one
     * (after reset) gives true when any defaults exist.
     */
    public boolean stockPickingStatesDifferFromDefault() {
        final List<StockPickingState> defState = isEmpty(defaultState) ? Collections.emptyList() : defaultState;
        if (mStockPickingStates != null &&
            (defState.size() != mStockPickingStates.size() ||
                Stream.of(mStockPickingStates).anyMatch((stockPickingState) ->
                        Stream.of(defState).noneMatch((defaultStockPickingState) ->
                                defaultStockPickingState == stockPickingState))))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the default state only when exactly one is configured; the two-state manufacturing
     * default yields null.
     */
    public StockPickingState getOneDefaultState() {
        // single state selection case
        if (defaultState != null && defaultState.size() == 1) {
            return defaultState.get(0);
        }

        // multi states case
        return null;
    }

    /**
     * Clears types, warehouses, custom items, assignees, the scheduled-date choice and the late
     * flag. It leaves an empty, non-null state list, so getDomain stops falling back to
     * defaultState. Partner, date, location and carrier filters are kept; todayTagFilter is
     * cleared only when isV14AndHigher() is true.
     */
    public void reset() {
        mWarehouses.clear();
        mStockPickingTypes.clear();
        if (mStockPickingStates == null) {
            mStockPickingStates = new ArrayList<>();
        } else {
            mStockPickingStates.clear();
        }
        if (customFilter != null) {
            customFilter.clear();
        }
        if (customFilterExtra != null) {
            customFilterExtra.clear();
        }
        if (ErpService.getInstance().isV14AndHigher()) {
            todayTagFilter = null;
        }
        if (stockPickingAssigneeStates != null) {
            stockPickingAssigneeStates.clear();
        }
        stockPickingScheduledDate = null;
        if (stockPickingAssignees != null) {
            stockPickingAssignees.clear();
        }
        isLate = false;
    }

    /**
     * Performs a full reset, including partner, date, locations and carriers, then restores either
     * the remembered single state or all defaults. It then re-seeds warehouse and type from the
     * given type, as the single-type constructor does.
     */
    public void resetToInitial(StockPickingType initial) {
        reset();
        partnerId = null;
        dateFilter = null;
        mLocationFilterList = null;
        carrierIdList = null;

        if (initialState != null) {
            mStockPickingStates.add(initialState);
        } else if (!isEmpty(defaultState)) {
            mStockPickingStates.addAll(defaultState);
        }

        if (initial != null) {
            if (initial.getWarehouse() != null) {
                mWarehouses.add(initial.getWarehouse());
            }
            String name = initial.getName();
            mStockPickingTypes.add(name);
        }
    }

    /**
     * With no names selected every type id is returned; otherwise only ids of types whose name
     * appears in mStockPickingTypes, each type added at most once because of the break.
     */
    private List<ErpId> getPickingTypes(List<StockPickingType> stockPickingTypes) {
        List<ErpId> typeIds = new ArrayList<>();
        for (StockPickingType stockPickingType : stockPickingTypes) {
            String typeName = stockPickingType.getName();
            if (mStockPickingTypes.size() > 0) {
                for (String filteredTypeName : mStockPickingTypes) {
                    if (typeName.equals(filteredTypeName)) {
                        typeIds.add(stockPickingType.getId());
                        break;
                    }
                }
            } else {
                typeIds.add(stockPickingType.getId());
            }
        }
        return typeIds;
    }

    public List<ErpIdPair> getWarehouses() {
        return mWarehouses;
    }

    public List<String> getStockPickingTypes() {
        return mStockPickingTypes;
    }

    /**
     * Maps a state to its condition on the server "state" field; WAITING and ASSIGNED widen or
     * narrow depending on isV11AndHigher(). For example, CONFIRMED_10 matches confirmed, waiting
     * and assigned records. A state with no case here yields null.
     */
    private static Object[] getDomainState(StockPickingState state) {
        Object[] stateDomain = null;
        switch (state) {
            case CANCELLED:
                stateDomain = OEDomain.in("state", new Object[]{"cancel"});
                break;
            case DRAFT:
                stateDomain = OEDomain.eq("state", "draft");
                break;
            case WAITING:
                if (ErpService.getInstance().isV11AndHigher()) {
                    stateDomain = OEDomain.in("state", new Object[]{"waiting", "confirmed"});
                } else {
                    stateDomain = OEDomain.create(OEDomain.eq("state", "waiting"));
                }
                break;
            case CONFIRMED_10:
                stateDomain = OEDomain.in("state", new Object[]{"confirmed", "waiting", "assigned"});
                break;
            case CONFIRMED:
                stateDomain = OEDomain.in("state", new Object[]{"confirmed", "waiting"});
                break;
            case ASSIGNED:
                if (ErpService.getInstance().isV11AndHigher()) {
                    stateDomain = OEDomain.in("state", new Object[]{"assigned"});
                } else {
                    stateDomain = OEDomain.in("state", new Object[]{"assigned", "partially_available"});
                }
                break;
            case DONE:
                stateDomain = OEDomain.eq("state", "done");
                break;
            case HOLD_DELIVERY:
                stateDomain = OEDomain.eq("state", "hold");
                break;
            case IN_PROGRESS:
                stateDomain = OEDomain.eq("state", "progress");
                break;
            case TO_CLOSE:
                stateDomain = OEDomain.eq("state", "to_close");
                break;
        }
        return stateDomain;
    }

    /**
     * With no warehouses it returns an empty list when no names are selected, else the
     * name-filtered ids. With warehouses, a type is kept if it has no warehouse or its warehouse
     * display value equals one of the chosen warehouses. The survivors are then narrowed by name
     * in getPickingTypes.
     */
    private List<ErpId> getDomainTypeOperation(List<StockPickingType> stockPickingTypes) {
        if (mWarehouses.size() == 0) {
            if (mStockPickingTypes.size() == 0) {
                return new ArrayList<>();
            } else {
                return getPickingTypes(stockPickingTypes);
            }
        }
        List<StockPickingType> filtered = new ArrayList<>();
        for (StockPickingType stockPickingType : stockPickingTypes) {
            for (ErpIdPair warehouse : mWarehouses) {
                if (stockPickingType.getWarehouse() != null &&
                        !ValueHelper.eq(stockPickingType.getWarehouse().getValue(), warehouse.getValue())) {
                    continue;
                }
                // A type may pass for several warehouses, for example one with no warehouse passes
                // for each of them, so this guard keeps it in the list once.
                if (!filtered.contains(stockPickingType)) {
                    filtered.add(stockPickingType);
                }
            }
        }
        return getPickingTypes(filtered);
    }

    public static Object[] getStateDomain(StockPickingState state) {
        return getDomainState(state);
    }

    /**
     * Builds the manufacturing-order domain: the selected states OR-ed, then one-day windows for
     * the start date, deadline and today tag, then equality terms for product, responsible user,
     * reservation state, company and assigned-to-me. A null state list adds no state term here,
     * unlike getDomain.
     */
    public ArrayList<Object> getDomainForManufacturing() {
        ArrayList<Object> domain = new ArrayList<>();
        if (mStockPickingStates != null) {
            Object[] stateDomains = new Object[mStockPickingStates.size()];
            int i = 0;
            for (StockPickingState state : mStockPickingStates) {
                stateDomains[i++] = getDomainState(state);
            }
            domain.addAll(orList(stateDomains));
        }
        if (dateFilter != null) {
            // The two bounds form a half-open day window: a date of the 5th gives start >= the 5th
            // and < the 6th, once formatted as short dates.
            domain.add(gte(getDateStartField(), ERP_SHORT_DATE_FORMAT.format(dateFilter)));
            domain.add(lt(getDateStartField(), ERP_SHORT_DATE_FORMAT.format(addDay(dateFilter, 1))));
        }
        if (deadLineFilter != null) {
            domain.add(gte("date_deadline", ERP_SHORT_DATE_FORMAT.format(deadLineFilter)));
            domain.add(lt("date_deadline", ERP_SHORT_DATE_FORMAT.format(addDay(deadLineFilter, 1))));
        }
        if (todayTagFilter != null) {
            domain.add(gte(getDateStartField(), ERP_SHORT_DATE_FORMAT.format(todayTagFilter)));
            domain.add(lt(getDateStartField(), ERP_SHORT_DATE_FORMAT.format(addDay(todayTagFilter, 1))));
        }
        if (productFilter != null) {
            domain.add(eq("product_id", productFilter.getProductId().getKey()));
        }
        // The responsible user and the assigned-to-me filter both add a user_id term, so with both
        // set only records matching both ids pass.
        if(responsibleId != null){
            domain.add(eq("user_id", responsibleId.getId()));
        }
        if (reservationState != null) {
            domain.add(eq("reservation_state", reservationState.getMaterialAvailabity().getValue()));
        }
        if (companyFilter != null) {
            ErpIdPair companyId = companyFilter.getCompany();
            // Uses the company pair's key when the record carries a company, otherwise the
            // record's own id.
            domain.add(eq("company_id", companyId != null ? companyFilter.getCompany().getKey() : companyFilter.getId()));
        }
        if (assignedToMeFilter != null) {
            domain.add(eq("user_id", assignedToMeFilter));
        }
        return domain;
    }

    /**
     * Returns the selected states OR-ed, or null when no selection exists; defaultState is not
     * consulted.
     */
    public List<Object> getPickingStateDomain() {
        if (mStockPickingStates != null) {
            Object[] stateDomains = new Object[mStockPickingStates.size()];
            for (int i = 0; i < mStockPickingStates.size(); i++) {
                stateDomains[i] = getDomainState(mStockPickingStates.get(i));
            }
            return orList(stateDomains);
        }
        return null;
    }

    /**
     * True when every selected type name belongs to a type flagged as manufacture; an empty
     * selection or empty type list gives false.
     */
    public boolean isOnlyManufacturingPickingTypesSelected(List<StockPickingType> stockPickingTypes){
        if(isEmpty(mStockPickingTypes) || isEmpty(stockPickingTypes)){
            return false;
        }
        Set<String> manufacturingPickingTypes = new HashSet<>();
        for(StockPickingType pickingType: stockPickingTypes){
            if(pickingType.isManufacture()){
                manufacturingPickingTypes.add(pickingType.getName());
            }
        }

        return mStockPickingTypes.stream().allMatch(manufacturingPickingTypes::contains);
    }

    /**
     * A null type list is treated as empty. When no type ids result, a picking_type_id equal to 0
     * term takes the place of an empty in-list.
     */
    public List<Object> getDomainForCheckingModeManufacturings(List<StockPickingType> types) {
        List<Object> domain = new ArrayList<>();
        if (types == null) {
            types = Collections.emptyList();
        }
        List<ErpId> pickingTypeDomainOrNodes = getDomainTypeOperation(types);
        if(isEmpty(pickingTypeDomainOrNodes)){
            domain.add(eq("picking_type_id", 0));
        }else {
            domain.add(in("picking_type_id", pickingTypeDomainOrNodes));
        }
        return domain;
    }

    public ArrayList<Object> getDomain(List<StockPickingType> stockPickingTypes) {
        return getDomain(stockPickingTypes, null);
    }

    /**
     * A non-null pickingTypeId bypasses warehouse and name resolution and filters on that id
     * alone. All later sections are appended as top-level terms after the type part.
     */
    public ArrayList<Object> getDomain(List<StockPickingType> stockPickingTypes, ErpId pickingTypeId) {
        ArrayList<Object> domain;

        if (pickingTypeId != null) {
            domain = new ArrayList<>();
            domain.add(eq("picking_type_id", pickingTypeId));
        } else {
            if (stockPickingTypes == null) {
                stockPickingTypes = Collections.emptyList();
            }
            List<ErpId> pickingTypeDomainOrNodes = getDomainTypeOperation(stockPickingTypes);
            ArrayList<Object> typeFilterList = new ArrayList<>();
            Object[] queryPickingTypes = new Object[pickingTypeDomainOrNodes.size()];
            int i = 0;
            for (ErpId orNode : pickingTypeDomainOrNodes) {
                queryPickingTypes[i++] = eq("picking_type_id", orNode);
            }
            if (queryPickingTypes.length > 0) {
                typeFilterList.addAll(orList(queryPickingTypes));
            } else {
                // When the warehouse and name choices resolve to no type ids, this term takes the
                // place of an empty OR group.
                typeFilterList.add(eq("picking_type_id", 0));
            }
            domain = typeFilterList;
        }

        if (mStockPickingStates != null) {
            Object[] stateDomains = new Object[mStockPickingStates.size()];
            int i = 0;
            for (StockPickingState state : mStockPickingStates) {
                stateDomains[i++] = getDomainState(state);
            }
            domain.addAll(orList(stateDomains));
        } else if (!isEmpty(defaultState)) {
            Object[] stateDomains = new Object[defaultState.size()];
            int i = 0;
            for (StockPickingState state : defaultState) {
                stateDomains[i++] = getDomainState(state);
            }
            domain.addAll(orList(stateDomains));
        }
        if (dateFilter != null) {
            domain.add(gte(StockPicking.getScheduledDate(), ERP_SHORT_DATE_FORMAT.format(dateFilter)));
            domain.add(lt(StockPicking.getScheduledDate(), ERP_SHORT_DATE_FORMAT.format(addDay(dateFilter, 1))));
        }
        // Each location becomes an equality term and the group is OR-ed, so any of the chosen
        // source locations matches.
        if(mLocationFilterList != null) {
            Object[] locationFilter = new Object[mLocationFilterList.size()];
            int i = 0;
            for(ErpIdPair erpIdPair: mLocationFilterList){
                locationFilter[i++] = eq("location_id", erpIdPair.getKey());
            }
            domain.addAll(orList(locationFilter));
        }
        if (!isEmpty(customFilter)) {
            // Only customFilter gets the fixed default rules, via the true flag; customFilterExtra
            // is passed false.
            domain.addAll(getDomainFormCustomFilter(customFilter, true));
        }
        if (!isEmpty(customFilterExtra)) {
            domain.addAll(getDomainFormCustomFilter(customFilterExtra, false));
        }
        if(partnerId != null){
            domain.add(eq("partner_id", partnerId.getId()));
        }
        if (carrierIdList != null) {
            Object[] carrierFilter = new Object[carrierIdList.size()];
            int i = 0;
            for (ErpIdPair erpIdPair : carrierIdList) {
                carrierFilter[i++] = eq("carrier_id", erpIdPair.getKey());
            }
            domain.addAll(orList(carrierFilter));
        }
        // Assignee terms are added only when isV13AndHigher() is true. The array has one slot per
        // assignee state plus one when specific assignees exist. Example: states {ASSIGNED,
        // UNASSIGNED} plus two users fill three slots, the two state terms then one user_id
        // in-term, all OR-ed.
        if ((!isEmpty(stockPickingAssigneeStates) || !isEmpty(stockPickingAssignees)) &&
                (ErpService.getInstance().isV13AndHigher())) {
            int arraySize = !isEmpty(stockPickingAssigneeStates) ? stockPickingAssigneeStates.size() : 0;
            Object[] pickingAssigneeDomains = new Object[!isEmpty(stockPickingAssignees) ? arraySize + 1 : arraySize];
            int i = 0;
            if (!isEmpty(stockPickingAssigneeStates)) {
                for (StockPickingAssigneeState state : stockPickingAssigneeStates) {
                    pickingAssigneeDomains[i++] = getDomainForStockPickingAssigneeState(state);
                }
            }
            if (!isEmpty(stockPickingAssignees)) {
                pickingAssigneeDomains[i] = in("user_id", stockPickingAssignees.keySet().toArray());
            }
            domain.addAll(orList(pickingAssigneeDomains));
        }
        // The late branch may add a state in-term when isV11AndHigher() is true, and ORs whichever
        // late criteria the stock.picking field set supports. It returns early, so the trailing
        // scheduled-date block below never runs for late filters.
        if (isLate) {
            if (ErpService.getInstance().isV11AndHigher()) {
                domain.add(in("state", new Object[]{StockPickingState.ASSIGNED.getValue(),
                        StockPickingState.WAITING.getValue(), StockPickingState.CONFIRMED.getValue()}));
            }

            List<Object> lateCriteria = new ArrayList<>(3);
            String currentDateStr = ERP_SHORT_DATE_FORMAT.format(new Date());
            Set<String> fields = FieldsProvider.getInstance().getFieldsSet("stock.picking");

            if (fields.contains("has_deadline_issue")) {
                lateCriteria.add(eq("has_deadline_issue", TRUE));
            }

            if (fields.contains(getDeadlineField())) {
                lateCriteria.add(lt(getDeadlineField(), currentDateStr));
            }

            if (fields.contains(StockPicking.getScheduledDate())) {
                lateCriteria.add(lt(StockPicking.getScheduledDate(), currentDateStr));
            }

            // A "|" is placed before the scheduled-date group, so the group is OR-ed with the
            // first top-level item that follows, the late-criteria group.
            if (stockPickingScheduledDate != null){
                domain.add("|");
                List<Object> pickingDateDomain = getDomainForStockPickingScheduledDate(stockPickingScheduledDate);
                domain.addAll(pickingDateDomain);

            }
            domain.addAll(orList(lateCriteria.toArray()));
            return domain;
        }

        if (stockPickingScheduledDate != null) {
            List<Object> pickingDateDomain = getDomainForStockPickingScheduledDate(stockPickingScheduledDate);
            domain.addAll(pickingDateDomain);
        }

        return domain;
    }

    /**
     * ASSIGNED means any user is set, ASSIGNED_TO_ME compares with the session user id, and
     * UNASSIGNED means user_id is false; any other value throws.
     */
    private Object getDomainForStockPickingAssigneeState(StockPickingAssigneeState state) {
        switch (state) {
            case ASSIGNED:
                return neq("user_id", false);
            case ASSIGNED_TO_ME:
                return eq("user_id", ErpService.getInstance().getSession().getUserId());
            case UNASSIGNED:
                return eq("user_id", false);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Builds a half-open window from the current date, with the end day offset by one more than
     * the label. Example: PLUS_3_DAYS uses addDay(from, 4), so today plus the next three dates
     * pass. Any unmatched value yields an empty list.
     */
    private List<Object> getDomainForStockPickingScheduledDate(StockPickingScheduledDate dateFilter) {
        if (dateFilter == null) return Collections.emptyList();

        Date from = new Date();
        Date to;

        switch (dateFilter) {
            case TODAY:
                to = addDay(from, 1);
                break;
            case PLUS_1_DAY:
                to = addDay(from, 2);
                break;
            case PLUS_3_DAYS:
                to = addDay(from, 4);
                break;
            case PLUS_7_DAYS:
                to = addDay(from, 8);
                break;
            default:
                return Collections.emptyList();
        }

        // The explicit "&" binds the two bounds into a single operand, so a preceding "|" treats
        // the whole window as one term.
        return asList("&",
                gte(StockPicking.getScheduledDate(), ERP_SHORT_DATE_FORMAT.format(from)),
                lt(StockPicking.getScheduledDate(), ERP_SHORT_DATE_FORMAT.format(to)));
    }

    /**
     * ORs the given items' domains in prefix form, one "|" per item after the first, so items A, B
     * and C give "|", "|", then their terms. An item with LATE_ID is taken out so it is not OR-ed;
     * its terms are appended as a separate top-level term. The list passed in is modified: that
     * item is moved to its end.
     */
    public ArrayList<Object> getDomainFormCustomFilter(ArrayList<FilterItem> customFilter, boolean adDefaultRules) {
        ArrayList<Object> domain = new ArrayList<>();

        late = null;
        for (FilterItem filterItem : customFilter) {
            if (filterItem.getId() == FilterItem.LATE_ID) {
                late = filterItem;
                // Removal during iteration is followed at once by break, so the loop never
                // advances past the removed element.
                customFilter.remove(filterItem);
                break;
            }
        }

        for (int i = 1; i < customFilter.size(); i++) {
            domain.add("|");
        }

        for (FilterItem filter : customFilter) {
            for (Object object : filter.getDomain()) {
                domain.add(object);
            }
        }
        if (late != null) {
            domain.addAll(late.getDomain());
            customFilter.add(late);
        }

        // The fixed rules are added only when items exist and adDefaultRules is true; they are
        // top-level terms alongside the OR group.
        if (customFilter.size() > 0 && adDefaultRules) {
            domain.add(eq("tag_ids", FALSE));
            domain.add(eq("wave_id", FALSE));
            domain.add(eq("assigned_user", FALSE));
            domain.add(notIn("starshipit_shipping_id", new Integer[]{8}));
        }

        return domain;
    }

    /**
     * Checks the selection, or the defaults while the selection is null. An empty selection after
     * reset reports every state as unchecked.
     */
    public boolean isCheckedState(StockPickingState state) {
        if (mStockPickingStates == null) {
            for (StockPickingState listedState : defaultState) {
                if (listedState.equals(state)) {
                    return true;
                }
            }
        } else {
            for (StockPickingState listedState : mStockPickingStates) {
                if (listedState.equals(state)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDateFilter(Date dateFilter) {
        this.dateFilter = dateFilter;
    }

    /**
     * Records the current time only when the item is checked; an unchecked or null item leaves any
     * earlier value in place.
     */
    public void setUpToTodayTagFilter(FilterItem todayTagFilter) {
        if (todayTagFilter != null && todayTagFilter.isChecked() ) {
            this.todayTagFilter = Calendar.getInstance().getTime();
        }
    }

    public Date getTodayTagFilter() {
        return todayTagFilter;
    }

    public ErpId getAssignedToMeFilter() {
        return assignedToMeFilter;
    }

    /**
     * Unlike the today tag, an unchecked or null item clears the filter.
     */
    public void setAssignedToMeFilter(FilterItem filter, ErpId userId) {
        if (filter != null && filter.isChecked()) {
            assignedToMeFilter = userId;
        } else {
            assignedToMeFilter = null;
        }
    }

    public Date getDateFilter() {
        return dateFilter;
    }

    public Date getDeadLineFilter() {
        return deadLineFilter;
    }

    public void setDeadLineFilter(Date deadLineFilter) {
        this.deadLineFilter = deadLineFilter;
    }

    public String getSourceDocumentFilter() {
        return sourceDocument;
    }

    public void setSourceDocumentFilter(String sourceDocument) {
        this.sourceDocument = sourceDocument;
    }

    public List<StockPickingState> getStockPickingStates() {
        return mStockPickingStates;
    }

    /**
     * The defaults affect getDomain, getOneState and isCheckedState only while mStockPickingStates
     * is null.
     */
    public void setDefaultState(ArrayList<StockPickingState> defaultState) {
        this.defaultState = defaultState;
    }

    public Set<StockPickingAssigneeState> getStockPickingAssigneeStates() {
        return stockPickingAssigneeStates;
    }

    public StockPickingScheduledDate getStockPickingScheduledDate() {
        return stockPickingScheduledDate;
    }

    /**
     * Returns a fresh list of pairs in insertion order, or null when no assignee was ever added;
     * changes to it do not reach the filter.
     */
    public List<ErpIdPair> getStockPickingAssignees() {
        if (stockPickingAssignees == null) return null;

        return new ArrayList<>(stockPickingAssignees.values());
    }

    public void setIsLate(boolean isLate) {
        this.isLate = isLate;
    }

    public boolean getIsLate() {
        return isLate;
    }
}
