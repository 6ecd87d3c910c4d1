/*
 * Immutable product entry: Play product id, ordering sequence and title string resource id.
 */
package com.bririzo.merp.billing;

public class ProductSku {
    public final String sku;
    public final int sequence;
    public final int skuTitle;

    public ProductSku(String sku, int sequence, int skuTitle) {
        this.sku = sku;
        this.sequence = sequence;
        this.skuTitle = skuTitle;
    }
}
