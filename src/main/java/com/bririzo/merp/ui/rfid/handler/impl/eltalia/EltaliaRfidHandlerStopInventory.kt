/*
 * Turns the soft scan trigger off, returning the SDK's success flag.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

internal suspend fun EltaliaRfidSdk.stopInventory(): Boolean = setSoftScanTrigger(on = false)
