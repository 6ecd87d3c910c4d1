/*
 * Models a settings payload that Gson maps from JSON onto plain Java objects. Each top-level key,
 * such as batch_picking or quick_info, fills one nested settings object, and operation_types fills
 * a list of entries that each carry their own Settings block. Callers read the values through
 * getters. Setters let code build an instance by hand or replace parts of it. The one method with
 * logic is getSettingById, which walks the operation-type list and returns the Settings of the
 * first entry whose id equals the given ErpId.
 */
package com.bririzo.merp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

public class OperationTypeSetting {

    /**
     * Filled from the internal_transfers object. It stays null when the payload has no such key.
     * getInternalTransfersSettings and getInternalTransfers both return this same reference, so a
     * caller holding either sees later changes made through setInternalTransfers only if it reads
     * the getter again.
     */
    @SerializedName("internal_transfers")
    @Expose
    private InternalTransfers internalTransfers;
    /**
     * Filled from inventory_adjustments. It is null when that key is absent.
     * getInventoryAdjustmentsSettings and getInventoryAdjustments both return this one reference.
     */
    @SerializedName("inventory_adjustments")
    @Expose
    private InventoryAdjustments inventoryAdjustments;
    /**
     * The explicit null is the same as the default. The field stays null unless operation_types
     * appears in the payload, so getSettingById checks it through ValueHelper.isEmpty before
     * iterating. Any new code that loops over this list needs the same guard.
     */
    @SerializedName("operation_types")
    @Expose
    private List<OperationType> operationTypes = null;
    /**
     * Filled from package_management. Both getPackageManagementSettings and getPackageManagement
     * read this field, and setPackageManagement replaces it.
     */
    @SerializedName("package_management")
    @Expose
    private PackageManagement packageManagement;

    /**
     * Bound to the key create_po, while the field and its type are named for purchase orders.
     * Tracing a payload value to this object means searching for the key string, not the field
     * name. It is null when the key is absent, even though the flag inside PurchaseOrders is a
     * primitive.
     */
    @SerializedName("create_po")
    @Expose
    private PurchaseOrders purchaseOrders;

    /**
     * Bound to the key create_so, with the same naming split as create_po above. SalesOrders holds
     * one primitive flag, but this reference itself is null when the key is missing.
     */
    @SerializedName("create_so")
    @Expose
    private SalesOrders salesOrders;

    /**
     * Bound to order_recheck. It is null when absent. Once present, its single flag is a primitive
     * that cannot be null.
     */
    @SerializedName("order_recheck")
    @Expose
    private OrderRecheck orderRecheck;

    /**
     * Filled from putaway. getPutawaySettings and getPutaway both return this reference.
     */
    @SerializedName("putaway")
    @Expose
    private Putaway putaway;
    /**
     * Filled from quick_info. It is reachable through getQuickInfoSettings and getQuickInfo.
     */
    @SerializedName("quick_info")
    @Expose
    private QuickInfo quickInfo;
    /**
     * Filled from scrap_management. Its only setter is setScrapManagementSettings, whose name
     * differs from the pattern the other setters use.
     */
    @SerializedName("scrap_management")
    @Expose
    private ScrapManagement scrapManagement;
    /**
     * Filled from instant_inventory. getInstantInventorySettings, getInstantInventory and
     * setInstantInventory all work on this one field.
     */
    @SerializedName("instant_inventory")
    @Expose
    private InstantInventory instantInventory;
    /**
     * Filled from batch_picking. The declared type is BatchPicking, so only the keys declared on
     * that class are read here, even if the payload carries cluster-only keys under batch_picking.
     */
    @SerializedName("batch_picking")
    @Expose
    private BatchPicking batchPicking;

    /**
     * Declared as ClusterPicking, which extends BatchPicking. Gson therefore fills both the
     * inherited batch keys and the four cluster keys from the cluster_picking object.
     */
    @SerializedName("cluster_picking")
    @Expose
    private ClusterPicking clusterPicking;

    /**
     * Bound to the key wave_picking, but the field is called pickingWave. The getters and setter
     * follow the field name: getPickingWaveSettings, getPickingWave and setPickingWave.
     */
    @SerializedName("wave_picking")
    @Expose
    private WavePicking pickingWave;

    /**
     * Filled from rfid. It is exposed through getRfid and setRfid only.
     */
    @SerializedName("rfid")
    @Expose
    private RFID rfid;

    /**
     * A top-level flag bound to ventor_entire_package. Settings, BatchPicking and WavePicking each
     * declare their own field under the same key. Those are separate values on separate objects,
     * and this one is not copied into them.
     */
    @SerializedName("ventor_entire_package")
    @Expose
    private Boolean ventorEntirePackage;

    /**
     * Returns the same reference as getBatchPicking, so either getter reflects a value installed
     * with setBatchPicking.
     */
    public BatchPicking getBatchPickingSettings() {
        return batchPicking;
    }

    /**
     * Same field as getPickingWave. Both read the object parsed from wave_picking.
     */
    public WavePicking getPickingWaveSettings() {
        return pickingWave;
    }

    /**
     * Returns the ClusterPicking type itself, so callers get the four cluster-only flags plus the
     * inherited batch flags without a cast. getClusterPicking returns the same reference.
     */
    public ClusterPicking getClusterPickingSettings() {
        return clusterPicking;
    }

    /**
     * Same reference as getInstantInventory. It is null if instant_inventory was missing.
     */
    public InstantInventory getInstantInventorySettings() {
        return instantInventory;
    }

    /**
     * Same reference as getInternalTransfers. It is null if internal_transfers was missing.
     */
    public InternalTransfers getInternalTransfersSettings() {
        return internalTransfers;
    }

    /**
     * Null when the payload has no rfid key, so read its flags only after a null check.
     */
    public RFID getRfid() {
        return rfid;
    }

    /**
     * Replaces the whole RFID object. A caller that kept the old object keeps seeing the old
     * values.
     */
    public void setRfid(RFID rfid) {
        this.rfid = rfid;
    }

    /**
     * Same field as getInventoryAdjustments.
     */
    public InventoryAdjustments getInventoryAdjustmentsSettings() {
        return inventoryAdjustments;
    }

    /**
     * Same field as getPackageManagement.
     */
    public PackageManagement getPackageManagementSettings() {
        return packageManagement;
    }

    /**
     * Same field as getPutaway.
     */
    public Putaway getPutawaySettings() {
        return putaway;
    }

    /**
     * Same field as getQuickInfo.
     */
    public QuickInfo getQuickInfoSettings() {
        return quickInfo;
    }

    /**
     * Reads the field that setScrapManagementSettings writes. There is no second getter name for
     * this one.
     */
    public ScrapManagement getScrapManagementSettings() {
        return scrapManagement;
    }

    /**
     * Null if create_po was absent. Otherwise the object's isShowQtyDialogFirstPO reports false
     * when the inner key was missing.
     */
    public PurchaseOrders getPurchaseOrders() {
        return purchaseOrders;
    }

    /**
     * Null if create_so was absent. Otherwise isShowQtyDialogFirstSO reports false when the inner
     * key was missing.
     */
    public SalesOrders getSalesOrders() {
        return salesOrders;
    }

    /**
     * Null if order_recheck was absent. Otherwise isBlindRecheck returns a non-null Boolean.
     */
    public OrderRecheck getOrderRecheck() {
        return orderRecheck;
    }

    /**
     * Returns the stored list itself, not a copy. Adding, removing or reordering entries through
     * this reference changes what getSettingById searches and which duplicate it finds first.
     */
    public List<OperationType> getOperationTypes() {
        return operationTypes;
    }

    /**
     * Stores the caller's list reference as given. Later changes to that list by the caller also
     * show up here, and passing null makes getSettingById return null for every id.
     */
    public void setOperationTypes(List<OperationType> mOperationTypes) {
        operationTypes = mOperationTypes;
    }

