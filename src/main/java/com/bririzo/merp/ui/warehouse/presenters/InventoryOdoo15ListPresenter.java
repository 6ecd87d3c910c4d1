/*
 * Runs the inventory-adjustment list of stock quants in two modes: a plain mode fed by barcode
 * scans and filters, and an RFID mode bound to one location, where tag reads are counted into
 * quant lines. Filter state (the short state filter, the filter dialog, the scanned location,
 * product and lot, and the search text) is turned into server domains for paged loading. Scan
 * handlers either raise the focused line or run a search that puts the matching lines at the top
 * of the list. RFID reads are queued, deduplicated, grouped and resolved to products, lots or
 * packagings through local caches and server searches, then written back as inventory quantities
 * and optionally applied. Apply actions send server replies through conflict and tracking
 * confirmation dialogs, and each user-visible step is reported to the session tracker.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import androidx.core.util.Consumer;

import com.annimon.stream.Stream;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.HIBCBarcodeResult;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.ListViewInventoryAdjustmentOdoo15;
import com.bririzo.merp.ui.warehouse.adapters.InventoryOdoo15Adapter;
import com.bririzo.merp.ui.warehouse.analytics.ScanInput;
import com.bririzo.merp.ui.warehouse.analytics.ia.ApplySource;
import com.bririzo.merp.ui.warehouse.analytics.ia.ConflictResolution;
import com.bririzo.merp.ui.warehouse.analytics.ia.FilterType;
import com.bririzo.merp.ui.warehouse.analytics.ia.FocusMethod;
import com.bririzo.merp.ui.warehouse.analytics.ia.IaFilterSnapshot;
import com.bririzo.merp.ui.warehouse.analytics.ia.IaFilterValue;
import com.bririzo.merp.ui.warehouse.analytics.ia.IaScanContext;
import com.bririzo.merp.ui.warehouse.analytics.ia.IaSessionTracker;
import com.bririzo.merp.ui.warehouse.analytics.ia.ScanResolution;
import com.bririzo.merp.ui.warehouse.domain.ResetCountedQuantitiesUseCase;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepository;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.RfidTagData;
import com.bririzo.merp.util.Sgtin;
import com.bririzo.merp.util.SgtinUtils;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A list presenter over StockQuantity rows that also receives RfidCountSession callbacks for the
 * reset-before-count cycle. The fields data, view, repository and searchText used throughout are
 * inherited from ListPresenter, and data is both read and replaced (reassigned after
 * deduplication) here.
 */
