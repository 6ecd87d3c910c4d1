package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.koin.core.context.GlobalContext

/**
 * The app-wide flow of Team Mode session ends. Empty when Team Mode is off or Koin has not
 * been started.
 */
fun teamModeSessionEnds(): Flow<TeamModeSessionEnd> {
    // The feature flag is checked before touching Koin, so a disabled feature never resolves the
    // session.
    if (!TeamModeFeature.isEnabled) return emptyFlow()
    // getOrNull gives an empty flow instead of an exception before Koin starts.
    val koin = GlobalContext.getOrNull() ?: return emptyFlow()
    // A null sessionEnds also yields an empty flow.
    return koin.get<ActiveTeamModeSession>().sessionEnds ?: emptyFlow()
}
