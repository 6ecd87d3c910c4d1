package com.bririzo.merp.util

import androidx.annotation.StringRes
import com.bririzo.merp.R
import java.io.Serializable

/**
 * Every state is Serializable, so data held by Success must be serializable too for the state to
 * be written out.
 */
sealed interface UiState<T>: Serializable {

    /**
     * Loading shows the progress_loading string unless given another.
     */
    @JvmInline
    value class Loading(val stringId: Int = R.string.progress_loading): UiState<Nothing>
    data class Error @JvmOverloads constructor(
        @StringRes
        val resId: Int? = null,
        val args: List<Any> = emptyList()
    ) : UiState<Nothing>
    @JvmInline
    value class Success<T>(
        val data: T,
    ) : UiState<T>

    companion object {
        fun getLoading(): Loading {
            return Loading()
        }
        fun getError(): Error {
            return Error()
        }
    }
}
