package com.bririzo.merp.core.network.operation

import com.bririzo.merp.core.network.error.ErrorDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Generic in-flight operation with lifecycle tracking (idle/running/success/error).
 *
 * Wraps any `suspend` block in a [CoroutineScope], offering:
 * - [start] to launch and track the coroutine
 * - [cancel] to cancel an in-flight operation
 * - [retry] to restart the operation after a failure
 * - [state] flow for ViewModel/Composable consumption
 *
 * **Timeout handling**: wrap [block] with `withTimeout` at the call site.
 * `TimeoutCancellationException` is dispatched to the ErrorDispatcher and marked retryable.
 *
 * **Retryability heuristic**: `IOException` is marked as retryable. Other exceptions
 * (except timeouts) are not retryable and are dispatched without a retry action.
 *
 * @param T The result type of the operation.
 * @property scope Coroutine scope under which [block] is launched.
 * @property errorDispatcher Dispatcher that receives errors raised by [block].
 * @property block The suspend block to execute.
 */
class Operation<T>(
    private val scope: CoroutineScope,
    private val errorDispatcher: ErrorDispatcher,
    private val block: suspend () -> T,
) {
    private val _state = MutableStateFlow<OperationState<T>>(OperationState.Idle)
    val state: StateFlow<OperationState<T>> = _state.asStateFlow()

    private var job: Job? = null

    fun start() {
        // Running is set before launch, so a second call during a run returns here instead of
        // starting a parallel job.
        if (_state.value is OperationState.Running) return

        _state.value = OperationState.Running
        val launched = scope.launch {
            try {
                val result = block()
                _state.value = OperationState.Success(result)
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a CancellationException, so this catch must
                // precede the next one, or timeouts would fall back to Idle without being
                // dispatched.
                _state.value = OperationState.Error(e, retryable = true)
                errorDispatcher.dispatch(e, ::retry)
            } catch (e: CancellationException) {
                // Cancellation returns to Idle without dispatching, and is rethrown so the
                // coroutine still ends as cancelled.
                _state.value = OperationState.Idle
                throw e
            } catch (e: Throwable) {
                val isRetryable = isRetryable(e)
                _state.value = OperationState.Error(e, isRetryable)
                errorDispatcher.dispatch(e, if (isRetryable) ::retry else null)
            }
        }
        job = launched
        // A job cancelled before it began never enters the try block, so its state is reset here.
        launched.invokeOnCompletion {
            if (job === launched && _state.value is OperationState.Running) {
                _state.value = OperationState.Idle
            }
        }
    }

    fun cancel() {
        // The CancellationException branch, or the completion handler if the job had not begun,
        // then resets state to Idle; before the first start this does nothing.
        job?.cancel()
    }

    /**
     * Acts only from Error, so a stale retry lambda does nothing after success, cancellation or
     * while running.
     */
    fun retry() {
        if (_state.value is OperationState.Error) {
            start()
        }
    }

    /**
     * Retryability heuristic: only I/O failures are retryable.
     */
    private fun isRetryable(e: Throwable): Boolean = e is IOException
}
