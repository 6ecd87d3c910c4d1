package com.bririzo.merp.remote

import java.util.concurrent.CancellationException

/**
 * Error may hold no cause; handlers pass null for warnings and missing data.
 */
sealed class Try<out T> {
    data class Success<T>(val value: T) : Try<T>() {
        val data: T get() = value
    }

    data class Error(val value: Throwable? = null) : Try<Nothing>() {
        val throwable: Throwable? get() = value
        val error: Throwable? get() = value
    }

    inline fun <R> map(transform: (T) -> R): Try<R> = when (this) {
        is Success -> runSafely { transform(value) }
        is Error -> this
    }

    inline fun <R> flatMap(transform: (T) -> Try<R>): Try<R> = when (this) {
        is Success -> transform(value)
        is Error -> this
    }

    inline fun <R> fold(onSuccess: (T) -> R, onError: (Throwable?) -> R): R = when (this) {
        is Success -> onSuccess(value)
        is Error -> onError(value)
    }

    inline fun onSuccess(block: (T) -> Unit): Try<T> {
        if (this is Success) block(value)
        return this
    }

    inline fun onError(block: (Throwable?) -> Unit): Try<T> {
        if (this is Error) block(value)
        return this
    }

    /**
     * The success value, or what [onError] gives for the error (usually a non-local return).
     */
    inline fun getOrElse(onError: (Error) -> @UnsafeVariance T): T = when (this) {
        is Success -> value
        is Error -> onError(this)
    }

    /**
     * [transform] of the success value, or null for an error.
     */
    inline fun <R> bind(transform: (T) -> R): R? = when (this) {
        is Success -> transform(value)
        is Error -> null
    }

    fun isSuccess(): Boolean = this is Success

    fun isError(): Boolean = this is Error

    fun value(): T = getOrThrow()

    fun unwrap(): T = getOrThrow()

    fun unbox(): T = getOrThrow()

    fun validate(predicate: (T) -> Boolean): Try<T> = filter(predicate)

    inline fun <R> mapOr(success: (T) -> R, error: (Throwable?) -> R): R = fold(success, error)

    inline fun <R : Any> mapNotNull(transform: (T) -> R?): Try<R> = map(transform).notNull()

