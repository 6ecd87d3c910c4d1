/*
 * Pairs a class with an optional value, compared by data-class equality.
 */
package com.bririzo.merp.ui.warehouse.util

data class ViewModelKey<T>(
    val klass: Class<T>,
    val value: Any? = null
)
