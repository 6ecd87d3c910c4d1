/*
 * Decides whether team mode is on and leaves the current team session, with both looking up their
 * objects in the global Koin context.
 */
package com.bririzo.merp.ui.warehouse.teammode

import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeDeviceSettings
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession

import org.koin.core.context.GlobalContext

/**
 * Feature flag for team mode.
 */
object TeamModeFeature {

    /**
     * Both conditions must hold, and isTogglePresent returns false, so this is false whatever the
     * stored preference says.
     */
    val isEnabled: Boolean
        get() = isTogglePresent && isEnabledInPreferences

    fun leaveActiveSession() {
        // Returns without doing anything if Koin isn't started or has no ActiveTeamModeSession.
        val activeSession = GlobalContext.getOrNull()
            ?.getOrNull<ActiveTeamModeSession>() ?: return
        leaveActiveSession(activeSession)
    }

    fun leaveActiveSession(session: ActiveTeamModeSession) {
        session.membership.value?.let { session.leave(it.sessionId) }
    }

    private val isEnabledInPreferences: Boolean
        get() = GlobalContext.getOrNull()
            ?.getOrNull<TeamModeDeviceSettings>()
            ?.isFeatureEnabled
            ?: false

    // The team mode toggle is currently not shown.
    val isTogglePresent: Boolean
        get() = false
}
