/*
 * Drives a Zebra handheld RFID reader through an Android lifecycle. onCreate builds the SDK's
 * reader registry in a background task; after that, connection attempts run on a single connection
 * executor, which picks a reader, connects it and configures triggers, events and singulation.
 * Inventory, locating, EPC writes and kill-password operations are synchronized blocking calls on
 * the shared reader field. The tag-access calls wrap their work between enterAccessMode and
 * exitAccessMode, which save each antenna's RF settings and the DPO state in instance fields and
 * then restore them. EventHandler receives SDK callbacks, drains read tags in batches, and
 * forwards tag data, relative distances and trigger presses to the listener.
 */
package com.bririzo.merp.ui.rfid.handler.impl.zebra;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.lifecycle.LifecycleOwner;

import com.bririzo.merp.ui.rfid.RfidReaders;
import com.bririzo.merp.ui.rfid.handler.BlockingRfidHandler;
import com.bririzo.merp.ui.rfid.handler.BlockingRfidTagAccess;
import com.bririzo.merp.ui.rfid.handler.RfidListener;
import com.bririzo.merp.ui.util.SoundPlayer;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.RfidTagData;
import com.bririzo.merp.util.Sgtin;
import com.bririzo.merp.util.SgtinUtils;
import com.bririzo.merp.util.ValueHelper;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.AntennaInfo;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.START_TRIGGER_TYPE;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;
import com.zebra.rfid.api3.TagDataArray;
import com.zebra.rfid.api3.TriggerInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

/**
 * Implements Readers.RFIDReaderEventHandler so that, once GetAvailableReader calls
 * Readers.attach(this), the SDK reports readers appearing and disappearing through the two
 * callbacks below.
 */
public class ZebraRfidHandler extends BlockingRfidHandler implements Readers.RFIDReaderEventHandler {

    public static final String TAG = "RFID_SAMPLE";
    private static final int ACCESS_RF_MODE_INDEX = 0;
    /**
     * Used by getMaxPowerIndex when the capability lookup throws or returns no values; this value
     * is then cached like a real one.
     */
    private static final int FALLBACK_MAX_POWER_INDEX = 270;
    /**
     * Passed to the singulation control of antenna 1 in ConfigureReader.
     */
    private static final short TAG_POPULATION = 1000;
    /**
     * ZebraTagAccess asks for the EPC prefilter only when the EPC string has at most this many
     * characters; longer EPCs pass false.
     */
    private static final int PREFILTER_MAX_EPC_LENGTH = 24;

    private final Context context;
    private final RfidListener listener;
    /**
     * Every connectReader and disconnectIfCurrent call is submitted here, so with the default
     * executor they run one at a time instead of overlapping.
     */
    private final Executor connectionExecutor;


    private int MAX_POWER = 270;
    /**
     * Holds the most recent discovery result; it is written both by CreateInstanceTask and by
     * GetAvailableReader.
     */
    private ArrayList<ReaderDevice> availableRFIDReaderList;
    private ReaderDevice readerDevice;
    /**
     * The reader all operations act on. It is null until GetAvailableReader picks a device and is
     * nulled by dispose; EventHandler copies it to a local before use.
     */
    private RFIDReader reader;
    private EventHandler eventHandler;
    /**
     * Matched exactly against device names only when discovery returns more than one reader.
     */
    String readername = "RFD8500123";
    /**
     * Set by startLocateTagBlocking and cleared by stopLocateTagBlocking; the SDK event thread
     * reads it to route read events to location or tag handling.
     */
    private boolean isLocating = false;
    private Readers readers;
    private SoundPlayer soundPlayer;

    /**
     * Antenna RF settings saved by {@link #enterAccessMode()}, keyed by 1-based antenna id.
     * Only primitives are kept; restoring reads a fresh config object from the reader.
     */
    private final Map<Short, AntennaSavedState> savedAntennaState = new LinkedHashMap<>();
    /**
     * A null value means there is nothing to restore. True means DPO was enabled before access
     * mode, so exitAccessMode turns it back on. False means it was already off.
     */
    private Boolean savedDpoEnabled = null;
    /**
     * Once set, this value is never reset, so it survives disconnects and reconnects for the life
     * of the handler.
     */
    private Integer cachedMaxPowerIndex = null;

