package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.WriteRfidProductData

// Writing is enabled once product data is loaded and at least one tag is selected.
internal class WriteRfidTagsViewModelWriteEnabled {

    suspend operator fun invoke(data: WriteRfidProductData?, selection: Set<String>): Boolean {
        // Null data or an empty selection each disable writing on their own.
        return data != null && selection.isNotEmpty()
    }
}
