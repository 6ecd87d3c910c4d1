package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * User id → display name map.
 *
 * Entries are only added or replaced, never removed. Kept in memory only.
 */
class ParticipantRoster {

    /**
     * Always replaced as a whole map, so readers see a complete snapshot.
     */
    private val names = MutableStateFlow<Map<Long, String>>(emptyMap())

    /** Learns names in bulk; a newer name for a known id replaces the old one. */
    fun learn(participants: List<Participant>) {
        if (participants.isEmpty()) return
        // Within one list, a repeated user id keeps its last name.
        names.update { known ->
            known + participants.associate { it.userId to it.userName }
        }
    }

    /** The learned name for [userId], or null when unknown or blank. */
    fun nameOf(userId: Long): String? = names.value[userId]?.takeIf { it.isNotBlank() }
}