    inline fun <R> mapSuccess(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> mapCatching(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> mapSuccessCatching(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> mapValue(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> mapSuspend(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> mapAsync(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> tryMap(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> transformValue(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> convert(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> asSuccess(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> toResultSuspending(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> mapDto(transform: (T) -> R): Try<R> = map(transform)

    inline fun <R> fmap(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> then(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> and(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> transform(block: (T) -> Try<R>): Try<R> = flatMap(block)

    inline fun <R> compose(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> mapFlat(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> mapTry(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> flatMapSuccess(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> flatOnSuccess(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    inline fun <R> flatMapAsync(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

    /**
     * Takes a suspend transform, so a suspend function reference can be passed.
     */
    suspend inline fun <R> andThen(transform: suspend (T) -> Try<R>): Try<R> = when (this) {
        is Success -> transform(value)
        is Error -> this
    }

    /**
     * [transform] runs with [Try.Companion] as receiver, so its factories (catching, tryOf …) need
     * no qualifier.
     */
    inline fun <R> handleSuccess(transform: Companion.(T) -> Try<R>): Try<R> = flatMap { Companion.transform(it) }

    inline fun <R> flatMapValues(transform: Companion.(T) -> Try<R>): Try<R> = flatMap { Companion.transform(it) }

    companion object {
        inline operator fun <T> invoke(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> catching(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> runCatching(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> wrap(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> of(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> ofCatching(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> silent(action: () -> T): Try<T> = runSafely(action)

        inline fun <T> tryOf(action: () -> T): Try<T> = runSafely(action)

        fun <T> just(value: T): Try<T> = Success(value)

        fun <T> from(value: T): Try<T> = Success(value)

        fun <T> success(value: T): Try<T> = Success(value)

        @Suppress("FunctionName")
        fun Failure(t: Throwable?): Try<Nothing> = Error(t)
    }
}

inline fun <T> runCatching(action: () -> T): Try<T> = runSafely(action)

/**
 * The receiver form of the standard runCatching, so that importing these takes precedence over it
 * inside classes too.
 */
inline fun <T, R> T.runCatching(block: T.() -> R): Try<R> = runSafely { block() }

inline fun <T> trySafe(action: () -> T): Try<T> = runSafely(action)

inline fun <T> buildTry(action: () -> T): Try<T> = runSafely(action)

inline fun <T> tryCatching(action: () -> T): Try<T> = runSafely(action)

inline fun <T, R> Try<T>.mapBind(transform: (T) -> Try<R>): Try<R> = flatMap(transform)

inline fun <T, R> Try<T>.mapCatching(transform: (T) -> R): Try<R> = map(transform)

inline fun <T, R> Try<T>.mapValue(transform: (T) -> R): Try<R> = map(transform)

inline fun <T, R> Try<T>.mapSuspend(transform: (T) -> R): Try<R> = map(transform)

@JvmName("notNullOf")
fun <T : Any> notNull(value: T?): Try<T> = value.notNull()

@JvmName("notNullOfTry")
fun <T : Any> notNull(result: Try<T?>): Try<T> = result.notNull()

@JvmName("getOrNullOf")
fun <T> getOrNull(result: Try<T>): T? = result.getOrNull()

/**
 * Captures every Throwable, including CancellationException, so a call wrapped here never throws.
 * Use runSafelyCancellable where cancellation must reach the caller.
 */
inline fun <T> runSafely(action: () -> T): Try<T> {
    return try {
        Try.Success(action())
    } catch (e: Throwable) {
        Try.Error(e)
    }
}

/**
 * A `Try`-producing [runSafely] that rethrows [CancellationException] instead of capturing it.
 *
 * A non-cancellation failure is still captured as [Try.Error].
 */
fun <T> runSafelyCancellable(action: () -> T): Try<T> {
    return try {
        Try.Success(action())
    } catch (e: CancellationException) {
        // Rethrown so cancellation keeps propagating instead of becoming a Try.Error. This catch
        // must stay before the Throwable one, which would otherwise swallow it.
        throw e
    } catch (e: Throwable) {
        Try.Error(e)
    }
}

/**
 * Applies [transform] to the value of a [Try.Success], or propagates a [Try.Error] unchanged.
 *
 * Any exception thrown by [transform] is captured and returned as a [Try.Error], ensuring this function
 * never throws.
 */
fun <T, R> Try<T>.map(transform: (T) -> R): Try<R> = when (this) {
    is Try.Success -> runSafely { transform(value) }
    is Try.Error -> this
}

/**
 * Applies [transform] which itself returns a [Try], flattening the result into a single [Try].
 *
 * Use this instead of [map] when [transform] can fail, which would otherwise produce a nested
 * `Try<Try<R>>`. A [Try.Error] from either [this] or the transformed results is propagated.
 */
inline fun <T, R> Try<T>.flatMap(transform: (T) -> Try<out R>): Try<R> = when (this) {
    is Try.Success -> transform(value) as Try<R>
    is Try.Error -> this
}

/**
 * Keeps the value only when [predicate] holds, otherwise returns a [Try.Error].
 */
fun <T> Try<T>.filter(predicate: (T) -> Boolean): Try<T> = when (this) {
    is Try.Success -> if (predicate(value)) this else Try.Error()
    is Try.Error -> this
}

/**
 * Reduces this [Try] to a single value: applies [onSuccess] for a [Try.Success], or [onError] for a [Try.Error].
 *
 * @param onSuccess Transformation applied to the value of a successful [Try].
 * @param onError Transformation applied to a failed [Try], receiving the stored throwable.
 * @return Result of applying either [onSuccess] or [onError], never a nested [Try].
 */
fun <T, R> Try<T>.fold(onSuccess: (T) -> R, onError: (Throwable?) -> R): R = when (this) {
    is Try.Success -> onSuccess(value)
    is Try.Error -> onError(value)
}

/**
 * For a [Try] whose value may be nullable, converts the `null` case to a [Try.Error].
 */
fun <T : Any> Try<T?>.notNull(): Try<T> = when (this) {
    is Try.Success -> value?.let { Try.Success(it) } ?: Try.Error()
    is Try.Error -> this
}

/**
 * Converts a nullable value into a [Try], yielding an empty [Try.Error] when the value is `null`.
 */
fun <T : Any> T?.notNull(): Try<T> = this?.let { Try.Success(it) } ?: Try.Error()

/**
 * Recovers a failed [Try] by applying [transform] to the stored throwable.
 *
 * [transform] returns a new [Try], which may itself be a [Try.Success], allowing a failure to be
 * substituted with a fallback value. A [Try.Success] is propagated unchanged.
 */
fun <T> Try<T>.recoverTry(transform: (Throwable?) -> Try<T>): Try<T> = when (this) {
    is Try.Success -> this
    is Try.Error -> transform(value)
}

/**
 * Returns the success value, or throws the stored throwable for a [Try.Error].
 */
fun <T> Try<T>.getOrThrow(): T = when (this) {
    is Try.Success -> value
    is Try.Error -> throw value ?: IllegalStateException("Try.Error without a cause")
}

/**
 * Returns the success value, or `null` for a [Try.Error].
 */
fun <T> Try<T>.getOrNull(): T? = getOrDefault(null)

/**
 * Returns the success value, or an empty list for a [Try.Error].
 *
 * Convenience for [getOrDefault] over list results, where the "no data" fallback is an empty list.
 */
fun <T> Try<List<T>>.getOrEmpty(): List<T> = getOrDefault(emptyList())

/**
 * Applies an `isInstance` check to the success value; in the case of success, returning a
 * [Try.Error] if the value is not an instance of [R].
 */
inline fun <T, reified R : T> Try<T>.cast(): Try<R> = when (this) {
    is Try.Success -> if (value is R) Try.Success(value) else Try.Error()
    is Try.Error -> this
}

/**
 * Applies [transform] to every element of the success list, wrapping the result in a new [Try.Success].
 *
 * Any exception thrown by [transform] is captured and returned as a [Try.Error], ensuring this function
 * never throws. A [Try.Error] from [this] is propagated unchanged.
 */
fun <T, R> Try<List<T>>.mapElements(transform: (T) -> R): Try<List<R>> = when (this) {
    is Try.Success -> runSafely { value.map(transform) }
    is Try.Error -> this
}

/**
 * Applies [transform] to every element of the success list, keeping non-`null` results and wrapping them in a new [Try.Success].
 *
 * Any exception thrown by [transform] is captured and returned as a [Try.Error], ensuring this function
 * never throws. A [Try.Error] from [this] is propagated unchanged.
 */
fun <T, R> Try<List<T>>.mapElementsNotNull(transform: (T) -> R?): Try<List<R>> = when (this) {
    is Try.Success -> runSafely { value.mapNotNull(transform) }
    is Try.Error -> this
}

/**
 * Applies [block] to the success value of a [Try.Success], or does nothing for a [Try.Error].
 */
inline fun <T> Try<T>.onSuccess(block: (T) -> Unit): Try<T> {
    // Side effect only. The receiver itself is returned so calls can be chained, e.g. onSuccess {
    // }.onFailure { }.
    if (this is Try.Success) block(value)
    return this
}

/**
 * Applies [block] to the stored throwable of a failed [Try], or does nothing for a [Try.Success].
 */
inline fun <T> Try<T>.onFailure(block: (Throwable?) -> Unit): Try<T> {
    // Runs only for a Try.Error. A Try.Success passes through untouched and the receiver is
    // returned for chaining.
    if (this is Try.Error) block(value)
    return this
}

/**
 * Collapses a list of [Try] results into a single [Try] of the values.
 *
 * The first [Try.Error] encountered (in list order) is returned; otherwise a [Try.Success] of
 * the values in the same order is returned. An empty list yields a successful empty list.
 */
fun <T> List<Try<T>>.unzip(): Try<List<T>> {
    // Presized to the input length, since a full pass adds exactly one value per element.
    val values = ArrayList<T>(size)
    for (result in this) {
        // Stops at the first error without inspecting later elements. For example, [Success(1),
        // Error(e), Success(3)] returns that same Error(e) instance.
        when (result) {
            is Try.Error -> return result
            is Try.Success -> values.add(result.value)
        }
    }
    // [Success(1), Success(2)] yields Success([1, 2]), and an empty list yields a Success of an
    // empty list.
    return Try.Success(values)
}

/**
 * Every Try.Error maps to defaultValue whatever its cause. getOrNull and getOrEmpty build on this.
 */
fun <T> Try<T>.getOrDefault(defaultValue: T): T = when (this) {
    is Try.Success -> value
    is Try.Error -> defaultValue
}
