/*
 * Loads a picking scan snapshot with a single remote web-read: a PickingScanSnapshotQuery built
 * from the capabilities supplies the field specification, its parse splits the returned picking
 * into records, and the assembler combines them with the scope id into the snapshot.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.webread

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.DefaultSnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotAssembler
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotRemoteDataSource
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

/** Loads the picking graph through one web-read call. */
internal class WebReadPickingScanSnapshotLoader(
    private val remote: SnapshotRemoteDataSource,
    private val capabilities: SnapshotCapabilities = DefaultSnapshotCapabilities,
    private val assembler: PickingScanSnapshotAssembler = PickingScanSnapshotAssembler(),
) : PickingScanSnapshotLoader {

    /**
     * A fresh query is built on each call; parse and assemble are chained through Try.map on the
     * remote result, so the same scopeId is used for the request and the assembly.
     */
    override suspend fun load(scopeId: ErpId): Try<PickingScanSnapshot> =
        PickingScanSnapshotQuery(capabilities)
            .let { query ->
                remote.webReadPicking(scopeId, query.specification)
                    .map(query::parse)
            }
            .map { records -> assembler.assemble(scopeId, records) }
}
