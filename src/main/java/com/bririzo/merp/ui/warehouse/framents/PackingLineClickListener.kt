package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

class PackingLineClickListener constructor(private val fragment: PackingProcessingFragment) : PackingLineRecyclerAdapter.ClickListener {
    override fun onClick(packingItem: PackingLineItem.PackingLineCard) {
        // Logged on every tap, before the view model decides whether manual entry is possible.
        Events.eventPackageManagement("manual_qty_edit")
        fragment.vm.checkManualInputPossible(packingItem)
    }

    /**
     * A null package level does nothing; the Unit fallback gives both overloads the same result
     * type.
     */
    override fun onUnpackClick(stockPackageLevel: StockPackageLevel?) =
        stockPackageLevel?.let { fragment.askToUnpackPackage(it) } ?: Unit

    override fun onUnpackClick(packageId: Label) = fragment.askToUnpackPackage(packageId)
}
