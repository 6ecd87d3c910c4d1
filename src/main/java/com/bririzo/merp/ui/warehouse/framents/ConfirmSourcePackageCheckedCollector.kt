/*
 * Copies each emitted Boolean into the checked state of the fragment's confirmSourcePackage view;
 * the latest emission wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmSourcePackageCheckedCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<Boolean> {
  override suspend fun emit(`value`: Boolean) {
    fragment.confirmSourcePackage.isChecked = value
  }
}
