/*
 * Lists the possible outcomes of a tag write; only Success carries data, the written tag.
 */
package com.bririzo.merp.ui.rfid.handler

import com.bririzo.merp.util.RfidTagData

interface WriteTagResult {
    data object NotConnected : WriteTagResult
    data object WriteError : WriteTagResult
    data object PcUnavailable : WriteTagResult
    data object InvalidEpc : WriteTagResult
    data class Success(val tag: RfidTagData) : WriteTagResult
}
