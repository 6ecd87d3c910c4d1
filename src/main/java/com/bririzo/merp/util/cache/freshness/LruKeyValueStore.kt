/*
 * Bounded key-value store that evicts the least recently accessed entry, with every operation
 * synchronized because reads also reorder entries.
 */
package com.bririzo.merp.util.cache.freshness

private const val INITIAL_CAPACITY = 16
private const val LOAD_FACTOR = 0.75f

class LruKeyValueStore<K : Any, V>(private val maxSize: Int) : KeyValueStore<K, V> {
    init {
        require(maxSize > 0) { "maxSize must be positive, was $maxSize" }
    }

    /**
     * Access order: with maxSize 2, put a, put b, get a, put c evicts b.
     */
    private val map = object : LinkedHashMap<K, V>(
        INITIAL_CAPACITY,
        LOAD_FACTOR,
        true,
    ) {
        // Checked after each insert, so size never stays above maxSize.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean =
            size > maxSize
    }

    @Synchronized
    override fun get(key: K): V? = map[key]

    @Synchronized
    override fun put(key: K, value: V) {
        map[key] = value
    }

    @Synchronized
    fun clear() = map.clear()

    @Synchronized
    fun remove(key: K) {
        map.remove(key)
    }

    @Synchronized
    fun size(): Int = map.size
}
