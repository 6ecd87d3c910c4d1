/*
 * Supplies a fixed pair of subscription products with sequences 0 and 1. get scans the array
 * linearly and returns null for an unknown SKU.
 */
package com.bririzo.merp.billing;

import com.bririzo.merp.R;

public class WarehouseProductsProvider implements IProductProvider {
    private final ProductSku[] mProducts = {
       new ProductSku("wh_month", 0, R.string.sku_wh_month),
       new ProductSku("wh_annual", 1, R.string.sku_wh_annual)
   };

    @Override
    public ProductSku[] getProducts() {
        return mProducts;
    }

    @Override
    public ProductSku get(String skuName) {
        for (ProductSku sku : mProducts) {
            if (sku.sku.equals(skuName)) {
                return sku;
            }
        }
        return null;
    }
}
