/*
 * Filter item built from an ErpIdPair, with a click action and an optional icon that has its own
 * action; the second constructor wraps Runnables.
 */
package com.bririzo.merp.ui.warehouse.views

import androidx.annotation.DrawableRes
import com.bririzo.merp.remote.dto.response.model.ErpIdPair

class ImageButtonFilterItem(
    erpIdPair: ErpIdPair,
    val onClick: () -> Unit,
    @DrawableRes val iconRes: Int?,
    val onIconClick: () -> Unit
) : FilterItem(erpIdPair.value, erpIdPair) {
    constructor(erpIdPair: ErpIdPair, onClick: Runnable, @DrawableRes iconRes: Int?, onIconClick: Runnable) :
            this(erpIdPair, { onClick.run() }, iconRes, { onIconClick.run() })
}
