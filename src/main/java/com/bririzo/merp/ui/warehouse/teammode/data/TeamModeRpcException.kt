/*
 * Declares an exception that carries only a message, with no cause attached.
 */
package com.bririzo.merp.ui.warehouse.teammode.data

class TeamModeRpcException(message: String) : Exception(message)
