/*
 * Loads a packaged product's search result by ERP id as a suspend call.
 */
package com.bririzo.merp.ui.scan.gs1

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.scan.util.ItemSearchTask

interface PackagedProductLoader {
    suspend fun load(productId: ErpId): ItemSearchTask.SearchResult

    fun interface Blocking {
        fun load(productId: ErpId): ItemSearchTask.SearchResult
    }

    companion object {
        @JvmStatic
        fun blocking(loader: Blocking): PackagedProductLoader =
            object : PackagedProductLoader {
                override suspend fun load(productId: ErpId): ItemSearchTask.SearchResult =
                    loader.load(productId)
            }
    }
}