    /**
     * Finds per-operation-type settings by id. For example, with entries whose ids are 3 and 7 and
     * an ErpId of value 7, the first entry fails the comparison and the second entry's Settings is
     * returned. With an ErpId of 9, or a null list, the result is null.
     */
    public OperationTypeSetting.Settings getSettingById(ErpId erpId) {
        // The local variable shadows the field of the same name. It is read once through the
        // getter, so the loop works on the list that getOperationTypes returns at that moment.
        List<OperationType> operationTypes = getOperationTypes();
        // Returns null without looping when the list is whatever ValueHelper.isEmpty treats as
        // empty, or when no id was passed in.
        if (!ValueHelper.isEmpty(operationTypes) && erpId != null) {
            // Scans in list order and stops at the first hit. If two entries share an id, only the
            // earlier one's settings can be returned.
            for (OperationType operationType : operationTypes) {
                // The Integer id is unboxed with intValue and then widened to long for the
                // comparison with erpId.longValue(). Every entry scanned before a match needs a
                // non-null id, because unboxing null throws a NullPointerException.
                if (operationType.getId().intValue() == erpId.longValue()) {
                    // Returns the entry's settings as stored, which is null if that entry had no
                    // settings key. A caller cannot tell that case apart from a missing id.
                    return operationType.getSettings();
                }
            }
        }
        // Reached when the list is empty or null, when erpId is null, or when no entry's id equals
        // erpId.
        return null;
    }

    /**
     * Same field as getInstantInventorySettings.
     */
    public InstantInventory getInstantInventory() {
        return instantInventory;
    }

    /**
     * Replaces the instant_inventory object that both getters return.
     */
    public void setInstantInventory(InstantInventory instantInventory) {
        this.instantInventory = instantInventory;
    }

    /**
     * Same field as getInternalTransfersSettings.
     */
    public InternalTransfers getInternalTransfers() {
        return internalTransfers;
    }

    /**
     * Replaces the object returned by both internal-transfer getters.
     */
    public void setInternalTransfers(InternalTransfers internalTransfers) {
        this.internalTransfers = internalTransfers;
    }

    /**
     * Same field as getQuickInfoSettings.
     */
    public QuickInfo getQuickInfo() {
        return quickInfo;
    }

    /**
     * Replaces the object returned by both quick-info getters.
     */
    public void setQuickInfo(QuickInfo quickInfo) {
        this.quickInfo = quickInfo;
    }


    /**
     * The only writer of scrapManagement. It pairs with getScrapManagementSettings, not with a
     * plain getScrapManagement.
     */
    public void setScrapManagementSettings(ScrapManagement scrapManagement) {
        this.scrapManagement = scrapManagement;
    }

    /**
     * Same field as getPutawaySettings.
     */
    public Putaway getPutaway() {
        return putaway;
    }

    /**
     * Replaces the object returned by both putaway getters.
     */
    public void setPutaway(Putaway putaway) {
        this.putaway = putaway;
    }

    /**
     * Same field as getPackageManagementSettings.
     */
    public PackageManagement getPackageManagement() {
        return packageManagement;
    }

    /**
     * Replaces the object returned by both package-management getters.
     */
    public void setPackageManagement(PackageManagement packageManagement) {
        this.packageManagement = packageManagement;
    }

    /**
     * Same field as getInventoryAdjustmentsSettings.
     */
    public InventoryAdjustments getInventoryAdjustments() {
        return inventoryAdjustments;
    }

    /**
     * Replaces the object returned by both inventory-adjustment getters.
     */
    public void setInventoryAdjustments(InventoryAdjustments inventoryAdjustments) {
        this.inventoryAdjustments = inventoryAdjustments;
    }

    /**
     * Same field as getBatchPickingSettings.
     */
    public BatchPicking getBatchPicking() {
        return batchPicking;
    }

    /**
     * Replaces the batch_picking object. It accepts a ClusterPicking too, since that class extends
     * BatchPicking.
     */
    public void setBatchPicking(BatchPicking batchPicking) {
        this.batchPicking = batchPicking;
    }

    /**
     * Same field as getPickingWaveSettings. It holds the value from the wave_picking key.
     */
    public WavePicking getPickingWave() {
        return pickingWave;
    }

    /**
     * Replaces the wave_picking object seen by both wave getters.
     */
    public void setPickingWave(WavePicking pickingWave) {
        this.pickingWave = pickingWave;
    }

    /**
     * Same field as getClusterPickingSettings.
     */
    public ClusterPicking getClusterPicking() {
        return clusterPicking;
    }

    /**
     * Replaces the cluster_picking object seen by both cluster getters.
     */
    public void setClusterPicking(ClusterPicking clusterPicking) {
        this.clusterPicking = clusterPicking;
    }

    /**
     * Writes the create_po object read by getPurchaseOrders.
     */
    public void setPurchaseOrders(PurchaseOrders purchaseOrders) {
        this.purchaseOrders = purchaseOrders;
    }

    /**
     * Writes the create_so object read by getSalesOrders.
     */
    public void setSalesOrders(SalesOrders salesOrders) {
        this.salesOrders = salesOrders;
    }

    /**
     * Writes the order_recheck object read by getOrderRecheck.
     */
    public void setOrderRecheck(OrderRecheck orderRecheck) {
        this.orderRecheck = orderRecheck;
    }

    /**
     * A non-static inner class, so building one in code needs an enclosing instance, written as
     * outer.new Settings(). Its keys overlap with BatchPicking and WavePicking, but the three
     * classes share no type. Values move between them field by field. Keys found here but not in
     * BatchPicking are check_shipping_information, hide_qty_to_receive,
     * scan_destination_location_once, open_details_screen_first, change_lots, default_batch_menu
     * and move_reserved_quantities.
     */
    public class Settings {

        /**
         * Like the other flags here, this is a Boolean wrapper that stays null when its key is
         * absent. Unboxing a null into a boolean throws, so callers should compare against
         * Boolean.TRUE or check for null first.
         */
        @SerializedName("apply_default_lots")
        @Expose
        private Boolean applyDefaultLots;
        @SerializedName("apply_quantity_automatically")
        @Expose
        private Boolean applyQuantityAutomatically;
        @SerializedName("autocomplete_the_item_quantity_field")
        @Expose
        private Boolean autocompleteTheItemQuantityField;
        @SerializedName("change_destination_location")
        @Expose
        private Boolean changeDestinationLocation;
        @SerializedName("change_source_location")
        @Expose
        private Boolean changeSourceLocation;
        /**
         * Bound to scan_source_location_once. This is a separate flag from confirm_source_location
         * and change_source_location.
         */
        @SerializedName("scan_source_location_once")
        @Expose
        private Boolean scanSourceLocationOnce;
        /**
         * Present in Settings and PackageManagement under the same key, but not in BatchPicking or
         * WavePicking.
         */
        @SerializedName("check_shipping_information")
        @Expose
        private Boolean checkShippingInformation;
        @SerializedName("confirm_destination_location")
        @Expose
        private Boolean confirmDestinationLocation;
        @SerializedName("confirm_product")
        @Expose
        private Boolean confirmProduct;
        @SerializedName("confirm_source_package")
        @Expose
        private Boolean confirmSourcePackage;

        /**
         * The per-operation-type copy of ventor_entire_package. It is independent of the top-level
         * flag and the picking-level flags with the same key.
         */
        @SerializedName("ventor_entire_package")
        @Expose
        private Boolean ventorEntirePackage;