    /**
     * Create RFID handler for Zebra device
     * @param context fragment context
     * @param listener tag result listener
     */
    public ZebraRfidHandler(Context context, RfidListener listener) {
        // Zero core threads, at most one thread, a 30-second keep-alive and an unbounded queue:
        // tasks run one at a time in submission order, and the worker thread exits after 30 idle
        // seconds.
        this(context, listener, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
    }

    /**
     * Lets code in this package supply its own executor for the connection work.
     */
    ZebraRfidHandler(Context context, RfidListener listener, Executor connectionExecutor) {
        this.context = context;
        this.listener = listener;
        this.connectionExecutor = connectionExecutor;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // The sound player is created after the SDK task starts, which is why successScan checks
        // it for null.
        InitSDK();
        soundPlayer = new SoundPlayer(context, com.bririzo.merp.R.raw.scan_pip);
    }

    /**
     * Checks both that a reader has been picked and that the SDK reports it connected; every
     * blocking operation starts with this check.
     */
    private boolean isReaderConnected() {
        if (reader == null || !reader.isConnected()) {
            Logger.d(TAG, "reader is not connected");
            return false;
        }
        return true;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // connectReader returns at once if the reader is still connected, so repeated resumes are
        // harmless.
        connectionExecutor.execute(this::connectReader);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Only the connection is closed; reader and readers are kept so the next onResume can
        // rediscover and reconnect.
        disconnect();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // dispose nulls reader and readers. After this, connectReader does nothing, because
        // GetAvailableReader needs a non-null readers field.
        dispose();
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    @Override
    public void release() {
        // Disconnects before disposing, because dispose nulls the reader field that disconnect
        // needs.
        disconnect();
        dispose();
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    private void InitSDK() {
        Logger.d(TAG, "InitSDK");
        // On first use the registry does not exist yet. CreateInstanceTask builds it and then
        // schedules connectReader itself from onPostExecute, so no connect is queued here.
        if (readers == null) {
            new CreateInstanceTask().execute();
            return;
        }
        // connect on the connection executor rather than inline on the calling thread,
        // the same way CreateInstanceTask does.
        connectionExecutor.execute(this::connectReader);
    }

    /**
     * Flow: return early when already connected, pick a device, then connect. listener.connected
     * is posted to the main looper only when connect() reports a fresh, successful connection.
     */
    private synchronized void connectReader() {
        if (isReaderConnected()) return;
        GetAvailableReader();
        // connect() returns "" both when the reader was already connected and on
        // InvalidUsageException, so neither case notifies the listener.
        if (reader != null && "Connected".equals(connect())) {
            new Handler(Looper.getMainLooper()).post(listener::connected);
        }
    }

    /**
     * Does nothing without a Bluetooth adapter or a registry. With exactly one reader found, that
     * reader is taken whatever its name. With several, the last one whose name equals readername
     * wins, and if none match, reader keeps its previous value.
     */
    private synchronized void GetAvailableReader() {
        Logger.d(TAG, "GetAvailableReader");
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            try {
                if (readers != null) {
                    // Registers this handler for appear/disappear callbacks; every connect attempt
                    // repeats the registration.
                    Readers.attach(this);

                    if (readers != null) {
                        // The list is fetched once for the null check and again for the assignment
                        // below.
                        if (readers.GetAvailableRFIDReaderList() == null) return;
                        availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
                        if (availableRFIDReaderList.size() != 0) {
                            if (availableRFIDReaderList.size() == 1) {

                                readerDevice = availableRFIDReaderList.get(0);
                                reader = readerDevice.getRFIDReader();

                            } else {

                                for (ReaderDevice device : availableRFIDReaderList) {
                                    if (device.getName().equals(readername)) {
                                        readerDevice = device;
                                        reader = readerDevice.getRFIDReader();
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Discovery callbacks come from the SDK; connecting is handed to the executor so the callback
     * returns at once.
     */
    @Override
    public void RFIDReaderAppeared(ReaderDevice readerDevice) {
        Logger.d(TAG, "RFIDReaderAppeared " + readerDevice.getName());
        // off the caller's thread; with the default single-thread connection executor,
        // concurrent discovery events queue up rather than racing.
        connectionExecutor.execute(this::connectReader);
    }

    @Override
    public void RFIDReaderDisappeared(ReaderDevice readerDevice) {
        Logger.d(TAG, "RFIDReaderDisappeared " + readerDevice.getName());
        // Only the name is captured for the queued task, and the comparison happens later under
        // the instance lock.
        final String hostName = readerDevice.getName();
        connectionExecutor.execute(() -> disconnectIfCurrent(hostName));
    }

    /**
     * Disconnects only when the vanished device's name equals the current reader's host name, so
     * losing some other reader leaves the active connection up.
     */
    private synchronized void disconnectIfCurrent(String hostName) {
        RFIDReader currentReader = reader;
        if (currentReader == null || hostName == null) return;
        if (hostName.equals(currentReader.getHostName())) {
            disconnect();
        }
    }


    /**
     * Returns "Connected" only after a fresh connect followed by ConfigureReader. It returns ""
     * when there is no reader, when the reader is already connected, or on InvalidUsageException,
     * and a "Connection failed" string with the vendor message on OperationFailureException.
     */
    private synchronized String connect() {
        Logger.d(TAG, "try connect ");
        if (reader != null) {
            Logger.d(TAG, "connect " + reader.getHostName());
            try {
                if (!reader.isConnected()) {
                    reader.connect();
                    // Listeners, triggers and singulation are applied per connection, so they are
                    // set right after each successful connect.
                    ConfigureReader();
                    return "Connected";
                }
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
                Logger.d(TAG, "OperationFailureException " + e.getVendorMessage());
                String des = e.getResults().toString();
                return "Connection failed" + e.getVendorMessage() + " " + des;
            }
        }
        return "";
    }

    /**
     * Runs only on a connected reader. Any exception in the outer block stops the remaining steps
     * but is only logged, and connect() still reports "Connected".
     */
    private void ConfigureReader() {
        if (reader != null && reader.isConnected()) {

            // Both triggers are immediate: operations start as soon as they are issued and stop
            // when stopped explicitly.
            TriggerInfo triggerInfo = new TriggerInfo();
            triggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
            triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);

            try {

                // receive events from reader
                if (eventHandler == null) eventHandler = new EventHandler();

                // These flags select which notifications reach EventHandler: reader disconnect,
                // inventory start and stop, handheld trigger, and tag reads.
                reader.Events.setBatchModeEvent(false);
                reader.Events.setReaderDisconnectEvent(true);
                reader.Events.setInventoryStartEvent(true);
                reader.Events.setInventoryStopEvent(true);
                reader.Config.setBeeperVolume(BEEPER_VOLUME.HIGH_BEEP);
                reader.Events.addEventsListener(eventHandler);
                reader.Events.setHandheldEvent(true);
                reader.Events.setTagReadEvent(true);
                // set start and stop triggers
                try {
                    reader.Config.setStartTrigger(triggerInfo.StartTrigger);
                    reader.Config.setStopTrigger(triggerInfo.StopTrigger);
                } catch (InvalidUsageException e) {
                    e.printStackTrace();
                } catch (OperationFailureException e) {
                    e.printStackTrace();
                }

                // Only antenna 1 gets singulation settings: session S0, inventory state A, SL flag
                // ALL and a population of TAG_POPULATION.
                Antennas.SingulationControl s1_singulationControl = reader.Config.Antennas.getSingulationControl(1);
                s1_singulationControl.setSession(SESSION.SESSION_S0);
                s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
                s1_singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
                s1_singulationControl.setTagPopulation(TAG_POPULATION);
                reader.Config.Antennas.setSingulationControl(1, s1_singulationControl);

                // Removes any prefilters left on the reader from earlier sessions.
                reader.Actions.PreFilters.deleteAll();

            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the listener before disconnecting and keeps the reader field, so connectReader can
     * reconnect the same object. Every exception is caught and printed.
     */
    private synchronized void disconnect() {
        Logger.d(TAG, "disconnect " + reader);
        try {
            if (reader != null) {
                reader.Events.removeEventsListener(eventHandler);
                reader.disconnect();
            }
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only while the registry exists; the reader field is cleared before the registry is
     * disposed.
     */
    private synchronized void dispose() {
        try {
            if (readers != null) {
                reader = null;
                readers.Dispose();
                readers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Results are not returned here: the reader delivers them through
     * EventHandler.eventReadNotify, which ends up in readTags unless locating is active.
     */
    @Override
    public synchronized void performInventoryBlocking() {
        if (!isReaderConnected()) return;
        try {
            // Antenna IDs are 1-based; with 2 antennas supported the loop fills {1, 2}.
            int numAntennaSupported = reader.ReaderCapabilities.getNumAntennaSupported();
            short[] antennaIDs = new short[numAntennaSupported];

            for (short i = 1; i <= numAntennaSupported; i++) {
                antennaIDs[i - 1] = i;
            }

            AntennaInfo antennaInfo = new AntennaInfo(antennaIDs);
            TagAccess tagAccess = new TagAccess();
            TagAccess.ReadAccessParams params = tagAccess.new ReadAccessParams();
            params.setCount(0);
            params.setOffset(0);
            // A null access filter means the read is not limited to particular tags.
            reader.Actions.TagAccess.readEvent(params, null, antennaInfo);

        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the operation started by performInventoryBlocking; it is a no-op when the reader is
     * not connected.
     */
    @Override
    public synchronized void stopInventoryBlocking() {
        if (!isReaderConnected()) return;
        try {
            reader.Actions.Inventory.stop();
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        }
    }

    private void setAccessOperationWaitTimeout(int timeout) {
        Logger.d(TAG, "setAccessOperationWaitTimeout " + timeout);
        try {
            reader.Config.setAccessOperationWaitTimeout(timeout);
        } catch (InvalidUsageException e) {
            Logger.e(TAG, "setAccessOperationWaitTimeout " + e.getVendorMessage(), e);
        } catch (OperationFailureException e) {
            Logger.e(TAG, "setAccessOperationWaitTimeout " + e.getVendorMessage(), e);
        }
    }

    /**
     * Read the reader's maximum TX power index: the index of the last element of
     * {@code ReaderCapabilities.getTransmitPowerLevelValues()}. Falls back to
     * {@link #FALLBACK_MAX_POWER_INDEX} if the lookup fails. The value is cached after the
     * first call.
     */
    private int getMaxPowerIndex() {
        if (cachedMaxPowerIndex != null) return cachedMaxPowerIndex;
        try {
            int[] values = reader.ReaderCapabilities.getTransmitPowerLevelValues();
            // The index is the last position in the power table; for example, a table of 300
            // values gives index 299.
            if (values != null && values.length > 0) {
                cachedMaxPowerIndex = values.length - 1;
            }
        } catch (Exception e) {
            // The fallback is cached below as well, so a failed lookup is never retried.
            Logger.e(TAG, "getMaxPowerIndex failed, using fallback " + FALLBACK_MAX_POWER_INDEX, e);
        }
        if (cachedMaxPowerIndex == null) cachedMaxPowerIndex = FALLBACK_MAX_POWER_INDEX;
        return cachedMaxPowerIndex;
    }

    /**
     * Snapshot all antennas' RF config + DPO state, then set every antenna to RF mode 0
     * and max TX power, and disable DPO if it was enabled. Antennas are not disabled.
     *
     * <p>On success, {@link #savedAntennaState} and {@link #savedDpoEnabled} hold the saved
     * primitives; pair this call with {@link #exitAccessMode()} in a try/finally.
     *
     * <p>If reading any antenna fails, nothing is changed and this method returns
     * {@code false}. If applying fails mid-configuration, the partially-applied changes are
     * rolled back via {@link #exitAccessMode()} and this method returns {@code false} —
     * callers must skip the read/write/kill operation in that case.
     */
    private boolean enterAccessMode() {
        if (!isReaderConnected()) return false;
        int maxPowerIndex = getMaxPowerIndex();
        short antennaCount;
        try {
            // The count is narrowed to short because the SDK addresses antennas by short IDs.
            antennaCount = (short) reader.ReaderCapabilities.getNumAntennaSupported();
        } catch (Exception e) {
            Logger.e(TAG, "enterAccessMode: cannot read antenna count", e);
            return false;
        }

        // Snapshot state as primitives copied out of the SDK's AntennaRfConfig objects.
        Map<Short, Antennas.AntennaRfConfig> liveConfigs = new LinkedHashMap<>();
        // This local map holds every antenna's original values. Each entry is copied to
        // savedAntennaState only after that antenna's new settings are written, so exitAccessMode
        // restores exactly the antennas that were changed.
        Map<Short, AntennaSavedState> savedSnapshot = new LinkedHashMap<>();
        // With antennaCount 4, antennas 1, 2, 3 and 4 are read; a single failure returns false
        // before anything has been written.
        for (short antId = 1; antId <= antennaCount; antId++) {
            try {
                Antennas.AntennaRfConfig cfg = reader.Config.Antennas.getAntennaRfConfig(antId);
                savedSnapshot.put(antId, new AntennaSavedState(
                        cfg.getrfModeTableIndex(),
                        cfg.getTransmitPowerIndex()));
                liveConfigs.put(antId, cfg);
            } catch (InvalidUsageException | OperationFailureException e) {
                Logger.e(TAG, "enterAccessMode: read antenna " + antId + " failed", e);
                return false;
            }
        }
        // Empty only when the reader reports zero antennas (or a non-positive count).
        if (liveConfigs.isEmpty()) {
            Logger.e(TAG, "enterAccessMode: no antennas to configure");
            return false;
        }

        // Apply rf-mode 0 + max power to every antenna.
        for (Map.Entry<Short, Antennas.AntennaRfConfig> entry : liveConfigs.entrySet()) {
            short antId = entry.getKey();
            Antennas.AntennaRfConfig cfg = entry.getValue();
            try {
                // Index 0 of the RF mode table is applied to every antenna for the duration of the
                // access operation.
                cfg.setrfModeTableIndex(ACCESS_RF_MODE_INDEX);
                cfg.setTransmitPowerIndex(maxPowerIndex);
                reader.Config.Antennas.setAntennaRfConfig(antId, cfg);
                // commit snapshot only after the set succeeded — if a later antenna fails, the
                // restore loop in exitAccessMode() walks savedAntennaState and only re-applies
                // antennas that were already set up.
                savedAntennaState.put(antId, savedSnapshot.get(antId));
            } catch (InvalidUsageException | OperationFailureException e) {
                Logger.e(TAG, "enterAccessMode: apply antenna " + antId + " failed, rolling back", e);
                // Roll back whatever we already changed.
                exitAccessMode();
                return false;
            }
        }

        try {
            // Only a saved value of true leads exitAccessMode to re-enable DPO; false records that
            // nothing needs changing.
            savedDpoEnabled = reader.Config.getDPOState() == DYNAMIC_POWER_OPTIMIZATION.ENABLE;
            if (Boolean.TRUE.equals(savedDpoEnabled)) {
                reader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
            }
        } catch (InvalidUsageException | OperationFailureException e) {
            // DPO is a low-priority concern — if we can't read it, leave it alone. Don't tear
            // down the rest of access mode for it.
            savedDpoEnabled = null;
        }

        return true;
    }

    /**
     * Restore the per-antenna state snapshotted by {@link #enterAccessMode()}. Idempotent —
     * clears the saved state on exit so a double call is a no-op. Best-effort: failures on
     * individual antennas are logged but do not abort the restore loop, so a transient
     * hardware error can't strand other antennas in access-mode settings.
     *
     * <p>Reads a fresh {@link Antennas.AntennaRfConfig} for each antenna, applies the saved
     * values and writes it back.
     */
    private void exitAccessMode() {
        // Without a connection nothing can be written back, so only the snapshot is dropped.
        if (!isReaderConnected()) {
            // Reader is gone — drop the snapshot so a future enter starts clean.
            savedAntennaState.clear();
            savedDpoEnabled = null;
            return;
        }

        try {
            // LinkedHashMap keeps insertion order, so antennas are restored in the order they were
            // changed.
            for (Map.Entry<Short, AntennaSavedState> entry : savedAntennaState.entrySet()) {
                short antId = entry.getKey();
                AntennaSavedState saved = entry.getValue();
                try {
                    // A fresh config is read so that only the RF mode and power fields are
                    // overwritten; every other setting stays as the reader reports it.
                    Antennas.AntennaRfConfig live = reader.Config.Antennas.getAntennaRfConfig(antId);
                    live.setrfModeTableIndex(saved.rfModeIndex());
                    live.setTransmitPowerIndex(saved.powerIndex());
                    reader.Config.Antennas.setAntennaRfConfig(antId, live);
                } catch (InvalidUsageException | OperationFailureException e) {
                    Logger.e(TAG, "exitAccessMode: restore antenna " + antId + " failed", e);
                }
            }
            if (Boolean.TRUE.equals(savedDpoEnabled)) {
                try {
                    reader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);
                } catch (InvalidUsageException | OperationFailureException e) {
                    Logger.e(TAG, "exitAccessMode: restore DPO failed", e);
                }
            }
        } finally {
            // Clear snapshot regardless so a leaked state can't haunt the next session.
            savedAntennaState.clear();
            savedDpoEnabled = null;
        }
    }

    /**
     * Sequence: connection check, enterAccessMode, one writeWait to the tag selected by existEpc,
     * then exitAccessMode in finally, so settings are restored on success, on failure and on
     * exception alike.
     */
    @Override
    public synchronized boolean writeTagBlocking(String existEpc, String newEpc) {
        Logger.d(TAG, "writeTagBlocking oldTag - " + existEpc + ", newTag - " + newEpc);
        if (!isReaderConnected()) return false;
        if (!enterAccessMode()) return false;
        try {
            TagAccess tagAccess = new TagAccess();
            TagAccess.WriteAccessParams accessParams = tagAccess.new WriteAccessParams();
            accessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
            // Word offset 2 of the EPC bank is where EPC data begins in the Gen2 memory layout,
            // after the CRC and PC words.
            accessParams.setOffset(2);
            int writeRetries = 3;
            accessParams.setWriteRetries(writeRetries);
            accessParams.setWriteData(newEpc);
            // newEpc is taken as hex, four characters per 16-bit word: a 24-character EPC gives 6
            // words. Any leftover characters beyond a multiple of 4 are dropped by the integer
            // division.
            accessParams.setWriteDataLength(newEpc.length() / 4);
            // The result depends only on whether writeWait throws; any exception is logged and
            // returns false.
            reader.Actions.TagAccess.writeWait(existEpc, accessParams, null, null);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "writeTagBlocking", e);
            return false;
        } finally {
            exitAccessMode();
        }
    }

    /**
     * Setting isLocating routes later read events to readLocationInfo instead of readTags.
     */
    @Override
    public synchronized boolean startLocateTagBlocking(String tagId) {
        if (!isReaderConnected()) return false;
        try {
            reader.Actions.TagLocationing.Perform(tagId, null, null);
            isLocating = true;
            return true;
        } catch (InvalidUsageException e) {
            Logger.e(TAG, "startLocateTagBlocking " + e.getVendorMessage(), e);
            return false;
        } catch (OperationFailureException e) {
            Logger.e(TAG, "startLocateTagBlocking " + e.getVendorMessage(), e);
            return false;
        }
    }

    @Override
    public synchronized boolean stopLocateTagBlocking() {
        if (!isReaderConnected()) return false;
        try {
            reader.Actions.TagLocationing.Stop();
            // The flag is cleared only after Stop succeeds; if Stop throws, read events keep going
            // to readLocationInfo.
            isLocating = false;
            return true;
        } catch (InvalidUsageException e) {
            Logger.e(TAG, "startLocateTagBlocking " + e.getVendorMessage(), e);
            return false;
        } catch (OperationFailureException e) {
            Logger.e(TAG, "startLocateTagBlocking " + e.getVendorMessage(), e);
            return false;
        }
    }

    /**
     * All operations on a single tag under access mode.
     *
     * <p>Holds the synchronized monitor of the instance for the full duration of {@code action},
     * so a concurrent caller blocks rather than re-entering access mode mid-session.
     *
     * <p>If {@link #enterAccessMode()} fails, {@code action} is never called and this method
     * returns {@code null}.
     */
    @Override
    protected synchronized <T> T withTagAccessBlocking(String epc, long accessPassword, Function1<? super BlockingRfidTagAccess, ? extends T> action) {
        // Returns null both when not connected and when enterAccessMode fails, which callers
        // cannot tell apart from an action that itself returns null. Exceptions from the action
        // still pass through finally, so settings are restored first.
        if (!isReaderConnected()) return null;
        if (!enterAccessMode()) return null;
        try {
            return action.invoke(new ZebraTagAccess(epc, accessPassword));
        } finally {
            exitAccessMode();
        }
    }

    /**
     * Instances are created only inside withTagAccessBlocking, so its methods are called while
     * access mode is active and the outer monitor is held; they use the outer reader field
     * directly.
     */
    private final class ZebraTagAccess extends BlockingRfidTagAccess {

        private final String epc;
        private final long accessPassword;

        ZebraTagAccess(String epc, long accessPassword) {
            this.epc = epc;
            this.accessPassword = accessPassword;
        }

        /**
         * Reads 2 words from offset 0 of the reserved bank, which holds the Gen2 kill password,
         * using the access password given at construction. It returns null on any failure or empty
         * data.
         */
        @Override
        protected Long readKillPasswordBlocking() {
            if (!isReaderConnected()) return null;
            TagAccess tagAccess = new TagAccess();
            TagAccess.ReadAccessParams accessParams = tagAccess.new ReadAccessParams();
            accessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
            accessParams.setOffset(0);
            accessParams.setCount(2);
            accessParams.setAccessPassword(accessPassword);
            try {
                TagData tagData = reader.Actions.TagAccess.readWait(epc, accessParams, null, shouldUseEpcPrefilter());
                if (tagData == null) return null;
                String memoryBankData = tagData.getMemoryBankData();
                if (ValueHelper.isEmpty(memoryBankData)) return null;
                // The bank data is parsed as unsigned hex; for example, "0000ABCD" gives 43981.
                return Long.parseUnsignedLong(memoryBankData, 16);
            } catch (InvalidUsageException e) {
                Logger.e(TAG, "error reading kill password: " + e.getVendorMessage(), e);
                return null;
            } catch (OperationFailureException e) {
                Logger.e(TAG, "error reading kill password: " + e.getVendorMessage(), e);
                return null;
            } catch (NumberFormatException e) {
                Logger.e(TAG, "bad kill password hex", e);
                return null;
            } catch (Exception e) {
                Logger.e(TAG, "error reading kill password", e);
                return null;
            }
        }

        @Override
        protected boolean writeKillPasswordBlocking(long password) {
            if (!isReaderConnected()) return false;
            TagAccess tagAccess = new TagAccess();
            TagAccess.WriteAccessParams accessParams = tagAccess.new WriteAccessParams();
            accessParams.setAccessPassword(accessPassword);
            accessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
            accessParams.setOffset(0);
            accessParams.setWriteRetries(3);
            // Pads to eight uppercase hex digits, matching the two 16-bit words set below; for
            // example, 43981 becomes "0000ABCD".
            accessParams.setWriteData(String.format("%08X", password));
            accessParams.setWriteDataLength(2);
            try {
                reader.Actions.TagAccess.writeWait(epc, accessParams, null, null, shouldUseEpcPrefilter(), false);
                return true;
            } catch (InvalidUsageException e) {
                Logger.e(TAG, "error writing kill password: " + e.getVendorMessage(), e);
                return false;
            } catch (OperationFailureException e) {
                Logger.e(TAG, "error writing kill password: " + e.getVendorMessage(), e);
                return false;
            } catch (Exception e) {
                Logger.e(TAG, "error writing kill password", e);
                return false;
            }
        }

        /**
         * There is no connection check here; any exception, including one raised when no reader is
         * set, is caught and reported as false.
         */
        @Override
        protected boolean killBlocking(long password) {
            try {
                TagAccess tagAccess = new TagAccess();
                TagAccess.KillAccessParams killAccessParams = tagAccess.new KillAccessParams();
                killAccessParams.setKillPassword(password);

                reader.Actions.TagAccess.killWait(epc, killAccessParams, null, shouldUseEpcPrefilter());
                return true;
            } catch (InvalidUsageException e) {
                Logger.e(TAG, "error while kill tag: " + e.getVendorMessage(), e);
                return false;
            } catch (OperationFailureException e) {
                Logger.e(TAG, "error while kill tag: " + e.getVendorMessage(), e);
                return false;
            } catch (Exception e) {
                Logger.e(TAG, "error while kill tag", e);
                return false;
            }
        }

        /**
         * For example, a 24-character EPC gives true and a 32-character EPC gives false.
         */
        private boolean shouldUseEpcPrefilter() {
            return epc.length() <= PREFILTER_MAX_EPC_LENGTH;
        }
    }

    /**
     * Receives tag read and status events from the reader.
     */
    public class EventHandler implements RfidEventsListener {
        /**
         * Tags are drained in batches of this size. A batch shorter than the size means the
         * pending tags are exhausted and ends the loop. Both handlers call the listener directly
         * on the SDK's event thread, unlike connected(), which is posted to the main looper.
         */
        private static final int READ_BATCH_SIZE = 1000;
        private static final int LOCATE_BATCH_SIZE = 100;

        @Override
        public void eventReadNotify(RfidReadEvents events) {
            // The same read event carries either location data or inventory tags, depending on
            // whether a locate is running.
            if (isLocating) {
                readLocationInfo();
            } else {
                readTags();
            }
        }

        @Override
        public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
            Logger.d(TAG, "Status Notification: " + rfidStatusEvents.StatusEventData.getStatusEventType());
            // Only handheld trigger events are forwarded: pressed maps to true, released to false,
            // and every other status is only logged.
            if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent()
                        == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                    listener.handleTriggerPress(true);
                } else if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent()
                        == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED) {
                    listener.handleTriggerPress(false);
                }
            }
        }

        private void readLocationInfo() {
            RFIDReader currentReader = reader;
            if (currentReader == null) return;
            TagData[] tags;
            // With 250 pending location reads, the loop fetches 100, 100 and then 50, and the
            // short batch stops it; a null batch returns at once.
            do {
                tags = currentReader.Actions.getReadTags(LOCATE_BATCH_SIZE);
                if (tags == null) return;
                for (TagData tag : tags) {
                    if (tag.isContainsLocationInfo()) {
                        listener.handleTagRelativeDistance(tag.LocationInfo.getRelativeDistance());
                    }
                }
            } while (tags.length == LOCATE_BATCH_SIZE);
        }

        /**
         * Gathers every batch into one list, then plays the sound once and calls the listener once
         * per read event, not once per batch.
         */
        private void readTags() {
            RFIDReader currentReader = reader;
            if (currentReader == null) return;
            TagDataArray tagDataArray;
            List<RfidTagData> tagData = new ArrayList<>(READ_BATCH_SIZE);
            do {
                tagDataArray = currentReader.Actions.getReadTagsEx(READ_BATCH_SIZE);
                if (tagDataArray == null) break;
                TagData[] tags = tagDataArray.getTags();
                if (tags == null) break;
                for (TagData tag : tags) {
                    // Filter mid-batch opStatus failures so a single failed read doesn't
                    // bury the rest of the batch.
                    if (tag.getOpStatus() != null
                            && tag.getOpStatus() != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {
                        continue;
                    }
                    // Tags with no operation status, as in plain inventory reads, pass the filter
                    // above and are converted here.
                    RfidTagData converted = toRfidTagData(tag);
                    if (converted != null) tagData.add(converted);
                }
            } while (tagDataArray.getLength() == READ_BATCH_SIZE);

            // When every tag was filtered out or empty, no sound is played and the listener is not
            // called.
            if (!tagData.isEmpty()) {
                Logger.d(TAG, "eventReadNotify processed " + tagData.size() + " tags");
                successScan();
                listener.handleRfidTagData(tagData);
            }
        }

        private RfidTagData toRfidTagData(TagData tag) {
            String epc = tag.getTagID();
            // Tags without an ID are dropped; the SGTIN result is passed on exactly as SgtinUtils
            // returns it.
            if (ValueHelper.isEmpty(epc)) return null;
            Sgtin sgtin = SgtinUtils.rfidTagToSgtin(epc);
            return new RfidTagData(epc, sgtin, tag.getPeakRSSI());
        }
    }

    /**
     * Does nothing until onCreate has created the sound player.
     */
    public void successScan() {
        if (soundPlayer != null) {
            soundPlayer.play();
        }
    }

    /**
     * Key events are never consumed; the trigger reaches the listener through the status events
     * handled in EventHandler.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }


    /**
     * Builds the registry off the main thread, first with all transports. While discovery finds
     * nothing, it switches in turn to service USB, Bluetooth and then service serial. The
     * transport left in place is the last one tried.
     */
    private class CreateInstanceTask extends AsyncTask<Void, Void, Void> {

        private InvalidUsageException invalidUsageException = null;

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.d(TAG, "CreateInstanceTask");

            try {
                // pass all transports so the SDK can discover USB / serial
                // readers in addition to Bluetooth.
                readers = new RfidReaders(context, ENUM_TRANSPORT.ALL);
                availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
                // fall back to each single transport in turn while nothing is found
                if (availableRFIDReaderList.isEmpty()) {
                    readers.setTransport(ENUM_TRANSPORT.SERVICE_USB);
                    availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
                }
                if (availableRFIDReaderList.isEmpty()) {
                    readers.setTransport(ENUM_TRANSPORT.BLUETOOTH);
                    availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
                }
                // try the serial port transport
                if (availableRFIDReaderList.isEmpty()) {
                    readers.setTransport(ENUM_TRANSPORT.SERVICE_SERIAL);
                    availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
                }

            } catch (InvalidUsageException e) {
                e.printStackTrace();
                invalidUsageException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On InvalidUsageException the registry is dropped, so later connect attempts stay
            // no-ops; otherwise the first connectReader is queued on the same connection executor
            // used by discovery callbacks.
            if (invalidUsageException != null) {
                readers = null;
            } else {
                // initial connect runs on the connection executor, the same one used
                // for RFIDReaderAppeared-triggered connectReader() calls.
                connectionExecutor.execute(ZebraRfidHandler.this::connectReader);
            }
        }
    }

    /**
     * Snapshot of one antenna's RF config — captured at {@link #enterAccessMode()} and
     * replayed at {@link #exitAccessMode()}. Holds only primitives.
     */
    private record AntennaSavedState(long rfModeIndex, int powerIndex) {}
}
