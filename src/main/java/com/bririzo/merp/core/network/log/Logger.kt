package com.bririzo.merp.core.network.log

/**
 * Minimal logging abstraction.
 */
interface Logger {
    fun d(tag: String, message: String)
}
