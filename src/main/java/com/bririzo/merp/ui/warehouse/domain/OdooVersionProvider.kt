/*
 * Exposes only boolean properties, one per version check, so implementations set each flag and
 * callers just read them.
 */
package com.bririzo.merp.ui.warehouse.domain

/**
 * Contract for checking Odoo server versions
 */
interface OdooVersionProvider {
    val isV10: Boolean
    val isV11AndHigher: Boolean
    val isV12AndHigher: Boolean
    val isV13: Boolean
    val isV14AndHigher: Boolean
    val isV16AndHigher: Boolean
    val isV17: Boolean
    val isV17AndHigher: Boolean
    val isV18andHigher: Boolean
    val isV18Only: Boolean
    val isV19andHigher: Boolean
}
