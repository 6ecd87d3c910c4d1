/*
 * Describes the kind of warehouse scan being analyzed. Four data classes (Product, Lot, Packaging
 * and Location) share the same format flags, AI code set and input source, and each fixes its
 * scanType to the matching ScanType; Unknown is a single object with all defaults and no scan
 * type. Because these are data classes, equality also depends on the subclass: a Product and a Lot
 * with identical fields are not equal.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

import com.bririzo.merp.ui.warehouse.analytics.ScanInput

sealed class IaScanContext {
    abstract val gs1: Boolean
    abstract val hibc: Boolean
    abstract val aiCodes: Set<String>
    abstract val scanInput: ScanInput
    /**
     * This is nullable only so that Unknown can report no type; each data class returns a fixed,
     * non-null value.
     */
    abstract val scanType: ScanType?

    data class Product(
        override val gs1: Boolean = false,
        override val hibc: Boolean = false,
        override val aiCodes: Set<String> = emptySet(),
        override val scanInput: ScanInput = ScanInput.HID,
    ) : IaScanContext() {
        // This is a getter and not a constructor property, so it is left out of equals, hashCode,
        // copy and toString.
        override val scanType get() = ScanType.PRODUCT
    }

    data class Lot(
        override val gs1: Boolean = false,
        override val hibc: Boolean = false,
        override val aiCodes: Set<String> = emptySet(),
        override val scanInput: ScanInput = ScanInput.HID,
    ) : IaScanContext() {
        override val scanType get() = ScanType.LOT
    }

    data class Packaging(
        override val gs1: Boolean = false,
        override val hibc: Boolean = false,
        override val aiCodes: Set<String> = emptySet(),
        override val scanInput: ScanInput = ScanInput.HID,
    ) : IaScanContext() {
        override val scanType get() = ScanType.PACKAGING
    }

    data class Location(
        override val gs1: Boolean = false,
        override val hibc: Boolean = false,
        override val aiCodes: Set<String> = emptySet(),
        override val scanInput: ScanInput = ScanInput.HID,
    ) : IaScanContext() {
        override val scanType get() = ScanType.LOCATION
    }

    // Context without a known scan type.
    object Unknown : IaScanContext() {
        override val gs1: Boolean = false
        override val hibc: Boolean = false
        override val aiCodes: Set<String> = emptySet()
        override val scanInput: ScanInput = ScanInput.HID
        override val scanType: ScanType? = null
    }
}
