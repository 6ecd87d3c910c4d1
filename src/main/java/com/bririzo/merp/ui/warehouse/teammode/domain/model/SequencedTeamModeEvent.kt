package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * A decoded team-mode event plus its sequence [id]. [UNSEQUENCED] (0) marks events that
 * carry no sequence id.
 */
data class SequencedTeamModeEvent(
    val id: Long,
    val event: TeamModeEvent,
) {
    /** True when [id] is sequenced and not above [watermark]. */
    fun isCoveredBy(watermark: Long?): Boolean = id != UNSEQUENCED && watermark != null && id <= watermark

    companion object {
        /**
         * Reserved: isCoveredBy never counts an unsequenced event as covered, whatever the
         * watermark.
         */
        const val UNSEQUENCED: Long = 0L
    }
}
