/*
 * Clears the view model's picked picture, then passes each picture check result to
 * updateQualityCheck, in that order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PictureCheckCollector(
    private val viewModel: QualityCheckViewModel
) : FlowCollector<QualityCheckData> {
    override suspend fun emit(value: QualityCheckData) {
        viewModel._pickedPicture.update {
            null
        }

        viewModel.updateQualityCheck(value)
    }
}
