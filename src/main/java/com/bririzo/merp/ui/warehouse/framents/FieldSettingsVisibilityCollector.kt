/*
 * Passes each emitted FieldsSettingVisibility unchanged to the fragment's
 * updateSettingsVisibility, doing no filtering or inspection of its own here.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class FieldSettingsVisibilityCollector(
  private val fragment: FieldSettingsFragment,
) : FlowCollector<FieldsSettingVisibility> {
  override suspend fun emit(`value`: FieldsSettingVisibility) {
    fragment.updateSettingsVisibility(value)
  }
}
