/*
 * Returns a settings snapshot; isRFID selects which mode's settings are requested.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

interface IaSettingsProvider {
    fun snapshot(isRFID: Boolean): IaSettingsSnapshot
}
