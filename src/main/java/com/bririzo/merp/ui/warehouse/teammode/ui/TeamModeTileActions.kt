/*
 * Static helpers that a picking tile uses to show its team-mode badge and to start a work session
 * on the picking. startSession runs the StartSessionUseCase on the fragment's lifecycle scope and
 * shows a progress dialog while it runs. It then passes the result to applyStartResult, which
 * turns each outcome into a toast or, on success, calls openStartedSession. That method enters the
 * session in the Koin-held ActiveTeamModeSession, writes the session fields onto the in-memory
 * picking, and launches the session screen through the caller's launcher. The whole path needs a
 * started Koin context.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.teammode.data.DeviceIdProvider
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.StartSessionUseCase
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.showToast
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

object TeamModeTileActions {

    /**
     * The badge is visible only while the picking's state is both supported and session-active;
     * otherwise it is HIDDEN.
     */
    @JvmStatic
    fun badgeFor(picking: StockPicking): TeamModeTileBadge =
        teamModeTileBadgeFor(PickingTeamModeState.from(picking))

    @JvmStatic
    fun canStartSession(picking: StockPicking): Boolean =
        PickingTeamModeState.from(picking).canStartSession

    @JvmStatic
    fun startSession(
        host: Fragment,
        picking: StockPicking,
        sessionScreen: ActivityResultLauncher<Intent>,
        onChanged: Runnable,
    ) {
        // A picking without an id cannot be targeted, so the call returns silently with no dialog
        // or toast.
        val pickingId = picking.id?.longValue() ?: return
        // Without a started Koin context nothing is launched and the user gets no feedback.
        val koin = GlobalContext.getOrNull() ?: return
        // Bundles the caller's arguments so the result handling gets them together once the
        // suspending call returns.
        val request = StartRequest(host, picking, sessionScreen, onChanged)

        host.lifecycleScope.launch {
            // The dialog is null when the fragment has no context at launch time.
            val dialog = host.context?.let { DialogUtil.showProgress(R.string.team_mode_start_session_progress, it) }
            val result = try {
                koin.get<StartSessionUseCase>()(
                    TeamModeTarget.Picking(pickingId),
                    SessionMode.WO,
                )
            } finally {
                // The dialog is dismissed whether the use case returns or throws; a throw skips
                // applyStartResult entirely.
                DialogUtil.hideDialog(dialog)
            }
            applyStartResult(request, koin, result)
        }
    }

    private fun applyStartResult(
        request: StartRequest,
        koin: org.koin.core.Koin,
        result: TeamModeOpResult<TeamModeSession>,
    ) {
        // A result that arrives after the fragment has lost its context is dropped without a
        // toast.
        val context = request.host.context ?: return
        when {
            result is TeamModeOpResult.Success -> openStartedSession(request, koin, result.value)
            // Only this outcome runs onChanged, so the caller can reload the tile for the session
            // that is already running; success opens the session screen instead.
            result == TeamModeOpResult.SessionExists -> {
                context.showToast(R.string.team_mode_start_session_already_active)
                request.onChanged.run()
            }
            result == TeamModeOpResult.StockOperationClosed ->
                context.showToast(R.string.team_mode_start_session_closed)
            result == TeamModeOpResult.AuthError -> {
                // An expired session shows the toast first, then clears the stored session and
                // logs out.
                context.showToast(R.string.toast_session_expired)
                LoadHelper.cleanSessionAndLogout(context)
            }
            result is TeamModeOpResult.NetworkError ->
                context.showToast(R.string.team_mode_start_session_retry)
            else -> context.showToast(R.string.team_mode_start_session_failed)
        }
    }

    private fun openStartedSession(request: StartRequest, koin: org.koin.core.Koin, session: TeamModeSession) {
        val context = request.host.context ?: return
        val scope = koin
        // Enter the session before launching the session screen.
        scope.get<ActiveTeamModeSession>().enter(
            TeamModeMembership.of(session, scope.get<DeviceIdProvider>().deviceId()),
            session.participants,
        )
        // The picking is updated before the screen opens, so badgeFor and canStartSession read the
        // new session state from it afterwards.
        rememberStartedSession(request.picking, session)
        request.sessionScreen.launch(
            TeamModeSessionActivity.newInstance(context, session.sessionId, session.channel, session.mode),
        )
    }

    // Reflect the just-started session onto the in-memory picking.
    private fun rememberStartedSession(picking: StockPicking, session: TeamModeSession) {
        picking.put("teamwork_session_active", true)
        picking.put("teamwork_session_id", ErpIdPair(ErpId.erpIdWithData(session.sessionId), ""))
        picking.put("teamwork_joined_by_me", true)
        // A missing or blank initiator name leaves any existing initiator entry on the picking
        // unchanged.
        session.initiator?.userName?.takeIf { it.isNotBlank() }
            ?.let { picking.put("teamwork_initiator_name", it) }
    }

    private class StartRequest(
        val host: Fragment,
        val picking: StockPicking,
        val sessionScreen: ActivityResultLauncher<Intent>,
        val onChanged: Runnable,
    )
}
