/*
 * Groups a pack operation with its product packaging, that packaging's unit and the
 * blind-reception flag.
 */
package com.bririzo.merp.ui.warehouse.model

data class PackagingInfoState(
    val packOperation: PackOperation?,
    val productPackaging: ProductPackaging?,
    val packagingUoM: UnitOfMeasure?,
    val isBlindReception: Boolean
)
