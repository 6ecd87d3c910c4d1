package com.bririzo.merp.ui.warehouse.model.schema

/**
 * Resolves the server field name of a [UomModel] for the live server.
 */
fun interface UomFieldResolver {
    /**
     * Because this is a fun interface, a lambda can stand in for it, such as one returning a fixed
     * name.
     */
    fun resolve(model: UomModel): String
}
