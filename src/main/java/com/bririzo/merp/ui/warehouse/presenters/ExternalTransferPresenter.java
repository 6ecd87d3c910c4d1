/*
 * Builds an incoming receipt or outgoing delivery from scanned products, packagings, lots and GS1
 * barcodes, then writes it to the server as a stock picking. The user first applies a warehouse
 * and a transfer type; each scan then resolves a product, queries its stock quants for outgoing
 * transfers (incoming ones skip that lookup), and appends or increments draft lines kept in two
 * parallel lists of pack operations and draft move lines. Saving creates a picking from those
 * lines and then runs a chain of repository callbacks (load, confirm, recompute or assign, update
 * lines, validate) whose branches depend on the picking state, the transfer direction and the
 * server version. A GS1 scan stores its quantity in a field and registers a handler that is called
 * when product or lot handling finishes, so that quantity lands on the line just touched.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.scan.GS1Dates;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.ExternalTransferView;
import com.bririzo.merp.ui.warehouse.adapters.ExternalLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExternalTransferPresenter {
    /**
     * Direction codes stored in typeOfTransfer; elsewhere the literal 0 is also compared against
     * it and means the same as INCOMING.
     */
    public static final int INCOMING = 0;
    public static final int OUTGOING = 1;
    /**
     * Stays -1 until applyType succeeds with a warehouse set, and onCancel puts it back to -1.
     */
    private int typeOfTransfer = -1;
    private final ExternalTransferView mView;
    private Warehouse warehouse;
    /**
     * Lot, owner and package picked from a quant or a lot scan; getCurrentPackOperation copies
     * them into the next line and addProductToMove clears all three after each add.
     */
    private StockProductionLot mLot;
    private User mOwner;
    private StockQuantPackage mPack;
    private ErpRecord mPartner;
    /**
     * Product being added by the current scan; deleteLine, onCancel and a saved transfer set it
     * back to null.
     */
    private ProductVariant mProductData;
    /**
     * Lot flags read from the picking type in loadStockPickingType; enableSetting is true when
     * either one is set, and that switches on the lot and serial flows.
     */
    private boolean useExistingLots;
    private boolean creatingLots;
    /**
     * Quants offered in the location dialog; the dialog's position indexes this list, so it is
     * rebuilt on every search and kept in the same order as the label list.
     */
    private List<StockQuantity> resultQuant = new ArrayList<>();
    /**
     * Location of the chosen quant; when set it replaces srcPickingLocation as the source of the
     * next new line and is cleared after each add.
     */
    private ErpIdPair currentSourceLocation;
    /**
     * Quantity of the last scanned packaging; the next applyProduct uses it once as the quantity
     * to add and then resets it to 0.
     */
    private float packagingCount;

    /**
     * Kept in step with packOperationsToTransfer: each draft line's stock move holds its pack
     * operation, and deleteLine removes both entries.
     */
    private final List<ExternalLineRecyclerAdapter.DraftMoveLine> stockMovesToTransfer = new ArrayList<>();
    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();
    /**
     * Most recently created draft line; GS1 quantities set by the scan handler are written to it.
     */
    private ExternalLineRecyclerAdapter.DraftMoveLine currentStockMove;
    /**
     * Only read in assignPackOperations, where it is reset to false before forcing availability.
     */
    private boolean isForceAvailability;
    /**
     * Chosen picking type; while null, menu actions, scans and saving are refused and the type
     * button stays visible.
     */
    private ErpIdPair mTypeId;
    private final InternalTransferRepository mRepository;
    /**
     * Default source and destination locations from the picking-type onchange; new lines fall back
     * to the source here when no quant location was chosen.
     */
    private ErpIdPair srcPickingLocation;
    private ErpIdPair dstPickingLocation;
    private String sourceDocument;
    /**
     * Set from the unit of measure's rounding and handed to each new draft line.
     */
    boolean isDecimal = true;

    /**
     * Called with one of the GS1_FINISH codes when product or lot handling ends; reset to a no-op
     * at the start of every GS1 scan so a handler from an earlier scan never fires.
     */
    private Consumer<Integer> gs1EventHandler;

    /**
     * Codes passed to gs1EventHandler to say which step finished.
     */
    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    private static final int GS1_FINISH_HANDLE_LOT = 2;


    /**
     * The handler starts as a no-op so the accept calls made by plain, non-GS1 scans need no null
     * check.
     */
    public ExternalTransferPresenter(
            ExternalTransferView externalTransferView,
            InternalTransferRepository repository
    ) {
        mView = externalTransferView;
        mRepository = repository;
        gs1EventHandler = integer -> {};
    }

    /**
     * Passes no quantity, so a later step falls back to packagingCount, the scanned GS1 quantity
     * or a default of 1.
     */
    public void applyProduct(ProductVariant product) {
        applyProduct(product, null);
    }

    /**
     * Either increments an existing line for the product or starts the async add path (unit of
     * measure, then quants, then a new line).
     */
    public void applyProduct(ProductVariant product, Float qty) {
        // When the product is tracked and the screen counts by lot scans, scanning the product
        // itself adds nothing to an existing line; the later lot scan does.
        boolean scanSerialLotByQty = product.isProductTracking() && mView.isIncrementByScanningLot();

        // A pending packaging quantity becomes the amount unless one was given: after a packaging
        // of 12 is scanned and its product loads, the line grows by 12; the count resets either
        // way so it is used once.
        if (packagingCount != 0) {
            if (qty == null) qty = packagingCount;
            packagingCount = 0;
        }

        // With lot settings on, a serial-tracked product skips the merge so each serial can get
        // its own line; in every other case an existing line for the same product is reused.
        if (!enableSetting() || !product.isSerialTracking() ) {
            for (ExternalLineRecyclerAdapter.DraftMoveLine stockMove : stockMovesToTransfer) {
                if (ValueHelper.eq(stockMove.getStockMove().getErpIdValue("product_id"), product)) {
                    // A GS1 quantity takes precedence and is consumed here so it is not also
                    // applied to a new line.
                    if (GS1Qty != null) {
                        incrementStockMove(stockMove.getStockMove(), GS1Qty);
                        GS1Qty = null;
                    } else if (!scanSerialLotByQty) {
                        incrementStockMove(stockMove.getStockMove(), qty != null ? qty :1f);
                    }
                    // Tells the GS1 handler that product handling is done, so any lot or quantity
                    // from the same barcode is applied next.
                    if (isGS1Code) gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
                    return;
                }
            }
        }

        // Reached only when no existing line was merged; the product is kept for the async
        // unit-of-measure and quant steps that follow.
        mProductData = product;

        verifyDecimal(qty);
    }

    /**
     * Adds one and casts to a whole number, so a fractional quantity loses its fraction: 2.5
     * becomes 3 (3.5 truncated) and 2.0 becomes 3.
     */
    private void incrementStockMove(StockMove move) {
        updateQty(move, (int)(float)(move.getProductQTYDouble() + 1));
    }

    /**
     * Rounds the sum half-up to three decimals to keep float error out of the quantity, e.g. 1.1
     * plus 0.2 gives 1.300 rather than a long tail.
     */
    private void incrementStockMove(StockMove move, float bulk) {
        double floatVal = move.getProductQTYDouble();
        float result = BigDecimal.valueOf(floatVal + bulk).setScale(3, RoundingMode.HALF_UP).floatValue();
        updateQty(move, result);
    }

    /**
     * Quantity or weight read from the last GS1 barcode; the first step that applies it to a line
     * sets it back to null.
     */
    private Float GS1Qty;
    /**
     * Overwrites the line quantity with the GS1 value rather than adding to it.
     */
    private void setGS1Qty(StockMove move, float bulk) {
        updateQty(move, bulk);
    }

    /**
     * Writes the same amount to the planned quantity, the done quantity and the linked pack
     * operation's done quantity, so the move and move-line payloads built at save time agree.
     */
    public void updateQty(StockMove move, float qty) {
        move.put("product_uom_qty", qty);
        move.put(StockMove.getFieldDoneQuantity(), qty);
        if (move.getPackOperation() != null) {
            move.getPackOperation().put(PackOperation.getFieldDoneQty(), qty);
        }
        mView.updateList();
    }

    /**
     * Clears the current product and lot as well, so the next scan starts from a clean selection.
     */
    public void deleteLine(ExternalLineRecyclerAdapter.DraftMoveLine moveLine) {
        stockMovesToTransfer.remove(moveLine);
        packOperationsToTransfer.remove(moveLine.getStockMove().getPackOperation());
        mProductData = null;
        mLot = null;
        mView.updateList();
        updateScreenData();
        mView.invalidateOptionsMenu();
    }

    /**
     * Only acts when no product is selected or the packaging belongs to another product; returns
     * true only when the product load starts, and the loaded product then goes through
     * applyProduct with packagingCount as its quantity.
     */
    public boolean applyProductPackage(ProductPackaging productPackaging) {
        ErpIdPair productId = productPackaging.getProduct();
        if (!ValueHelper.notNull(mProductData, productId) || !ValueHelper.eq(productId, mProductData)) {
            // The count is stored before the null check, so when the packaging has no product it
            // stays pending for the next product applied.
            packagingCount = productPackaging.getFloatValue("qty");
            if (productId != null) {
                mView.showLoading();
                mRepository.loadProduct(productId.getKey(), this::applyProduct, mView::hideLoading);
                return true;
            } else {
                mView.showWrongToast(R.string.cant_find_product);
            }
        }
        return false;
    }

    /**
     * First tries to give the lot to an existing tracked line that has none; otherwise makes sure
     * the current product is the lot's product, loading it when needed, before applyLot.
     */
    private void handleLot(StockProductionLot lot) {

        if (checkSetLotSerial(lot))
            return;

        if (mProductData == null || !ValueHelper.equals(lot.getProduct(), mProductData)) {
            mView.showLoading();
            mRepository.loadProduct(
                    lot.getProduct().getKey(),
                    (product) -> {
                        mProductData = product;
                        applyLot(lot);
                        mView.hideLoading();
                    },
                    mView::hideLoading
            );
        } else {
            applyLot(lot);
        }
    }

    /**
     * A lot for another product is ignored apart from the screen refresh; a matching lot narrows
     * the quant search through getDomain, adding 1 when the screen counts by lot scans.
     */
    public void applyLot(final StockProductionLot lot) {
        if (ValueHelper.equals(lot.getProduct(), mProductData)) {
            mLot = lot;
            searchAvailableFromQuants(mView.isIncrementByScanningLot() ? 1f : null);
        }
        updateScreenData();
        // Incoming transfers run no quant lookup for a lot, so the GS1 handler is signalled here
        // instead.
        if (getTypeOfTransfer() == INCOMING) gs1EventHandler.accept(GS1_FINISH_HANDLE_LOT);
    }

    /**
     * The unit of measure is loaded first because its rounding decides whether the new line
     * accepts fractions; the flow continues in processUnitOfMeasure.
     */
    private void verifyDecimal(Float qty) {
        mView.showLoading();
        mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(), (unitOfMeasure -> processUnitOfMeasure(unitOfMeasure, qty)), mView::hideLoading);
    }

    private void processUnitOfMeasure(UnitOfMeasure unitOfMeasure, Float qtyToAdd) {
        // A rounding below 1 allows fractions: 0.01 gives true, 1 gives false.
        isDecimal = unitOfMeasure.getRounding() < 1f;
        searchAvailableFromQuants(qtyToAdd);
        // For incoming transfers the line is already added by now, so the GS1 handler can apply
        // any lot or quantity from the barcode; outgoing transfers signal later, once a quant is
        // picked.
        if (getTypeOfTransfer() == INCOMING && isGS1Code) gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
    }

    /**
     * Incoming transfers skip the stock lookup and add the line at once without an on-hand amount;
     * outgoing transfers query quants that match getDomain, ordered by location.
     */
    private void searchAvailableFromQuants(Float qtyToAdd) {
        if (mTypeId != null && typeOfTransfer == INCOMING) {
            addProductToMove(qtyToAdd, null);
            return;
        }

        mView.showLoading();

        ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC");
        mRepository.loadQuantsByRestrictions(getDomain(), pageController,
                (quants) -> processQuantsForLocation(quants, qtyToAdd),
                mView::hideLoading);
    }

    /**
     * Keeps only quants with a positive quantity, groups them into choices that differ in
     * location, owner, package or lot, and asks the user to pick when more than one choice
     * remains.
     */
    private void processQuantsForLocation(List<StockQuantity> stockQuantities, Float qtyToAdd) {
        // Both an empty result and a result with only zero or negative quants end here with a
        // toast and no new line.
        if (stockQuantities.isEmpty()) {
            mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            updateScreenData();
        } else {
            List<StockQuantity> filteredQuants = Stream.of(stockQuantities)
                    .filter(q -> q.getQuantity() > 0)
                    .toList();

            Optional<StockQuantity> defaultStockQuantity = Stream.of(filteredQuants).findFirst();

            if (!defaultStockQuantity.isPresent()) {
                mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
                updateScreenData();
                return;
            }

            // A fresh list per search, so positions from the dialog always refer to this search's
            // quants.
            resultQuant = new ArrayList<>();

            List<String> locations = new ArrayList<>();
            // The first positive quant is added before the loop; when the loop reaches it again it
            // matches itself and is not added twice.
            collectQuant(resultQuant, locations, defaultStockQuantity.get());

            for (StockQuantity quant : filteredQuants) {
                boolean toAdd = true;
                for (StockQuantity res : resultQuant) {
                    // Two quants count as the same choice only when all four of location, owner,
                    // package and lot match, so one location can appear several times with
                    // different lots.
                    if (ValueHelper.eq(res.getLocation(), quant.getLocation())
                            && ValueHelper.eq(quant.getOwner(), res.getOwner())
                            && ValueHelper.eq(quant.getPackage(), res.getPackage())
                            && ValueHelper.eq(quant.getLot(), res.getLot())
                    ) {
                        toAdd = false;
                        break;
                    }
                }

                if (toAdd) {
                    collectQuant(resultQuant, locations, quant);
                }
            }

            // Copies the chosen quant's location, owner, package and lot into the selection before
            // the line is built.
            Consumer<StockQuantity> quantConsumer = quant -> {
                this.currentSourceLocation = quant.getLocation();
                if (quant.getOwner() != null) mOwner = new User(quant.getOwner());
                if (quant.getPackage() != null) mPack = new StockQuantPackage(quant.getPackage());
                if (quant.getLot() != null) {
                    mLot = new StockProductionLot(quant.getLot());
                    // With a lot, the line is added only after its expiration date loads; on
                    // failure the GS1 handler is still signalled but no line is added.
                    loadLotExpirationDate(mLot.getId(), lot -> {
                        mLot.put(StockProductionLot.getLifeExpirationDateField(), lot.getLifeDate());
                        addProductToMove(qtyToAdd, quant.getQuantity());
                        gs1EventHandler.accept(GS1_FINISH_HANDLE_LOT);
                    }, () -> gs1EventHandler.accept(GS1_FINISH_HANDLE_LOT));
                } else {
                    addProductToMove(qtyToAdd, quant.getQuantity());
                }
            };

            // Several choices open a dialog whose position indexes resultQuant; cancelling only
            // refreshes the screen, so nothing is added.
            if (locations.size() > 1) {
                mView.event("many_quants_dialog");
                mView.showChooseRecordDialog(locations, R.string.many_places, (pos) -> {
                    mView.event("choose_quant_dialog");
                    StockQuantity temp = resultQuant.get(pos);
                    quantConsumer.accept(temp);
                }, () -> {
                    mView.event("cancel_quant_dialog");
                    updateScreenData();
                });
            } else {
                StockQuantity temp = resultQuant.get(0);
                quantConsumer.accept(temp);
            }
        }
    }

    /**
     * Looks the name up on the server: an existing lot shows a toast, a free name runs onSuccess,
     * and a failed lookup does nothing.
     */
    public void onCheckNewLotName(String lotName, Runnable onSuccess) {
        mRepository.findLots(lotName, lot -> {
            if (lot != null) {
                mView.showToast(mView.getFormatString(R.string.serial_number_exist, lot.getName()));
            } else {
                onSuccess.run();
            }
        }, () -> {});
    }

    /**
     * Returns true when no draft line already uses this lot name and false when one does; callers
     * treat false as a duplicate.
     */
    private boolean isExistLotInCurrentList(String lotName) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine move : stockMovesToTransfer) {
            if (move.getLotName() != null && move.getLotName().equals(lotName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects a name already used on this screen, then checks it on the server: newer servers run
     * an onchange on the move-line model, older ones look up existing lots by name.
     */
    public void onChangeLotName(final ExternalLineRecyclerAdapter.DraftMoveLine moveLine, String lotName, Runnable onSuccess) {
        if (!isExistLotInCurrentList(lotName)) {
            mView.showToast(mView.getFormatString(R.string.serial_number_exist, lotName));
            return;
        }
        if (ErpService.getInstance().isV14()) {
            ErpRecord params = new ErpRecord();
            params.put("product_id", moveLine.getProductData().getId());
            params.put("company_id", warehouse.getCompanyId().getKey());
            // The onchange is run for a line with no move yet, a quantity of 1 and the new lot
            // name.
            params.put("move_id", false);
            params.put("lot_name", lotName);
            params.put(PackOperation.getFieldDoneQty(), 1);
            // Names the changed field, so the server reports warnings about the lot name, such as
            // a serial number already in use.
            String[] args = new String[]{"lot_name"};

            // Each field listed here is flagged with "1" so the server evaluates it during the
            // onchange.
            HashMap<String, String> context = new HashMap<>();
            context.put("picking_id", "1");
            context.put("product_id", "1");
            context.put("lot_id", "1");
            context.put("lot_name", "1");
            context.put(PackOperation.getFieldDoneQty(), "1");

            mRepository.onChange(PackOperation.getModel(), params, args, context, result -> {
                // Only a warning with both a message and a title blocks; confirming it reopens the
                // line's dialog so another name can be entered, and any other result accepts the
                // name.
                if (result.getWarning() != null && !ValueHelper.isEmpty(result.getWarning().getMessage())
                    && !ValueHelper.isEmpty(result.getWarning().getTitle())) {

                    mView.showConfirmDialog(R.string.warning, result.getWarning().getMessage(),
                            () -> {
                                mView.event("ok_in_warning_on_change_lot_name_dialog");
                                clickOnLine(moveLine);
                            }
                    );
                } else {
                    onSuccess.run();
                }
            }, () -> {});
        } else {
            onCheckNewLotName(lotName, onSuccess);
        }
    }

    /**
     * Fetches the lot record so its expiration date can be copied before the line is added.
     */
    private void loadLotExpirationDate(ErpId lotId, Consumer<StockProductionLot> onSuccess, Runnable onError) {
        mView.showLoading();
        mRepository.loadLot(lotId, onSuccess, onError, mView::hideLoading);
    }

    /**
     * For tracked products with lot settings on, opens the new-lot entry dialog (with a date on
     * newer servers) or the existing-lot chooser, depending on the picking type; other products
     * get the quantity editor.
     */
    public void clickOnLine(ExternalLineRecyclerAdapter.DraftMoveLine moveLine) {
        if (moveLine.getProductData().isProductTracking() && enableSetting()) {
            if (!isUseExistingLots()) {
                if (ErpService.getInstance().isV14()) {
                    mView.createSerialDialogOdoo14AndHigher(moveLine.getProductData(),
                            (lotName, lotDate) -> onChangeLotName(moveLine, lotName, () -> setLotForOperation(moveLine, lotName, lotDate)),
                            "", this::updateScreenData);
                } else {
                    mView.createSerialDialog(moveLine.getProductData().getDisplayName(),
                            lotName -> onChangeLotName(moveLine, lotName, () -> setLotForOperation(moveLine, lotName, null))
                            ,"");
                }
            } else {
                mView.showLotSerialDialog(moveLine);
            }
        } else {
            mView.setProductQty(moveLine);
        }
    }

    /**
     * Serial-tracked lines go to the lot flow because each line stands for one serial; other lines
     * open the quantity editor.
     */
    public void changeQtyLine(ExternalLineRecyclerAdapter.DraftMoveLine moveLine) {
        if (moveLine.getProductData().isSerialTracking()) {
            clickOnLine(moveLine);
        } else {
            mView.setProductQty(moveLine);
        }
    }

    /**
     * A typed name replaces any existing lot and owner on the line; in lot-scan counting mode each
     * assigned name also adds one unit.
     */
    public void setLotForOperation(ExternalLineRecyclerAdapter.DraftMoveLine move, String lotName, Date expirationDate) {
        move.setLot(null);
        move.setOwner(null);
        move.setLotName(lotName);
        move.setDate(expirationDate);
        if (move.getStockMove() != null && mView.isIncrementByScanningLot()) {
            incrementStockMove(move.getStockMove());
        }
        updateScreenData();
    }

    /**
     * The chosen existing lot replaces any typed name and date, and its product_qty becomes the
     * line's on-hand figure.
     */
    public void setExistLotForOperation(ExternalLineRecyclerAdapter.DraftMoveLine move, ErpRecord lot) {
        move.setLotName(null);
        move.setDate(null);
        move.setLot(new StockProductionLot(lot));
        move.setQtyOnHand(lot.getFloatValue("product_qty"));
        if (move.getStockMove() != null && mView.isIncrementByScanningLot()) {
            incrementStockMove(move.getStockMove());
        }
        updateScreenData();
    }

    /**
     * Restricts lot search to the current product at the chosen source location; returns null when
     * no product is selected.
     */
    public Object[] getDomainForLot() {
        if (mProductData != null) {
            List<Object> result = new ArrayList<>();
            result.add(OEDomain.eq("product_id", mProductData.getId()));
            result.add(OEDomain.eq("location_id", currentSourceLocation.getKey()));
            return result.toArray();
        }
        return null;
    }

    /**
     * Restricts lot search to the given product only, with no location filter; returns null for a
     * null product.
     */
    public Object[] getDomainInputForLot(ProductVariant product) {
        if (product != null) {
            List<Object> result = new ArrayList<>();
            result.add(OEDomain.eq("product_id", product.getId()));
            return result.toArray();
        }
        return null;
    }

    /**
     * Newer servers subtract reservations (10 on hand with 4 reserved gives 6); older ones count a
     * quant only when it has no reservation, otherwise 0.
     */
    private float calculateAvailableQty(StockQuantity quant) {
        if (isV11andHigher()) {
             return quant.getQuantity() - quant.getReservedQuantity();
        } else {
            if (quant.getReservationId() == null) {
                return quant.getQuantity();
            }
            return 0;
        }
    }

    /**
     * Builds the dialog label from location, available and total quantity, plus owner, package and
     * lot when present, and adds the label and the quant at the same index of their lists.
     */
    private void collectQuant(List<StockQuantity> currentResalt, List<String> locations, StockQuantity quant) {
        float qty = calculateAvailableQty(quant);
        float qtyAll = quant.getQuantity();
        quant.setAllQuantForLocation(qtyAll);
        String formatValue = mView.getFormatString(R.string.qty_on_hand_available,
                quant.getLocation().getValue(),
                String.valueOf(qty),
                String.valueOf(qtyAll));

        if (quant.getOwner() != null && quant.getOwner().getValue() != null) {
            formatValue += "\n" + mView.getFormatString(R.string.owner_format, quant.getOwner().getValue());
        }

        if (quant.getPackage() != null) {
            formatValue += "\n" + mView.getFormatString(R.string.package_format, quant.getPackage().getValue());
        }

        if (quant.getLot() != null) {
            formatValue += "\n" + mView.getFormatString(R.string.lot_format, quant.getLot().getValue());
        }

        locations.add(formatValue);
        currentResalt.add(quant);
    }

    /**
     * With no type chosen every item is swallowed by returning true; the settings item returns
     * true, while the partner and source-document items open dialogs and still return false.
     */
    public boolean onOptionsItemSelected(int mItem) {
        if (mTypeId == null) {
            return true;
        }
        if (mItem == R.id.warehouse_settings_menu) {
            mView.event("setting");
            mView.transferToSettingsScreen();
            return true;
        }
        if (mItem == R.id.id_add_partner) {
            mView.event("menu_partner");
            showChoosePartnerDialog();
        }
        if (mItem == R.id.id_add_source_document) {
            mView.event("menu_source_document");
            showChooseSourceDocumentDialog();
        }

        return false;
    }

    public boolean isWarehouseSelected() {
        return mTypeId != null;
    }

    /**
     * handle back press
     *
     * @return true if back press was handled
     */
    public boolean onBackPressed() {
        // Only intercepts back when a type is chosen and lines exist, and asks before discarding
        // them; otherwise the caller handles back itself.
        if (mTypeId != null) {
            if (!ValueHelper.isEmpty(stockMovesToTransfer)) {
                askSaveTransfer();
                return true;
            }
        }
        return false;
    }

    /**
     * The snackbar label depends on the direction: a receipt names the vendor it comes from, a
     * delivery names the delivery address.
     */
    public void setPartner(ErpRecord partner) {
        mPartner = partner;
        mView.showSnackBar(mView.getFormatString(R.string.add_partner_string_format, mView.getString(typeOfTransfer == INCOMING ? R.string.receipt_from : R.string.delivery_address)+" [" + partner.getName() + "] "), -1);
    }

    /**
     * Kept here and sent as the picking's origin when the transfer is saved.
     */
    public void setSourceDocument(String sourceDocument) {
        this.sourceDocument = sourceDocument;
        mView.setSourceDocument(sourceDocument);
        mView.showSnackBar(mView.getFormatString(R.string.add_partner_string_format, mView.getString(R.string.source_document)+" [" + sourceDocument + "] "), -1);
    }

    /**
     * Does nothing when no document is set; the old value is shown in the snackbar before it is
     * cleared.
     */
    public void deleteSourceDocument() {
        if (sourceDocument == null) return;
        mView.setSourceDocument(null);
        mView.showSnackBar(mView.getFormatString(R.string.delete_partner_string_format, mView.getString(R.string.source_document)+ " [" + sourceDocument + "] "), -1);
        sourceDocument = null;
    }

    private void showChoosePartnerDialog() {
        mView.showChoosePartnerDialog();
    }

    private void showChooseSourceDocumentDialog(){
        mView.showChooseSourceDocumentDialog();
    }

    /**
     * Confirming discards every scanned line through onCancel and leaves the screen; dismissing
     * keeps everything.
     */
    private void askSaveTransfer() {
        mView.showConfirmDialog(R.string.delete_of_all_scanned_items,
                mView.getFormatString(R.string.going_to_exit_transfer),
                () -> {
                    mView.event("ok_in_ask_save_transfer_dialog");
                    onCancel();
                    mView.onBack();
                });
    }

    /**
     * Quants must match the current product, the chosen lot if any, the configured location type
     * and, when a warehouse is set, a location under its view location.
     */
    private List<Object[]> getDomain() {
        List<Object[]> domain = new ArrayList<>();
        if (mProductData != null) domain.add(OEDomain.eq("product_id", mProductData.getId()));
        if (mLot != null) domain.add(OEDomain.eq("lot_id", mLot.getId()));
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());

        if (warehouse != null) {
            domain.add(OEDomain.childOf("location_id", warehouse.getViewLocationId().getKey()));
        }
        return domain;
    }

    /**
     * Refreshes the title, the from/to details, the buttons and the list from current state;
     * called after nearly every change.
     */
    public void updateScreenData() {
        if (mTypeId != null) {
            if(typeOfTransfer == 0) {
                mView.setStartText(R.string.form_vendor);
            } else {
                mView.setStartText(R.string.to_customer);
            }
        } else {
            mView.setStartText(R.string.select_type_transfer);
        }
        // The from/to text is shown only when both default locations are known, and cleared
        // otherwise.
        if (srcPickingLocation != null && dstPickingLocation != null)
            mView.setDetailsText(mView.getFormatString(R.string.format_from_to, srcPickingLocation.getValue(), dstPickingLocation.getValue()));
        else {
            mView.setDetailsText("");
        }

        updateButtons();
        mView.updateList(stockMovesToTransfer);
        // The start screen shows only while the list has no lines.
        mView.setStartScreenVisibility(ValueHelper.isEmpty(stockMovesToTransfer));
    }

    private void updateButtons() {
        // Validate appears only when lines exist; the type button and the add-product button swap
        // depending on whether a type is chosen.
        final boolean listIsEmpty = ValueHelper.isEmpty(stockMovesToTransfer);
        mView.setValidateVisibility(!listIsEmpty);
        mView.setTypeButtonVisibility(mTypeId == null);
        mView.setAddProductVisibility(mTypeId != null);
    }

    /**
     * Compares the current product's tracking value; false when no product is selected.
     */
    private boolean trackingBy(String value) {
        return mProductData != null && mProductData.getTracking() != null && mProductData.getTracking().equals(value);
    }

    /**
     * True only when lot settings are enabled and the current product is tracked by serial or by
     * lot.
     */
    public boolean isProductTracking() {
        return enableSetting() && (trackingBy("serial") || trackingBy("lot"));
    }

    public boolean enableSetting() {
        return isUseExistingLots() || isCreatingTracking();
    }

    public boolean isUseExistingLots() {
        return useExistingLots;
    }

    public boolean isCreatingTracking() {
        return creatingLots;
    }

    public int getTypeOfTransfer(){
        return typeOfTransfer;
    }

    /**
     * Requires a type and lot data for every tracked line, turns each non-empty line into a create
     * command, and creates the picking; the rest of the chain starts from loadStockPicking.
     */
    private void confirmMove(boolean validate) {
        if (mTypeId == null) {
            mView.showToast(R.string.select_type_transfer);
            return;
        }

        if(!isCorrectData()) {
            return;
        }
        //Collect stock move into model for create
        List<Object> cmds = new ArrayList<>();
        for (ExternalLineRecyclerAdapter.DraftMoveLine stockMove : stockMovesToTransfer) {
            ErpRecord moveData;

            // Incoming lines are sent as move lines built from their pack operation, carrying the
            // lot name or lot id and the expiration date; lines with a done quantity of 0 or less
            // are skipped.
            if (typeOfTransfer == INCOMING && stockMove.getStockMove().getPackOperation() != null) {
                if (stockMove.getStockMove().getPackOperation().getDoneQTY() <= 0 ) continue;
                moveData = stockMove.getStockMove().getPackOperation();
                //Set serial/lot number to move line
                if (!ValueHelper.isEmpty(stockMove.getLotName())) {
                    moveData.put("lot_name", stockMove.getLotName());
                    // Sends the name with no lot id so the server creates the lot from the name.
                    moveData.put("lot_id", false);
                } else if (stockMove.getLot() != null) {
                    moveData.put("lot_id", stockMove.getLot().getId());
                }
                if (stockMove.getDate() != null) {
                    moveData.put("expiration_date", ValueHelper.getDateToPutOdoo(stockMove.getDate()));
                }
            } else {
                // Outgoing lines are sent as stock moves copied from the draft; a line is skipped
                // only when both planned and done quantities are 0 or less.
                if (stockMove.getStockMove().getProductUomQty() <= 0 && stockMove.getStockMove().getDoneQuantity() <= 0) continue;
                moveData = new StockMove(stockMove.getStockMove());
                if (warehouse != null && warehouse.getCompanyId() != null)
                    moveData.put("company_id", warehouse.getCompanyId().getKey().longValue());

                // On V11 the unit of measure is also put under the pack operation's field name
                if (ErpService.getInstance().isV11Only()) {
                    moveData.put(PackOperation.getProductUomField(), moveData.getErpIdValue(StockMove.getProductUomField()).longValue());
                }
            }
            // Each line becomes a create command triple (0, false, values).
            cmds.add(Arrays.asList(new Serializable[]{0, false, moveData}));
        }
        // Skipping empty lines can leave no commands at all, in which case the user is asked to
        // enter quantities.
        if (!cmds.isEmpty()) {
            ErpRecord stockPickingData = new ErpRecord();

            if (!cmds.isEmpty()) {
                // The field that receives the commands depends on the server version and the
                // direction: incoming lines go to a move-line field, outgoing lines to a move
                // field.
                if (ErpService.getInstance().isV11Only()) {
                    if (typeOfTransfer == INCOMING) {
                        stockPickingData.put("move_line_ids", cmds);
                    } else {
                        stockPickingData.put(StockPicking.getMoveIdsField(), cmds);
                    }
                } else {
                    if (typeOfTransfer == INCOMING) {
                        stockPickingData.put(StockPicking.getMoveLineIdsField(), cmds);
                    } else {
                        stockPickingData.put(StockPicking.getMoveIdsWithoutPackageField(), cmds);
                    }
                }
            }

            stockPickingData.put("picking_type_id", mTypeId.getKey());

            if (srcPickingLocation != null)
                stockPickingData.put("location_id", srcPickingLocation.getKey());

            if (dstPickingLocation != null)
                stockPickingData.put("location_dest_id", dstPickingLocation.getKey());

            if (mPartner != null) {
                stockPickingData.put("partner_id", mPartner.getId());
            }
            if (!ValueHelper.isEmpty(sourceDocument)) {
                stockPickingData.put("origin", sourceDocument);
            }

            // Asks the server to ship whatever is ready rather than waiting for all moves.
            stockPickingData.put("move_type", "direct");

            // Not sent on version 17 servers.
            if(!ErpService.getInstance().isV17())
                stockPickingData.put("immediate_transfer", Boolean.TRUE);

            if (warehouse != null && warehouse.getCompanyId() != null)
                stockPickingData.put("company_id", warehouse.getCompanyId().getKey());

            mView.showLoading();
            // After creation, loadStockPicking reads the state and picks the next step; creation
            // failure shows an error and hides loading.
            mRepository.createPicking(stockPickingData, (pickingId) -> loadStockPicking(pickingId, validate), () -> {
                mView.showToast(R.string.msg_error);
                mView.hideLoading();
            });
        } else {
            mView.showToast(mView.getFormatString(R.string.please_input_qty));
        }
    }

    /**
     * Stops at the first tracked line that has neither a typed lot name nor an existing lot and
     * names its product in the toast; always true when lot settings are off.
     */
    private boolean isCorrectData(){
        String titleProduct = null;
        boolean isCorrectData = true;

        for (ExternalLineRecyclerAdapter.DraftMoveLine moveLine: stockMovesToTransfer) {
            if (moveLine.getProductData().isProductTracking() && enableSetting()) {
                isCorrectData = !ValueHelper.isEmpty(moveLine.getLotName()) || moveLine.getLot() != null;
                if (!isCorrectData) {
                    titleProduct = moveLine.getProductData().getDisplayName();
                    break;
                }
            }
        }

        if (!isCorrectData){
            mView.showWrongToast(mView.getFormatString(R.string.input_lot_serial_product, titleProduct));
        }

        return isCorrectData;
    }

    /**
     * Runs the picking model's onchange for the chosen type to get its default locations; fields
     * sent as false are the ones the server should fill in.
     */
    private void getLocation(ErpId pickingTypeId) {
        ErpRecord data = new ErpRecord();
        data.put("picking_type_id", pickingTypeId);
        data.put("company_id", warehouse.getCompanyId().getKey());
        data.put("picking_type_code", false);
        data.put("location_dest_id", false);
        data.put("location_id", false);

        String[] args = new String[]{"picking_type_code", "picking_type_id"};
        HashMap<String, String> context = new HashMap<>();
        context.put("location_id", "");
        context.put("picking_type_id", "1");
        context.put("location_dest_id", "");
        context.put("picking_type_code", "");

        // On version 17 servers the returned locations are reloaded to get their names before the
        // screen updates.
        mRepository.getLocation("stock.picking", data, args, context, result -> {
            Runnable onSuccess = () -> {
                mView.hideLoading();
                // When the onchange gives no source, a default one is fetched; that lookup is
                // async, so the screen refresh below runs before it answers.
                if (srcPickingLocation == null) {
                    getDefaultStockPicking(mTypeId.getKey());
                }
                updateScreenData();
            };

            srcPickingLocation = result.getErpIdPair("location_id");
            dstPickingLocation = result.getErpIdPair("location_dest_id");
            
            if (ErpService.getInstance().isV17()) {
                loadLocationsInfo(result, onSuccess);
            } else {
                onSuccess.run();
            }
        }, () -> {
            mView.showToast(R.string.msg_error);
            onCancel();
        });
    }

    /**
     * Reloads the source (when present) and destination location records and replaces both pairs
     * with versions that carry names.
     */
    private void loadLocationsInfo(ErpRecord data, Runnable onSuccess) {
        ErpId srcId = data.getErpIdValue("location_id");
        // With no source, -1 is used as an id that cannot match, so every returned record is
        // treated as the destination.
        long srcLocationId = srcId != null ? srcId.longValue() : -1L;
        long dstLocationId = data.getErpIdValue("location_dest_id").longValue();
        List<Long> locationIds = srcId != null ? Arrays.asList(srcLocationId, dstLocationId) : Arrays.asList(dstLocationId);
        mRepository.locations(locationIds, locations -> {
            for (ErpRecord location: locations) {
                // Records are matched only by the source id; any other record becomes the
                // destination.
                if (location.getId().longValue() == srcLocationId) {
                    srcPickingLocation = new ErpIdPair(location);
                } else {
                    dstPickingLocation = new ErpIdPair(location);
                }
            }
            mView.hideLoading();
            onSuccess.run();
        }, mView::hideLoading);
    }

    private boolean isV11andHigher(){
        return ErpService.getInstance().isV11AndHigher();
    }

    /**
     * Move to state 'Ready'
     */
    private void confirmTransfer(ErpId stockPickingId, boolean validate) {
        mRepository.confirmTransfer(stockPickingId, () -> {
            if (isV11andHigher()) {
                if(typeOfTransfer == OUTGOING) {
                    checkAvailability(stockPickingId, validate);
                } else {
                    loadStockPicking(stockPickingId, validate);
                }
            } else {
                validateTransfer(stockPickingId);
            }
        }, () -> {
            mView.showToast(R.string.transfer_confirmation_error);
            mView.hideLoading();
        });
    }

    /**
     * Assign pack operations at first and then validate the transfer
     */
    private void assignPackOperations(ErpId stockPickingId, boolean validate) {
        if (isV11andHigher()) {
            validateTransfer(stockPickingId);
        } else {
            mRepository.assignPackOperation(stockPickingId, () -> {
                if (isForceAvailability) {
                    isForceAvailability = false;
                    forceAvailability(stockPickingId, () -> loadStockPicking(stockPickingId, validate));
                } else {
                    loadStockPicking(stockPickingId, validate);
                }

            }, mView::hideLoading);
        }
    }

    private void forceAvailability(ErpId stockPickingId, Runnable onSuccess) {
        mRepository.forceAvailability(stockPickingId, onSuccess, mView::hideLoading);
    }

    /**
     * Recomputes the picking's lines on the server and reloads it so the next step sees the new
     * state.
     */
    private void checkAvailability(ErpId stockPickingId, boolean validate) {
        mRepository.recomputePackOperations(stockPickingId,
                () -> loadStockPicking(stockPickingId, validate),
                mView::hideLoading);
    }

    /**
     * A picking that comes back with no operations cannot be matched with the draft lines, so the
     * screen is reset.
     */
    private void loadPackOperations(List<ErpId> pickingIds, ErpId stockPickingId, boolean validate) {
        mRepository.loadPackOperations(pickingIds, operations -> {
            if (!ValueHelper.isEmpty(operations)) {
                updatePackOperation(operations, stockPickingId, validate);
            } else {
                mView.showToast(R.string.no_operations_error_message);
                onCancel();
            }
        }, mView::hideLoading);
    }

    /**
     * Central dispatch after each server step: a draft picking is validated (incoming with
     * validate shown) or confirmed; a non-draft picking with a type chosen gets its pack
     * operations updated, and the later branches apply only when no type is chosen.
     */
    private void loadStockPicking(final ErpId stockPickingId, boolean validate) {
        mRepository.loadStockPicking(stockPickingId, (stockPicking -> {
            if (stockPicking.getState().equals(StockPickingState.DRAFT)) {
                if (typeOfTransfer == INCOMING && stockPicking.isShowValidate()) {
                    validateTransfer(stockPickingId);
                } else {
                    confirmTransfer(stockPickingId, validate);
                }
            } else {
                if (mTypeId != null) {
                    loadPackOperations(stockPicking.getPackOperations(), stockPickingId, validate);
                } else if (isV11andHigher()) {
                    loadStockMove(stockPicking, stockPickingId, validate);
                } else if(ErpService.getInstance().isV8()) {
                    transferPickingOdoo8(stockPicking);
                } else {
                    loadPackOperations(stockPicking.getPackOperations(), stockPickingId, validate);
                }
            }
        }), mView::hideLoading);
    }

    /**
     * Older-version path that validates the whole picking in one call and then resets the screen,
     * also on failure.
     */
    private void transferPickingOdoo8(StockPicking stockPicking) {
        mView.event("confirm");
        mRepository.validateTransferOdoo8(stockPicking, () -> {
            showTransferCompleteMessage();
            onCancel();
        }, this::onCancel);
    }

    /**
     * Loads the picking's move lines; an empty result stops the chain with an error toast.
     */
    private void loadStockMove(final StockPicking stockPicking, final ErpId stockPickingId, final boolean validate) {
        mRepository.loadStockMove(stockPicking.getMoveLinesIds(), stockMoves -> {
            if (!stockMoves.isEmpty()) {
                updateStockMoveLine(stockPicking, stockMoves, stockPickingId, validate);
            } else {
                mView.hideLoading();
                mView.showToast(R.string.toast_error);
            }
        }, mView::hideLoading);
    }

    /**
     * For each server move, attaches the local pack operations with the same product as new move
     * lines under that move, marks package levels done, then validates or saves and leaves.
     */
    private void updateStockMoveLine(StockPicking stockPicking, List<StockMove> stockMoves, ErpId stockPickingId, final boolean validate) {
        List<OE2ManyUpdateOperation> moveLineCmds = new ArrayList<>();
        for (StockMove derivredMove : stockMoves) {
            List<OE2ManyCreateOperation> pikingCmds = new ArrayList<>();
            for (PackOperation line : packOperationsToTransfer) {
                if (derivredMove.getProduct().getKey().equals(line.get("product_id"))) {
                    // Each attached line gets the new picking's id before its create command is
                    // built.
                    line.put("picking_id", stockPickingId);
                    pikingCmds.add(new OE2ManyCreateOperation(line));
                }
            }
            moveLineCmds.add(new OE2ManyUpdateOperation(derivredMove.getId(), new ErpRecord("move_line_ids", pikingCmds)));
        }

        List<OE2ManyUpdateOperation> packageOperations = new ArrayList<>();
        if (!ValueHelper.isEmpty(stockPicking.getPackageLevelIds())) {
            // Every package level on the picking is marked done so whole packages move with the
            // transfer.
            for (ErpId pkcId : stockPicking.getPackageLevelIds()) {
                packageOperations.add(new OE2ManyUpdateOperation(pkcId, new ErpRecord("is_done", true)));
            }
        }

        ErpRecord stockPickingData = new ErpRecord();
        if (!moveLineCmds.isEmpty()) stockPickingData.put(StockPicking.getMoveIdsField(), moveLineCmds);
        if (!packageOperations.isEmpty()) stockPickingData.put(StockPicking.getFieldsPackageIds(), packageOperations);

        mRepository.updateStockPicking(stockPicking.getId(), stockPickingData, () -> {
            // Validating continues through assignPackOperations; saving only clears the lines and
            // leaves the screen.
            if (validate) assignPackOperations(stockPickingId, validate);
            else {
                mView.hideLoading();
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                stockMovesToTransfer.clear();
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Resets everything but the warehouse to the state before a type was chosen; the warehouse
     * must already be set because its name is shown again.
     */
    public void onCancel() {
        stockMovesToTransfer.clear();
        mProductData = null;
        mLot = null;
        mOwner = null;
        mPack = null;
        resultQuant = null;
        mView.setSubTitle(warehouse.getName());
        packOperationsToTransfer.clear();
        mView.hideLoading();
        mTypeId = null;
        srcPickingLocation = null;
        dstPickingLocation = null;
        sourceDocument = null;
        mView.setSourceDocument(null);
        typeOfTransfer = -1;
        updateScreenData();
        mView.invalidateOptionsMenu();
    }

    public void onClickMoveButton() {
        confirmMove(true);
    }

    /**
     * The new line takes the quant's location when one was chosen, else the picking's default
     * source, with a done quantity of 1 and the product's unit of measure.
     */
    private PackOperation getCurrentPackOperation() {
        PackOperation po = new PackOperation(new ErpRecord());
        po.put("product_id", mProductData.getId());
        ErpIdPair location = currentSourceLocation == null ? srcPickingLocation : currentSourceLocation;
        po.put("location_id", location.getKey());
        po.put("location_dest_id", dstPickingLocation.getKey());
        po.put(PackOperation.getFieldDoneQty(), 1);
        po.put(PackOperation.getProductUomField(), ValueHelper.getToOneKey(mProductData.get("uom_id")));
        po.setProductName(mProductData.getDisplayName());
        po.setTracking(mProductData.getTracking());
        if (mLot != null) {
            po.put("lot_id", mLot.getId());
            // With this custom behavior on, lot attributes present on the lot are copied onto the
            // line.
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.ALTERTECNIA)) {
                if (mLot.contains("real_weight")) po.put("weight", mLot.getRealWeight());
                if (mLot.contains("real_length")) po.put("length", mLot.getRealLength());
                if (mLot.contains("ip")) po.put("ip", mLot.isIp());
            }
        }
        if (mOwner != null) {
            po.put("owner_id", mOwner.getId());
        }
        if (mPack != null) {
            po.put("package_id", mPack.getId());
        }
        return po;
    }

    /**
     * When a tracked line already exists, incrementIfTracking handles the scan; otherwise a new
     * line is added at the top unless one with the same product and lot exists, in which case
     * nothing changes.
     */
    private void addProductToMove(Float qty, Float qtyQuantity) {
        if (mProductData == null) return;
        if (!incrementIfTracking()) {
            PackOperation po = getCurrentPackOperation();
            if (!isOperationInTheList(po)) {
                packOperationsToTransfer.add(po);
                currentStockMove = getCurrentStockMove(po);
                stockMovesToTransfer.add(0, currentStockMove);

                currentStockMove.setQtyOnHand(qtyQuantity);

                // A pending GS1 quantity is used first on outgoing transfers and consumed;
                // otherwise an explicit quantity overrides the default of 1.
                if (isGS1Code && GS1Qty != null && typeOfTransfer == OUTGOING) {
                    updateQty(currentStockMove.getStockMove(), GS1Qty);
                    GS1Qty = null;
                } else if (qty != null) updateQty(currentStockMove.getStockMove(), qty);
            }
        }
        // The selection is cleared after every call, so the next scan has to choose its quant or
        // lot again.
        currentSourceLocation = null;
        mLot = null;
        mOwner = null;
        mPack = null;
        updateScreenData();
    }

    /**
     * Serial-tracked operations never match when the list has entries, so each serial gets its own
     * line; others match on product and lot id.
     */
    private boolean isOperationInTheList(PackOperation packOperation) {
        boolean isAlreadyInTheList = false;
        for (PackOperation po : packOperationsToTransfer) {
            if (packOperation.isSerialTracking()) {
                return false;
            }
            if (ValueHelper.eq((ErpId) po.get("product_id"), (ErpId) packOperation.get("product_id"))
                    && ValueHelper.eq((ErpId) po.get("lot_id"), (ErpId) packOperation.get("lot_id"))) {
                isAlreadyInTheList = true;
                break;
            }
        }
        return isAlreadyInTheList;
    }

    /**
     * Set by processScanResult and cleared by incrementIfTracking, so only a real scan adds a unit
     * to a tracked line.
     */
    boolean isScannedCode = false;

    /**
     * Finds a line with the same product and lot (and, for outgoing, the same source location) and
     * adds the GS1 quantity or one unit; returns true when the scan is handled, even when nothing
     * is added.
     */
    private boolean incrementIfTracking() {
        if (isProductTracking()) {
            for (ExternalLineRecyclerAdapter.DraftMoveLine moveLine : stockMovesToTransfer) {
                if (ValueHelper.eq(moveLine.getProductData(), mProductData)
                        && ValueHelper.eq(moveLine.getLot(), mLot)
                        && (getTypeOfTransfer() != OUTGOING
                        || ValueHelper.eq(currentSourceLocation, moveLine.getStockMove().getErpIdValue("location_id")))) {

                    if (isGS1Code && GS1Qty != null) {
                        incrementStockMove(moveLine.getStockMove(), GS1Qty);
                        GS1Qty = null;
                    } else if (isScannedCode) {
                        // A repeated serial scan returns false so a new line is made instead of
                        // counting the same serial twice.
                        if (trackingBy("serial")) {
                            isScannedCode = false;
                            return false;
                        }
                        incrementStockMove(moveLine.getStockMove());
                        isScannedCode = false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The draft move starts with planned and done quantities of 1 and uses the name field when the
     * server's move model has it, else display_name.
     */
    private ExternalLineRecyclerAdapter.DraftMoveLine getCurrentStockMove(PackOperation po) {
        ErpRecord mv = new ErpRecord();
        mv.put("product_id", mProductData.getId());
        ErpIdPair location = currentSourceLocation == null ? srcPickingLocation : currentSourceLocation;
        mv.put("location_id", location.getKey());
        mv.put("location_dest_id", dstPickingLocation.getKey());
        mv.put("product_uom_qty", 1);
        mv.put(StockMove.getFieldDoneQuantity(), 1);
        mv.put(StockMove.getProductUomField(), mProductData.getUnitOfMeasure().getKey());
        if(FieldsProvider.getInstance().isContainsField("stock.move", "name")) {
            mv.put("name", mProductData.getDisplayName());
        } else {
            mv.put("display_name", mProductData.getDisplayName());
        }

        StockMove move = new StockMove(mv);
        move.setPackOperation(po);
        // The line keeps the current lot, owner, package and source location so later matching and
        // saving can use them.
        return new ExternalLineRecyclerAdapter.DraftMoveLine(move, mLot, mProductData, null, mOwner, null, mPack, location, null, isDecimal);
    }

    /**
     * Pairs each server pack operation with the first draft line of the same product whose done
     * quantity matches (on version 17 the product quantity may match instead) and sends that
     * line's location, lot, owner and package as updates.
     */
    private void updatePackOperation(List<PackOperation> packOperations, final ErpId pickId, final boolean validate) {
        List<OE2ManyUpdateOperation> cmds = new ArrayList<>();
        for (PackOperation packOperation : packOperations) {

            ErpRecord v = new ErpRecord();
            if (packOperationsToTransfer != null)
            loop: for (ExternalLineRecyclerAdapter.DraftMoveLine draft : stockMovesToTransfer) {
                StockMove move = draft.getStockMove();
                // Matching by quantity means two draft lines with the same product and amount both
                // pair with the first of them.
                if (ValueHelper.eq(move.getErpIdValue("product_id"), packOperation.getProduct().getKey())
                        && (move.getDoneQuantity() == packOperation.getDoneQTY()
                            || (ErpService.getInstance().isV17() && move.getDoneQuantity() == packOperation.getProductQTY()) ))
                {

                    if (ValueHelper.neq(move.getErpIdValue("location_dest_id"), packOperation.getLocation().getKey())) {
                        v.put("location_id", move.get("location_id"));
                    }
                    if (ValueHelper.neq(move.getErpIdValue("location_dest_id"), packOperation.getDestination().getKey()))
                        v.put("location_dest_id", move.getErpIdValue("location_dest_id"));

                    if (draft.getLot() != null) {
                        v.put("lot_id", draft.getLot().getId());
                    } else {
                        if (typeOfTransfer == OUTGOING && draft.getLotName() != null) v.put("lot_name", draft.getLotName());
                    }

                    if (draft.getOwner() != null) {
                        v.put("owner_id", draft.getOwner().getId());
                    }
                    if (draft.getPack() != null) {
                        v.put("package_id", draft.getPack().getId());
                    }
                    // Package ids on the draft move itself override the package taken from the
                    // draft line.
                    ErpId packageId = move.getErpIdValue("package_id");
                    ErpId resultPackageId = move.getErpIdValue("result_package_id");

                    if (packageId != null) v.put("package_id", packageId);
                    if (resultPackageId != null) v.put("result_package_id", resultPackageId);

                    break loop;
                }

            }
            // An operation with no matching draft line still gets an update command, with empty
            // values.
            OE2ManyUpdateOperation update = new OE2ManyUpdateOperation(packOperation.getId(), v);
            cmds.add(update);
        }

        ErpRecord p = new ErpRecord(StockPicking.getLinesIDField(), cmds);

        mRepository.updateStockPicking(pickId, p, () -> {
            if (validate) {
                validateTransfer(pickId);
            } else {
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                stockMovesToTransfer.clear();
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Validation uses the chosen type's id; success shows the completion message and resets the
     * screen.
     */
    private void validateTransfer(ErpId stockPickingId) {
        mRepository.validateTransfer(stockPickingId, mTypeId.getKey(), () -> {
            showTransferCompleteMessage();
            onCancel();
        }, mView::hideLoading);
    }

    private void showTransferCompleteMessage() {
        String msgId = mView.getFormatString(R.string.transfer_complete);
        // With at least one line and a known destination, the message names the destination
        // location.
        if (packOperationsToTransfer.size() > 0 && dstPickingLocation != null)
            msgId = mView.getFormatString(R.string.extrenal_transfer_multi_complete, dstPickingLocation.getValue());
        mView.showToastPositive(msgId);
    }

    /**
     * Several warehouses open a picker, one is applied directly, and none leaves the screen
     * unchanged.
     */
    public void loadWarehouse() {
        mRepository.loadWarehouse(warehouses -> {
            if (warehouses.size() > 1) {
                ArrayList<Warehouse> warehousesSorted = sortWarehouseByCompany(warehouses);
                List<String> items = new ArrayList<>();
                for (Warehouse w : warehousesSorted) {
                    items.add(w.getName());
                }
                mView.showBottomSheetList(items, (pos) -> {
                    mView.event("manual_warehouse");
                    applyWarehouse(warehousesSorted.get(pos));
                });
            } else if (warehouses.size() == 1) {

                applyWarehouse(warehouses.get(0));
            }
        }, mView::hideLoading);
    }

    public void applyWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
        mView.setSubTitle(warehouse.getName());
        mView.hideShadowView();
    }

    /**
     * Requires a warehouse; uses the given type or looks one up by direction, then loads the
     * type's lot settings and its default locations.
     */
    public void applyType(int code, StockPickingType type) {
        Runnable onSuccess = () -> {
            if (mTypeId != null) {
                loadStockPickingType(mTypeId.getKey());
                getLocation(mTypeId.getKey());
            } else {
                mView.showToast(R.string.internal_type_not_found);
            }
            mView.invalidateOptionsMenu();
        };
        if (warehouse != null) {
            typeOfTransfer = code;
            if (type != null) {
                mTypeId = new ErpIdPair(type);
                onSuccess.run();
            } else {
                // The picking types are filtered by the warehouse, so the warehouse must be set
                // before this runs.
                loadPickingTypes(code, pickingType -> {
                    mTypeId = pickingType;
                    onSuccess.run();
                });
            }
        } else {
            mView.showToast(R.string.retry_unable_to_load_warehouse);
        }
    }

    /**
     * Filters picking types by direction code and warehouse; none shows a toast without calling
     * back, and several open a chooser.
     */
    private void loadPickingTypes(int typeInfo, Consumer<ErpIdPair> onPickingTypeSelected) {
        mView.showLoading();
        String typeCode;
        if (typeInfo == INCOMING) {
            typeCode = StockPickingCode.INCOMING.getValue();
        } else {
            typeCode = StockPickingCode.OUTGOING.getValue();
        }
        Object[] domain = {
                OEDomain.eq("code", typeCode),
                OEDomain.eq("warehouse_id", warehouse.getId())
        };
        mRepository.loadPickingTypes(domain, picking -> {
            mView.hideLoading();
            if (picking.isEmpty()) {
                mView.showToast(R.string.no_operation_types_found);
            } else if (picking.size() > 1) {
                showChoosePickingTypeDialog(domain, onPickingTypeSelected);
            } else {
                onPickingTypeSelected.accept(picking.get(0));
            }
        }, mView::hideLoading);
    }

    private void showChoosePickingTypeDialog(Object[] domain, Consumer<ErpIdPair> onPickingTypeSelected) {
        mView.showChoosePickingTypeDialog(domain, onPickingTypeSelected);
    }

    /**
     * Moves warehouses of the session's company to the front in their original order: session
     * company 1 and [A(2), B(1), C(1)] give [B, C, A]; a company id of 0 or less leaves the order
     * as is.
     */
    private ArrayList<Warehouse> sortWarehouseByCompany(List<Warehouse> warehouses) {
        long companyIdFromSettings = ErpService.getInstance().getSession().getCompanyId();
        final ArrayList<Warehouse> sortedList = new ArrayList<>();
        int i = 0;
        for (Warehouse instance : warehouses) {
            if (companyIdFromSettings > 0L && instance.getCompanyId() != null && (instance.getCompanyId().getKey()).longValue() == companyIdFromSettings) {
                sortedList.add(i++, instance);
            } else {
                sortedList.add(instance);
            }
        }
        return sortedList;
    }

    /**
     * Load the picking type to read its lot settings
     *
     */
    private void loadStockPickingType(ErpId warehouseId) {
        mView.showLoading();
        mRepository.loadPickingType(warehouseId, pickingType -> {
            Boolean exist = pickingType.getExistLotSetting();
            Boolean create = pickingType.getCreateLotSetting();
            if (exist != null) useExistingLots = exist;
            if (create != null) creatingLots = create;
        }, mView::hideLoading);
    }

    /**
     * The default source location gets an empty label because only its id is returned.
     */
    private void getDefaultStockPicking(ErpId stockPickingTypeId) {
        mView.invalidateOptionsMenu();

        mRepository.getDefaultStockPicking(stockPickingTypeId, locationId -> {
            srcPickingLocation = new ErpIdPair(new ErpId(locationId), "");
        }, mView::hideLoading);
    }

    /**
     * Opens the lot-entry dialog prefilled with the scanned text for the first tracked line when
     * lot creation is on, unless that line already has this name; returns true as soon as such a
     * line is found.
     */
    private boolean needLotSerial(String lotName) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine moveLine : stockMovesToTransfer) {
            if (isCreatingTracking() && moveLine.getProductData() != null && moveLine.getProductData().isProductTracking()) {
                if (ErpService.getInstance().isV14()) {
                    if (!isMoveLineContainsLotName(moveLine, lotName)) {
                        mView.createSerialDialogOdoo14AndHigher(moveLine.getProductData(),
                                (newLotName, lotDate) -> onChangeLotName(moveLine, newLotName, () -> setLotForOperation(moveLine, newLotName, lotDate)),
                                lotName, this::updateScreenData);
                    }
                } else {
                    if (!isMoveLineContainsLotName(moveLine, lotName)) {
                        mView.createSerialDialog(moveLine.getProductData().getDisplayName(),
                                newLotName -> onChangeLotName(moveLine, newLotName, () -> setLotForOperation(moveLine, newLotName, null)),
                                lotName);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private boolean isMoveLineContainsLotName(ExternalLineRecyclerAdapter.DraftMoveLine moveLine, String lotName) {
        return ValueHelper.eq(moveLine.getLotName(), lotName);
    }

    /**
     * Unlike the other form, only lines with no lot name and no lot qualify, and the scanned
     * expiration date is passed to the dialog.
     */
    private boolean needLotSerial(String lotName, Date expirationDate) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine moveLine : stockMovesToTransfer) {
            if (isCreatingTracking() && moveLine.getProductData() != null
                    && moveLine.getProductData().isProductTracking()
                    && moveLine.getLotName() == null && moveLine.getLot() == null) {
                if (ErpService.getInstance().isV14()) {
                    mView.createSerialDialogOdoo14AndHigher(moveLine.getProductData(),
                            (newLotName, lotDate) -> onChangeLotName(moveLine, newLotName, () -> setLotForOperation(moveLine, newLotName, lotDate)),
                            lotName, expirationDate);
                } else {
                    mView.createSerialDialog(moveLine.getProductData().getDisplayName(),
                            newLotName -> onChangeLotName(moveLine, newLotName, () -> setLotForOperation(moveLine, newLotName, null)),
                            lotName);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Gives the scanned lot to the first tracked line with no lot of its own when existing lots
     * are used and the products match; true stops further lot handling.
     */
    private boolean checkSetLotSerial(ErpRecord lotData) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine moveLine : stockMovesToTransfer) {
            if (isUseExistingLots() && moveLine.getProductData() != null
                    && moveLine.getProductData().isProductTracking()
                    && moveLine.getLotName() == null
                    && moveLine.getLot() == null) {
                StockProductionLot lot = new StockProductionLot(lotData);
                if (ValueHelper.eq(moveLine.getProductData(), lot.getProduct())) {
                    setExistLotForOperation(moveLine, lotData);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A barcode with no record may be a new lot name for a line waiting for one; a known record is
     * handled by its kind once a type is chosen.
     */
    public void processScanResult(String barcode, int barcodeType, ErpRecord barcodeInfo, Float qty) {
        // Tells incrementIfTracking that this add came from a scan, so a unit may be added to an
        // existing tracked line.
        isScannedCode = true;
        if (barcodeInfo == null) {
            if (needLotSerial(barcode)) {
                mView.expectedBarcodeScan();
            } else {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
        } else {
            if (mTypeId == null) {
                mView.showToast(R.string.select_type_transfer);
                return;
            }
            switch (barcodeType) {
                // lot
                case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                    handleLot(new StockProductionLot(barcodeInfo));
                    mView.expectedBarcodeScan();
                    mView.event("scan_lot");
                    break;

                // product
                case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                    applyProduct(new ProductVariant(barcodeInfo), qty);
                    mView.expectedBarcodeScan();
                    mView.event("scan_product");
                    break;

                // product packaging
                case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                    if (applyProductPackage(new ProductPackaging(barcodeInfo))) {
                        mView.expectedBarcodeScan();
                    }
                    mView.event("scan_packaging");
                    break;


                default:
                    // Do nothing!
                    break;
            }
        }
    }

    public String getSourceDocument() {
        return sourceDocument;
    }

    boolean isGS1Code = false;

    /**
     * Stores the barcode's quantity or weight and handles one kind of item in priority order:
     * product, packaging, lot, serial number, lot text, serial text.
     */
    public void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper result) {

        BaseScannerFragment.GS1BarcodeResult qty = result.getQty();
        BigDecimal weight = result.getWeight();

        String lotField = result.getLotField();
        String serialNumberField = result.getSerialNumberField();

        Date expirationDate = null;
        if (result.getExpirationDate() != null) {
            expirationDate = GS1Dates.startOfDayIn(result.getExpirationDate(), ErpService.getInstance().getSession().getTimeZone());
        }
        isGS1Code = true;
        // Cleared first so a handler left over from an earlier scan cannot fire during this one.
        gs1EventHandler = integer -> {};

        Date finalExpirationDate = expirationDate;
        Consumer<Integer> itemAction = (action) -> {
            if (action == GS1_FINISH_HANDLE_PRODUCT) {

                // After the product is in, a lot or serial from the same barcode is applied; lot
                // or serial text prompts for a new lot only on incoming transfers.
                if (result.getLot() != null) {
                    this.handleLot(new StockProductionLot(result.getLot().record));
                } else if (result.getLotField() != null && (typeOfTransfer == 0)) {
                    if (finalExpirationDate != null) {
                        needLotSerial(result.getLotField(), finalExpirationDate);
                    } else {
                        needLotSerial(result.getLotField());
                    }
                } else if (result.getSerialNumberField() != null && (typeOfTransfer == 0)) {
                    needLotSerial(result.getSerialNumberField());
                } else if (result.getSerialNumber() != null) {
                    this.handleLot(new StockProductionLot(result.getSerialNumber().record));
                }
                
                // If the quantity is still pending, it overwrites the current line, which holds
                // the newest line.
                if (qty != null && GS1Qty != null) {
                    setGS1Qty(currentStockMove.getStockMove(), (float) GS1Qty);
                } else if (weight != null && GS1Qty != null) {
                    setGS1Qty(currentStockMove.getStockMove(), weight.floatValue());
                }
            } else if (action == GS1_FINISH_HANDLE_LOT) {
                if (GS1Qty != null) setGS1Qty(currentStockMove.getStockMove(), (float) GS1Qty);
            }
            // Any finish code ends GS1 mode, so later plain scans skip the GS1 quantity paths.
            isGS1Code = false;
        };
        
        // The quantity wins over the weight; with neither, any pending value from an earlier scan
        // is dropped.
        if (qty != null) {
            GS1Qty = qty.qty;
        } else if (weight != null) {
            GS1Qty = weight.floatValue();
        } else {
            GS1Qty = null;
        }

        if (result.getProduct() != null) {

            // The handler is registered before the product is applied so the async steps can
            // signal it when they finish.
            gs1EventHandler = itemAction;
            ProductVariant product = new ProductVariant(result.getProduct().record);

            applyProduct(product); // GS1 qty will be calculated automatically in searchAvailableFromQuants after confirming locations

            mView.expectedBarcodeScan();
        } else if (result.getPackaging() != null) {

            gs1EventHandler = itemAction;
            ProductPackaging pack = new ProductPackaging(result.getPackaging().record);

            if (applyProductPackage(pack)) {
                mView.expectedBarcodeScan();
            }
        } else if (result.getLot() != null) {

            gs1EventHandler = itemAction;
            StockProductionLot packLot = new StockProductionLot(result.getLot().record);
            this.handleLot(packLot);
            mView.expectedBarcodeScan();
        } else if (result.getSerialNumber() != null) {

            // No handler is registered here, so the finish signals from lot handling do nothing
            // for a serial-number barcode.
            StockProductionLot packlot = new StockProductionLot(result.getSerialNumber().record);
            this.handleLot(packlot);
            mView.expectedBarcodeScan();
        } else if (lotField != null) {

            // Text with no matching record only prompts for a lot on a line waiting for one; the
            // barcode is expected again only when a prompt opens.
            boolean isNewFlow = expirationDate != null ? needLotSerial(lotField, expirationDate) : needLotSerial(lotField);
            if (isNewFlow) {
                mView.expectedBarcodeScan();
            }
        } else if (serialNumberField != null) {

            boolean isNewFlow = needLotSerial(serialNumberField);

            if (isNewFlow) {
                mView.expectedBarcodeScan();
            }
        } else if (result.gs1Results.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }

}
