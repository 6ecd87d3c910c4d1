/*
 * Holds the filter shape written out as Ventor JSON and builds it from VentorFilterSettings.
 * fromVentorFilterSettings rekeys the per-type warehouse-operation filters from type id to display
 * name and passes each one to fromWarehouseOperationsFilter. That method turns state string lists
 * into boolean flags and id-to-name maps into [name, id] lists, while the three wave filters are
 * copied unchanged. toJson then serialises the result and tidies the pretty-printed pairs.
 * VentorFilterSettings.fromVentorFilter does the reverse mapping, so a field change here needs a
 * matching change there.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.ui.warehouse.util.StockPickingAssigneeState
import com.bririzo.merp.ui.warehouse.util.StockPickingScheduledDate
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern


/**
 * Gson pretty-printing puts each array element on its own line. The regex pass then folds every
 * two-element [string, number] array back onto one line, so a source location spread over four
 * lines comes out as ["Stock", 13]. An outer list of pairs opens with a bracket followed by
 * another bracket rather than a quote, so it stays multi-line while its inner pairs are folded.
 */
fun VentorFilter.toJson(): String = GsonBuilder()
    .setPrettyPrinting()
    .create()
    .toJson(this)
    .let { prettyJson: String ->
        patternJsonFormat.matcher(prettyJson).replaceAll("[\"\$1\", \$2]")
    }

/**
 * Group 1 is the string body, which may not contain a double quote. Group 2 is an unsigned integer
 * or decimal, such as 13 or 13.0. A negative number or an escaped quote in the name leaves that
 * array unfolded.
 */
private val patternJsonFormat: Pattern =
    Pattern.compile("\\[\\s*\"([^\"]*)\"\\s*,\\s*(\\d+(?:\\.\\d+)?)\\s*]")

