/*
 * Builds the team-mode session view model for the AndroidX saved-state machinery, pulling its use
 * cases, repository, active session and device id from the global Koin container each time a model
 * is created. The framework calls create with a SavedStateHandle tied to the owner's saved state,
 * and that handle is passed straight to the view model.
 */
package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.bririzo.merp.ui.warehouse.teammode.data.DeviceIdProvider
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.CompleteSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.JoinSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.LeaveSessionUseCase

import org.koin.core.context.GlobalContext

/** Factory wiring the ViewModel to Koin-provided collaborators. */
class TeamModeSessionViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle,
    ): T {
        // Collaborators are resolved from Koin's root scope.
        val koin = GlobalContext.get()
        // The key and modelClass arguments are not read, and the constructed model is cast to T
        // unchecked. The device id is read once here and stays fixed for the lifetime of this view
        // model instance.
        return TeamModeSessionViewModel(
            savedStateHandle = handle,
            useCases = TeamModeSessionUseCases(
                join = koin.get<JoinSessionUseCase>(),
                leave = koin.get<LeaveSessionUseCase>(),
                complete = koin.get<CompleteSessionUseCase>(),
            ),
            repository = koin.get<TeamModeRepository>(),
            activeSession = koin.get<ActiveTeamModeSession>(),
            ownDeviceId = koin.get<DeviceIdProvider>().deviceId(),
        ) as T
    }
}
