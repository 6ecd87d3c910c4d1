package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.getErpIdsFromPairs

// Extracts the erp ids of related product from pack operations
fun packOperationProductIds(
    operationsTry: Try<List<ErpRecord>>
) = operationsTry
    .mapCatching { operations -> operations.getErpIdsFromPairs("product_id") }
