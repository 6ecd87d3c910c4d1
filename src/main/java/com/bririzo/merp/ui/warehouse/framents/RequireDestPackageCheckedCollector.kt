/*
 * Copies each emitted Boolean into the checked state of the fragment's requireDestPackage view;
 * the latest emission wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class RequireDestPackageCheckedCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<Boolean> {
  override suspend fun emit(`value`: Boolean) {
    fragment.requireDestPackage.isChecked = value
  }
}
