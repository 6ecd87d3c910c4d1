package com.bririzo.merp.util

import com.bririzo.merp.remote.Try

/**
 * Success keeps its value; an error becomes an Error state without details.
 */
fun <T> Try<T>.toUiState(): UiState<T> = when (this) {
    is Try.Success -> UiState.Success(value)
    is Try.Error -> UiState.Error()
}

fun <T, R> Try<T>.toUiState(transform: (T) -> R): UiState<R> = map(transform).toUiState()
