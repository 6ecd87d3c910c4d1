/*
 * Names the two roles a device can hold in a session.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

enum class TeamModeRole {
    INITIATOR,
    PARTICIPANT
}
