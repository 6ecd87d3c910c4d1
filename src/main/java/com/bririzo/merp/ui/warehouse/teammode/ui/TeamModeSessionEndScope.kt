package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget

/**
 * Whether this session end concerns [pickingId]: matched by the picking target when the end
 * carries one, otherwise by the session id on record.
 */
fun TeamModeSessionEnd.concernsPicking(pickingId: Long?, sessionIdOnRecord: Long?): Boolean = when (val t = target) {
    is TeamModeTarget.Picking -> pickingId != null && t.id == pickingId
    else -> pickingId != null && sessionIdOnRecord != null && sessionIdOnRecord == sessionId
}
