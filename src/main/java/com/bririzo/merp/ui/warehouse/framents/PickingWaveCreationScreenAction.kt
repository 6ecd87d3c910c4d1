/*
 * A sealed set of actions for the picking wave creation screen, so a when over them is exhaustive;
 * two cases carry a ListType.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.util.ListType

sealed interface PickingWaveCreationScreenAction {

    data object ExpectedBarcodeScan : PickingWaveCreationScreenAction

    data class StartListActivity(val listType: ListType) : PickingWaveCreationScreenAction

    data class StartPickingWaveDetailsActivity(
        val waveId: Long,
        val listType: ListType,
    ) : PickingWaveCreationScreenAction
}
