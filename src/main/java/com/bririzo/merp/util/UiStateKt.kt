/*
 * Transforms UiState values and flows of them. The given function runs only on Success; any other
 * state passes through as the same object, recast to the new type. In the flow variants,
 * flatMapConcatState finishes each inner flow before taking the next upstream state, while
 * flatMapLatestState cancels it when a new state arrives.
 */
package com.bririzo.merp.util

import com.bririzo.merp.util.UiState.Error
import com.bririzo.merp.util.UiState.Loading
import com.bririzo.merp.util.UiState.Success
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

public fun <T, R> UiState<out T>.map(transform: (T) -> R): UiState<R> {
    // Non-Success states are returned as the same instance, only recast.
    return when (this) {
        is Success -> Success(transform(value))
        else -> this as UiState<R>
    }
}

public fun <T, R> UiState<T>.flatMap(transform: (T) -> UiState<R>): UiState<R> {
    return when (this) {
        is Success -> transform(value)
        else -> this as UiState<R>
    }
}

public fun <T, R> UiState<T>.fold(onSuccess: (T) -> R, onElse: () -> R): R {
    // onElse cannot tell Loading from Error.
    return when (this) {
        is Success -> onSuccess(value)
        else -> onElse()
    }
}

public fun UiState<*>.asLoadingState(): LoadingState {
    // Success means nothing is loading. This when has no else, so any new UiState subtype must be
    // added here.
    return when (this) {
        is Error -> LoadingState.Error(resId, args)
        is Loading -> LoadingState.Loading(value)
        is Success -> LoadingState.NotLoading
    }
}

public fun <T, R> Flow<UiState<out T>>.flatMapConcatState(transform: suspend (T) -> Flow<UiState<R>>): Flow<UiState<R>> {
    return flatMapConcat { state ->
        when (state) {
            is Success -> transform(state.value)
            else -> flowOf(state as UiState<R>)
        }
    }
}

public fun <T, R> Flow<UiState<out T>>.mapState(transform: (T) -> R): Flow<UiState<R>> =
    map { state -> state.map(transform) }

public fun <T> UiState<out T>.getOrNull(): T? = (this as? Success)?.value

/**
 * The distinct JVM name avoids a clash with the extension above, which compiles to the same static
 * signature.
 */
@JvmName("getOrNullOf")
public fun <T> getOrNull(state: UiState<out T>): T? = state.getOrNull()

public fun <T, R> Flow<UiState<out T>>.flatMapLatestState(transform: suspend (T) -> Flow<UiState<R>>): Flow<UiState<R>> {
    return flatMapLatest {
        when (it) {
            is Success -> transform(it.value)
            else -> flowOf(it as UiState<R>)
        }
    }
}
