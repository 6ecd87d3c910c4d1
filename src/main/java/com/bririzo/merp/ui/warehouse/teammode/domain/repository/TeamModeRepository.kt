/*
 * Declares the suspending operations a Team Mode session goes through: start, join, leave,
 * quantity updates, complete, cancel and split requests, plus a non-suspending flow of sequenced
 * events for a channel. Start, join and the Unit-returning calls wrap their results in
 * TeamModeOpResult.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.repository

import com.bririzo.merp.ui.warehouse.teammode.domain.model.SequencedTeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import kotlinx.coroutines.flow.Flow

/**
 * Domain contract for Team Mode. Operations report their outcome through
 * [TeamModeOpResult] / [SplitResult].
 */
interface TeamModeRepository {

    /**
     * Start is the only operation here not keyed by a session id; it takes the target and
     * SessionMode instead.
     */
    suspend fun start(target: TeamModeTarget, mode: SessionMode): TeamModeOpResult<TeamModeSession>

    /**
     * Unlike leave, complete and cancel, which carry Unit, join yields a TeamModeSnapshot on
     * success.
     */
    suspend fun join(sessionId: Long): TeamModeOpResult<TeamModeSnapshot>

    suspend fun leave(sessionId: Long): TeamModeOpResult<Unit>

    /**
     * The quantity is a plain Double with no range stated by this contract.
     */
    suspend fun updateQuantity(
        sessionId: Long,
        moveLineId: Long,
        quantity: Double,
    ): TeamModeOpResult<Unit>

    suspend fun complete(sessionId: Long): TeamModeOpResult<Unit>

    suspend fun cancel(sessionId: Long): TeamModeOpResult<Unit>

    /**
     * The caller supplies requestUid alongside the payload for the given move.
     */
    suspend fun requestSplit(
        sessionId: Long,
        moveId: Long,
        payload: SplitPayload,
        requestUid: String,
    ): SplitResult

    /** Stream of sequenced events published on [channel]. */
    fun observeEvents(channel: String): Flow<SequencedTeamModeEvent>
}
