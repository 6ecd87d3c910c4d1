/*
 * Wraps a Kotlin lambda as a java.util.function.Predicate whose test calls it.
 */
package com.bririzo.merp.ui.warehouse.framents

import java.util.function.Predicate

class PackingItemsPredicate<T>(private val function: (T) -> Boolean) : Predicate<T> {
    override fun test(t: T): Boolean = function(t)
}
