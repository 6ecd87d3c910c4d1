package com.bririzo.merp.ui.warehouse.viewmodels

import java.util.function.Consumer

/** Forwards a boolean result to the view model. */
internal class PackingProcessingViewModelBooleanConsumer(
  private val viewModel: PackingProcessingViewModel,
) : Consumer<Boolean> {
  /**
   * Every value goes straight to onBooleanResult, unfiltered.
   */
  override fun accept(value: Boolean) = viewModel.onBooleanResult(value)
}
