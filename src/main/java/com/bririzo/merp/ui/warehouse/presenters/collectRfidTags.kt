package com.bririzo.merp.ui.warehouse.presenters

import com.bririzo.merp.util.bufferWithTimeout

import kotlinx.coroutines.flow.consumeAsFlow

/**
 * consumeAsFlow can be collected only once, so one call per channel. The channel is cancelled when
 * collection ends.
 */
suspend fun collectRfidTags(presenter: CheckingModeRfidPresenter) {
	// Tags are handed over in batches gathered within 200 ms
	presenter.tagsChannel
		.consumeAsFlow()
		.bufferWithTimeout(200L, Int.MAX_VALUE)
		.collect(TagsCollector(presenter))
}
