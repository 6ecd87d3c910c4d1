/*
 * Implements PickingScanSnapshotLoader by passing each load call unchanged to one of two injected
 * loaders; it holds no state and returns the chosen loader's result as is.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

/** Routes each scope to the fan-out or `web_read` path by the instance's Odoo version. */
class VersionAwarePickingScanSnapshotLoader(
    private val versionProvider: OdooVersionProvider,
    private val webReadLoader: PickingScanSnapshotLoader,
    private val fanOutLoader: PickingScanSnapshotLoader,
) : PickingScanSnapshotLoader {

    /**
     * The version flag is read on each call rather than once at construction.
     */
    override suspend fun load(scopeId: ErpId): Try<PickingScanSnapshot> =
        if (versionProvider.isV17AndHigher) webReadLoader.load(scopeId)
        else fanOutLoader.load(scopeId)
}
