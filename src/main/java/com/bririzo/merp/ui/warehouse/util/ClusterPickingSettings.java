/*
 * Cluster picking reuses the batch picking lookups on the same settings map and reads four
 * cluster-only boolean keys, each false when absent. It also allows changing the destination no
 * matter what is stored.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import java.util.Map;

public class ClusterPickingSettings extends BatchPickingSettings {
    public ClusterPickingSettings(Context context, Map<String, Object> settings) {
        super(context, settings);
    }

    @Override
    public boolean isSuggestNextProductForCluster() {
        return getOrDefault("suggest_next_product_cluster_picking_key");
    }

    @Override
    public boolean isMultipleBoxesForOneTransfer() {
        return getOrDefault("multiple_boxes_for_one_transfer");
    }

    @Override
    public boolean isAddBoxesBeforeCluster() {
        return getOrDefault("add_boxes_before_cluster");
    }

    @Override
    public boolean isReusablePackagesForClusterEnabled() {
        return getOrDefault("enable_reusable_packages_cluster");
    }

    /**
     * Returns true unconditionally, so the allow_change_destination_key read by the batch parent
     * is ignored here.
     */
    @Override
    public boolean isAllowChangeOfDestination() {
        return true;
    }

}
