/*
 * Predicate that accepts only pack operation items, for filtering lists of mixed values.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferOperationItem

object PackOperationItemFilter : (Any?) -> Boolean {

    override fun invoke(item: Any?): Boolean {
        return item is TransferOperationItem.PackOperationItem
    }
}
