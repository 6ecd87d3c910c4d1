/*
 * Collects start-team-mode effects with a collector bound to this activity, suspending until the
 * flow completes.
 */
package com.bririzo.merp.ui.warehouse

internal suspend fun StockPickingDetailsActivity.collectStartTeamModeEffects() {
    startTeamModeViewModel.effects.collect(StartTeamModeSessionEffectCollector(this))
}
