/*
 * Holds the state of the destination location button as one of two immutable variants. Because the
 * interface is sealed, an exhaustive when over it only has to handle these two data classes, and
 * both carry the same source, product, package and flag properties.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

sealed interface DestinationLocationButtonState {
    val sourceLocation: ErpRecord?
    val productData: ErpRecord?
    val destinationPackage: ErpRecord?
    val enabled: Boolean
    val isPackageEnable: Boolean
    val isNeedScanBox: Boolean
    val visible: Boolean

    /**
     * Here destinationLocation is non-null, so code matched on this variant can read a location
     * without a null check.
     */
    data class DestinationWasSetButton(
        val destinationLocation: ErpRecord,
        val destLocationWasConfirmed: Boolean,
        override val sourceLocation: ErpRecord?,
        override val productData: ErpRecord?,
        override val destinationPackage: ErpRecord?,
        override val enabled: Boolean,
        override val isPackageEnable: Boolean,
        override val isNeedScanBox: Boolean,
        override val visible: Boolean,
    ) : DestinationLocationButtonState

    /**
     * Unlike the other variant, location may be null.
     */
    data class NeedReset(
        val location: ErpRecord?,
        val isConfirmDestinationLocation: Boolean,
        override val sourceLocation: ErpRecord?,
        override val productData: ErpRecord?,
        override val destinationPackage: ErpRecord?,
        override val enabled: Boolean,
        override val isPackageEnable: Boolean,
        override val isNeedScanBox: Boolean,
        override val visible: Boolean,
    ) : DestinationLocationButtonState

}
