/*
 * Holds a tag's lookup state plus an optional product image field.
 */
package com.bririzo.merp.ui.warehouse.model

import java.io.Serializable

data class RfidTagInfoItem(
    val rfidTagItemState: RfidTagItemState,
    val productImageMedium: String? = null,
): Serializable
