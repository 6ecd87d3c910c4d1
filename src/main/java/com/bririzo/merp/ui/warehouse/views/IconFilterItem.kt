/*
 * Icon-only filter item with a click action; the Runnable constructor adapts Java callbacks.
 */
package com.bririzo.merp.ui.warehouse.views

import androidx.annotation.DrawableRes

class IconFilterItem(
    @DrawableRes val iconRes: Int,
    val onClick: () -> Unit
) : FilterItem() {
    constructor(@DrawableRes iconRes: Int, onClick: Runnable) :
            this(iconRes, { onClick.run() })
}
