/*
 * Wraps a record id that is either a number or a string, and turns strings that look numeric into
 * Long when they pass through setData or erpIdWithData. Conversions and the emptiness test go
 * through ValueHelper. Equality also accepts a raw String or Number, so an id can be compared with
 * unwrapped values. Ordering compares string forms.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;

public class ErpId implements Serializable, Comparable<ErpId> {

	/**
	 * Numeric id, or a string when it can't be parsed as a number.
	 */
	private Object mData;

	/**
	 * Null and unsupported types give null, and an existing ErpId is returned as the same instance
	 * rather than a copy.
	 */
	public static ErpId erpIdWithData(Object data) {
		if (data instanceof Number || data instanceof String) {
			ErpId id = new ErpId();
			id.setData(data);
			return id;
		} else if (data instanceof ErpId) {
			return (ErpId) data;
		}

		return null;
	}

	public ErpId() {
	}

	/**
	 * Stores the Long directly, without the string parsing done in setData.
	 */
	public ErpId(Long data) {
		mData = data;
	}

	public boolean isNumber() {
		return mData instanceof Number;
	}

	public long longValue() {
		return ValueHelper.dataToLong(mData);
	}

	public int intValue() {
		return ValueHelper.dataToInt(mData);
	}

	public boolean isString() {
		return mData instanceof String;
	}

	public String stringValue() {
		return ValueHelper.dataToString(mData);
	}

	/**
	 * Zero and negative numbers count as empty, so new ErpId(0L) is empty.
	 */
	public boolean isEmptyId() {
		return mData == null
				|| (isNumber() && longValue() < 1)
				|| (isString() && ValueHelper.isEmpty(stringValue()));
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object data) {
		/*
		 * Try to parse string to number, and if it is possible - use number as erpId:
		 */
		if (data instanceof String) {
			try {
				data = Long.parseLong((String) data);
			} catch (NumberFormatException ignored) {
				// keep the string id
			}
		}
		mData = data;
	}

	/**
	 * A String is matched against the data's toString, so new ErpId(42L).equals("42") is true; a
	 * Number uses its own equals, so Integer 42 does not match a stored Long 42.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof String) {
			return o.equals(mData != null ? mData.toString() : null);
		} else if (o instanceof Number) {
			return o.equals(mData);
		} else if (!(o instanceof ErpId)) {
			return false;
		}

		ErpId objectId = (ErpId) o;

		if (mData != null && objectId.mData != null) {
			if (mData.getClass() == objectId.mData.getClass()) {
				return mData.equals(objectId.mData);
			}
			return mData.toString().equals(objectId.mData.toString());
		}

		return mData == objectId.mData;
	}

	@Override
	public int hashCode() {
		return mData != null ? mData.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "ErpId(" + mData + ")";
	}

	/**
	 * Compares string forms, so 10 sorts before 9.
	 */
	@Override
	public int compareTo(ErpId id) {
		return mData.toString().compareTo(id.getData().toString());
	}
}
