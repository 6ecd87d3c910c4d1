/*
 * Pairs a record id with its display text, built either from a raw value converted by ValueHelper
 * or from an ErpRecord's id and display_name.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pair of a record id and its display name.
 */
public class ErpIdPair implements Serializable {
	private ErpId key;
	private String value;

	public ErpIdPair(ErpId key, Object value) {
		this.key = key;
		this.value = ValueHelper.dataToString(value);
	}

	public ErpIdPair() {
	}

	public ErpIdPair(ErpRecord record) {
		key = record.getId();
		value = record.getDisplayName();
	}

	public ErpId getKey() {
		return key;
	}

	public void setKey(ErpId key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ErpIdPair erpIdPair = (ErpIdPair) o;

		// Key and value must both match, and null equals only null; hashCode combines the same two
		// fields.
		if (key != null ? !key.equals(erpIdPair.key) : erpIdPair.key != null)
			return false;
		return !(value != null ? !value.equals(erpIdPair.value) : erpIdPair.value != null);

	}

	@Override
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	/**
	 * Returns a raw two-element list with the key first and the value second.
	 */
	public ArrayList toArray() {
		ArrayList result = new ArrayList();
		result.add(getKey());
		result.add(getValue());
		return result;
	}

	@Override
	public String toString() {
		// Shows only the display text, which is null when no value was set.
		return value;
	}
}
