package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilterPreset
import com.bririzo.merp.ui.warehouse.model.toDomain

internal fun batchPickingDomain(
    searchFilter: BatchPickingFilter?,
    searchFilterPreset: BatchPickingFilterPreset
): List<Any> {
    // An explicit search filter wins; the preset's filter is used only when it is null.
    return searchFilter?.toDomain() ?: searchFilterPreset.batchPickingFilter.toDomain()
}
