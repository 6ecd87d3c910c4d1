/*
 * Wraps a warehouse operation line record from the server and hides which model and field names
 * the connected server version uses. The static helpers ask the ErpService singleton for the
 * version on each call and return the matching model name, field name or field list, and the
 * instance getters read record values through those same names. getFields decides what is fetched:
 * a fixed list for v8 to v10, otherwise a list held by FieldsProvider, otherwise the default list,
 * trimmed below v19. Plain Java fields add client-side state, such as scanned quantity, group
 * flags and product display data, that is never read from or written to the record map.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.schema.UomFields;
import com.bririzo.merp.ui.warehouse.model.schema.UomModel;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockMoveState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses the raw Comparable type, so compareTo takes an Object and casts it; see compareTo for the
 * ordering.
 */
public class PackOperation  extends ErpRecord implements Comparable {
    public static final String FIELD_ORIGIN = "origin";
    public static final String FIELD_PICKING = "picking_id";
    public static final String FIELD_PRODUCT = "product_id";

    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_DONE_QTY = "qty_done";
    public static final String FIELD_RESERVED_QTY = "reserved_qty";
    public static final String FIELD_PRODUCT_UNIT_OF_MEASURE = "product_uom_id";
    public static final String FIELD_RESERVED_UOM_QTY = "reserved_uom_qty";
    public static final String FIELD_QTY_PRODUCT_UOM = "quantity_product_uom";
    public static final String FIELD_QUANTITY = "quantity";
    /**
     * Holds the same "lot_id" string as FIELD_LOT, so both names read the same record key.
     */
    private static final String FIELD_LOTS_USED_V11 = "lot_id";
    public static final String FIELD_PROCESSED_V11 = "processed_boolean";
    public static final String FIELD_PROCESSED_V8 = "processed";
    public static final String FIELD_PRODUCT_QTY = "product_qty";

    public static final String FIELD_MOVE_ID_V11 = "move_id";
    public static final String FIELD_DATE = "date";

    public static final String FIELD_STATE = "state";
    public static final String FIELD_REFERENCE = "reference";
    public static final String MODEL_V11 = "stock.move.line";
    public static final String FIELD_IP = "ip";
    public static final String FIELD_LENGTH = "length";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_REMAINING_QTY = "remaining_qty";
    /**
     * Fields that only v19 and later servers accept; getFields strips them from the default list
     * on older servers.
     */
    private static final List<String> FIELDS_V19 = Arrays.asList("outermost_result_package_id", "result_package_dest_name");

    public static final String FIELD_TRACKING = "tracking";
    public static final String FIELD_LOT = "lot_id";
    public static final String FIELD_LOT_NAME = "lot_name";
    public static final String FIELD_LOTS_USED = "pack_lot_ids";
    public static final String FIELD_PACKAGE_ID = "package_id";
    public static final String FIELD_RESULT_PACKAGE_ID = "result_package_id";
    public static final String FIELD_PACKAGE_LEVEL_ID = "package_level_id";
    public static final String FIELD_IN_ENTIRE_PACKAGE = "in_entire_package";
    public static final String FIELD_OWNER = "owner_id";
    public static final String FIELD_PRODUCT_UOM_QTY = "product_uom_qty";

    public static final String FIELD_WRITE_DATE = "write_date";
    public static final String FIELD_WRITE_BY_USER = "write_uid";

    /**
     * Same string as FIELD_PRODUCT_UNIT_OF_MEASURE, and FIELD_MOVE_ID_V10 likewise equals
     * FIELD_MOVE_ID_V11.
     */
    public static final String FIELD_PRODUCT_UOM = "product_uom_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_VENTOR_DEVICE_ID = "ventor_device_id";

    public static final String FIELD_VENTOR_USER_ID = "ventor_user_id";
    public static final String FIELD_IS_INVENTORY = "is_inventory";
    public static final String FIELD_IS_INITIAL_DEMAND_EDITABLE = "is_initial_demand_editable";
    public static final String FIELD_PACKAGING_UOM_ID = "packaging_uom_id";
    public static final String FIELD_CONTAINER_ID = "outermost_result_package_id";
    public static final String FIELD_RESULT_PACKAGE_DEST_NAME = "result_package_dest_name";


