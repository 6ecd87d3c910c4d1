package com.bririzo.merp.ui.rfid.handler

import com.bririzo.merp.util.RfidTagData

interface RfidListener {

    fun connected()

    fun disconnected()

    /**
     * Handles received tags.
     */
    fun handleRfidTagData(rfidTagData: List<RfidTagData>)

    /**
     * Propagates the relative distance value of the located tag
     */
    fun handleTagRelativeDistance(distance: Short)

    /**
     * Handles Trigger press event
     */
    fun handleTriggerPress(pressed: Boolean)
}
