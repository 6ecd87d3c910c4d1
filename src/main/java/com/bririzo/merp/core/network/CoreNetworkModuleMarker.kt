/*
 * Declares an empty singleton with no members or behaviour of its own.
 */
package com.bririzo.merp.core.network

object CoreNetworkModuleMarker
