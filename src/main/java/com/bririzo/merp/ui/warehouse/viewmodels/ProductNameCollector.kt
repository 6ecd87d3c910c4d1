/*
 * Adapts a string collector so that product data emissions forward only their product name, or
 * null when the data is null.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.WriteRfidProductData
import kotlinx.coroutines.flow.FlowCollector

class ProductNameCollector(private val collector: FlowCollector<String?>)
    : FlowCollector<WriteRfidProductData?> {
    override suspend fun emit(value: WriteRfidProductData?) {
        collector.emit(value?.productName)
    }
}
