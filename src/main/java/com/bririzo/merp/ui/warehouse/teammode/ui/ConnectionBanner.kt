package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeConnectionStatus

/**
 * Pure mapping from the channel [TeamModeConnectionStatus] to the connection-banner
 * message it needs, kept free of Android types so the view logic is unit-testable.
 * Returns null when no banner should be shown.
 *
 * - `Idle` / `Connecting` / `Connected` → no banner.
 * - `Reconnecting(n < [OFFLINE_AFTER_ATTEMPTS])` → "reconnecting".
 * - `Reconnecting(n >= OFFLINE_AFTER_ATTEMPTS)` → "offline".
 * - `AuthFailed` → re-authentication required.
 */
fun connectionBannerMessage(status: TeamModeConnectionStatus): Int? = when (status) {
    // No else branch: because this when is an expression, a new status must be mapped here before
    // it compiles. Reconnecting attempts below OFFLINE_AFTER_ATTEMPTS (3) show reconnecting, and
    // attempts from 3 onward show offline.
    TeamModeConnectionStatus.Idle,
    TeamModeConnectionStatus.Connecting,
    TeamModeConnectionStatus.Connected -> null
    is TeamModeConnectionStatus.Reconnecting ->
        if (status.attempt >= OFFLINE_AFTER_ATTEMPTS) R.string.team_mode_connection_offline
        else R.string.team_mode_connection_reconnecting
    TeamModeConnectionStatus.AuthFailed -> R.string.team_mode_connection_auth_failed
}

/** Reconnect attempt count from which the session is shown as offline. */
const val OFFLINE_AFTER_ATTEMPTS = 3
