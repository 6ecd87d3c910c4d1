/*
 * Defines fixed filter choices for the batch picking list. Each choice gives a label resource, a
 * ready domain of conditions and a BatchPickingFilter carrying the same criteria. The ASSIGN_TO_ME
 * getters read the session on every access, so they follow whichever user is logged in at that
 * moment.
 */
package com.bririzo.merp.ui.warehouse.model

import androidx.annotation.StringRes
import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

enum class BatchPickingFilterPreset {

    ASSIGN_TO_ME {
        override val label: Int
            get() = R.string.picking_wave_assign_to_me
        override val domain: List<Any>
            get() {
                val session = ErpService.getInstance().session
                val userId = session.userId
                return listOf(
                    OEDomain.eq("state", StockPickingWaveState.RUNNING.value),
                    OEDomain.eq("user_id", userId)
                )
            }
        override val batchPickingFilter: BatchPickingFilter
            get() {
                val session = ErpService.getInstance().session
                val userId = session.userId
                val userName = session.nameUser
                // The responsible pair is built only when both the id and the name are known;
                // otherwise the filter keeps only the running state.
                val userIdPair = if (userId != null && userName != null) {
                    ErpIdPair(ErpId.erpIdWithData(userId), userName)
                } else null
                // Positional arguments fill states and responsible; the other fields stay null.
                return BatchPickingFilter(
                    setOf(StockPickingWaveState.RUNNING),
                    userIdPair
                )
            }
    },

    ALL {
        override val label: Int
            get() = R.string.picking_wave_all
        override val domain: List<Any>
            get() = emptyList()
        override val batchPickingFilter: BatchPickingFilter
            get() = BatchPickingFilter()
    },

    IN_PROGRESS {
        override val label: Int
            get() = R.string.title_state_in_progress
        override val domain: List<Any>
            get() = listOf(OEDomain.eq("state",StockPickingWaveState.RUNNING.value))
        override val batchPickingFilter: BatchPickingFilter
            get() = BatchPickingFilter(setOf(StockPickingWaveState.RUNNING))
    },

    DRAFT {
        override val label: Int
            get() = R.string.title_state_draft
        override val domain: List<Any>
            get() = listOf(OEDomain.eq("state",StockPickingWaveState.DRAFT.value))
        override val batchPickingFilter: BatchPickingFilter
            get() = BatchPickingFilter(setOf(StockPickingWaveState.DRAFT))
    };

    /**
     * Resource id of the text shown for the choice.
     */
    @get:StringRes
    abstract val label: Int
    abstract val domain: List<Any>
    abstract val batchPickingFilter: BatchPickingFilter
}
