/*
 * Defines the filter choices for picking waves: each constant pairs a string resource id for its
 * label with a domain list of conditions on the wave's state and user_id.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

enum class BatchFilter {
    ASSIGN_TO_ME {
        override val label: Int
            get() = R.string.picking_wave_assign_to_me

        // A getter, not a stored value, so the session's user id is read on each access and
        // follows whoever is logged in at that moment.
        override val domain: List<Any>
            get() = listOf(
                OEDomain.eq("state", StockPickingWaveState.RUNNING.value),
                OEDomain.eq("user_id", ErpService.getInstance().session.userId)
            )
    },
    ALL {
        override val label: Int
            get() = R.string.picking_wave_all

        // An empty list adds no conditions, so waves of any state or user pass.
        override val domain: List<Any>
            get() = emptyList()
    },
    IN_PROGRESS {
        override val label: Int
            get() = R.string.title_state_in_progress

        override val domain: List<Any>
            get() = listOf(OEDomain.eq("state", StockPickingWaveState.RUNNING.value))
    },
    DRAFT {
        override val label: Int
            get() = R.string.title_state_draft

        override val domain: List<Any>
            get() = listOf(OEDomain.eq("state", StockPickingWaveState.DRAFT.value))
    },
    UNASSIGNED {
        override val label: Int
            get() = R.string.unassigned

        // Same running-state condition as ASSIGN_TO_ME, but user_id is compared with false instead
        // of a user id.
        override val domain: List<Any>
            get() = listOf(
                OEDomain.eq("state", StockPickingWaveState.RUNNING.value),
                OEDomain.eq("user_id", false)
            )
    };

    /**
     * A string resource id from R.string, not text, so it has to be resolved through resources
     * before display.
     */
    abstract val label: Int

    abstract val domain: List<Any>
}
