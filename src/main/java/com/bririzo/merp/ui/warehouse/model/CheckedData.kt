/*
 * Pairs any value with a boolean checked flag kept alongside it.
 */
package com.bririzo.merp.ui.warehouse.model

data class CheckedData<T>(val data: T, val checked: Boolean)
