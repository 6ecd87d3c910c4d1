/*
 * Defines a closed set of five outcomes for applying a destination, four wrapping one ErpRecord
 * and one carrying none, so a when over it is exhaustive.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlin.jvm.JvmInline

sealed interface ApplyDestinationResult {

    /**
     * When held as the interface type, each value class is boxed.
     */
    @JvmInline
    value class LoadNotCompletePackOperations(
        val destination: ErpRecord
    ) : ApplyDestinationResult

    @JvmInline
    value class UpdateDestinationLocation(
        val destinationLocation: ErpRecord
    ) : ApplyDestinationResult

    @JvmInline
    value class UpdateDestinationLocationAndMarkAsConfirmed(
        val destinationLocation: ErpRecord
    ) : ApplyDestinationResult

    @JvmInline
    value class ConfirmAndUpdateDestination(
        val destinationLocation: ErpRecord
    ) : ApplyDestinationResult

    /**
     * A single shared instance that carries no record.
     */
    data object ReceiveLine : ApplyDestinationResult

}