    private static final String MODEL = "stock.pack.operation";
    public static final String FIELD_LOCATION_PROCESSED = "location_processed";
    public static final String FIELD_PICKED = "picked";
    public static final String FIELD_EXPIRATION_DATE = "expiration_date";
    public static final String FIELD_MOVE_ID_V10 = "move_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_BATCH_ID = "batch_id";
    /**
     * Names of fields whose values are relations. Because it is a HashSet, entries that share a
     * string, such as lot_id, product_uom_id and move_id, are stored once.
     */
    public static final Set<String> RELATION_FIELDS = new HashSet<>(Arrays.asList(
            FIELD_PRODUCT, FIELD_PRODUCT_UNIT_OF_MEASURE, FIELD_PRODUCT_UOM, FIELD_LOT, FIELD_LOTS_USED_V11,
            FIELD_LOCATION, FIELD_DESTINATION, FIELD_PICKING, FIELD_WRITE_BY_USER, FIELD_OWNER, FIELD_MOVE_ID_V10,
            FIELD_MOVE_ID_V11, FIELD_PACKAGE_ID, FIELD_RESULT_PACKAGE_ID, FIELD_PACKAGE_LEVEL_ID, FIELD_COMPANY_ID,
            FIELD_BATCH_ID, FIELD_PACKAGING_UOM_ID, FIELD_CONTAINER_ID));

    /**
     * Fields from here on are held in memory only and are set by callers; none is filled from the
     * record by the code shown.
     */
    private float initialDemandOfMove;
    private float initialDoneQty;
    private float qtyProductOnHand;
    private float qtyScanned;
    private float availableQty;
    private String productName;
    /**
     * Lines grouped under this one. It starts empty, so getPackOperationIdsOdoo11 falls back to
     * this line's own id until a list is set.
     */
    private List<PackOperation> packOperationsOdoo11 = new ArrayList<>();
    private ErpIdPair backOrder;
    private Date scheduledDate;
    private ErpIdPair assignOwner;
    private ErpIdPair contact;
    private Date deadline;
    private ErpIdPair productPackaging;
    private StockPickingType stockPickingType;
    private Date lifeDate;
    private ProductVariant productVariant;
    private List<String> locations;
    /**
     * Assigned once in the static block, so its value reflects the server version known when the
     * class is first loaded.
     */
    public static final String FIELD_PROCESSED;

    private UnitOfMeasure mUnitOfMeasure;
    private UnitOfMeasure mProductUnitOfMeasure;
    private String productReference;
    private String productBarcode;
    private boolean isGroup;
    private float qtyOfTheGroup;

    static {
        // Runs at class initialisation. A later change of the connected server does not update
        // FIELD_PROCESSED, while getFieldProcessed checks the version again on every call.
        FIELD_PROCESSED = ErpService.getInstance().isV9Warehouse() ?
                FIELD_PROCESSED_V11 : FIELD_PROCESSED_V8;
    }

    public PackOperation() {
    }
    public PackOperation(ErpRecord record) {
        super(record);
    }

    public float getQtyScanned() {
        return qtyScanned;
    }

    public void setQtyScanned(float qtyScanned) {
        this.qtyScanned = qtyScanned;
    }

    public ErpIdPair getProductPackaging() {
        return productPackaging;
    }

    public void setProductPackaging(ErpIdPair productPackaging) {
        this.productPackaging = productPackaging;
    }

    public StockPickingType getStockPickingType() {
        return stockPickingType;
    }

    public void setStockPickingType(StockPickingType stockPickingType) {
        this.stockPickingType = stockPickingType;
    }

    public void setLifeDate(Date lifeDate) {
        this.lifeDate = lifeDate;
    }

    public Date getLifeDate() {
        return lifeDate;
    }

    public ProductVariant getProductVariant() {
        return productVariant;
    }

