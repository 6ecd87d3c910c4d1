package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Split a [quantity] off the target line into a new line, carrying the
 * optional lot, expiration, package, owner and location values.
 */
data class SplitPayload(
    val quantity: Double,
    val lotId: Long? = null,
    val lotName: String? = null,
    val expirationDate: String? = null,
    val resultPackageId: Long? = null,
    val ownerId: Long? = null,
    val locationId: Long? = null,
    val locationDestId: Long? = null,
    val packageId: Long? = null,
)
