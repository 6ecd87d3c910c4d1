/*
 * Awaits the deferred record query and wraps only its first record in ShippingMethods; any later
 * records are ignored.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ShippingMethods
import kotlinx.coroutines.Deferred

/**
 * An empty list makes first() throw inside the Try block.
 */
suspend fun getDeliveryCarrier(resultAsync: Deferred<Try<List<ErpRecord>>>): Try<ShippingMethods> = resultAsync
    .await()
    .flatMap { results ->
        Try { ShippingMethods(results.first()) }
}