    public void setProductVariant(ProductVariant productVariant) {
        this.productVariant = productVariant;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    /**
     * From v11 on the lines live in stock.move.line; older servers use stock.pack.operation.
     */
    public static String getModel() {
        if (ErpService.getInstance().isV11AndHigher()) {
            return MODEL_V11;
        }
        return MODEL;
    }

    /**
     * Only on exactly v11 does the package lookup use in_entire_package; every other version,
     * older or newer, uses package_level_id.
     */
    public static String getFieldPackage() {
        if (ErpService.getInstance().isV11Only()) {
            return FIELD_IN_ENTIRE_PACKAGE;
        }
        return FIELD_PACKAGE_LEVEL_ID;
    }

    public static String getFieldProcessed() {
        if (ErpService.getInstance().isV9Warehouse()) {
            return FIELD_PROCESSED_V11;
        }
        return FIELD_PROCESSED_V8;
    }

    /**
     * v16 and later name the reserved quantity reserved_qty; earlier servers use product_qty.
     */
    public static String getFieldQty() {
        if (ErpService.getInstance().isV16AndHigher()) {
            return FIELD_RESERVED_QTY;
        }
        return FIELD_PRODUCT_QTY;
    }

    /**
     * Delegates to UomFields so the unit-of-measure field name for move lines is decided in one
     * place.
     */
    public static String getProductUomField() {
        return UomFields.of(UomModel.STOCK_MOVE_LINE);
    }

    /**
     * Broadest field list for v11 and later. getFields returns it whole on v19 and later and
     * without FIELDS_V19 below that; FIELD_PROCESSED inside it carries the value fixed at class
     * load.
     */
    public static String[] getDefaultFields() {
        return new String[]{KEY_ID, ErpRecord.FIELD_NAME, FIELD_PRODUCT, FIELD_LOCATION, FIELD_DESTINATION,
                FIELD_PRODUCT_QTY, getProductUomField(), FIELD_DONE_QTY, FIELD_PRODUCT_UOM_QTY,
                FIELD_PICKING, FIELD_WRITE_BY_USER, FIELD_OWNER,
                FIELD_PROCESSED, FIELD_LOT, FIELD_LOTS_USED_V11, FIELD_LOT_NAME,
                FIELD_MOVE_ID_V10, FIELD_MOVE_ID_V11, FIELD_PACKAGE_ID,
                FIELD_RESULT_PACKAGE_ID, FIELD_TRACKING, FIELD_ORIGIN,
                FIELD_IN_ENTIRE_PACKAGE, FIELD_PACKAGE_LEVEL_ID, FIELD_REFERENCE,
                FIELD_DATE, FIELD_STATE, FIELD_COMPANY_ID, FIELD_IS_INVENTORY, FIELD_RESERVED_UOM_QTY,
                FIELD_RESERVED_QTY, FIELD_QUANTITY, FIELD_QTY_PRODUCT_UOM, FIELD_PICKED, FIELD_EXPIRATION_DATE,
                FIELD_BATCH_ID, FIELD_PACKAGING_UOM_ID, FIELD_VENTOR_USER_ID,
                FIELD_VENTOR_DEVICE_ID, FIELD_CONTAINER_ID, FIELD_RESULT_PACKAGE_DEST_NAME};
    }

    /**
     * Returned by getFields for v8, v9 and v10; unlike the default list it asks for remaining_qty
     * and pack_lot_ids.
     */
    public static String[] getV10Fields () {
        return new String[]{KEY_ID, ErpRecord.FIELD_NAME, FIELD_PRODUCT, FIELD_LOCATION, FIELD_DESTINATION,
                FIELD_PRODUCT_QTY, getProductUomField(), FIELD_DONE_QTY, FIELD_REMAINING_QTY,
                FIELD_PICKING, FIELD_PROCESSED, FIELD_WRITE_BY_USER, FIELD_OWNER,
                FIELD_LOT, FIELD_LOTS_USED, FIELD_PACKAGE_ID,
                FIELD_RESULT_PACKAGE_ID, FIELD_TRACKING, FIELD_PROCESSED_V8};
    }

    /**
     * Narrower list for the lighter fetch; getFieldsWO combines it with getFields through
     * getIntersectionFields.
     */
    public static String[] getDefaultFieldsWO () {
        return new String[]{KEY_ID, FIELD_LOT, FIELD_LOT_NAME, FIELD_PICKING, FIELD_IN_ENTIRE_PACKAGE,
                FIELD_PACKAGE_LEVEL_ID, FIELD_PRODUCT, FIELD_DONE_QTY,
                FIELD_RESERVED_QTY, FIELD_PRODUCT_QTY, FIELD_PROCESSED_V11, FIELD_PROCESSED_V8,
                FIELD_TRACKING, FIELD_MOVE_ID_V10, FIELD_MOVE_ID_V11,
                FIELD_PACKAGE_ID, FIELD_ORIGIN, FIELD_RESULT_PACKAGE_ID,
                FIELD_LOCATION, FIELD_DESTINATION, getProductUomField(), FIELD_RESERVED_UOM_QTY,
                FIELD_PRODUCT_UOM_QTY, FIELD_QUANTITY, FIELD_QTY_PRODUCT_UOM, FIELD_PICKED, FIELD_OWNER,
                FIELD_EXPIRATION_DATE, FIELD_BATCH_ID, FIELD_PACKAGING_UOM_ID,
                FIELD_VENTOR_USER_ID, FIELD_VENTOR_DEVICE_ID, FIELD_CONTAINER_ID,
                FIELD_RESULT_PACKAGE_DEST_NAME};
    }

    /**
     * Both constants hold "move_id", so the returned name is the same on every version; only the
     * constant chosen differs.
     */
    public static String getFieldMoveId() {
        if (ErpService.getInstance().isV11AndHigher()) {
            return FIELD_MOVE_ID_V11;
        }

        return FIELD_MOVE_ID_V10;
    }

    public ErpIdPair getMoveId() {
        return getErpIdPair(getFieldMoveId());
    }

    /**
     * The order of checks matters: v8 to v10 return their fixed list before FieldsProvider is
     * asked, so a cached list never applies to them. For later versions a list cached for the
     * current model wins over the built-in ones.
     */
    public static String[] getFields () {
        if (ErpService.getInstance().isV10() || ErpService.getInstance().isV9() ||
                ErpService.getInstance().isV8()) {
            return getV10Fields();
        }

        if (FieldsProvider.getInstance().isContains(PackOperation.getModel())) {
            return FieldsProvider.getInstance().getFields(PackOperation.getModel());
        }

        if (ErpService.getInstance().isV19andHigher()) {
            return getDefaultFields();
        }

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and removeAll
        // on it would throw when it matches. Example: on v18 with nothing cached, the result lacks
        // outermost_result_package_id and result_package_dest_name.
        List<String> fullFieldList = new ArrayList<>(Arrays.asList(getDefaultFields()));
        fullFieldList.removeAll(FIELDS_V19);

        return fullFieldList.toArray(new String[0]);
    }

    public static String[] getFieldsWO () {
        return getIntersectionFields(getDefaultFieldsWO(), PackOperation.getFields());
    }

    /**
     * Both conditions are needed: the server must be v19 or later and FieldsProvider must report
     * the container field for the current model.
     */
    public static boolean isContainerSupported() {
        return ErpService.getInstance().isV19andHigher() &&
                FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), FIELD_CONTAINER_ID);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public String getTracking () {
        return getTrackingValue(FIELD_TRACKING);
    }

