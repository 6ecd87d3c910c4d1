package com.bririzo.merp.ui.warehouse.teammode.state

/** Generic, non-sensitive error carrier. No server body, exception text, or raw error payload ever lands here. */
enum class TeamModeSessionError { NETWORK, AUTH, SESSION_GONE }
