/*
 * Adapter contract for replacing the record list and reading the rows back.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;

public interface ListDataAdapter<D extends ErpRecord> {
	void setData(List<D> records);
	List getItems();
}
