package com.bririzo.merp.ui.warehouse.teammode.domain.model

/** A team-mode session participant, identified by user and device. */
data class Participant(
    val userId: Long,
    val userName: String,
    val deviceId: String,
    val deviceLabel: String? = null,
    val isInitiator: Boolean = false,
    val status: ParticipantStatus = ParticipantStatus.ONLINE,
    val claimCount: Int? = null,
)
