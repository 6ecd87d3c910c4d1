/*
 * Writes each emitted product data value, null included, straight into the view model's backing
 * field, replacing the previous value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.WriteRfidProductData
import kotlinx.coroutines.flow.FlowCollector

internal class WriteRfidProductDataCollector(private val model: WriteRfidTagsViewModel) :
    FlowCollector<WriteRfidProductData?> {

    override suspend fun emit(value: WriteRfidProductData?) {
        model._writeRfidProductData = value
    }
}
