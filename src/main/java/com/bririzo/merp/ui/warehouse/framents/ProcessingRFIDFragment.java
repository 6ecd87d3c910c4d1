/*
 * Drives the RFID and barcode processing of one warehouse transfer: it finds a transfer, lists its
 * operation lines, matches scanned codes and RFID tags to those lines, and then writes the done
 * quantities back and validates. Loading is a chain of callbacks. The picking type, operation
 * lines, stock moves, products, lots, packagings and quants load in turn and end in setAdapter.
 * Tag batches are deduplicated and debounced through mHandler. Each pass resets every line to its
 * initial done quantity and replays all tags via handleRfidTags, which fills the product and lot
 * caches from the server and then creates or assigns lots. Lines, caches, the discrepancy map and
 * the applied-tag sets live in fields that all these steps share.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity;
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapterOLD;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.RfidTagItem;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.BaseRepository;
import com.bririzo.merp.ui.warehouse.repositories.BaseRepositoryImp;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.BannerView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.RfidTagData;
import com.bririzo.merp.util.Sgtin;
import com.bririzo.merp.util.SgtinUtils;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kotlin.Pair;

import org.apache.http.Header;

public class ProcessingRFIDFragment extends BaseScannerFragment {

    /**
     * Bundle key for the serialized StockPicking that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PICKING = "arg_picking";
    /**
     * Intent extra key holding the barcode that the camera scanner returns to onActivityResult.
     */
    private static final String RESULT_EXTRA_BARCODE = "com.bririzo.merp.ui.scan.RESULT_EXTRA_BARCODE";

    private Button manualInput;
    private Button validateButton;
    private RecyclerView recyclerView;
    private TextView detailsPicking;
    private ConstraintLayout relativeLayout;
    /**
     * Null while no transfer is loaded: isRfidEnabled then reports false and onScan only searches
     * for pickings. clearData sets it back to null.
     */
    private StockPicking stockPicking;
    private PackingLineRecyclerAdapterOLD lineRecyclerAdapter;
    /**
     * Header rows (package names) and operation rows in adapter order, built by
     * preparePackOperations and shared with the adapter, so a loop index here is also the adapter
     * position that incrementQty focuses.
     */
    private List<PackingLineRecyclerAdapterOLD.PackingItem> packingItems;
    private Toolbar toolbar;
    /**
     * Stays null until loadProducts finishes; the debounce handler keeps postponing the tag pass
     * while it is null.
     */
    private ArrayList<ProductVariant> productVariants;
    /**
     * Read by allowCreateLots and useExistingLots; if loading it fails it stays null and both
     * settings read false.
     */
    private StockPickingType stockPickingType;
    /**
     * When set, onScan hands every raw scan to it instead of searching; it is set while the
     * package-name dialog is open and cleared when that dialog is dismissed.
     */
    private Consumer<String> passScan;

    // Product and Lot Comparison/caches
    private Map<ErpId, ProductVariant> cachedProducts = null;
    /**
     * Maps a product barcode and its EAN-14 and proprietary forms to the product; SGTIN tags are
     * resolved through their GTIN here.
     */
    private Map<String, ProductVariant> productsByBarcodes = null;
    /**
     * Holds everything in productsByBarcodes plus product names, EAN-13 codes and internal
     * references; plain tags without an SGTIN are looked up here first.
     */
    private Map<String, ProductVariant> productsByAllCodes = null;
    /**
     * Maps a (barcode form, lot name) SGTIN to the lot, so an SGTIN tag finds its existing serial
     * lot without a server call.
     */
    private Map<Sgtin, ErpIdPair> lotsBySgtin = null;
    /**
     * Maps a lot name plus product id to the lot; used for plain tags that carry a lot name.
     */
    private Map<LotNameProductIdKey, ErpIdPair> lotsByKey = null;

    // Unknown and discrepancy tag tracking
    private final Map<RfidTagData, UnknownTagItem> unknownTagItems = new LinkedHashMap<>();
    /**
     * Moved to its end state while any discrepancy exists and back to its start state when none
     * remain.
     */
    private MotionLayout motionLayout;

    // Maps operation IDs to the set of RFID tags applied to it (for the locate dialog)
    private final Map<ErpId, Set<String>> appliedTags = new HashMap<>();

    // Tag data accumulation
    private ArrayList<RfidTagData> tagDataList;
    /**
     * Dedup index keyed by tag string, where the first RfidTagData seen for a tag is kept; the
     * locate dialog also uses it to turn applied tag strings back into tag data.
     */
    private HashMap<String, RfidTagData> scannedTags;
    /**
     * Both nomenclature flags are refreshed in onStart; the cache builders read them to decide
     * which extra barcode forms to index.
     */
    private boolean eanNomenclatureSupport = true;
    private boolean proprietaryNomenclatureSupport = false;
    /**
     * The open discrepancy dialog, kept so updateUnknownTagsBanner can refresh its list; it is
     * nulled on cancel.
     */
    private UnknownTagsDialog unknownTagsDialog = null;
    /**
     * Set by callSearchPackOperation; it lets loadStockPickingByIds know whether the
     * destination-location fallback has already been tried, so the search stops after that one
     * retry.
     */
    private boolean searchingDestinationLocation = false;
    private final BaseRepository repository = new BaseRepositoryImp();

    /**
     * Creates the fragment with the transfer stored as a serializable argument, so it survives
     * recreation.
     */
    public static ProcessingRFIDFragment newInstance(@NonNull StockPicking stockPicking) {
        ProcessingRFIDFragment fragment = new ProcessingRFIDFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_PICKING, stockPicking);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The argument is read before super.onCreate, and the result listener below is registered
        // in the same pass.
        if (getArguments() != null) {
            stockPicking = (StockPicking) getArguments().getSerializable(ARG_PICKING);
        }
        // Receives the choice made in the located-tags dialog shown from setAdapter on the child
        // fragment manager. It opens a locate screen for that tag in the activity content, on the
        // back stack.
        getChildFragmentManager().setFragmentResultListener(
                "LocatedTagsDialogFragment.REQUEST_KEY",
                this,
                (requestKey, bundle) -> {
                    LocateRfidTagFragment fragment = null;

                    // Check RfidTagItem first, then RfidTagData
                    Serializable item = bundle.getSerializable("LocatedTagsDialogFragment.ARG_RFID_TAG_ITEM");
                    // A typed RfidTagItem wins over raw tag data when the bundle holds both; if
                    // neither key holds the expected type, nothing is opened.
                    if (item instanceof RfidTagItem) {
                        fragment = LocateRfidTagFragment.newInstance((RfidTagItem) item);
                    } else {
                        Serializable data = bundle.getSerializable("LocatedTagsDialogFragment.ARG_RFID_TAG_DATA");
                        if (data instanceof RfidTagData) {
                            fragment = LocateRfidTagFragment.newInstance((RfidTagData) data);
                        }
                    }
                    
                    if (fragment != null) {
                        requireActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.id_content, fragment,
                                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                                .addToBackStack(null)
                                .commit();
                    }
                });

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, wires the manual-search and validate buttons, picks the scanner button
        // and sets up the discrepancy banner.
        View view =  inflater.inflate(R.layout.fragment_rfid_processing, container, false);
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.packing_list);
        detailsPicking = view.findViewById(R.id.details_picking);
        manualInput = view.findViewById(R.id.btn_search_picking);
        validateButton = view.findViewById(R.id.btn_validate_picking);

        View linearFilter = view.findViewById(R.id.linearFilter);
        // The filter row of the shared layout is not used on this screen.
        linearFilter.setVisibility(View.GONE);
        manualInput.setOnClickListener(v -> callManualInputSearch());
        manualInput.setVisibility(View.VISIBLE);

        validateButton.setOnClickListener(v -> dialogValidate());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setFocusable(false);

        relativeLayout = view.findViewById(R.id.relativeLayout);
        ImageView scanButton;
        // On EMDK devices the hardware scanner button is shown without a click listener; elsewhere
        // the camera button starts a camera scan whose result comes back through onActivityResult.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = view.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = view.findViewById(R.id.scan_button);
            scanButton.setOnClickListener(v -> scanWithCamera());
        }
        TextView scanLabel = view.findViewById(R.id.scan_label);
        scanLabel.setText(R.string.pls_scam_src_doc_or_int_ref);
        scanButton.setVisibility(View.VISIBLE);

        if (getActivity() instanceof ErpBaseUserActivity) {
            toolbar = ((ErpBaseUserActivity) getActivity()).getToolBar();
            if (toolbar != null) {
                // Newer server versions get the transfers title, older ones the plain RFID title.
                toolbar.setTitle(
                        ErpService.getInstance().isV15AndHigher()
                                ? R.string.title_rfid_transfers
                                : R.string.title_rfid);
            }
            setSubTitle("");
        }

        motionLayout = view.findViewById(R.id.motion_layout);
        // The banner's positive button opens the discrepancy dialog, which itself returns early
        // when there is nothing to show.
        BannerView banner = view.findViewById(R.id.banner);
        banner.setMessage(com.bririzo.merp.R.string.some_discrepancies_were_found);
        banner.setVisibilityInfoLabel(View.VISIBLE);
        banner.setPositiveBtnVisibility(View.VISIBLE);
        banner.setPositiveBtnLabel(com.bririzo.merp.R.string.more_details);
        banner.setPositiveAction(v -> showUnknownTagsDialog());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start so that a changed preference takes effect on the next cache build;
        // entries already cached are not rebuilt.
        eanNomenclatureSupport = ErpPreference.isEanNomenclatureSupport(requireContext());
        proprietaryNomenclatureSupport = ErpPreference.isProprietaryNomenclatureSupport(requireContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the transfer search profiles and the empty-state layout until lines are
        // loaded.
        setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);
        setListVisibility(false);
        if (stockPicking != null) {
            // A null adapter means this instance has not loaded yet, so the full load chain runs.
            // Otherwise the view is being recreated, for example after returning from a locate
            // screen, and the existing adapter, subtitle and banner are reattached without
            // reloading.
            if (lineRecyclerAdapter == null) {
                setStockPicking(stockPicking);
            } else {
                recyclerView.setAdapter(lineRecyclerAdapter);
                setListVisibility(true);
                getItemSize();
                updateUnknownTagsBanner();
            }
        }
    }

    /**
     * Opens the discrepancy list. Choosing an entry closes the dialog, clears the subtitle and
     * opens a locate screen for that EPC.
     */
    private void showUnknownTagsDialog() {
        if (ValueHelper.isEmpty(unknownTagItems)) {
            return;
        }
        UnknownTagsDialog dialog = UnknownTagsDialog.newInstance(new UnknownTagsDialog.Listener() {
            @Override
            public void onCancel() {
                unknownTagsDialog = null;
            }

            @Override
            public void onLocateItem(@NonNull UnknownTagItem item) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (unknownTagsDialog != null) {
                    unknownTagsDialog.dismiss();
                }

                if (activity instanceof ErpBaseUserActivity) {
                    Toolbar toolbar = ((ErpBaseUserActivity) activity).getToolBar();
                    if (toolbar != null) {
                        toolbar.setSubtitle(null);
                    }
                }

                // The stored EPC string is parsed back into tag data for the locate screen.
                RfidTagData tagData = SgtinUtils.rfidTagToTagData(item.getEpc());
                LocateRfidTagFragment fragment = LocateRfidTagFragment.newInstance(tagData);
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.id_content, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        dialog.setItems(new ArrayList<>(unknownTagItems.values()));
        // The reference is kept so later tag passes can refresh the open dialog's items.
        dialog.show(mActivity.getSupportFragmentManager(), "dialog");
        unknownTagsDialog = dialog;
    }

    /**
     * Lets the user pick a ready transfer by hand, loads it and hands it to applyStockPicking; a
     * failed or empty load only hides the loading indicator.
     */
    private void callManualInputSearch() {
        ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(
                "stock.picking", getDomainForPickingSearch(), false, true);
        dialog.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
            @Override
            public void pickedSingleModel(ErpIdPair pickedModel) {
                showLoading();
                loadPicking(
                        pickedModel.getKey(),
                        stockPicking -> applyStockPicking(stockPicking),
                        () -> hideLoading());
            }
        });
        dialog.show(mActivity.getSupportFragmentManager(), null);
    }

    /**
     * Copies the ready-state domain into a new array on each call, so callers get their own copy.
     */
    private Object[] getDomainForPickingSearch() {
        List<Object> domain = new ArrayList<>(Arrays.asList(StockPickingDomain.READY.getDomain()));
        return domain.toArray();
    }

    /**
     * Adds 1 to the first unfinished line whose product or lot id equals the scanned record's id.
     * It returns false only when no lines exist, so true does not mean a line matched.
     */
    private boolean searchProductInOperation(@NonNull ErpRecord productOrLot) {
        if (packingItems == null) {
            showToast(getString(
                    R.string.toast_format_no_items_found_for_barcode,
                    productOrLot.getName()));
            return false;
        }

        // The index counts header rows too, so it stays equal to the adapter position. For
        // example, with a header at 0 and lines at 1 and 2, a match on the second line focuses
        // position 2.
        int i = 0;

        for (PackingLineRecyclerAdapterOLD.PackingItem packingItem : packingItems) {
            if (!packingItem.isHeader()) {
                PackOperation po = packingItem.getPackOperation();

                // The scanned record's single id is compared against both the product and the lot
                // of each line; only lines with done below demand qualify.
                if ((ValueHelper.eq(po.getProduct(), productOrLot.getId()) || po.getLot() != null && ValueHelper.eq(po.getLot(), productOrLot.getId())) &&
                        po.getDoneQTY() < getProductQty(po)) {
                    incrementQty(po, i, 1f);

                    break;
                }
            }

            i++;
        }
        return true;
    }

    // Increments every unfinished operation matching the product or the lot
    private void searchProductOrLotInOperation(
            ErpId productIdOrNull,
            ErpId lotIdOrNull) {

        // Unlike searchProductInOperation this does not stop at the first match. Two unfinished
        // lines of the same product, each at 0 of 5, both become 1 for one scan.
        if (ValueHelper.isEmpty(packingItems)) return;

        for (int i = 0; i < packingItems.size(); i++) {
            PackingLineRecyclerAdapterOLD.PackingItem item = packingItems.get(i);

            if (!item.isHeader()) {
                PackOperation po = item.getPackOperation();
                if (po != null) {
                    // Lines already at or above demand are skipped before the product and lot are
                    // compared.
                    if (po.getDoneQTY() >= getProductQty(po)) continue;

                    if ((productIdOrNull != null && ValueHelper.eq(po.getProduct(), productIdOrNull)) ||
                            (lotIdOrNull != null && ValueHelper.eq(po.getLot(), lotIdOrNull))) {
                        incrementQty(po, i, 1F);
                    }
                }
            }
        }
    }

    /**
     * Asks the server to put the picking's lines in a package, then reloads the picking with the
     * same progress dialog.
     */
    private void putInPack(ProgressDialog dialog) {
        WarehouseService.shared()
                .putInPack(
                        mActivity,
                        stockPicking.getId(),
                        () -> reloadPicking(dialog)
                );
    }

    private void incrementQty(PackOperation operation, int position, Float increment) {
        incrementQty(operation, position, increment, null);
    }

    /**
     * Changes only the local done quantity; the server receives it later in updateStockMoveLine.
     * On v17 the line is also marked picked, which checkItemProcessedCount requires there.
     */
    private void incrementQty(PackOperation operation, int position, Float increment, @Nullable RfidTagData tagData) {
        double qtyDone = operation.getDoneQTY();
        qtyDone += increment;
        operation.put(PackOperation.getFieldDoneQty(), qtyDone);

        if (ErpService.getInstance().isV17()) {
            operation.put("picked", true);
        }

        // The adapter focuses the changed line, and the list is scrolled to the top.
        lineRecyclerAdapter.setFocusOperation(position);
        recyclerView.scrollToPosition(0);

        // Records which tags filled this line, for the locate dialog. Because a set is used, the
        // same tag replayed on a later pass leaves the stored count unchanged.
        if (tagData != null) {
            Set<String> tags = appliedTags.get(operation.getId());
            if (tags == null) {
                tags = new HashSet<>();
            }
            tags.add(tagData.getTag());
            appliedTags.put(operation.getId(), tags);
            operation.put("PackOperation.scannedRfidTagItemsCount", tags.size());
        }
    }

    /**
     * True only when every line's done quantity equals its demand exactly; both overfilled and
     * underfilled lines make it false.
     */
    private boolean checkAllIsProcessed() {
        for (PackingLineRecyclerAdapterOLD.PackingItem item : packingItems) {
            if (!item.isHeader()) {
                if (item.getPackOperation().getDoneQTY() != getProductQty(item.getPackOperation())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts lines whose done quantity reaches demand; on v17 a line must also be marked picked to
     * count.
     */
    private int checkItemProcessedCount() {
        int count = 0;
        if (!ValueHelper.isEmpty(packingItems)) {
            for (PackingLineRecyclerAdapterOLD.PackingItem item : packingItems) {
                if (!item.isHeader()) {
                    if (item.getPackOperation().getDoneQTY() >= getProductQty(item.getPackOperation()) && (item.getPackOperation().isPicked() || !ErpService.getInstance().isV17())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counts operation rows, skipping package headers; the subtitle shows it as the total.
     */
    private int checkAllItemCount() {
        int count = 0;
        if (!ValueHelper.isEmpty(packingItems)) {
            for (PackingLineRecyclerAdapterOLD.PackingItem item : packingItems) {
                if (!item.isHeader()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * True when any line holds more than its demand; dialogValidate uses it to choose between the
     * overflow and the validate-less setting.
     */
    private boolean isScannedMoreProducts() {
        for (PackingLineRecyclerAdapterOLD.PackingItem item : packingItems) {
            if (!item.isHeader()) {
                if (item.getPackOperation().getDoneQTY() > getProductQty(item.getPackOperation())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks before validating. When not everything matches demand, an overfilled line requires the
     * overflow setting and otherwise the validate-less setting. For example, a single line at 3 of
     * 5 is not overfilled, so validation needs validate-less. If one line is over and another
     * under, only the overflow setting is checked.
     */
    private void dialogValidate() {
        String message = getString(R.string.dialog_mess_do_you_want_validate_picking);
        if (!checkAllIsProcessed()) {
            if (isScannedMoreProducts()) {
                if (!isMoveMore()) {
                    showToast(getString(R.string.cannot_ship_more_items));
                    return;
                }
            } else {
                if (!isValidateLess()) {
                    showToast(getString(R.string.you_cannot_validate_if_less));
                    return;
                }
            }
        }

        // On confirmation the done quantities are written first, and validation then runs with the
        // same progress dialog and no reload afterwards.
        DialogUtil.confirmDialog(mActivity)
                .setMessage(message)
                .setOkAction(
                        R.string.validate,
                        () -> updateStockMoveLine(dialog -> checkingValidate(stockPicking, dialog, false))
                ).show();
    }

    private void updateStockMoveLine(Consumer<ProgressDialog> connect) {
        updateStockMoveLine(null, connect);
    }

    /**
     * Sends every line's done quantity in one picking write. When pack has an id, lines with no
     * destination package and done above 0 also get that package. On success the progress dialog
     * is passed to connect, which must hide it; every failure hook hides it here.
     */
    private void updateStockMoveLine(ErpRecord pack, Consumer<ProgressDialog> connect) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        ErpDataService service = ErpService.getInstance().getDataService();

        List<OE2ManyUpdateOperation> ops = new ArrayList<>();
        for (PackingLineRecyclerAdapterOLD.PackingItem item : packingItems) {
            if (!item.isHeader()) {
                ErpRecord record = new ErpRecord();
                PackOperation operation = item.getPackOperation();
                record.put(PackOperation.getFieldDoneQty(), operation.getDoneQTY());
                // Lines already in a package or with nothing done keep their current package.
                if (pack != null && pack.getId() != null && operation.getDestinationPackage() == null &&
                        operation.getDoneQTY() > 0) {
                    record.put("result_package_id", pack.getId());
                }
                // The picked flag is sent only on v17 and only for lines marked picked locally.
                if (operation.isPicked() && ErpService.getInstance().isV17()) {
                    record.put("picked", true);
                }
                ops.add(new OE2ManyUpdateOperation(operation.getId(), record));
            }
        }
        ErpRecord modelRecord = new ErpRecord();
        modelRecord.put(StockPicking.getLinesIDField(), ops);
        service.updateModel(
                modelRecord,
                stockPicking.getId(),
                "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        // The dialog stays open here because the next step reuses it.
                        connect.accept(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] rawResponse, Throwable throwable) {
                        super.onFailure(statusCode, headers, rawResponse, throwable);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFailure(Throwable e, String rawData) {
                        super.onFailure(e, rawData);
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(dialog);
                    }
                }, true);
    }

    private void checkingValidate(StockPicking stockPicking, ProgressDialog dialog, boolean reloadAfterValidate) {
        performValidate(stockPicking, dialog, reloadAfterValidate);
    }

    /**
     * After the server reports the transfer valid, it either reloads the picking in place or
     * finishes; the failure callback does nothing.
     */
    private void performValidate(StockPicking stockPicking, ProgressDialog dialog, boolean reloadAfterValidate) {
        WarehouseService.shared()
                .validateTransferStatus(
                        mActivity,
                        stockPicking,
                        dialog,
                        reloadAfterValidate ? () -> reloadPicking(dialog) : () -> finishValidate(dialog),
                        () -> {});
    }

    /**
     * Hides the dialog and confirms, then clearData(true) closes this activity and opens the
     * transfer list in a fresh one.
     */
    private void finishValidate(ProgressDialog dialog) {
        DialogUtil.hideDialog(dialog);
        Toast.makeText(mActivity,
                getString(R.string.transfer_has_been_validated, stockPicking.getName()),
                Toast.LENGTH_SHORT).show();

        clearData(true);
    }

    /**
     * A passed dialog is reused, and loadPicking hides it when the load finishes.
     */
    private void reloadPicking(ProgressDialog dialog) {
        ProgressDialog loadingDialog = dialog == null
            ? DialogUtil.showProgress(R.string.progress_loading, getActivity())
            : dialog;

        // loadPicking hides the dialog both on success and in onFinish, whichever runs first.
        loadPicking(stockPicking.getId(), loadingDialog, stockPicking -> applyStockPicking(stockPicking));
    }

    private void clearData() {
        clearData(false);
    }

    /**
     * Resets the screen state and search profiles, then finishes the activity. The reset runs
     * first because the fragment's views are still attached at that point.
     */
    private void clearData(boolean openTransfers) {
        if (toolbar != null) {
            toolbar.setTitle(R.string.title_rfid);
            toolbar.setSubtitle("");
        }
        setSearchProfile(mStockPickingProfileByName, mStockPickingProfile, mSourceProfile);
        stockPicking = null;
        packingItems = new ArrayList<>();
        detailsPicking.setText("");
        tagDataList = new ArrayList<>();
        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(false);
        mActivity.invalidateOptionsMenu();
        mActivity.finish();
        if (openTransfers) {
            // The new activity is told by extra to open the RFID transfer list.
            Intent i = new Intent(mActivity, ProcessingRFIDActivity.class);
            i.putExtra("ARG_OPEN_RFID_TRANSFERS", true);
            startActivity(i);
        }
    }

    private void setSubTitle(String title) {
        if (toolbar != null) {
            toolbar.setSubtitle(title);
        }
    }

    private void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Switches between two modes: the empty state with manual search, and the line list with
     * validate, which stays hidden for a transfer that is already done.
     */
    private void setListVisibility(boolean visible) {
        if (visible) {
            relativeLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            validateButton.setVisibility(
                    stockPicking != null && stockPicking.isDone()
                    ? View.GONE
                    : View.VISIBLE);

            manualInput.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            validateButton.setVisibility(View.GONE);
            manualInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // barcode returned by the camera scanner
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN && data != null) {
            // The barcode from the camera goes through the same path as a hardware scan.
            onScan(data.getStringExtra(RESULT_EXTRA_BARCODE));
        }
    }

    /**
     * Builds the line adapter and attaches the locate action. Tapping locate on a line gathers the
     * tag data of the tags applied to it and opens the located-tags dialog, whose result the
     * listener registered in onCreate handles.
     */
    private void setAdapter(List<PackOperation> operations) {

        PackingLineRecyclerAdapterOLD.ClickListener listener = new PackingLineRecyclerAdapterOLD.ClickListener() {
            @Override
            public void onLocateClick(PackOperation operation) {
                Set<String> tags = appliedTags.get(operation.getId());
                if (!ValueHelper.isEmpty(tags)) {
                    List<RfidTagData> tagDataList = new ArrayList<>();
                    for (String tag : tags) {
                        // Tags whose data is missing from scannedTags are skipped, and no dialog
                        // opens if none remain.
                        RfidTagData tagData = scannedTags.get(tag);
                        if (tagData != null) {
                            tagDataList.add(tagData);
                        }
                    }
                    if (!tagDataList.isEmpty()) {
                        ErpIdPair product = operation.getProduct();
                        LocatedTagsDialogFragment dialog;
                        // With a product on the line each tag is wrapped as a product item;
                        // otherwise the raw tag data is listed.
                        if (!ValueHelper.isEmpty(product)) {
                            List<RfidTagItem> tagItems = new ArrayList<>();
                            for (RfidTagData tagData : tagDataList) {
                                tagItems.add(new RfidTagItem.Product(tagData, product));
                            }
                            dialog = LocatedTagsDialogFragment.newInstanceRfidTagItems(tagItems);
                        } else {
                            dialog = LocatedTagsDialogFragment.newInstance(tagDataList);
                        }
                        // Key presses inside the dialog are forwarded to this fragment's
                        // dispatchKeyEvent, so scanner keys still reach it.
                        dialog.setKeyListener((dialog1, keyCode, event) -> dispatchKeyEvent(event));
                        dialog.show(getChildFragmentManager(), "dialog");
                    }
                }
            }
        };

        // preparePackOperations also stores the list in packingItems, so the fragment and the
        // adapter work on the same items.
        lineRecyclerAdapter = new PackingLineRecyclerAdapterOLD(mActivity, stockPicking, preparePackOperations(operations), listener, true);
        recyclerView.setAdapter(lineRecyclerAdapter);
        setListVisibility(true);
        getItemSize();
    }

    /**
     * Inserts a header row each time the destination package changes to a non-null one. Packages
     * P1, P1, none, P2 give: header P1, line, line, line, header P2, line. Each line also
     * remembers its current done quantity as the base that every tag replay resets to.
     */
    private List<PackingLineRecyclerAdapterOLD.PackingItem> preparePackOperations(List<PackOperation> records) {
        List<PackingLineRecyclerAdapterOLD.PackingItem> itemList = new ArrayList<>();
        ErpIdPair currentResult = null;
        for (PackOperation operation : records) {
            ErpIdPair newResult = operation.getDestinationPackage();
            // This relies on loadPackOperations sorting by result_package_id, so lines of one
            // package are adjacent and get one header.
            if (!ValueHelper.eq(currentResult, newResult)) {
                if (newResult != null) {
                    itemList.add(new PackingLineRecyclerAdapterOLD.PackingItem(newResult.getValue(), true));
                }
                currentResult = newResult;
            }

            operation.setInitialDoneQty(operation.getDoneQty());
            itemList.add(new PackingLineRecyclerAdapterOLD.PackingItem(operation));
        }
        packingItems = itemList;
        return itemList;
    }

    /**
     * Copies each line's move demand into the line; getProductQty uses it on v17 servers that lack
     * qty_done.
     */
    private void matchOperationsWithMoves(List<PackOperation> operations, List<StockMove> moves) {
        if (operations != null && moves != null) {
            for (PackOperation op : operations) {
                ErpIdPair moveId = op.getMoveId();
                for (StockMove move : moves) {
                    if (ValueHelper.eq(move, moveId)) {
                        op.setInitialDemandOfMove(move.getProductUomQty());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the product's available quantity into each of its lines; loadQuants later subtracts
     * reserved stock from it.
     */
    private void matchOperationsWithProduct(Collection<ProductVariant> variants, Collection<PackOperation> operations) {
        if (operations != null && variants != null) {
            for (PackOperation op : operations) {
                for (ProductVariant variant : variants) {
                    if (ValueHelper.eq(variant, op.getProduct())) {
                        op.setQtyProductOnHand(variant.getQTYAvailable());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Attaches each packaging to the first variant with the same product id, creating the
     * variant's list when needed; findProductByTag then searches these packagings.
     */
    private void matchPackagingsWithProducts(List<ProductPackaging> packagings) {
        if (packagings != null) {
            for (ProductPackaging packaging : packagings) {
                for (ProductVariant productVariant : productVariants) {
                    if (ValueHelper.eq(packaging.getProduct().getKey(), productVariant.getId())) {
                        List<ProductPackaging> packagingList = productVariant.getPackagingList() != null ? productVariant.getPackagingList() : new ArrayList<>();
                        packagingList.add(packaging);
                        productVariant.setPackagingList(packagingList);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void handleScannedCode(String value) {
        super.handleScannedCode(value);
    }

    /**
     * An open package-name dialog takes every scan first. Otherwise the active search profiles
     * depend on whether a transfer is loaded, and the picking domains are refreshed before the
     * base class searches.
     */
    @Override
    public void onScan(String value) {
        if (value != null) {
            if (passScan != null) {
                expectedBarcodeScan();
                passScan.accept(value);
                return;
            }

            if (stockPicking != null) {
                setSearchProfile(mProductProfile, mLotProfile, mStockPickingProfile, mStockPickingProfileByName,
                        mSourceProfile);
            } else {
                setSearchProfile(mStockPickingProfile, mStockPickingProfileByName, mSourceProfile);
            }

            mStockPickingProfile.scannerSettings.setDomain(getDomainForPickingSearch());
            mStockPickingProfileByName.scannerSettings.setDomain(getDomainForPickingSearch());

            super.onScan(value);
        }
    }

    /**
     * Debounces tag passes: every new batch restarts a 200 ms wait on message 1. If the view or
     * productVariants is not ready, the wait restarts. Three batches 100 ms apart therefore give
     * one pass, 200 ms after the last batch.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (getContext() == null || productVariants == null) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 200);
            } else {
                    // Every line goes back to the done quantity it had at load time. The replay
                    // then counts each tag exactly once and does not add to the previous pass.
                    if (lineRecyclerAdapter != null &&
                            !ValueHelper.isEmpty(lineRecyclerAdapter.getItems())) {
                        // reset done qty to its initial value before re-applying all tags
                        for (PackingLineRecyclerAdapterOLD.PackingItem packingItem : lineRecyclerAdapter.getItems()) {
                            PackOperation currentOperation = packingItem.getPackOperation();
                            if (currentOperation != null) {
                                currentOperation.put(
                                        PackOperation.getFieldDoneQty(), currentOperation.getInitialDoneQty());
                            }
                        }
                    }

                    // re-apply every scanned tag to the operations
                    handleRfidTags(new ArrayList<>(tagDataList));
                    // The processed-count subtitle is refreshed here and again when the cache
                    // update completes.
                    getItemSize();
                }
            }
    };

    @Override
    public void handleRfidTagData(List<RfidTagData> tagDataList) {
        requireActivity().runOnUiThread(() -> {
            if (this.tagDataList == null) {
                this.tagDataList = new ArrayList<>();
            }

            if (this.scannedTags == null) {
                this.scannedTags = new HashMap<>();
            }

            for (RfidTagData tagData : tagDataList) {
                String tag = tagData.getTag();
                // putIfAbsent returns null only for a tag not seen before, so repeated reads of
                // one tag add nothing; empty tags are dropped.
                if (!ValueHelper.isEmpty(tag) && scannedTags.putIfAbsent(tag, tagData) == null) {
                    this.tagDataList.add(tagData);
                }
            }

            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 200);
        });
    }

    /**
     * Fetches from the server only what the caches lack. An SGTIN tag contributes its GTIN, its
     * proprietary form and its UPC/EAN forms as product barcodes, plus the SGTIN itself for a lot
     * search. A plain tag contributes the tag text. callback runs once all results are cached, or
     * at once when nothing is missing.
     */
    private void updateProductsCache(List<RfidTagData> tagDataList, Runnable callback) {
        if (ValueHelper.isEmpty(tagDataList)) {
            callback.run();
            return;
        }
        Set<String> barcodes = new HashSet<>();
        Set<String> tags = new HashSet<>();
        Set<Sgtin> sgtins = new HashSet<>();

        for (RfidTagData tagData : tagDataList) {
            Sgtin sgtin = tagData.getSgtin();
            if (sgtin != null) {
                // A GTIN already in productsByBarcodes is not searched again, though its SGTIN may
                // still need a lot search.
                if (productsByBarcodes == null || !productsByBarcodes.containsKey(sgtin.getGtin())) {
                    barcodes.add(sgtin.getGtin());
                    if (proprietaryNomenclatureSupport) {
                        barcodes.add(BarcodeUtil.ean14ToProprietaryBarcode(sgtin.getGtin()));
                    }
                    if (eanNomenclatureSupport) {
                        Collection<String> ean14 = BarcodeUtil.ean14ToUpcEan(sgtin.getGtin());
                        if (!ValueHelper.isEmpty(ean14)) {
                            barcodes.addAll(ean14);
                        }
                    }
                }

                if (lotsBySgtin == null || !lotsBySgtin.containsKey(sgtin)) {
                    sgtins.add(sgtin);
                }
            } else {
                if (productsByAllCodes == null || !productsByAllCodes.containsKey(tagData.getTag())) {
                    tags.add(tagData.getTag());
                }
            }
        }

        if (barcodes.isEmpty() && tags.isEmpty() && sgtins.isEmpty()) {
            callback.run();
            return;
        }

        // Multi-barcode terms are added only when the server defines the multi-barcode model.
        boolean hasProductBarcodeMulti =
                !ValueHelper.isEmpty(FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel()));

        // 1. Product search
        Object[] productsDomain = null;
        // Every barcode and tag becomes one equality term, and the terms are joined into a single
        // OR domain. A plain tag is matched against name, barcode, internal code and, when
        // available, extra barcodes.
        if (!barcodes.isEmpty() || !tags.isEmpty()) {
            List<Object> productTerms = new ArrayList<>();
            for (String barcode : barcodes) {
                productTerms.add(OEDomain.eq("barcode", barcode));
                if (hasProductBarcodeMulti) {
                    productTerms.add(OEDomain.eq("barcode_ids.name", barcode));
                }
            }
            for (String tag : tags) {
                productTerms.add(OEDomain.eq("name", tag));
                productTerms.add(OEDomain.eq("barcode", tag));
                productTerms.add(OEDomain.eq("default_code", tag));
                if (hasProductBarcodeMulti) {
                    productTerms.add(OEDomain.eq("barcode_ids.name", tag));
                }
            }
            productsDomain = OEDomain.or(productTerms);
        }

        // 2. Lot/Serial search
        Object[] lotsDomain = null;
        // Plain tags are looked up as lot names only when the transfer's products are known, so
        // the search can be limited to those products.
        boolean searchByTags = !tags.isEmpty() && !ValueHelper.isEmpty(productVariants);
        // No lot query is sent unless the picking type allows using existing lots or creating
        // lots.
        if ((!sgtins.isEmpty() || searchByTags)
                && (useExistingLots() || allowCreateLots())) {

            ErpIdPair company = stockPicking != null ? stockPicking.getCompanyId() : null;
            ErpId companyId = null;

            // The company filter is added only if the lot model has a company_id field.
            if (!ValueHelper.isEmpty(company)) {
                if (FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel())
                        .contains("company_id")) {
                    companyId = company.getKey();
                }
            }

            List<Object> lotTerms = new ArrayList<>();
            if (!sgtins.isEmpty()) {
                // The domain is in prefix form, so n SGTIN clauses need n-1 leading OR operators,
                // plus one more when the tag clause follows. Two SGTINs without tags give one "|",
                // and two with tags give two.
                for (int i = 0; i < sgtins.size() - (searchByTags ? 0 : 1); i++) {
                    lotTerms.add("|");
                }
                for (Sgtin sgtin : sgtins) {
                    // Each SGTIN clause means: lot name equals the serial AND the product matches
                    // one of its barcode forms. Each added form brings its own "|", so with both
                    // options on there are four operands joined by three ORs.
                    lotTerms.add("&");
                    lotTerms.add(OEDomain.eq("name", sgtin.getSerial()));
                    String proprietary = null;
                    if (proprietaryNomenclatureSupport) {
                        proprietary = BarcodeUtil.ean14ToProprietaryBarcode(sgtin.getGtin());
                        // A proprietary form equal to the GTIN is dropped so the same term is not
                        // added twice.
                        if (sgtin.getGtin().equals(proprietary)) {
                            proprietary = null;
                        }
                    }
                    if (hasProductBarcodeMulti) {
                        lotTerms.add("|");
                        lotTerms.add(OEDomain.eq("product_id.barcode_ids.name", sgtin.getGtin()));
                        if (proprietary != null) {
                            lotTerms.add("|");
                            lotTerms.add(OEDomain.eq("product_id.barcode_ids.name", proprietary));
                        }
                    }
                    if (proprietary != null) {
                        lotTerms.add("|");
                        lotTerms.add(OEDomain.eq("product_id.barcode", proprietary));
                    }
                    lotTerms.add(OEDomain.eq("product_id.barcode", sgtin.getGtin()));
                }
            }

            if (searchByTags) {
                // Lots named like one of the tags AND belonging to a product of this transfer.
                lotTerms.add("&");
                lotTerms.add(OEDomain.in("name", tags.toArray()));

                Set<ErpId> productIds = new HashSet<>();
                for (ProductVariant variant : productVariants) {
                    if (variant != null && variant.getId() != null) {
                        productIds.add(variant.getId());
                    }
                }
                lotTerms.add(OEDomain.in("product_id", productIds.toArray()));
            }

            if (companyId != null) {
                // The company condition is appended after the OR tree as a further top-level term.
                lotTerms.add(OEDomain.eq("company_id", companyId));
            }
            lotsDomain = lotTerms.toArray();
        }

        loadProductsAndLots(productsDomain, lotsDomain, ProductVariant.getFields(),
                new String[]{"id", "name", "product_id"}, (products, lots) -> {
                    // Products are cached before lots are grouped, because groupLots looks up each
                    // lot's product barcode in cachedProducts. Extra barcodes are also loaded
                    // before the lots are grouped.
                    if (!ValueHelper.isEmpty(products)) {
                        groupProducts(products);
                        loadAdditionalBarcodes(products, () -> {
                            groupLots(lots);
                            callback.run();
                        });
                    } else {
                        groupLots(lots);
                        callback.run();
                    }
                });
    }

    /**
     * Runs the product and lot queries side by side and calls back once with both results. In each
     * reference, null means still pending, and an empty Optional means not requested, failed or
     * empty. When neither query is needed, the callback runs at once with two nulls.
     */
    private void loadProductsAndLots(
            Object[] productsDomain, Object[] lotsDomain, String[] productsFields, String[] lotsFields,
            BiConsumer<List<ProductVariant>, List<StockProductionLot>> callback) {
        if (productsDomain == null && lotsDomain == null) {
            callback.accept(null, null);
            return;
        }
        AtomicReference<Optional<List<ProductVariant>>> productsRef =
                new AtomicReference<>(productsDomain == null ? Optional.empty() : null);
        AtomicReference<Optional<List<StockProductionLot>>> lotsRef =
                new AtomicReference<>(lotsDomain == null ? Optional.empty() : null);

        // Whichever response arrives second finds both references non-null and fires the callback;
        // the first one returns early.
        Runnable tryCallback = () -> {
            if (productsRef.get() == null || lotsRef.get() == null) {
                return;
            }
            callback.accept(
                    productsRef.get().orElse(null),
                    lotsRef.get().orElse(null));
        };

        if (productsDomain != null) {
            repository.loadProducts(productsDomain, productsFields, products -> {
                productsRef.set(Optional.ofNullable(products));
                tryCallback.run();
            }, () -> {
                productsRef.set(Optional.empty());
                tryCallback.run();
            });
        }

        if (lotsDomain != null) {
            repository.loadLots(lotsDomain, lotsFields, lots -> {
                lotsRef.set(Optional.ofNullable(lots));
                tryCallback.run();
            }, () -> {
                lotsRef.set(Optional.empty());
                tryCallback.run();
            });
        }
    }

    /**
     * Matches each tag to a line, one at a time. SGTIN tags go by their GTIN product and serial
     * lot, and plain tags by product code, package name or lot name. Tags that only need a lot are
     * collected and handed to createAndAssignLotsToOperations, and tags that match nothing are
     * stored as discrepancies.
     */
    private void handleRfidTags(List<RfidTagData> tagDataList) {
        if (ValueHelper.isEmpty(tagDataList)) return;

        updateProductsCache(tagDataList, () -> {
            if (ValueHelper.isEmpty(packingItems)) {
                return;
            }

            // Keyed by line, so each line receives at most one new or existing lot per pass; the
            // candidate checks below skip lines already claimed.
            Map<PackOperation, Pair<RfidTagData, Sgtin>> newSerialTags = new HashMap<>();
            Map<PackOperation, Pair<RfidTagData, ErpIdPair>> existingLotTags = new HashMap<>();

            boolean useExistingLots = useExistingLots();
            boolean allowCreateLots = allowCreateLots();

            for (RfidTagData tagData : tagDataList) {
                Sgtin sgtin = tagData.getSgtin();

                if (sgtin != null) {
                    ProductVariant product = productsByBarcodes != null
                            ? productsByBarcodes.get(sgtin.getGtin())
                            : null;

                    // A GTIN with no cached product is reported as an unknown product, and no line
                    // is touched.
                    if (product == null) {
                        unknownTagItems.put(
                                tagData,
                                new UnknownTagItem.UnknownProduct(tagData.getTag(), sgtin));
                        continue;
                    }

                    boolean found = false;
                    boolean productExists = false;
                    boolean matchIsOverflow = false;
                    PackOperation loosest = null;
                    ErpIdPair lotId = lotsBySgtin != null ? lotsBySgtin.get(sgtin) : null;

                    // Scans the lines of this product. Serial lines that still need the serial's
                    // lot only supply a candidate. Any other line takes the tag if it has room,
                    // and lines that are already full mark an overflow.
                    for (int i = 0; i < packingItems.size(); i++) {
                        final PackingLineRecyclerAdapterOLD.PackingItem pi = packingItems.get(i);
                        PackOperation po = pi.getPackOperation();

                        if (po == null || !ValueHelper.eq(po.getProduct(), product.getId())) {
                            continue;
                        }

                        productExists = true;

                        // serial line that still has to get a lot: keep the first free one as candidate
                        if (po.isSerialTracking() && (useExistingLots
                                ? po.getLot() == null || !ValueHelper.eq(po.getLot(), lotId)
                                : allowCreateLots && (po.getLot() == null
                                        || !ValueHelper.eq(po.getLot().getValue(), sgtin.getSerial())))) {
                            // Serial-tracked lines that still need a lot (or, when lots are only
                            // created, any serial line without this serial's lot) are never filled
                            // directly. Only the first one
                            // with no lot that is not already claimed in this pass is kept as a
                            // candidate, so each line receives at most one new lot per pass.
                            if (loosest == null
                                    && po.getLot() == null
                                    && !newSerialTags.containsKey(po)
                                    && !existingLotTags.containsKey(po)) {
                                loosest = po;
                            }
                            continue;
                        }

                        // The tag fills the first unfinished line of the product by one; a full
                        // line only sets matchIsOverflow and the search continues.
                        float qty = getProductQty(po);
                        if (po.getDoneQTY() < qty) {
                            incrementQty(po, i, 1f, tagData);
                            found = true;
                            break;
                        }
                        matchIsOverflow = true;
                    }

                    if (found) {
                        // A tag that matches now drops any discrepancy left from an earlier pass.
                        unknownTagItems.remove(tagData);
                    } else {
                        // A free serial line gets the cached existing lot when existing lots are
                        // allowed. When no lot exists yet and creation is allowed, a new lot is
                        // created from the SGTIN serial.
                        if (loosest != null && lotId != null && useExistingLots) {
                            existingLotTags.put(loosest, new Pair<>(tagData, lotId));
                            unknownTagItems.remove(tagData);
                        } else if (loosest != null && lotId == null && allowCreateLots) {
                            newSerialTags.put(loosest, new Pair<>(tagData, sgtin));
                            unknownTagItems.remove(tagData);
                        } else {
                            // Creation is allowed but the serial already exists as a lot, and no
                            // free line took it.
                            if (allowCreateLots && lotId != null) {
                                unknownTagItems.put(
                                        tagData,
                                        new UnknownTagItem.RecognizedProductSerialAlreadyExists(
                                                tagData.getTag(),
                                                sgtin,
                                                product.getDisplayName()));
                            } else {
                                // With no candidate and no assignment, the reason depends on what
                                // was seen. Full lines of the product mean more than planned.
                                // Lines of the product that are all serial lines already holding
                                // other lots mean an unknown serial. No line of the product at all
                                // also counts as more than planned.
                                if (matchIsOverflow) {
                                    unknownTagItems.put(
                                            tagData,
                                            new UnknownTagItem.MoreThanPlanned(
                                                    tagData.getTag(),
                                                    sgtin,
                                                    product.getDisplayName()
                                            ));
                                } else {
                                    if (productExists) {
                                        unknownTagItems.put(
                                                tagData,
                                                new UnknownTagItem.RecognizedProductUnknownSerial(
                                                        tagData.getTag(),
                                                        sgtin,
                                                        product.getDisplayName()));
                                    } else {
                                        unknownTagItems.put(
                                                tagData,
                                                new UnknownTagItem.MoreThanPlanned(
                                                        tagData.getTag(),
                                                        sgtin,
                                                        product.getDisplayName()));
                                    }
                                }
                            }
                        }
                    }

                } else {
                    String tag = tagData.getTag();
                    // Resolves the tag through the code caches, then through names, barcodes and
                    // packagings of the transfer's products.
                    ProductVariant productOrNull = findProductByTag(tag);
                    PackOperation loosestOperation = null;

                    boolean found = false;
                    if (productOrNull != null) {
                        for (int i = 0; i < packingItems.size(); i++) {
                            PackingLineRecyclerAdapterOLD.PackingItem pi = packingItems.get(i);
                            PackOperation po = pi.getPackOperation();
                            if (po == null) continue;

                            // A tag that is a packaging barcode adds the package quantity instead
                            // of 1. With a package of 6, a line at 4 of 10 becomes 10, and a line
                            // at 8 of 10 becomes 14, since only done below demand is checked.
                            if (ValueHelper.eq(po.getProduct(), productOrNull.getId())) {
                                if (po.getDoneQTY() < getProductQty(po)) {
                                    float qty = productOrNull.getQtyByPackage() != null
                                            && searchTagInProductPackaging(productOrNull, tag) != null
                                            ? productOrNull.getQtyByPackage().floatValue() : 1f;
                                    incrementQty(po, i, qty, tagData);
                                    found = true;
                                    break;
                                }
                                // A full line of the product still counts as found, so the tag is
                                // not reported as a discrepancy.
                                found = true;
                            } else if (loosestOperation == null && po.isSerialTracking() && po.getLot() == null) {
                                // not for the same product and no lot is already applied
                                if (!newSerialTags.containsKey(po) && !existingLotTags.containsKey(po)) {
                                    loosestOperation = po;
                                }
                            }
                        }
                    }

                    ErpIdPair lotId = null;

                    // Also compares the tag with destination package names and lot names on every
                    // line. This runs even after the product loop, so one tag can fill a product
                    // line and a package or lot line. It also looks for a candidate line for an
                    // existing lot.
                    for (int i = 0; i < packingItems.size(); i++) {
                        PackingLineRecyclerAdapterOLD.PackingItem pi = packingItems.get(i);
                        PackOperation po = pi.getPackOperation();
                        if (po == null) continue;

                        // && binds tighter than ||, so this reads (package name matches) or (lot
                        // name matches).
                        if (po.getDestinationPackage() != null && ValueHelper.eq(po.getDestinationPackage().getValue(), tag)
                                || po.getLot() != null && ValueHelper.eq(po.getLot().getValue(), tag)) {
                            if (po.getDoneQTY() < getProductQty(po)) {
                                incrementQty(po, i, 1f, tagData);
                                found = true;
                                break;
                            } else {
                                found = true;
                            }
                        } else if (loosestOperation == null && po.isSerialTracking() && po.getLot() == null) {
                            // not for the same product and no lot is already applied
                            if (!newSerialTags.containsKey(po) && !existingLotTags.containsKey(po)) {
                                loosestOperation = po;
                            }
                        }
                    }

                    // An existing lot is looked up by the tag as lot name together with the
                    // candidate line's product; this happens only when nothing matched and
                    // existing lots are allowed.
                    if (loosestOperation != null && useExistingLots && lotsByKey != null && !found) {
                        ErpIdPair product = loosestOperation.getProduct();
                        if (!ValueHelper.isEmpty(product)) {
                            LotNameProductIdKey key = new LotNameProductIdKey(tag, product.getKey());
                            lotId = lotsByKey.get(key);
                        }
                    }

                    if (found) {
                        unknownTagItems.remove(tagData);
                    } else {
                        if (loosestOperation != null && useExistingLots && lotId != null) {
                            existingLotTags.put(loosestOperation, new Pair<>(tagData, lotId));
                            unknownTagItems.remove(tagData);
                        } else {
                            // A known product with no line here is not part of the transfer;
                            // otherwise the tag's encoding could not be resolved at all.
                            if (productOrNull != null) {
                                unknownTagItems.put(
                                        tagData,
                                        new UnknownTagItem.UnknownEncodingNotInTransfer(tag)
                                );
                            } else {
                                // Unable to determine items
                                unknownTagItems.put(
                                        tagData,
                                        new UnknownTagItem.UnknownEncoding(tag)
                                );
                            }
                        }
                    }
                }
            }
            // Lot work on the server runs before the banner refresh, so the discrepancy list shown
            // reflects this pass.
            createAndAssignLotsToOperations(newSerialTags, existingLotTags, this::updateUnknownTagsBanner);
            getItemSize();
        });
    }

    /**
     * Creates the new serial lots, merges them with the existing ones, and assigns them all to
     * their lines. Each early exit still runs the callback, so the banner refresh always happens.
     */
    private void createAndAssignLotsToOperations(
            Map<PackOperation, Pair<RfidTagData, Sgtin>> newSerialTags,
            Map<PackOperation, Pair<RfidTagData, ErpIdPair>> existingLotTags,
            Runnable callback) {

        if (ValueHelper.isEmpty(existingLotTags) && ValueHelper.isEmpty(newSerialTags)) {
            callback.run();
            return;
        }

        if (stockPicking == null) {
            callback.run();
            return;
        }

        // With no lots to create, only the existing-lot assignment runs.
        if (ValueHelper.isEmpty(newSerialTags)) {
            assignLotsToPackOperations(existingLotTags, callback);
            return;
        }

        ErpIdPair company = stockPicking.getCompanyId();
        ErpId companyId = company != null ? company.getKey() : null;

        Map<PackOperation, ErpRecord> lotsRecords = new HashMap<>(newSerialTags.size());
        // Each new lot is named after its tag's SGTIN serial and linked to the line's product;
        // lines without a product are skipped.
        for (Map.Entry<PackOperation, Pair<RfidTagData, Sgtin>> entry : newSerialTags.entrySet()) {
            PackOperation op = entry.getKey();
            String lotName = entry.getValue().getSecond().getSerial();
            ErpIdPair product = op.getProduct();
            if (!ValueHelper.isEmpty(product)) {
                ErpRecord record = new ErpRecord();
                record.put("name", lotName);
                record.put("product_id", product.getKey());
                // company_id is sent only to servers older than v18.
                if (companyId != null && !ErpService.getInstance().isV18andHigher()) {
                    record.put("company_id", companyId);
                }
                lotsRecords.put(op, record);
            }
        }

        if (ValueHelper.isEmpty(lotsRecords)) {
            assignLotsToPackOperations(existingLotTags, callback);
            return;
        }

        // Only creations that returned an id and a name become assignments; a line whose creation
        // failed stays without a lot until a later pass.
        createLots(lotsRecords, (result) -> {
            Map<PackOperation, Pair<RfidTagData, ErpIdPair>> mergedExistingLotTags =
                    new HashMap<>(result.size() + existingLotTags.size());
            mergedExistingLotTags.putAll(existingLotTags);

            if (!ValueHelper.isEmpty(result)) {
                for (Map.Entry<PackOperation, ErpRecord> i : result.entrySet()) {
                    ErpRecord record = i.getValue();
                    ErpId id = record.getId();
                    String name = record.getName();
                    if (id != null && !ValueHelper.isEmpty(name)) {
                        Pair<RfidTagData, Sgtin> value = newSerialTags.get(i.getKey());
                        RfidTagData tag = value != null ? value.getFirst() : null;
                        mergedExistingLotTags.put(i.getKey(), new Pair<>(tag, new ErpIdPair(id, name)));
                    }
                }
            }
            assignLotsToPackOperations(mergedExistingLotTags, callback);
        });
    }

    /**
     * Writes all lot assignments in one picking update. Only on success are the lots set on the
     * local lines, and each line then gets +1 if it has room or is only focused if full. The
     * failure path runs the callback with no local change.
     */
    private void assignLotsToPackOperations(
            Map<PackOperation, Pair<RfidTagData, ErpIdPair>> existingLotTags,
            Runnable callback) {

        if (ValueHelper.isEmpty(existingLotTags)) {
            callback.run();
            return;
        }

        // lot_name is also sent only if the line model has that field.
        boolean hasLotName = FieldsProvider.getInstance().getFieldsSet(PackOperation.getModel())
                .contains("lot_name");

        List<OE2ManyUpdateOperation> childrenUpdates = new ArrayList<>(existingLotTags.size());
        for (Map.Entry<PackOperation, Pair<RfidTagData, ErpIdPair>> entry : existingLotTags.entrySet()) {
            PackOperation op = entry.getKey();
            ErpIdPair lot = entry.getValue().getSecond();
            ErpRecord childUpdates = new ErpRecord();
            childUpdates.put("lot_id", lot.getKey());
            if (hasLotName) {
                childUpdates.put("lot_name", lot.getValue());
            }
            childrenUpdates.add(new OE2ManyUpdateOperation(op.getId(), childUpdates));
        }

        ErpRecord pickingUpdates = new ErpRecord();
        pickingUpdates.put("move_line_ids", childrenUpdates);
        repository.updateStockPicking(
                stockPicking.getId(), pickingUpdates, () -> {
                    for (Map.Entry<PackOperation, Pair<RfidTagData, ErpIdPair>> entry : existingLotTags.entrySet()) {
                        PackOperation op = entry.getKey();
                        op.put("lot_id", entry.getValue().getSecond());
                        // The adapter position is found by line id; lines not in the list are left
                        // unfocused.
                        int position = indexOfPackOperation(op.getId());
                        if (position != -1) {
                            if (op.getDoneQTY() < getProductQty(op)) {
                                incrementQty(op, position, 1F, entry.getValue().getFirst());
                            } else {
                                lineRecyclerAdapter.setFocusOperation(position);
                                recyclerView.scrollToPosition(0);
                            }
                        }
                    }
                    callback.run();
                },
                callback);
    }

    /**
     * Creates all lots in parallel and calls back once after every request has answered. Each
     * success writes the new id into its record in place. With three records and one failure, the
     * callback runs after the third answer, and two records carry an id.
     */
    private void createLots(Map<PackOperation, ErpRecord> lotsRecords, Consumer<Map<PackOperation, ErpRecord>> callback) {
        if (ValueHelper.isEmpty(lotsRecords)) {
            callback.accept(lotsRecords);
            return;
        }

        AtomicInteger counter = new AtomicInteger();
        Runnable onSuccessCallback = () -> {
            if (counter.get() >= lotsRecords.size()) {
                callback.accept(lotsRecords);
            }
        };

        for (ErpRecord record : lotsRecords.values()) {
            repository.createLot(
                    record,
                    id -> {
                        record.put("id", id);
                        // Failures also advance the counter, so the callback still fires once when
                        // some creations fail.
                        counter.incrementAndGet();
                        onSuccessCallback.run();
                    },
                    () -> {
                        counter.incrementAndGet();
                        onSuccessCallback.run();
                    }
            );
        }
    }

    /**
     * Pushes the current discrepancies into the open dialog, then moves the banner layout to its
     * end state when there are any and to its start state when there are none.
     */
    private void updateUnknownTagsBanner() {
        if (unknownTagsDialog != null) {
            unknownTagsDialog.setItems(new ArrayList<>(unknownTagItems.values()));
        }
        if (unknownTagItems.isEmpty()) {
            motionLayout.transitionToStart();
        } else {
            motionLayout.transitionToEnd();
        }
    }

    /**
     * Returns the first product whose code, name or packaging equals the tag. A packaging match
     * also stores that packaging's quantity on the variant, which handleRfidTags then uses as the
     * increment.
     */
    private ProductVariant findProductByTag(String tag) {
        if (productsByAllCodes != null) {
            ProductVariant product = productsByAllCodes.get(tag);
            if (product != null) {
                return product;
            }
        }
        if (ValueHelper.isEmpty(productVariants)) return null;
        for (ProductVariant productVariant : productVariants) {
            if (searchTagInProduct(productVariant, tag)) {
                return productVariant;
            }

            ProductPackaging packaging = searchTagInProductPackaging(productVariant, tag);
            if (packaging != null) {
                productVariant.setQtyByPackage(packaging.getQuantityByPackage());
                return productVariant;
            }
        }
        return null;
    }

    /**
     * Returns the adapter position of the line with this id, or -1 when it is not listed.
     */
    private int indexOfPackOperation(ErpId id) {
        if (ValueHelper.isEmpty(packingItems)) return -1;
        for (int i = 0; i < packingItems.size(); i++) {
            PackingLineRecyclerAdapterOLD.PackingItem pi = packingItems.get(i);
            if (pi == null) continue;
            PackOperation packOp = pi.getPackOperation();
            if (packOp != null && ValueHelper.eq(packOp.getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows "processed of total" in the subtitle, for example 3 of 5 lines done; it is skipped
     * while the fragment is detached.
     */
    private void getItemSize() {
        if (getContext() == null) return;
        int countProcessed = checkItemProcessedCount();
        setSubTitle(getString(R.string.processed_item_count, countProcessed, checkAllItemCount()));
    }

    private boolean searchTagInProduct(ProductVariant product, String tag) {
        // An empty tag never matches, even against products with empty fields.
        return !ValueHelper.isEmpty(tag) && (tag.equals(product.getName())
                        || tag.equals(product.getBarcode())
                        || tag.equals(product.getEan13())
                        || tag.equals(product.getInternalReference()));
    }

    /**
     * Returns the first packaging whose barcode or name equals the tag, or null.
     */
    private ProductPackaging searchTagInProductPackaging(ProductVariant product, String tag) {
        List<ProductPackaging> packagings = product.getPackagingList();
        if (packagings != null) {
            for (ProductPackaging pack : packagings) {
                if (!ValueHelper.isEmpty(tag) && (tag.equals(pack.getFieldBarcode())
                        || tag.equals(pack.getName()))) {
                    return pack;
                }
            }
        }
        return null;
    }

    @Override
    protected void processScanResult(String scanCode, int profileId, ErpRecord scanResult) {
        if (!isAdded()) {
            return;
        }

        if (scanResult == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode,
                    scanCode));
            return;
        }

        // ids of the scanner search profiles
        switch (profileId) {
            case REQUEST_CODE_SCAN_PRODUCT:
            case REQUEST_CODE_SCAN_LOT:
                // The expected-scan feedback follows whenever lines exist, even if no line
                // matched.
                if (searchProductInOperation(scanResult)) {
                    expectedBarcodeScan();
                }
                break;
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                // A scanned location starts a search for ready transfers with lines from that
                // source location.
                callSearchPackOperation(scanResult, true);
                break;
            case REQUEST_CODE_SCAN_STOCK_PICKING:
                applyStockPicking(scanResult);
                break;
        }
    }

    @Override
    protected void processGS1BarcodeResult(String objectModel, GS1BarcodeWrapper barcode) {
        ErpId productId = null;
        ErpId lotId = null;

        BaseScannerFragment.GS1BarcodeResult product = barcode.getProduct();
        if (product != null && product.record != null) {
            productId = product.record.getId();
        }

        BaseScannerFragment.GS1BarcodeResult lot = barcode.getLot();
        if (lot != null && lot.record != null) {
            lotId = lot.record.getId();
        }

        if (productId == null && lotId == null) {
            showWrongScan(R.string.search_result_empty);
            return;
        }

        searchProductOrLotInOperation(productId, lotId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.packing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Packing, clearing, printing, filter and search actions of the shared menu are all hidden
        // on this screen.
        menu.findItem(R.id.menu_put_in_pack).setVisible(false);
        menu.findItem(R.id.menu_clear).setVisible(false);

        MenuItem menuItem;
        menuItem = menu.findItem(R.id.menu_print);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem =  menu.findItem(R.id.menu_filter);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_clear) {
            clearData();
            return true;
        }
        if (id == R.id.menu_put_in_pack) {
            // Without a transfer or lines the action is consumed and does nothing.
            if (stockPicking == null || ValueHelper.isEmpty(packingItems)) {
                return true;
            }
            createPackage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With the default package setting, the lines are written first and then packed. Otherwise a
     * name dialog opens, and scans typed into it go through passScan until it is dismissed.
     */
    private void createPackage() {
        if (isUseDefaultPackage()) {
            updateStockMoveLine(this::putInPack);
        } else {
            DialogUtil.DialogBuilder builder = DialogUtil.showEditTextDialog(mActivity)
            .setTitle(R.string.package_name)
            .setOkAction(this::createNewPackage)
            .useTextWatcher()
            .setOnDismissListener(() -> this.passScan = null);

            this.passScan = builder.getScanListener();
            builder.show();
        }
    }

    private void createNewPackage(String name) {
        // An empty name falls back to the default packing path.
        if (name.equals("")) {
            updateStockMoveLine(this::putInPack);
            return;
        }

        WarehouseService.shared()
            .createPackage(
                name,
                new JsonResponseHandler<ErpNewRecordResponse>() {
                    @Override
                    public void onSuccess(ErpNewRecordResponse result) {
                        // The new package's id and name are written into the lines with done
                        // quantities, and the picking is then reloaded.
                        updateStockMoveLine(
                                new ErpRecord(new ErpIdPair(result.getResult(), name)),
                                (dialog) -> reloadPicking(dialog));
                    }
                }
            );
    }

    private void setStockPicking(ErpRecord stockPickingRecord) {
        // A transfer that is not ready, done or waiting is shown with its state and the activity
        // closes. Any other transfer starts the load chain: picking type, then lines, then moves,
        // products and the adapter.
        stockPicking = new StockPicking(stockPickingRecord);
        if (!StockPicking.isReady(stockPicking) && !stockPicking.isDone() && !stockPicking.isWaiting()) {
            String state = getString(stockPicking.getState().getResource());
            showToast(getString(R.string.search_picking_state,
                    stockPicking.getName(),
                    state));
            mActivity.finish();
        } else {
            setSearchProfile(mProductProfile);
            showLoading();
            loadStockPickingType(() -> loadPackOperations(
                    stockPicking.getId(),
                    this::loadStockMoves,
                    this::hideLoading));
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Loads the lines first only to check that there are some. If so, a fresh instance for this
     * transfer replaces the content on the back stack; if not, an error is shown and the empty
     * state stays.
     */
    private void applyStockPicking(ErpRecord picking) {
        showLoading();
        loadPackOperations(
                picking.getId(),
                (packOperations -> {
                    if (!ValueHelper.isEmpty(packOperations)) {
                        expectedBarcodeScan();
                        // commitAllowingStateLoss does not throw when the activity state is
                        // already saved, which can happen because this runs from a network
                        // callback.
                        mActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                R.id.id_content,
                                newInstance(new StockPicking(picking)),
                                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
                            )
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    } else {
                        showToast(getString(R.string.toast_no_operations_found));
                        setListVisibility(false);
                        hideLoading();
                    }
                }),
                this::hideLoading
        );
    }

    private void showLoading() {
        if (mActivity instanceof ProcessingRFIDActivity) {
            ((ProcessingRFIDActivity) mActivity).showLoading();
        }
    }

    private void hideLoading() {
        if (mActivity instanceof ProcessingRFIDActivity) {
            ((ProcessingRFIDActivity) mActivity).hideLoading();
        }
    }

    /**
     * Loads the transfer's stock moves to fill line demands and then the products. An empty or
     * failed response still shows the lines, without product data.
     */
    private void loadStockMoves(List<PackOperation> packOperations) {
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().loadModelData(
            "stock.move",
            stockPicking.getMoveLinesIds(),
            StockMove.fields(StockMove.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    if (!ValueHelper.isEmpty(result.getResult())) {
                        List<StockMove> moves = ValueHelper.convertRecords(result.getResult(), StockMove.converter());
                        matchOperationsWithMoves(packOperations, moves);
                        loadProducts(moves, packOperations);
                    } else {
                        setAdapter(packOperations);
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] rawResponse, Throwable throwable) {
                    // Go to packOperations listing
                    setAdapter(packOperations);
                    hideLoading();
                }

                @Override
                public void onFail(ErpBaseResponse erpResponse) {
                    // Go to packOperations listing
                    setAdapter(packOperations);
                    hideLoading();
                }
            });
    }

    /**
     * The onFinish step builds the adapter whether products loaded or not. productVariants is
     * filled on a non-empty result and set to an empty list otherwise, and the tag pass waits for it.
     */
    private void loadProducts(List<StockMove> moves, List<PackOperation> packOperations) {
        List<ErpId> productIds = new ArrayList<>();
        for (StockMove move : moves) {
            // One product id is taken per move, so a product shared by several moves appears more
            // than once.
            productIds.add(move.getProduct().getKey());
        }
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().loadModelData(
            "product.product",
            productIds, ProductVariant.fields(ProductVariant.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    if (!ValueHelper.isEmpty(result.getResult())) {
                        productVariants = new ArrayList<>(ValueHelper.convertRecords(result.getResult(), ProductVariant.converter()));

                        // The order matters: cachedProducts must be filled before
                        // groupLotsFromPackOperations reads it, and loadPackagings reads
                        // productVariants.
                        groupProducts(productVariants);
                        loadAdditionalBarcodes(productVariants);
                        matchOperationsWithProduct(productVariants, packOperations);
                        groupLotsFromPackOperations(packOperations);
                        loadPackagings(ProcessingRFIDFragment.this::matchPackagingsWithProducts);
                        loadQuants(packOperations, productVariants);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                    // An empty list replaces null so the debounce handler can run its tag pass
                    // even when products did not load.
                    if (productVariants == null) {
                        productVariants = new ArrayList<>();
                    }
                    setAdapter(packOperations);
                }
            });
    }

    /**
     * Seeds both lot caches from lots already set on the lines, so tags for those serials resolve
     * without a server query. Each lot is keyed under every barcode form of its product.
     */
    private void groupLotsFromPackOperations(List<PackOperation> packOperations) {
        Map<ErpId, ProductVariant> productsCache = cachedProducts;
        if (!ValueHelper.isEmpty(packOperations) && !ValueHelper.isEmpty(productsCache)) {
            for (PackOperation operation : packOperations) {
                ErpIdPair lot = operation.getLot();
                ErpIdPair product = operation.getProduct();
                if (!ValueHelper.isEmpty(lot) && !ValueHelper.isEmpty(product)) {
                    ProductVariant prod = productsCache.get(product.getKey());
                    String barcode = prod != null ? prod.getBarcode() : null;
                    if (!ValueHelper.isEmpty(barcode)) {
                        if (lotsBySgtin == null) {
                            lotsBySgtin = new HashMap<>(packOperations.size());
                        }

                        lotsBySgtin.put(new Sgtin(barcode, lot.getValue()), lot);

                        if (eanNomenclatureSupport) {
                            String ean14 = BarcodeUtil.upcEanToEan14(barcode);
                            if (ean14 != null && !ean14.equals(barcode)) {
                                lotsBySgtin.put(new Sgtin(ean14, lot.getValue()), lot);
                            }
                        }

                        if (proprietaryNomenclatureSupport) {
                            // The proprietary form is added only when it differs from the product
                            // barcode.
                            String proprietaryNomenclature = BarcodeUtil.bringBarcodeToEAN14(barcode);
                            if (!barcode.equals(proprietaryNomenclature)) {
                                lotsBySgtin.put(new Sgtin(proprietaryNomenclature, lot.getValue()), lot);
                            }
                        }
                    }
                    if (lotsByKey == null) {
                        lotsByKey = new HashMap<>(packOperations.size());
                    }
                    lotsByKey.put(new LotNameProductIdKey(lot.getValue(), product.getKey()), lot);
                }
            }
        }
    }

    /**
     * Adds the lots returned by the server to the same two caches, keyed as in
     * groupLotsFromPackOperations; lots without a product are skipped.
     */
    private void groupLots(List<StockProductionLot> lots) {
        Map<ErpId, ProductVariant> productsCache = cachedProducts;
        if (!ValueHelper.isEmpty(lots) && !ValueHelper.isEmpty(productsCache)) {
            for (StockProductionLot lot : lots) {
                ErpIdPair product = lot.getProduct();
                if (!ValueHelper.isEmpty(product)) {
                    ProductVariant prod = productsCache.get(product.getKey());
                    String barcode = prod != null ? prod.getBarcode() : null;
                    ErpIdPair lotIdPair = new ErpIdPair(lot.getId(), lot.getName());
                    if (!ValueHelper.isEmpty(barcode)) {
                        if (lotsBySgtin == null) {
                            lotsBySgtin = new HashMap<>(lots.size());
                        }

                        lotsBySgtin.put(new Sgtin(barcode, lot.getName()), lotIdPair);

                        if (eanNomenclatureSupport) {
                            String ean14 = BarcodeUtil.upcEanToEan14(barcode);
                            if (ean14 != null && !ean14.equals(barcode)) {
                                lotsBySgtin.put(new Sgtin(ean14, lot.getName()), lotIdPair);
                            }
                        }

                        if (proprietaryNomenclatureSupport) {
                            String proprietaryNomenclature = BarcodeUtil.bringBarcodeToEAN14(barcode);
                            if (!barcode.equals(proprietaryNomenclature)) {
                                lotsBySgtin.put(new Sgtin(proprietaryNomenclature, lot.getName()), lotIdPair);
                            }
                        }
                    }
                    if (lotsByKey == null) {
                        lotsByKey = new HashMap<>(lots.size());
                    }
                    lotsByKey.put(new LotNameProductIdKey(lot.getName(), product.getKey()), lotIdPair);
                }
            }
        }
    }

    /**
     * Indexes products by id, by barcode forms and by every other code a plain tag may carry.
     * Existing maps are extended, not replaced. The initial capacity is four entries per product,
     * for example 40 for 10 products.
     */
    private void groupProducts(Collection<ProductVariant> products) {
        if (!ValueHelper.isEmpty(products)) {
            if (cachedProducts == null) {
                cachedProducts = new HashMap<>(products.size());
            }
            if (productsByBarcodes == null) {
                productsByBarcodes = new HashMap<>(products.size());
            }
            if (productsByAllCodes == null) {
                productsByAllCodes = new HashMap<>(products.size() << 2);
            }

            for (ProductVariant product : products) {
                cachedProducts.put(product.getId(), product);
                String barcode = product.getBarcode();
                if (!ValueHelper.isEmpty(barcode)) {
                    productsByBarcodes.put(barcode, product);
                    productsByAllCodes.put(barcode, product);

                    if (eanNomenclatureSupport) {
                        String ean14 = BarcodeUtil.upcEanToEan14(barcode);
                        if (ean14 != null && !ean14.equals(barcode)) {
                            productsByBarcodes.put(ean14, product);
                            productsByAllCodes.put(ean14, product);
                        }
                    }

                    // Only barcodes shorter than 14 characters get a proprietary 14-digit form.
                    if (proprietaryNomenclatureSupport && barcode.length() < 14) {
                        String proprietaryNomenclature = BarcodeUtil.bringBarcodeToEAN14(barcode);
                        productsByBarcodes.put(proprietaryNomenclature, product);
                        productsByAllCodes.put(proprietaryNomenclature, product);
                    }
                }

                String productName = product.getName();
                if (!ValueHelper.isEmpty(productName)) {
                    productsByAllCodes.put(productName, product);
                }

                String ean13 = product.getEan13();
                if (!ValueHelper.isEmpty(ean13)) {
                    productsByAllCodes.put(ean13, product);
                }

                String internalReference = product.getInternalReference();
                if (!ValueHelper.isEmpty(internalReference)) {
                    productsByAllCodes.put(internalReference, product);
                }
            }
        }
    }

    private void loadAdditionalBarcodes(Collection<ProductVariant> products) {
        loadAdditionalBarcodes(products, () -> {});
    }

    /**
     * Loads the extra barcode records of the given products and indexes each one like a main
     * barcode, including the EAN-14 and proprietary forms. callback runs on success, on failure
     * and when there is nothing to load.
     */
    private void loadAdditionalBarcodes(Collection<ProductVariant> products, Runnable callback) {
        if (ValueHelper.isEmpty(products) ||
                ValueHelper.isEmpty(FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel()))) {
            callback.run();
            return;
        }

        // Maps each barcode record id back to its product, so a loaded record's name can be
        // indexed under that product.
        Map<ErpId, ProductVariant> fieldBarcodeIds = new HashMap<>();
        for (ProductVariant p : products) {
            List<ErpId> ids = p.getFieldBarcodeIds();
            if (!ValueHelper.isEmpty(ids)) {
                for (ErpId barcodeId : ids) {
                    fieldBarcodeIds.put(barcodeId, p);
                }
            }
        }
        if (fieldBarcodeIds.isEmpty()) {
            callback.run();
            return;
        }

        String[] fields = ProductBarcodeMulti.getIntersectionFields(
                ProductBarcodeMulti.getFields(), new String[]{"name", "id"});

        repository.loadProductBarcodesMulti(fieldBarcodeIds.keySet(), fields, multis -> {
            if (!ValueHelper.isEmpty(multis)) {
                for (ProductBarcodeMulti multi : multis) {
                    String barcode = multi.getName();
                    ProductVariant product = fieldBarcodeIds.get(multi.getId());
                    if (product != null && !ValueHelper.isEmpty(barcode)) {
                        if (productsByBarcodes == null) {
                            productsByBarcodes = new HashMap<>(multis.size());
                        }
                        productsByBarcodes.put(barcode, product);

                        if (productsByAllCodes == null) {
                            productsByAllCodes = new HashMap<>(multis.size());
                        }
                        productsByAllCodes.put(barcode, product);

                        if (eanNomenclatureSupport) {
                            String ean14 = BarcodeUtil.upcEanToEan14(barcode);
                            if (ean14 != null && !ean14.equals(barcode)) {
                                productsByBarcodes.put(ean14, product);
                                productsByAllCodes.put(ean14, product);
                            }
                        }

                        if (proprietaryNomenclatureSupport && barcode.length() < 14) {
                            String proprietaryNomenclature = BarcodeUtil.bringBarcodeToEAN14(barcode);
                            productsByBarcodes.put(proprietaryNomenclature, product);
                            productsByAllCodes.put(proprietaryNomenclature, product);
                        }
                    }
                }
            }
            callback.run();
        }, callback);
    }

    private void loadPackagings(Consumer<List<ProductPackaging>> callback) {
        // Packagings are not loaded on SaaS 18.2 and later; matchPackagingsWithProducts then
        // receives null and does nothing.
        if (ErpService.getInstance().isVSaaS_18_2_AndHigher()) {
            callback.accept(null);
        } else {
            List<ErpId> productIds = productVariants.stream()
                    .map(variant -> variant.getId())
                    .collect(Collectors.toList());
            // Servers from v11 link packagings to product variants, and older ones to product
            // templates.
            List<Object> domain = Arrays.asList(OEDomain.create(OEDomain.in(
                    ErpService.getInstance().isV11AndHigher()
                            ? "product_id"
                            : "product_tmpl_id",
                    productIds)));
            repository.loadProductPackaging(domain, callback, () -> {});
        }
    }

    /**
     * Sets each line's available quantity to the product's on-hand quantity minus all positive
     * reserved quantities in quants of the configured location type. On hand 10 with reservations
     * 3 and 2 gives 5; the adapter is then redrawn.
     */
    private void loadQuants(List<PackOperation> packOperations, Collection<ProductVariant> products) {
        List<Object> productDomain = new ArrayList<>();
        for (ProductVariant product : products) {
            productDomain.add(OEDomain.eq("product_id", product.getId()));
        }
        List<Object> domain = new ArrayList<>(Arrays.asList(OEDomain.or(productDomain)));
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        repository.loadQuants(domain, ErpPageController.unlimitedUnsorted(), (quants) -> {
            for (ProductVariant variant : products) {
                float totalReservedForProduct = 0f;
                for (StockQuantity quant : quants) {
                    if (ValueHelper.eq(variant, quant.getProduct()) && quant.getReservedQuantity() > 0) {
                        totalReservedForProduct += quant.getReservedQuantity();
                    }
                }

                for (PackOperation pack : packOperations) {
                    if (ValueHelper.eq(pack.getProduct(), variant)) {
                        pack.setAvailableQty(pack.getQtyProductOnHand() - totalReservedForProduct);
                    }
                }
            }
            lineRecyclerAdapter.notifyDataSetChanged();
        }, () -> {});
    }

    private void loadStockPickingType(Runnable callback) {
        ErpIdPair stockPickingTypeIdPair = stockPicking != null ? stockPicking.getPickingType() : null;
        if (ValueHelper.isEmpty(stockPickingTypeIdPair)) {
            callback.run();
            return;
        }

        // The callback runs on success and on failure, so the load chain continues either way.
        repository.loadPickingType(stockPickingTypeIdPair.getKey(), (result) -> {
            stockPickingType = result;
            callback.run();
        }, callback);
    }

    /**
     * Loads the lines of a picking and passes them on; an empty result gives an empty list rather
     * than a failure. The title shows the current transfer's name when there is one.
     */
    private void loadPackOperations(ErpId id, Consumer<List<PackOperation>> onSuccess, Runnable onFailure) {
        if (stockPicking != null) {
            setTitle(stockPicking.getName());
        }

        ErpService erpService = ErpService.getInstance();
        Object[] domain = new Object[]{OEDomain.eq("picking_id", id)};
        ErpPageController controller = ErpPageController.unlimitedUnsorted();
        // Sorting by destination package keeps the lines of one package together for the headers
        // in preparePackOperations.
        controller.setSort("result_package_id DESC");
        erpService.getDataService().loadData(PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()), null, domain, controller,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        if (!ValueHelper.isEmpty(result.getResult().getRecords())) {
                            List<PackOperation> operations = ValueHelper.convertRecords(result.getResult().getRecords(), PackOperation.converter());
                            onSuccess.accept(operations);
                        } else {
                            onSuccess.accept(Collections.emptyList());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String rawData) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpResponse) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Only the success path is handled; the dialog is hidden when the request finishes.
     */
    private void loadPicking(ErpId pickingId, ProgressDialog dialog, Consumer<StockPicking> consumer) {
        ErpService.getInstance().getDataService().loadModelData(
        "stock.picking",
        Collections.singleton(pickingId),
        StockPicking.fields(StockPicking.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    if (!ValueHelper.isEmpty(result.getResult()))
                        consumer.accept(new StockPicking(result.getResult().get(0)));
                    // The dialog is hidden here and again in onFinish, so it closes even when the
                    // result is empty.
                    DialogUtil.hideDialog(dialog);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogUtil.hideDialog(dialog);
                }
            }, true);
    }

    /**
     * Unlike the dialog version, this one reports an empty result through the failure callback.
     */
    private void loadPicking(
            ErpId pickingId,
            Consumer<StockPicking> consumer,
            Runnable failureCallback) {
        ErpService.getInstance().getDataService().loadModelData(
        "stock.picking",
        Collections.singletonList(pickingId),
        StockPicking.fields(StockPicking.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse result) {
                    if (!ValueHelper.isEmpty(result.getResult())) {
                        consumer.accept(new StockPicking(result.getResult().get(0)));
                    } else {
                        failureCallback.run();
                    }
                }

                @Override
                public void onFailure(Throwable e, String rawData) {
                    failureCallback.run();
                }

                @Override
                public void onFail(ErpBaseResponse erpResponse) {
                    failureCallback.run();
                }
            });
    }

    /**
     * Finds lines whose source location, or destination location on the second try, is the scanned
     * location. It then loads their transfers. When the source search finds nothing, it retries
     * once with the destination.
     */
    public void callSearchPackOperation(ErpRecord fromLocation, boolean isSourceLocation) {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, getActivity());
        // Stores which side is being searched, so loadStockPickingByIds knows whether a
        // destination retry is still possible.
        searchingDestinationLocation = !isSourceLocation;
        Object[] sourceLocationDomain = new Object[] { OEDomain.eq("location_id", fromLocation.getId()) };
        Object[] destinationLocationDomain = new Object[] { OEDomain.eq("location_dest_id", fromLocation.getId()) };
        Object[] domain = !isSourceLocation ? destinationLocationDomain : sourceLocationDomain;
        ErpService erpService = ErpService.getInstance();
        erpService.getDataService().loadSearchData(PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()), null, domain,
            new JsonResponseHandler<ErpDataResponse>() {
                @Override
                public void onSuccess(ErpDataResponse response) {
                    if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                        List<PackOperation> records = ValueHelper.convertRecords(response.getResult().getRecords(), PackOperation.converter());
                        getStockPicking(records, fromLocation, dialog);
                    } else {
                        // Nothing for that position but we still have destination location to search
                        DialogUtil.hideDialog(dialog);
                        if (isSourceLocation) {
                            callSearchPackOperation(fromLocation, false);
                        } else {
                            showToast(getString(R.string.format_not_found_operation_for_location, fromLocation.getDisplayName()));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] rawResponse, Throwable throwable) {
                    super.onFailure(statusCode, headers, rawResponse, throwable);
                    DialogUtil.hideDialog(dialog);
                }

                @Override
                public void onFailure(Throwable e, String rawData) {
                    super.onFailure(e, rawData);
                    DialogUtil.hideDialog(dialog);
                }

                @Override
                public void onFail(ErpBaseResponse response) {
                    super.onFail(response);
                    DialogUtil.hideDialog(dialog);
                }
            }, true);
    }

    /**
     * Collects each distinct transfer id from the lines, in first-seen order.
     */
    private void getStockPicking(List<PackOperation> records, ErpRecord fromLocation, ProgressDialog dialog) {
        ArrayList<ErpId> stockPickingIds = new ArrayList<>();
        for (PackOperation item : records) {
            if (item.getPicking() != null && !stockPickingIds.contains(item.getPicking().getKey())) {
                stockPickingIds.add(item.getPicking().getKey());
            }
        }
        loadStockPickingByIds(stockPickingIds, fromLocation, dialog);
    }

    /**
     * Keeps only ready transfers. One is opened at once, and several are offered in a choice
     * dialog, where cancelling calls clearData and closes the activity. None found triggers a
     * destination search if that has not run yet, or else a not-found message.
     */
    private void loadStockPickingByIds(ArrayList<ErpId> stockPickingIds, ErpRecord fromLocation, ProgressDialog dialog) {
        ErpService.getInstance().getDataService().loadModelData(
                "stock.picking",
                stockPickingIds,
                StockPicking.fields(StockPicking.getFields()),
            new JsonResponseHandler<FormDataResponse>() {
                @Override
                public void onSuccess(FormDataResponse response) {
                    if (!ValueHelper.isEmpty(response.getResult())) {
                        List<StockPicking> records = ValueHelper.convertRecords(response.getResult(), StockPicking.converter());
                        List<String> namePickings = new ArrayList<>();
                        List<StockPicking> readyRecords = new ArrayList<>();

                        for (StockPicking item : records) {
                            if (StockPicking.isReady(item)) {
                                namePickings.add(item.getName());
                                readyRecords.add(item);
                            }
                        }

                        if (readyRecords.size() == 1) {
                            applyStockPicking(readyRecords.get(0));
                        } else if (readyRecords.size() > 1) {
                            expectedBarcodeScan();
                            DialogUtil.showChooseOneDialog(
                                    getContext(),
                                    getString(R.string.found_few_transfer_records),
                                    namePickings,
                                    index -> applyStockPicking(readyRecords.get(index)),
                                    () -> clearData()
                            );
                        } else if (!searchingDestinationLocation) {
                            // No ready transfer found, search by the destination location
                            callSearchPackOperation(fromLocation, false);
                        } else {
                            showToast(getString(R.string.format_not_found_operation_for_location, fromLocation.getDisplayName()));
                        }
                    } else {
                        showToast(
                                getString(R.string.search_result_empty)
                        );
                    }
                }

                @Override
                public void onFinish() {
                    // The progress dialog is hidden whatever the response was.
                    DialogUtil.hideDialog(dialog);
                    super.onFinish();
                }
            }, true);
    }

    @Override
    protected boolean isRfidEnabled() {
        return stockPicking != null;
    }

    private void showToast(String value) {
        DialogUtil.showWrongToast(mActivity, value);
    }

    /**
     * The three transfer settings are read from the packing zone configuration.
     */
    private boolean isMoveMore() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).isEnableOverFlow();
    }

    private boolean isValidateLess() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).isAllowValidateLess();
    }

    private boolean isUseDefaultPackage() {
        return WHTransferSettings.getInstance(getContext(), StockPickingZone.PACKING).getUseDefaultPackageName();
    }

    /**
     * Both lot settings read false while the picking type is unknown.
     */
    private boolean allowCreateLots() {
        return stockPickingType != null && stockPickingType.getCreateLotSetting();
    }

    private boolean useExistingLots() {
        return stockPickingType != null && stockPickingType.getExistLotSetting();
    }

    /**
     * On v17 servers whose line model lacks qty_done, demand comes from the move's quantity copied
     * in matchOperationsWithMoves; otherwise it comes from the line's own quantity.
     */
    private float getProductQty(PackOperation packOperation) {
        if (ErpService.getInstance().isV17() &&
                !FieldsProvider.getInstance().getFieldsSet(PackOperation.getModel())
                        .contains("qty_done")) {
            return packOperation.getInitialDemandOfMove();
        } else {
            return packOperation.getProductQTY();
        }
    }

    @Override
    public boolean shouldRewriteTitle() {
        return false;
    }

    /**
     * Record key whose equals and hashCode cover both components, so lotsByKey finds a lot only
     * when both the name and the product match.
     */
    private record LotNameProductIdKey(String lotName, ErpId productId) {}
}
