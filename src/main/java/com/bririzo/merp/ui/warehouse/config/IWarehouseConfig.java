/*
 * Defines the lookups a warehouse configuration must answer, each getter returning the
 * BarcodeSettings for one kind of record search. DefaultWarehouseConfig implements it and picks
 * variants by server version. Instances come from IWarehouseConfigFactory.config(Context).
 */
package com.bririzo.merp.ui.warehouse.config;

import com.bririzo.merp.ui.scan.model.BarcodeSettings;

public interface IWarehouseConfig {

    BarcodeSettings getInfoLocationSettings();

    BarcodeSettings getInventoryLocationSettings();

    BarcodeSettings getInventoryProductOwnerSettings();

    BarcodeSettings getWarehouseProductSettings();

    BarcodeSettings getWarehouseProductWeightSettings();

    BarcodeSettings getWarehouseProductMultiSettings();

    BarcodeSettings getWarehouseSourceSettings();

    BarcodeSettings getWarehouseDestinationSettings();

    /**
     * In the default implementation, the three packaging-type getters fall back to lot-name or
     * weight-barcode settings on servers below V11.
     */
    BarcodeSettings getWarehousePackagingTypeSettings();
    BarcodeSettings getWarehousePackagingTypeSettingsOdoo18SaaS();

    BarcodeSettings getWarehousePackagingTypeOdoo15Settings();

    BarcodeSettings getPackagingType();

    BarcodeSettings getNameCodeSettings();

    BarcodeSettings getWaveStockPickingSettings();

    BarcodeSettings getWaveStockPickingByNameSettings();

    BarcodeSettings getWaveStockPickingByIdSettings();

    BarcodeSettings getWaveStockPickingBySaleIdSettings();

    BarcodeSettings getLotSettings();

    BarcodeSettings getPackageSettings();

    BarcodeSettings getInvoiceSettings();

    BarcodeSettings getPackLotSettings();

    BarcodeSettings getWarehouseSaleOrderSettings();

    BarcodeSettings getManufacturingOrderSettings();

    BarcodeSettings getReturnLocationsSettings();

}
