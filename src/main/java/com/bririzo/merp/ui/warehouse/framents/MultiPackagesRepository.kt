/*
 * Contract for the packing wizard backend, where confirmPack hands details-dialog data to a
 * callback and observers receive wizard changes and a finish signal.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId

interface MultiPackagesRepository {
    fun confirmPack(multiPackWizardData: MultiPackWizardData, pickingId: ErpId, moveId: ErpId, quantity: Float, onPackageDetails: (MultiPackageDetailsDialogData) -> Unit)
    fun actionOpenMultiPackagesWizard(moveLineId: ErpId, quantity: Float)
    fun onChangeObserve(onChangeListener: (MultiPackWizardData) -> Unit)
    fun finishObserve(finishListener: () -> Unit)
}
