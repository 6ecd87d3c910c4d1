package com.bririzo.merp.ui.warehouse.framents

import androidx.paging.CombinedLoadStates
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.runningFold

// Pairs each load state with the one emitted before it
internal suspend fun BatchListFragment.collectScrollOnRefresh() = adapter.loadStateFlow
    .runningFold(null) { previous: Pair<CombinedLoadStates?, CombinedLoadStates>?,
                         new: CombinedLoadStates -> previous?.second to new }
    .filterNotNull()
    .collect(ScrollToTopCollector(this))
