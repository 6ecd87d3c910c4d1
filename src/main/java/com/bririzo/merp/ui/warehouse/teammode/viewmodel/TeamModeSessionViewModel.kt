package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeConnectionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.ui.warehouse.teammode.domain.model.LineContribution
import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SequencedTeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeEvent
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeRole
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSessionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeLineProgress
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeMessage
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionEffect
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionError
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionIntent
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionState
import com.bririzo.merp.util.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Drives a single Team Mode session screen: loads the session snapshot, folds live events into
 * it and turns operation results into screen effects.
 *
 * Session id, channel and mode are read from the `SavedStateHandle`.
 *
 * Events already covered by the snapshot's `asOfNotificationId` are dropped. Events that are
 * folded into snapshots and arrive while a reload is running are parked in
 * [eventsAwaitingSnapshot] and replayed on top of the fresh snapshot, skipping those it covers.
 */
class TeamModeSessionViewModel(
    savedStateHandle: SavedStateHandle,
    private val useCases: TeamModeSessionUseCases,
    private val repository: TeamModeRepository,
    private val activeSession: ActiveTeamModeSession,
    private val ownDeviceId: String,
) : ViewModel() {

    /**
     * Read as Number so an Int value is accepted as well as a Long. A missing value throws
     * IllegalArgumentException during construction.
     */
    private val sessionId: Long = requireNotNull(savedStateHandle.get<Number>(ARG_SESSION_ID)) {
        "sessionId is required"
    }.toLong()
    private val channel: String = requireNotNull(savedStateHandle.get<String>(ARG_CHANNEL)) {
        "channel is required"
    }
    /**
     * Falls back to WO when the key is absent or fromWire does not recognise the value.
     */
    private val mode: SessionMode = SessionMode.fromWire(savedStateHandle.get<String>(ARG_MODE))
        ?: SessionMode.WO

    /**
     * Starts with isLoading false. loadSnapshotOnce sets it before the first join, and state's
     * initialValue already shows loading.
     */
    private val sessionData = MutableStateFlow(SessionData())
    private val _effects = Channel<TeamModeSessionEffect>(EFFECT_BUFFER)

    /** One-shot presentation signals (effect Channel); the host collects this exactly once. */
    val effects: Flow<TeamModeSessionEffect> = _effects.receiveAsFlow()

    /** The screen's whole picture: session data + the connection status. */
    val state: StateFlow<TeamModeSessionState> = combine(
        sessionData,
        activeSession.connectionStatus,
    ) { data, connection ->
        data.toState(sessionId, mode, ownDeviceId, connection)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS),
        initialValue = SessionData(isLoading = true).toState(
            sessionId,
            mode,
            ownDeviceId,
            TeamModeConnectionStatus.Idle,
        ),
    )

    /** Per-line demand and the counted qty of every contributor. */
    private data class LineState(
        val productId: Long,
        val productName: String?,
        val demand: Double,
        val contributions: Map<ContributorKey, LineContribution>,
    ) {
        /** Sum of every contributor's counted qty. */
        val done: Double get() = contributions.values.sumOf { it.qty }

        // Over-counting clamps at zero: demand 10 with done 12 gives remaining 0 while done stays
        // 12.
        val remaining: Double get() = (demand - done).coerceAtLeast(0.0)
    }

    /**
     * One user on two devices counts as two contributors.
     */
    private data class ContributorKey(val userId: Long, val deviceId: String)

    /** The line a move line belongs to and the qty last seen for that move line. */
    private data class LineRef(val moveId: Long, val ownerQty: Double)

    /** Immutable session data the screen state is derived from. */
    private data class SessionData(
        val participants: List<Participant> = emptyList(),
        val lines: Map<Long, LineState> = emptyMap(),
        /** Reverse index routing `qty_update` events (which carry only a move line id) to their line. */
        val lineOwners: Map<Long, LineRef> = emptyMap(),
        val presence: Map<Long, String> = emptyMap(),
        val isLoading: Boolean = false,
        val error: TeamModeSessionError? = null,
    ) {
        /**
         * Role is decided by this device, not by user: the same user on another device is a
         * PARTICIPANT.
         */
        fun roleFor(deviceId: String): TeamModeRole =
            if (participants.any { it.deviceId == deviceId && it.isInitiator }) {
                TeamModeRole.INITIATOR
            } else {
                TeamModeRole.PARTICIPANT
            }

        fun userName(userId: Long): String = participants
            .firstOrNull { it.userId == userId }?.userName.orEmpty()

        /**
         * Replaces the entry with the same user and device and moves it to the end of the list.
         * Only a NETWORK error is cleared; AUTH and SESSION_GONE stay.
         */
        fun upsertParticipant(participant: Participant): SessionData {
            val next = participants
                .filterNot { it.userId == participant.userId && it.deviceId == participant.deviceId }
                .plus(participant)
            return copy(
                participants = next,
                error = if (error == TeamModeSessionError.NETWORK) null else error,
            )
        }

        fun removeParticipant(userId: Long, deviceId: String): SessionData {
            val next = participants.filterNot { it.userId == userId && it.deviceId == deviceId }
            return copy(participants = next)
        }

        /** Credits the split qty to its contributor and indexes the new move line. */
        fun applySplit(event: TeamModeEvent.LineSplitCommitted): SessionData {
            // A line missing from the map is created with productId 0 and no name. Demand is
            // rebuilt from the event: qty 3 plus remaining 7 gives demand 10.
            val line = lines[event.moveId]
                ?: LineState(0L, null, event.qty + event.remaining, emptyMap())
            val key = ContributorKey(event.userId, event.deviceId)
            val contribution = line.contributions[key] ?: newContribution(key)
            val nextLine = line.copy(
                contributions = line.contributions + (key to contribution.copy(qty = contribution.qty + event.qty)),
            )
            return copy(
                lines = lines + (event.moveId to nextLine),
                lineOwners = lineOwners + (event.newLineId to LineRef(event.moveId, event.qty)),
            )
        }

        /** Applies the difference between the new move line qty and the last seen one. */
        fun applyQtyUpdated(event: TeamModeEvent.QtyUpdated): SessionData {
            // Unindexed move lines and lines missing from the map leave the data unchanged.
            val ref = lineOwners[event.moveLineId] ?: return this
            val line = lines[ref.moveId] ?: return this
            // A repeat of the same quantity gives a diff of 0, because ownerQty is updated below.
            // Example: last seen 3, new 5 credits +2 to the event's contributor, who may not be
            // the one who split; a drop from 5 to 2 subtracts 3.
            val diff = event.quantity - ref.ownerQty
            val key = ContributorKey(event.userId, event.deviceId)
            val contribution = line.contributions[key] ?: newContribution(key)
            val nextLine = line.copy(
                contributions = line.contributions + (key to contribution.copy(qty = contribution.qty + diff)),
            )
            return copy(
                lines = lines + (ref.moveId to nextLine),
                lineOwners = lineOwners + (event.moveLineId to ref.copy(ownerQty = event.quantity)),
            )
        }

        fun toState(
            sessionId: Long,
            mode: SessionMode,
            ownDeviceId: String,
            connection: TeamModeConnectionStatus,
        ): TeamModeSessionState {
            val participantsWithClaims = participantsWithClaims()
            return TeamModeSessionState(
                sessionId = sessionId,
                mode = mode,
                role = roleFor(ownDeviceId),
                initiator = participantsWithClaims.firstOrNull { it.isInitiator },
                participants = participantsWithClaims,
                lineProgress = lines.mapValues { (moveId, line) ->
                    TeamModeLineProgress(
                        moveId = moveId,
                        productId = line.productId,
                        demand = line.demand,
                        qtyDone = line.done,
                        remaining = line.remaining,
                        productName = line.productName,
                        contributions = line.contributions.values.toList(),
                    )
                },
                presence = presence,
                connectionState = connection,
                isLoading = isLoading,
                error = error,
            )
        }

        /** Participants with their claim count: the number of lines they contributed a positive qty to. */
        private fun participantsWithClaims(): List<Participant> {
            val claims = mutableMapOf<ContributorKey, Int>()
            lines.values.forEach { line ->
                line.contributions.forEach { (key, contribution) ->
                    if (contribution.qty > 0.0) {
                        // Counts lines, not quantity. Contributions of zero or below do not count
                        // as a claim.
                        claims.merge(key, 1) { a, b -> a + b }
                    }
                }
            }
            return participants.map { participant ->
                participant.copy(claimCount = claims[ContributorKey(participant.userId, participant.deviceId)] ?: 0)
            }
        }

        private fun newContribution(key: ContributorKey): LineContribution {
            // A contributor not in the participant list gets an empty name and a null device
            // label.
            val participant = participants.firstOrNull { it.userId == key.userId && it.deviceId == key.deviceId }
            return LineContribution(
                userId = key.userId,
                userName = participant?.userName.orEmpty(),
                deviceId = key.deviceId,
                deviceLabel = participant?.deviceLabel,
                qty = 0.0,
            )
        }
    }

    /** Flips true on the first CONNECTED for this session — see [trackConnection]. */
    private var everConnected = false
    private var preflightShown = false
    private var navigatedBack = false

    /** The `asOfNotificationId` the current [SessionData] was seeded from; null before the first snapshot. */
    private var snapshotWatermark: Long? = null

    /** Events that arrived during the active reload, parked rather than applied. */
    private val eventsAwaitingSnapshot = mutableListOf<SequencedTeamModeEvent>()

    /**
     * Holds the delayed no-watermark reload so a newer one can cancel it.
     */
    private var reconcileJob: Job? = null

    /**
     * The single in-flight snapshot reload. A reload requested while this is active sets
     * [reloadPending], so the running job loads the snapshot once more instead of starting a
     * second, overlapping load.
     */
    private var loadJob: Job? = null
    private var reloadPending = false

    init {
        viewModelScope.launch {
            repository.observeEvents(channel).collect { onEvent(it) }
        }
        viewModelScope.launch {
            activeSession.stateReloadRequests.collect {
                reloadSnapshot()
            }
        }
        viewModelScope.launch {
            activeSession.connectionStatus.collect { trackConnection(it) }
        }
        // Enter as a participant unless a membership for this session already exists.
        if (activeSession.membershipIn(sessionId) == null) {
            activeSession.enter(TeamModeMembership(sessionId, channel, mode, TeamModeRole.PARTICIPANT, null))
        }
        // Started after the collectors are launched. Foldable events arriving while this load is
        // active are parked.
        reloadSnapshot()
    }

    /** The only entry point the screen uses — a sealed intent. */
    fun onIntent(intent: TeamModeSessionIntent) {
        when (intent) {
            TeamModeSessionIntent.Leave -> leave()
            TeamModeSessionIntent.CompleteSession -> completeSession()
            TeamModeSessionIntent.CancelSession -> cancelSession()
        }
    }

    /** Forwards the screen's resume to the shared [ActiveTeamModeSession]. */
    fun onResume() {
        activeSession.onResume()
    }

    /**
     * (Re)loads the snapshot. Coalesced: a call while a reload is already active only marks a
     * follow-up load, which the running job performs unless the screen has already navigated back.
     */
    internal fun reloadSnapshot() {
        val job = loadJob
        if (job?.isActive == true) {
            reloadPending = true
            return
        }
        loadJob = viewModelScope.launch {
            do {
                // Cleared before each load, so requests arriving during that load cause exactly
                // one more pass. The loop stops once the screen has navigated back.
                reloadPending = false
                loadSnapshotOnce()
            } while (reloadPending && !navigatedBack)
        }
    }

    private fun racesReload(): Boolean = loadJob?.isActive == true

    private suspend fun loadSnapshotOnce() {
        // Set on every pass of the reload loop, not only the first.
        sessionData.update { it.copy(isLoading = true) }
        when (val result = useCases.join(sessionId)) {
            is TeamModeOpResult.Success -> applySnapshot(result.value)
            is TeamModeOpResult.Failure -> {
                sessionData.update { it.copy(isLoading = false, error = result.toSessionError()) }
                // retryOnMappingDrift is false because this runs inside the load job: a reload
                // requested here would set reloadPending and make the do/while in reloadSnapshot
                // repeat on every failure.
                handleOpFailure(result, retryOnMappingDrift = false)
            }
        }
    }

    private fun applySnapshot(snapshot: TeamModeSnapshot) {
        // On a non-ACTIVE snapshot the watermark is not advanced and parked events are not
        // replayed.
        if (snapshot.status != TeamModeSessionStatus.ACTIVE) {
            // The session reached a terminal state while the screen was (re)loading.
            sessionData.update { it.copy(isLoading = false, error = TeamModeSessionError.SESSION_GONE) }
            emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.SessionEnded))
            navigateBackOnce()
            return
        }
        // Re-assert membership with the one derived from this snapshot, along with its participants.
        activeSession.enter(
            TeamModeMembership.of(sessionId, channel, mode, snapshot, ownDeviceId),
            snapshot.participants,
        )
        // Set before the replay so parked events are filtered against this snapshot's id.
        snapshotWatermark = snapshot.asOfNotificationId
        val lines = snapshot.lines.associate { line ->
            line.moveId to LineState(
                productId = line.productId,
                productName = line.productName?.takeIf { it.isNotBlank() },
                demand = line.demand,
                contributions = line.contributions.associateBy { ContributorKey(it.userId, it.deviceId) },
            )
        }
        // Merged onto the existing index rather than replacing it, so move lines the snapshot no
        // longer lists stay routable. For a shared id, the snapshot's qty wins.
        val lineOwners = snapshot.lines.flatMap { line ->
            line.moveLines.map { it.moveLineId to LineRef(line.moveId, it.qty) }
        }

        // Lines and participants are replaced wholesale, but presence is kept as it was.
        sessionData.update {
            it.copy(
                participants = snapshot.participants,
                lines = lines,
                lineOwners = it.lineOwners + lineOwners,
                isLoading = false,
                error = null,
            )
        }
        replayEventsAwaitingSnapshot()
    }

    /**
     * Folds the events parked during the reload on top of the fresh base, skipping those the
     * snapshot already covers. Without a watermark, reloads once more after a short delay.
     */
    private fun replayEventsAwaitingSnapshot() {
        if (eventsAwaitingSnapshot.isEmpty()) return
        // Copied and cleared before reducing, so events parked again during the replay land in a
        // fresh list.
        val parked = eventsAwaitingSnapshot.toList()
        eventsAwaitingSnapshot.clear()
        val watermark = snapshotWatermark
        // Without a watermark the parked events are discarded, not applied; the delayed snapshot
        // is relied on to contain them. Cancelling the previous job keeps at most one delayed
        // reload pending.
        if (watermark == null) {
            // No base to filter against — converge via one more snapshot.
            reconcileJob?.cancel()
            reconcileJob = viewModelScope.launch {
                delay(RECONCILE_DELAY_MILLIS)
                // If a load is still active by then, this only marks reloadPending.
                reloadSnapshot()
            }
            return
        }
        parked
            .filterNot { it.isCoveredBy(watermark) }
            .forEach { reduceEvent(it.event) }
    }

    private fun leave() {
        viewModelScope.launch {
            when (val result = useCases.leave(sessionId)) {
                is TeamModeOpResult.Success -> navigateBackOnce()
                is TeamModeOpResult.Failure -> handleOpFailure(result)
            }
        }
    }

    private fun completeSession() {
        // Checked against the locally known participants. A server-side NotInitiator is still
        // handled by handleOpFailure, which reloads.
        if (!requireInitiator()) return
        viewModelScope.launch {
            when (val result = useCases.complete(sessionId)) {
                is TeamModeOpResult.Success -> navigateBackOnce()
                is TeamModeOpResult.Failure -> handleOpFailure(result)
            }
        }
    }

    private fun cancelSession() {
        if (!requireInitiator()) return
        viewModelScope.launch {
            when (val result = repository.cancel(sessionId)) {
                is TeamModeOpResult.Success -> navigateBackOnce()
                is TeamModeOpResult.Failure -> handleOpFailure(result)
            }
        }
    }

    /** Role guard: a non-initiator gets a message instead of the operation. */
    private fun requireInitiator(): Boolean {
        val isInitiator = sessionData.value.roleFor(ownDeviceId) == TeamModeRole.INITIATOR
        if (!isInitiator) {
            emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.NotInitiator))
        }
        return isInitiator
    }

    /**
     * Maps an op-level failure to a screen signal. SessionNotActive / NotParticipant: the session
     * is gone, so back out. NotInitiator and StockOperationClosed: explain and, if
     * [retryOnMappingDrift], reload the snapshot.
     */
    private fun handleOpFailure(failure: TeamModeOpResult.Failure, retryOnMappingDrift: Boolean = true) {
        // SessionExists and NetworkError only show a message and leave the state's error
        // untouched. AuthError also marks the state AUTH.
        when (failure) {
            TeamModeOpResult.SessionNotActive,
            TeamModeOpResult.NotParticipant -> {
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.SessionEnded))
                navigateBackOnce()
            }

            TeamModeOpResult.NotInitiator -> {
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.NotInitiator))
                if (retryOnMappingDrift) reloadSnapshot()
            }

            TeamModeOpResult.BusinessRejected -> {
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.UpdateRejected))
            }

            TeamModeOpResult.StockOperationClosed -> {
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.StockOperationClosed))
                if (retryOnMappingDrift) reloadSnapshot()
            }

            TeamModeOpResult.AuthError -> {
                sessionData.update { it.copy(error = TeamModeSessionError.AUTH) }
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.AuthExpired))
            }

            TeamModeOpResult.SessionExists,
            is TeamModeOpResult.NetworkError -> {
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.OperationFailed))
            }
        }
    }

    /** Applies one sequenced event, deduplicated by notification id. */
    internal fun onEvent(sequenced: SequencedTeamModeEvent) {
        // Dedupe: already covered by the loaded snapshot.
        if (sequenced.isCoveredBy(snapshotWatermark)) return
        // Only events a snapshot can contain are parked. Session end, line presence and unknown
        // events are applied at once, even during a reload.
        if (racesReload() && sequenced.event.isFoldedIntoSnapshots()) {
            // A reload is running and its snapshot may already include this event: park it for the replay.
            eventsAwaitingSnapshot += sequenced
            return
        }
        reduceEvent(sequenced.event)
    }

    /** Events whose effect a snapshot already contains. */
    private fun TeamModeEvent.isFoldedIntoSnapshots(): Boolean =
        this is TeamModeEvent.ParticipantJoined ||
            this is TeamModeEvent.ParticipantLeft ||
            this is TeamModeEvent.LineSplitCommitted ||
            this is TeamModeEvent.QtyUpdated

    private fun reduceEvent(event: TeamModeEvent) {
        when (event) {
            is TeamModeEvent.ParticipantJoined ->
                sessionData.update { it.upsertParticipant(event.participant) }

            is TeamModeEvent.ParticipantLeft ->
                sessionData.update { it.removeParticipant(event.userId, event.deviceId) }

            is TeamModeEvent.LineSplitCommitted ->
                sessionData.update { it.applySplit(event) }

            is TeamModeEvent.QtyUpdated -> applyQtyUpdated(event)

            is TeamModeEvent.SessionCompleted -> {
                // A non-null backorderId selects the backorder variant of the ended message.
                val message = if (event.backorderId != null) {
                    TeamModeMessage.SessionEndedWithBackorder
                } else {
                    TeamModeMessage.SessionEnded
                }
                emitEffect(TeamModeSessionEffect.ShowMessage(message))
                navigateBackOnce()
            }

            is TeamModeEvent.SessionCancelled -> {
                emitEffect(TeamModeSessionEffect.ShowMessage(TeamModeMessage.SessionCancelled(event.reason)))
                navigateBackOnce()
            }

            is TeamModeEvent.LineInProgress ->
                sessionData.update { it.copy(presence = it.presence + (event.moveId to it.userName(event.userId))) }

            is TeamModeEvent.LineReleased ->
                sessionData.update { it.copy(presence = it.presence - event.moveId) }

            // Unknown event types are logged and ignored.
            is TeamModeEvent.Unknown -> Logger.w(LOG_TAG, "Team Mode: unknown event '${event.type}', ignoring")
        }
    }

    /** Folds a move line qty change into its line, or reloads when the move line is not indexed. */
    private fun applyQtyUpdated(event: TeamModeEvent.QtyUpdated) {
        val state = sessionData.value
        // An unindexed move line is not folded. The reload's snapshot is expected to carry both
        // the index entry and this qty.
        if (!state.lineOwners.containsKey(event.moveLineId)) {
            // Unknown move line: reload rather than fold into the wrong line.
            reloadSnapshot()
            return
        }
        sessionData.update { it.applyQtyUpdated(event) }
    }

    /**
     * Watches the connection status owned by [ActiveTeamModeSession]: shows the preflight error
     * once if the first connection keeps failing, and marks the session as AUTH-failed.
     */
    internal fun trackConnection(status: TeamModeConnectionStatus) {
        when (status) {
            TeamModeConnectionStatus.Connected -> {
                everConnected = true
            }
            is TeamModeConnectionStatus.Reconnecting -> {
                // Shown at most once per view model, and only while no connection has ever
                // succeeded. Once Connected has been seen, later reconnect failures never show it.
                if (!everConnected && !preflightShown && status.attempt >= PREFLIGHT_ATTEMPTS) {
                    preflightShown = true
                    emitEffect(TeamModeSessionEffect.ShowPreflightError)
                }
            }
            TeamModeConnectionStatus.AuthFailed -> {
                // Not cleared by upsertParticipant, which clears only NETWORK; the next applied
                // snapshot clears it.
                sessionData.update { it.copy(error = TeamModeSessionError.AUTH) }
            }
            TeamModeConnectionStatus.Idle,
            TeamModeConnectionStatus.Connecting -> Unit
        }
    }

    /** Backs the host out exactly once (auto-exit and the manual back share this path). */
    private fun navigateBackOnce() {
        // Several paths can end the session at once, such as a SessionCompleted event and a
        // successful complete. Only the first one leaves and emits NavigateBack. Setting the flag
        // also stops the reload loop.
        if (navigatedBack) return
        navigatedBack = true
        // Release the session before the screen backs out.
        activeSession.leave(sessionId)
        emitEffect(TeamModeSessionEffect.NavigateBack)
    }

    private fun emitEffect(effect: TeamModeSessionEffect) {
        // trySend never suspends. With EFFECT_BUFFER (16) effects uncollected, further ones are
        // dropped and logged.
        if (_effects.trySend(effect).isFailure) {
            Logger.w(LOG_TAG, "Team Mode: effect buffer overflow, dropped $effect")
        }
    }

    private fun TeamModeOpResult.Failure.toSessionError(): TeamModeSessionError = when (this) {
        // Every other failure, including NotInitiator and BusinessRejected, maps to NETWORK.
        TeamModeOpResult.AuthError -> TeamModeSessionError.AUTH
        TeamModeOpResult.SessionNotActive,
        TeamModeOpResult.NotParticipant -> TeamModeSessionError.SESSION_GONE
        else -> TeamModeSessionError.NETWORK
    }

    companion object {
        private const val LOG_TAG = "mERP"

        // SavedStateHandle keys.
        const val ARG_SESSION_ID = "team_mode_session_id"
        const val ARG_CHANNEL = "team_mode_session_channel"
        const val ARG_MODE = "team_mode_session_mode"

        /** Failed reconnect attempts before the preflight error is shown. */
        private const val PREFLIGHT_ATTEMPTS = 3

        /** WhileSubscribed grace period for the state flow. */
        private const val STOP_TIMEOUT_MILLIS = 5_000L

        /** Delay before a no-watermark replay converges via one more snapshot. */
        private const val RECONCILE_DELAY_MILLIS = 400L

        /** Capacity of the effect channel. */
        private const val EFFECT_BUFFER = 16

        /** Builds the factory that seeds the SavedStateHandle with the session arguments. */
        fun getFactory(
            owner: SavedStateRegistryOwner,
            sessionId: Long,
            channel: String,
            mode: SessionMode,
        ): AbstractSavedStateViewModelFactory {
            // mode is stored as its wire value and read back through SessionMode.fromWire.
            val args = bundleOf(
                ARG_SESSION_ID to sessionId,
                ARG_CHANNEL to channel,
                ARG_MODE to mode.wireValue,
            )
            return TeamModeSessionViewModelFactory(owner, args)
        }
    }
}
