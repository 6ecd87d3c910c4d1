/*
 * Copies each emitted Boolean into whether the fragment's confirmSourcePackage view is enabled;
 * the latest emission wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmSourcePackageEnabledCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<Boolean> {
  override suspend fun emit(`value`: Boolean) {
    fragment.confirmSourcePackage.isEnabled = value
  }
}
