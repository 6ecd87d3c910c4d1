/*
 * Abstract base that lets a plain RecyclerView adapter serve both ListDataAdapter and
 * ErpDataAdapter: submitList forwards to the subclass's setData, and getCurrentList returns the
 * subclass's getItems, so each subclass implements only those two.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.List;

public abstract class BaseListAdapter<D extends ErpRecord,
		T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>
		implements ListDataAdapter<D>, ErpDataAdapter<D> {
	/**
	 * Row list that subclasses fill in setData and read back in getItems.
	 */
	protected List<D> mItems;

	public abstract void setData(List<D> items);

	@Override
	public void submitList(List<D> items) {
		setData(items);
	}

	@Override
	public List<D> getCurrentList() {
		return getItems();
	}

	@Override
	public abstract List getItems();

	@Override
	public void onBindViewHolder(T holder, int position, List<Object> payloads) {
		super.onBindViewHolder(holder, position, payloads);
	}
}
