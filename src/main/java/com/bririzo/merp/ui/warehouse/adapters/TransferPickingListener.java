package com.bririzo.merp.ui.warehouse.adapters;

/**
 * Listener for picking transfer list items
 */
public interface TransferPickingListener<D>
{
	/**
	 * Perform adapter item action
	 * @param data - data to perform action on
	 * @param actionId - action id
	 */
	void onPerformAction(D data, int actionId);

	/**
	 * Handle item click
	 */
	void onItemClick(D data);
}
