/*
 * Loads stock.move records for each given product variant in the background and collects them into
 * one list. Every product gets its own request with the same offset, limit and newest-first date
 * sort. Each response is appended, so the result runs product by product, each block newest first.
 */
package com.bririzo.merp.ui.warehouse.remote;

import android.os.AsyncTask;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SearchStockMove extends AsyncTask<Void, Void, List<StockMove>> {
	private final String SORT_DATE = "date DESC";
	private ProductVariant[] mSearchByProducts;
	private int offset;
	private int limit;

	/**
	 * Leaves offset and limit at 0, and these go to ErpPageController unchanged.
	 */
	public SearchStockMove(ProductVariant... productVariants) {
		mSearchByProducts = productVariants;
	}


	public SearchStockMove(ProductVariant[] mSearchByProducts, int offset, int limit) {
		this.mSearchByProducts = mSearchByProducts;
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	protected List<StockMove> doInBackground(Void... params) {
		List<StockMove> stockMoves = new ArrayList<StockMove>();
		ErpRecord[] arr = new ErpRecord[0];
		String searchBy = null;
		// With no products the loop does nothing and an empty list is returned.
		if (!ValueHelper.isEmpty(mSearchByProducts)) {
			arr = mSearchByProducts;
			searchBy = "product_id";
		}
		for (ErpRecord v : arr) {
			searchQuantsFor(searchBy, v.getId(), stockMoves);
		}

		return stockMoves;
	}

	private void searchQuantsFor(String searchBy, final ErpId id, final List<StockMove> result) {
		ErpDataService dataService = ErpService.getInstance().getDataService();
		Object[] domain = {
				OEDomain.eq(searchBy, id)
		};
		dataService.loadData("stock.move", new HashSet<String>(Arrays.asList(StockMove.getFields())),
				null, domain, new ErpPageController(offset, limit, SORT_DATE), new JsonResponseHandler<ErpDataResponse>() {

					@Override
					public void onSuccess(ErpDataResponse object) {
						List<StockMove> convertRecords = ValueHelper.convertRecords(
								object.getResult().getRecords(), StockMove.converter());
						for (StockMove stockMove: convertRecords ) {
							result.add(stockMove);
						}
					}
				}, false);
	}
}
