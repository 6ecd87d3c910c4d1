package com.bririzo.merp.util

import androidx.lifecycle.SavedStateHandle

/**
 * Creates a delegate bound to this handle, key and initial value.
 */
fun <T> SavedStateHandle.saved(key: String, initial: T) = SavedStateHandleDelegate(this, key, initial)
