package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.annotation.StringRes
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilterPreset

// Returns the string resource for state selection.
// If filter is not null, returns the resource based on filter. For example, custom filter.
// If filter is null, returns the resource based on selected preset.
@StringRes
internal fun stateViewStringRes(filter: BatchPickingFilter?, preset: BatchPickingFilterPreset) = if (filter != null) {
    // A filter equal to a preset's filter reuses that preset's label; any other filter gets the
    // generic title.
    BatchPickingFilterPreset.entries.find {
        it.batchPickingFilter == filter
    }?.label ?: R.string.title_state_by_filter // Fail safe
} else {
    preset.label
}
