package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

/**
 * How Team Mode shows up on a picking screen — the pure decision, nothing automatic.
 *
 * Kept Android-free so the screen only ever renders the result.
 */
data class PickingTeamModeState(
    /** Team Mode is available for this picking. Everything else hangs off this. */
    val supported: Boolean = false,
    /** The picking is neither done nor cancelled. */
    val pickingOpen: Boolean = false,
    /** A Team Mode session is active on the picking. */
    val sessionActive: Boolean = false,
    /** Who started the session, if known. */
    val initiatorName: String? = null,
    /** The active session's id, if known. */
    val sessionId: Long? = null,
    /** This worker has already joined the session. */
    val joinedByMe: Boolean = false,
) {
    /** A session may be started: the picking is open and no session is active yet. */
    val canStartSession: Boolean
        get() = supported && pickingOpen && !sessionActive

    /** The banner showing who opened the session is visible. */
    val isBannerVisible: Boolean
        get() = supported && sessionActive

    /** The worker should be asked to join the active session. */
    val needsJoinPrompt: Boolean
        get() = supported && sessionActive && sessionId != null && !joinedByMe

    /** The picking keeps its responsible user while a session is active. */
    val keepsResponsibleUser: Boolean
        get() = supported && sessionActive

    /**
     * The default state has every flag false and every value null, so all derived properties are
     * false for it.
     */
    companion object {
        val UNSUPPORTED = PickingTeamModeState()

        /**
         * Server support is judged only by whether stock.picking exposes the session-active field.
         */
        fun isSupportedByServer(): Boolean =
            FieldsProvider.getInstance().isContainsField(
                "stock.picking",
                "teamwork_session_active",
            )

        /**
         * Reads the feature switch and server fields on every call.
         */
        fun from(picking: StockPicking): PickingTeamModeState =
            from(picking, isAvailable())

        fun isAvailable(): Boolean =
            isAvailable(TeamModeFeature.isEnabled, isSupportedByServer())

        /** Team Mode needs both the feature switch and server support. */
        fun isAvailable(featureEnabled: Boolean, supportedByServer: Boolean): Boolean =
            featureEnabled && supportedByServer

        fun from(picking: StockPicking, supported: Boolean): PickingTeamModeState {
            // Returns the shared empty state without reading any session fields of the picking.
            if (!supported) return UNSUPPORTED

            // Open unless done or cancelled. A done picking with an active session still shows the
            // banner but cannot start a new session.
            val isOpen = !(picking.isDone || picking.isCanceled)
            val active = picking.isTeamModeSessionActive

            // A blank initiator name becomes null, so the banner never gets an empty name.
            return PickingTeamModeState(
                supported = true,
                pickingOpen = isOpen,
                sessionActive = active,
                initiatorName = picking.teamModeInitiatorName.takeIf { !it.isNullOrBlank() },
                // Non-positive ids mean there is no session id.
                sessionId = picking.teamModeSessionId.takeIf { it > 0L },
                joinedByMe = picking.isTeamModeJoinedByMe,
            )
        }
    }

    /**
     * The picking right after a session has been started on it: the session is active; a missing
     * id or a missing/blank name keeps the current one.
     */
    fun withStartedSession(sessionId: Long?, initiatorName: String?): PickingTeamModeState =
        copy(
            sessionActive = true,
            initiatorName = initiatorName?.takeIf { it.isNotBlank() } ?: this.initiatorName,
            sessionId = sessionId ?: this.sessionId,
        )
}