        @SerializedName("confirm_source_location")
        @Expose
        private Boolean confirmSourceLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("show_next_product")
        @Expose
        private Boolean showNextProduct;
        @SerializedName("show_print_attachment_button")
        @Expose
        private Boolean showPrintAttachmentButton;
        @SerializedName("show_put_in_pack_button")
        @Expose
        private Boolean showPutInPackButton;
        /**
         * Found only in this class among the picking-style settings. BatchPicking and WavePicking
         * have no hide_qty_to_receive key.
         */
        @SerializedName("hide_qty_to_receive")
        @Expose
        private Boolean hideQtyToReceive;
        @SerializedName("transfer_more_items")
        @Expose
        private Boolean transferMoreItems;
        /**
         * A free-form String. Nothing here limits which values the payload may send, so any code
         * that switches on it must handle unknown values and null.
         */
        @SerializedName("behavior_on_backorder_creation")
        @Expose
        private String behaviorOnBackOrderCreation;
        /**
         * A String with the same rule as behavior_on_backorder_creation: the payload decides the
         * values, and null means the key was absent.
         */
        @SerializedName("behavior_on_split_operation")
        @Expose
        private String behaviorOnSplitOperation;
        @SerializedName("scan_destination_package")
        @Expose
        private Boolean scanDestinationPackage;
        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        /**
         * Paired with scan_source_location_once above. Neither flag affects the other at this
         * level.
         */
        @SerializedName("scan_destination_location_once")
        @Expose
        private Boolean scanDestinationLocationOnce;
        @SerializedName("open_details_screen_first")
        @Expose
        private Boolean openDetailsScreenFirst;
        @SerializedName("quality_check_per_product_line")
        @Expose
        private Boolean qualityCheckPerProductLine;
        @SerializedName("show_product_information")
        @Expose
        private Boolean showProductInformation;
        @SerializedName("show_only_lots_from_source_location")
        @Expose
        private Boolean showOnlyLotsFromSourceLocation;
        @SerializedName("change_lots")
        @Expose
        private Boolean changeLots;
        /**
         * A String, unlike most neighbors, and only Settings declares default_batch_menu. It is
         * null when the key is missing.
         */
        @SerializedName("default_batch_menu")
        @Expose
        private String defaultBatchMenu;

        /**
         * Bound to the key move_reserved_quantities, while the Java name and its accessors say
         * allowMoveUnavailableQuantity. Match on the key when tracing payload data.
         */
        @SerializedName("move_reserved_quantities")
        @Expose
        private Boolean allowMoveUnavailableQuantity;

        public Boolean getApplyDefaultLots() {
            return applyDefaultLots;
        }

        public void setApplyDefaultLots(Boolean applyDefaultLots) {
            this.applyDefaultLots = applyDefaultLots;
        }

        public Boolean getApplyQuantityAutomatically() {
            return applyQuantityAutomatically;
        }

        public void setApplyQuantityAutomatically(Boolean applyQuantityAutomatically) {
            this.applyQuantityAutomatically = applyQuantityAutomatically;
        }

        public Boolean getAutocompleteTheItemQuantityField() {
            return autocompleteTheItemQuantityField;
        }

        public void setAutocompleteTheItemQuantityField(Boolean autocompleteTheItemQuantityField) {
            this.autocompleteTheItemQuantityField = autocompleteTheItemQuantityField;
        }

        public Boolean getChangeDestinationLocation() {
            return changeDestinationLocation;
        }

        public void setChangeDestinationLocation(Boolean changeDestinationLocation) {
            this.changeDestinationLocation = changeDestinationLocation;
        }

        public Boolean getChangeSourceLocation() {
            return changeSourceLocation;
        }

        public void setChangeSourceLocation(Boolean changeSourceLocation) {
            this.changeSourceLocation = changeSourceLocation;
        }

        public Boolean getScanSourceLocationOnce() {
            return scanSourceLocationOnce;
        }

        public void setScanSourceLocationOnce(Boolean scanSourceLocationOnce) {
            this.scanSourceLocationOnce = scanSourceLocationOnce;
        }

        public Boolean getCheckShippingInformation() {
            return checkShippingInformation;
        }

        public void setCheckShippingInformation(Boolean checkShippingInformation) {
            this.checkShippingInformation = checkShippingInformation;
        }

        public Boolean getConfirmDestinationLocation() {
            return confirmDestinationLocation;
        }

        public void setConfirmDestinationLocation(Boolean confirmDestinationLocation) {
            this.confirmDestinationLocation = confirmDestinationLocation;
        }

        public Boolean getConfirmProduct() {
            return confirmProduct;
        }

        public void setConfirmProduct(Boolean confirmProduct) {
            this.confirmProduct = confirmProduct;
        }

        public Boolean getConfirmSourcePackage() {
            return confirmSourcePackage;
        }

        public void setConfirmSourcePackage(Boolean confirmSourcePackage) {
            this.confirmSourcePackage = confirmSourcePackage;
        }

        public Boolean getConfirmSourceLocation() {
            return confirmSourceLocation;
        }

