/*
 * Rebuilds the settings on each read from the packing-zone WHTransferSettings of the ErpService
 * application, and keeps no copy.
 */
package com.bririzo.merp.ui.warehouse.util

import com.bririzo.merp.remote.ErpService

class SettingsProviderImpl : SettingsProvider {

    override val packageManagementSettings: PackageManagementSettings
        get() {
            val application = ErpService.getInstance().application
            return WHTransferSettings.getInstance(application, StockPickingZone.PACKING)
                    .getPackageManagementSettings(application)
        }
}
