/*
 * A callback for starting a soft scan with the given search profiles.
 */
package com.bririzo.merp.emdk;

import com.bririzo.merp.ui.scan.util.ItemSearchTask;

public interface SoftScannerListener {
    void launchSoftScan(ItemSearchTask.SearchProfile... searchProfiles);
}
