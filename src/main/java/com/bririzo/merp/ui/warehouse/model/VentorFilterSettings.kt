/*
 * Holds warehouse filter settings keyed by stock picking type id, storing selections as value
 * strings and id-to-name maps, together with the conversions into and out of this form.
 * fromVentorFilter and WarehouseOperationsFilter.fromWarehouseOperationsVentorFilter rebuild
 * settings from the Ventor form in VentorFilter. formStockPickingFilter and
 * StockPickingWaveFilter.fromBatchPickingFilter build them from StockPickingFilter and
 * BatchPickingFilter objects. The extension functions read or replace the wave, batch or cluster
 * filter chosen by a ListType.
 */
package com.bririzo.merp.ui.warehouse.model

import com.google.gson.GsonBuilder
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.ListType.BATCH_PICKING
import com.bririzo.merp.ui.warehouse.util.ListType.CLUSTER_PICKING
import com.bririzo.merp.ui.warehouse.util.ListType.PICKING_WAVE
import java.util.TreeMap
import com.google.gson.annotations.SerializedName
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.util.StockPickingAssigneeState
import com.bririzo.merp.ui.warehouse.util.StockPickingScheduledDate
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter
import com.bririzo.merp.util.ValueHelper
import java.util.TimeZone


/**
 * Plain Gson pretty-printing; unlike VentorFilter.toJson, the output is not post-processed.
 */
fun VentorFilterSettings.toJson(): String = GsonBuilder()
    .setPrettyPrinting()
    .create()
    .toJson(this)

/**
 * A null receiver yields new settings that hold only the given filter. A ListType other than the
 * three wave kinds returns null even when the receiver is non-null, so a caller that assigns the
 * result replaces its settings with null.
 */
fun VentorFilterSettings?.applyStockPickingWaveFilter(
    listType: ListType,
    stockPickingWaveFilter: VentorFilterSettings.StockPickingWaveFilter,
): VentorFilterSettings? = when (listType) {
    PICKING_WAVE -> this?.copy(wavePickingFilter = stockPickingWaveFilter)
        ?: VentorFilterSettings(wavePickingFilter = stockPickingWaveFilter)

    BATCH_PICKING -> this?.copy(batchPickingFilter = stockPickingWaveFilter)
        ?: VentorFilterSettings(batchPickingFilter = stockPickingWaveFilter)

    CLUSTER_PICKING -> this?.copy(clusterPickingFilter = stockPickingWaveFilter)
        ?: VentorFilterSettings(clusterPickingFilter = stockPickingWaveFilter)

    else -> null
}

/**
 * Returns the field that applyStockPickingWaveFilter would set for the same ListType, or null for
 * any other list type.
 */
fun VentorFilterSettings.stockPickingWaveFilterByListType(
    listType: ListType,
) = when (listType) {
    PICKING_WAVE -> wavePickingFilter
    BATCH_PICKING -> batchPickingFilter
    CLUSTER_PICKING -> clusterPickingFilter
    else -> null
}

/**
 * Builds an id-to-name map in a TreeMap, so keys are ordered as strings: ids 9, 10 and 2 come out
 * as 10, 2, 9. Items are skipped when null or when they lack a key, an id string or a name, and a
 * repeated id keeps the last name.
 */
internal fun List<ErpIdPair?>.toSortedIdNameMap(): Map<String, String> {
    return fold(TreeMap()) { acc: MutableMap<String, String>, item: ErpIdPair? ->
        val key = item?.key
        if (key != null) {
            val id = key.stringValue()
            if (id != null) {
                val name = item?.value
                if (name != null) {
                    acc[id] = name
                }
            }
        }
        acc
    }
}

/**
 * Returns (id, name) only when the key converts to a Long and the value is present; otherwise
 * returns null.
 */
internal fun ErpIdPair.toKtPair(): Pair<Long, String>? {
    val key = key?.longValue()
    val value = value
    return if (key != null && value != null) {
        key to value
    } else {
        null
    }
}

/**
 * Data holder for Ventor filter settings.
 */
