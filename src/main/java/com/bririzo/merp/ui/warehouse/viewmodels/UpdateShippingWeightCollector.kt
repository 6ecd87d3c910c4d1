/*
 * For each emission, replaces the view model's package data with a version carrying the shipping
 * weight given at construction, but only while that data still shows the same package; the emitted
 * Float itself is not used.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.QuickInfoData
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.util.set
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UpdateShippingWeightCollector(
    private val viewModel: QuickInfoViewModel,
    private val packageId: ErpId,
    private val shippingWeight: Float
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        viewModel._quickInfoData.update {
            // If the screen now holds other data or another package, the state is returned
            // unchanged.
            if (it is QuickInfoData.PackageData && it.pack.id == packageId) {
                val pack = StockQuantPackage(it.pack as ErpRecord).apply {
                    this["shipping_weight"] = shippingWeight
                }
                QuickInfoData.PackageData(pack, it.quants, it.quickInfoSettingsData)
            } else it
        }
    }
}