        public void setConfirmSourceLocation(Boolean confirmSourceLocation) {
            this.confirmSourceLocation = confirmSourceLocation;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        /**
         * Reads the per-operation-type ventor_entire_package. Its setter sits further down, near
         * the end of the class.
         */
        public Boolean getVentorEntirePackage() {
            return ventorEntirePackage;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public Boolean getShowNextProduct() {
            return showNextProduct;
        }

        public void setShowNextProduct(Boolean showNextProduct) {
            this.showNextProduct = showNextProduct;
        }

        public Boolean getShowPrintAttachmentButton() {
            return showPrintAttachmentButton;
        }

        public void setShowPrintAttachmentButton(Boolean showPrintAttachmentButton) {
            this.showPrintAttachmentButton = showPrintAttachmentButton;
        }

        public Boolean getShowPutInPackButton() {
            return showPutInPackButton;
        }

        public Boolean getHideQtyToReceive() {
            return hideQtyToReceive;
        }

        public void setHideQtyToReceive(Boolean hideQtyToReceive) {
            this.hideQtyToReceive = hideQtyToReceive;
        }

        public void setShowPutInPackButton(Boolean showPutInPackButton) {
            this.showPutInPackButton = showPutInPackButton;
        }

        public Boolean getTransferMoreItems() {
            return transferMoreItems;
        }

        public void setTransferMoreItems(Boolean transferMoreItems) {
            this.transferMoreItems = transferMoreItems;
        }

        /**
         * Returns the raw String exactly as parsed, with no defaulting.
         */
        public String getBehaviorOnBackOrderCreation() {
            return behaviorOnBackOrderCreation;
        }

        public void setBehaviorOnBackOrderCreation(String behaviorOnBackOrderCreation) {
            this.behaviorOnBackOrderCreation = behaviorOnBackOrderCreation;
        }

        public String getBehaviorOnSplitOperation() {
            return behaviorOnSplitOperation;
        }

        public void setBehaviorOnSplitOperation(String behaviorOnSplitOperation) {
            this.behaviorOnSplitOperation = behaviorOnSplitOperation;
        }

        public Boolean getScanDestinationPackage() {
            return scanDestinationPackage;
        }

        public void setScanDestinationPackage(Boolean scanDestinationPackage) {
            this.scanDestinationPackage = scanDestinationPackage;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }

        public Boolean getScanDestinationLocationOnce() {
            return scanDestinationLocationOnce;
        }

        public void setScanDestinationLocationOnce(Boolean scanDestinationLocationOnce) {
            this.scanDestinationLocationOnce = scanDestinationLocationOnce;
        }

        public Boolean getOpenDetailsScreenFirst() {
            return openDetailsScreenFirst;
        }

        public void setOpenDetailsScreenFirst(Boolean openDetailsScreenFirst) {
            this.openDetailsScreenFirst = openDetailsScreenFirst;
        }

        public Boolean getQualityCheckPerProductLine() {
            return qualityCheckPerProductLine;
        }

        public void setQualityCheckPerProductLine(Boolean qualityCheckPerProductLine) {
            this.qualityCheckPerProductLine = qualityCheckPerProductLine;
        }

        /**
         * Reports the value parsed from move_reserved_quantities.
         */
        public Boolean getAllowMoveUnavailableQuantity() {
            return allowMoveUnavailableQuantity;
        }

        public void setAllowMoveUnavailableQuantity(Boolean allowMoveUnavailableQuantity) {
            this.allowMoveUnavailableQuantity = allowMoveUnavailableQuantity;
        }

        public Boolean getShowProductInformation() {
            return showProductInformation;
        }

        public void setShowProductInformation(Boolean showProductInformation) {
            this.showProductInformation = showProductInformation;
        }

        public Boolean getShowOnlyLotsFromSourceLocation() {
            return showOnlyLotsFromSourceLocation;
        }

        public void setShowOnlyLotsFromSourceLocation(Boolean showOnlyLotsFromSourceLocation) {
            this.showOnlyLotsFromSourceLocation = showOnlyLotsFromSourceLocation;
        }

        public Boolean getChangeLots() {
            return changeLots;
        }

        public void setChangeLots(Boolean changeLots) {
            this.changeLots = changeLots;
        }

        public void setVentorEntirePackage(Boolean ventorEntirePackage) {
            this.ventorEntirePackage = ventorEntirePackage;
        }

        /**
         * Null unless the payload sent default_batch_menu for this operation type.
         */
        public String getDefaultBatchMenu() {
            return defaultBatchMenu;
        }

        public void setDefaultBatchMenu(String defaultBatchMenu) {
            this.defaultBatchMenu = defaultBatchMenu;
        }
    }

    /**
     * A non-static inner class. Each element of the operation_types array becomes one instance,
     * and getSettingById matches its id and returns its settings.
     */
    public class OperationType {

        /**
         * An Integer that may be null if the key is absent. getSettingById unboxes it, so entries
         * searched before a match need an id.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * The nested settings object for this operation type. It is null if the entry has no
         * settings key, in which case getSettingById returns null for a matching id.
         */
        @SerializedName("settings")
        @Expose
        private Settings settings;

        /**
         * Declared as Boolean, so the payload value under wh_code must be something Gson reads as
         * a boolean for parsing to succeed.
         */
        @SerializedName("wh_code")
        @Expose
        private Boolean whCode;
        /**
         * Also declared as Boolean, under the key wh_name, with the same parsing constraint as
         * wh_code.
         */
        @SerializedName("wh_name")
        @Expose
        private Boolean whName;

        public Integer getId() {
            return id;
        }

        /**
         * Changing the id changes which ErpId getSettingById matches for this entry.
         */
        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Settings getSettings() {
            return settings;
        }

        /**
         * Replaces what getSettingById returns for this entry's id.
         */
        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        public Boolean getWhCode() {
            return whCode;
        }

        public void setWhCode(Boolean whCode) {
            this.whCode = whCode;
        }

        public Boolean getWhName() {
            return whName;
        }

        public void setWhName(Boolean whName) {
            this.whName = whName;
        }

    }

    /**
     * Static, so it needs no enclosing instance. Its flag is a primitive boolean: when
     * show_quantity_dialog_first_po is absent, it keeps the default of false and is never null.
     */
    public static class PurchaseOrders {

        @SerializedName("show_quantity_dialog_first_po")
        @Expose
        private boolean showQtyDialogFirstPO;

        /**
         * Returns a primitive, so callers can branch on it with no null check.
         */
        public boolean isShowQtyDialogFirstPO() {
            return showQtyDialogFirstPO;
        }

        public void setShowQtyDialogFirstPO(boolean showQtyDialogFirstPO) {
            this.showQtyDialogFirstPO = showQtyDialogFirstPO;
        }
    }

    /**
     * Mirrors PurchaseOrders under create_so, with a primitive flag that defaults to false.
     */
    public static class SalesOrders {

        @SerializedName("show_quantity_dialog_first_so")
        @Expose
        private boolean showQtyDialogFirstSO;

        /**
         * Returns a primitive, false unless the payload set it.
         */
        public boolean isShowQtyDialogFirstSO() {
            return showQtyDialogFirstSO;
        }

        public void setShowQtyDialogFirstSO(boolean showQtyDialogFirstSO) {
            this.showQtyDialogFirstSO = showQtyDialogFirstSO;
        }
    }

    /**
     * Static holder for order_recheck with one primitive flag.
     */
    public static class OrderRecheck {

        @SerializedName("blind_recheck")
        @Expose
        private boolean blindRecheck;

        /**
         * The return type is Boolean, but the value is boxed from a primitive field. It is never
         * null and defaults to false.
         */
        public Boolean isBlindRecheck() {
            return blindRecheck;
        }

        /**
         * Takes a primitive, so this field cannot be set to null.
         */
        public void setBlindRecheck(boolean blindRecheck) {
            this.blindRecheck = blindRecheck;
        }
    }

    /**
     * Static, and the superclass of ClusterPicking. Compared with Settings, it adds
     * validate_picking_batch, group_lines and use_settings_from_ot. It lacks
     * check_shipping_information, hide_qty_to_receive, scan_destination_location_once,
     * open_details_screen_first, change_lots, default_batch_menu and move_reserved_quantities. All
     * flags are Boolean wrappers that are null when absent.
     */
    public static class BatchPicking {

        @SerializedName("apply_default_lots")
        @Expose
        private Boolean applyDefaultLots;
        @SerializedName("apply_quantity_automatically")
        @Expose
        private Boolean applyQuantityAutomatically;
        @SerializedName("autocomplete_the_item_quantity_field")
        @Expose
        private Boolean autocompleteTheItemQuantityField;
        @SerializedName("change_destination_location")
        @Expose
        private Boolean changeDestinationLocation;
        @SerializedName("change_source_location")
        @Expose
        private Boolean changeSourceLocation;
        @SerializedName("scan_source_location_once")
        @Expose
        private Boolean scanSourceLocationOnce;
        @SerializedName("confirm_destination_location")
        @Expose
        private Boolean confirmDestinationLocation;
        @SerializedName("confirm_product")
        @Expose
        private Boolean confirmProduct;
        @SerializedName("confirm_source_location")
        @Expose
        private Boolean confirmSourceLocation;
        @SerializedName("confirm_source_package")
        @Expose
        private Boolean confirmSourcePackage;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("show_next_product")
        @Expose
        private Boolean showNextProduct;
        @SerializedName("show_print_attachment_button")
        @Expose
        private Boolean showPrintAttachmentButton;
        @SerializedName("show_put_in_pack_button")
        @Expose
        private Boolean showPutInPackButton;
        @SerializedName("transfer_more_items")
        @Expose
        private Boolean transferMoreItems;
        @SerializedName("behavior_on_backorder_creation")
        @Expose
        private String behaviorOnBackOrderCreation;
        @SerializedName("behavior_on_split_operation")
        @Expose
        private String behaviorOnSplitOperation;
        /**
         * Present in BatchPicking and WavePicking but not in the per-operation-type Settings.
         */
        @SerializedName("validate_picking_batch")
        @Expose
        private Boolean validatePickingBatch;
        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        @SerializedName("quality_check_per_product_line")
        @Expose
        private Boolean qualityCheckPerProductLine;
        @SerializedName("show_product_information")
        @Expose
        private Boolean showProductInformation;
        @SerializedName("show_only_lots_from_source_location")
        @Expose
        private Boolean showOnlyLotsFromSourceLocation;
        /**
         * Bound to group_lines. PackageManagement also has a group_lines key, but that is a
         * separate field on a separate object.
         */
        @SerializedName("group_lines")
        @Expose
        private Boolean groupLines;

        @SerializedName("ventor_entire_package")
        @Expose
        private Boolean ventorEntirePackage;


        /**
         * Bound to the key use_settings_from_ot. It is read and written through
         * getUseSettingsFromOperationType and setUseSettingsFromOperationType.
         */
        @SerializedName("use_settings_from_ot")
        @Expose
        private Boolean useSettingsFromOperationType;

        public Boolean getApplyDefaultLots() {
            return applyDefaultLots;
        }

        public Boolean getApplyQuantityAutomatically() {
            return applyQuantityAutomatically;
        }

        public Boolean getAutocompleteTheItemQuantityField() {
            return autocompleteTheItemQuantityField;
        }

        public String getBehaviorOnBackOrderCreation() {
            return behaviorOnBackOrderCreation;
        }

        public String getBehaviorOnSplitOperation() {
            return behaviorOnSplitOperation;
        }

        public Boolean getChangeDestinationLocation() {
            return changeDestinationLocation;
        }

        public Boolean getChangeSourceLocation() {
            return changeSourceLocation;
        }

        public Boolean getScanSourceLocationOnce() {
            return scanSourceLocationOnce;
        }

        public Boolean getConfirmDestinationLocation() {
            return confirmDestinationLocation;
        }

        public Boolean getConfirmProduct() {
            return confirmProduct;
        }

        public Boolean getConfirmSourceLocation() {
            return confirmSourceLocation;
        }

        public Boolean getConfirmSourcePackage() {
            return confirmSourcePackage;
        }

        public Boolean getShowNextProduct() {
            return showNextProduct;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        /**
         * The getter appears before its field's declaration. Java allows this, and Gson reads
         * declared fields regardless of where they appear in the class.
         */
        public Boolean getScanDestinationPackage() {
            return scanDestinationPackage;
        }

        /**
         * Bound to scan_destination_package. It is declared after its getter, and ClusterPicking
         * inherits it like the other fields.
         */
        @SerializedName("scan_destination_package")
        @Expose
        private Boolean scanDestinationPackage;

        public Boolean getShowPrintAttachmentButton() {
            return showPrintAttachmentButton;
        }

        public Boolean getShowPutInPackButton() {
            return showPutInPackButton;
        }

        public Boolean getTransferMoreItems() {
            return transferMoreItems;
        }

        public Boolean getValidatePickingBatch() {
            return validatePickingBatch;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public Boolean getQualityCheckPerProductLine() {
            return qualityCheckPerProductLine;
        }

        public Boolean getShowProductInformation() {
            return showProductInformation;
        }

        public Boolean getShowOnlyLotsFromSourceLocation() {
            return showOnlyLotsFromSourceLocation;
        }

        public Boolean getGroupLines() {
            return groupLines;
        }

        public void setApplyDefaultLots(Boolean applyDefaultLots) {
            this.applyDefaultLots = applyDefaultLots;
        }

        public void setApplyQuantityAutomatically(Boolean applyQuantityAutomatically) {
            this.applyQuantityAutomatically = applyQuantityAutomatically;
        }

        public void setAutocompleteTheItemQuantityField(Boolean autocompleteTheItemQuantityField) {
            this.autocompleteTheItemQuantityField = autocompleteTheItemQuantityField;
        }

        public void setBehaviorOnBackOrderCreation(String behaviorOnBackOrderCreation) {
            this.behaviorOnBackOrderCreation = behaviorOnBackOrderCreation;
        }

        public void setBehaviorOnSplitOperation(String behaviorOnSplitOperation) {
            this.behaviorOnSplitOperation = behaviorOnSplitOperation;
        }

        public void setChangeDestinationLocation(Boolean changeDestinationLocation) {
            this.changeDestinationLocation = changeDestinationLocation;
        }

        public void setChangeSourceLocation(Boolean changeSourceLocation) {
            this.changeSourceLocation = changeSourceLocation;
        }

        public void setScanSourceLocationOnce(Boolean scanSourceLocationOnce) {
            this.scanSourceLocationOnce = scanSourceLocationOnce;
        }

        public void setConfirmDestinationLocation(Boolean confirmDestinationLocation) {
            this.confirmDestinationLocation = confirmDestinationLocation;
        }

        public void setConfirmProduct(Boolean confirmProduct) {
            this.confirmProduct = confirmProduct;
        }

        public void setConfirmSourceLocation(Boolean confirmSourceLocation) {
            this.confirmSourceLocation = confirmSourceLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setScanDestinationPackage(Boolean scanDestinationPackage) {
            this.scanDestinationPackage = scanDestinationPackage;
        }

        public void setShowPrintAttachmentButton(Boolean showPrintAttachmentButton) {
            this.showPrintAttachmentButton = showPrintAttachmentButton;
        }

        public void setShowPutInPackButton(Boolean showPutInPackButton) {
            this.showPutInPackButton = showPutInPackButton;
        }

        public void setTransferMoreItems(Boolean transferMoreItems) {
            this.transferMoreItems = transferMoreItems;
        }

        public void setValidatePickingBatch(Boolean validatePickingBatch) {
            this.validatePickingBatch = validatePickingBatch;
        }

        public void setConfirmSourcePackage(Boolean confirmSourcePackage) {
            this.confirmSourcePackage = confirmSourcePackage;
        }

        public void setShowNextProduct(Boolean showNextProduct) {
            this.showNextProduct = showNextProduct;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }

        public void setQualityCheckPerProductLine(Boolean qualityCheckPerProductLine) {
            this.qualityCheckPerProductLine = qualityCheckPerProductLine;
        }

        public void setShowProductInformation(Boolean showProductInformation) {
            this.showProductInformation = showProductInformation;
        }

        public void setShowOnlyLotsFromSourceLocation(Boolean showOnlyLotsFromSourceLocation) {
            this.showOnlyLotsFromSourceLocation = showOnlyLotsFromSourceLocation;
        }

        /**
         * Whatever the parameter name, the value goes into groupLines, which is the group_lines
         * key read by getGroupLines.
         */
        public void setGroupLines(Boolean useSeparateContainerFoPick) {
            this.groupLines = useSeparateContainerFoPick;
        }

        public Boolean getVentorEntirePackage() {
            return ventorEntirePackage;
        }

        public void setVentorEntirePackage(Boolean ventorEntirePackage) {
            this.ventorEntirePackage = ventorEntirePackage;
        }

        /**
         * Returns the use_settings_from_ot value. It is null when the key was not sent.
         */
        public Boolean getUseSettingsFromOperationType() {
            return useSettingsFromOperationType;
        }

        public void setUseSettingsFromOperationType(Boolean useSettingsFromOperationType) {
            this.useSettingsFromOperationType = useSettingsFromOperationType;
        }
    }

    /**
     * Gson's reflective mapping includes superclass fields, so one cluster_picking object fills
     * every BatchPicking key plus these four. A key declared here must not repeat one from
     * BatchPicking, because Gson rejects a class that declares multiple JSON fields with the same
     * name. An instance can be passed wherever BatchPicking is expected.
     */
    public static class ClusterPicking extends BatchPicking {

        /**
         * Only ClusterPicking declares add_boxes_before_cluster. BatchPicking and WavePicking have
         * no such key.
         */
        @SerializedName("add_boxes_before_cluster")
        @Expose
        private Boolean addBoxesBeforeCluster;
        /**
         * Bound to multiple_boxes_for_one_transfer. It is null when absent, like the inherited
         * flags.
         */
        @SerializedName("multiple_boxes_for_one_transfer")
        @Expose
        private Boolean multipleBoxesForOneTransfer;

        /**
         * A cluster-specific key. It is separate from the inherited show_next_product flag.
         */
        @SerializedName("suggest_next_product_cluster_picking")
        @Expose
        private Boolean suggestNextProductClusterPicking;

        /**
         * Bound to use_reusable_packages and declared only on this subclass.
         */
        @SerializedName("use_reusable_packages")
        @Expose
        private Boolean useReusablePackages;

        public Boolean getAddBoxesBeforeCluster() {
            return addBoxesBeforeCluster;
        }

        public void setAddBoxesBeforeCluster(Boolean addBoxesBeforeCluster) {
            this.addBoxesBeforeCluster = addBoxesBeforeCluster;
        }

        public Boolean getMultipleBoxesForOneTransfer() {
            return multipleBoxesForOneTransfer;
        }

        public void setMultipleBoxesForOneTransfer(Boolean multipleBoxesForOneTransfer) {
            this.multipleBoxesForOneTransfer = multipleBoxesForOneTransfer;
        }

        public Boolean getSuggestNextProductClusterPicking() {
            return suggestNextProductClusterPicking;
        }

        public void setSuggestNextProductClusterPicking(Boolean suggestNextProductClusterPicking) {
            this.suggestNextProductClusterPicking = suggestNextProductClusterPicking;
        }

        public Boolean getUseReusablePackages() {
            return useReusablePackages;
        }

        public void setUseReusablePackages(Boolean useReusablePackages) {
            this.useReusablePackages = useReusablePackages;
        }
    }

    /**
     * Carries the same key set as BatchPicking but does not extend it. Code typed to BatchPicking
     * cannot accept a WavePicking, and adding a key to one class leaves the other unchanged.
     */
    public static class WavePicking {

        @SerializedName("apply_default_lots")
        @Expose
        private Boolean applyDefaultLots;
        @SerializedName("apply_quantity_automatically")
        @Expose
        private Boolean applyQuantityAutomatically;
        @SerializedName("autocomplete_the_item_quantity_field")
        @Expose
        private Boolean autocompleteTheItemQuantityField;
        @SerializedName("change_destination_location")
        @Expose
        private Boolean changeDestinationLocation;
        @SerializedName("change_source_location")
        @Expose
        private Boolean changeSourceLocation;
        @SerializedName("scan_source_location_once")
        @Expose
        private Boolean scanSourceLocationOnce;
        @SerializedName("confirm_destination_location")
        @Expose
        private Boolean confirmDestinationLocation;
        @SerializedName("confirm_product")
        @Expose
        private Boolean confirmProduct;
        @SerializedName("confirm_source_location")
        @Expose
        private Boolean confirmSourceLocation;
        @SerializedName("confirm_source_package")
        @Expose
        private Boolean confirmSourcePackage;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("show_next_product")
        @Expose
        private Boolean showNextProduct;
        @SerializedName("show_print_attachment_button")
        @Expose
        private Boolean showPrintAttachmentButton;
        @SerializedName("show_put_in_pack_button")
        @Expose
        private Boolean showPutInPackButton;
        @SerializedName("transfer_more_items")
        @Expose
        private Boolean transferMoreItems;
        @SerializedName("behavior_on_backorder_creation")
        @Expose
        private String behaviorOnBackOrderCreation;
        @SerializedName("behavior_on_split_operation")
        @Expose
        private String behaviorOnSplitOperation;
        /**
         * Shares the key validate_picking_batch with BatchPicking, but each class parses its own
         * copy from its own JSON object.
         */
        @SerializedName("validate_picking_batch")
        @Expose
        private Boolean validatePickingBatch;
        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        @SerializedName("quality_check_per_product_line")
        @Expose
        private Boolean qualityCheckPerProductLine;
        @SerializedName("show_product_information")
        @Expose
        private Boolean showProductInformation;
        @SerializedName("show_only_lots_from_source_location")
        @Expose
        private Boolean showOnlyLotsFromSourceLocation;
        @SerializedName("group_lines")
        @Expose
        private Boolean groupLines;

        @SerializedName("ventor_entire_package")
        @Expose
        private Boolean ventorEntirePackage;


        /**
         * Bound to use_settings_from_ot, the same key as in BatchPicking, and read separately for
         * wave_picking.
         */
        @SerializedName("use_settings_from_ot")
        @Expose
        private Boolean useSettingsFromOperationType;

        public Boolean getApplyDefaultLots() {
            return applyDefaultLots;
        }

        public Boolean getApplyQuantityAutomatically() {
            return applyQuantityAutomatically;
        }

        public Boolean getAutocompleteTheItemQuantityField() {
            return autocompleteTheItemQuantityField;
        }

        public String getBehaviorOnBackOrderCreation() {
            return behaviorOnBackOrderCreation;
        }

        public String getBehaviorOnSplitOperation() {
            return behaviorOnSplitOperation;
        }

        public Boolean getChangeDestinationLocation() {
            return changeDestinationLocation;
        }

        public Boolean getChangeSourceLocation() {
            return changeSourceLocation;
        }

        public Boolean getScanSourceLocationOnce() {
            return scanSourceLocationOnce;
        }

        public Boolean getConfirmDestinationLocation() {
            return confirmDestinationLocation;
        }

        public Boolean getConfirmProduct() {
            return confirmProduct;
        }

        public Boolean getConfirmSourceLocation() {
            return confirmSourceLocation;
        }

        public Boolean getConfirmSourcePackage() {
            return confirmSourcePackage;
        }

        public Boolean getShowNextProduct() {
            return showNextProduct;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        /**
         * Reads a field declared just below. The order has no effect on parsing.
         */
        public Boolean getScanDestinationPackage() {
            return scanDestinationPackage;
        }

        /**
         * Bound to scan_destination_package inside wave_picking.
         */
        @SerializedName("scan_destination_package")
        @Expose
        private Boolean scanDestinationPackage;

        public Boolean getShowPrintAttachmentButton() {
            return showPrintAttachmentButton;
        }

        public Boolean getShowPutInPackButton() {
            return showPutInPackButton;
        }

        public Boolean getTransferMoreItems() {
            return transferMoreItems;
        }

        public Boolean getValidatePickingBatch() {
            return validatePickingBatch;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public Boolean getQualityCheckPerProductLine() {
            return qualityCheckPerProductLine;
        }

        public Boolean getShowProductInformation() {
            return showProductInformation;
        }

        public Boolean getShowOnlyLotsFromSourceLocation() {
            return showOnlyLotsFromSourceLocation;
        }

        public Boolean getGroupLines() {
            return groupLines;
        }

        public void setApplyDefaultLots(Boolean applyDefaultLots) {
            this.applyDefaultLots = applyDefaultLots;
        }

        public void setApplyQuantityAutomatically(Boolean applyQuantityAutomatically) {
            this.applyQuantityAutomatically = applyQuantityAutomatically;
        }

        public void setAutocompleteTheItemQuantityField(Boolean autocompleteTheItemQuantityField) {
            this.autocompleteTheItemQuantityField = autocompleteTheItemQuantityField;
        }

        public void setBehaviorOnBackOrderCreation(String behaviorOnBackOrderCreation) {
            this.behaviorOnBackOrderCreation = behaviorOnBackOrderCreation;
        }

        public void setBehaviorOnSplitOperation(String behaviorOnSplitOperation) {
            this.behaviorOnSplitOperation = behaviorOnSplitOperation;
        }

        public void setChangeDestinationLocation(Boolean changeDestinationLocation) {
            this.changeDestinationLocation = changeDestinationLocation;
        }

        public void setChangeSourceLocation(Boolean changeSourceLocation) {
            this.changeSourceLocation = changeSourceLocation;
        }

        public void setScanSourceLocationOnce(Boolean scanSourceLocationOnce) {
            this.scanSourceLocationOnce = scanSourceLocationOnce;
        }

        public void setConfirmDestinationLocation(Boolean confirmDestinationLocation) {
            this.confirmDestinationLocation = confirmDestinationLocation;
        }

        public void setConfirmProduct(Boolean confirmProduct) {
            this.confirmProduct = confirmProduct;
        }

        public void setConfirmSourceLocation(Boolean confirmSourceLocation) {
            this.confirmSourceLocation = confirmSourceLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setScanDestinationPackage(Boolean scanDestinationPackage) {
            this.scanDestinationPackage = scanDestinationPackage;
        }

        public void setShowPrintAttachmentButton(Boolean showPrintAttachmentButton) {
            this.showPrintAttachmentButton = showPrintAttachmentButton;
        }

        public void setShowPutInPackButton(Boolean showPutInPackButton) {
            this.showPutInPackButton = showPutInPackButton;
        }

        public void setTransferMoreItems(Boolean transferMoreItems) {
            this.transferMoreItems = transferMoreItems;
        }

        public void setValidatePickingBatch(Boolean validatePickingBatch) {
            this.validatePickingBatch = validatePickingBatch;
        }

        public void setConfirmSourcePackage(Boolean confirmSourcePackage) {
            this.confirmSourcePackage = confirmSourcePackage;
        }

        public void setShowNextProduct(Boolean showNextProduct) {
            this.showNextProduct = showNextProduct;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }

        public void setQualityCheckPerProductLine(Boolean qualityCheckPerProductLine) {
            this.qualityCheckPerProductLine = qualityCheckPerProductLine;
        }

        public void setShowProductInformation(Boolean showProductInformation) {
            this.showProductInformation = showProductInformation;
        }

        public void setShowOnlyLotsFromSourceLocation(Boolean showOnlyLotsFromSourceLocation) {
            this.showOnlyLotsFromSourceLocation = showOnlyLotsFromSourceLocation;
        }

        /**
         * Stores its argument into groupLines, read back by getGroupLines.
         */
        public void setGroupLines(Boolean useSeparateContainerFoPick) {
            this.groupLines = useSeparateContainerFoPick;
        }

        public Boolean getVentorEntirePackage() {
            return ventorEntirePackage;
        }

        public void setVentorEntirePackage(Boolean ventorEntirePackage) {
            this.ventorEntirePackage = ventorEntirePackage;
        }

        /**
         * Null unless wave_picking carried use_settings_from_ot.
         */
        public Boolean getUseSettingsFromOperationType() {
            return useSettingsFromOperationType;
        }

        public void setUseSettingsFromOperationType(Boolean useSettingsFromOperationType) {
            this.useSettingsFromOperationType = useSettingsFromOperationType;
        }
    }

    /**
     * Static holder for instant_inventory. Every flag is a nullable Boolean, and some keys also
     * appear in other sections, such as manage_packages and hide_products_quantity. Each section
     * keeps its own copy.
     */
    public static class InstantInventory {

        @SerializedName("auto_fill_inventory_location")
        @Expose
        private Boolean autoFillInventoryLocation;
        @SerializedName("hold_inventory_location")
        @Expose
        private Boolean holdInventoryLocation;
        @SerializedName("lot_for_location")
        @Expose
        private Boolean lotForLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("start_inventory_with_one")
        @Expose
        private Boolean startInventoryWithOne;

        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;
        /**
         * Bound to prohibition_on_updating_inventory. It is null when absent, so test it against
         * Boolean.TRUE rather than unboxing it.
         */
        @SerializedName("prohibition_on_updating_inventory")
        @Expose
        private Boolean prohibitionOnUpdatingInventory;
        /**
         * The key hide_products_quantity also appears in RFID, InventoryAdjustments and QuickInfo.
         * Each class holds its own value, and setting one does not affect the others.
         */
        @SerializedName("hide_products_quantity")
        @Expose
        private Boolean hideProductsQuantity;

        public Boolean getAutoFillInventoryLocation() {
            return autoFillInventoryLocation;
        }

        public Boolean getHoldInventoryLocation() {
            return holdInventoryLocation;
        }

        public Boolean getLotForLocation() {
            return lotForLocation;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public Boolean getStartInventoryWithOne() {
            return startInventoryWithOne;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public Boolean getProhibitionOnUpdatingInventory() {
            return prohibitionOnUpdatingInventory;
        }

        public Boolean getHideProductsQuantity() {
            return hideProductsQuantity;
        }

        public void setAutoFillInventoryLocation(Boolean autoFillInventoryLocation) {
            this.autoFillInventoryLocation = autoFillInventoryLocation;
        }

        public void setHoldInventoryLocation(Boolean holdInventoryLocation) {
            this.holdInventoryLocation = holdInventoryLocation;
        }

        public void setLotForLocation(Boolean lotForLocation) {
            this.lotForLocation = lotForLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setStartInventoryWithOne(Boolean startInventoryWithOne) {
            this.startInventoryWithOne = startInventoryWithOne;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }

        public void setProhibitionOnUpdatingInventory(Boolean prohibitionOnUpdatingInventory) {
            this.prohibitionOnUpdatingInventory = prohibitionOnUpdatingInventory;
        }

        public void setHideProductsQuantity(Boolean hideProductsQuantity) {
            this.hideProductsQuantity = hideProductsQuantity;
        }
    }

    /**
     * Static holder for internal_transfers. All fields are Boolean except
     * save_transfer_after_exit, which is a String.
     */
    public static class InternalTransfers {

        @SerializedName("allow_creating_new_packages")
        @Expose
        private Boolean allowCreatingNewPackages;

        @SerializedName("allow_move_more")
        @Expose
        private Boolean allowMoveMore;
        @SerializedName("apply_source_location")
        @Expose
        private Boolean applySourceLocation;
        @SerializedName("autofill_item_quantity")
        @Expose
        private Boolean autofillItemQuantity;
        @SerializedName("hold_destination_location")
        @Expose
        private Boolean holdDestinationLocation;
        @SerializedName("hold_source_location")
        @Expose
        private Boolean holdSourceLocation;
        @SerializedName("lot_for_location")
        @Expose
        private Boolean lotForLocation;
        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;
        @SerializedName("move_multiple_products")
        @Expose
        private Boolean moveMultipleProducts;
        /**
         * Unlike its Boolean neighbors, this is a String whose values come from the payload. Code
         * reading it must handle null and unexpected values.
         */
        @SerializedName("save_transfer_after_exit")
        @Expose
        private String saveTransferAfterExit;

        public Boolean getAllowMoveMore() {
            return allowMoveMore;
        }

        public Boolean getApplySourceLocation() {
            return applySourceLocation;
        }

        public Boolean getHoldDestinationLocation() {
            return holdDestinationLocation;
        }

        public Boolean getHoldSourceLocation() {
            return holdSourceLocation;
        }

        public Boolean getLotForLocation() {
            return lotForLocation;
        }

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public Boolean getMoveMultipleProducts() {
            return moveMultipleProducts;
        }

        /**
         * Returns the raw String, or null when the key was absent.
         */
        public String getSaveTransferAfterExit() {
            return saveTransferAfterExit;
        }

        public Boolean getAllowCreatingNewPackages() {
            return allowCreatingNewPackages;
        }

        public Boolean getAutofillItemQuantity() {
            return autofillItemQuantity;
        }

        public void setAllowMoveMore(Boolean allowMoveMore) {
            this.allowMoveMore = allowMoveMore;
        }

        public void setApplySourceLocation(Boolean applySourceLocation) {
            this.applySourceLocation = applySourceLocation;
        }

        public void setHoldDestinationLocation(Boolean holdDestinationLocation) {
            this.holdDestinationLocation = holdDestinationLocation;
        }

        public void setHoldSourceLocation(Boolean holdSourceLocation) {
            this.holdSourceLocation = holdSourceLocation;
        }

        public void setLotForLocation(Boolean lotForLocation) {
            this.lotForLocation = lotForLocation;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }

        public void setMoveMultipleProducts(Boolean moveMultipleProducts) {
            this.moveMultipleProducts = moveMultipleProducts;
        }

        public void setSaveTransferAfterExit(String saveTransferAfterExit) {
            this.saveTransferAfterExit = saveTransferAfterExit;
        }

        public void setAllowCreatingNewPackages(Boolean allowCreatingNewPackages) {
            this.allowCreatingNewPackages = allowCreatingNewPackages;
        }

        public void setAutofillItemQuantity(Boolean autofillItemQuantity) {
            this.autofillItemQuantity = autofillItemQuantity;
        }
    }

    /**
     * Static holder for the rfid key with three nullable Boolean flags.
     */
    public static class RFID {

        @SerializedName("hide_apply_button")
        @Expose
        private Boolean hideApplyButton;

        @SerializedName("hide_products_quantity")
        @Expose
        private Boolean hideProductsQuantity;

        @SerializedName("apply_all_lines_automatically")
        @Expose
        private Boolean applyAllLinesAutomatically;

        public Boolean getHideApplyButton() {
            return hideApplyButton;
        }

        public void setHideApplyButton(Boolean hideApplyButton) {
            this.hideApplyButton = hideApplyButton;
        }

        public Boolean getHideProductsQuantity() {
            return hideProductsQuantity;
        }

        public void setHideProductsQuantity(Boolean hideProductsQuantity) {
            this.hideProductsQuantity = hideProductsQuantity;
        }

        public Boolean getApplyAllLinesAutomatically() {
            return applyAllLinesAutomatically;
        }

        public void setApplyAllLinesAutomatically(Boolean applyAllLinesAutomatically) {
            this.applyAllLinesAutomatically = applyAllLinesAutomatically;
        }
    }

    /**
     * Static holder for inventory_adjustments. Every flag stays null unless its key is present.
     */
    public static class InventoryAdjustments {

        @SerializedName("blind_inventory")
        @Expose
        private Boolean blindInventory;
        @SerializedName("confirm_lot")
        @Expose
        private Boolean confirmLot;
        /**
         * Bound to set_qty_to_zero. Its setter, setSetQtyToZero, follows the bean rule of set plus
         * the capitalized field name.
         */
        @SerializedName("set_qty_to_zero")
        @Expose
        private Boolean setQtyToZero;
        @SerializedName("show_all_line")
        @Expose
        private Boolean showAllLine;

        @SerializedName("hide_apply_button")
        @Expose
        private Boolean hideApplyButton;

        @SerializedName("hide_products_quantity")
        @Expose
        private Boolean hideProductsQuantity;

        @SerializedName("start_count_from_zero")
        @Expose
        private Boolean startCountFromZero;

        @SerializedName("fast_count")
        @Expose
        private Boolean fastCount;

        public Boolean getBlindInventory() {
            return blindInventory;
        }

        public Boolean getConfirmLot() {
            return confirmLot;
        }

        public Boolean getSetQtyToZero() {
            return setQtyToZero;
        }

        public Boolean getShowAllLine() {
            return showAllLine;
        }

        public void setBlindInventory(Boolean blindInventory) {
            this.blindInventory = blindInventory;
        }

        public void setConfirmLot(Boolean confirmLot) {
            this.confirmLot = confirmLot;
        }

        /**
         * The doubled "Set" comes from prefixing set to the field name setQtyToZero.
         */
        public void setSetQtyToZero(Boolean setQtyToZero) {
            this.setQtyToZero = setQtyToZero;
        }

        public void setShowAllLine(Boolean showAllLine) {
            this.showAllLine = showAllLine;
        }

        public Boolean getHideApplyButton() {
            return hideApplyButton;
        }

        public void setHideApplyButton(Boolean hideApplyButton) {
            this.hideApplyButton = hideApplyButton;
        }

        public Boolean getHideProductsQuantity() {
            return hideProductsQuantity;
        }

        public void setHideProductsQuantity(Boolean hideProductsQuantity) {
            this.hideProductsQuantity = hideProductsQuantity;
        }

        public Boolean getStartCountFromZero() {
            return startCountFromZero;
        }

        public void setStartCountFromZero(Boolean startCountFromZero) {
            this.startCountFromZero = startCountFromZero;
        }

        public Boolean getFastCount() {
            return fastCount;
        }

        public void setFastCount(Boolean fastCount) {
            this.fastCount = fastCount;
        }
    }

    /**
     * Static holder for package_management. All fields are Boolean wrappers, but one setter takes
     * a primitive.
     */
    public static class PackageManagement {

        @SerializedName("allow_manual_editing")
        @Expose
        private Boolean allowManualEditing;
        @SerializedName("allow_validate_less")
        @Expose
        private Boolean allowValidateLess;
        /**
         * Bound to enable_over_flow, with an underscore between over and flow in the key.
         */
        @SerializedName("enable_over_flow")
        @Expose
        private Boolean enableOverFlow;
        @SerializedName("use_default_package_name")
        @Expose
        private Boolean useDefaultPackageName;

        @SerializedName("pack_all_items")
        @Expose
        private Boolean packAllItems;
        @SerializedName("check_shipping_information")
        @Expose
        private Boolean checkShippingInformation;
        /**
         * The group_lines key here belongs to package management and is independent of the
         * group_lines fields in the picking sections.
         */
        @SerializedName("group_lines")
        @Expose
        private Boolean groupLines;

        @SerializedName("confirm_source_package")
        @Expose
        private Boolean confirmSourcePackage;
        @SerializedName("confirm_items_before_packing")
        @Expose
        private Boolean confirmItemsBeforePacking;

        public Boolean getAllowManualEditing() {
            return allowManualEditing;
        }

        public Boolean getAllowValidateLess() {
            return allowValidateLess;
        }

        public Boolean getEnableOverFlow() {
            return enableOverFlow;
        }

        public Boolean getUseDefaultPackageName() {
            return useDefaultPackageName;
        }

        public Boolean getPackAllItems() {
            return packAllItems;
        }

        public Boolean getCheckShippingInformation() {
            return checkShippingInformation;
        }

        public Boolean getGroupLines() {
            return groupLines;
        }

        public Boolean getConfirmSourcePackage() {
            return confirmSourcePackage;
        }

        public Boolean getConfirmItemsBeforePacking() {
            return confirmItemsBeforePacking;
        }

        public void setAllowManualEditing(Boolean allowManualEditing) {
            this.allowManualEditing = allowManualEditing;
        }

        public void setAllowValidateLess(Boolean allowValidateLess) {
            this.allowValidateLess = allowValidateLess;
        }

        public void setEnableOverFlow(Boolean enableOverFlow) {
            this.enableOverFlow = enableOverFlow;
        }

        public void setUseDefaultPackageName(Boolean useDefaultPackageName) {
            this.useDefaultPackageName = useDefaultPackageName;
        }

        public void setPackAllItems(Boolean packAllItems) {
            this.packAllItems = packAllItems;
        }

        /**
         * Takes a primitive boolean that is autoboxed into the Boolean field. This setter can
         * store true or false, but not null.
         */
        public void setCheckShippingInformation(boolean checkShippingInformation) {
            this.checkShippingInformation = checkShippingInformation;
        }

        public void setGroupLines(Boolean groupLines) {
            this.groupLines = groupLines;
        }

        public void setConfirmSourcePackage(Boolean confirmSourcePackage) {
            this.confirmSourcePackage = confirmSourcePackage;
        }

        public void setConfirmItemsBeforePacking(Boolean confirmItemsBeforePacking) {
            this.confirmItemsBeforePacking = confirmItemsBeforePacking;
        }
    }


    /**
     * Static holder for putaway with two nullable flags.
     */
    public static class Putaway {

        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("set_auto_validate")
        @Expose
        private Boolean setAutoValidate;

        public Boolean getManagePackages() {
            return managePackages;
        }

        public Boolean getSetAutoValidate() {
            return setAutoValidate;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        /**
         * The doubled "Set" comes from prefixing set to the field name setAutoValidate.
         */
        public void setSetAutoValidate(Boolean setAutoValidate) {
            this.setAutoValidate = setAutoValidate;
        }
    }

    /**
     * Static holder for quick_info. Every flag is a nullable Boolean.
     */
    public static class QuickInfo {

        @SerializedName("show_scrap_button")
        @Expose
        private Boolean showScrapButton;
        @SerializedName("show_relocate_button")
        @Expose
        private Boolean showRelocateButton;
        @SerializedName("hide_products_quantity")
        @Expose
        private Boolean hideProductsQuantity;
        /**
         * Bound to grouping_quants. It is null unless quick_info includes that key.
         */
        @SerializedName("grouping_quants")
        @Expose
        private Boolean groupingQuants;
        @SerializedName("fast_printing")
        @Expose
        private Boolean fastPrinting;


        public Boolean getGroupingQuants() {
            return groupingQuants;
        }

        public void setGroupingQuants(Boolean groupingQuants) {
            this.groupingQuants = groupingQuants;
        }

        public Boolean getShowScrapButton() {
            return showScrapButton;
        }

        public void setShowScrapButton(Boolean showScrapButton) {
            this.showScrapButton = showScrapButton;
        }

        public Boolean getHideProductsQuantity() {
            return hideProductsQuantity;
        }

        public void setHideProductsQuantity(Boolean hideProductsQuantity) {
            this.hideProductsQuantity = hideProductsQuantity;
        }


        public Boolean getFastPrinting() {
            return fastPrinting;
        }

        public void setFastPrinting(Boolean fastPrinting) {
            this.fastPrinting = fastPrinting;
        }


        public Boolean getShowRelocateButton() {
            return showRelocateButton;
        }

        public void setShowRelocateButton(Boolean showRelocateButton) {
            this.showRelocateButton = showRelocateButton;
        }
    }

    /**
     * Static holder for scrap_management with two nullable flags. The same keys appear under other
     * sections as independent fields.
     */
    public static class ScrapManagement {

        @SerializedName("manage_packages")
        @Expose
        private Boolean managePackages;
        @SerializedName("manage_product_owner")
        @Expose
        private Boolean manageProductOwner;

        public Boolean getManagePackages() {
            return managePackages;
        }

        public void setManagePackages(Boolean managePackages) {
            this.managePackages = managePackages;
        }

        public Boolean getManageProductOwner() {
            return manageProductOwner;
        }

        public void setManageProductOwner(Boolean manageProductOwner) {
            this.manageProductOwner = manageProductOwner;
        }
    }


}
