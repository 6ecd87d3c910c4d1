/*
 * Wraps a product.product record from the remote ErpRecord map and chooses which field names to
 * request for it. getFields uses the list FieldsProvider holds for MODEL if it has one, otherwise
 * FIELDS_V16 or FIELDS depending on ErpService. getFieldsWO and getFieldsQI combine their own
 * candidate lists with that active list. The typed getters read values by the key constants; the
 * image and unit-of-measure getters fall back from one key to another. Packaging, quantities,
 * currency symbol, extra barcodes and qtyByPackage are plain fields outside the record map and are
 * filled only by callers through their setters.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.ProductType;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Map;

public class ProductVariant extends ErpRecord {
	public static final String FIELD_PACKING = "packaging_ids";
	public static final String FIELD_PRODUCT_VARIANTS = "product_variant_count";
	public static final String PRODUCT_CATEGORY_ID = "categ_id";
	public static final String CURRENCY_ID = "currency_id";
	public static final String FIELD_UNIT_OF_MEASURE = "uom_id";
	public static final String FIELD_UOM_IDS = "uom_ids";
	public static final String FIELD_UNIT_OF_MEASURE_PO = "uom_po_id";
	public static final String MODEL = "product.product";
	public static final String FIELD_VIRTUAL_AVAILABLE = "virtual_available";

	/**
	 * Default list that getFields returns when FieldsProvider has no list for MODEL and ErpService
	 * does not report isV16Only. Entries that use the key constants change along with those
	 * constants.
	 */
	public static String[] FIELDS = {
			"id",
			"has_available_route_ids",
			"route_ids",
			"responsible_id",
			"produce_delay",
			"sale_delay",
			"hs_code",
			"product_variant_count",
			"name",
			"display_name",
			FIELD_UNIT_OF_MEASURE,
			"use_time",
			"life_time",
			"removal_time",
			"alert_time",
			"image_medium",
			"image",
			"ean13",
			"default_code",
			"lst_price",
			"standard_price",
			"qty_available",
			FIELD_UNIT_OF_MEASURE_PO,
			FIELD_VIRTUAL_AVAILABLE,
			"type",
			"product_tmpl_id",
			"tracking",
			FIELD_PACKING,
			"barcode",
			"image_1024",
			"image_256",
			"barcode_ids",
			"all_barcode",
			"use_expiration_date",
			"expiration_time",
			CURRENCY_ID,
			PRODUCT_CATEGORY_ID,
			"weight",
			"volume",
			"volume_uom_name",
			"location_raw",
			"location_case",
			"location_rack",
			"manufacturer_pref",
			"seller_ids",
			"location_raw_wi",
			"location_case_wi",
			"location_rack_wi",
			"company_id",
			"lot_sequence_id",
			FIELD_UOM_IDS,
			"is_storable"
	};
    /**
     * Kept outside the record map; it stays null until setAdditionalBarcodes is called.
     */
    private List<ProductBarcodeMulti> additionalBarcodes;
	// Fields for WO
	public static final String[] FIELDS_WO = {
			"id",
			"barcode_ids",
			"name",
			"default_code",
			"barcode",
			"tracking",
			"use_expiration_date",
			FIELD_UNIT_OF_MEASURE,
			"display_name",
			"image_128",
			"image_medium",
			"use_time",
			"life_time",
			"removal_time",
			"alert_time",
			"expiration_time",
			"location_rack",
			"location_case",
			"location_raw",
			"company_id",
			"uom_ids",
			"lot_sequence_id",
            "type",
            "is_storable"
	};

	public static final String LOT_TYPE = "lot";
	public static final String SERIAL_TYPE = "serial";
	
	public static final String FIELD_IMAGE_MEDIUM = "image_medium";
	public static final String FIELD_IMAGE = "image";
	public static final String FIELD_IMAGE_1024 = "image_1024";
	public static final String FIELD_IMAGE_1920 = "image_1920";
	public static final String FIELD_EAN13 = "ean13";
	public static final String FIELD_INTERNAL_REFERENCE = "default_code";
	public static final String FIELD_PRICE = "lst_price";
	public static final String FIELD_STANDARD_PRICE = "standard_price";
	public static final String FIELD_AVAILABLE = "qty_available";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_PRODUCT_TEMPLATE = "product_tmpl_id";
    public static final String FIELD_LOT_SEQUENCE_ID = "lot_sequence_id";
	public static final String FIELD_BARCODE = "barcode";
	public static final String FIELD_BARCODE_IDS= "barcode_ids";
	public static final String FIELD_ALL_BARCODE= "all_barcode";
	public static final String FIELD_USE_EXPIRATION_DATE = "use_expiration_date";
	public static final String FIELD_EXPIRATION_TIME = "expiration_time";

	public static final String FIELD_TRACKING = "tracking";
	public static final String PRODUCT_WEIGHT = "weight";
	public static final String PRODUCT_VOLUME = "volume";
	public static final String PRODUCT_WEIGHT_UOM_NAME = "weight_uom_name";
	public static final String PRODUCT_VOLUME_UOM_NAME = "volume_uom_name";
	public static final String FIELD_HS_CODE = "hs_code";
	public static final String FIELD_LOCATION_RAW = "location_raw";
	public static final String FIELD_LOCATION_CASE = "location_case";
	public static final String FIELD_LOCATION_RACK = "location_rack";
    public static final String FIELD_MANUFACTURER_PREF = "manufacturer_pref";
	public static final String FIELD_LOCATION_RAW_WI = "location_raw_wi";
	public static final String FIELD_LOCATION_CASE_WI = "location_case_wi";
	public static final String FIELD_LOCATION_RACK_WI = "location_rack_wi";
    public static final String FIELD_SELLER_IDS = "seller_ids";
    public static final String FIELD_USE_TIME = "use_time";
    public static final String FIELD_LIFE_TIME = "life_time";
    public static final String FIELD_REMOVAL_TIME = "removal_time";
    public static final String FIELD_ALERT_TIME = "alert_time";
    public static final String FIELD_IMAGE_256 = "image_256";
    public static final String FIELD_IMAGE_128 = "image_128";
    public static final String FIELD_RESPONSIBLE = "responsible_id";
    public static final String FIELD_ROUTES = "route_ids";
    public static final String FIELD_CUSTOMER_LEAD_TIME = "sale_delay";
    public static final String FIELD_MANUFACTURING_LEAD_TIME = "produce_delay";
    public static final String FIELD_COMPANY_ID = "company_id";
	public static final String FIELD_AVAILABLE_ROUTE_IDS = "has_available_route_ids";
	public static final String FIELD_IS_STORABLE = "is_storable";

	/**
	 * Returned by getFields when isV16Only is true and FieldsProvider has no list for MODEL. It
	 * requests no image, image_medium, ean13, barcode_ids, all_barcode, life_time, seller_ids,
	 * manufacturer_pref, is_storable or location_* keys, so records loaded this way do not carry
	 * them.
	 */
	public static String[] FIELDS_V16 = {
			"id",
			FIELD_AVAILABLE_ROUTE_IDS,
			FIELD_ROUTES,
			FIELD_RESPONSIBLE,
			FIELD_MANUFACTURING_LEAD_TIME,
			FIELD_CUSTOMER_LEAD_TIME,
			FIELD_HS_CODE,
			FIELD_PRODUCT_VARIANTS,
			"name",
            "display_name",
            FIELD_UNIT_OF_MEASURE,
			FIELD_USE_TIME,
			FIELD_REMOVAL_TIME,
			FIELD_ALERT_TIME,
			FIELD_INTERNAL_REFERENCE,
			FIELD_PRICE,
			FIELD_STANDARD_PRICE,
			FIELD_AVAILABLE,
			FIELD_UNIT_OF_MEASURE_PO,
			FIELD_LOT_SEQUENCE_ID,
			FIELD_VIRTUAL_AVAILABLE,
			FIELD_TYPE,
			FIELD_PRODUCT_TEMPLATE,
			FIELD_TRACKING,
			FIELD_PACKING,
			FIELD_BARCODE,
			FIELD_IMAGE_1024,
			FIELD_IMAGE_256,
			FIELD_USE_EXPIRATION_DATE,
			FIELD_EXPIRATION_TIME,
			CURRENCY_ID,
			PRODUCT_CATEGORY_ID,
			PRODUCT_WEIGHT,
			PRODUCT_VOLUME,
			PRODUCT_VOLUME_UOM_NAME,
			FIELD_COMPANY_ID,
			FIELD_UOM_IDS
	};

	/**
	 * Candidate names for getFieldsQI, which joins them with the active getFields() list through
	 * getIntersectionFields. Of the lists here, only this one names weight_uom_name, the key
	 * getProductWeightUnits reads.
	 */
	public static String[] FIELDS_QI = {
			"id",
			FIELD_AVAILABLE_ROUTE_IDS,
			FIELD_ROUTES,
			FIELD_RESPONSIBLE,
			FIELD_MANUFACTURING_LEAD_TIME,
			FIELD_CUSTOMER_LEAD_TIME,
			FIELD_HS_CODE,
			FIELD_PRODUCT_VARIANTS,
			"name",
			"display_name",
			FIELD_UNIT_OF_MEASURE,
			"use_time",
			"life_time",
			"removal_time",
			"alert_time",
			"image_medium",
			"image",
			FIELD_EAN13,
			FIELD_INTERNAL_REFERENCE,
			FIELD_PRICE,
			FIELD_STANDARD_PRICE,
			FIELD_AVAILABLE,
			FIELD_UNIT_OF_MEASURE_PO,
			FIELD_VIRTUAL_AVAILABLE,
			FIELD_TYPE,
			FIELD_PRODUCT_TEMPLATE,
			FIELD_TRACKING,
			FIELD_PACKING,
			FIELD_BARCODE,
			FIELD_IMAGE_1024,
			FIELD_IMAGE_256,
			FIELD_BARCODE_IDS,
			FIELD_ALL_BARCODE,
			FIELD_USE_EXPIRATION_DATE,
			FIELD_EXPIRATION_TIME,
			CURRENCY_ID,
			PRODUCT_CATEGORY_ID,
			PRODUCT_WEIGHT,
			PRODUCT_VOLUME,
			PRODUCT_VOLUME_UOM_NAME,
			PRODUCT_WEIGHT_UOM_NAME,
			FIELD_LOCATION_RAW,
			FIELD_LOCATION_CASE,
			FIELD_LOCATION_RACK,
            FIELD_MANUFACTURER_PREF,
			FIELD_SELLER_IDS,
			FIELD_COMPANY_ID,
	};

	/**
	 * Boxed so that null can mean "not set", which a primitive 0 could not; only setQtyByPackage
	 * changes it.
	 */
	private Float qtyByPackage = null;

	/**
	 * A FieldsProvider entry for MODEL takes priority over both built-in lists. For example, with
	 * no provider entry and isV16Only true the result is FIELDS_V16; with a provider entry the
	 * server version is never checked. The result is the shared static array itself.
	 */
	public static String[] getFields() {
		String[] onlineFields;
		if(FieldsProvider.getInstance().isContains(MODEL)) {
			onlineFields = FieldsProvider.getInstance().getFields(MODEL);
		} else {
			if(ErpService.getInstance().isV16Only()) {
				onlineFields= FIELDS_V16;
			}
			else {
				onlineFields = FIELDS;
			}
		}
		return onlineFields;
	}
	
	/**
	 * Not part of the record map; null until setPackagingList is called.
	 */
	private List<ProductPackaging> packagingList;

	public ProductVariant() {
	}
	
	/**
	 * Each constructor hands its argument to the matching ErpRecord constructor and adds nothing
	 * else. The ErpRecord overload is the one that converter() uses.
	 */
	public ProductVariant(Map<String, Object> map){
		super(map);
	};
	
	public ProductVariant(ErpRecord record){
		super(record);
	};
	
	public ProductVariant(ErpIdPair erpIdPair) {
		super(erpIdPair);
	}

    /**
     * Recomputed on every call because getFields can return a different list once FieldsProvider
     * or ErpService changes.
     */
    public static String[] getFieldsWO() {
        return getIntersectionFields(FIELDS_WO, getFields());
    }

	public static String[] getFieldsQI() {
		return getIntersectionFields(FIELDS_QI, getFields());
	}

	public ErpIdPair getUnitOfMeasure(){
		return this.getErpIdPair(FIELD_UNIT_OF_MEASURE);
	}

	/**
	 * Falls back when uom_po_id is absent or has a null key. For example, with uom_id = (1, Units)
	 * and no uom_po_id, this returns (1, Units). It may still return null if both are missing.
	 */
	public ErpIdPair getUnitOfMeasurePO() {
		ErpIdPair po = this.getErpIdPair(FIELD_UNIT_OF_MEASURE_PO);
		if (po == null || po.getKey() == null) {
			po = getUnitOfMeasure();
		}
		return po;
	}

	/**
	 * A purchase-side call (isSO false) prefers uom_po_id and falls back to uom_id. A sales-side
	 * call reverses that order: uom_id first, then uom_po_id. If uom_id is (1, Units) and
	 * uom_po_id is (2, Boxes), true gives (1, Units) and false gives (2, Boxes).
	 */
	public ErpIdPair getUnitOfMeasureForOrder(boolean isSO) {
		if (!isSO) {
			return getUnitOfMeasurePO();
		}
		ErpIdPair webUOM = this.getErpIdPair(FIELD_UNIT_OF_MEASURE);
		if (webUOM == null || webUOM.getKey() == null) {
			webUOM = this.getErpIdPair(FIELD_UNIT_OF_MEASURE_PO);
		}
		return webUOM;
	}

	public void setUnitOfMeasure(ErpIdPair uom){
		this.put(FIELD_UNIT_OF_MEASURE, uom);
	}
	
	public List<ProductPackaging> getPackagingList() {
		return packagingList;
	}

	public void setPackagingList(List<ProductPackaging> packagingList) {
		this.packagingList = packagingList;
	}

	/**
	 * Returns the name of the first image key that holds binary data, not the image itself, and ""
	 * when none does. When isV13 is true and image_1024 is empty but image_256 is set, the result
	 * is "image_256".
	 */
	public String getImageLarge(){
		return ErpService.getInstance().isV13()
				? presentImageField(FIELD_IMAGE_1024, FIELD_IMAGE_256)
				: presentImageField(FIELD_IMAGE, FIELD_IMAGE_MEDIUM);
	}

	/**
	 * Uses isV13AndHigher, while the other image selectors in this class test isV13.
	 */
	public static String getFieldImageForUpload(){
		return ErpService.getInstance().isV13AndHigher() ? FIELD_IMAGE_1920 : FIELD_IMAGE_MEDIUM;
	}

	public static String getFieldImageLarge(){
		return ErpService.getInstance().isV13() ? FIELD_IMAGE_1024 : FIELD_IMAGE;
	}

	public static String getFieldImageMedium(){
		return ErpService.getInstance().isV13() ? FIELD_IMAGE_256 : FIELD_IMAGE_MEDIUM;
	}

	public int getExpirationTime() {
		return getIntValue(FIELD_EXPIRATION_TIME);
	}
	/**
	 * Checks the same keys as getImageLarge in the opposite order, so the smaller image wins
	 * whenever both are present.
	 */
	public String getImageMedium(){
		return ErpService.getInstance().isV13()
				? presentImageField(FIELD_IMAGE_256, FIELD_IMAGE_1024)
				: presentImageField(FIELD_IMAGE_MEDIUM, FIELD_IMAGE);
	}

	public static String getFieldImageSmall(){
		return ErpService.getInstance().isV13() ? FIELD_IMAGE_128 : FIELD_IMAGE_MEDIUM;
	}

	/**
	 * Checks the keys in the order given and stops at the first one with binary data. With no
	 * keys, or no key holding data, it returns "".
	 */
	private String presentImageField(String... keys) {
		for (String key : keys) {
			if (hasBinaryValue(key)) return key;
		}
		return "";
	}

	public String getEan13(){
		return getStringValue(FIELD_EAN13);
	}

	public String getBarcode(){
		return getStringValue(FIELD_BARCODE);
	}

	public List<ErpId> getFieldBarcodeIds(){
        return getToManyData(FIELD_BARCODE_IDS);
    }

    public List<ErpId> getPackagingIds(){
        return getToManyData(FIELD_PACKING);
    }
	
	public float getPrice(){
		return getFloatValue(FIELD_PRICE);
	}

	public float getStandardPrice(){
		return getFloatValue(FIELD_STANDARD_PRICE);
	}

	public ErpIdPair getLotSequenceId(){
		return getErpIdPair(FIELD_LOT_SEQUENCE_ID);
	}

	public ProductType getType(){
		return ProductType.get(getStringValue(FIELD_TYPE));
	}
	
	public float getQTYAvailable(){
		return getFloatValue(FIELD_AVAILABLE);
	}
	
	public float getQTYVirtualAvailable(){
		return getFloatValue(FIELD_VIRTUAL_AVAILABLE);
	}
	
	public ErpIdPair getProductTemplate(){
		return getErpIdPair(FIELD_PRODUCT_TEMPLATE);
	}

	public ErpIdPair getCurrencyId(){
		return getErpIdPair(CURRENCY_ID);
	}

	public ErpIdPair getProductCategoryId(){
		return getErpIdPair(PRODUCT_CATEGORY_ID);
	}


	public String getInternalReference() {
		return getStringValue(FIELD_INTERNAL_REFERENCE);
	}

    public String getTracking(){
        return getTrackingValue(FIELD_TRACKING);
    }

    public void setTracking(String tracking){
        this.put(FIELD_TRACKING, tracking);
    }
	
	/**
	 * Builds a new converter on each call. The converter wraps each ErpRecord through the
	 * ProductVariant(ErpRecord) constructor.
	 */
	public static ValueHelper.ErpRecordConverter<ProductVariant> converter() {
		return new ValueHelper.ErpRecordConverter<ProductVariant>() {

			@Override
			public ProductVariant convert(ErpRecord record) {
				return new ProductVariant(record);
			}
		};
	}

	/**
	 * The null check makes an absent tracking value count as "no match" rather than throwing.
	 */
	public boolean isProductTracking(String trackingType) {
		return getTracking() != null && getTracking().equals(trackingType);
	}

	/**
	 * True only for "serial" or "lot"; "none", null or any other value gives false.
	 */
	public boolean isProductTracking() {
		return isProductTracking(SERIAL_TYPE) || isProductTracking(LOT_TYPE);
	}

	public boolean isSerialTracking() {
		return isProductTracking(SERIAL_TYPE);
	}

	public boolean isLotTracking() {
		return isProductTracking(LOT_TYPE);
	}

    /**
     * These three quantities are plain fields that default to 0 and are set by callers. They are
     * separate from qty_available and virtual_available, which getQTYAvailable and
     * getQTYVirtualAvailable read from the record map.
     */
    private float availableQty;
    private float onHandQty;
    private float reservedQty;


    public float getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(float availableQty) {
        this.availableQty = availableQty;
    }

    public float getReservedQty() {
        return reservedQty;
    }

    public void setReservedQty(float reservedQty) {
        this.reservedQty = reservedQty;
    }

    public float getOnHandQty() {
        return onHandQty;
    }

    public void setOnHandQty(float onHandQty) {
        this.onHandQty = onHandQty;
    }

    public int getAlertTime() {
	    return getIntegerValue(FIELD_ALERT_TIME);
    }

    /**
     * Not read from the record; set by callers, and null until then.
     */
    private String currencySymbol;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public float getProductWeight() {
	    return getFloatValue(PRODUCT_WEIGHT);
    }

    public float getProductVolume() {
        return getFloatValue(PRODUCT_VOLUME);
    }

    /**
     * Never returns null: an empty or missing name becomes "".
     */
    public String getProductWeightUnits() {
	    String uom = getStringValue(PRODUCT_WEIGHT_UOM_NAME);
	    return !ValueHelper.isEmpty(uom) ? uom : "";
    }

    public String getProductVolumeUnits() {
        String uom = getStringValue(PRODUCT_VOLUME_UOM_NAME);
        return !ValueHelper.isEmpty(uom) ? uom : "";
    }

    public List<ErpId> getRoutes() {
        return getToManyData(FIELD_ROUTES);
    }

    public List<ErpId> getResponsible() {
        return getToManyData(FIELD_RESPONSIBLE);
    }

    public float getManufacturingLeadTime() {
        return getFloatValue(FIELD_MANUFACTURING_LEAD_TIME);
    }

    public float getCustomerLeadTime() {
        return getFloatValue(FIELD_CUSTOMER_LEAD_TIME);
    }

    public String getHsCode() {
        return getStringValue(FIELD_HS_CODE);
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    public List<ErpId> getSellers() {
        return getToManyData(FIELD_SELLER_IDS);
    }

    public String getManufacturerPref() {
        return getStringValue(FIELD_MANUFACTURER_PREF);
    }

    /**
     * Each part is shown as rack/raw/case, with "-" for an empty value. For example, rack "A", raw
     * empty and case "3" give "Adliswil: A/-/3".
     */
    public String getCustomMinischAdliswil() {
        return "Adliswil: "
                + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RACK)) ? getStringValue(FIELD_LOCATION_RACK) : "-")
                + "/"
                + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RAW)) ? getStringValue(FIELD_LOCATION_RAW) : "-")
                + "/"
                + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_CASE)) ? getStringValue(FIELD_LOCATION_CASE) : "-");
    }

    public String getCustomMinischWittenbach() {
        return "Wittenbach: "
                + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RACK_WI)) ? getStringValue(FIELD_LOCATION_RACK_WI) : "-")
                + "/"
                + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RAW_WI)) ? getStringValue(FIELD_LOCATION_RAW_WI) : "-")
                + "/"
                + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_CASE_WI)) ? getStringValue(FIELD_LOCATION_CASE_WI) : "-");
	}

    /**
     * Joins the two location labels with a newline, first the *Adliswil label, then the
     * *Wittenbach label.
     */
    public String getCustomMinisch() {
	    return getCustomMinischAdliswil() + "\n" + getCustomMinischWittenbach();
    }

    /**
     * The constant names match the tracking key strings, and each carries a display label.
     */
    public enum TrackingState {
        serial("By Unique Serial Number"), lot("By Lots"), none("No Tracking");

        private final String state;
        TrackingState(String state) {
            this.state = state;
        }

        public String getTrackingState() {
            return state;
        }

        /**
         * Matches the enum name exactly and case-sensitively. "lot" gives lot, "Lot" or null gives
         * null.
         */
        public static TrackingState fromKey(String key) {
            for (TrackingState s : values()) {
                if (s.name().equals(key)) {
                    return s;
                }
            }
            return null;
        }
    }

    public List<ProductBarcodeMulti> getAdditionalBarcodes() {
        return additionalBarcodes;
    }

    public void setAdditionalBarcodes(List<ProductBarcodeMulti> additionalBarcodes) {
        this.additionalBarcodes = additionalBarcodes;
    }

    public Float getQtyByPackage() {
        return qtyByPackage;
    }

    public void setQtyByPackage(Float qtyByPackage) {
        this.qtyByPackage = qtyByPackage;
    }

	public List<ErpId> getUomIds() {
		return getToManyData(FIELD_UOM_IDS);
    }

	public boolean getIsStorable() {
		return getBooleanValue(FIELD_IS_STORABLE);
	}
}
