package com.bririzo.merp.ui.warehouse.remote.cache

import com.bririzo.merp.model.domain.OEDomainWrapper
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

object SaleOrdersCacheService {
    private val uomCache = ConcurrentHashMap<ErpId, UnitOfMeasure>()

    /**
     * Stored as queues of (domain, list) pairs rather than maps, so every lookup scans all entries
     * and matches domains by OEDomainWrapper equality.
     */
    private val taxCache: ConcurrentLinkedQueue<Pair<OEDomainWrapper, List<ErpIdPair>>> =
        ConcurrentLinkedQueue()
    private val packagingsCache: ConcurrentLinkedQueue<Pair<OEDomainWrapper, List<ErpIdPair>>> =
        ConcurrentLinkedQueue()


    @JvmStatic
    fun cacheUom(unitOfMeasure: UnitOfMeasure) {
        uomCache[unitOfMeasure.id] = unitOfMeasure
    }

    @JvmStatic
    fun getUom(id: ErpId): UnitOfMeasure? {
        return uomCache[id]
    }

    @JvmStatic
    fun cacheTaxes(domain: OEDomainWrapper, taxes: List<ErpIdPair>) =
        cachePairs(taxCache, domain, taxes)

    @JvmStatic
    fun getTaxes(domain: OEDomainWrapper): List<ErpIdPair> =
        getPairsByDomain(taxCache, domain)

    @JvmStatic
    fun getTaxesByIds(ids: List<ErpId>): List<ErpIdPair> =
        getPairsByIds(taxCache, ids)

    @JvmStatic
    fun cachePackagings(domain: OEDomainWrapper, packagings: List<ErpIdPair>) =
        cachePairs(packagingsCache, domain, packagings)

    @JvmStatic
    fun getPackagings(domain: OEDomainWrapper): List<ErpIdPair> =
        getPairsByDomain(packagingsCache, domain)

    @JvmStatic
    fun clearCache() {
        uomCache.clear()
        taxCache.clear()
        packagingsCache.clear()
    }

    //////////////////////////////////////////
    // CACHE HELPER FUNCTIONS
    //////////////////////////////////////////

    /**
     * Add list of [ErpIdPair] with same [OEDomainWrapper] arguments into some cache.
     *
     * If there are already some [Pair] with the same arguments in cache it will be removed from cache
     */
    private fun cachePairs(
        cache: MutableCollection<Pair<OEDomainWrapper, List<ErpIdPair>>>,
        domain: OEDomainWrapper,
        pairs: List<ErpIdPair>
    ) {
        // Drops earlier entries for an equal domain before adding, so each domain normally keeps
        // only its latest list.
        cache.filter { it.first == domain }.takeIf { it.isNotEmpty() }
            ?.let { cache.removeAll(it.toSet()) }
        cache.add(domain to pairs)
    }

    /**
     * Returns the list of [ErpIdPair] which are corresponds to [domain].
     *
     * All duplicates will be removed from this list by key field
     */
    private fun getPairsByDomain(
        cache: Collection<Pair<OEDomainWrapper, List<ErpIdPair>>>,
        domain: OEDomainWrapper
    ): List<ErpIdPair> {
        val requestedTax = cache.filter { it.first == domain }

        val taxes = requestedTax.flatMap { (_, v) -> v }

        val map = HashSet<ErpId>()

        // HashSet.add returns false for a key already seen, so only the first pair per key is
        // kept, in cache order. For example, keys [1, 2, 1] give [1, 2].
        return taxes.filter { map.add(it.key) }
    }

    /**
     * Returns the list of [ErpIdPair] which are contains in [ids].
     *
     * All duplicates will be removed from this list by key field
     */
    private fun getPairsByIds(
        cache: Collection<Pair<*, List<ErpIdPair>>>,
        ids: List<ErpId>
    ): List<ErpIdPair> {
        val taxes = cache.flatMap { it.second }

        val map = HashSet<ErpId>()

        // Removes duplicates across all domains before filtering, so the result follows cache
        // order, not the order of ids. Ids that are not cached are left out, and empty ids give an
        // empty list.
        val filteredTaxes = taxes.filter { map.add(it.key) }

        return filteredTaxes.filter { it.key in ids }
    }
}
