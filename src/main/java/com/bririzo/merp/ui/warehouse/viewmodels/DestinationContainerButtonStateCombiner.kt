/*
 * Combines transfer data and a confirm state into a button state that holds whether the
 * destination container was confirmed together with the container itself; implementing Function2
 * lets an instance be passed wherever a two-argument function is expected.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.DestinationContainerButtonState
import com.bririzo.merp.ui.warehouse.model.TransferProductData

class DestinationContainerButtonStateCombiner : Function2<TransferProductData, ConfirmState, DestinationContainerButtonState> {
    override operator fun invoke(data: TransferProductData, state: ConfirmState): DestinationContainerButtonState {
        return DestinationContainerButtonState(
            state.destContainerWasConfirmed, data.destinationContainer)
    }
}
