/*
 * Single-method check of whether a given model contains a named field.
 */
package com.bririzo.merp.ui.warehouse.domain

fun interface FieldChecker {
    fun isContainsField(model: String, field: String) : Boolean
}
