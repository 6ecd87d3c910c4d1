package com.bririzo.merp.ui.rfid.handler.impl.eltalia

/**
 * Tag memory bank the SDK reads/writes.
 */
enum class EltaliaMemoryBank {
    /**
     * Ordinals follow declaration order, so reordering changes each constant's ordinal.
     */
    RESERVED,
    EPC,
}
