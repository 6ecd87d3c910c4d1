/*
 * Serializable argument pairing an action context of any type with a multi-pack wizard id.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId
import java.io.Serializable

data class MultiPackageDetailsDialogData(
    val actionContext: Any,
    val multiPackWizardId: ErpId,
): Serializable {
}
