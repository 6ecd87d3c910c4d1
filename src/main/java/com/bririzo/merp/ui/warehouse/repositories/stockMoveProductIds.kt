package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.util.getErpIdsFromPairs

// Extracts the erp ids of related product from stock moves
fun stockMoveProductIds(moveTry: Try<List<StockMove>>) = moveTry
    .mapCatching { moves -> moves.getErpIdsFromPairs("product_id") }
