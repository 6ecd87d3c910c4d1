/*
 * Adapts a two-argument Kotlin function to a Java BiFunction whose apply passes the key, value and
 * function to CacheService.lambdaApply.
 */
package com.bririzo.merp.ui.warehouse.remote

import java.util.function.BiFunction

internal class CacheServiceRemappingFunction(private val function: (Any?, Any?) -> Any?) : BiFunction<Any?, Any?, Any?> {
    override fun apply(
        key: Any?,
        data: Any?
    ): Any? {
        return CacheService.lambdaApply(
            function = function,
            p1 = key,
            p2 = data
        )
    }
}
