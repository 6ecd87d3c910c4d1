package com.bririzo.merp.ui.scan

import com.bririzo.merp.ui.scan.util.ItemSearchTask
import kotlin.jvm.JvmStatic

/**
 * Maps a found result to the profile that should be queried next.
 * Returning `null` stops traversal for that result.
 */
fun interface ProfileResolver {

    fun resolve(
        profile: ItemSearchTask.SearchProfile,
        scan: List<ItemSearchTask.SearchProfile>,
        found: List<ItemSearchTask.SearchResult>,
    ): ItemSearchTask.SearchProfile?

    /**
     * The model names this resolver can transition from [model] to (its successors), used to order
     * the searches via [SearchOrder]. Defaults to no edges: the resolver is then treated as flat for
     * a given profile.
     */
    fun targetsOf(model: String): Set<String> = emptySet()

    companion object {
        /** Returns the given profile unchanged. */
        @JvmField
        val AS_IS: ProfileResolver = ProfileResolver { profile, _, _ -> profile }

        /** Runs [resolvers] in order, feeding each result to the next one; a null result ends the chain. */
        @JvmStatic
        fun chain(vararg resolvers: ProfileResolver): ProfileResolver = object : ProfileResolver {
            override fun resolve(
                profile: ItemSearchTask.SearchProfile,
                scan: List<ItemSearchTask.SearchProfile>,
                found: List<ItemSearchTask.SearchResult>,
            ): ItemSearchTask.SearchProfile? {
                var current: ItemSearchTask.SearchProfile? = profile
                for (resolver in resolvers) {
                    // Once any resolver returns null, `?.let` skips every later one, so the chain
                    // yields null. With no resolvers, the profile comes back unchanged.
                    current = current?.let { resolver.resolve(it, scan, found) }
                }
                return current
            }

            // Successors from all resolvers are merged, so SearchOrder sees every edge any of them
            // declares. Duplicate model names collapse in the set.
            override fun targetsOf(model: String): Set<String> =
                resolvers.flatMapTo(HashSet()) { it.targetsOf(model) }
        }
    }
}
