package com.bririzo.merp.core.network.log

/**
 * Logger that drops every message.
 */
object NoOpLogger : Logger {
    override fun d(tag: String, message: String) {}
}
