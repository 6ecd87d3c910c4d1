/*
 * Maps each return mode to the name of the server action that creates the return.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.model.StockReturnPicking

enum class ReturnType {
    SimpleReturn, ReturnAll, ReturnForExchange;

    fun getReturnAction(versionProvider: OdooVersionProvider): String = when(this) {
        // Only the simple return's name depends on the server version; the other two names are
        // fixed.
        SimpleReturn -> StockReturnPicking.getActionReturns(versionProvider)
        ReturnAll -> "action_create_returns_all"
        ReturnForExchange -> "action_create_exchanges"
    }
}
