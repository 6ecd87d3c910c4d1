/*
 * For each emission, replaces the view model's package data with a version whose package type is
 * set, but only while that data still shows the same package. The emitted id is not used; the type
 * comes from the constructor.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.QuickInfoData
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.util.set
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UpdatePackageTypeCollector(
    private val viewModel: QuickInfoViewModel,
    private val packageId: ErpId,
    private val packageType: ErpIdPair?
) : FlowCollector<ErpId> {
    override suspend fun emit(value: ErpId) {
        viewModel._quickInfoData.update {
            // Any other data, or a different package shown meanwhile, is returned unchanged.
            if (it is QuickInfoData.PackageData && it.pack.id == packageId) {
                val pack = StockQuantPackage(it.pack as ErpRecord).apply {
                    // A null packageType is stored as false, not as null.
                    this["package_type_id"] = packageType ?: false
                }
                QuickInfoData.PackageData(pack, it.quants, it.quickInfoSettingsData)
            } else it
        }
    }
}
