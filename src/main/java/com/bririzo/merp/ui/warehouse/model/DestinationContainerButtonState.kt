/*
 * Carries the optional destination container and whether it has been confirmed.
 */
package com.bririzo.merp.ui.warehouse.model

data class DestinationContainerButtonState(
    val destContainerWasConfirmed: Boolean,
    val destinationContainer: StockQuantPackage?
)
