package com.bririzo.merp.model.domain

data class OEDomainWrapper(
    val domain: List<Array<out Any?>>
) {
    // Domains are equal when they have the same size and every array of this domain
    // has an element-wise equal array somewhere in the other domain.
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            javaClass != other?.javaClass -> false
            domain.size != (other as OEDomainWrapper).domain.size -> false
            domain.isNotEmpty() -> {
                // Each array needs only some match, and one array of the other domain may match
                // several.
                outer@ for (domainTerm in domain) {
                    if (other.domain.isEmpty()) return false
                    inner@ for (otherDomainTerm in other.domain) {
                        if (domainTerm.size != otherDomainTerm.size) continue@inner
                        // Two empty arrays match, since equal sizes leave nothing to compare.
                        if (domainTerm.zip(otherDomainTerm).isEmpty()) continue@outer
                        for ((termPart, otherTermPart) in domainTerm.zip(otherDomainTerm)) {
                            // Elements compare with equals, so nested arrays match only by
                            // identity.
                            if (termPart != otherTermPart) continue@inner
                        }
                        continue@outer
                    }
                    return false
                }
                true
            }
            else -> true
        }
    }

    // Equal domains need only share their size, so the hash rests on that alone.
    override fun hashCode(): Int = domain.size
}
