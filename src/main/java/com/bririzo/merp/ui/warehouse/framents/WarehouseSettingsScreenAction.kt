/*
 * Actions the warehouse settings screen can take; Finish carries no data.
 */
package com.bririzo.merp.ui.warehouse.framents

interface WarehouseSettingsScreenAction {
    data object Finish : WarehouseSettingsScreenAction
}
