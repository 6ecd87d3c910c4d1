/*
 * Identifies what a session works on: a picking, batch or location, each with an id and a fixed
 * wire type string.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Canonical Team Mode target union.
 */
sealed interface TeamModeTarget {
    val id: Long
    val wireType: String

    /**
     * wireType sits outside the constructor, so data class equality compares only id.
     */
    data class Picking(override val id: Long) : TeamModeTarget {
        override val wireType: String = "picking"
    }

    data class Batch(override val id: Long) : TeamModeTarget {
        override val wireType: String = "batch"
    }

    data class Location(override val id: Long) : TeamModeTarget {
        override val wireType: String = "location"
    }
}
