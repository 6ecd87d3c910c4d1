/*
 * Three outcomes of an assignment check: unassigned, assigned to the current user, or assigned to
 * another user, whose ErpIdPair is kept.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpIdPair

sealed interface CheckAssignmentResult {
    data object Unassigned : CheckAssignmentResult
    data object AssignedOnCurrentUser : CheckAssignmentResult
    data class AssignedOnAnotherUser(val assignedOn: ErpIdPair) : CheckAssignmentResult
}
