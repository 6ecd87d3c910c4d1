/*
 * Forwards each non-empty batch of RFID tag strings from the flow to the presenter's
 * handleRfidTags.
 */
package com.bririzo.merp.ui.warehouse.presenters

import kotlinx.coroutines.flow.FlowCollector

class TagsCollector(private val presenter: CheckingModeRfidPresenter) : FlowCollector<List<String>> {
	override suspend fun emit(value: List<String>) {
		if (value.isNotEmpty()) {
			presenter.handleRfidTags(value)
		}
	}
}
