/*
 * Turns a stream of warehouse settings into a stream of the allow-change-destination flag.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Each collection re-collects the source and emits one flag per settings value, repeated values
 * included.
 */
class AllowChangeDestinationFlow(private val flow: Flow<WarehouseSettings.Fields>) :
    Flow<Boolean> by flow.map({ it.allowChangeDestination })