data class VentorFilter(
	/**
	 * The key is [StockPickingType.displayName]
	 */
	@SerializedName("warehouse_operations")
	val warehouseOperationsFilters: Map<String, WarehouseOperationsVentorFilter>? = null,
	@SerializedName("batch_picking")
	val batchPickingFilter: VentorFilterSettings.StockPickingWaveFilter? = null,
	@SerializedName("cluster_picking")
	val clusterPickingFilter: VentorFilterSettings.StockPickingWaveFilter? = null,
	@SerializedName("wave_picking")
	val wavePickingFilter: VentorFilterSettings.StockPickingWaveFilter? = null,
) {
	data class WarehouseOperationsVentorFilter(
		@SerializedName("status")
		val status: StatusFilter,
		@SerializedName("scheduled_date")
		val scheduledDate: String?,
		@SerializedName("late")
		val late: Boolean,
		/**
		 * Every list is like ["Stock", 13]
		 */
		@SerializedName("source_locations")
		val sourceLocations: List<List<Any>>?,
		/**
		 * Contact is like ["MyPartner", 5]
		 */
		@SerializedName("contact")
		val contact: List<Any>?,
		/**
		 * Every list is like ["delivery", 13]
		 */
		@SerializedName("carrier")
		val carrier: List<List<Any>>?,
		@SerializedName("assignee")
		val assignee: AssigneeFilter,
		@SerializedName("scheduled_dates")
		val scheduledDates: ScheduledDatesFilter,
	) {
		data class StatusFilter(
			@SerializedName("done")
			val done: Boolean,
			@SerializedName("draft")
			val draft: Boolean,
			@SerializedName("ready")
			val ready: Boolean,
			@SerializedName("waiting")
			val waiting: Boolean,
			@SerializedName("cancelled")
			val cancelled: Boolean,
		)

		data class AssigneeFilter(
			@SerializedName("assigned_to_me")
			val assignedToMe: Boolean,
			@SerializedName("assigned")
			val assigned: Boolean,
			@SerializedName("unassigned")
			val unassigned: Boolean,
			/**
			 * Every list is like ["John", 13]
			 */
			@SerializedName("users")
			val users: List<List<Any>>?,
		)

		data class ScheduledDatesFilter(
			@SerializedName("today")
			val today: Boolean,
			@SerializedName("plus_1_day")
			val plus1Day: Boolean,
			@SerializedName("plus_3_days")
			val plus3Days: Boolean,
			@SerializedName("plus_7_days")
			val plus7Days: Boolean,
		)

		companion object {

			/**
			 * Each stored state or assignee-state string maps to its own flag, so a null list
			 * clears every flag. For example, a list holding DONE.value and ASSIGNED.value sets
			 * done and ready and leaves draft, waiting and cancelled false.
			 */
			fun fromWarehouseOperationsFilter(
				warehouseOperationsFilter: VentorFilterSettings.WarehouseOperationsFilter,
			): VentorFilter.WarehouseOperationsVentorFilter {
				val stockPickingStateList: Set<String>? = warehouseOperationsFilter.stockPickingStates
					?.toSet()
				val statusFilter = VentorFilter.WarehouseOperationsVentorFilter.StatusFilter(
					done = stockPickingStateList?.contains(StockPickingState.DONE.value) ?: false,
					draft = stockPickingStateList?.contains(StockPickingState.DRAFT.value) ?: false,
					ready = stockPickingStateList?.contains(StockPickingState.ASSIGNED.value) ?: false,
					waiting = stockPickingStateList?.contains(StockPickingState.CONFIRMED.value) ?: false,
					cancelled = stockPickingStateList?.contains(StockPickingState.CANCELLED.value) ?: false,
				)
				val scheduledDate = warehouseOperationsFilter.scheduledDate
				val late = warehouseOperationsFilter.late ?: false
				val stockPickingAssigneeStateList: Set<String>? = warehouseOperationsFilter.stockPickingAssigneeStates
					?.toSet()
				val assigneeFilter = VentorFilter.WarehouseOperationsVentorFilter.AssigneeFilter(
					assignedToMe = stockPickingAssigneeStateList?.contains(StockPickingAssigneeState.ASSIGNED_TO_ME.value) ?: false,
					assigned = stockPickingAssigneeStateList?.contains(StockPickingAssigneeState.ASSIGNED.value) ?: false,
					unassigned = stockPickingAssigneeStateList?.contains(StockPickingAssigneeState.UNASSIGNED.value) ?: false,
					users = warehouseOperationsFilter.stockPickingAssignees
						?.entries
						?.mapNotNull { (userId, userName) ->
							val id = userId.toLongOrNull()
							// An entry whose key is not a number is dropped rather than failing
							// the whole conversion, and a map with no valid keys ends as null
							// through takeUnless.
							if (id == null) {
								null
							} else {
								listOf(userName, id)
							}
						}
						?.takeUnless { it.isEmpty() },
				)
				// A missing or unknown stored range gives all four flags false. Otherwise today is
				// always set, and each wider flag is set when its constant's ordinal is not past
				// the stored one. If the enum declares the ranges in ascending order, a stored
				// 3-day range sets today, plus1Day and plus3Days but not plus7Days. The reverse
				// mapping picks the widest set flag, which gives back the same range.
				val scheduledDateFilter = warehouseOperationsFilter.stockPickingScheduledDate
					?.let { StockPickingScheduledDate.get(it) }
					?.let {
						VentorFilter.WarehouseOperationsVentorFilter.ScheduledDatesFilter(
							today = true,
							plus1Day = StockPickingScheduledDate.PLUS_1_DAY.ordinal <= it.ordinal,
							plus3Days = StockPickingScheduledDate.PLUS_3_DAYS.ordinal <= it.ordinal,
							plus7Days = StockPickingScheduledDate.PLUS_7_DAYS.ordinal <= it.ordinal,
						)
					}
					?: VentorFilter.WarehouseOperationsVentorFilter.ScheduledDatesFilter(
						today = false,
						plus1Day = false,
						plus3Days = false,
						plus7Days = false,
					)
				// The contact pair is stored as (id, name) and is flipped here to [name, id] to
				// match the other lists.
				return VentorFilter.WarehouseOperationsVentorFilter(
					status = statusFilter,
					scheduledDate = scheduledDate,
					late = late,
					sourceLocations = warehouseOperationsFilter.sourceLocations
						?.entries
						?.mapNotNull { (locationId, locationCompleteName) ->
							val id = locationId.toLongOrNull()
							if (id == null) {
								null
							} else {
								listOf(locationCompleteName, id)
							}
						}
						?.takeUnless { it.isEmpty() },
					contact = warehouseOperationsFilter.contact
						?.let { listOf(it.second, it.first) },
					carrier = warehouseOperationsFilter.carriers
						?.entries
						?.mapNotNull { (carrierId, carrierName) ->
							val id = carrierId.toLongOrNull()
							if (id == null) {
								null
							} else {
								listOf(carrierName, id)
							}
						}
						?.takeUnless { it.isEmpty() },
					assignee = assigneeFilter,
					scheduledDates = scheduledDateFilter,
				)
			}
		}
	}

	companion object {
		@JvmStatic
		fun fromVentorFilterSettings(
			ventorFilterSettings: VentorFilterSettings,
			stockPickingTypes: List<StockPickingType>,
		): VentorFilter {
			val stockPickingTypeMap = stockPickingTypes
				.associate { it.id.stringValue() to it.displayName }
			// Each key is a type id looked up in the id-to-display-name map. Filters whose id is
			// absent are dropped, and an empty result becomes null so the section is left out of
			// the JSON.
			val warehouseOperationsFilters = ventorFilterSettings.warehouseOperationsFilters
				?.mapNotNull { (stockPickingTypeId, warehouseOperationsFilter) ->
					val warehouseName = stockPickingTypeMap[stockPickingTypeId]
					if (warehouseName == null) {
						null
					} else {
						warehouseName to WarehouseOperationsVentorFilter.fromWarehouseOperationsFilter(warehouseOperationsFilter)
					}
				}
				?.toMap()
				?.takeUnless { it.isEmpty() }
			return VentorFilter(
				warehouseOperationsFilters = warehouseOperationsFilters,
				batchPickingFilter = ventorFilterSettings.batchPickingFilter,
				clusterPickingFilter = ventorFilterSettings.clusterPickingFilter,
				wavePickingFilter = ventorFilterSettings.wavePickingFilter,
			)
		}
	}
}
