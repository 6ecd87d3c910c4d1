package com.bririzo.merp.ui.warehouse.model.schema

/**
 * UI convenience surface for [UomModel] field names. Callers use [of] or [aliasesOf]; the
 * era-to-name mapping stays in [UomFieldTable].
 */
object UomFields {

    /**
     * All callers share one resolver. aliasesOf returns the same array instance on every call, so
     * callers must not modify it.
     */
    val resolver: UomFieldResolver = SessionUomFieldResolver()

    /**
     * Each model's aliases in reverse table order, so the newest name comes first.
     */
    private val aliases: Array<Array<String>> =
        UomModel.entries.map { UomFieldTable.aliasesOf(it).reversed().toTypedArray() }.toTypedArray()

    /** The field name [model] carries on the live server. */
    @JvmStatic
    fun of(model: UomModel): String = resolver.resolve(model)

    /** Every Unit of Measure field name for [model]. */
    @JvmStatic
    fun aliasesOf(model: UomModel): Array<String> = aliases[model.ordinal]
}
