/*
 * Predicate that is true only for pack operation items; null and every other value give false.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferOperationItem

object PackOperationItemFilterOne : Function1<Any?, Boolean> {
    override fun invoke(p1: Any?): Boolean =
        p1 is TransferOperationItem.PackOperationItem
}
