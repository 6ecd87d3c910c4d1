package com.bririzo.merp.ui.warehouse.teammode.ui

import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.views.BannerView

/**
 * A Team Mode notice for the picking header banner: the text to show, the initiator
 * name to format it with, if any, and whether it is rendered highlighted.
 */
internal data class TeamModeValidateNotice(
    @StringRes val textRes: Int,
    val initiatorName: String? = null,
    /**
     * True when every line is processed: the notice is rendered with the highlighted
     * palette, spanning the full banner width and without a line cap.
     */
    val highlighted: Boolean = false,
)

/**
 * The notice for the picking header. Initiator with every line processed → "all lines
 * processed" addressed to them; active session with every line processed → the same,
 * naming the initiator when known; otherwise the validate-blocked notice, naming the
 * initiator when known. Null = render nothing (no session, or initiator with open lines).
 */
internal fun teamModeValidateNotice(
    gate: TeamModeValidateGate,
    allLinesProcessed: Boolean,
): TeamModeValidateNotice? {
    if (!gate.sessionActive) return null
    val initiatorName = gate.initiatorName
    return when {
        // Branch order matters: the allowed cases come first, so the initiator never sees a
        // blocked notice. For example, allowed=false, allLinesProcessed=true and a known name
        // gives "processed by" that name.
        gate.allowed && allLinesProcessed ->
            TeamModeValidateNotice(R.string.team_mode_all_lines_processed_you, highlighted = true)
        // The initiator with open lines gets no banner at all, so the caller shows nothing.
        gate.allowed -> null // initiator with open lines
        allLinesProcessed && initiatorName != null ->
            TeamModeValidateNotice(R.string.team_mode_all_lines_processed_by, initiatorName, highlighted = true)
        allLinesProcessed ->
            TeamModeValidateNotice(R.string.team_mode_all_lines_processed, highlighted = true)
        initiatorName != null -> TeamModeValidateNotice(R.string.team_mode_validate_blocked_by, initiatorName)
        else -> TeamModeValidateNotice(R.string.team_mode_validate_blocked)
    }
}

/**
 * Renders [notice] into the picking header banner. A [TeamModeValidateNotice.highlighted]
 * notice gets the orange palette, a centered message spanning the banner's full width,
 * and unlimited lines; otherwise the default background, white content and the default
 * line cap are restored.
 */
internal fun BannerView.showTeamModeValidateNotice(notice: TeamModeValidateNotice) {
    setVisibilityInfoLabel(View.VISIBLE)
    // The banner may be reused between notices, so every property is assigned on each call rather
    // than only when it differs from the default.
    setMessageGravity(Gravity.CENTER)
    setMessageSpansFullWidth(notice.highlighted)
    // The name is passed as a format argument only when present. Resources without a placeholder
    // are fetched plain.
    setMessage(if (notice.initiatorName != null) {
        context.getString(notice.textRes, notice.initiatorName)
    } else {
        context.getString(notice.textRes)
    })
    if (notice.highlighted) {
        setBannerBackgroundColor(R.color.orange)
        setContentColor(R.color.black)
        // Never truncate the highlighted sentence.
        setMessageMaxLines(Int.MAX_VALUE)
    } else {
        // Undoes each highlighted-branch setting, so switching from a highlighted to a blocked
        // notice leaves no orange palette or uncapped lines behind.
        resetBannerBackgroundColor()
        setContentColor(R.color.white)
        setMessageMaxLines(DEFAULT_MAX_LINES)
    }
}

/** The banner's default line cap. */
private const val DEFAULT_MAX_LINES = 3

/** "No line cap" value for the highlighted notice. */
private const val UNLIMITED_MAX_LINES = Int.MAX_VALUE
