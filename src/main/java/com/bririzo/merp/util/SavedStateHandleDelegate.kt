/*
 * Extension that creates a SavedStateHandleDelegate for this handle with the given key and default
 * value.
 */
package com.bririzo.merp.util

import androidx.lifecycle.SavedStateHandle

fun <T> SavedStateHandle.saved(key: String, defaultValue: T) = SavedStateHandleDelegate(this, key, defaultValue)
