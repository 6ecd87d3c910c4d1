/*
 * Runs a product-variant fetch lambda with the caller's coroutine scope as its receiver and
 * returns its Try result.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ProductVariant

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.invokeProductsAsync(
    productsAsync: suspend CoroutineScope.() -> Try<List<ProductVariant>>
) = productsAsync.invoke(this)
