/*
 * Minimal get/put storage, where get returns null when absent.
 */
package com.bririzo.merp.util.cache.freshness

interface KeyValueStore<K, V> {
    fun get(key: K): V?

    fun put(key: K, value: V)
}
