/*
 * Adapter contract for pushing a whole record list and reading back the list currently shown.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import androidx.annotation.Nullable;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;

public interface ErpDataAdapter<D extends ErpRecord> {
	void submitList(List<D> items);

	@Nullable
	List<D> getCurrentList();
}
