/*
 * Maps assignee filter states to string values and label resources. get returns the entry whose
 * value matches exactly and case-sensitively, or null when none does.
 */
package com.bririzo.merp.ui.warehouse.util

import androidx.annotation.StringRes
import com.bririzo.merp.R
import kotlin.jvm.JvmStatic

enum class StockPickingAssigneeState (val value: String, @param:StringRes val labelRes: Int) {
    ASSIGNED_TO_ME("assigned_to_me", R.string.assigned_to_me),
    ASSIGNED("assigned", R.string.assigned_label),
    UNASSIGNED("unassigned", R.string.unassigned),
    ;

    companion object {
        @JvmStatic
        operator fun get(value: String): StockPickingAssigneeState? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
