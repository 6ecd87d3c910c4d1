package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/***
 * Emits true only when both "receive line automatically" and "confirm destination location" are enabled.
 */
class ReceiveAndConfirmFlow(private val flow: Flow<WarehouseSettings.Fields>) :
    Flow<Boolean> by flow.map({ it.receiveLineAutomatically && it.confirmDestinationLocation }) {}
