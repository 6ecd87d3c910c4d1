package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.teammode.data.DeviceIdProvider
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.StartSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.state.StartTeamModeSessionEffect
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * Drives the "Start Team Mode" flow.
 *
 * - [start]: calls [StartSessionUseCase]. On `Success` it enters the returned membership
 *   into the [ActiveTeamModeSession] via `ActiveTeamModeSession.enter`, then reports the
 *   outcome as a view effect.
 * - [isStarting]: guards re-entry while a start is in flight.
 *
 * Failure branches are mapped to dedicated [StartTeamModeSessionEffect]s.
 */
class StartTeamModeSessionViewModel(
    private val startSession: StartSessionUseCase,
    private val activeSession: ActiveTeamModeSession? = null,
    private val ownDeviceId: String = "",
) : ViewModel() {

    private val _isStarting = MutableStateFlow(false)

    /** `true` while a start request is in flight — guards re-entry and drives the spinner. */
    val isStarting: StateFlow<Boolean> = _isStarting

    /**
     * One-shot outcomes the view collects. Routed through a buffered [Channel] so an effect
     * sent while nobody is collecting is kept until collection resumes.
     */
    private val _effects = Channel<StartTeamModeSessionEffect>(capacity = EFFECT_BUFFER)
    val effects: Flow<StartTeamModeSessionEffect> = _effects.receiveAsFlow()

    fun start(pickingId: Long, mode: SessionMode = SessionMode.WO) {
        // A second call while a request is in flight returns at once, sending neither a request
        // nor an effect.
        if (_isStarting.value) return
        _isStarting.value = true
        viewModelScope.launch {
            val result = startSession(TeamModeTarget.Picking(pickingId), mode)
            // Cleared before entering and sending, so the spinner stops even if send suspends on a
            // full buffer.
            _isStarting.value = false
            // Membership is entered before the effect is sent, so a view reacting to Started
            // already sees the active session. With no activeSession, entering is skipped but the
            // effect is still sent.
            if (result is TeamModeOpResult.Success) {
                // Enter team mode locally with the membership returned by the server.
                activeSession?.enter(
                    TeamModeMembership.of(result.value, ownDeviceId),
                    result.value.participants,
                )
            }
            // With capacity 8, send suspends once eight effects are unconsumed. receiveAsFlow
            // hands each effect to a single collector only.
            _effects.send(result.toEffect())
        }
    }

    /**
     * A blank or missing initiator user name becomes null, so the view can fall back to generic
     * text.
     */
    private fun TeamModeOpResult<TeamModeSession>.toEffect(): StartTeamModeSessionEffect =
        when (this) {
            is TeamModeOpResult.Success ->
                StartTeamModeSessionEffect.Started(
                    sessionId = value.sessionId,
                    channel = value.channel,
                    mode = value.mode,
                    initiatorName = value.initiator?.userName?.takeIf { it.isNotBlank() },
                )
            // Known failures map one-to-one. Any result not listed falls through to Rejected.
            TeamModeOpResult.SessionExists -> StartTeamModeSessionEffect.AlreadyActive
            TeamModeOpResult.StockOperationClosed -> StartTeamModeSessionEffect.StockOperationClosed
            TeamModeOpResult.AuthError -> StartTeamModeSessionEffect.AuthExpired
            is TeamModeOpResult.NetworkError -> StartTeamModeSessionEffect.Retryable
            else -> StartTeamModeSessionEffect.Rejected
        }

    companion object {
        /** Buffer size for [effects]. */
        private const val EFFECT_BUFFER = 8

        /**
         * Manual Koin wiring: resolves the dependencies from the root Koin scope.
         */
        val factory: ViewModelProvider.Factory
            get() = object : ViewModelProvider.Factory {
                // The cast is unchecked: this factory returns a StartTeamModeSessionViewModel
                // whatever class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Unlike the validate gate's getOrNull, GlobalContext.get() throws when Koin
                    // is not started. Each access to factory builds a new instance.
                    val koin = GlobalContext.get()
                    return StartTeamModeSessionViewModel(
                        koin.get<StartSessionUseCase>(),
                        koin.get<ActiveTeamModeSession>(),
                        koin.get<DeviceIdProvider>().deviceId(),
                    ) as T
                }
            }
    }
}