data class VentorFilterSettings @JvmOverloads constructor(
    @SerializedName("warehouse_operations_filters")
    val warehouseOperationsFilters: Map<String, WarehouseOperationsFilter>? = null,
    @SerializedName("batch_picking_filter")
    val batchPickingFilter: StockPickingWaveFilter? = null,
    @SerializedName("cluster_picking_filter")
    val clusterPickingFilter: StockPickingWaveFilter? = null,
    @SerializedName("wave_picking_filter")
    val wavePickingFilter: StockPickingWaveFilter? = null,
) {

    /**
     * Represents filter settings for Batch Picking, Cluster Picking or Wave Picking
     */
    data class StockPickingWaveFilter(
        @SerializedName("states")
        val states: List<String>? = null,
        @SerializedName("responsible")
        val responsible: Pair<Long, String>? = null,
        @SerializedName("scheduled_date")
        val scheduledDate: String? = null,
        @SerializedName("operation_type_ids")
        val operationTypeIds: List<Long>? = null,
        @SerializedName("company_ids")
        val companyIds: List<Long>? = null,
    ) {

        companion object {
            /**
             * Empty lists become null, so an empty selection is stored the same way as no
             * selection. The date is formatted with the time zone of the session from
             * ErpService.getInstance(), whereas formStockPickingFilter takes its time zone as a
             * parameter.
             */
            fun fromBatchPickingFilter(batchPickingFilter: BatchPickingFilter) =
                StockPickingWaveFilter(
                    states = batchPickingFilter.states?.mapNotNull { it.value }
                        ?.takeIf { it.isNotEmpty() },
                    responsible = batchPickingFilter.responsible?.toKtPair(),
                    scheduledDate = batchPickingFilter.scheduledDate?.let { date ->
                        ValueHelper.formatDate(date, true, ErpService.getInstance().session.timeZone)
                    },
                    operationTypeIds = batchPickingFilter.operationTypes?.map { it.longValue() }
                        ?.takeIf { it.isNotEmpty() },
                    companyIds = batchPickingFilter.companies?.map { it.longValue() }
                        ?.takeIf { it.isNotEmpty() },
                )
        }
    }

    /**
     * Represents filter settings for Warehouse Operations
     */
    data class WarehouseOperationsFilter(
        @SerializedName("stock_picking_states")
        val stockPickingStates: List<String>?,
        @SerializedName("scheduled_date")
        val scheduledDate: String?,
        @SerializedName("source_locations")
        val sourceLocations: Map<String, String>?,
        @SerializedName("contact")
        val contact: Pair<Long, String>?,
        @SerializedName("carriers")
        val carriers: Map<String, String>?,
        @SerializedName("operation_types")
        val operationTypes: Map<String, String>?,
        @SerializedName("warehouses")
        val warehouses: Map<String, String>?,
        @SerializedName("stock_picking_assignee_states")
        val stockPickingAssigneeStates: List<String>?,
        @SerializedName("stock_picking_scheduled_dates")
        val stockPickingScheduledDate: String?,
        @SerializedName("stock_picking_assignees")
        val stockPickingAssignees: Map<String, String>?,
        @SerializedName("late")
        val late: Boolean?,
    ) {

        companion object {
            /**
             * Reverses VentorFilter.WarehouseOperationsVentorFilter.fromWarehouseOperationsFilter.
             * Each set flag becomes its value string in a fixed order, and empty selections become
             * null.
             */
            fun fromWarehouseOperationsVentorFilter(
                warehouseOperationsVentorFilter: VentorFilter.WarehouseOperationsVentorFilter
            ): WarehouseOperationsFilter {
                val stockPickingStates = with(warehouseOperationsVentorFilter.status) {
                    buildList {
                        if (done) add(StockPickingState.DONE.value)
                        if (draft) add(StockPickingState.DRAFT.value)
                        // The Ventor ready and waiting flags map to the ASSIGNED and CONFIRMED
                        // states, mirroring the forward conversion.
                        if (ready) add(StockPickingState.ASSIGNED.value)
                        if (waiting) add(StockPickingState.CONFIRMED.value)
                        if (cancelled) add(StockPickingState.CANCELLED.value)
                    }
                }.takeIf { it.isNotEmpty() }

                val scheduledDate = warehouseOperationsVentorFilter.scheduledDate

                // Entries are [name, id] lists; keyed by id
                val sourceLocations = warehouseOperationsVentorFilter.sourceLocations?.mapNotNull {
                    // Gson reads numbers into Any as Doubles, so Number.toLong turns 13.0 into 13,
                    // and the key becomes "13". A pair with a non-number id or a non-string name
                    // is skipped.
                    val id = (it.getOrNull(1) as? Number)?.toLong()
                    val name = it.getOrNull(0) as? String
                    if (id != null && name != null) id.toString() to name else null
                }?.toMap()?.takeIf { it.isNotEmpty() }

                val carriers = warehouseOperationsVentorFilter.carrier?.mapNotNull {
                    val id = (it.getOrNull(1) as? Number)?.toLong()
                    val name = it.getOrNull(0) as? String
                    if (id != null && name != null) id.toString() to name else null
                }?.toMap()?.takeIf { it.isNotEmpty() }

                // The [name, id] list is turned back into an (id, name) pair, the order used by
                // the Pair fields of this class.
                val contact = warehouseOperationsVentorFilter.contact?.let {
                    val id = (it.getOrNull(1) as? Number)?.toLong()
                    val name = it.getOrNull(0) as? String
                    if (id != null && name != null) id to name else null
                }

                val stockPickingAssigneeStates =
                    with(warehouseOperationsVentorFilter.assignee) {
                        buildList {
                            if (assignedToMe) add(StockPickingAssigneeState.ASSIGNED_TO_ME.value)
                            if (assigned) add(StockPickingAssigneeState.ASSIGNED.value)
                            if (unassigned) add(StockPickingAssigneeState.UNASSIGNED.value)
                        }
                    }.takeIf { it.isNotEmpty() }

                // The widest selected range wins
                val stockPickingScheduledDate = with(warehouseOperationsVentorFilter.scheduledDates) {
                    when {
                        plus7Days -> StockPickingScheduledDate.PLUS_7_DAYS
                        plus3Days -> StockPickingScheduledDate.PLUS_3_DAYS
                        plus1Day -> StockPickingScheduledDate.PLUS_1_DAY
                        today -> StockPickingScheduledDate.TODAY
                        else -> null
                    }
                }?.value

                val stockPickingAssignees = warehouseOperationsVentorFilter.assignee.users
                    ?.mapNotNull {
                        val id = (it.getOrNull(1) as? Number)?.toLong()
                        val name = it.getOrNull(0) as? String
                        if (id != null && name != null) id.toString() to name else null
                    }
                    ?.toMap()
                    ?.takeIf { it.isNotEmpty() }

                // late is non-null in the Ventor form, so a restored filter always has late set,
                // and it is false when it was missing before conversion.
                val late = warehouseOperationsVentorFilter.late

                // The Ventor form has no operation types or warehouses, so both are null here and
                // are lost in a round trip through VentorFilter.
                return WarehouseOperationsFilter(
                    stockPickingStates = stockPickingStates,
                    scheduledDate = scheduledDate,
                    sourceLocations = sourceLocations,
                    contact = contact,
                    carriers = carriers,
                    operationTypes = null,
                    warehouses = null,
                    stockPickingAssigneeStates = stockPickingAssigneeStates,
                    stockPickingScheduledDate = stockPickingScheduledDate,
                    stockPickingAssignees = stockPickingAssignees,
                    late = late,
                )
            }

            /**
             * Unlike fromWarehouseOperationsVentorFilter, this fills in operation types and
             * warehouses. It also keeps an empty assignee map instead of turning it into null.
             */
            @JvmStatic
            fun formStockPickingFilter(
                stockPickingFilter: StockPickingFilter,
                allStockPickingTypes: List<StockPickingType>?,
                timeZone: TimeZone,
            ) = WarehouseOperationsFilter(
                stockPickingStates = stockPickingFilter.stockPickingStates?.mapNotNull { it?.value }
                    ?.takeIf { it.isNotEmpty() },
                scheduledDate = stockPickingFilter.dateFilter?.let { date ->
                    ValueHelper.formatDate(date, true, timeZone)
                },
                sourceLocations = stockPickingFilter.locationFilterList?.toSortedIdNameMap()
                    ?.takeIf { it.isNotEmpty() },
                contact = stockPickingFilter.partnerFilter?.let {
                    // The contact is kept only when both the id and the display name are present.
                    if (it.id != null && it.displayName != null)
                        it.id.longValue() to it.displayName
                    else
                        null
                },
                carriers = stockPickingFilter.carrierFilter?.toSortedIdNameMap()
                    ?.takeIf { it.isNotEmpty() },
                warehouses = stockPickingFilter.warehouses?.toSortedIdNameMap()
                    ?.takeIf { it.isNotEmpty() },
                operationTypes = stockPickingFilter.stockPickingTypes?.toSet()
                    ?.takeIf {
                        // Operation types are selected by name and stored keyed by id, only when
                        // both the selected names and allStockPickingTypes are non-empty. For
                        // example, selecting "Receipts" with types (1, "Receipts") and (2,
                        // "Delivery") gives {"1": "Receipts"}, and all types sharing a selected
                        // name are kept.
                        allStockPickingTypes.isNullOrEmpty().not() && it.isNotEmpty()
                    }?.let { stockPickingTypeNames ->
                        allStockPickingTypes?.let { stockPickingTypes ->
                            TreeMap<String, String>().apply {
                                stockPickingTypes.forEach {
                                    val id = it.id?.stringValue()
                                    val name = it.name
                                    if (id != null && name != null &&
                                        stockPickingTypeNames.contains(name)
                                    ) {
                                        this[id] = name
                                    }
                                }
                            }
                        }
                    }?.takeIf { it.isNotEmpty() },
                stockPickingAssigneeStates = stockPickingFilter.stockPickingAssigneeStates?.mapNotNull {
                    it?.value
                }?.takeIf { it.isNotEmpty() },
                stockPickingScheduledDate = stockPickingFilter.stockPickingScheduledDate?.value,
                stockPickingAssignees = stockPickingFilter.stockPickingAssignees
                    ?.toSortedIdNameMap(),
                late = stockPickingFilter.isLate,
            )
        }
    }

    companion object {
        @JvmStatic
        fun fromVentorFilter(
            ventorFilter: VentorFilter,
            stockPickingTypes: List<StockPickingType>?
        ): VentorFilterSettings {
            // Without stock picking types there is no way to turn display names back into server
            // ids, so all per-type filters are dropped and only the wave filters are kept.
            val warehouseOperationsFilters =
                if (stockPickingTypes.isNullOrEmpty())
                    null
                else {
                    // This maps display name to server id, the inverse of the lookup in
                    // VentorFilter.fromVentorFilterSettings. If two types share a display name,
                    // only the last one's id is kept.
                    val operationTypesServerIds = stockPickingTypes
                        .associate { it.displayName to it.id.stringValue() }
                    // Filters whose display name matches no type are dropped, and an empty result
                    // becomes null.
                    ventorFilter.warehouseOperationsFilters?.mapNotNull {(operationType, filter) ->
                        val serverId = operationTypesServerIds[operationType]
                        if (serverId != null)
                            serverId to WarehouseOperationsFilter
                                .fromWarehouseOperationsVentorFilter(filter)
                        else
                            null
                    }?.toMap()?.takeIf { it.isNotEmpty() }
                }

            return VentorFilterSettings(
                warehouseOperationsFilters = warehouseOperationsFilters,
                batchPickingFilter = ventorFilter.batchPickingFilter,
                clusterPickingFilter = ventorFilter.clusterPickingFilter,
                wavePickingFilter = ventorFilter.wavePickingFilter,
            )
        }
    }
}
