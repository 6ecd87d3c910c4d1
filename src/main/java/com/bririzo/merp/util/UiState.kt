package com.bririzo.merp.util

import androidx.annotation.StringRes
import com.bririzo.merp.R
import java.io.Serializable

/**
 * Every state is Serializable, so data held by Success must be serializable too for the state to
 * be written out.
 */
sealed interface UiState<out T>: Serializable {

    /**
     * Loading shows the progress_loading string unless given another. The companion object is
     * itself such a default Loading, so UiState.Loading stands for one as well.
     */
    open class Loading(val value: Int = R.string.progress_loading): UiState<Nothing> {
        companion object : Loading()

        override fun equals(other: Any?): Boolean = other is Loading && other.value == value

        override fun hashCode(): Int = value
    }

    /**
     * The companion object is itself an Error without details, so UiState.Error stands for one.
     */
    open class Error @JvmOverloads constructor(
        @StringRes
        val resId: Int? = null,
        val args: List<Any> = emptyList()
    ) : UiState<Nothing> {
        companion object : Error()

        override fun equals(other: Any?): Boolean = other is Error && other.resId == resId && other.args == args

        override fun hashCode(): Int = 31 * (resId ?: 0) + args.hashCode()
    }

    @JvmInline
    value class Success<T>(
        val data: T,
    ) : UiState<T> {
        val value: T get() = data
    }

    companion object {
        val loading: Loading
            get() = Loading()
        val error: Error
            get() = Error()
    }
}
