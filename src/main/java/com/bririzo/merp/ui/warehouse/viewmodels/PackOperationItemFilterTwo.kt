/*
 * Applies the same test as PackOperationItemFilterOne: true only for pack operation items, and
 * false for null.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferOperationItem

object PackOperationItemFilterTwo : Function1<Any?, Boolean> {
    override fun invoke(p1: Any?): Boolean =
        p1 is TransferOperationItem.PackOperationItem
}
