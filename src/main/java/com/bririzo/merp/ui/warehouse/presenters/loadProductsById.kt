/*
 * Waits for the optional barcode job and the product query, passes successful variants to the
 * consumer, then regroups pack operations.
 */
package com.bririzo.merp.ui.warehouse.presenters

import com.annimon.stream.function.Consumer
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ProductVariant

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

suspend fun loadProductsById(
	loadAdditionalBarcodesJob: Job?,
	productVariantsAsync: CompletableDeferred<Try<List<ProductVariant>>>,
	presenter: CheckingModeRfidPresenter,
	consumer: Consumer<List<ProductVariant>>?
) {
	// A null job is skipped; otherwise this suspends until the job completes.
	loadAdditionalBarcodesJob?.join()
	when (val productVariantsDeferred = productVariantsAsync.await()) {
		is Try.Success -> consumer?.accept(productVariantsDeferred.value)
		else -> {}
	}
	// Runs even when the query failed or the consumer is null.
	presenter.groupPackOperations()
}
