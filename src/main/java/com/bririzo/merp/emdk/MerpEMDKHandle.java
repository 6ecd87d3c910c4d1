/*
 * Connects to the EMDK barcode service, drives the device's default scanner, and forwards the
 * first decoded string of each scan to a HandleListener. init requests the manager, onOpened
 * stores it and sets up the scanner, onStatus re-arms a hardware-trigger read when the scanner
 * goes IDLE, and destroy tears everything down. Scanner work is queued on one shared single-thread
 * executor, so those steps run one at a time in submission order; init and onData run on their
 * callers' threads. mReleased and mSoftScan are volatile because they are read across these
 * threads.
 */
package com.bririzo.merp.emdk;

import android.content.Context;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.StatusData;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MerpEMDKHandle implements EMDKManager.EMDKListener,
        Scanner.DataListener,
        Scanner.StatusListener {

    /**
     * The last scanner state seen. It starts as DISABLED and is updated only on the executor in
     * onStatus.
     */
    private StatusData.ScannerStates mStatus = StatusData.ScannerStates.DISABLED;
    private EMDKManager mEMDKManager;
    private Scanner mScanner;
    private HandleListener mListener;
    /**
     * destroy sets this, and no shown method clears it, so once set every queued task, callback
     * and later open returns early.
     */
    private volatile boolean mReleased = false;
    /**
     * True while a read started with the SOFT_ONCE trigger is outstanding. It is cleared on data,
     * on stop, and when an IDLE status re-arms a hardware read.
     */
    private volatile boolean mSoftScan;

    /**
     * Static, so work from every handle instance is serialized on one thread named "EMDK".
     */
    private static final ExecutorService EMDK_EXECUTOR =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "EMDK"));

    /**
     * mListener must be set before any scan arrives because onData calls it without a null check;
     * a SUCCESS code only means the request was accepted.
     */
    public void init(final Context context, final HandleListener listener) {
        mListener = listener;
        // The EMDKManager object will be created and returned in the callback.
        try {
            EMDKResults results = EMDKManager.getEMDKManager(context, this);
            if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
                Logger.d("mERP", "MerpEMDKHandle(" + listener.getClass().getSimpleName() +
                        ") successfully connected to EMDK ");
            } else {
                AnalyticsUtil.shared().logEvent("EMDK",
                        "Failed to init EMDK",
                        results.statusCode + ":" + results.extendedStatusCode + ":" + results.getStatusString());
            }
        } catch (Throwable ex) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.init", ex);
        }
    }

    @Override
    public void onOpened(final EMDKManager emdkManager) {
        // Setup runs on the executor, so it is ordered after any destroy already queued, and the
        // mReleased check drops a manager that opens after release.
        EMDK_EXECUTOR.execute(() -> {
            if (mReleased) {
                Logger.e("mERP", "EMDK. Open after release");
                return;
            }
            mEMDKManager = emdkManager;
            initScanner();
        });
    }

    @Override
    public void onClosed() {
        // The service closing is treated like an explicit release.
        destroy();
    }

    @Override
    public void onStatus(StatusData statusData) {
        final StatusData.ScannerStates state = statusData.getState();
        EMDK_EXECUTOR.execute(() -> {
            if (mReleased) {
                return;
            }
            // Repeated states are ignored, so re-arming happens only on a transition into IDLE.
            if (mStatus == state) {
                return;
            }
            mStatus = state;
            Logger.d("mERP", "EMDK. Status: " + state);
            // An enabled scanner that is IDLE with no read pending has finished its last read;
            // starting a new HARD read keeps the trigger live and ends any soft-scan mode.
            if (state == StatusData.ScannerStates.IDLE && mScanner != null && mScanner.isEnabled()) {
                if (!mScanner.isReadPending()) {
                    mSoftScan = false;
                    startListenScanner(false);
                }
            }
        });
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // Runs on the callback thread, not the executor. Only the first ScanData item is
        // forwarded, and an empty list produces no callback.
        Logger.d("mERP", "EMDK. Scanned: " + scanDataCollection.getScanData());
        if (mReleased) {
            return;
        }
        mSoftScan = false;
        ArrayList<ScanDataCollection.ScanData> dataList = scanDataCollection.getScanData();
        if (!ValueHelper.isEmpty(dataList)) {
            ScanDataCollection.ScanData scanData = dataList.get(0);
            String scannedData = scanData.getData();
            mListener.onScan(scannedData);
        }
    }

    /**
     * softScan true selects the SOFT_ONCE trigger instead of HARD.
     */
    public void startListenScannerAsync(final boolean softScan) {
        EMDK_EXECUTOR.execute(() -> startListenScanner(softScan));
    }

    public void startListenScannerAsync() {
        startListenScannerAsync(false);
    }

    /**
     * Turns on the MSI, interleaved 2 of 5 and Code 93 decoders when the device supports them and
     * they are off. The config is written back only if something changed, and the step is skipped
     * while a read is pending.
     */
    private void setConfig() {
        if (mScanner == null) {
            return;
        }

        try {
            if (!mScanner.isReadPending()) {
                ScannerConfig config = mScanner.getConfig();
                boolean changed = false;

                if (config.isParamSupported("config1.decoderParams.msi.enabled") &&
                        !config.decoderParams.msi.enabled) {
                    config.decoderParams.msi.enabled = true;
                    changed = true;
                }
                if (config.isParamSupported("config1.decoderParams.i2of5.enabled") &&
                        !config.decoderParams.i2of5.enabled) {
                    config.decoderParams.i2of5.enabled = true;
                    changed = true;
                }
                if (config.isParamSupported("config1.decoderParams.code93.enabled") &&
                        !config.decoderParams.code93.enabled) {
                    config.decoderParams.code93.enabled = true;
                    changed = true;
                }
                if (changed) {
                    mScanner.setConfig(config);
                }
            }
        } catch (ScannerException ex) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle." +
                    "Cant initialize MSI config " + mStatus, ex);
        } catch (NullPointerException ex) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle." +
                    "Cant initialize MSI config " + mStatus + " released: " + mReleased, ex);
        }
    }

    private void startListenScanner(boolean softScan) {
        if (mReleased) {
            return;
        }
        try {
            Scanner.TriggerType type = softScan ? Scanner.TriggerType.SOFT_ONCE : Scanner.TriggerType.HARD;
            // Skips restarting an identical read: for example, if the scanner is WAITING on HARD
            // and softScan is false, it returns; with softScan true it goes on, cancels the read
            // and re-reads with SOFT_ONCE.
            if (mScanner == null || !mScanner.isEnabled() || (mStatus == StatusData.ScannerStates.WAITING && mScanner.triggerType == type)) {
                return;
            }

            // The pending read is cancelled before triggerType is changed, which also lets
            // setConfig pass its no-pending-read check.
            if (mScanner.isReadPending()) {
                mScanner.cancelRead();
            }

            mScanner.triggerType = type;
            setConfig();

            // Set just before read so that isSoftScan reflects the read about to start.
            mSoftScan = softScan;
            mScanner.read();
        } catch (ScannerException ex) {
            AnalyticsUtil.shared().logError("EMDK. Unable start scanner read. Status: " + mStatus, ex);
        } catch (Throwable ex) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle." +
                    "startListenScanner. Status: " + mStatus, ex);
        }
    }

    public void destroy() {
        // The flag is set at once on the caller's thread so that tasks already queued bail out,
        // while the release itself runs after them on the executor.
        mReleased = true;
        EMDK_EXECUTOR.execute(this::releaseManager);
    }

    private void initScanner() {
        // Any earlier scanner is released first, so only one device holds this handle's listeners.
        releaseScanner();
        try {
            BarcodeManager barcodeManager = (BarcodeManager) mEMDKManager
                    .getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

            mScanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

            // An already-enabled device is reset, and its listeners are removed before being added
            // again, so they are not registered twice.
            if (mScanner.isEnabled()) {
                mScanner.cancelRead();
                mScanner.disable();
                mScanner.removeDataListener(this);
                mScanner.removeStatusListener(this);
            }

            mScanner.addDataListener(this);
            mScanner.addStatusListener(this);
            mScanner.triggerType = Scanner.TriggerType.HARD; // Set Trigger Type
            mScanner.enable();
            Logger.d("mERP", "EMDK. Scanner successfully initialized.");
            // Queued rather than called directly, so the first read runs as a separate task once
            // this setup task finishes.
            startListenScannerAsync();

        } catch (ScannerException ex) {
            AnalyticsUtil.shared().logError("EMDK. Unable to init scanner. Status: " + mStatus, ex);
        } catch (Throwable ex) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle.initScanner. Status: " + mStatus, ex);
        }
    }

    /**
     * Each step has its own try, so one failure does not skip the rest. Success is logged only if
     * all three steps succeed, and mScanner is cleared either way.
     */
    private void releaseScanner() {
        if (mScanner != null) {
            boolean failed = false;
            try {
                mScanner.cancelRead();
            } catch (Throwable ex) {
                failed = true;
                AnalyticsUtil.shared().logError("EMDK. Unable to cancel scanner read. Status: " + mStatus, ex);
            }
            try {
                mScanner.disable();
            } catch (Throwable ex) {
                failed = true;
                AnalyticsUtil.shared().logError("EMDK. Unable to disable scanner. Status: " + mStatus, ex);
            }
            try {
                mScanner.removeDataListener(this);
                mScanner.removeStatusListener(this);
            } catch (Throwable ex) {
                failed = true;
                AnalyticsUtil.shared().logError("EMDK. Unable to remove listeners. Status: " + mStatus, ex);
            }
            if (!failed) {
                Logger.d("mERP", "EMDK. Scanner successfully released.");
            }
        }
        mScanner = null;
    }

    /**
     * Reached only through destroy's queued task; the scanner is released before the barcode
     * feature it belongs to.
     */
    private void releaseManager() {
        if (mEMDKManager != null) {
            releaseScanner();
            try {
                mEMDKManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
                Logger.d("mERP", "EMDK. Manager successfully released.");
            } catch (Throwable ex) {
                AnalyticsUtil.shared().logError("EMDK. Unable to release manager. Status: " + mStatus, ex);
            }
        }
        mEMDKManager = null;
    }

    public void stopListenScannerAsync() {
        EMDK_EXECUTOR.execute(this::stopListenScanner);
    }

    /**
     * Cancels a pending read but leaves the scanner enabled, so startListenScannerAsync can resume
     * without setting it up again.
     */
    private void stopListenScanner() {
        if (mReleased) {
            return;
        }
        try {
            if (mScanner == null || !mScanner.isEnabled()) {
                return;
            }

            if (mScanner.isReadPending()) {
                mScanner.cancelRead();
            }

            mSoftScan = false;
        } catch (ScannerException ex) {
            AnalyticsUtil.shared().logError("EMDK. Unable start scanner read. Status: " + mStatus, ex);
        } catch (Throwable ex) {
            AnalyticsUtil.shared().logError("MerpEMDKHandle." +
                    "startListenScanner. Status: " + mStatus, ex);
        }
    }

    /**
     * Reads the volatile flag and is safe to call from any thread.
     */
    public boolean isSoftScan() {
        return mSoftScan;
    }

    /**
     * onScan is called on whichever thread delivers onData, not on the executor.
     */
    public interface HandleListener {
        void onScan(String data);
    }
}
