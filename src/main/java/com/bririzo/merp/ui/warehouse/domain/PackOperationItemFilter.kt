/*
 * Predicate that matches only pack operation items; any other value, including null, yields false.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.TransferOperationItem

object PackOperationItemFilter : (Any?) -> Boolean {
    override fun invoke(operation: Any?): Boolean = operation is TransferOperationItem.PackOperationItem
}
