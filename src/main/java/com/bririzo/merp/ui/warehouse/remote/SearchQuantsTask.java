/*
 * Fetches stock.quant records in the background, either for each given stock location or for each
 * given product variant, and groups them by that record's id. doInBackground picks the search
 * field from whichever array was supplied and calls searchQuantsFor once per record. Each call
 * sends one unpaged request and, from its response callback, stores the converted records under
 * the id. The TreeMap keeps keys ordered by ErpId.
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
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class SearchQuantsTask extends AsyncTask<Void, Void, TreeMap<ErpId, List<StockQuantity>>> {

	private StockLocation[] mSearchByLocation;

	private ProductVariant[] mSearchByProducts;

	public SearchQuantsTask(StockLocation... locations) {
		mSearchByLocation = locations;
	}

	public SearchQuantsTask(ProductVariant... productVariants) {
		mSearchByProducts = productVariants;
	}
	
	@Override
	protected TreeMap<ErpId, List<StockQuantity>> doInBackground(Void... params) {
		TreeMap<ErpId, List<StockQuantity>> quants = new TreeMap<ErpId, List<StockQuantity>>();
		ErpRecord[] arr = new ErpRecord[0];
		String searchBy = null;
		// Locations take precedence, but each constructor fills only one array; with neither
		// filled, arr stays empty and an empty map is returned.
		if (!ValueHelper.isEmpty(mSearchByLocation)){
			arr = mSearchByLocation;
			searchBy = "location_id";			
		}else if (!ValueHelper.isEmpty(mSearchByProducts)) {
			arr = mSearchByProducts;
			searchBy = "product_id";
		}
		for (ErpRecord v : arr) {
			searchQuantsFor(searchBy, v.getId(), quants);
		}
		
		return quants;
	}

	private void searchQuantsFor(String searchBy, final ErpId id, final TreeMap<ErpId, List<StockQuantity>> result) {
		ErpDataService dataService = ErpService.getInstance().getDataService();

		// Both terms must match: the chosen field equals the id, plus the quant location-type
		// condition taken from DefaultWarehouseConfig.
		Object[] domain = {
				OEDomain.eq(searchBy, id),
				DefaultWarehouseConfig.getLocationTypeForSearchQuants()
		};
		dataService.loadData("stock.quant", new HashSet<String>(Arrays.asList(StockQuantity.getFields())),
				null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {

					@Override
					public void onSuccess(ErpDataResponse object) {
						List<StockQuantity> convertRecords = ValueHelper.convertRecords(
								object.getResult().getRecords(), StockQuantity.converter());
						// A repeated id overwrites the earlier list stored under that key.
						result.put(id, convertRecords);
					}
				}, false);
	}
}
