/*
 * Picks a filter strategy by ERP model name, and falls back to the default strategy for any model
 * that is not registered.
 */
package com.bririzo.merp.ui.scan.filter.strategy

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class ErpRecordFilterStrategyRegistry @JvmOverloads constructor(
    private val strategies: Map<String, ErpRecordFilterStrategy>,
    private val defaultStrategy: ErpRecordFilterStrategy = DefaultFilterStrategy()
) {

    fun resolve(modelName: String): ErpRecordFilterStrategy =
        strategies[modelName] ?: defaultStrategy

    companion object {
        @JvmStatic
        fun getDefault(dataService: DataService, fieldsProvider: FieldsProvider): ErpRecordFilterStrategyRegistry =
            ErpRecordFilterStrategyRegistry(
                strategies = mapOf(
                    "product.product" to ProductVariantFilterStrategy(dataService, fieldsProvider),
                )
            )
    }
}
