/*
 * Reacts to the view model's type-support signal. When the flag is false, it shows a warning that
 * the check type is not supported, with only an OK button that does nothing.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.DialogUtil
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckSupportCollector(private val dialog: QualityCheckDialog) : FlowCollector<Pair<ErpId, Boolean>> {
    override suspend fun emit(value: Pair<ErpId, Boolean>) {
        // A true flag shows nothing. The ErpId is not used here.
        if (!value.second) {
            DialogUtil.confirmDialog(dialog.requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.quality_check_type_is_not_supported)
                .hideNegativeBtn()
                .setOkAction(R.string.ok, Runnable { })
                .show()
        }
    }
}
