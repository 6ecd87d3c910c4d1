/*
 * Turns a BatchPickingFilter into a list of query conditions, adding one condition for each set
 * field and two for the date. Null or empty fields add nothing, so a default filter yields an
 * empty list.
 */
@file:JvmName("BatchPickingFilterKt")

package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ValueHelper

fun BatchPickingFilter.toDomain(): List<Array<Any>> {
    val domain = mutableListOf<Array<Any>>()

    states?.takeIf { it.isNotEmpty() }?.let {
        domain += OEDomain.`in`("state", it.map { state -> state.value })
    }
    responsible?.key?.let {
        domain += OEDomain.eq("user_id", it)
    }
    // The two date conditions bound a whole day: a date D keeps waves with D <= scheduled_date < D
    // plus one day.
    scheduledDate?.let {
        domain += OEDomain.gte("scheduled_date", ValueHelper.ERP_SHORT_DATE_FORMAT.format(it))
    }
    scheduledDate?.let {
        domain += OEDomain.lt("scheduled_date", ValueHelper.ERP_SHORT_DATE_FORMAT.format(ValueHelper.addDay(it, 1)))
    }
    operationTypes?.takeIf { it.isNotEmpty() }?.let {
        // If the field set is unknown or has neither field, operation types add no condition.
        val waveFields = FieldsProvider.getInstance().getFieldsSet(StockPickingWave.getModel()) ?: emptySet()
        // Filter on the wave's own operation type field if present, otherwise through its pickings
        if (waveFields.contains("picking_type_id")) {
            domain += OEDomain.`in`("picking_type_id", it.toList())
        } else if (waveFields.contains("picking_ids")){
            domain += OEDomain.`in`("picking_ids.picking_type_id", it.toList())
        }
    }
    companies?.takeIf { it.isNotEmpty() }?.let {
        domain += OEDomain.`in`("company_id", it.toList())
    }

    return domain.toList()
}
