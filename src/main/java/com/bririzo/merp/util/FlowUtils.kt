package com.bririzo.merp.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/*
Collects the value from a flow of UiState and notify the loading state through the loadingStateCollector

Example: Get FlowCollector of flow_1 ->
        * and emit a LoadingState based on flow_1 value to flow_2
        * then check if flow_1 value is a UiState.Success, then emit the success value to flow_3
        flow_2 receives the LoadingState derived from every flow_1 value
        flow_3 will emit success
 */
suspend fun <T> Flow<UiState<T>>.collectUiState(
    loadingState: FlowCollector<LoadingState>,
    collector: FlowCollector<T>
) {
    // Every value, not only Success, is reported as a LoadingState before filtering.
    this.onEach { loadingState.emit(it.asLoadingState()) }
        .filterIsInstance<UiState.Success<T>>()
        .map { it.value }
        .collect(collector)
}

@JvmName("collectUiStateOf")
suspend fun <T> collectUiState(
    flow: Flow<UiState<T>>,
    loadingState: FlowCollector<LoadingState>,
    collector: FlowCollector<T>
) = flow.collectUiState(loadingState, collector)

/**
 * Collects the flow in the given scope and passes every emitted value to the callback.
 */
fun <T> wrapFlowAsCallback(scope: CoroutineScope, flow: Flow<T>, onValue: Consumer<T>) {
    scope.launch {
        flow.collect {
            onValue.accept(it)
        }
    }
}

/**
 * Wrapping a flow into callback which can be used as a public api for java.
 *
 * Example:
 * observeSomething().wrapFlowAsCallbackWithLifecycle(lifecycleOwner = LifecycleOwner, state = Lifecycle.State.STARTED) {
 *     // do something with callback
 * }
 *
 * @param lifecycleOwner Lifecycle owner
 * @param state Active lifecycle state. The block will be suspend or resume according to lifecycle state
 * @param onValue callback which be used to collect every emitted value from the flow
 */
fun <T> Flow<T>.wrapFlowAsCallbackWithLifecycle(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    onValue: Consumer<T>
) {
    lifecycleOwner.lifecycleScope.launch {
        // Collection is cancelled when the lifecycle drops below state and collect starts again
        // from the beginning when it returns.
        lifecycleOwner.repeatOnLifecycle(state) {
            this@wrapFlowAsCallbackWithLifecycle.collect {
                onValue.accept(it)
            }
        }
    }
}

/**
 * Buffers values emitted by the flow while waiting for a timeout before emitting them as a list.
 * The timeout is reset every time a new value is emitted.
 *
 * @param timeoutMillis The timeout in milliseconds.
 * @param capacity Buffer capacity. See [channelFlow]. See [Channel]
 */
fun <T> Flow<T>.bufferWithTimeout(timeoutMillis: Long, capacity: Int = Channel.BUFFERED) =
    channelFlow {
        val buffer = mutableListOf<T>()
        var timeoutJob: Job? = null

        // channelFlow waits for launched children, so after upstream completes the last timer
        // still fires and sends the final batch.
        this@bufferWithTimeout.collect { value ->
            timeoutJob?.cancel()
            synchronized(buffer) { buffer.add(value) }
            // Each value cancels the pending timer, so a list is sent only after timeoutMillis
            // pass with no new value. With a 300 ms timeout and values at 0, 100 and 200 ms, one
            // list of three is sent at about 500 ms.
            timeoutJob = launch {
                delay(timeoutMillis)
                // toList() copies the buffer, so removing the sent values below does not empty the
                // list already sent.
                val batch = synchronized(buffer) { buffer.toList() }
                send(batch)
                synchronized(buffer) { buffer.subList(0, batch.size).clear() }
            }
        }

        // Flush whatever is still buffered when the channel closes
        invokeOnClose {
            timeoutJob?.cancel()
            if (buffer.isNotEmpty()) trySend(buffer)
        }
    }.buffer(capacity)
