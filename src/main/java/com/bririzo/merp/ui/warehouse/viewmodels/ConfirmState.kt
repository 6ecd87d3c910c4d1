/*
 * Holds confirmation flags: the product and lot flags default to false, while each source and
 * destination package, container and location flag defaults to true.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

data class ConfirmState(
    val toConfirmProduct: Boolean = false,
    val isLotConfirmed: Boolean = false,
    val srcPackageWasConfirmed: Boolean = true,
    val srcContainerWasConfirmed: Boolean = true,
    val destPackageWasConfirmed: Boolean = true,
    val destContainerWasConfirmed: Boolean = true,
    val srcLocationWasConfirmed: Boolean = true,
    val destLocationWasConfirmed: Boolean = true
)
