/*
 * Turns the soft scan trigger on to start inventory, returning its result.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

internal suspend fun EltaliaRfidSdk.performInventory(): Boolean = setSoftScanTrigger(on = true)
