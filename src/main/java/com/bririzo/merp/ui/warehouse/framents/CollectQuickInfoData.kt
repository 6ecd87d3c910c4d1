/*
 * Forwards the view model's quick-info updates to a collector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

internal suspend fun InfoFragment.collectQuickInfoData(scope: CoroutineScope) {
    viewModel.quickInfoData.collect(QuickInfoCollector(scope, this))
}
