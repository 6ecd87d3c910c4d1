package com.bririzo.merp.core.network.error

/**
 * Severity level of a [UiError].
 */
enum class Severity { Info, Warning, Error, Critical }
