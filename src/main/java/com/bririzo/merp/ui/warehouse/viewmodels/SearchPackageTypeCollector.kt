/*
 * Takes a packaging found by searching package types, marks it as a package type, and passes it
 * with the activity to model.putInPack.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import kotlinx.coroutines.flow.FlowCollector

class SearchPackageTypeCollector(
    private val model: StockPickingDetailsViewModel,
    private val activity: AppCompatActivity

) : FlowCollector<ProductPackaging> {
    override suspend fun emit(value: ProductPackaging) {
        // The flag is set before putInPack runs.
        value.setIsPackageType(true)
        model.putInPack(activity, value)
    }
}
