package com.bririzo.merp.ui.warehouse.domain

/**
 * Internal to the module, so the use cases of this package can tell it apart.
 */
internal class ErrorUomsNotLinked : Exception()
