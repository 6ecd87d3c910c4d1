package com.bririzo.merp.ui.warehouse.teammode.state

/** One-shot navigation / transient-message effects for the team-mode session screen. */
sealed interface TeamModeSessionEffect {
    /**
     * Data objects compare equal, so repeated emissions of the same effect are indistinguishable.
     */
    data object NavigateBack : TeamModeSessionEffect

    /** One-shot entry pre-flight error. */
    data object ShowPreflightError : TeamModeSessionEffect

    /** Transient message. */
    data class ShowMessage(val message: TeamModeMessage) : TeamModeSessionEffect
}
