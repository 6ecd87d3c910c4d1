/*
 * Names the cache of picking scan snapshots: a freshness cache keyed by ERP id that holds one
 * snapshot per key.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.util.cache.freshness.FreshnessCache

typealias PickingScanSnapshotCache = FreshnessCache<ErpId, PickingScanSnapshot>
