/*
 * Chooses the progress text resource: unloading always gives progress_loading, otherwise a Loading
 * state gives its own resId and any other state gives null.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.R
import com.bririzo.merp.util.LoadingState

internal suspend fun progressMessage(
    loadingState: LoadingState,
    unloading: Boolean,
) =
    if (unloading) {
        R.string.progress_loading
    } else when (loadingState) {
        is LoadingState.Loading -> loadingState.resId
        else -> null
    }
