package com.bririzo.merp.ui.warehouse.framents

/**
 * Where a save of the settings screen stands.
 */
sealed interface UiStatus {
    data object Progress : UiStatus
    data object Success : UiStatus
    data object Error : UiStatus
}
