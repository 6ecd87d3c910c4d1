/*
 * Builds an ERP search for stock quants of the operation's product and loads them while a progress
 * dialog is shown. It then sums the quantities per location and reports the locations whose total
 * is above zero. The whole lookup starts in the constructor, so creating the object is the call.
 * The listener gets its result from onSuccess, and the dialog is hidden in onFinish.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up, as soon as it is created, the locations of the warehouse other than the operation's
 * source that hold the operation's product, and hands them with their names to the listener, in
 * the order the server lists the quants.
 */
public class SearchProductQuants {

    public interface Listener {
        void onFound(List<ErpIdPair> locations, List<String> locationNames);
    }

    public SearchProductQuants(Context context, PackOperation packOperation, Warehouse warehouse, Listener listener) {
        // The conditions: the same product, the configured location type, any location but the
        // operation's own and, when known, a location under the warehouse's view location.
        List<Object> domain = new ArrayList<>();
        domain.add(OEDomain.eq(StockQuantity.FIELD_PRODUCT, packOperation.getProduct().getKey()));
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        domain.add(OEDomain.neq(StockQuantity.FIELD_LOCATION, packOperation.getLocation().getKey()));
        // Without a warehouse or its view location, the search is not limited to one warehouse.
        if (warehouse != null && warehouse.getViewLocationId() != null) {
            domain.add(OEDomain.childOf(StockQuantity.FIELD_LOCATION, warehouse.getViewLocationId().getKey()));
        }
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, context);
        ErpService.getInstance().getDataService().loadData(StockQuantity.MODEL,
                new HashSet<>(Arrays.asList(StockQuantity.getFields())), null, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // The LinkedHashMap keeps the order in which locations first appear in the
                        // response and merges quants whose locations are equal keys. For example,
                        // quants of 3 and -1 at one location sum to 2.
                        Map<ErpIdPair, Float> quantities = new LinkedHashMap<>();
                        if (response.getResult() != null && response.getResult().getRecords() != null) {
                            for (StockQuantity quant : ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter())) {
                                // Quants without a location are skipped.
                                if (quant.getLocation() != null) {
                                    Float quantity = quantities.get(quant.getLocation());
                                    // The first quant of a location starts from 0, so its total is
                                    // its own quantity.
                                    quantities.put(quant.getLocation(), (quantity == null ? 0 : quantity) + quant.getQuantity());
                                }
                            }
                        }
                        List<ErpIdPair> locations = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (Map.Entry<ErpIdPair, Float> location : quantities.entrySet()) {
                            // Only a positive total counts: a location whose quants add up to 0 or
                            // less, such as 2 and -2, is left out.
                            if (location.getValue() > 0) {
                                locations.add(location.getKey());
                                names.add(location.getKey().getValue());
                            }
                        }
                        // With a null result or no records, the listener is still called, with two
                        // empty lists.
                        listener.onFound(locations, names);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }
}
