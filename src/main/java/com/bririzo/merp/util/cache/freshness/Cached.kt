package com.bririzo.merp.util.cache.freshness

/**
 * Covariant out T lets Miss, typed Nothing, stand for any Cached type.
 */
sealed interface Cached<out T> {
    /** Present and within TTL. */
    data class Hit<T>(val value: T) : Cached<T>

    /** Present but past TTL. */
    data class Stale<T>(val value: T) : Cached<T>

    /** Not in the store at all. */
    data object Miss : Cached<Nothing>
}
