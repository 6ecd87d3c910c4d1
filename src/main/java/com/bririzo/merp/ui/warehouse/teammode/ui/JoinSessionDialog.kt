/*
 * Decides from a picking's team-mode state whether to join its session at once, ask the user
 * first, or do nothing, and then runs the join in the host fragment's lifecycle scope.
 * showIfSessionActive reads PickingTeamModeState and calls join either directly or from the
 * confirm dialog's OK action. join resolves JoinSessionUseCase from the global Koin container and
 * maps the result through joinOutcomeOf. A joined result records a WO membership in
 * ActiveTeamModeSession before calling the listener; other results end in the listener, a logout
 * or a snackbar.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.teammode.data.DeviceIdProvider
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.JoinSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.state.JoinTeamModeSessionEffect
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.showSnackbar
import com.bririzo.merp.util.showToast
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * Shared "join the existing team-mode session?" flow for a picking that
 * carries an active session.
 */
object JoinSessionDialog {

    /**
     * Callback the host supplies.
     */
    interface Listener {
        /** Confirmed join, or a session that is no longer active — enter the flow. */
        fun onProceed()
    }

    /**
     * Joins the session or asks the user first. Returns `false` when there is
     * no active session to join.
     */
    @JvmStatic
    fun showIfSessionActive(
        host: Fragment,
        picking: StockPicking,
        listener: Listener,
    ): Boolean {
        val state = PickingTeamModeState.from(picking)
        val sessionId = state.sessionId
        // Both the active flag and a non-null id are required; returning false tells the caller
        // that nothing was started or shown.
        if (!state.sessionActive || sessionId == null) return false

        // When no prompt is needed the join starts without asking, and true tells the caller the
        // flow is now handled here.
        if (!state.needsJoinPrompt) {
            join(host, picking, sessionId, listener)
            return true
        }

        // Uses the message that names the initiator when a name is known, and falls back to the
        // generic message when it is null.
        val who = state.initiatorName?.let { host.getString(R.string.team_mode_join_session_message_by, it) }
            ?: host.getString(R.string.team_mode_join_session_message)
        DialogUtil.confirmDialog(host.requireContext())
            .setTitle(R.string.team_mode_session_title)
            .setMessage(who)
            .setOkAction(R.string.team_mode_join_session_action, Runnable {
                join(host, picking, sessionId, listener)
            })
            .setNegativeAction(R.string.cancel) { }
            .show()
        // True is returned even though the user may still cancel; cancel does nothing, so the
        // listener is not called in that case.
        return true
    }

    /**
     * Runs the join request with a progress dialog and applies its outcome.
     */
    private fun join(host: Fragment, picking: StockPicking, sessionId: Long, listener: Listener) {
        // The coroutine belongs to the host's lifecycle, so it is cancelled with the fragment and
        // no outcome is applied after that.
        host.lifecycleScope.launch {
            val koin = GlobalContext.get()
            // The dialog is null when the fragment has no context, and hideDialog then receives
            // null.
            val dialog: ProgressDialog? =
                host.context?.let { DialogUtil.showProgress(R.string.team_mode_join_session_progress, it) }
            // The finally block hides the progress dialog even when the use case throws or the
            // coroutine is cancelled; the exception still propagates.
            val result: TeamModeOpResult<TeamModeSnapshot> = try {
                koin.get<JoinSessionUseCase>().invoke(sessionId)
            } finally {
                DialogUtil.hideDialog(dialog)
            }

            when (joinOutcomeOf(result)) {
                JoinTeamModeSessionEffect.Joined -> {
                    // joinOutcomeOf yields Joined only for a Success whose status is ACTIVE, so
                    // this check holds; it smart-casts the result to reach its snapshot value.
                    if (result is TeamModeOpResult.Success) {
                        koin.rememberMembership(sessionId, result.value, picking.id?.longValue())
                    }
                    // Mark the picking as joined from this device.
                    picking.put("teamwork_joined_by_me", true)
                    listener.onProceed()
                }

                // A session that ended still lets the host enter its flow, but no membership is
                // recorded.
                JoinTeamModeSessionEffect.SessionGone -> listener.onProceed()

                JoinTeamModeSessionEffect.AuthExpired -> {
                    // If the fragment is detached, the toast and the logout are both skipped.
                    val ctx = host.context ?: return@launch
                    ctx.showToast(R.string.toast_session_expired)
                    LoadHelper.cleanSessionAndLogout(ctx)
                }

                JoinTeamModeSessionEffect.Retryable -> {
                    notify(host, R.string.team_mode_join_session_retry)
                }
                JoinTeamModeSessionEffect.Rejected -> {
                    notify(host, R.string.team_mode_join_session_failed)
                }
            }
        }
    }

    /**
     * Enters the domain session with a WO membership for this device, targeting
     * the picking when its id is known.
     */
    private fun Koin.rememberMembership(sessionId: Long, snapshot: TeamModeSnapshot, pickingId: Long?) {
        val session = get<ActiveTeamModeSession>()
        // copy sets the target; a null picking id leaves the target null.
        val membership = TeamModeMembership.of(
            sessionId = sessionId,
            channel = TeamModeSessionActivity.channelFor(sessionId),
            mode = SessionMode.WO,
            snapshot = snapshot,
            ownDeviceId = get<DeviceIdProvider>().deviceId(),
        ).copy(target = pickingId?.let { TeamModeTarget.Picking(it) })
        session.enter(membership, snapshot.participants)
    }

    private fun notify(fragment: Fragment, messageRes: Int) {
        fragment.activity?.showSnackbar(fragment.getString(messageRes))
    }
}
