/*
 * Represents one record as a map from field name to raw value, plus a local id kept outside that
 * map. Typed getters read entries through ValueHelper or ErpId, so callers pick the conversion for
 * each field. Identity comes from the id entry, while contentEquals compares every field. Static
 * helpers combine field-name arrays and build a key map from the fields shared with
 * ChooseDeliveryPackage.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.ui.warehouse.model.ChooseDeliveryPackage;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpRecord implements Serializable {

	public static final String FIELD_NAME = "name";
	public static final String FIELD_ID = "id";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String ERP_ID = FIELD_ID;
	public static final String KEY_ID = FIELD_ID;
	public static final String ERP_NAME = FIELD_NAME;
	public static final String ERP_DISPLAY_NAME = FIELD_DISPLAY_NAME;
	public static final String TRACKING_NONE = "none";
	public static final String FEILD_PARENT = "field_parent";
	/**
	 * Kept outside mModel, so toMap and the Map constructor never carry it; the copy constructor
	 * and putAll(ErpRecord) copy it.
	 */
	private long mLocalId;

	/**
	 * Public, so code may change entries without going through put or remove.
	 */
	public HashMap<String, Object> mModel;

	public ErpRecord() {
		mModel = new HashMap<>();
	}

	/**
	 * The new map holds the same value objects as the source record, so nested lists or ids are
	 * shared.
	 */
	public ErpRecord(ErpRecord erpRecord) {
		mModel = new HashMap<>();
		mModel.putAll(erpRecord.toMap());
		setLocalId(erpRecord.getLocalId());
	}

	public ErpRecord(String key, Object value) {
		mModel = new HashMap<>();
		put(key, value);
	}

	/**
	 * A null pair gives an empty record; otherwise the pair's value fills both name and
	 * display_name.
	 */
	public ErpRecord(ErpIdPair idPair) {
		mModel = new HashMap<>();
		if (idPair != null) {
			put(FIELD_ID, idPair.getKey());
			put(FIELD_NAME, idPair.getValue());
			put(FIELD_DISPLAY_NAME, idPair.getValue());
		}
	}

	public ErpRecord(Map<String, Object> model) {
		mModel = new HashMap<>();
		mModel.putAll(model);
	}

	/**
	 * Returns a new map, so adding or removing keys in it leaves the record unchanged.
	 */
	public HashMap<String, Object> toMap() {
		return new HashMap<>(mModel);
	}

	public long getLocalId() {
		return mLocalId;
	}

	public void setLocalId(long localId) {
		mLocalId = localId;
	}

	public Object get(String key) {
		return mModel.get(key);
	}

	public String getName() {
		return getStringValue(FIELD_NAME);
	}

	public String getDisplayName() {
		return getStringValue(FIELD_DISPLAY_NAME);
	}

	public int getIntValue(String key) {
		return ValueHelper.dataToInt(get(key));
	}

	public Integer getIntegerValue(String key) {
		return ValueHelper.dataToInteger(get(key));
	}

	public String getStringValue(String key) {
		return getStringValue(key, null);
	}

	public String getStringValue(String key, String defValue) {
		return ValueHelper.dataToString(get(key), defValue);
	}

	public String getBinaryValue(String key) {
		return ValueHelper.dataToBinaryContent(get(key));
	}

	public boolean hasBinaryValue(String key) {
		return !ValueHelper.isEmpty(getBinaryValue(key));
	}

	/**
	 * A stored Boolean.FALSE becomes TRACKING_NONE; any other value is converted to a string, or
	 * null.
	 */
	public String getTrackingValue(String key) {
		Object data = get(key);
		if (Boolean.FALSE.equals(data)) {
			return TRACKING_NONE;
		}
		return ValueHelper.dataToString(data, null);
	}

	public float getFloatValue(String key) {
		return ValueHelper.dataToFloat(get(key));
	}

	public double getDoubleValue(String key) {
		return ValueHelper.dataToDouble(get(key));
	}

	public Float getFloatValue(String key, Float defValue) {
		return ValueHelper.dataToFloat(get(key), defValue);
	}

	public long getLongValue(String key) {
		return ValueHelper.dataToLong(get(key));
	}

	public boolean getBooleanValue(String key) {
		return ValueHelper.dataToBoolean(get(key));
	}

	public ErpId getErpIdValue(String key) {
		return ErpId.erpIdWithData(get(key));
	}

	/**
	 * Reads an id given directly or as the first element of an [id, name] pair.
	 */
	public ErpId getIdFromIdPair(String key) {
		Object data = get(key);
		if (data instanceof Number || data instanceof String) {
			ErpId updataId = new ErpId();
			updataId.setData(data);
			return updataId;
		} else if (data instanceof ErpId) {
			return (ErpId) data;
		} else if (data instanceof List) {
			List many2OneRecord = (List) data;
			if (many2OneRecord.size() == 2 && (many2OneRecord.get(0) instanceof Number)) {
				ErpId updataId = new ErpId();
				updataId.setData(many2OneRecord.get(0));
				return updataId;
			}
		}

		return null;
	}

	public Date getDateValue(String key) {
		return ValueHelper.dataToDate(get(key));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Records match only when both have non-null, equal ids, so two records without ids are
		// equal only if they are the same instance.
		if (!(o instanceof ErpRecord)) return false;

		ErpRecord that = (ErpRecord) o;

		ErpId erpId = getId();
		ErpId thatId = that.getId();
		if (erpId != null && thatId != null) {
			return erpId.equals(thatId);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash when there is no id, in line with equals treating such
		// records as distinct.
		return getId() != null ? getId().hashCode() : System.identityHashCode(this);
	}

	/**
	 * Compares every field but ignores the local id.
	 */
	public boolean contentEquals(ErpRecord record) {
		if (record == null) {
			return false;
		}

		return mModel != null ? mModel.equals(record.mModel) : record.mModel == null;
	}

	/**
	 * Replaces the local id as well, while putAll with a map leaves it as it was.
	 */
	public void putAll(ErpRecord record) {
		mModel.putAll(record.toMap());
		mLocalId = record.getLocalId();
	}

	public void putAll(HashMap<String, Object> update) {
		mModel.putAll(update);
	}

	public void remove(String key) {
		mModel.remove(key);
	}

	public int size() {
		return mModel.size();
	}

	public void put(String key, Object value) {
		mModel.put(key, value);
	}

	/**
	 * Stores the ErpId object itself; getId then returns that same instance, because erpIdWithData
	 * passes an ErpId through unchanged.
	 */
	public void setId(ErpId id) {
		mModel.put(FIELD_ID, id);
	}

	public ErpId getId() {
		Object data = mModel.get(FIELD_ID);
		return ErpId.erpIdWithData(data);
	}

	public ErpIdPair getErpIdPair(String field) {
		return ValueHelper.dataToErpIdPair(get(field));
	}

	/**
	 * The first field whose pair converts to non-null wins, so the order of the arguments sets the
	 * priority.
	 */
	public ErpIdPair getErpIdPairAny(String... fields) {
		for (String field : fields) {
			ErpIdPair result = getErpIdPair(field);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Always returns a new list: empty when the value is not a List, and otherwise without the
	 * entries that ValueHelper.isEmpty reports as empty.
	 */
	public List<ErpId> getToManyData(String key) {
		Object data = get(key);
		List<ErpId> ids;
		if (data instanceof List) {
			ids = new ArrayList<>();
			List list = (List) data;
			for (Object id : list) {
				ErpId erpId = ErpId.erpIdWithData(id);
				if (!ValueHelper.isEmpty(erpId)) {
					ids.add(erpId);
				}
			}
		} else {
			ids = new ArrayList<>();
		}

		return ids;
	}

	public static HashSet<String> fields(String[] fields) {
		return new HashSet<>(Arrays.asList(fields));
	}

	/**
	 * Keeps the order of localFields; for example {"a","b","c"} with responses "c","a" gives
	 * {"a","c"}.
	 */
	public static String[] getIntersectionFields(String[] localFields, String... responseFields) {
		return Arrays.stream(localFields).filter(Arrays.asList(responseFields)::contains).toArray(String[]::new);
	}

	/**
	 * The LinkedHashSet keeps first-seen order and drops repeats, so {"a","b"} and {"b","c"} give
	 * {"a","b","c"}.
	 */
	public static String[] getUnionFields(String[]... ids) {
		Set<String> set = new LinkedHashSet<>();
		for (String[] ar : ids) {
			Collections.addAll(set, ar);
		}
		return set.toArray(new String[0]);
	}

	/**
	 * Checks only the first entry: a list whose first element is a list that starts with a String,
	 * such as [["draft","Draft"]], is returned as is, and anything else gives null.
	 */
	public List<List<String>> getSelection(String field) {
		if (mModel.get(field) instanceof List) {
			List list = (List) mModel.get(field);
			if (list != null && list.size() > 0 && list.get(0) instanceof List) {
				List innerList = (List) list.get(0);
				if (innerList != null && innerList.size() > 0 && innerList.get(0) instanceof String) {
					return (List<List<String>>) mModel.get(field);
				}
			}
		}

		return null;
	}

	/**
	 * The keys are those of the nine listed names that ChooseDeliveryPackage.getFields also
	 * returns, and each key maps to its own new Object.
	 */
	public static HashMap<String, Object> getValuesMap() {
		HashMap<String, Object> map = new HashMap<>();
		Arrays.stream(getIntersectionFields(
				new String[]{"package_type_id", "result_package_id", "move_line_ids", "package_ids",
						"package_carrier_type", "shipping_weight", "weight_uom_name", "origin_package_ids",
						"location_dest_id"},
				ChooseDeliveryPackage.getFields() ))
				.forEach(key->map.put(key, new Object()));
		return map;
	}

	@Override
	public String toString() {
		// Reports the number of fields, not their values.
		return "ErpRecord(name=" + getName() + ", id=" + getId() +
				", localId=" + getLocalId() + ", mData=" + mModel.size() + " fields)";
	}

	public boolean contains(String field) {
		return mModel.containsKey(field);
	}

	/**
	 * Returns a copy, so callers can change it without touching the record.
	 */
	public Set<String> keys() {
		return new HashSet<>(mModel.keySet());
	}
}
