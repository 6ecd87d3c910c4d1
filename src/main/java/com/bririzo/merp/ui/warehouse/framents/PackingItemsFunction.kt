/*
 * Wraps a Kotlin lambda as a java.util.function.Function whose apply calls it.
 */
package com.bririzo.merp.ui.warehouse.framents

import java.util.function.Function

class PackingItemsFunction<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(function: T): R = (this.function)(function)
}
