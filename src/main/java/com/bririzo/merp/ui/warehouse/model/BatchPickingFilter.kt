package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.util.parseDate
import com.bririzo.merp.ui.warehouse.util.toErpIdPair
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import java.io.Serializable
import java.util.Date

/**
 * A null or empty field places no restriction on the list.
 */
data class BatchPickingFilter(val states: Set<StockPickingWaveState>? = null,
                              val responsible: ErpIdPair? = null,
                              val scheduledDate: Date? = null,
                              val operationTypes: Set<ErpId>? = null,
                              val companies: Set<ErpId>? = null): Serializable {

    companion object {
        fun fromStockPickingWaveFilter(stockPickingWaveFilter: VentorFilterSettings.StockPickingWaveFilter): BatchPickingFilter {
            // States that StockPickingWaveState.get maps to null are dropped, so unknown values
            // shrink the set instead of failing the conversion.
            val states = stockPickingWaveFilter.states?.mapNotNull { state ->
                StockPickingWaveState.get(state)
            }?.toSet()
            val responsible = stockPickingWaveFilter.responsible?.toErpIdPair()
            // An empty date string is treated as no date instead of being parsed.
            val scheduledDate = stockPickingWaveFilter.scheduledDate?.takeIf { it.isNotEmpty() }?.parseDate()
            val operationTypes = stockPickingWaveFilter.operationTypeIds
                ?.mapNotNull { id -> ErpId.erpIdWithData(id) }
                ?.toSet()
            val companies = stockPickingWaveFilter.companyIds
                ?.mapNotNull { id -> ErpId.erpIdWithData(id) }
                ?.toSet()

            return BatchPickingFilter(
                states = states,
                responsible = responsible,
                scheduledDate = scheduledDate,
                operationTypes = operationTypes,
                companies = companies
            )
        }
    }
}
