/*
 * Starts the app's Koin container once and adds a process-wide lifecycle observer that passes each
 * foreground resume to the team-mode session. The observer looks Koin up on every event, so it is
 * harmless to register it before bootstrap runs: until Koin is running, resume events are simply
 * dropped.
 */
@file:JvmName("KoinBootstrap")

package com.bririzo.merp.di

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.bririzo.merp.core.network.di.coreNetworkModule
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * Starts Koin unless it is already running.
 */
fun bootstrap(application: Application) {
    // A global context that already exists means Koin is running, so a second start is skipped.
    if (GlobalContext.getOrNull() != null) return
    startKoin {
        androidLogger(Level.ERROR)
        androidContext(application)
        modules(appModule, coreNetworkModule, networkModule, teamModeModule)
    }
}

/**
 * Wires [ProcessLifecycleOwner] ON_RESUME → [ActiveTeamModeSession.onResume].
 *
 * No-ops when [TeamModeFeature] is disabled.
 */
fun observeTeamModeResume() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(
        LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && TeamModeFeature.isEnabled) {
                // Koin may not have started yet, so a missing context skips this resume.
                val koin = GlobalContext.getOrNull()
                if (koin != null) {
                    // getOrNull yields null rather than throwing when no ActiveTeamModeSession can
                    // be resolved.
                    val registry: ActiveTeamModeSession? = koin.getOrNull()
                    registry?.onResume()
                }
            }
        },
    )
}
