/*
 * Copies each emitted Boolean into whether the fragment's allowCreatingNewPackages view is
 * enabled; the latest emission wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class AllowCreatingNewPackagesEnabledCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<Boolean> {
  override suspend fun emit(`value`: Boolean) {
    fragment.allowCreatingNewPackages.isEnabled = value
  }
}
