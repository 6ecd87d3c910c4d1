/*
 * Copies each emitted Boolean into whether the fragment's scanSourceLocationOnce view is enabled;
 * the latest emission wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ScanSourceLocationOnceEnabledCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<Boolean> {
  override suspend fun emit(`value`: Boolean) {
    fragment.scanSourceLocationOnce.isEnabled = value
  }
}
