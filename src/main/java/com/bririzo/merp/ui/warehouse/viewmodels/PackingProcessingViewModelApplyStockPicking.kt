/*
 * Chains the loading steps for a picking: optionally assign the user, load its pack operations,
 * then load stock moves for those operations, and finally invalidate the menu and run the caller's
 * finishAction.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.launch

/** Loads pack operations and stock moves for the picking, then invalidates the menu. */
internal fun PackingProcessingViewModel.applyStockPicking(
  checkAssign: Boolean,
  picking: StockPicking,
  onError: Runnable?,
  finishAction: Runnable?,
) {
  if (checkAssign) {
    assignUserIfNeed(picking, null)
  }
  loadPackOperations(
    picking.id,
    onError,
    packOperations = { operations ->
      loadStockMoves(
        operations,
        onError,
        finishAction = {
          viewModelScope.launch {
            // The emit runs in a launched coroutine, so finishAction runs right after the launch
            // without waiting for the emit to finish.
            _packingProcessingScreenAction.emit(
                PackingProcessingScreenAction.InvalidateMenu,
            )
          }
          finishAction?.run()
        },
      )
    },
  )
}
