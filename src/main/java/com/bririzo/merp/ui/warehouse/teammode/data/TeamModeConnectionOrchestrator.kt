package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeBusTransport
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeConnectionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeStateReloadReason
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeTransportEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlin.math.pow

/**
 * Team Mode connection orchestrator.
 *
 * The bridge between the [TeamModeBusTransport] and the rest of Team Mode:
 *
 * - **Observe the transport events.** On [start] it opens the bus with its [channel] and collects the
 *   transport's [TeamModeBusTransport.transportEvents].
 * - **Drive reconnect with bounded backoff.** On `ConnectionLost` it waits an exponentially
 *   increasing delay (capped) and calls `transport.connect(channel)` again.
 * - **Signal state reloads.** A re-join after a drop emits [TeamModeStateReloadReason.RECONNECTED];
 *   [onResume] on a healthy connection emits [TeamModeStateReloadReason.RESUMED].
 */
class TeamModeConnectionOrchestrator(
    private val transport: TeamModeBusTransport,
    parentScope: CoroutineScope,
    /** Dispatcher the connection scope runs on. Defaults to the immediate main dispatcher. */
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val backoff: BackoffPolicy = BackoffPolicy(),
) {

    /** Backoff governing reconnect attempts. */
    data class BackoffPolicy(
        /** Delay before the first reconnect attempt. */
        val initialDelayMillis: Long = DEFAULT_INITIAL_DELAY_MILLIS,
        /** Multiplier applied per consecutive failure. */
        val factor: Double = DEFAULT_FACTOR,
        /** Hard cap so a long outage settles at a bounded, repeating retry interval. */
        val maxDelayMillis: Long = DEFAULT_MAX_DELAY_MILLIS,
    ) {
        /** Delay for the `attempt`-th (1-based) consecutive reconnect attempt, never above the cap. */
        fun delayFor(attempt: Int): Long {
            // With the defaults (1000 ms, factor 2.0, cap 30000 ms), attempts 1, 2 and 3 wait
            // 1000, 2000 and 4000 ms. Attempt 6 would give 32000 ms, which is capped to 30000 ms,
            // and every later attempt stays at the cap.
            val raw = initialDelayMillis * factor.pow(attempt - 1)
            // The lower bound lifts attempt 0 and any factor below 1 back to initialDelayMillis.
            // coerceIn throws IllegalArgumentException if maxDelayMillis is smaller than
            // initialDelayMillis. A huge raw value saturates in toLong before the cap is applied.
            return raw.toLong().coerceIn(initialDelayMillis, maxDelayMillis)
        }

        private companion object {
            const val DEFAULT_INITIAL_DELAY_MILLIS = 1_000L
            const val DEFAULT_FACTOR = 2.0
            const val DEFAULT_MAX_DELAY_MILLIS = 30_000L
        }
    }

    /**
     * This scope reuses the parent's Job, so cancelling parentScope also cancels the event and
     * reconnect jobs. The dispatcher given here replaces the parent's.
     */
    private val scope = CoroutineScope(parentScope.coroutineContext + mainDispatcher)

    // Guards the loop's shared state (`reconnectAttempt`, `eventsJob`, `reconnectJob`, `channel`).
    private val lock = Any()
    private var eventsJob: Job? = null
    private var reconnectJob: Job? = null

    /** Joined channel name captured at [start]; reused verbatim for every reconnect attempt. */
    private var channel: String? = null

    /**
     * Consecutive connection losses since we last reached [TeamModeConnectionStatus.Connected].
     * A non-zero value on `Opened` marks a re-join, which emits
     * [TeamModeStateReloadReason.RECONNECTED]; a plain first join does not. Reset on `Opened`.
     */
    private var reconnectAttempt = 0

    private val _connectionStatus =
        MutableStateFlow<TeamModeConnectionStatus>(TeamModeConnectionStatus.Idle)
    val connectionStatus: StateFlow<TeamModeConnectionStatus> = _connectionStatus.asStateFlow()

    /**
     * With DROP_OLDEST, tryEmit never fails or suspends. Because there is no replay, a signal
     * emitted while nothing collects is lost.
     */
    private val _stateReloadRequests = MutableSharedFlow<TeamModeStateReloadReason>(
        // Small, non-blocking buffer: a re-join/resume signal is fire-and-forget; if no collector is
        // attached yet it must drop silently rather than stall a connectivity callback.
        extraBufferCapacity = RELOAD_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Emits a [TeamModeStateReloadReason] whenever a fresh full `WorkerState` must be reloaded. */
    val stateReloadRequests: SharedFlow<TeamModeStateReloadReason> =
        _stateReloadRequests.asSharedFlow()

    /**
     * Begin the connect → watch → reconnect loop for [channel]. Idempotent: a second call replaces the
     * previous channel/loop (cancelling the prior one) so two reconnect loops can never run at once.
     */
    fun start(channel: String) {
        synchronized(lock) {
            // The previous loop is cancelled and the transport disconnected before the new channel
            // is stored. This keeps two collectors or retry jobs from ever targeting different
            // channels.
            stopInternal()
            this.channel = channel
            _connectionStatus.value = TeamModeConnectionStatus.Connecting
            // `onSubscription` fires the initial connect only after the collector is active, so no
            // transport event can ever arrive before we are listening.
            eventsJob = scope.launch {
                transport.transportEvents
                    .onSubscription { transport.connect(channel) }
                    .collect { event -> handleTransportEvent(event) }
            }
        }
    }

    /** Tear down the loop, disconnect the transport, and reset state. */
    fun stop() {
        synchronized(lock) {
            stopInternal()
            _connectionStatus.value = TeamModeConnectionStatus.Idle
        }
    }

    /**
     * Resume signal: the app returned to the foreground. A healthy connection reloads its state; a
     * connection parked in backoff retries immediately rather than waiting out the delay.
     */
    fun onResume() {
        synchronized(lock) {
            // Idle, Connecting and AuthFailed ignore resume. After an auth failure only a new
            // start reconnects.
            when (_connectionStatus.value) {
                // A zero delay replaces any pending backoff job, so the retry runs at once.
                TeamModeConnectionStatus.Connected ->
                    _stateReloadRequests.tryEmit(TeamModeStateReloadReason.RESUMED)
                is TeamModeConnectionStatus.Reconnecting -> scheduleReconnect(delayMillis = 0L)
                else -> Unit
            }
        }
    }

    private fun handleTransportEvent(event: TeamModeTransportEvent) {
        synchronized(lock) {
            when (event) {
                TeamModeTransportEvent.Opened -> onOpened()
                is TeamModeTransportEvent.ConnectionLost -> onConnectionLost()
                TeamModeTransportEvent.AuthFailed -> onAuthFailed()
            }
        }
    }

    private fun onOpened() {
        // The counter is read before the reset, because the reset would make every join look like
        // a first join.
        val wasReconnect = reconnectAttempt > 0
        reconnectAttempt = 0
        _connectionStatus.value = TeamModeConnectionStatus.Connected
        if (wasReconnect) {
            // A re-join after a drop: request a fresh full state reload.
            _stateReloadRequests.tryEmit(TeamModeStateReloadReason.RECONNECTED)
        }
    }

    private fun onConnectionLost() {
        // The counter is 1-based, so the first loss waits delayFor(1), which is
        // initialDelayMillis.
        reconnectAttempt += 1
        _connectionStatus.value = TeamModeConnectionStatus.Reconnecting(reconnectAttempt)
        scheduleReconnect(backoff.delayFor(reconnectAttempt))
    }

    /**
     * The event collector keeps running here. A later Opened still sets Connected, and since the
     * counter was not reset it emits RECONNECTED.
     */
    private fun onAuthFailed() {
        // Terminal: cancel any pending retry and do not reconnect automatically. The reconnect
        // counter is left untouched.
        reconnectJob?.cancel()
        reconnectJob = null
        _connectionStatus.value = TeamModeConnectionStatus.AuthFailed
    }

    private fun scheduleReconnect(delayMillis: Long) {
        // Cancelling the prior job leaves at most one pending retry.
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            delay(delayMillis)
            // The channel is read again under the lock after the delay, because stop or start may
            // have changed it meanwhile. A null channel means stopped, so no connect is made.
            val target = synchronized(lock) { channel }
            if (target != null) {
                transport.connect(target)
            }
        }
    }

    /**
     * Jobs are cancelled before disconnect, so no pending retry can reconnect afterwards.
     * Resetting the counter keeps the next start's first Opened from emitting RECONNECTED.
     */
    private fun stopInternal() {
        reconnectJob?.cancel()
        reconnectJob = null
        eventsJob?.cancel()
        eventsJob = null
        channel = null
        reconnectAttempt = 0
        transport.disconnect()
    }

    private companion object {
        const val RELOAD_BUFFER = 4
    }
}
