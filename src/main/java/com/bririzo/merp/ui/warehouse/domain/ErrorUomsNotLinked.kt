package com.bririzo.merp.ui.warehouse.domain

/**
 * Private to this file, so other files can only catch it as a plain Exception.
 */
private class ErrorUomsNotLinked : Exception()
