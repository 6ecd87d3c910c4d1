/*
 * Wraps an ErpRecord of the package-destination model and reads move lines, destination and filter
 * locations through typed getters. The move-line field may hold raw JSON maps, which are converted
 * into PackOperation on every read, or PackOperation objects that are already built. The companion
 * supplies the field list, preferring FieldsProvider's list for the model.
 */
package com.bririzo.merp.ui.warehouse.model

import com.google.gson.internal.LinkedTreeMap
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ValueHelper

/**
 * Record of the "stock.package.destination" model: the move lines to package, the destination
 * location and the locations it may be filtered by.
 */
class StockPackageDestination @JvmOverloads constructor(record: ErpRecord = ErpRecord()) : ErpRecord(record) {
    val moveLines: List<PackOperation>
        get() {
            val value = get(FIELD_MOVE_LINE_IDS)
            if (value is ArrayList<*>) {
                val values = value as ArrayList<*>
                // Returning early on an empty list keeps the first() calls below from running on
                // it.
                if (values.isEmpty()) return emptyList()
                // Raw JSON maps still have to be converted into operations
                if (values.first() is LinkedTreeMap<*, *>) {
                    return ValueHelper.convertRecords(
                        values.map { ErpRecord(it as LinkedTreeMap<String, Any>) },
                        PackOperation.converter())!!
                }
                // Only the first element picks the branch; here any elements that are not
                // PackOperation are dropped by the filter.
                if (values.first() is PackOperation) {
                    return values.filterIsInstance<PackOperation>().toList()
                }
            }

            // A null value, a non-list value, or a list whose first element is neither type all
            // yield an empty list.
            return emptyList()
        }

    val moveLineIds: List<ErpId>
        get() {
            return getToManyData(FIELD_MOVE_LINE_IDS)
        }

    val filteredLocation: List<ErpId>
        get() {
            return getToManyData(FIELD_FILTERED_LOCATION)
        }

    val destLocation: ErpIdPair
        get() = getErpIdPair(FIELD_DEST_LOCATION)

    companion object {
        const val MODEL = "stock.package.destination"
        const val FIELD_MOVE_LINE_IDS = "move_line_ids"
        const val FIELD_DEST_LOCATION = "location_dest_id"
        const val FIELD_FILTERED_LOCATION = "filtered_location"

        @JvmField
        val FIELDS = arrayOf("id", "move_line_ids", "location_dest_id", "filtered_location")

        @JvmStatic
        val fields: Array<String>
            get() {
                // When FieldsProvider knows the model, a null from getFields becomes an empty
                // array, not FIELDS.
                if (FieldsProvider.getInstance().isContains(MODEL)) {
                    return FieldsProvider.getInstance().getFields(MODEL) ?: arrayOf()
                }
                return FIELDS
            }
    }
}
