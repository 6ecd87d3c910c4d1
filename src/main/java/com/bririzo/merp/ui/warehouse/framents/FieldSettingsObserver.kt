/*
 * Ties field-settings observation to the view lifecycle of the first fragment, not the settings
 * one.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * repeatOnLifecycle wrapper launched from
 * [FieldSettingsFragment.onViewCreated].
 */
public class FieldSettingsObserver(
  private val fragment: BaseWarehouseSettingsFragment,
  private val settingsFragment: FieldSettingsFragment,
) {
  /**
   * Suspends until that view lifecycle is destroyed; observeFieldSettings runs in a fresh
   * coroutine whenever the state reaches CREATED.
   */
  public suspend fun observe() {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
      settingsFragment.observeFieldSettings()
    }
  }
}
