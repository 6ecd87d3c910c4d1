package com.bririzo.merp.ui.scan

import com.bririzo.merp.ui.scan.util.ItemSearchTask

/**
 * Orders the profiles before the barcode scan, using the transition graph the
 * [ProfileResolver] exposes via [ProfileResolver.targetsOf].
 */
object SearchOrder {

    /**
     * Orders [profiles] so that, whenever a profile chains into another being searched, the target
     * is searched first. Profiles of equal depth (e.g. all profiles of a flat resolver) keep their
     * declared order.
     */
    @JvmStatic
    fun of(
        resolver: ProfileResolver,
        profiles: List<ItemSearchTask.SearchProfile>,
    ): List<ItemSearchTask.SearchProfile> =
        profiles.sortedWith { a, b ->
            compareValues(depth(resolver, a.modelName, emptySet()), depth(resolver, b.modelName, emptySet()))
        }

    /**
     * Hierarchy depth of [model] = longest chain of transitions starting at it. A model already on
     * the current path counts as 0, so cycles terminate.
     */
    private fun depth(resolver: ProfileResolver, model: String, seen: Set<String>): Int {
        // Stops recursion on cycles. For A→B→A, depth(B, {A}) = depth(A, {A, B}) + 1 = 1, so
        // depth(A) = 2.
        if (model in seen) return 0

        // A model with no targets gets 0 from the null max. Lower depth sorts first, and the sort
        // is stable, so ties keep their order.
        return resolver.targetsOf(model)
            .map { depth(resolver, it, seen + model) + 1 }
            .maxOrNull() ?: 0
    }
}
