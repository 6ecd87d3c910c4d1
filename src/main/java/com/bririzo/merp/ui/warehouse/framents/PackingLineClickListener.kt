/*
 * Passes taps from the packing line adapter to the fragment and its view model. A tap on a line
 * card logs an analytics event and then asks the view model whether manual quantity input is
 * possible. Both unpack overloads, one taking a StockPackageLevel and one taking a Label, ask the
 * fragment to confirm unpacking.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

class PackingLineClickListener constructor(private val fragment: PackingProcessingFragment) : PackingLineRecyclerAdapter.ClickListener {
    override fun onClick(packingItem: PackingLineItem.PackingLineCard) {
        Events.eventPackageManagement("manual_qty_edit")
        fragment.vm.checkManualInputPossible(packingItem)
    }

    override fun onUnpackClick(stockPackageLevel: StockPackageLevel) = fragment.askToUnpackPackage(stockPackageLevel)

    override fun onUnpackClick(packageId: Label) = fragment.askToUnpackPackage(packageId)
}