public class InventoryOdoo15ListPresenter extends ListPresenter<StockQuantity, ListViewInventoryAdjustmentOdoo15>
        implements RfidCountSession.Listener {

    /**
     * Telemetry sink that receives filter, load, scan, focus, apply and conflict events; it is
     * called directly, without null checks, in both modes.
     */
    private final IaSessionTracker tracker;
    /**
     * Exists only when the RFID constructor is used; the plain constructor leaves it null, so
     * every use goes through requireCountSession, which fails loudly instead of returning null.
     */
    private final RfidCountSession countSession;
    /**
     * Stays false with the plain constructor. When true it hides the camera-scan menu item,
     * switches loadData to the RFID branch and changes how getSearchDomain and updateLine behave.
     */
    private boolean isRFIDInventory;
    /**
     * Domain chosen from the state popup (count me or to do today). When set, it takes precedence
     * over the dialog filter in getFilterDomain and getSearchDomain(Map); resetAllFilter clears
     * it.
     */
    private Object[] shortFilter;
    /**
     * Location set by a location scan; addLocationTerm only uses it when rfidLocation is null, so
     * in RFID mode a scanned location never narrows the domain.
     */
    private StockLocation location;
    /**
     * The location an RFID session counts; set by the RFID constructor and null with the plain
     * one. A non-null value wins over the scanned location in addLocationTerm.
     */
    private final StockLocation rfidLocation;
    /**
     * Lot from the last lot scan that ran a search; getDomain excludes its rows with a not-equal
     * term so pages do not repeat the lines the search put on top.
     */
    private StockProductionLot lot;
    /**
     * Product from the last product scan that ran a search; like lot, it is excluded from
     * getDomain until a paginated reload or a filter reset clears it.
     */
    private ProductVariant product;
    /**
     * Dialog filter, created lazily by getInventoryFilter or setLocationFilter, set from outside
     * by setPickingFilter and cleared by choosing "all lines" in the state popup.
     */
    private InventoryFilter inventoryFilter;
    /**
     * Products, lots and packagings loaded while in RFID mode. findQuantsByTags matches plain
     * (non-SGTIN) tags against these records by barcode, name, internal reference or lot
     * reference.
     */
    private Set<ErpRecord> erpRecords;
    /**
     * Lines to be shown with a counted quantity of 1 by resetQuantFromRecent; it is only cleared
     * on each RFID read and nulled by a paginated reload.
     */
    private List<ErpRecord> recentAddedLines;
    /**
     * Number of lines that searches have put at the top of the list; loadData subtracts it from
     * the next page offset so rows are not skipped. Example: 20 loaded rows plus 3 search rows
     * give offset 23, reduced to 20.
     */
    private int searchProductQuants = 0;
    /**
     * Guard so that only one count pass runs at a time; set by countScannedTags and cleared by
     * onCountFinished.
     */
    private boolean isCounting;
    /**
     * Tags read for the first time and not yet counted; countScannedTags takes them all at once
     * and empties the list.
     */
    private final List<String> pendingTags = new ArrayList<>();
    /**
     * Copies of the quants matched in the current count pass, keyed by quant id; insertion order
     * is kept, and the values are what updateLines writes to the server.
     */
    private final Map<ErpId, StockQuantity> scannedQuants = new LinkedHashMap<>();
    /**
     * Tags that could not be matched, with the reason for each, kept across count passes until a
     * paginated reload clears them; the view's unknown-items panel and the details dialog read
     * from it.
     */
    private final LinkedHashMap<RfidTagData, UnknownTagItem> unknownTagItems = new LinkedHashMap<>();
    /**
     * Product fields requested on every product load; barcode_ids supplies the ids used to fetch
     * additional barcodes.
     */
    private static final String[] PRODUCT_FIELDS = {
            "id",
            "name",
            "display_name",
            "default_code",
            "tracking",
            "barcode",
            "barcode_ids"
    };
    /**
     * Code-to-product cache, created on the first put. Keys are barcodes, internal references,
     * names and extra barcodes, plus EAN-14 forms when the view enables EAN or proprietary
     * nomenclature.
     */
    private Map<String, ProductVariant> barcodeToProducts = null;
    /**
     * Id-to-product cache filled by every product load; loadProducts(List) only fetches the ids
     * missing from it.
     */
    private Map<ErpId, ProductVariant> cachedProducts = null;
    /**
     * Every raw tag string seen since the last paginated reload, used to queue each tag only once;
     * a paginated reload sets it to null and onRfidResult recreates it.
     */
    private HashSet<String> scannedTags = new HashSet<>();
    /**
     * Set by processGS1BarcodeResult and reset by processScanResult; while true,
     * isIncrementByLotScanning returns false.
     */
    private boolean isGS1Code = false;
    /**
     * Set by processHIBCBarcodeResult and reset by processScanResult; while true,
     * isIncrementByLotScanning returns false.
     */
    private boolean isHIBCCode = false;
    /**
     * Becomes true the first time incrementQuant counts a tag and is never reset here. From then
     * on, reloads keep the counted quantity of scanned lines instead of zeroing every line.
     */
    private boolean notToNullifyProcessedQuants;

    public InventoryOdoo15ListPresenter(
        final ListViewInventoryAdjustmentOdoo15 view,
        InternalTransferRepository transferRepository,
        IaSessionTracker tracker
    ) {
        // Plain-mode setup: no RFID location and no count session, so every RFID-only path must
        // not be reached from here.
        this.view = view;
        this.repository = transferRepository;
        this.tracker = tracker;
        this.rfidLocation = null;
        this.countSession = null;
    }

    public InventoryOdoo15ListPresenter(
        final ListViewInventoryAdjustmentOdoo15 view,
        InternalTransferRepository internalTransferRepository,
        InstantInventoryRepository instantInventoryRepository,
        boolean isRFIDInventory,
        ErpRecord erpRecord,
        IaSessionTracker tracker,
        ResetCountedQuantitiesUseCase rcquc
    ) {
        // RFID-mode setup: the location comes from the given record and the count session is tied
        // to the view's lifecycle scope and to that location id, with this presenter as its
        // listener.
        this.view = view;
        this.repository = internalTransferRepository;
        this.isRFIDInventory = isRFIDInventory;
        this.rfidLocation = new StockLocation(erpRecord);
        this.tracker = tracker;
        this.countSession = new RfidCountSession(view.getLifecycleScope(), rcquc, this.rfidLocation.getId(), this);
    }

    /**
     * Collects the keys of all application identifiers found in a GS1 parse; a null wrapper or
     * parse result gives an empty set. The set is only reported in the scan context.
     */
    private static Set<String> gs1AiCodes(BaseScannerFragment.GS1BarcodeWrapper wrapper) {
        final Set<String> codes = new HashSet<String>();
        if (wrapper == null || wrapper.parseResult == null) {
            return codes;
        }
        java.util.Collection<ApplicationIdentifier> identifiers;
        identifiers = wrapper.parseResult.getElementsByEnum().keySet();
        
        for (ApplicationIdentifier identifier : identifiers) {
            codes.add(identifier.getKey());
        }
        return codes;
    }

// ==================== IA Telemetry helpers ====================

    private void trackBatchConflict(List<StockQuantity> quants,
                                    ConflictResolution resolution) {
        // Reports one conflict event per quant with the same resolution; an empty list reports
        // nothing.
        for (StockQuantity quant : quants) {
            tracker.onConflictResolved(quant, resolution);
        }
    }

    private void trackFilterChange(FilterType type, String value) {
        // The snapshot is taken after the caller has changed the filter fields, so it describes
        // the new state.
        tracker.onFilterChanged(type, value, currentFilterSnapshot());
    }
    // ---- FilterSelection helpers ----

    public void onInventoryFilterApplied() {
        // Reports the dialog's resulting values together with the snapshot once the user applies
        // the filter dialog.
        tracker.onFilterDialogApplied(currentFilterValues(), currentFilterSnapshot());
    }

    @Override
    public void displayData() {
        super.displayData();
        // Reports the number of loaded lines after the base class has pushed them to the view.
        tracker.onItemsLoaded(data.size());
    }

    private Map<FilterType, IaFilterValue> currentFilterValues() {
        // Builds one entry per filter type; with no dialog filter the map is empty. Each entry
        // holds a stable signature and a display value, and both are null for a type with nothing
        // selected.
        Map<FilterType, IaFilterValue> values = new HashMap<>();
        for (FilterSelection<?> selection : getInventoryFilterSelections()) {
            values.put(selection.type,
                    new IaFilterValue(filterSignature(selection), reportedFilterValue(selection)));
        }
        return values;
    }

    private <T> String joinValues(List<T> values,
                                  Function<T, String> titleProvider) {
        // Joins titles with ", " in list order; for titles A and B the result is "A, B", and an
        // empty list gives "".
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                value.append(", ");
            }
            value.append(titleProvider.apply(values.get(i)));
        }
        return value.toString();
    }

    /**
     * Pairs a filter type with its selected values and the function that turns a value into its
     * display title.
     */
    private static final class FilterSelection<T> {
        final FilterType type;
        final List<T> values;
        final Function<T, String> titleProvider;

        FilterSelection(FilterType type, List<T> values,
                        Function<T, String> titleProvider) {
            this.type = type;
            this.values = values;
            this.titleProvider = titleProvider;
        }
    }

    private List<FilterSelection<?>> getInventoryFilterSelections() {
        // Without a dialog filter there is nothing to report. Otherwise the same seven selections
        // come back in a fixed order, which also sets the token order of the filter snapshot.
        if (inventoryFilter == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(
                new FilterSelection<>(FilterType.MY_COUNTS,
                        inventoryFilter.getMyCountsFilters(), Object::toString),
                new FilterSelection<>(FilterType.STATE,
                        inventoryFilter.getStateFilters(), Object::toString),
                new FilterSelection<>(FilterType.STOCK_RESERVATIONS,
                        inventoryFilter.getStockReservationFilters(), Object::toString),
                new FilterSelection<>(FilterType.EXPIRATION_ALERTS,
                        inventoryFilter.getExpirationAlertFilters(), Object::toString),
                new FilterSelection<>(FilterType.LOCATION,
                        inventoryFilter.getLocationFilterList(), ErpIdPair::getValue),
                new FilterSelection<>(FilterType.PRODUCT,
                        inventoryFilter.getProductFilterList(), ErpIdPair::getValue),
                new FilterSelection<>(FilterType.QUANTITIES,
                        inventoryFilter.getQuantitiesFilters(), Object::toString)
        );
    }

    private boolean hasSelectedValues(FilterSelection<?> selection) {
        // A selection counts as active only when its value list is non-empty.
        return !ValueHelper.isEmpty(selection.values);
    }

    private <T> String joinSelectionValues(FilterSelection<T> selection) {
        return joinValues(selection.values, selection.titleProvider);
    }

    private String reportedFilterValue(FilterSelection<?> selection) {
        // Location and product filters report only how many entries are chosen (three locations
        // give "3"); the other types report their joined titles.
        if (!hasSelectedValues(selection)) {
            return null;
        }
        if (selection.type == FilterType.LOCATION
                || selection.type == FilterType.PRODUCT) {
            return String.valueOf(selection.values.size());
        }
        return joinSelectionValues(selection);
    }

    private String filterSignature(FilterSelection<?> selection) {
        // Location and product signatures use the sorted ids instead of titles, so the same choice
        // gives the same signature whatever order it was picked in.
        if (!hasSelectedValues(selection)) {
            return null;
        }
        if (selection.type == FilterType.LOCATION) {
            return joinIds(inventoryFilter.getLocationFilterList());
        }
        if (selection.type == FilterType.PRODUCT) {
            return joinIds(inventoryFilter.getProductFilterList());
        }
        return joinSelectionValues(selection);
    }

    private String joinIds(List<ErpIdPair> values) {
        // Entries with a null key are skipped. Sorting is on the decimal strings, so keys 12 and 5
        // join as "12,5".
        return values.stream()
                .filter(InventoryOdoo15ListPresenter::hasKey)
                .map(InventoryOdoo15ListPresenter::keyAsString)
                .sorted()
                .collect(Collectors.joining(","));
    }

    private static boolean hasKey(ErpIdPair erpIdPair) {
        return erpIdPair.getKey() != null;
    }

    private static String keyAsString(ErpIdPair erpIdPair) {
        return String.valueOf(erpIdPair.getKey().longValue());
    }

    /**
     * Tokens follow the order of getInventoryFilterSelections, and the STATE token is appended
     * when a short filter is active. With no selections and no short filter the shared DEFAULT
     * snapshot is returned instead of a new one.
     */
    public IaFilterSnapshot currentFilterSnapshot() {
        List<String> tokens = new ArrayList<>();
        for (FilterSelection<?> selection : getInventoryFilterSelections()) {
            if (hasSelectedValues(selection)) {
                tokens.add(selection.type.getWireName());
            }
        }
        if (shortFilter == null && tokens.isEmpty()) {
            return IaFilterSnapshot.DEFAULT;
        }
        if (shortFilter != null) {
            tokens.add(FilterType.STATE.getWireName());
        }
        return new IaFilterSnapshot(String.join(",", tokens), false);
    }

    // ---- Domain ----

    @Override
    public List<Object> getDomain() {
        // Terms in the list are implicitly ANDed, in the server's prefix domain notation. The
        // scanned product and lot are excluded because a search has already placed their rows at
        // the top of the list.
        final List<Object> domain = getFilterDomain();
        if (product != null) {
            domain.add(OEDomain.neq("product_id", product.getId()));
        }
        addLocationTerm(domain);
        if (lot != null) {
            domain.add(OEDomain.neq("lot_id", lot.getId()));
        }
        if (!ValueHelper.isEmpty(searchText)) {
            // Four OR operators in prefix notation join the five ilike terms that follow, so the
            // text may match any of product, location, lot, owner or package.
            domain.add("|");
            domain.add("|");
            domain.add("|");
            domain.add("|");
            domain.add(OEDomain.iLike("product_id", searchText));
            domain.add(OEDomain.iLike("location_id", searchText));
            domain.add(OEDomain.iLike("lot_id", searchText));
            domain.add(OEDomain.iLike("owner_id", searchText));
            domain.add(OEDomain.iLike("package_id", searchText));
        }
        // Limits the list to quants in internal or transit locations, whatever the filters say.
        domain.add(OEDomain.in("location_id.usage", Arrays.asList(
                "internal",
                "transit")));
        return domain;
    }

    private void addLocationTerm(List<Object> domain) {
        // In RFID mode the counted location always wins; in plain mode the scanned location is
        // used if there is one.
        StockLocation location = this.rfidLocation != null
                ? rfidLocation
                : this.location;
        if (location != null) {
            domain.add(OEDomain.eq("location_id", location.getId()));
        }
    }

    private List<Object> getFilterDomain() {
        // The short state filter replaces the dialog filter instead of being combined with it. The
        // result is a new list, so callers may append terms to it.
        List<Object> filterDomain = new ArrayList<>();
        if (shortFilter != null) {
            filterDomain.add(shortFilter);
        } else {
            if (inventoryFilter != null) {
                filterDomain.addAll(inventoryFilter.getDomain());
            }
        }
        return filterDomain;
    }

    // ---- Lifecycle ----

    @Override
    public void onCreateView() {
        // After the base setup, the state popup is filled and, in RFID mode, the dialog filter is
        // seeded with the counted location so that the filter dialog shows it.
        super.onCreateView();
        view.setInventoryProfiles();
        initStateFilter();
        if (isRFIDInventory) {
            setLocationFilter(new ErpIdPair(rfidLocation));
        }
    }

    private void initStateFilter() {
        // Starts on the "all lines" label, which matches the first popup entry.
        view.setTextFilterView(R.string.all_lines);
        view.initStateFilter(getStateFilter());
        view.setVisibilityStateLayout(View.VISIBLE);
    }

    private List<String> getStateFilter() {
        // The order of these entries must match the positions handled in onPopUpStateClick.
        List<String> stateList = new ArrayList<>();
        stateList.add(view.getFormatString(R.string.all_lines));
        stateList.add(view.getFormatString(R.string.count_me));
        stateList.add(view.getFormatString(R.string.to_do_today));
        return stateList;
    }

    @Override
    public void onPopUpStateClick(int position) {
        // Position 0 clears the dialog filter and all scan filters; 1 and 2 install a short filter
        // from InventoryFilter. Each choice is reported, and changeState then updates the label
        // and reloads.
        int resource = 0;
        switch (position) {
            case 0:
                resource = R.string.all_lines;
                inventoryFilter = null;
                trackFilterChange(FilterType.STATE, "all_lines");
                resetAllFilter();
                break;
            case 1:
                resource = R.string.count_me;
                shortFilter = InventoryFilter.getCountMeFilterDomain();
                trackFilterChange(FilterType.STATE, InventoryFilter.InventoryPreFilter.COUNT_ME.getValue());
                break;
            case 2:
                resource = R.string.to_do_today;
                shortFilter = InventoryFilter.getToDoTodayFilterDomain();
                trackFilterChange(FilterType.STATE, InventoryFilter.InventoryPreFilter.TO_DO_TODAY.getValue());
                break;
        }
        changeState(resource);
    }

    private void changeState(int resource) {
        // Label first, then a reload, so the new domain from the changed fields is used.
        this.view.setTextFilterView(resource);
        reloadData();
    }

    public void resetFilter() {
        // Clears only the scanned location and product; the lot and the short filter stay.
        this.location = null;
        this.product = null;
        reloadData();
    }

    public void resetAllFilter() {
        // Clears the scan filters and the short filter; the dialog filter is left as it is.
        this.location = null;
        this.shortFilter = null;
        this.lot = null;
        this.product = null;
        reloadData();
    }

    @Override
    public void onClickFilter() {
        // Reports the dialog values as they stand before the user edits them.
        tracker.onFilterDialogOpened(currentFilterValues());
        view.openFilter(getInventoryFilter(), isRFIDInventory);
    }

    private InventoryFilter getInventoryFilter() {
        // Created on first use so that the dialog always has an object to edit, and that same
        // object is then read by the domain builders.
        if (inventoryFilter == null) {
            inventoryFilter = new InventoryFilter();
        }
        return inventoryFilter;
    }

    @Override
    public void onClickFab() {
        // A null record makes the details screen start a new line.
        view.openInventoryDetailsScreen(null);
    }

    // ---- Menu ----

    @Override
    public int getMenuResource() {
        // Menu resource whose items are adjusted in prepareMenu and handled in
        // onOptionsItemSelected.
        return R.menu.inventory_list_menu;
    }

    /**
     * This only ever makes items visible. Apply-all needs a v15 or newer server and no hide
     * setting in the view; the camera-scan item shows only in plain mode.
     */
    @Override
    public void prepareMenu(MenuItem item) {

        if (item.getItemId() == R.id.action_apply_all) {
            if (ErpService.getInstance().isV15AndHigher() && !this.view.isHideApplyButton()) {
                item.setVisible(true);
            }
        }

        if (item.getItemId() == R.id.settings) {
            item.setVisible(true);
        }

        if (item.getItemId() == R.id.id_menu_scan) {
            item.setVisible(!isRFIDInventory);

        }

    }

    @Override
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.action_apply_all) {
            // In RFID mode apply-all is swallowed while the count session is resetting, so apply
            // cannot overlap a reset. After a successful apply the session is ended and the
            // counted location is named in a toast.
            if (isRFIDInventory && requireCountSession().isResetting()) {
                return true;
            }
            applyAll(() -> {
                if (this.isRFIDInventory) {
                    requireCountSession().end();
                    view.showToast(view.getFormatString(R.string.toast_products_were_successfully_updated, this.rfidLocation.getDisplayName()));
                }
            });
            return true;
        } else if (itemId == R.id.settings) {
            openSettingsFragment();
            return true;
        } else {
            return super.onOptionsItemSelected(itemId);
        }
    }

    public void onMoreDetailsClick() {
        // Opens the dialog only when there are unknown tags, passing a copy of their current
        // items.
        if (!this.unknownTagItems.isEmpty()) {
            view.showUnknownTagsDialog(new ArrayList<>(this.unknownTagItems.values()));
        }
    }

    private void openSettingsFragment() {
        // Settings open for the RFID or the plain inventory zone, depending on mode.
        this.view.transferToSettingsScreen(this.isRFIDInventory
                ? StockPickingZone.RFID_INVENTORY_ADJUSTMENT : StockPickingZone.INVENTORY_ADJUSTMENT);
    }

    private void setSubtitle() {
        // Only the RFID mode has a fixed location to show. Locale.ROOT keeps the upper-casing
        // independent of the device language.
        if (this.rfidLocation != null) {
            view.setSubtitle(view.getFormatString(R.string.format_location, this.rfidLocation.getName().toUpperCase(Locale.ROOT)));
        }
    }

    @Override
    public int getActionBarTitle() {
        return isRFIDInventory
                ? R.string.title_inventory_adjustments_RFID
                : R.string.title_inventory_adjustments;
    }

    @Override
    public void onResume() {
        // The header shows only while the list is empty.
        if (ValueHelper.isEmpty(this.data)) {
            this.view.setVisibilityHeader(View.VISIBLE);
        } else {
            this.view.setVisibilityHeader(View.GONE);
        }
    }

    @Override
    public boolean isHandleScan() {
        // Returns false for this presenter; scans reach it through the process* callbacks below.
        return false;
    }

    // ---- Barcode cache ----

    private Map<String, ProductVariant> associateProductsByCodes(Iterable<ProductVariant> products) {
        // Maps every code of the given products to the product: name, internal reference, main
        // barcode and additional barcodes. When two products share a code, the later product wins.
        // Barcodes also get an EAN-14 alias when EAN nomenclature is on and the converted form
        // differs, and a padded 14-digit form when proprietary nomenclature is on and the code is
        // shorter than 14 characters.
        Map<String, ProductVariant> byCodes = new HashMap<>();
        for (ProductVariant product : products) {
            String code = product.getName();
            if (!ValueHelper.isEmpty(code)) {
                byCodes.put(code, product);
            }
            code = product.getInternalReference();
            if (!ValueHelper.isEmpty(code)) {
                byCodes.put(code, product);
            }
            List<String> barcodes = new ArrayList<>();
            String barcode = product.getBarcode();
            if (!ValueHelper.isEmpty(barcode)) {
                barcodes.add(barcode);
            }
            final List<ProductBarcodeMulti> multiBarcodes = product.getAdditionalBarcodes();
            if (!ValueHelper.isEmpty(multiBarcodes)) {
                for (ProductBarcodeMulti multiBarcode : multiBarcodes) {
                    String barcodeName = multiBarcode.getName();
                    if (!ValueHelper.isEmpty(barcodeName)) {
                        barcodes.add(barcodeName);
                    }
                }
            }
            for (String b : barcodes) {
                byCodes.put(b, product);
                if (view.isEanNomenclatureSupport()) {
                    String ean14 = BarcodeUtil.upcEanToEan14(b);
                    if (ean14 != null && !ean14.equals(b)) {
                        byCodes.put(ean14, product);
                    }
                }
                if (view.isProprietaryNomenclatureSupport() && b.length() < 14) {
                    byCodes.put(BarcodeUtil.bringBarcodeToEAN14(b), product);
                }
            }
        }
        return byCodes;
    }

    private void cacheProductByCodes(ProductVariant product) {
        // Caches only the main barcode, internal reference and name; additional barcodes are
        // cached where they are loaded.
        if (product != null) {
            String code = product.getBarcode();
            if (!ValueHelper.isEmpty(code)) {
                cacheProductByBarcode(product.getBarcode(), product);
            }
            code = product.getInternalReference();
            if (!ValueHelper.isEmpty(code)) {
                cacheProductByBarcode(code, product);
            }
            code = product.getName();
            if (!ValueHelper.isEmpty(code)) {
                cacheProductByBarcode(code, product);
            }
        }
    }

    private void cacheProductByBarcode(String barcode, ProductVariant product) {
        // Besides the raw code, the same EAN-14 variants as in associateProductsByCodes are
        // stored, so a GTIN read from an SGTIN tag can find a product saved under a shorter
        // barcode.
        if (this.barcodeToProducts == null) {
            this.barcodeToProducts = new HashMap<>();
        }
        this.barcodeToProducts.put(barcode, product);
        if (this.view.isEanNomenclatureSupport()) {
            String ean14 = BarcodeUtil.upcEanToEan14(barcode);
            if (ean14 != null && !ean14.equals(barcode)) {
                this.barcodeToProducts.put(ean14, product);
            }
        }
        if (this.view.isProprietaryNomenclatureSupport() && barcode.length() < 14) {
            this.barcodeToProducts.put(BarcodeUtil.bringBarcodeToEAN14(barcode), product);
        }
    }

    private ProductVariant getCachedProductByBarcode(String barcode) {
        // Returns null before anything has been cached.
        if (this.barcodeToProducts == null) {
            return null;
        }
        return this.barcodeToProducts.get(barcode);
    }

    private void loadProducts(List<ErpId> productIds, Consumer<List<ProductVariant>> consumer, Runnable onError, Runnable onFinally) {
        // Serves ids from cachedProducts and fetches only the missing ones; for ids 1, 2 and 3
        // with 2 cached, only 1 and 3 are requested and the consumer gets product 2 followed by
        // the fetched ones. On every path the consumer or onError runs before onFinally.
        final List<ProductVariant> fetchedProducts = new ArrayList<>();
        final Set<ErpId> missingProductIds = new HashSet<>();
        if (!ValueHelper.isEmpty(this.cachedProducts)) {
            for (ErpId productId : productIds) {
                ProductVariant product = cachedProducts.get(productId);
                if (product != null) {
                    fetchedProducts.add(product);
                } else {
                    missingProductIds.add(productId);
                }
            }
        } else {
            missingProductIds.addAll(productIds);
        }

        // Everything was cached, so no request is made.
        if (missingProductIds.isEmpty()) {
            consumer.accept(fetchedProducts);
            onFinally.run();
        } else {
            repository.loadProducts(new ArrayList<>(missingProductIds), PRODUCT_FIELDS, list -> {
                // Fetched products are cached by id, and every product in the result is indexed by
                // its codes so later tag lookups hit the cache.
                if (!ValueHelper.isEmpty(list)) {
                    if (this.cachedProducts == null) {
                        this.cachedProducts = new HashMap<>();
                    }
                    for (ProductVariant product : list) {
                        this.cachedProducts.put(product.getId(), product);
                    }
                    fetchedProducts.addAll(list);
                }
                if (!ValueHelper.isEmpty(fetchedProducts)) {
                    for (ProductVariant product : fetchedProducts) {
                        cacheProductByCodes(product);
                    }
                }
                // Without fields for the multi-barcode model, additional barcodes cannot be loaded
                // and the products are delivered as they are.
                if (ValueHelper.isEmpty(FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel()))) {
                    consumer.accept(fetchedProducts);
                    onFinally.run();
                } else {
                    if (!ValueHelper.isEmpty(fetchedProducts)) {
                        // Each additional-barcode id is mapped to its owning product so that the
                        // loaded barcode records can be cached against the right product. A failed
                        // barcode load still delivers the products.
                        Map<ErpId, ProductVariant> productsByMultiBarcodeId = new HashMap<>();
                        for (ProductVariant product : fetchedProducts) {
                            final List<ErpId> fieldBarcodeIds = product.getFieldBarcodeIds();
                            if (!ValueHelper.isEmpty(fieldBarcodeIds)) {
                                for (ErpId multiBarcodeId : fieldBarcodeIds) {
                                    productsByMultiBarcodeId.put(multiBarcodeId, product);
                                }
                            }
                        }
                        if (!ValueHelper.isEmpty(productsByMultiBarcodeId)) {
                            repository.loadProductBarcodesMulti(productsByMultiBarcodeId.keySet(), new String[]{"name", "name"}, barcodesMulti -> {
                                if (!ValueHelper.isEmpty(barcodesMulti)) {
                                    for (ProductBarcodeMulti barcodeMulti : barcodesMulti) {
                                        String barcode = barcodeMulti.getName();
                                        if (!ValueHelper.isEmpty(barcode)) {
                                            ProductVariant product = productsByMultiBarcodeId.get(barcodeMulti.getId());
                                            if (product != null) {
                                                cacheProductByBarcode(barcode, product);
                                            }
                                        }
                                    }
                                }
                                consumer.accept(fetchedProducts);
                                onFinally.run();
                            }, () -> {
                                consumer.accept(fetchedProducts);
                                onFinally.run();
                            });
                        } else {
                            consumer.accept(fetchedProducts);
                            onFinally.run();
                        }
                    } else {
                        consumer.accept(fetchedProducts);
                        onFinally.run();
                    }
                }
            }, () -> {
                onError.run();
                onFinally.run();
            }, () -> {
            });
        }
    }

    private void loadLots(List<ErpId> lotIds, Consumer<List<StockProductionLot>> consumer, Runnable onFinally) {
        // Loads lots by id through the repository's id-based call.
        repository.loadLots(lotIds, consumer::accept, onFinally);
    }

    private void searchLots(List<ErpId> lotIds, Consumer<List<StockProductionLot>> consumer, Runnable onFinally) {
        // Unlike loadLots, searches lots by an id domain and asks for the fields that
        // StockProductionLot declares.
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.in("id", lotIds));
        repository.loadLots(domain, StockProductionLot.getFields(),
                consumer::accept, onFinally);
    }

    // ---- Data loading ----

    @Override
    public void loadData(int loadRecordsFrom, int loadRecordsTo, final boolean isPaginate) {
        // The base class runs first; the paginated branch below then clears per-read RFID state
        // before the new page request starts.
        super.loadData(loadRecordsFrom, loadRecordsTo, isPaginate);
        // A paginated reload starts over, so per-read RFID state (seen tags, queued tags, matches,
        // unknown tags, banner) is cleared with the list, and so are the scanned product and lot
        // whose search rows the list drops, so that their rows load again.
        if (isPaginate) {
            this.product = null;
            this.lot = null;
            this.scannedTags = null;
            this.pendingTags.clear();
            this.recentAddedLines = null;
            this.scannedQuants.clear();
            this.unknownTagItems.clear();
            this.view.updateUnknownItems(new ArrayList<>(this.unknownTagItems.values()));
            this.view.refreshBannerViewState(false);
        }
        // reduce offset by count of products, which was loaded during search by barcode
        if (loadRecordsFrom >= this.searchProductQuants) {
            loadRecordsFrom -= this.searchProductQuants;
        }
        // Pages of 20 with a full sort key, so that offsets stay consistent between page requests.
        final ErpPageController pageController = new ErpPageController(loadRecordsFrom, 20,
                "location_id ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC");
        repository.loadQuants(getDomain(), pageController, quants -> {
            // Distinct product ids of the page, used to fill the product caches in RFID mode.
            final List<ErpId> productIds = quants.stream()
                    .map(StockQuantity::getProduct)
                    .map(ErpIdPair::getKey)
                    .distinct()
                    .collect(Collectors.toList());
            // The RFID branch loads products, lots and packagings into erpRecords so that plain
            // tags can be matched locally. Lots and packagings load without holding up the
            // display.
            if (isRFIDInventory) {
                loadProducts(productIds, products -> {
                    final List<ProductVariant> distinctProducts = products.stream()
                            .distinct()
                            .collect(Collectors.toList());
                    if (this.erpRecords == null) {
                        this.erpRecords = new HashSet<>(distinctProducts);
                    } else {
                        this.erpRecords.addAll(distinctProducts);
                    }
                    final List<ErpId> lotIds = quants.stream()
                            .filter(q -> q.getLot() != null)
                            .map(StockQuantity::getLot)
                            .map(ErpIdPair::getKey)
                            .distinct()
                            .collect(Collectors.toList());
                    if (!ValueHelper.isEmpty(lotIds)) {
                        loadLots(lotIds, this.erpRecords::addAll, this.view::hideLoading);
                    }
                    final List<Object> packagingDomain = new ArrayList<>();
                    packagingDomain.add(OEDomain.in("product_id", productIds));
                    // Packagings are not loaded on SaaS 18.2 or newer servers, so packaging
                    // barcodes cannot match tags there.
                    if (!ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
                        this.repository.loadProductPackaging(packagingDomain, packages -> this.erpRecords.addAll(packages), () -> {});
                    }
                    if (ValueHelper.isEmpty(quants) && !ValueHelper.isEmpty(this.searchText)) {
                        this.view.hideLoading();
                        this.view.setRefreshing(false);
                    }
                    // The list is cleared inside the callback, so old rows stay visible until the
                    // new page has arrived.
                    if (isPaginate) {
                        this.searchProductQuants = 0;
                        this.data.clear();
                    }
                    if (!quants.isEmpty()) {
                        // After the first counted tag, scanned lines keep their count on reload;
                        // before that, every loaded line starts at zero.
                        if (this.notToNullifyProcessedQuants) {
                            quants.forEach(quant -> resetQuantFromRecent(quant));
                        } else {
                            quants.forEach(InventoryOdoo15ListPresenter::zeroQuantity);
                        }
                        data.addAll(quants);
                        // Deduplicates by quant id and keeps the first occurrence, so a search
                        // line already at the top is not repeated by the page.
                        data =
                                io.vavr.collection.List.ofAll(data).distinctBy(StockQuantity::getId).toJavaList();
                        this.view.setLoading(true);
                        this.view.setVisibilityHeader(View.GONE);
                    }
                    setSubtitle();
                    displayData();
                }, this.view::hideLoading, this.view::hideLoading);

            } else {
                // The plain branch only adds lot expiration dates before showing the page;
                // quantities are left as the server sent them.
                loadLotsExpirationDates(quants, result -> {
                    if (isPaginate) {
                        this.searchProductQuants = 0;
                        this.data.clear();
                    }
                    if (!result.isEmpty()) {
                        this.data.addAll(result);
                        this.view.setLoading(true);
                        this.view.setVisibilityHeader(View.GONE);
                    }
                    displayData();
                }, this.view::hideLoading);

            }
        }, this.view::hideLoading);
    }

    private void resetQuantFromRecent(StockQuantity quant) {
        // Gives 1 to a line in recentAddedLines, 0 to a line not matched in this count pass, and
        // otherwise keeps the current count. Example: a scanned line at 4 stays 4, an unscanned
        // line at 4 becomes 0.
        quant.setInventoryQty(containsQuant(this.recentAddedLines, quant)
                ? 1
                : !this.scannedQuants.containsKey(quant.getId())
                ? 0
                : quant.getInventoryQty());
    }

    private static void zeroQuantity(StockQuantity quant) {
        // Shown counts start at zero in RFID mode until tags are counted.
        quant.setInventoryQty(0);
    }

    // ---- RFID search ----

    private void searchProducts(
            List<Object> domain,
            Map<RfidTagData, Integer> eventTags,
            Map<RfidTagData, UnknownTagItem> unknownTagItems,
            Runnable onSuccess,
            Runnable onError
    ) {
        // Fallback search used once tag retries run out or a search came back empty. It requests
        // every quant matching the domain in one call, then relabels the tags that are still
        // unknown.
        final ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC");
        view.showLoading();
        repository.loadQuantsSafe(domain, pageController, quants -> {
            // Only quants with a positive on-hand quantity are kept.
            List<StockQuantity> filteredQuants = Stream.of(quants)
                    .filter(q -> q.getQuantity() > 0)
                    .distinct()
                    .toList();
            if (!filteredQuants.isEmpty()) {
                final List<ErpId> productIds = filteredQuants.stream()
                        .map(StockQuantity::getProduct)
                        .map(ErpIdPair::getKey)
                        .distinct()
                        .collect(Collectors.toList());
                loadProducts(productIds, products -> {
                    if (this.erpRecords == null) {
                        this.erpRecords = new HashSet<>(products);
                    } else {
                        this.erpRecords.addAll(products);
                    }
                    final Runnable continueWithLotsLoading = () -> {
                        // Matches the tags against the current list with a fresh result map.
                        // Matched lines in the list are still raised by incrementQuant, but they
                        // are not collected into scannedQuants for the server write.
                        final Map<RfidTagData, UnknownTagItem> foundQuantsByEventTags = findQuantsByTags(eventTags, this.data, new HashMap<>());
                        if (!foundQuantsByEventTags.isEmpty()) {
                            // Tags still unresolved are looked up as products, so that a known
                            // product with an unknown serial gets a clearer label than an unknown
                            // product.
                            loadProducts(getDomainForProductSearch(foundQuantsByEventTags.keySet()), products1 -> {
                                if (!products1.isEmpty()) {
                                    findProductByTag(products1, foundQuantsByEventTags);
                                }
                                this.view.refreshBannerViewState(this.isRFIDInventory);
                                updateUnknownTagItems(foundQuantsByEventTags);
                                finishRfidApply();
                                onSuccess.run();
                            }, onError);
                        } else {
                            this.view.refreshBannerViewState(this.isRFIDInventory);
                            updateUnknownTagItems(foundQuantsByEventTags);
                            finishRfidApply();
                            onSuccess.run();
                        }
                    };
                    // Lots of the found quants are loaded first so their names and references are
                    // in erpRecords before matching continues.
                    List<ErpId> lotIds = filteredQuants.stream()
                            .filter(q -> q.getLot() != null)
                            .map(StockQuantity::getLot)
                            .map(ErpIdPair::getKey)
                            .distinct()
                            .collect(Collectors.toList());
                    if (!ValueHelper.isEmpty(lotIds)) {
                        searchLots(lotIds, stockLots -> {
                            this.erpRecords.addAll(stockLots);
                            continueWithLotsLoading.run();
                        }, onError);
                    } else {
                        continueWithLotsLoading.run();
                    }
                }, onError, () -> {
                });
            } else {
                // No quant with stock matched, so the tags are looked up as products only to label
                // them in the unknown-items list.
                loadProducts(getDomainForProductSearch(eventTags.keySet()), products -> {
                    if (!products.isEmpty()) {
                        findProductByTag(products, unknownTagItems);
                    }
                    updateUnknownTagItems(unknownTagItems);
                    this.view.refreshBannerViewState(this.isRFIDInventory);
                    finishRfidApply();
                    onSuccess.run();
                }, onError);
            }
        }, onError);
    }

    private static ErpId productKeyOfQuant(StockQuantity quant) {
        // Product id of a quant, used as a method reference when gathering ids.
        return quant.getProduct().getKey();
    }

    private Object[] getDomainForProductSearch(Iterable<RfidTagData> eventTags) {
        // SGTIN tags are searched by their GTIN plus proprietary and UPC/EAN forms, each when its
        // nomenclature is on; other tags are searched by the raw string. The result ORs barcode,
        // name and default code over the same set.
        final Set<String> tags = new HashSet<>();
        for (RfidTagData eventData : eventTags) {
            final Sgtin sgtin = eventData.getSgtin();
            if (sgtin != null) {
                final String ean14 = sgtin.getGtin();
                tags.add(ean14);
                if (this.view.isProprietaryNomenclatureSupport()) {
                    final String propBarcode = BarcodeUtil.ean14ToProprietaryBarcode(ean14);
                    if (!ean14.equals(propBarcode)) {
                        tags.add(propBarcode);
                    }
                }
                if (this.view.isEanNomenclatureSupport()) {
                    final Collection<String> eanBarcodes = BarcodeUtil.ean14ToUpcEan(ean14);
                    if (!ValueHelper.isEmpty(eanBarcodes)) {
                        tags.addAll(eanBarcodes);
                    }
                }
            } else {
                tags.add(eventData.getTag());
            }
        }
        final String[] allTags = tags.toArray(new String[0]);
        return new Object[] {"|", "|",
                OEDomain.in("barcode", (Object[]) allTags),
                OEDomain.in("name", (Object[]) allTags),
                OEDomain.in("default_code", (Object[]) allTags)};
    }

    private void loadProducts(Object[] searchArray, Consumer<List<ProductVariant>> consumer, Runnable onFinally) {
        // Loads products by domain and attaches their additional barcodes to each product, so
        // associateProductsByCodes can index them; a failed barcode load still delivers the
        // products.
        repository.loadProducts(searchArray, products -> {
            if (ValueHelper.isEmpty(FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel()))) {
                consumer.accept(products);
            } else {
                Map<ErpId, ProductVariant> productsByMultiBarcodeId = new HashMap<>();
                for (ProductVariant product : products) {
                    final List<ErpId> multiBarcodeIds = product.getFieldBarcodeIds();
                    if (!ValueHelper.isEmpty(multiBarcodeIds)) {
                        for (ErpId multiBarcodeId : multiBarcodeIds) {
                            productsByMultiBarcodeId.put(multiBarcodeId, product);
                        }
                    }
                }
                if (!ValueHelper.isEmpty(productsByMultiBarcodeId)) {
                    repository.loadProductBarcodesMulti(productsByMultiBarcodeId.keySet(),
                            new String[]{"id", "name"}, barcodesMulti -> {
                                for (ProductBarcodeMulti barcodeMulti : barcodesMulti) {
                                    ProductVariant currentProduct = productsByMultiBarcodeId.get(barcodeMulti.getId());
                                    if (currentProduct != null) {
                                        List<ProductBarcodeMulti> multiBarcodes = currentProduct.getAdditionalBarcodes();
                                        if (multiBarcodes == null) {
                                            multiBarcodes = new ArrayList<>();
                                            currentProduct.setAdditionalBarcodes(multiBarcodes);
                                        }
                                        multiBarcodes.add(barcodeMulti);
                                    }
                                }
                                consumer.accept(products);
                            }, () -> consumer.accept(products));
                } else {
                    consumer.accept(products);
                }
            }
        }, onFinally);
    }

    private void loadProducts(Object[] searchArray, Consumer<List<ProductVariant>> consumer) {
        // Convenience overload with an empty finally step.
        loadProducts(searchArray, consumer, () -> {
        });
    }

    private void searchProducts(
            List<Object> domain,
            Consumer<Boolean> onSuccess,
            Runnable onError
    ) {
        // Reports true to onSuccess only when the search found nothing; the caller passes that
        // value as loadAllProducts, so an empty search moves the next round to the broader final
        // search.
        final ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC");
        view.showLoading();
        repository.loadQuantsSafe(domain, pageController, quants -> {
            if (ValueHelper.isEmpty(quants)) {
                this.view.hideLoading();
                onSuccess.accept(quants.isEmpty());
            } else {
                // Products of the found quants are cached and added to erpRecords before the lines
                // are merged.
                final List<ErpId> productIds = quants.stream()
                        .map(InventoryOdoo15ListPresenter::productKeyOfQuant)
                        .distinct()
                        .collect(Collectors.toList());
                loadProducts(productIds, products -> {
                    if (this.erpRecords == null) {
                        this.erpRecords = new HashSet<>(products);
                    } else {
                        this.erpRecords.addAll(products);
                    }
                    final Runnable processQuantList = () -> {
                        this.view.hideLoading();
                        if (ValueHelper.isEmpty(quants)) {
                            this.view.hideLoading();
                            this.view.setRefreshing(false);
                        } else {
                            if (!quants.isEmpty()) {
                                if (this.notToNullifyProcessedQuants) {
                                    quants.forEach(quant -> resetQuantFromRecentSearch(quant));
                                } else {
                                    quants.forEach(InventoryOdoo15ListPresenter::zeroQuantitySearch);
                                }
                                // Search results go to the top of the list. searchProductQuants
                                // counts the lines they add so that loadData's offset accounts for
                                // them.
                                final int sizeBeforeSearch = data.size();
                                data.addAll(0, quants);
                                this.view.setLoading(true);
                                this.view.setVisibilityHeader(View.GONE);
                                data = data.stream()
                                        .distinct()
                                        .collect(Collectors.toList());
                                // Counts only the lines that survived deduplication. Example: 30
                                // lines plus 5 found, 2 of them already listed, leaves 33 lines
                                // and adds 3.
                                searchProductQuants += data.size() - sizeBeforeSearch;
                                onSuccess.accept(quants.isEmpty());
                            }
                        }
                    };
                    List<ErpId> lotIds = quants.stream()
                            .filter(quant -> quant.getLot() != null)
                            .map(StockQuantity::getLot)
                            .map(ErpIdPair::getKey)
                            .distinct()
                            .collect(Collectors.toList());
                    // Lots are loaded into erpRecords before the lines are merged, so lot barcodes
                    // can match on the next round.
                    if (!ValueHelper.isEmpty(lotIds)) {
                        searchLots(lotIds, stockLots -> {
                            this.erpRecords.addAll(stockLots);
                            processQuantList.run();
                        }, onError);
                    } else {
                        processQuantList.run();
                    }
                }, onError, () -> {
                });
            }
        }, onError);
    }

    private void resetQuantFromRecentSearch(StockQuantity quant) {
        // Same rule as resetQuantFromRecent, applied to search results before they are put on top.
        quant.setInventoryQty(containsQuant(this.recentAddedLines, quant)
                ? 1
                : !this.scannedQuants.containsKey(quant.getId())
                ? 0
                : quant.getInventoryQty());
    }

    private static void zeroQuantitySearch(StockQuantity quant) {
        // Search lines start at zero until the first tag has been counted.
        quant.setInventoryQty(0);
    }

    private void loadLotsExpirationDates(List<StockQuantity> quants, Consumer<List<StockQuantity>> consumer, Runnable onError) {
        // Distinct ids of the lots on the given quants; quants without a lot are skipped.
        final List<ErpId> lotIds = Stream.of(quants)
                .map(StockQuantity::getLot)
                .filter(lot -> !ValueHelper.isEmpty(lot))
                .map(ErpIdPair::getKey)
                .distinct()
                .toList();
        if (!ValueHelper.isEmpty(lotIds)) {
            final List<Object> domain = new ArrayList<>();
            domain.add(OEDomain.in("id", lotIds));
            final FieldsProvider fp = FieldsProvider.getInstance();
            final String model = StockProductionLot.getModel();
            // When the server has the expiration field, only lots that have a date are requested,
            // so the others keep no date.
            if (fp.isContainsField(model, StockProductionLot.getLifeExpirationDateField())) {
                domain.add(OEDomain.neq(StockProductionLot.getLifeExpirationDateField(), false));
            }
            repository.loadLots(domain, new String[]{"id", StockProductionLot.getLifeExpirationDateField()}, lots -> {
                // Writes each lot's date onto every quant of that lot; the consumer receives the
                // same list it was given, now changed.
                for (StockProductionLot lot : lots) {
                    Stream.of(quants)
                            .filter(quant -> ValueHelper.eq(quant.getLot(), lot.getId()))
                            .forEach(quant -> quant.setLotExpirationDate(lot.getLifeDate()));
                }
                consumer.accept(quants);
            }, onError);
        } else {
            consumer.accept(quants);
        }
    }

    private void searchProduct(List<Object> domain, IaScanContext context) {
        // Clears all focus, then asks the server for the scanned product, lot or both. Matches
        // replace the whole list, and the first line gets focus and the scan signal.
        final ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC");
        Stream.of(this.data)
                .filter(StockQuantity::isFocus)
                .forEach(InventoryOdoo15ListPresenter::clearFocus);
        repository.loadQuants(domain, pageController, quants -> {
            if (ValueHelper.isEmpty(quants)) {
                tracker.onQuantScanned(null, context, ScanResolution.NO_MATCH, false);
                view.showToast(R.string.search_result_empty);
                view.hideLoading();
                view.setRefreshing(false);
            } else {
                loadLotsExpirationDates(quants, stockQuants -> {
                    if (stockQuants.size() > 0) {
                        this.data.clear();
                        this.data.addAll(0, stockQuants);
                        this.view.setLoading(true);
                        this.view.setVisibilityHeader(View.GONE);
                        data = data.stream()
                                .distinct()
                                .collect(Collectors.toList());
                        // The list now holds only search lines, so all of them shift the next page
                        // offset; three lines reduce it by 3.
                        searchProductQuants = data.size();
                        tracker.onQuantScanned(this.data.get(0), context, ScanResolution.UNIQUE_MATCH, true);
                        this.data.get(0).setFocus(true);
                        this.view.focusSoundAndVibration();
                        // In fast-count mode a single matching line is raised at once.
                        if (data.size() == 1 && this.view.isFastCount()) {
                            incrementLine(this.data.get(0));
                        }
                        // With fewer than four result lines, a normal page load follows to fill
                        // the list.
                        if (stockQuants.size() < 4) {
                            loadData();
                        }
                    }
                    displayData();
                    this.view.scrollToTop();
                }, this.view::hideLoading);
            }
        }, this.view::hideLoading);
    }

    private static void clearFocus(StockQuantity q) {
        q.setFocus(false);
    }

    private List<Object> getSearchDomain(boolean isRFIDSearch) {
        // In RFID mode, tag searches ignore the dialog filter; every other search starts from it.
        // The state short filter is not included here. All searches are limited to internal or
        // transit locations of the session's company.
        List<Object> domain = new ArrayList<>();
        if (!isRFIDInventory || !isRFIDSearch) {
            if (inventoryFilter != null) {
                domain = inventoryFilter.getDomain();
            }
        }
        final Long companyId = ErpService.getInstance().getSession().getCompanyId();
        domain.add(OEDomain.in("location_id.usage", Arrays.asList(
                "internal",
                "transit")));
        domain.add(OEDomain.eq("company_id", companyId));
        return domain;
    }

    private List<Object> getTagsDomainForProductAndLot(Collection<RfidTagData> tags,
                                                       Map<RfidTagData, ProductVariant> productsByTags) {
        // Builds one group of terms per tag and ORs the groups with one leading "|" for each group
        // after the first. Example: a serial-tracked product P with serial S, and a plain tag B
        // without a product, give | & P | name=S ref=S | name=B ref=B. SGTIN tags without a known
        // product are skipped and not counted, and no tags give an empty list.
        final List<Object> domain = new ArrayList<>();
        int i = 0;
        for (RfidTagData eventData : tags) {
            final ProductVariant product = productsByTags.get(eventData);
            final Sgtin sgtin = eventData.getSgtin();
            if (sgtin != null) {
                if (product == null) {
                    continue;
                }
                if (product.isProductTracking()) {
                    domain.add("&");
                    domain.add(OEDomain.eq("product_id", product.getId()));
                    domain.add("|");
                    domain.add(OEDomain.eq("lot_id.name", sgtin.getSerial()));
                    domain.add(OEDomain.eq("lot_id.ref", sgtin.getSerial()));
                } else {
                    domain.add(OEDomain.eq("product_id", product.getId()));
                }
            } else {
                // A plain tag with a tracked product becomes lot name OR lot reference OR product;
                // with no product it matches lots only.
                final String barcode = eventData.getTag();
                if (product != null) {
                    if (product.isProductTracking()) {
                        domain.add("|");
                        domain.add("|");
                        domain.add(OEDomain.eq("lot_id.name", barcode));
                        domain.add(OEDomain.eq("lot_id.ref", barcode));
                    }
                    domain.add(OEDomain.eq("product_id", product.getId()));
                } else {
                    domain.add("|");
                    domain.add(OEDomain.eq("lot_id.name", barcode));
                    domain.add(OEDomain.eq("lot_id.ref", barcode));
                }
            }
            i++;
        }
        for (int j = 0; j < (i - 1); j++) {
            domain.add(0, "|");
        }
        return domain;
    }

    private List<Object> getSearchDomain(String fieldName, ErpId value) {
        // Single-field form of the map overload below.
        return getSearchDomain(Collections.singletonMap(fieldName, value));
    }

    private List<Object> getSearchDomain(Map<String, ErpId> filters) {
        // Used by scan searches: the state or dialog filter, one equality per given field,
        // internal or transit usage and the location term.
        List<Object> domain = new ArrayList<>();
        if (this.shortFilter != null) {
            domain.add(this.shortFilter);
        } else {
            if (this.inventoryFilter != null) {
                domain = this.inventoryFilter.getDomain();
            }
        }
        if (!ValueHelper.isEmpty(filters)) {
            for (Map.Entry<String, ErpId> filter: filters.entrySet()) {
                domain.add(OEDomain.eq(filter.getKey(), filter.getValue()));
            }
        }
        domain.add(OEDomain.in("location_id.usage", Arrays.asList(
                "internal",
                "transit")));
        addLocationTerm(domain);
        return domain;
    }

    // ---- Scan handlers ----

    public void applyProduct(ErpRecord item, Float quantity, IaScanContext context) {
        // A scan of the focused line's product raises that line. For lot- or serial-tracked
        // products with increment-by-lot on, the product scan only confirms the line, because the
        // lot scan does the counting. Any other product starts a search.
        Optional<StockQuantity> stockQuant = this.data.stream()
                .filter(StockQuantity::isFocus)
                .findFirst();
        if (stockQuant.isPresent()
                && ValueHelper.eq(stockQuant.get().getProduct(), item)) {
            final String productTracking = stockQuant.get().getProductTracking();
            // A null quantity means a plain scan and raises the line by one.
            if (!("lot".equals(productTracking) || "serial".equals(productTracking)) || !isIncrementByLotScanning()) {
                if (quantity != null) {
                    incrementLine(stockQuant.get(), quantity);
                } else {
                    incrementLine(stockQuant.get());
                }
            }
            checkForMoreThanPlanned(stockQuant.get());
            tracker.onQuantScanned(stockQuant.get(), context, ScanResolution.UNIQUE_MATCH, false);
        } else {
            // The product is kept so that later page loads leave out its rows, which the search
            // puts at the top of the list.
            product = new ProductVariant(item);
            List<Object> domain = getSearchDomain("product_id", product.getId());
            searchProduct(domain, context);
        }
    }

    public void applyProductWithLot(ErpRecord product, ErpRecord lot,
                                     Float quantity, IaScanContext context) {
        // Needs the focused line to have both this product and this lot; otherwise both are stored
        // for exclusion and a search by product and lot runs.
        Optional<StockQuantity> stockQuantOptional = data.stream()
                .filter(q -> matchesProductAndLot(product, lot, q))
                .findFirst();
        stockQuantOptional.ifPresentOrElse(q -> applyQuantityToQuant(quantity, context, q),
            () -> {
                this.product = new ProductVariant(product);
                this.lot = new StockProductionLot(lot);
                Map<String, ErpId> filters = new HashMap<>();
                filters.put("product_id", product.getId());
                filters.put("lot_id", lot.getId());
                List<Object> domain = getSearchDomain(filters);
                searchProduct(domain, context);
            });
    }

    private static boolean matchesProductAndLot(ErpRecord product, ErpRecord lot, StockQuantity quant) {
        // Only the focused line can be raised by a product-with-lot scan.
        return quant.isFocus()
                && ValueHelper.eq(quant.getProduct(), product)
                && ValueHelper.eq(quant.getLot(), lot);
    }

    private void applyQuantityToQuant(Float quantity, IaScanContext context, StockQuantity q) {
        // A null quantity means a plain scan and raises the line by one.
        if (quantity != null) {
            incrementLine(q, quantity);
        } else {
            incrementLine(q);
        }
        checkForMoreThanPlanned(q);
        tracker.onQuantScanned(q, context, ScanResolution.UNIQUE_MATCH, false);
    }

    private void incrementLine(StockQuantity q, float qty) {
        // Rounds the sum to three decimals to limit float drift; 1.1 plus 0.2 is stored as 1.3.
        qty = q.getInventoryQty() + qty;
        qty = BigDecimal.valueOf(qty)
                .setScale(3, RoundingMode.HALF_UP)
                .floatValue();
        q.setInventoryQty(qty);
        updateLine(q);
    }

    private void incrementLine(StockQuantity q) {
        // Raises the line by one and sends the new value to the server.
        q.setInventoryQty(q.getInventoryQty() + 1);
        updateLine(q);
    }

    public void applyLocation(ErpRecord erpRecord, IaScanContext context) {
        // Reported value "1" stands for one chosen location. In RFID mode the scanned location
        // does not enter the domain.
        this.view.setScannedFilter(erpRecord);
        this.location = new StockLocation(erpRecord);
        trackFilterChange(FilterType.LOCATION, "1");
        reloadData();
    }

    private void setLocationFilter(ErpIdPair locationId) {
        // Replaces any chosen locations with just this one.
        if (inventoryFilter == null) {
            inventoryFilter = new InventoryFilter();
        }
        inventoryFilter.setLocationFilterList(Collections.singletonList(locationId));
    }

    public void applyLot(ErpRecord erpRecord, IaScanContext context) {
        // A plain lot scan carries no quantity.
        applyLot(erpRecord, null, context);
    }

    public void applyLot(ErpRecord erpRecord, Float quantity, IaScanContext context) {
        // The focused line is raised only when the scan matches its lot and the product is
        // serial-tracked or increment-by-lot is on; otherwise the lot is stored for exclusion and
        // a search by lot runs.
        Optional<StockQuantity> stockQuant = this.data.stream()
                .filter(StockQuantity::isFocus)
                .findFirst();
        if (stockQuant.isPresent()
                && ValueHelper.eq(stockQuant.get().getLot(), erpRecord)
                && ("serial".equals(stockQuant.get().getProductTracking()) || isIncrementByLotScanning())) {
            if (quantity != null) {
                incrementLine(stockQuant.get(), quantity);
            } else {
                incrementLine(stockQuant.get());
            }

            final StockQuantity changedQuant = stockQuant.get();
            // Signals an over-count when the count passes the on-hand quantity and quantities are
            // shown; this is the same rule as checkForMoreThanPlanned.
            if (changedQuant.getInventoryQty() > changedQuant.getQuantity() && !this.view.isHideProductQuantity()) {
                this.view.moreThanPlannedScan();
            } else {
                this.view.expectedBarcodeScan();
            }
            tracker.onQuantScanned(changedQuant, context, ScanResolution.UNIQUE_MATCH, false);
        } else {
            this.lot = new StockProductionLot(erpRecord);
            List<Object> domain = getSearchDomain("lot_id", this.lot.getId());
            searchProduct(domain, context);
        }
    }

    private void reloadItem(final ErpId quantId) {
        // Fetches one quant, finds its line by equality, refreshes its expiration date and
        // replaces the line with focus on. If the quant is not in the list, nothing changes.
        repository.loadQuant(quantId, quant -> {
            for (int i = 0; i < this.data.size(); i++) {
                if (ValueHelper.eq(this.data.get(i), quant)) {
                    int position = i;
                    final Consumer<StockQuantity> consumer = stockQuant -> {
                        stockQuant.setFocus(true);
                        this.data.set(position, stockQuant);
                        this.view.setData(this.data);
                    };
                    // On a failed lot load the quant is shown without a refreshed date.
                    loadLotsExpirationDates(Collections.singletonList(quant), stockQuants -> {
                        if (!ValueHelper.isEmpty(stockQuants)) {
                            consumer.accept(stockQuants.get(0));
                        } else {
                            consumer.accept(quant);
                        }
                    }, () -> consumer.accept(quant));
                    break;
                }
            }
        }, () -> {
        });

    }

    private void reloadItems(List<ErpId> quantId, Runnable finallyAction) {
        // Puts the refreshed quants at the top of the list in the order the server returns them.
        // The finishing steps and the caller's action are passed as the second callback.
        repository.loadStockQuants(quantId, quants -> {
            for (int i = 0; i <= quants.size() - 1; i++) {
                data.remove(getPositionById(quants.get(i).getId()));
                data.add(i, quants.get(i));
            }
            this.view.setData(this.data);
            this.view.setSearchThreadBusy(false);
        }, () -> {
            finishRfidApply();
            finallyAction.run();
        });
    }

    private int getPositionById(ErpId quantId) {
        for (StockQuantity q : data) {
            if (ValueHelper.eq(q.getId(), quantId)) {
                return data.indexOf(q);
            }
        }
        return 0;
    }

    private void applyInventory(Runnable onSuccess) {
        // Applies the quants the count session has not applied yet together with those counted in
        // this pass. With nothing to apply it returns without calling onSuccess. On failure the
        // session's set is handed back so a later apply retries it.
        final Set<ErpId> set = requireCountSession().takeUnapplied();
        final Set<ErpId> quantsToApply = new HashSet<>(set);
        quantsToApply.addAll(scannedQuants.keySet());
        if (quantsToApply.isEmpty()) {
            return;
        }
        for (StockQuantity tracked : scannedQuants.values()) {
            tracker.onQuantApplied(tracked, ApplySource.RFID_AUTO_APPLY);
        }
        repository.applyInventory(new ArrayList<>(quantsToApply), () -> {
            reloadData();
            onSuccess.run();
        }, () -> requireCountSession().returnUnapplied(set), action -> {
            // A conflict reply opens a three-way choice and a tracking reply asks for
            // confirmation; any other reply only hides the loader.
            if (action.getResourceModel().equals("stock.inventory.conflict")) {
                this.view.hideLoading();
                this.view.showCustomConfirmDialog(R.string.conflict_in_inventory_adjustments,
                        this.view.getString(R.string.conflict_in_inventory_adjustments_message),
                        R.string.keep_counted_quantity, () ->
                                this.repository.createStockInventoryConflictConfirmation(action,
                                        "action_keep_counted_quantity", () -> {
                                            trackBatchConflict(new ArrayList<>(scannedQuants.values()),
                                                    ConflictResolution.KEEP_COUNTED_QUANTITY);
                                            reloadData();
                                            onSuccess.run();
                                        }, () -> {
                                        }),
                        R.string.keep_difference, () ->
                                this.repository.createStockInventoryConflictConfirmation(action,
                                        "action_keep_difference", () -> {
                                            trackBatchConflict(new ArrayList<>(scannedQuants.values()),
                                                    ConflictResolution.KEEP_DIFFERENCE);
                                            reloadData();
                                            onSuccess.run();
                                        }, () -> {
                                        }),
                        R.string.discard, () ->
                                trackBatchConflict(new ArrayList<>(scannedQuants.values()),
                                        ConflictResolution.DISCARD));

            } else if (action.getResourceModel().equals("stock.track.confirmation")) {
                this.repository.createStockTrackConfirmation(action, () -> {
                    onSuccess.run();
                    reloadData();
                }, this.view::hideLoading);
            } else {
                this.view.hideLoading();
            }

        });
    }

    // ---- Barcode processing ----

    @Override
    public void processScanResult(final String barcode, int barcodeType, ErpRecord rec, Float quantity) {
        // Clears the GS1 and HIBC flags, so lot-increment decisions go back to the view setting
        // for plain scans. A null record means nothing was found for the barcode.
        this.isGS1Code = false;
        this.isHIBCCode = false;
        if (rec == null) {
            view.showWrongScan(R.string.toast_format_no_items_found_for_barcode, barcode);
            return;
        }
        switch (barcodeType) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(rec, quantity, new IaScanContext.Product(false, false,
                        Collections.emptySet(), view.getScanInput()));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                applyLot(rec, new IaScanContext.Lot(false, false,
                        Collections.emptySet(), view.getScanInput()));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applyLocation(rec, new IaScanContext.Location(false, false,
                        Collections.emptySet(), view.getScanInput()));
                view.expectedBarcodeScan();
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                // A packaging scan counts its product by the packaging quantity; for 12 per
                // package the line goes up by 12. When that quantity is not positive, the scanned
                // quantity is used instead.
                ProductPackaging productPackaging = new ProductPackaging(rec);
                final ErpIdPair product = productPackaging.getProduct();
                Float packageQuantity = productPackaging.getQuantityByPackage();

                if (!ValueHelper.isEmpty(product)) {
                    if (!(packageQuantity > 0)) {
                        packageQuantity = quantity;
                    }
                    applyProduct(new ErpRecord(product), packageQuantity,
                            new IaScanContext.Packaging(false, false,
                                    Collections.emptySet(), view.getScanInput()));
                } else {
                    view.showWrongScan(R.string.toast_format_no_items_found_for_barcode, barcode);
                }
                break;
        }
    }

    @Override
    public void processGS1BarcodeResult(final String barcode, BaseScannerFragment.GS1BarcodeWrapper pr) {
        // Quantity comes from the quantity AI, then from the weight, otherwise null, which counts
        // one unit. Lot takes precedence over serial number.
        if (pr == null) {
            view.showWrongScan(R.string.toast_format_no_items_found_for_barcode, barcode);
        } else {
            this.isGS1Code = true;
            final BaseScannerFragment.GS1BarcodeResult prResult = pr.getProduct();
            final BaseScannerFragment.GS1BarcodeResult lotResult = pr.getLot();
            final BaseScannerFragment.GS1BarcodeResult snResult = pr.getSerialNumber();
            BigDecimal weight = pr.getWeight();
            final BaseScannerFragment.GS1BarcodeResult qtyResult = pr.getQty();

            final Float quantity;
            if (qtyResult != null) {
                quantity = qtyResult.qty;
            } else if (weight != null) {
                quantity = weight.floatValue();
            } else {
                quantity = null;
            }
            final ErpRecord prRecord = prResult != null ? prResult.record : null;
            final ErpRecord lotOrSnRecord = lotResult != null ? lotResult.record : (snResult != null
                    ? snResult.record : null);
            final Object lotValue = pr.parseResult.getObject(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
            final Set<String> aiCodes = gs1AiCodes(pr);
            final ScanInput input = view.getScanInput();
            // A lot value in the code that no lot record matches stops the scan, so the product
            // alone is not counted.
            if (lotValue instanceof String && lotOrSnRecord == null) {
                view.showToast(R.string.toast_format_no_lots_found_for_barcode, lotValue);
                return;
            }
            // Product with lot uses the product-and-lot path, product alone the product path, and
            // a lot alone the lot path.
            if (prRecord != null) {
                if (lotOrSnRecord != null) {
                    applyProductWithLot(prRecord, lotOrSnRecord, quantity,
                            new IaScanContext.Product(true, false, aiCodes, input));
                } else {
                    applyProduct(prRecord, quantity,
                            new IaScanContext.Product(true, false, aiCodes, input));
                }
            } else if (lotOrSnRecord != null) {
                applyLot(lotOrSnRecord, quantity, new IaScanContext.Lot(true, false,
                        aiCodes, input));
            } else {
                view.showToast(R.string.toast_format_no_items_found_for_barcode, barcode);
            }
        }
    }

    @Override
    public void processHIBCBarcodeResult(final String barcode, HIBCBarcodeWrapper hibcResult) {
        if (hibcResult == null) {
            view.showWrongScan(R.string.toast_format_no_items_found_for_barcode, barcode);
        } else {
            this.isHIBCCode = true;
            HIBCBarcodeResult prResult = hibcResult.getProduct();
            HIBCBarcodeResult lotResult = hibcResult.getLot();
            HIBCBarcodeResult snResult = hibcResult.getSerial();
            String lotBarcode = hibcResult.getLotField();
            String snBarcode = hibcResult.getSNField();
            Float quantity = hibcResult.getQuantity();
            ScanInput input = view.getScanInput();
            if (prResult != null) {
                ErpRecord record = prResult.getRecord();
                if (lotResult != null) {
                    applyProductWithLot(record, lotResult.getRecord(), quantity,
                            new IaScanContext.Product(false, true, Collections.emptySet(), input));
                } else if (snResult != null) {
                    applyProductWithLot(record, snResult.getRecord(), quantity,
                            new IaScanContext.Product(false, true, Collections.emptySet(), input));
                } else {
                    applyProduct(record, quantity, new IaScanContext.Product(false, true,
                            Collections.emptySet(), input));
                }
            } else if (lotResult != null) {
                applyLot(lotResult.getRecord(), quantity, new IaScanContext.Lot(false, true,
                        Collections.emptySet(), input));
            } else if (snResult != null) {
                applyLot(snResult.getRecord(), quantity, new IaScanContext.Lot(false, true,
                        Collections.emptySet(), input));
            } else if (lotBarcode != null) {
                view.showToast(R.string.toast_format_no_lots_found_for_barcode, lotBarcode);
            } else if (snBarcode != null) {
                view.showToast(R.string.toast_format_no_sns_found_for_barcode, snBarcode);
            } else {
                view.showToast(R.string.toast_format_no_items_found_for_barcode, barcode);
            }
        }
    }

    // ---- RFID scanning ----

    @Override
    public void onRfidResult(List<String> data) {
        // Queues only tags not seen since the last paginated reload. Example: reads A, B, A with A
        // already seen queue only B.
        Logger.d("onRfidResult", "Tag count: " + data.size());
        if (this.scannedTags == null) {
            this.scannedTags = new HashSet<>();
        }
        for (String tag : data) {
            if (this.scannedTags.add(tag)) {
                this.pendingTags.add(tag);
            }
        }
        // Clearing recentAddedLines keeps later reloads from forcing old lines back to 1.
        if (this.recentAddedLines != null) {
            this.recentAddedLines.clear();
        }
        Logger.d("onRfidResult", "Tag list count: " + this.pendingTags.size());
        Logger.d("onRfidResult", "Tag list: " + this.pendingTags);
        this.view.refreshRFIDSearch();
    }

    public void onRfidTriggerPressed() {
        // The trigger press starts the session reset for the current filter domain before tags
        // arrive.
        requireCountSession().ensureReset(getFilterDomain());
    }

    @Override
    public void processRFIDScanResult() {
        // Counting waits until the session has been reset for this domain; otherwise a reset
        // starts, and onResetFinished calls back here.
        final List<Object> domain = getFilterDomain();
        if (requireCountSession().isReady(domain)) {
            countScannedTags();
        } else {
            requireCountSession().ensureReset(domain);
        }
    }

    private void countScannedTags() {
        // Runs one pass at a time. The pending tags are taken, and tags that arrive meanwhile wait
        // for onCountFinished to request another pass.
        if (this.isCounting || this.pendingTags.isEmpty()) {
            return;
        }
        this.isCounting = true;
        final Map<RfidTagData, Integer> eventTags = groupTags(this.pendingTags);
        this.pendingTags.clear();
        // scannedQuants holds only the matches of this pass.
        this.scannedQuants.clear();
        applyTagsDataToProductsAndLots(eventTags, false, 0, this::onCountFinished);
    }

    private void onCountFinished() {
        this.isCounting = false;
        // Tags queued during the pass start the next one.
        if (!this.pendingTags.isEmpty()) {
            this.view.refreshRFIDSearch();
        }
    }

    private void forgetTags(Iterable<RfidTagData> dataSet) {
        // Removing tags from the seen set lets a later read queue them again.
        if (this.scannedTags != null) {
            for (final RfidTagData data : dataSet) {
                this.scannedTags.remove(data.getTag());
            }
        }
    }

    private Map<RfidTagData, Integer> groupTags(Iterable<String> pendingTags) {
        // Counts duplicates and converts each distinct string to tag data; X, X, Y give X:2 and
        // Y:1.
        final Map<String, Integer> tags = new HashMap<>();
        for (String tag : pendingTags) {
            Integer count = tags.get(tag);
            if (count != null) {
                count = count + 1;
            } else {
                count = 1;
            }
            tags.put(tag, count);
        }
        final Map<RfidTagData, Integer> result = new HashMap<>(tags.size());
        for (Map.Entry<String, Integer> tagEntry : tags.entrySet()) {
            result.put(SgtinUtils.rfidTagToTagData(tagEntry.getKey()), tagEntry.getValue());
        }
        return result;
    }

    private void applyTagsDataToProductsAndLots(Map<RfidTagData, Integer> eventTags,
                                                boolean loadAllProducts, int tries, Runnable onSuccess) {
        // Resolves products for the tags first. A null result means the lookup failed, so the tags
        // are forgotten for retry and the pass ends.
        this.view.setSearchThreadBusy(true);
        Logger.d("applyTagsToProduct", "START");
        loadProductsByRfidTagData(eventTags.keySet(), products -> {
            if (products != null) {
                applyTagsDataToProductsAndLots(eventTags, products, loadAllProducts, tries, onSuccess);
            } else {
                forgetTags(eventTags.keySet());
                finishRfidApply();
                onSuccess.run();
            }
        });
    }

    private void applyTagsDataToProductsAndLots(Map<RfidTagData, Integer> eventTags,
                                                Map<RfidTagData, ProductVariant> productMap,
                                                boolean loadAllProducts, int tries, Runnable onSuccess) {
        // Core count round. Tags are matched against the list; unmatched ones are searched on the
        // server, the results are put on top, and the round repeats with tries plus one. At most
        // ten narrow rounds run before the final search, and an empty search jumps straight to it.
        final Runnable onLocalSearchFinished = () -> updateLines(this.scannedQuants, onSuccess);
        this.view.setSearchThreadBusy(true);
        Logger.d("applyTagsToProduct", "START");
        final Map<RfidTagData, UnknownTagItem> unknownTags = findQuantsByTags(eventTags, this.data, this.scannedQuants);
        // Only the unmatched tags, with their read counts, go into the next search.
        final Map<RfidTagData, Integer> tagsForSearch = new HashMap<>(unknownTags.size());
        for (RfidTagData rfidTagData : unknownTags.keySet()) {
            Integer count = eventTags.get(rfidTagData);
            if (count != null) {
                tagsForSearch.put(rfidTagData, count);
            }
        }
        // On a search error, the unmatched tags are forgotten for retry and the matches so far are
        // still written.
        final Runnable onTriesCountExceed = () -> {
            forgetTags(tagsForSearch.keySet());
            onLocalSearchFinished.run();
        };
        // Everything matched locally, so the counts are written.
        if (tagsForSearch.isEmpty()) {
            onLocalSearchFinished.run();
        } else if (loadAllProducts || tries >= 10) {
            // Final round: if no searchable terms remain, the tags are only recorded as unknown
            // and the banner shows; otherwise the broad RFID search runs.
            final List<Object> domainProductAndLot = getTagsDomainForProductAndLot(tagsForSearch.keySet(), productMap);
            if (ValueHelper.isEmpty(domainProductAndLot)) {
                updateUnknownTagItems(unknownTags);
                this.view.refreshBannerViewState(!this.unknownTagItems.isEmpty());
                onLocalSearchFinished.run();
            } else {
                final List<Object> domain = getSearchDomain(true);
                domain.addAll(domainProductAndLot);
                searchProducts(domain, tagsForSearch, unknownTags, onLocalSearchFinished, onTriesCountExceed);
            }
        } else {
            int newTries = tries + 1;
            final List<Object> domain = getTagsDomainForProductAndLot(tagsForSearch.keySet(), productMap);
            if (ValueHelper.isEmpty(domain)) {
                // No tag could form a term, so the next round is final and records them as
                // unknown.
                applyTagsDataToProductsAndLots(tagsForSearch, productMap, true, newTries, onSuccess);
            } else {
                final List<Object> quantDomain = getSearchDomain(false);
                quantDomain.addAll(domain);
                // Whether the search came back empty decides if the next round is the final one.
                searchProducts(quantDomain, stoppedOrEmpty -> applyTagsDataToProductsAndLots(tagsForSearch, productMap,
                        stoppedOrEmpty, newTries, onSuccess), onTriesCountExceed);
            }
        }
    }

    private void loadProductsByRfidTagData(Iterable<RfidTagData> dataSet,
                                           Consumer<Map<RfidTagData, ProductVariant>> consumer) {
        // Serves tags from the barcode cache and searches only the rest, under the same code
        // variants as getDomainForProductSearch. Matches are made by barcode, then internal
        // reference, then name, then additional barcodes. A failed search gives null.
        final Map<RfidTagData, ProductVariant> result = new HashMap<>();
        final Map<String, RfidTagData> tagsForSearch = new HashMap<>();
        for (final RfidTagData tagData : dataSet) {
            final Sgtin sgtin = tagData.getSgtin();
            if (sgtin != null) {
                final String ean14 = sgtin.getGtin();
                final ProductVariant cachedProduct = getCachedProductByBarcode(ean14);
                if (cachedProduct != null) {
                    result.put(tagData, cachedProduct);
                } else {
                    tagsForSearch.put(ean14, tagData);
                    if (this.view.isProprietaryNomenclatureSupport()) {
                        final String propBarcode = BarcodeUtil.ean14ToProprietaryBarcode(ean14);
                        if (!ean14.equals(propBarcode)) {
                            tagsForSearch.put(propBarcode, tagData);
                        }
                    }
                    if (this.view.isEanNomenclatureSupport()) {
                        final Collection<String> eanBarcodes = BarcodeUtil.ean14ToUpcEan(ean14);
                        if (!ValueHelper.isEmpty(eanBarcodes)) {
                            for (String eanBarcode : eanBarcodes) {
                                tagsForSearch.put(eanBarcode, tagData);
                            }
                        }
                    }
                }
            } else {
                final ProductVariant cachedProduct = getCachedProductByBarcode(tagData.getTag());
                if (cachedProduct != null) {
                    result.put(tagData, cachedProduct);
                } else {
                    tagsForSearch.put(tagData.getTag(), tagData);
                }
            }
        }
        if (tagsForSearch.isEmpty()) {
            consumer.accept(result);
        } else {
            final boolean multiBarcodesIsInstalled = !ValueHelper.isEmpty(FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel()));
            final List<Object> domain = new ArrayList<>();
            // Two ORs join three terms; a fourth term for additional barcode names needs a third
            // OR.
            domain.add("|");
            domain.add("|");
            if (multiBarcodesIsInstalled) {
                domain.add("|");
            }
            String[] tagsArray = tagsForSearch.keySet().toArray(new String[0]);
            domain.add(OEDomain.in("default_code", (Object[]) tagsArray));
            domain.add(OEDomain.in("barcode", (Object[]) tagsArray));
            domain.add(OEDomain.in("name", (Object[]) tagsArray));
            if (multiBarcodesIsInstalled) {
                domain.add(OEDomain.in("barcode_ids.name", (Object[]) tagsArray));
            }
            repository.loadProducts(domain.toArray(), PRODUCT_FIELDS, products -> {
                if (this.cachedProducts == null) {
                    this.cachedProducts = new HashMap<>();
                }
                for (ProductVariant product : products) {
                    this.cachedProducts.put(product.getId(), product);
                    cacheProductByCodes(product);
                    final String barcode = product.getBarcode();
                    if (!ValueHelper.isEmpty(barcode)) {
                        final RfidTagData tagData = tagsForSearch.get(barcode);
                        if (tagData != null) {
                            result.put(tagData, product);
                            continue;
                        }
                    }
                    final String internalReference = product.getInternalReference();
                    if (!ValueHelper.isEmpty(internalReference)) {
                        final RfidTagData tagData = tagsForSearch.get(internalReference);
                        if (tagData != null) {
                            result.put(tagData, product);
                            continue;
                        }
                    }
                    final String productName = product.getName();
                    if (!ValueHelper.isEmpty(productName)) {
                        final RfidTagData tagData = tagsForSearch.get(productName);
                        if (tagData != null) {
                            result.put(tagData, product);
                        }
                    }
                }
                if (multiBarcodesIsInstalled) {
                    Map<ErpId, ProductVariant> productsByMultiBarcodeId = new HashMap<>();
                    for (ProductVariant productNew : products) {
                        final List<ErpId> multiBarcodeIds = productNew.getFieldBarcodeIds();
                        if (!ValueHelper.isEmpty(multiBarcodeIds)) {
                            for (ErpId multiBarcodeId : multiBarcodeIds) {
                                productsByMultiBarcodeId.put(multiBarcodeId, productNew);
                            }
                        }
                    }
                    if (!ValueHelper.isEmpty(productsByMultiBarcodeId)) {
                        repository.loadProductBarcodesMulti(productsByMultiBarcodeId.keySet(),
                                new String[]{"id", "name"}, barcodesMulti -> {
                                    if (!ValueHelper.isEmpty(barcodesMulti)) {
                                        for (ProductBarcodeMulti barcodeMulti : barcodesMulti) {
                                            final String barcode = barcodeMulti.getName();
                                            if (!ValueHelper.isEmpty(barcode)) {
                                                ProductVariant product = productsByMultiBarcodeId.get(barcodeMulti.getId());
                                                if (product != null) {
                                                    cacheProductByBarcode(barcode, product);
                                                    final RfidTagData tagData = tagsForSearch.get(barcode);
                                                    if (tagData != null) {
                                                        result.put(tagData, product);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    consumer.accept(result);
                                }, () -> consumer.accept(result));
                    } else {
                        consumer.accept(result);
                    }
                } else {
                    consumer.accept(result);
                }
            }, () -> consumer.accept(null));
        }
    }

    private List<StockQuantity> findProductByTag(List<ProductVariant> products,
                                                 Map<RfidTagData, UnknownTagItem> unknownTags) {
        // For each unknown tag the raw tag is tried first, then the SGTIN's GTIN. A plain tag, or
        // an SGTIN not marked as an unknown product, is dropped from the unknown map. An SGTIN
        // marked as an unknown product is relabelled as a known product with an unknown serial,
        // showing the product name.
        final List<StockQuantity> result = new ArrayList<>();
        final ArrayList<RfidTagData> foundTags = new ArrayList<>(unknownTags.keySet());
        final Map<String, ProductVariant> productsByCodes = associateProductsByCodes(products);
        for (RfidTagData eventTags : foundTags) {
            ProductVariant product = productsByCodes.get(eventTags.getTag());
            if (product == null && eventTags.getSgtin() != null) {
                product = productsByCodes.get(eventTags.getSgtin().getGtin());
            }
            if (product != null) {
                if (eventTags.getSgtin() == null || !(unknownTags.get(eventTags) instanceof UnknownTagItem.UnknownProduct)) {
                    result.add(new StockQuantity(product));
                    unknownTags.remove(eventTags);
                } else {
                    unknownTags.put(eventTags, new UnknownTagItem.RecognizedProductUnknownSerial(eventTags.getTag(),
                            eventTags.getSgtin(), product.getDisplayName()));
                }
            }
        }
        return result;
    }

    private Map<RfidTagData, UnknownTagItem> findQuantsByTags(Map<RfidTagData, Integer> eventTags,
                                                              List<StockQuantity> quants,
                                                              Map<ErpId, StockQuantity> result) {
        // Returns the tags that matched no line, each with a reason. A matched SGTIN or plain tag
        // raises a line and records a copy in result.
        final Map<RfidTagData, UnknownTagItem> tagsForProductSearch = new HashMap<>();
        for (Map.Entry<RfidTagData, Integer> data : eventTags.entrySet()) {
            final RfidTagData tagData = data.getKey();
            final Sgtin sgtin = tagData.getSgtin();
            final String tag = tagData.getTag();
            final Integer count = data.getValue();
            boolean found = false;
            if (sgtin != null) {
                // An SGTIN needs its product in the barcode cache; otherwise it is an unknown
                // product.
                final ProductVariant product = getCachedProductByBarcode(sgtin.getGtin());
                if (product == null) {
                    tagsForProductSearch.put(tagData, new UnknownTagItem.UnknownProduct(tagData.getTag(), sgtin));
                } else {
                    boolean unknownSerial = false;
                    for (StockQuantity quant : quants) {
                        if (ValueHelper.eq(quant.getProduct(), product.getId())) {
                            // An untracked line or a line whose lot name equals the serial takes
                            // the count; the first such line wins.
                            if ("none".equals(quant.getProductTracking())
                                    || (quant.getLot() != null && ValueHelper.eq(quant.getLot().getValue(), sgtin.getSerial()))) {
                                final StockQuantity clone = incrementQuant(count, quant);
                                result.put(clone.getId(), clone);
                                found = true;
                                break;
                            } else {
                                // product is known, keep looking for a line with this serial
                                unknownSerial = true;
                            }
                        }
                    }
                    // Lines of the product existed but none matched the serial, giving a known
                    // product with an unknown serial; with no line of the product it is an unknown
                    // product.
                    if (!found) {
                        if (unknownSerial) {
                            tagsForProductSearch.put(tagData, new UnknownTagItem.RecognizedProductUnknownSerial(tag, sgtin, product.getDisplayName()));
                        } else {
                            tagsForProductSearch.put(tagData, new UnknownTagItem.UnknownProduct(tag, sgtin));
                        }
                    }
                }
            } else {
                // A plain tag is checked against every loaded record, and each matching record can
                // raise a line. A packaging barcode multiplies the count; one read of a 6-unit
                // packaging adds 6.
                for (ErpRecord record : this.erpRecords) {
                    if (isEqualToProductVariant(record, tag) || isEqualToStockLot(record, tag)) {
                        // regular barcode for product or lot
                        found |= searchRecordsInQuants(quants, count, record, result);
                    } else if (isEqualToPackaging(record, tag)) {
                        // barcode for product packaging
                        found |= searchRecordsInQuants(quants, count * (int) ((ProductPackaging) record).getQuantityByPackage(), record, result);
                    }
                }
                if (!found) {
                    tagsForProductSearch.put(tagData, new UnknownTagItem.UnknownEncoding(tag));
                }
            }
        }
        return tagsForProductSearch;
    }

    private boolean searchRecordsInQuants(List<StockQuantity> quants, int count, ErpRecord r, Map<ErpId, StockQuantity> result) {
        // The first line of the record's product, lot or packaging product takes the count, and
        // the search stops there.
        for (StockQuantity quant : quants) {
            if (isQuantContainsProduct(quant, r) || isQuantContainsLot(quant, r) || isQuantContainsPackaging(quant, r)) {
                final StockQuantity clone = incrementQuant(count, quant);
                result.put(clone.getId(), clone);
                return true;
            }
        }
        return false;
    }

    private boolean isEqualToProductVariant(ErpRecord record, String tag) {
        // True when the tag equals the product's barcode, name or internal reference.
        if (!(record instanceof ProductVariant)) {
            return false;
        }
        if (ValueHelper.eq(tag, ((ProductVariant) record).getBarcode())
                || ValueHelper.eq(tag, record.getName())
                || ValueHelper.eq(tag, ((ProductVariant) record).getInternalReference())) {
            return true;
        }
        return false;
    }

    private boolean isEqualToStockLot(ErpRecord record, String tag) {
        // True when the tag equals the lot's name or reference.
        if (!(record instanceof StockProductionLot)) {
            return false;
        }
        return ValueHelper.eq(tag, record.getName()) || ValueHelper.eq(tag, ((StockProductionLot) record).getRef());
    }

    private boolean isEqualToPackaging(ErpRecord record, String tag) {
        // True when the tag equals the packaging's name or barcode.
        if (!(record instanceof ProductPackaging)) {
            return false;
        }
        return ValueHelper.eq(tag, record.getName()) || ValueHelper.eq(tag, ((ProductPackaging) record).getFieldBarcode());
    }

    private boolean isQuantContainsProduct(StockQuantity quant, ErpRecord product) {
        // Only product records can match by product id.
        if (!(product instanceof ProductVariant)) {
            return false;
        }
        return ValueHelper.eq(quant.getProduct().getKey(), product.getId());
    }

    private boolean isQuantContainsPackaging(StockQuantity quant, ErpRecord packaging) {
        // A packaging matches lines of the product it packs.
        if (!(packaging instanceof ProductPackaging)) {
            return false;
        }
        return ValueHelper.eq(quant.getProduct().getKey(), ((ProductPackaging) packaging).getProduct().getKey());
    }

    private boolean isQuantContainsLot(StockQuantity quant, ErpRecord lot) {
        // Lines without a lot never match a lot record.
        if (!(lot instanceof StockProductionLot) || quant.getLot() == null) {
            return false;
        }
        return ValueHelper.eq(quant.getLot().getKey(), lot.getId());
    }

    private boolean containsQuant(List<ErpRecord> records, StockQuantity quant) {
        // A null list holds nothing.
        return records != null && records.stream()
                .anyMatch(record -> ValueHelper.eq(record.getId(), quant.getId()));
    }

    private StockQuantity incrementQuant(int count, StockQuantity quant) {
        // Raises the list line and a copy by the same amount; for a count of 3 on a line at 2 both
        // become 5. Keyed by id, a later match in the same pass replaces the copy with the newer
        // total.
        this.notToNullifyProcessedQuants = true;
        final StockQuantity clone = new StockQuantity(quant);
        final float newQty = clone.getInventoryQty()
                + BigDecimal.valueOf(count).setScale(3, RoundingMode.HALF_UP).floatValue();
        quant.setInventoryQty(newQty);
        clone.setInventoryQty(newQty);
        return clone;
    }

    private void updateLines(Map<ErpId, StockQuantity> result, Runnable onSuccess) {
        // Nothing matched: the pass finishes, and automatic apply may still run for quants the
        // session has not applied.
        if (ValueHelper.isEmpty(result)) {
            finishRfidApply();
            tryApplyAllInventory();
            onSuccess.run();
        } else {
            // Each matched quant's new count is queued for writing as inventory_quantity.
            final Queue<Pair<ErpId, ErpRecord>> queue = new LinkedList<>();
            result.forEach((id, quant) ->
                queue.offer(new Pair<ErpId, ErpRecord>(id,
                        new ErpRecord("inventory_quantity", quant.getInventoryQty()))));
            updateStockQuantitiesRecursive(queue, () -> {
                reloadItems(new ArrayList<>(result.keySet()), onSuccess);
                tryApplyAllInventory();
            });
        }
    }

    private void updateStockQuantitiesRecursive(Queue<Pair<ErpId, ErpRecord>> models, Runnable onSuccess) {
        // Writes one quant at a time and moves on after success or failure alike; three queued
        // writes give three calls, then onSuccess.
        Pair<ErpId, ErpRecord> model = models.poll();
        if (model == null) {
            onSuccess.run();
        } else {
            this.repository.updateModel("stock.quant", model.first, model.second,
                    () -> updateStockQuantitiesRecursive(models, onSuccess),
                    () -> updateStockQuantitiesRecursive(models, onSuccess));
        }
    }

    private void tryApplyAllInventory() {
        // Applies only when the view has automatic apply enabled; the toast names the counted
        // location.
        if (this.view.isApplyAllLinesAutomatically()) {
            applyInventory(() -> view.showToast(view.getFormatString(R.string.toast_products_were_successfully_updated, this.rfidLocation.getDisplayName())));
        }
    }

    private void resetFocus() {
        // Clears focus from every focused line.
        Stream.of(this.data)
                .filter(StockQuantity::isFocus)
                .forEach(InventoryOdoo15ListPresenter::clearQuantFocus);
    }

    private static void clearQuantFocus(StockQuantity q) {
        q.setFocus(false);
    }

    @Override
    public void onPerformAction(StockQuantity quant, int action) {

        // Opening history leaves focus as it is. Every other action focuses the tapped line.
        if (!quant.isFocus() && action != InventoryOdoo15Adapter.HISTORY_ACTION) {
            // A line already in focus keeps it and is not reported again.
            resetFocus();
            tracker.onQuantFocused(quant, FocusMethod.MANUAL);
        }

        switch (action) {
            case InventoryOdoo15Adapter.CLEAR_ACTION:
                tracker.onQuantCleared(quant);
                // After the server clears or sets the count, only that line is reloaded.
                repository.clearInventory(quant.getId(), () -> reloadItem(quant.getId()), () -> {
                });
                break;
            case InventoryOdoo15Adapter.SET_ACTION:
                repository.setInventory(quant.getId(), () -> reloadItem(quant.getId()), () -> {
                });
                break;
            case InventoryOdoo15Adapter.HISTORY_ACTION:
                tracker.onHistoryViewed(quant);
                // History needs the product, company, location and lot of the line.
                view.openInventoryHistory(new ErpRecord(quant.getProduct()), quant.getCompany().getKey(),
                        quant.getLocation().getKey(), quant.getLot()
                );
                break;
            case InventoryOdoo15Adapter.APPLY_ACTION:
                tracker.onQuantApplied(quant, ApplySource.BUTTON_CLICK);
                // A conflict reply opens a three-way choice; any other reply asks for confirmation
                // for tracked products.
                repository.applyInventory(quant.getId(), () -> reloadItem(quant.getId()), () -> {
                }, action_result -> {
                    if (action_result.getResourceModel().equals("stock.inventory.conflict")) {
                        this.view.showCustomConfirmDialog(R.string.conflict_in_inventory_adjustments,
                                this.view.getString(R.string.conflict_in_inventory_adjustments_message),
                                R.string.keep_counted_quantity, () ->
                                        this.repository.createStockInventoryConflictConfirmation(action_result,
                                                "action_keep_counted_quantity", () -> {
                                                    reloadItem(quant.getId());
                                                    tracker.onConflictResolved(quant, ConflictResolution.KEEP_COUNTED_QUANTITY);
                                                }, () -> {
                                                }),
                                R.string.keep_difference, () ->
                                        this.repository.createStockInventoryConflictConfirmation(action_result,
                                                "action_keep_difference", () -> {
                                                    tracker.onConflictResolved(quant, ConflictResolution.KEEP_DIFFERENCE);
                                                    reloadItem(quant.getId());
                                                }, () -> {
                                                }),
                                R.string.discard, () ->
                                        tracker.onConflictResolved(quant, ConflictResolution.DISCARD));
                    } else {
                        this.view.showConfirmDialog(R.string.tracked_products_dialog_title,
                                this.view.getFormatString(R.string.tracked_products_dialog_message, quant.getProduct().getValue()),
                                () -> repository.createStockTrackConfirmation(action_result, () -> reloadItem(quant.getId()), () -> {
                                }), () -> {
                                });
                    }
                });
                break;
            case InventoryOdoo15Adapter.PLUS_ACTION:
            case InventoryOdoo15Adapter.MINUS_ACTION:
                // Sends the line's inventory quantity as it currently stands, then signals whether
                // it exceeds the on-hand quantity.
                tracker.onIncrementClicked(quant);
                updateLine(quant);
                checkForMoreThanPlanned(quant);
                break;
            case InventoryOdoo15Adapter.SET_TO_ZERO_ACTION:
                setToZero(quant);
                break;
            case InventoryOdoo15Adapter.INFO_ACTION:
                ErpIdPair erpIdPair = quant.getProduct();
                if (!ValueHelper.isEmpty(erpIdPair)) {
                    tracker.onQuantInfoViewed(quant);
                    view.openQuickInfo(erpIdPair.getKey());
                }
                break;
            case InventoryOdoo15Adapter.FOCUS_ACTION:
                // Focuses the line with the same id in the list and pushes the list to the view.
                data.stream()
                        .filter(item -> sameQuantId(quant, item))
                        .findFirst()
                        .ifPresent(InventoryOdoo15ListPresenter::setQuantFocus);
                this.view.setData(this.data);
                break;
        }
    }

    private static boolean sameQuantId(StockQuantity quant, StockQuantity item) {
        return ValueHelper.eq(item.getId(), quant.getId());
    }

    private static void setQuantFocus(StockQuantity quant) {
        quant.setFocus(true);
    }

    private void checkForMoreThanPlanned(StockQuantity quant) {
        // Over-count signal when the count exceeds the on-hand quantity and quantities are shown;
        // 5 counted with 4 on hand signals.
        if (quant.getInventoryQty() > quant.getQuantity() && !this.view.isHideProductQuantity()) {
            this.view.moreThanPlannedScan();
        } else {
            this.view.expectedBarcodeScan();
        }
    }

    private void updateLine(StockQuantity quant) {
        // In plain mode, a line not yet marked as counted is marked, and the theoretical quantity
        // is sent instead of the counted one when counting does not start from zero. Example:
        // theoretical 10 sends 10 on the first tap.
        final ErpRecord record = new ErpRecord();
        record.put("inventory_quantity", quant.getInventoryQty());
        if (!quant.isInventorySet() && !isRFIDInventory && !this.view.isStartCountFromZero()) {
            record.put("inventory_quantity_set", true);
            record.put("inventory_quantity", quant.getTheoreticalQty());
        }
        this.repository.updateModel("stock.quant", quant.getId(), record,
                () -> reloadItem(quant.getId()), () -> {
                });
    }

    private void setToZero(StockQuantity quant) {
        // Writes a zero count and reloads the line.
        final ErpRecord record = new ErpRecord();
        record.put("inventory_quantity", 0);
        this.repository.updateModel("stock.quant", quant.getId(), record,
                () -> reloadItem(quant.getId()), () -> {
                });
    }

    @Override
    public void onItemClick(StockQuantity erpRecord) {
        // The dialog's flag is true when the line has no unit of measure or when its rounding is
        // below 1; if the unit fails to load, no dialog opens.
        final ErpIdPair uom = erpRecord.getProductUomId();
        if (uom == null) {
            showQuantityDialog(erpRecord, true);
        } else {
            repository.loadUnitOfMeasure(uom.getKey(), unitOfMeasure -> {
                showQuantityDialog(erpRecord, unitOfMeasure.getRounding() < 1.0f);
            }, () -> {
            });
        }
    }

    private void showQuantityDialog(StockQuantity record, boolean isWholeNumbers) {
        // Reports the new and previous values, then writes the count and marks it as set.
        view.showCreateNewItemDialog(record, isWholeNumbers, quantity -> {
            tracker.onManualQuantitySet(record, ValueHelper.dataToFloat(quantity), record.getInventoryQty());
            final ErpRecord updated = new ErpRecord();
            updated.put("inventory_quantity", ValueHelper.dataToFloat(quantity));
            updated.put("inventory_quantity_set", true);
            repository.updateModel("stock.quant", record.getId(), updated,
                    () -> {
                        reloadItem(record.getId());
                    }, () -> {
                    });
        });
    }

    public void setPickingFilter(InventoryFilter inventoryFilter) {
        // Null is ignored; the caller reloads.
        if (inventoryFilter != null) {
            this.inventoryFilter = inventoryFilter;
            this.view.setTextFilterView(R.string.label_custom_filter);
        }
    }

    private boolean isIncrementByLotScanning() {
        // GS1 and HIBC scans carry their own lot, so the lot-increment setting applies only to
        // plain scans.
        return !this.isHIBCCode && !this.isGS1Code && this.view.isIncrementByLotScanning();
    }

    private void updateUnknownTagItems(Map<RfidTagData, UnknownTagItem> unknownTags) {
        // Later reasons for a tag replace earlier ones; the view gets a copy of all items.
        if (ValueHelper.isEmpty(unknownTags)) {
            return;
        }
        this.unknownTagItems.putAll(unknownTags);
        this.view.updateUnknownItems(new ArrayList<>(this.unknownTagItems.values()));
    }

    private void finishRfidApply() {
        // Ends the RFID search state and the loader together.
        this.view.setSearchThreadBusy(false);
        this.view.hideLoading();
    }

    // ---- RfidCountSession.Listener ----

    @Override
    public void onResetStarted() {
        // The loader stays up until the reset finishes or fails.
        this.view.showLoading();
    }

    @Override
    public void onQuantsReset(List<? extends ErpId> quantIds) {
        // Mirrors the server reset locally: count 0, marked as set, difference equal to minus the
        // on-hand quantity, so 7 on hand shows -7.
        final Set<ErpId> resetQuantIds = new HashSet<>(quantIds);
        for (StockQuantity quant : data) {
            if (resetQuantIds.contains(quant.getId())) {
                quant.setInventoryQty(0);
                quant.put("inventory_quantity_set", true);
                quant.put("inventory_diff_quantity", -quant.getQuantity());
            }
        }
        this.view.setData(this.data);
    }

    @Override
    public void onResetFinished() {
        // A finished reset continues straight into counting.
        this.view.hideLoading();
        processRFIDScanResult();
    }

    @Override
    public void onResetFailed(Throwable throwable) {
        // On failure no count runs until the next attempt.
        this.view.hideLoading();
        this.view.showToast(R.string.network_error_unexpected);
    }

    private RfidCountSession requireCountSession() {
        // Plain mode has no session, so a call from there throws with this message.
        return Objects.requireNonNull(countSession,
                "RFID count session is only used in RFID inventory");
    }

    private void applyAll(Runnable onSuccess) {
        // RFID mode applies the counted location; plain mode applies internal and transit quants,
        // narrowed to the chosen locations. Only quants marked as set are sent.
        view.showLoading();
        final List<Object[]> domain = new ArrayList<>();
        if (isRFIDInventory) {
            domain.add(OEDomain.eq("location_id", rfidLocation.getId()));
        } else {
            domain.add(OEDomain.in("location_id.usage", Arrays.asList(
                    "internal",
                    "transit")));
            if (inventoryFilter != null && inventoryFilter.getLocationFilterList() != null) {
                domain.add(OEDomain.in("location_id",
                        Stream.of(inventoryFilter.getLocationFilterList())
                                .map(ErpIdPair::getKey)
                                .toList()));
            }
        }
        repository.loadQuants(domain, new String[]{"id", "inventory_quantity_set"}, stockQuants -> {
            final ErpRecord onChangeRecord = new ErpRecord();
            final HashMap<String, String> onChangeSpecification = new HashMap<>();
            onChangeSpecification.put("inventory_adjustment_name", "");
            // Servers other than v17 also expect show_info.
            if (!ErpService.getInstance().isV17()) {
                onChangeSpecification.put("show_info", "");
            }
            final Map<Object, Object> context = new HashMap<>();

            final List<StockQuantity> inventoryQuants = Stream.of(stockQuants).filter(StockQuantity::isInventorySet).toList();
            final List<ErpId> ids = Stream.of(inventoryQuants).map(StockQuantity::getId).toList();
            // v15 also needs an active_id, taken from the first set quant.
            if (ErpService.getInstance().isV15Only() && !ValueHelper.isEmpty(inventoryQuants)) {
                context.put("active_id", ids.get(0));
            }
            final List<ErpId> companies = ErpService.getInstance().getSession().getAllowedCompaniesIds();
            if (!ValueHelper.isEmpty(companies)) {
                context.put("allowed_company_ids", companies);
            }
            context.put("active_ids", ids);
            context.put("active_model", "stock.quant");
            context.put("default_quant_ids", ids);
            context.put("inventory_mode", true);
            context.put("no_at_date", true);
            repository.onChange("stock.inventory.adjustment.name", onChangeRecord, new Object[0],
                    onChangeSpecification, context,
                    erpOnchangeResult -> applyAllOnChangeResult(stockQuants, context, ids, onSuccess, inventoryQuants, erpOnchangeResult),
                    this.view::hideLoading);
        }, this.view::hideLoading);
    }


    private void applyAllOnChangeResult(List<StockQuantity> stockQuants, Map<Object, Object> context, List<ErpId> ids, Runnable onSuccess, List<StockQuantity> inventoryQuants, ErpOnChangeResult erpOnchangeResult) {
        // Reads the default adjustment name and show_info from the onchange reply; on v17 only the
        // name is required. The user may edit the name; a name record is then created and applied
        // to the set quants.
        view.hideLoading();
        String inventoryAdjustmentName = "";
        boolean isShowInfo = false;
        if (erpOnchangeResult.getValue() != null) {
            if (erpOnchangeResult.getValue().containsKey("inventory_adjustment_name") &&
                    (ErpService.getInstance().isV17() || erpOnchangeResult.getValue().containsKey("show_info"))) {
                final Object adjustNameObject = erpOnchangeResult.getValue().get("inventory_adjustment_name");
                final Object showInfoObject = erpOnchangeResult.getValue().get("show_info");
                if (adjustNameObject instanceof String) {
                    inventoryAdjustmentName = (String) adjustNameObject;
                }
                if (showInfoObject instanceof Boolean) {
                    isShowInfo = (boolean) showInfoObject;
                }
            }
        }
        final String adjustmentName = inventoryAdjustmentName;
        final boolean showInfo = isShowInfo;
        // True when any loaded quant is not marked as set, which the reason dialog is told about.
        final boolean hasUncountedQuants = Stream.of(stockQuants).anyMatch(quant -> !quant.isInventorySet());
        this.view.showInventoryReasonDialog(adjustmentName, hasUncountedQuants, value -> {
            final ErpRecord erpRecord = new ErpRecord();
            erpRecord.put("inventory_adjustment_name", value);
            if (!ErpService.getInstance().isV17()) {
                erpRecord.put("show_info", showInfo);
            }
            this.view.showLoading();
            this.repository.createStockInventoryAdjustmentName(erpRecord, context, id ->
                            this.repository.applyStockInventoryAdjustmentName(id, ids, () -> {
                                    this.view.hideLoading();
                                    tracker.onApplyAllExecuted(ids.size(),
                                            !ValueHelper.isEmpty(value), hasUncountedQuants);
                                    onSuccess.run();
                                    reloadData();
                                }, this.view::hideLoading,
                                action -> {
                                    // Conflict and tracking replies are handled as in
                                    // applyInventory, with the apply reported on success.
                                    if (action.getResourceModel().equals("stock.inventory.conflict")) {
                                        this.view.hideLoading();
                                        this.view.showCustomConfirmDialog(R.string.conflict_in_inventory_adjustments,
                                                this.view.getString(R.string.conflict_in_inventory_adjustments_message),
                                                R.string.keep_counted_quantity, () ->
                                                        this.repository.createStockInventoryConflictConfirmation(action,
                                                                "action_keep_counted_quantity", () -> {
                                                                    trackBatchConflict(inventoryQuants,
                                                                            ConflictResolution.KEEP_COUNTED_QUANTITY);
                                                                    reloadData();
                                                                    onSuccess.run();
                                                                    tracker.onApplyAllExecuted(ids.size(), !ValueHelper.isEmpty(value), hasUncountedQuants);
                                                                }, () -> {
                                                                }),
                                                R.string.keep_difference, () ->
                                        this.repository.createStockInventoryConflictConfirmation(action,
                                                "action_keep_difference", () -> {
                                                    trackBatchConflict(inventoryQuants,
                                                            ConflictResolution.KEEP_DIFFERENCE);
                                                    reloadData();
                                                    onSuccess.run();
                                                    tracker.onApplyAllExecuted(ids.size(), !ValueHelper.isEmpty(value), hasUncountedQuants);
                                                }, () -> {
                                                }),
                                R.string.discard, () ->
                                        trackBatchConflict(inventoryQuants,
                                                ConflictResolution.DISCARD));
                                    } else if (action.getResourceModel().equals("stock.track.confirmation")) {
                                        this.repository.createStockTrackConfirmation(action, () -> {
                                                    reloadData();
                                                    onSuccess.run();
                                                }, this.view::hideLoading);
                                    } else {
                                        this.view.hideLoading();
                                    }
                                }
                    ), this.view::hideLoading
            );
        });
    }

}
