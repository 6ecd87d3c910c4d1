/*
 * Reads the picking scan's source records from the ERP through DataService. Every call switches to
 * the injected IO dispatcher, suspends on the request's await and returns its Try result
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.WebReadRequest

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataServiceSnapshotRemoteDataSource(
    private val dataService: DataService = DataService(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SnapshotRemoteDataSource {

    /**
     * Always targets the stock.picking model for the single picking id; the specification map
     * decides which fields the web read returns for that record.
     */
    override suspend fun webReadPicking(
        pickingId: ErpId,
        specification: Map<String, Any?>,
    ): Try<ErpRecord> = withContext(ioDispatcher) {
        dataService.webRead(
            WebReadRequest(pickingId, "stock.picking", specification = specification),
        ).await()
    }

    /**
     * Fetches records of any model by an explicit id list, asking only for the given fields.
     */
    override suspend fun readByIds(
        model: String,
        ids: List<ErpId>,
        fields: Set<String>,
    ): Try<List<ErpRecord>> = withContext(ioDispatcher) {
        dataService.loadModelDataAsync(
            LoadModelDataRequest(model = model, ids = ids, fields = fields),
        ).await()
    }

    /**
     * Works like readByIds but selects records by a domain filter instead of by ids.
     */
    override suspend fun readByDomain(
        model: String,
        domain: List<Any>,
        fields: Set<String>,
    ): Try<List<ErpRecord>> = withContext(ioDispatcher) {
        dataService.loadDataAsync(
            LoadDataRequest(model = model, fields = fields, domain = domain),
        ).await()
    }
}