    /**
     * The null check comes first so a line without tracking gives false instead of throwing; the
     * expected values are "lot" and "serial".
     */
    public boolean isLotTracking() {
        return getTracking() != null && getTracking().equals("lot");
    }

    public boolean isSerialTracking() {
        return getTracking() != null && getTracking().equals("serial");
    }
    public boolean isTracking() {
        return isSerialTracking() || isLotTracking();
    }

    public void setTracking(String trackingValue) {
        put(FIELD_TRACKING, trackingValue);
    }

    public ErpIdPair getLot () {
        return getErpIdPair(FIELD_LOT);
    }

    /**
     * Prefers the display value of the lot relation and falls back to the free-text lot_name field
     * when there is no lot or it has no value.
     */
    public String getLotName () {
        if(getLot() != null && getLot().getValue() != null)
            return getLot().getValue();

        return getStringValue(FIELD_LOT_NAME);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getPicking() {
        return getErpIdPair(FIELD_PICKING);
    }

    public ErpIdPair getOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    /**
     * Reads the unit of measure through the alias names UomFields gives for the move-line model,
     * so records that store it under any of these names still resolve.
     */
    public ErpIdPair getProductUOM() {
        return getErpIdPairAny(UomFields.aliasesOf(UomModel.STOCK_MOVE_LINE));
    }

    public ErpIdPair getPackagingUomId() {
        return getErpIdPair(FIELD_PACKAGING_UOM_ID);
    }

    /**
     * isV17 is tested before isV16AndHigher because the second test also covers v17. Below v16, a
     * stored product_uom_qty wins, even when it is zero; product_qty is read only when that field
     * is absent.
     */
    public float getProductQTY() {
        if (ErpService.getInstance().isV17()) {
            return getFloatValue(FIELD_QUANTITY);
        }
        if (ErpService.getInstance().isV16AndHigher()) {
            return getFloatValue(FIELD_RESERVED_UOM_QTY);
        }
        // The null default tells a missing field apart from a stored zero.
        Float productUomQty = getFloatValue(FIELD_PRODUCT_UOM_QTY, null);
        if (productUomQty != null) {
            return productUomQty;
        }
        return getFloatValue(FIELD_PRODUCT_QTY);
    }

    /**
     * Same version split as getProductQTY, but v17 reads quantity_product_uom. Below v16, a
     * product_uom_qty that is not above zero defers to getProductQTY, which still returns a stored
     * zero and reaches product_qty only when product_uom_qty is absent.
     */
    public float getProductUomQTY() {
        if (ErpService.getInstance().isV17()) {
            return getFloatValue(FIELD_QTY_PRODUCT_UOM);
        }
        if (ErpService.getInstance().isV16AndHigher()) {
            return getFloatValue(FIELD_RESERVED_UOM_QTY);
        }
        if (getFloatValue(FIELD_PRODUCT_UOM_QTY) > 0) {
            return getFloatValue(FIELD_PRODUCT_UOM_QTY);
        }
        return getProductQTY();
    }

    public static String getLotsField() {
        if (ErpService.getInstance().isV11AndHigher()) {
            return FIELD_LOTS_USED_V11;
        }

        return FIELD_LOTS_USED;
    }

    /**
     * Returns the stored value without regard to the picked flag; getDoneQty is the picked-aware
     * variant.
     */
    public float getDoneQTY() {
        return getFloatValue(getFieldDoneQty());
    }

    /**
     * On v17 servers without qty_done, quantity counts as done only once the line is picked.
     * Example: quantity 5 and picked false gives 0; after picking it gives 5. Every other case
     * reads the field from getFieldDoneQty directly.
     */
    public float getDoneQty() {
        if (ErpService.getInstance().isV17() &&
                !FieldsProvider.getInstance().isContainsField(getModel(), FIELD_DONE_QTY)) {
            if (isPicked()) {
                return getFloatValue(getFieldDoneQty());
            } else {
                return 0;
            }
        } else {
            return getFloatValue(getFieldDoneQty());
        }
    }

    public ErpIdPair getSourcePackage() {
        return getErpIdPair(FIELD_PACKAGE_ID);
    }

    public ErpIdPair getDestinationPackage() {
        return getErpIdPair(FIELD_RESULT_PACKAGE_ID);
    }

    /**
     * A line that drops its goods into a destination package.
     */
    public boolean isDropPackage() {
        return getDestinationPackage() != null;
    }

    /**
     * On v19 and later it keeps the package id but shows result_package_dest_name as the label. If
     * either the package or that name is missing, the plain relation pair is returned unchanged.
     */
    public ErpIdPair getDestinationPackageToDisplay() {
        ErpIdPair destinationPackage = getDestinationPackage();

        if (ErpService.getInstance().isV19andHigher()) {
            String destPackageName =  getStringValue(FIELD_RESULT_PACKAGE_DEST_NAME);
            if (destinationPackage == null || ValueHelper.isEmpty(destPackageName)) {
                return destinationPackage;
            }

            return new ErpIdPair(destinationPackage.getKey(), destPackageName);
        }

        return destinationPackage;
    }

    public void setSourcePackage(ErpIdPair pack) {
        put(FIELD_PACKAGE_ID, pack);
    }

    public void setDestinationPackage(ErpIdPair pack) {
        put(FIELD_RESULT_PACKAGE_ID, pack);
    }

    public String getOrigin() { return getStringValue(FIELD_ORIGIN); }

    /**
     * Returns the ids of the grouped lines when there are any, otherwise this line's own id, and
     * an empty array when this line has no id either. Example: two grouped lines with ids 7 and 9
     * give {7, 9}.
     */
    public long[] getPackOperationIdsOdoo11() {
        long[] packOperationIds = new long[0];
        if(packOperationsOdoo11.size() > 0) {
            packOperationIds = new long[packOperationsOdoo11.size()];
            for (int i=0; i<packOperationsOdoo11.size(); i++) {
                packOperationIds[i] = packOperationsOdoo11.get(i).getId().longValue();
            }
        }
        else if(getId() != null) {
            packOperationIds = new long[]{getId().longValue()};
        }
        return packOperationIds;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in
     * getPackOperationIdsOdoo11.
     */
    public void setPackOperationOdoo11(List<PackOperation> packOperationsOdoo11) {
        this.packOperationsOdoo11 = packOperationsOdoo11;
    }

    public List<PackOperation> getPackOperationsOdoo11() {
        return packOperationsOdoo11;
    }

    public float getRemainingQTY() {
        return getFloatValue(FIELD_REMAINING_QTY);
    }

    public ErpIdPair getUnitOfMeasure() {
        return getProductUOM();
    }

    /**
     * v17 needs both a done quantity at least equal to getProductQTY and the picked flag. v9-style
     * warehouses compare quantities only, so 3 planned and 3 done is processed. Other servers read
     * the stored boolean named by getFieldProcessed.
     */
    public boolean isProcessed() {
        if (ErpService.getInstance().isV17()) {
            return ((getDoneQTY() >= getProductQTY()) && isPicked());
        } else {
            if (ErpService.getInstance().isV9Warehouse()) {
                return !(getProductQTY() > getDoneQTY());
            }
            return getBooleanValue(getFieldProcessed());
        }
    }

    public List<ErpId> getLotsOdoo9() {
        return getToManyData(FIELD_LOTS_USED);
    }

    /**
     * Names the field that getProductQTY reads first for each version: quantity on v17,
     * reserved_uom_qty on other v16+ servers, product_uom_qty from v11, and product_qty before
     * that.
     */
    public static String getReservedQtyField() {
        if (ErpService.getInstance().isV17()) {
            return FIELD_QUANTITY;
        }

        if (ErpService.getInstance().isV16AndHigher()) {
            return FIELD_RESERVED_UOM_QTY;
        } else {
            if (ErpService.getInstance().isV11AndHigher()) {
                return FIELD_PRODUCT_UOM_QTY;
            } else {
                return FIELD_PRODUCT_QTY;
            }
        }
    }

    /**
     * Planned minus done, using the version-aware getters. It turns negative when more is done
     * than planned, e.g. 10 planned and 12 done gives -2.
     */
    public float getDynamicQTY() {
        return getProductQTY() - getDoneQTY();
    }

    /**
     * In-memory unit object set by callers; getUnitOfMeasure instead returns the relation pair
     * read from the record.
     */
    public UnitOfMeasure getUoM() {
        return mUnitOfMeasure;
    }
    public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        mUnitOfMeasure = unitOfMeasure;
    }

    public UnitOfMeasure getProductUoM() {
        return mProductUnitOfMeasure;
    }
    public void setProductUnitOfMeasure(UnitOfMeasure productUnitOfMeasure) {
        mProductUnitOfMeasure = productUnitOfMeasure;
    }

    /**
     * Lets generic record-conversion code wrap a plain ErpRecord as a PackOperation.
     */
    public static ValueHelper.ErpRecordConverter<PackOperation> converter() {
        return PackOperation::new;
    }

    /**
     * Orders lines by the display name of their source location, using String ordering. Both lines
     * need a location with a non-null value, and the argument must be a PackOperation or the cast
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object object) {
        PackOperation pack = (PackOperation) object;
        return this.getLocation().getValue().compareTo(pack.getLocation().getValue());
    }

    public float getInitialDemandOfMove() {
        return initialDemandOfMove;
    }

    public void setInitialDemandOfMove(float initialDemandOfMove) {
        this.initialDemandOfMove = initialDemandOfMove;
    }

    public float getInitialDoneQty() {
        return initialDoneQty;
    }

    public void setInitialDoneQty(float initialDoneQty) {
        this.initialDoneQty = initialDoneQty;
    }

    public float getQtyProductOnHand() {
        return qtyProductOnHand;
    }

    public void setQtyProductOnHand(float qtyProductOnHand) {
        this.qtyProductOnHand = qtyProductOnHand;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public ErpIdPair getPackageLevel() {
        return getErpIdPair(getFieldPackage());
    }

    public float getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(float availableQty) {
        this.availableQty = availableQty;
    }

    public ErpIdPair getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(ErpIdPair backOrder) {
        this.backOrder = backOrder;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public ErpIdPair getAssignOwner() {
        return assignOwner;
    }

    public void setAssignOwner(ErpIdPair assignOwner) {
        this.assignOwner = assignOwner;
    }

    public ErpIdPair getContact() {
        return contact;
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public void setContact(ErpIdPair contact) {
        this.contact = contact;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    /**
     * Maps the raw state string onto the StockMoveState values.
     */
    public StockMoveState getStatus() {
        return StockMoveState.get(getStringValue(FIELD_STATE));
    }

    public String getReference() {
        return getStringValue(FIELD_REFERENCE);
    }

    public Date getDate() {
        return getDateValue(FIELD_DATE);
    }

    public Date getWriteDate() {
        return getDateValue(FIELD_WRITE_DATE);
    }

    public Date getExpirationDate() {
        return getDateValue(FIELD_EXPIRATION_DATE);
    }

    /**
     * Reads the ventor_device_id field.
     */
    public String getTeamModeDeviceId() {
        return getStringValue(FIELD_VENTOR_DEVICE_ID);
    }

    public boolean isPicked() {
        return getBooleanValue(FIELD_PICKED);
    }

    public ErpIdPair getBatchId() {
        return getErpIdPair(FIELD_BATCH_ID);
    }

    public ErpIdPair getContainerId() {
        return getErpIdPair(FIELD_CONTAINER_ID);
    }

    /**
     * v17 servers keep qty_done when FieldsProvider lists it for the current model and otherwise
     * use quantity; every other version uses qty_done.
     */
    public static String getFieldDoneQty() {
        if (ErpService.getInstance().isV17()) {
            if (FieldsProvider.getInstance().isContainsField(getModel(), FIELD_DONE_QTY)) {
                return FIELD_DONE_QTY;
            } else {
                return FIELD_QUANTITY;
            }

        }
        return FIELD_DONE_QTY;
    }

    /**
     * Client-side flag set through setGroup; it is not stored in the record.
     */
    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getProductReference() {
        return productReference;
    }

    public void setProductReference(String productReference) {
        this.productReference = productReference;
    }

    /**
     * Client-side quantity kept with the group flag; it is never derived from record fields here.
     */
    public float getQtyOfTheGroup() {
        return qtyOfTheGroup;
    }

    public void setQtyOfTheGroup(float qtyOfTheGroup) {
        this.qtyOfTheGroup = qtyOfTheGroup;
    }
}
