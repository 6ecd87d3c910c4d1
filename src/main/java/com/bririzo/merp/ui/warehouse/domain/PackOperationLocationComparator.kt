package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlin.comparisons.compareValues

/**
 * Orders pack operations by the value of their location; missing locations come first.
 */
class PackOperationLocationComparator<T: PackOperation>: Comparator<PackOperation> {
    /**
     * Two operations without a location compare equal, so their relative order is left to the
     * sort.
     */
    override fun compare(o1: PackOperation, o2: PackOperation) =
        compareValues(o1.location?.value, o2.location?.value)
}
