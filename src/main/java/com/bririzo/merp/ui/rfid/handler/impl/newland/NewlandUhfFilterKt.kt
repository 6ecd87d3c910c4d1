/*
 * Defines the start address used for the EPC tag filter.
 */
@file:JvmName("NewlandUhfFilterKt")

package com.bririzo.merp.ui.rfid.handler.impl.newland

internal const val EPC_DATA_BIT_OFFSET = 32
