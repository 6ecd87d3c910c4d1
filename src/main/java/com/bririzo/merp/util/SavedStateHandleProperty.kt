/*
 * Lets a class keep a property in a SavedStateHandle through saved(handle, key, default). Reads
 * return the stored value, or the default while the key is absent. Writes store the value under
 * the key.
 */
package com.bririzo.merp.util

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in a SavedStateHandle under [key]; [defaultValue] until one is written.
 */
class SavedStateHandleDelegate<T>(
    private val savedStateHandle: SavedStateHandle,
    private val key: String,
    private val defaultValue: T,
) : ReadWriteProperty<Any?, T> {

    /**
     * contains decides, not a null check, so a null that was written is returned as null and is
     * not replaced by the default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        if (savedStateHandle.contains(key)) savedStateHandle.get<Any?>(key) as T else defaultValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        savedStateHandle[key] = value
    }
}

fun <T> saved(savedStateHandle: SavedStateHandle, key: String, defaultValue: T) =
    SavedStateHandleDelegate(savedStateHandle, key, defaultValue)
