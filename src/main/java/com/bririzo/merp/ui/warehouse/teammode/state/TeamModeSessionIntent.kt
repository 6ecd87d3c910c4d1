package com.bririzo.merp.ui.warehouse.teammode.state

/** Session-screen terminal intents dispatched by the UI. */
sealed interface TeamModeSessionIntent {
    /**
     * Payload-free singletons, so each intent is matched by type alone.
     */
    data object CompleteSession : TeamModeSessionIntent
    data object CancelSession : TeamModeSessionIntent
    data object Leave : TeamModeSessionIntent
}
