/*
 * Exposes the package management settings through one read-only property.
 */
package com.bririzo.merp.ui.warehouse.util

interface SettingsProvider {

    val packageManagementSettings: PackageManagementSettings

}
