/*
 * Passes every adapter load state change to LoadStatesCollector to update the screen.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun BatchListFragment.collectLoadStates() = adapter.loadStateFlow
    .collect(LoadStatesCollector(this))
