/*
 * Holds a return location pair and a subcontracting location id, and either one may be null.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class ReturnLocations(
    val returnLocation: ErpIdPair?, // Return location
    val subContractLocation: ErpId?, // Subcontracting location
)
