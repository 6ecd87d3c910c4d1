package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.util.getErpIdsFromPairs

// Extracts the erp ids of related product from pack operations
fun packOperationProductIds(
    operationsTry: Try<List<PackOperation>>
) = operationsTry
    .mapCatching { operations -> operations.getErpIdsFromPairs("product_id") }
