package com.bririzo.merp.ui.warehouse.teammode.ui

import androidx.annotation.StringRes

/**
 * The notice shown when a Team Mode session ends.
 *
 * [textRes] names the reason; [initiatorName] is the colleague who ended the session, or null
 * when unknown, in which case the anonymous wording is used.
 */
data class TeamModeSessionEndNotice(
    @StringRes val textRes: Int,
    val initiatorName: String? = null,
)
