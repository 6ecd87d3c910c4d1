/*
 * Uses Kotlin interface delegation, so every capability except productFields comes unchanged from
 * the base.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.ii

import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.DefaultSnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotCapabilities

/**
 * Snapshot capabilities that load product fields without image fields and
 * take everything else from [base].
 */
class InstantInventorySnapshotCapabilities(
    private val base: SnapshotCapabilities = DefaultSnapshotCapabilities,
) : SnapshotCapabilities by base {
    /**
     * Builds a new set on each call: all ProductVariant fields minus the six names below. Names
     * the variant does not list are simply ignored by the subtraction.
     */
    override fun productFields(): Set<String> =
        ProductVariant.getFields().toSet() - IMAGE_FIELDS

    companion object {
        /**
         * Matched by exact field name.
         */
        private val IMAGE_FIELDS = setOf(
            "image", "image_medium", "image_1920",
            "image_1024", "image_256", "image_128",
        )
    }
}
