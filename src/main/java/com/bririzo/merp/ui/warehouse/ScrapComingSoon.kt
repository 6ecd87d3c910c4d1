package com.bririzo.merp.ui.warehouse

import android.content.Context
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.DialogUtil

/**
 * On Odoo 20 the scrap entry points short-circuit to a "coming soon" dialog.
 */
object ScrapComingSoon {

    /**
     * Shows the "coming soon" dialog when the connected server is Odoo 20; otherwise no-op so the
     * caller proceeds with its standard scrap flow.
     *
     * @param context current context (used for the dialog and string resources)
     * @param onClose invoked when the user dismisses the dialog
     * @return `true` if the coming-soon dialog was shown (caller should not run the standard flow)
     */
    @JvmStatic
    @JvmOverloads
    fun showOnOdoo20(context: Context, onClose: Runnable = Runnable { }): Boolean {
        // Checked before any dialog is built, so on other servers nothing is shown.
        if (!ErpService.getInstance().isV20) return false
        // onClose is attached to the OK button, set as the negative action; with the default
        // Runnable, pressing OK only closes the dialog.
        DialogUtil.confirmDialog(context)
                .setTitle(R.string.coming_soon)
                .setMessage(R.string.scrap_coming_soon_on_odoo_20)
                .setNegativeAction(R.string.ok, onClose)
                .show()
        // Work that must wait for the user belongs in onClose, not after this return.
        return true
    }
}
