/*
 * Holds this device's single active team-mode session and derives live views from that session's
 * event stream. enter() publishes a membership, and when the channel changes it starts the
 * orchestrator, the roster watcher and the session-end watcher; leave() cancels those watchers and
 * stops the orchestrator. lineTallies and foreignLineChanges restart for each distinct sessionId
 * and channel pair through collectLatest on currentSessions(). Tallies start from a snapshot
 * loaded through the JoinSessionUseCase and are then patched by split and qty events, with a
 * watermark marking the events the snapshot already covers. The roster is fed by enter, by joined
 * events and by snapshots, and is read when naming foreign changes.
 */
package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.ForeignLineChange
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeConnectionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeLineTally
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEndReason
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeStateReloadReason
import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SequencedTeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeCancelReason
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.JoinSessionUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * eventsFor is called separately by the roster watcher, the session-end watcher, tally tracking
 * and foreign-change tracking, so each of them collects its own flow for the channel.
 */
internal class ActiveTeamModeSessionHolder(
    private val scope: CoroutineScope,
    private val orchestrator: TeamModeConnectionOrchestrator,
    private val snapshots: JoinSessionUseCase,
    private val eventsFor: (String) -> Flow<SequencedTeamModeEvent>,
    private val ownDeviceId: String,
) : ActiveTeamModeSession {

    /**
     * Null means no active session; only enter() and leave() write it.
     */
    private val _membership = MutableStateFlow<TeamModeMembership?>(null)
    override val membership: StateFlow<TeamModeMembership?> = _membership.asStateFlow()
    override val connectionStatus: StateFlow<TeamModeConnectionStatus> = orchestrator.connectionStatus
    override val stateReloadRequests: SharedFlow<TeamModeStateReloadReason> = orchestrator.stateReloadRequests

    /**
     * Shared state: enter(), watchRoster() and reload() add names, and foreignLineChange() reads
     * them.
     */
    private val roster = ParticipantRoster()

    /**
     * collectLatest cancels the previous session's trackLines when the sessionId or channel
     * changes, and the empty map on null stops tallies of an ended session from staying visible.
     * With WhileSubscribed the upstream stops 5 s after the last subscriber leaves, and a later
     * subscriber restarts it with a fresh snapshot load.
     */
    override val lineTallies: StateFlow<Map<Long, TeamModeLineTally>> =
        channelFlow {
            currentSessions().collectLatest { membership ->
                if (membership == null) {
                    send(emptyMap())
                } else {
                    trackLines(membership)
                }
            }
        }.stateIn(
            scope = scope,
            started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS),
            initialValue = emptyMap(),
        )

    /**
     * The extra buffer lets tryEmit in watchSessionEnd succeed without suspending while up to 8
     * ends wait for slow collectors; with no subscribers the emission is dropped, because the flow
     * has no replay.
     */
    private val _sessionEnds = MutableSharedFlow<TeamModeSessionEnd>(
        extraBufferCapacity = 8,
    )
    override val sessionEnds: SharedFlow<TeamModeSessionEnd> = _sessionEnds.asSharedFlow()
    /**
     * Both jobs are replaced on each channel change and cancelled in leave().
     */
    private var sessionEndJob: Job? = null
    private var rosterJob: Job? = null

    /**
     * This is cold: each collector gets its own subscription per session, and nothing is emitted
     * while no membership is set.
     */
    override val foreignLineChanges: Flow<ForeignLineChange> =
        channelFlow {
            currentSessions().collectLatest { membership ->
                if (membership == null) return@collectLatest
                eventsFor(membership.channel).collect { sequenced ->
                    foreignLineChange(sequenced.event)?.let { send(it) }
                }
            }
        }

    override fun enter(
        membership: TeamModeMembership,
        participants: List<Participant>,
    ) {
        val previous = _membership.value
        // The new membership is merged with the previous one, so repeated enter() calls for the
        // same session build on what is already known.
        val entered = membership.mergedWith(previous)
        // Seed the roster before publishing the membership.
        roster.learn(participants)
        _membership.value = entered
        // Only a channel change restarts the orchestrator and watchers; for example, a first
        // enter() has a null previous channel, so all three start, while re-entering the same
        // channel only updates the published membership.
        if (previous?.channel != entered.channel) {
            orchestrator.start(entered.channel)
            watchRoster(entered.channel) // keeps roster names current as participants join
            watchSessionEnd(entered)
        }
    }

    override fun leave(sessionId: Long) {
        val current = _membership.value
        // Stale ids are ignored, so leave(7) while session 8 is current changes nothing.
        if (current == null || current.sessionId != sessionId) return // not the current session
        sessionEndJob?.cancel()
        sessionEndJob = null
        rosterJob?.cancel()
        rosterJob = null
        _membership.value = null
        orchestrator.stop()
    }

    override fun onResume() {
        orchestrator.onResume()
    }

    private fun currentSessions(): Flow<TeamModeMembership?> =
        _membership.distinctUntilChanged { a, b ->
            a?.sessionId == b?.sessionId && a?.channel == b?.channel
        }

    private fun watchRoster(channel: String) {
        rosterJob?.cancel()
        rosterJob =
            scope.launch {
                eventsFor(channel).collect { sequenced ->
                    (sequenced.event as? TeamModeEvent.ParticipantJoined)?.let {
                        roster.learn(listOf(it.participant))
                    }
                }
            }
    }

    private fun watchSessionEnd(membership: TeamModeMembership) {
        sessionEndJob?.cancel()
        sessionEndJob =
            scope.launch {
                // first() stops collecting after the first completed or cancelled event, so each
                // watcher reports at most one end.
                val event =
                    eventsFor(membership.channel)
                        .first { sequenced ->
                            sequenced.event.endsSession()
                        }
                // Prefer the current membership of this session; fall back to the one
                // entered with, since leave() may already have cleared it.
                val ended = _membership.value
                    ?.takeIf { it.sessionId == membership.sessionId }
                    ?: membership
                _sessionEnds.tryEmit(
                    TeamModeSessionEnd(
                        sessionId = ended.sessionId,
                        reason = event.event.endReason(),
                        initiatorName = ended.initiatorName,
                        target = ended.target,
                    ),
                )
                // If a different session has been entered in the meantime, leave() finds a
                // non-matching id and leaves that session untouched.
                leave(ended.sessionId)
            }
    }

    /** A session is over when completed or cancelled. */
    private fun TeamModeEvent.endsSession(): Boolean =
        this is TeamModeEvent.SessionCompleted || this is TeamModeEvent.SessionCancelled

    /**
     * Cancel reasons not listed here map to CANCELLED, and every other ending event, such as
     * completion, maps to FINISHED.
     */
    private fun TeamModeEvent.endReason(): TeamModeSessionEndReason = when (this) {
        is TeamModeEvent.SessionCancelled -> when (reason) {
            TeamModeCancelReason.INITIATOR -> TeamModeSessionEndReason.CANCELLED_BY_INITIATOR
            TeamModeCancelReason.PICKING_CANCELLED -> TeamModeSessionEndReason.PICKING_CANCELLED
            TeamModeCancelReason.EXPIRED -> TeamModeSessionEndReason.EXPIRED
            else -> TeamModeSessionEndReason.CANCELLED
        }
        else -> TeamModeSessionEndReason.FINISHED
    }

    /** Keeps the session's per-line [TeamModeLineTally] live while collected. */
    private suspend fun ProducerScope<Map<Long, TeamModeLineTally>>.trackLines(session: TeamModeMembership) =
        coroutineScope {
            // coroutineScope keeps all three children alive until collectLatest cancels them for
            // the next session.
            with(LineTallyCounter(session.sessionId, this@coroutineScope)) {
                launch { tallies.collect { send(it) } }

                // UNDISPATCHED: start collecting immediately so no early event is missed.
                launch(start = CoroutineStart.UNDISPATCHED) {
                    eventsFor(session.channel).collect { onEvent(it) }
                }
                launch(start = CoroutineStart.UNDISPATCHED) {
                    stateReloadRequests.collect { reload() }
                }
                // The event listeners start undispatched before this reload, so events arriving
                // while the snapshot loads are already being buffered.
                reload()
            }
        }

    /** Incremental [TeamModeLineTally] tracking on top of a session snapshot. Split and
     *  qty events arriving while a snapshot is loading are buffered, and only those newer
     *  than the snapshot are applied once it lands.
     */
    private inner class LineTallyCounter(
        private val sessionId: Long,
        private val scope: CoroutineScope,
    ) {
        /**
         * Keyed by moveId; each value sums the qty contributed to that move.
         */
        val tallies = MutableStateFlow<Map<Long, TeamModeLineTally>>(emptyMap())
        /**
         * Keyed by move line id; lets qty updates be turned into deltas against the last known
         * qty.
         */
        private var lineOwners: Map<Long, LineRef> = emptyMap()
        /**
         * Serialises reloads, so one started by onEvent, a reload request or a reconcile waits for
         * any reload already running.
         */
        private val reloading = Mutex()

        /** Events that arrived while a [reload] was in flight; settled once its snapshot lands. */
        private val awaitingSnapshot = ArrayList<SequencedTeamModeEvent>()
        /**
         * asOfNotificationId of the last successful snapshot; isCoveredBy compares events against
         * it to skip those the snapshot already includes.
         */
        private var watermark: Long? = null
        private var reloadInFlight = false
        private var reconcileJob: Job? = null

        /**
         * A failed result keeps the old tallies and watermark but still settles buffered events;
         * the loop fetches again only while settleRaced() reports a qty update for an unknown
         * line.
         */
        suspend fun reload() = reloading.withLock {
            reloadInFlight = true
            var result = snapshots(sessionId)
            do {
                reloadInFlight = false
                if (result is TeamModeOpResult.Success) {
                    tallies.value = result.value.toTallies(ownDeviceId)
                    lineOwners = result.value.toLineOwners()
                    roster.learn(result.value.participants)
                    watermark = result.value.asOfNotificationId
                }
                if (!settleRaced()) return@withLock
                reloadInFlight = true
                result = snapshots(sessionId)
            } while (true)
        }

        suspend fun onEvent(sequenced: SequencedTeamModeEvent) {
            val event = sequenced.event
            val mightChangeTally =
                event is TeamModeEvent.LineSplitCommitted ||
                    event is TeamModeEvent.QtyUpdated
            // Only splits and qty updates can move a tally, and events already covered by the
            // snapshot are dropped so nothing is counted twice.
            if (!mightChangeTally || sequenced.isCoveredBy(watermark)) return
            when {
                // A reload is running: keep the event and settle it once the snapshot lands.
                reloadInFlight -> awaitingSnapshot.add(sequenced)
                event is TeamModeEvent.LineSplitCommitted -> applySplit(event)
                event is TeamModeEvent.QtyUpdated && knows(event.moveLineId) ->
                    applyQtyUpdate(event)
                else -> reload()
            }
        }

        private fun knows(moveLineId: Long) = lineOwners.containsKey(moveLineId)

        private fun applySplit(event: TeamModeEvent.LineSplitCommitted) {
            tallies.update { it.withSplit(event, ownDeviceId) }
            // The new line is registered with its move, device and qty, so later qty updates on it
            // apply as deltas.
            lineOwners = lineOwners + (
                event.newLineId to
                    LineRef(event.moveId, event.deviceId, event.qty)
                )
        }

        private fun applyQtyUpdate(event: TeamModeEvent.QtyUpdated) {
            val owner = lineOwners[event.moveLineId] ?: return
            lineOwners = lineOwners + (event.moveLineId to owner.copy(qty = event.quantity))
            // For example, if the owner's qty is 3 and the event says 5, a delta of 2 is added to
            // totalQty, and to myQty only when the line belongs to this device.
            tallies.update {
                it.withQtyDelta(owner, event.quantity - owner.qty, ownDeviceId)
            }
        }

        /** Applies the raced events newer than the snapshot, in arrival order. Returns
         * true when a qty update names a line that is still unknown, so another reload
         * is needed. Without a snapshot watermark, a delayed reconcile is scheduled instead.
         */
        private fun settleRaced(): Boolean {
            // The buffer is copied and then cleared, so a later reload starts with an empty
            // buffer.
            val raced = awaitingSnapshot.toList()
            awaitingSnapshot.clear()
            // Without a successful snapshot there is no watermark to compare against, so buffered
            // events are not applied; a reload is scheduled instead.
            if (watermark == null) {
                if (raced.isNotEmpty()) scheduleReconcile()
                return false
            }
            var unknownTail = false
            // Events other than splits and qty updates cannot reach the buffer, but they are
            // ignored here in any case.
            for (sequenced in raced.filterNot { it.isCoveredBy(watermark) }) {
                when (val event = sequenced.event) {
                    is TeamModeEvent.LineSplitCommitted -> applySplit(event)
                    is TeamModeEvent.QtyUpdated ->
                        if (knows(event.moveLineId)) {
                            applyQtyUpdate(event)
                        } else {
                            unknownTail = true
                        }
                    else -> Unit
                }
            }
            return unknownTail
        }

        private fun scheduleReconcile() {
            // Cancelling the pending job collapses a burst of calls into one reload, 400 ms after
            // the last call.
            reconcileJob?.cancel()
            reconcileJob = scope.launch {
                delay(RECONCILE_DELAY_MILLIS)
                reload()
            }
        }
    }

    /** Describes a line change made by another device; null for this device's own
     *  changes and for other events.
     */
    private fun foreignLineChange(event: TeamModeEvent): ForeignLineChange? = when (event) {
        is TeamModeEvent.LineSplitCommitted ->
            if (event.deviceId == ownDeviceId) {
                null
            } else {
                ForeignLineChange(
                    event.moveId,
                    event.remaining,
                    roster.nameOf(event.userId),
                )
            }
        is TeamModeEvent.QtyUpdated ->
            if (event.deviceId == ownDeviceId) {
                null
            } else {
                // Qty updates carry no remaining quantity, so that field is null.
                ForeignLineChange(event.moveId, null, roster.nameOf(event.userId))
            }
        else -> null
    }

    private companion object {
        /**
         * Shared-flow stop delay used by lineTallies.
         */
        const val STOP_TIMEOUT_MILLIS = 5_000L
        /**
         * Delay before the reload scheduled by scheduleReconcile().
         */
        const val RECONCILE_DELAY_MILLIS = 400L

        /** Maps each move line id to its move, device and qty. */
        fun TeamModeSnapshot.toLineOwners(): Map<Long, LineRef> = lines
            .flatMap { line ->
                line.moveLines.map { moveLine ->
                    moveLine.moveLineId to LineRef(line.moveId, moveLine.deviceId, moveLine.qty)
                }
            }.toMap()

        /**
         * A move with no tally leaves the map unchanged; the delta may be negative when a qty is
         * lowered.
         */
        fun Map<Long, TeamModeLineTally>.withQtyDelta(
            owner: LineRef,
            delta: Double,
            ownDeviceId: String,
        ) = this[owner.moveId]?.let { tally ->
            this + (
                owner.moveId to tally.copy(
                    myQty = tally.myQty + if (owner.deviceId == ownDeviceId) delta else 0.0,
                    totalQty = tally.totalQty + delta,
                )
            )
        } ?: this

        /**
         * myQty sums only the contributions from this device, while totalQty sums all
         * contributions; both are per move.
         */
        fun TeamModeSnapshot.toTallies(ownDeviceId: String): Map<Long, TeamModeLineTally> =
            lines.associate { line ->
                line.moveId to TeamModeLineTally(
                    myQty = line.contributions
                        .filter { it.deviceId == ownDeviceId }
                        .sumOf { it.qty },
                    totalQty = line.contributions.sumOf { it.qty },
                    demand = line.demand,
                )
            }

        fun Map<Long, TeamModeLineTally>.withSplit(
            event: TeamModeEvent.LineSplitCommitted,
            ownDeviceId: String,
        ): Map<Long, TeamModeLineTally> {
            // A move not seen before gets a tally whose demand is the split qty plus the remaining
            // qty; for example, qty 2 with remaining 3 gives demand 5.
            val tally =
                this[event.moveId] ?: TeamModeLineTally(
                    demand = event.qty + event.remaining,
                )
            // The split qty is always added to totalQty, and to myQty only when the split came
            // from this device.
            return this + (
                event.moveId to tally.copy(
                    myQty = tally.myQty + if (event.deviceId == ownDeviceId) event.qty else 0.0,
                    totalQty = tally.totalQty + event.qty,
                )
            )
        }
    }
}
