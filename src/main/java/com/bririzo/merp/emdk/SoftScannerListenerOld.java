/*
 * Callback through which a soft scan starts for a search profile.
 */
package com.bririzo.merp.emdk;

import com.bririzo.merp.ui.scan.util.ItemSearchTask;

public interface SoftScannerListenerOld {

    void launchSoftScan(ItemSearchTask.SearchProfile searchProfile);
}
