/*
 * Carries the multi-pack settings for one move line: package count, items per package, a carrier
 * flag and an optional package type.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class MultiPackWizardData(
    val moveLineId: ErpId,
    val numberOfPackages: Long,
    val itemsPerPackage: Long,
    val hasCarrier: Boolean,
    val packageTypeId: ErpIdPair? = null,
)
