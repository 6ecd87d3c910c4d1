/*
 * Loads stock picking waves page by page for the Paging library, using the record offset as the
 * page key. load turns the key into an offset and calls getStockPickingWaves, which adds a name
 * filter from query when it is not empty. load then turns the Try result into an error or a page.
 * Previous keys are always null, so paging only moves forward.
 */
package com.bririzo.merp.ui.warehouse.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.ui.warehouse.model.StockPickingWave

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StockPickingWavePagingSource(
    private val dataService: DataService,
    private val domain: List<Any>,
    private val query: String,
) : PagingSource<Int, StockPickingWave>() {
    /**
     * A null refresh key makes a refresh load with a null key, so it starts again at offset 0.
     */
    override fun getRefreshKey(state: PagingState<Int, StockPickingWave>) = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StockPickingWave> {
        val offset = params.key ?: 0
        return when (val result = getStockPickingWaves(offset, params.loadSize)) {
            is Try.Error -> LoadResult.Error(result.throwable ?: Throwable())
            is Try.Success -> {
                // A search that finds nothing on the first page is reported as an error
                if (params.key == null && result.value.isEmpty() && query.isNotEmpty()) {
                    LoadResult.Error(IllegalStateException())
                } else {
                    // nextKey is the offset after this page. With key 40, loadSize 20 and 20 rows,
                    // the next key is 60. With 15 rows it is null, which ends paging.
                    LoadResult.Page(
                        data = result.value,
                        prevKey = null,
                        nextKey = if (result.value.size < params.loadSize) null else result.value.size + (params.key ?: 0)
                    )
                }
            }
        }
    }


    private suspend fun getStockPickingWaves(
        offset: Int,
        limit: Int
    ): Try<List<StockPickingWave>> {
        // Only field names found both in the model's field list and in this set of five are
        // requested.
        val loadData = LoadDataRequest(
            model = StockPickingWave.getModel(),
            fields = StockPickingWave.fields(StockPickingWave.getFields()).intersect(
                setOf(
                    "id",
                    "name",
                    "user_id",
                    "state",
                    "picking_wave_type",
                ),
            ),
            domain = if (query.isEmpty()) {
                domain
            } else {
                // The name condition is appended after the caller's domain entries. An empty query
                // sends the domain unchanged.
                domain + listOf(OEDomain.iLike("name", query))
            },
            pageController = ErpPageController(offset, limit, "")
        )
        val resultAsync = dataService.loadDataAsync(loadData)
        // The request is started before the switch, so only the await and the mapping of records
        // into StockPickingWave run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            resultAsync
                .await()
                .map { records ->
                    records.map { StockPickingWave(it) }
                }
        }
    }
}
