/*
 * States of a load: idle, failed with an optional message resource, or loading with a message that
 * defaults to the loading string.
 */
package com.bririzo.merp.util

import androidx.annotation.StringRes
import com.bririzo.merp.R

sealed interface LoadingState {
    data object NotLoading : LoadingState
    data class Error @JvmOverloads constructor(@StringRes val resId: Int? = null, val args: List<Any> = emptyList()) : LoadingState
    data class Loading @JvmOverloads constructor(@StringRes val resId: Int = R.string.progress_loading, val args: List<Any> = emptyList()) : LoadingState
}
