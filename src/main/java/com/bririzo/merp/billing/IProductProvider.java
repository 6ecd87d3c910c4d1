/*
 * Supplies the list of licensable products and lookup by SKU string.
 */
package com.bririzo.merp.billing;

public interface IProductProvider {
    ProductSku[] getProducts();
    ProductSku get(String sku);
}
