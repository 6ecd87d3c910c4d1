package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.CompleteSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.JoinSessionUseCase
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.LeaveSessionUseCase

/**
 * The join, leave and complete session use cases, bundled together. Starting a session
 * is wired separately through [StartTeamModeSessionViewModel].
 */
data class TeamModeSessionUseCases(
    val join: JoinSessionUseCase,
    val leave: LeaveSessionUseCase,
    val complete: CompleteSessionUseCase,
)
