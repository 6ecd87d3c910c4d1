/*
 * Maps team-mode session modes to wire strings and parses incoming values, ignoring case and
 * surrounding whitespace.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Wire-contract mode selector for a team-mode session.
 */
enum class SessionMode(val wireValue: String) {
    WO("wo"),
    PM("pm"),
    IA("ia");

    companion object {
        /**
         * Null or unmatched input yields null; for example, " PM " becomes "pm", which matches PM.
         */
        fun fromWire(value: String?): SessionMode? = value?.trim()?.lowercase()
            ?.let { v -> entries.firstOrNull { it.wireValue == v } }
    }
}
