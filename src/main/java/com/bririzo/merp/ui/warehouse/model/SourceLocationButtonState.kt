/*
 * Models the source-location button as one of two states: a set location with its title and flags,
 * or a pending reset carrying the location.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

sealed interface SourceLocationButtonState {

    data class SourceLocationWasSet(
        val title: String,
        val done: Boolean,
        val enabled: Boolean,
        val setEnabledPackageOnly: Boolean,
    ) : SourceLocationButtonState

    data class NeedReset(
        val location: ErpRecord?,
        val isConfirmSourceLocation: Boolean,
    ) : SourceLocationButtonState
}
