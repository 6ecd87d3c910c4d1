/*
 * Wraps a two-argument Kotlin lambda as a java.util.function.BiFunction, forwarding apply's
 * arguments and result unchanged.
 */
package com.bririzo.merp.ui.warehouse.remote

import java.util.function.BiFunction

private class BiFunctionAdapter(
    private val function: (Any?, Any?) -> Any?
) : BiFunction<Any?, Any?, Any?> {

    override fun apply(t: Any?, u: Any?): Any? = function(t, u)

}
