/*
 * Lets a two-argument Kotlin lambda be passed where Java code expects a BiFunction, forwarding
 * each apply call's arguments and result unchanged.
 */
package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import java.util.function.BiFunction

// Adapts a Kotlin function to java.util.function.BiFunction.
internal class Function2BiFunction(
    private val function: (Any?, Any?) -> Any?,
) : BiFunction<Any?, Any?, Any?> {
    override fun apply(t1: Any?, t2: Any?): Any? = function(t1, t2)
}
