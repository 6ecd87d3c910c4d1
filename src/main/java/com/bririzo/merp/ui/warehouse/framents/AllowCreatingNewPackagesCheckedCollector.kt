/*
 * Copies each emitted Boolean into the checked state of the fragment's allowCreatingNewPackages
 * view; the latest emission wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class AllowCreatingNewPackagesCheckedCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<Boolean> {
  override suspend fun emit(`value`: Boolean) {
    fragment.allowCreatingNewPackages.isChecked = value
  }
}
