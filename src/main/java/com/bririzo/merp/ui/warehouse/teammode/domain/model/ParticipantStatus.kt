/*
 * Defines the presence states a team-mode participant can have.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Participant defaults to ONLINE.
 */
enum class ParticipantStatus { ONLINE, OFFLINE, SCANNING }
