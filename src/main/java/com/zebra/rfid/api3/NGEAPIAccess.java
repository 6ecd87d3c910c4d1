/*
 * Adapts the protocol interface to a reader that is driven through one static NGEAdapter. Every
 * instance shares that adapter; the constructors and Connect replace it, and Disconnect clears it.
 * Many overrides pass straight to the adapter, report an unsupported feature, or return null or 0.
 * PerformInventory holds the main logic: it reads service config entries through
 * API3TransportWrapper, picks the default profile out of a JSON profile list, and turns its loop
 * and burst values (or a duty cycle from isDutyCycleInRange) into a duty-cycle setting or a
 * periodic trigger before choosing plain or smart inventory. Failures go through logError into one
 * last-error record that GetLastErrorInfo copies out.
 */
package com.zebra.rfid.api3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NGEAPIAccess extends ProtocolAbstract {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAPIAccess");
    /**
     * Static, so every instance shares it; GetDeviceVersionInfo stores the firmware version under
     * the key "NGE" and then copies the whole map to the caller.
     */
    static HashMap<String, String> versionInfo = new HashMap<>();
    /**
     * Captured once, when the class is first initialized, from IReaders.getContext(); a context
     * set there later is not picked up. Connect, ConnectForCSP and the permission helpers all use
     * this value.
     */
    protected static Context contextGlobal = IReaders.getContext();
    /**
     * The single adapter behind every instance. Each constructor overwrites it, Disconnect sets it
     * to null, and only the constructors, Connect(String, int) and ConnectForCSP create a new one.
     */
    private static NGEAdapter nGEAdapter = null;
    /**
     * Static port name used as the registry key; the default constructor sets it to an empty
     * string, so an adapter connected that way is stored under "".
     */
    private static String comPort;
    /**
     * Registry of connected adapters keyed by the trimmed, lower-cased port name. It is created by
     * the first constructor and kept by later ones, and Disconnect does not remove entries from
     * it.
     */
    private static ConcurrentHashMap<String, NGEAdapter> m_RFIDHandler = null;
    /**
     * Passed to requestPermissions so the Android permission result callback can match the answer
     * to this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    Antennas.Config ngeApiAccess_antennaConfig;
    /**
     * Snapshot of the adapter's singulation-control field, refreshed each time
     * GetSingulationControl runs.
     */
    Antennas.SingulationControl ngeAPIAccessgetSingulationControl;
    /**
     * Set by GetActiveRegionStandardInfo from the adapter and returned by
     * getCommunicationStandardInfo; it stays null until that call has run once.
     */
    protected CommunicationStandardInfo communicationStandardInfoUpdated;
    /**
     * Connect always resets this to false, so setConnectFromRM must be called after connecting for
     * the flag to stick.
     */
    boolean IsConnectFromRM;
    /**
     * Burst length and loop period for the current inventory. They are filled from the default
     * profile or by isDutyCycleInRange, and they keep their old values between calls when no
     * profile record matches.
     */
    private int mBurst;
    private int mPeriod;
    /**
     * After the profile scan this holds the name of the last record read, which is not necessarily
     * the default profile.
     */
    private String mProfileName;
    public RfidConnectionState rfidConnectionState;
    /**
     * Raw JSON text of the profile list, the same config entry that GetRfidProfile returns.
     */
    private String mRfidProfile;
    /**
     * Held only while PerformInventory runs; lockApi and unLockApi are the only methods that touch
     * it.
     */
    private AtomicBoolean APILock = new AtomicBoolean(false);
    /**
     * Null until the first logError call. Each later logError replaces it, and
     * LogErrorFromTransport with an empty message resets it to null.
     */
    private ERROR_INFO errorInfo = null;

    /**
     * Builds the shared adapter with fixed settings and an empty port name, replacing whatever
     * adapter an earlier instance had installed.
     */
    NGEAPIAccess() {
        LOGGER.log(Level.INFO, "NGEAPIAccess initialize");
        nGEAdapter = new NGEAdapter(1150, "", "RE_SERIAL");
        comPort = "";
        // Creates the registry only once, so adapters registered through earlier instances stay in
        // it.
        if (m_RFIDHandler == null)
            m_RFIDHandler = new ConcurrentHashMap<>();
    }

    /**
     * Installs a new shared adapter for the given port, baud rate and protocol; instances created
     * earlier will also use this adapter from now on.
     */
    public NGEAPIAccess(String comPort, int baudRate, String protocolName) {
        LOGGER.log(Level.INFO, " NGEAPIAccess initialize");
        nGEAdapter = new NGEAdapter(baudRate, comPort, protocolName);
        LOGGER.log(Level.INFO, " NGEAPIAccess initialize = " + nGEAdapter);
        // comPort is static, so this assignment changes the registry key for every instance, not
        // just this one.
        this.comPort = comPort;
        if (m_RFIDHandler == null)
            m_RFIDHandler = new ConcurrentHashMap<>();
    }

    /**
     * @return connected adapters keyed by port name
     */
    public static ConcurrentHashMap<String, NGEAdapter> getM_RFIDHandler() {
        // Returns the live static map itself, so changes the caller makes show up in the registry.
        return m_RFIDHandler;
    }

    public void setConnectFromRM(boolean data) {
        IsConnectFromRM = data;
    }

    public boolean isConnectFromRM() {
        return IsConnectFromRM;
    }

    @Override
    protected int WaitForEventNotification() throws InterruptedException {
        // Blocks in the current shared adapter; an InterruptedException from the wait goes
        // straight to the caller.
        return nGEAdapter.WaitForEventNotification();
    }

    /**
     * Runs an inventory under the API lock. When config entry 22 is "ON" and the start trigger is
     * handheld, it applies the default profile's duty cycle and runs a plain inventory. Otherwise
     * config entry 8 picks between smart and plain inventory and, where needed, builds a periodic
     * trigger from the profile. Any exception becomes RFID_ACCESS_DPO_ENABLED_ERROR, and every
     * non-success result returned at the end is recorded through logError.
     */
    @Override
    protected RFIDResults PerformInventory(int nPerformInventoryTimeoutMilliSeconds, PostFilter postFilter, AntennaInfo antInfo, TriggerInfo triggerInfo) {
        boolean bIsApiLocked = false;
        RFIDResults results;
        // A second caller arriving while an inventory holds the lock does not wait; it gets
        // RFID_API_LOCK_ACQUIRE_FAILURE straight away.
        bIsApiLocked = lockApi();
        if (bIsApiLocked) {
            try {
                String supportedInventoryType = API3TransportWrapper.getServiceConfig(String.valueOf(22));
                // The handheld test passes if either the trigger passed in or the adapter's stored
                // trigger info is handheld, so a null triggerInfo still takes this branch when the
                // stored trigger is handheld.
                if (null != supportedInventoryType && supportedInventoryType.equals("ON") && ((null != triggerInfo && triggerInfo.StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD) || (nGEAdapter.rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD))) {
                    double mDutyCycle;
                    // Entry 20 holds the JSON array of profiles, and GetDefaultProfile reads entry
                    // 21 for the name of the one to use.
                    mRfidProfile = API3TransportWrapper.getServiceConfig(String.valueOf(20));
                    String defaultProfile = GetDefaultProfile();
                    JSONArray jsonArray = new JSONArray(mRfidProfile);
                    // Only records whose profile_name equals the default name change any state. If
                    // none match, mPeriod and mBurst keep whatever an earlier call left in them.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jSubRecord1 = jsonArray.getJSONObject(j);
                        mProfileName = jSubRecord1.getString("profile_name");
                        if (mProfileName.equals(defaultProfile)) {
                            if (!mProfileName.equals("USER_DEFINED")) {
                                mPeriod = jSubRecord1.getInt("loop");
                                mBurst = jSubRecord1.getInt("rf_burst");
                                String session = jSubRecord1.getString("session");
                                // Keeps only the last character of the session text, so a value
                                // ending in "2" gives session 2; a final character that is not a
                                // digit throws NumberFormatException, which the outer catch turns
                                // into the DPO error result.
                                session = session.substring(session.length() - 1);
                                int nSession = Integer.parseInt(session);
                                int tagPopulation = jSubRecord1.getInt("Tag_population");
                                int link = jSubRecord1.getInt("link");

                                /* Power level 300 will be displayed by app as 30.0 in UI , But actual power level is 300. To make it more readable for internal logic , converting it to logical power level.*/
                                int powerLevel = jSubRecord1.getInt("tx") * 10;

                                int inventoryState = jSubRecord1.getInt("inventory_state");
                                // Pushes the profile's power, link, session, tag population and
                                // inventory state to the adapter before any inventory starts, so
                                // the run uses these radio settings.
                                nGEAdapter.updateAntennaConfigForInventory(powerLevel, link, nSession, tagPopulation, inventoryState);
                            } else {
                                // For USER_DEFINED, isDutyCycleInRange fills mPeriod and mBurst
                                // instead. Returning from inside the try still runs finally, so
                                // the lock is released, but the logError step at the end of the
                                // method is skipped.
                                if (!isDutyCycleInRange()) {
                                    return RFIDResults.RFID_INVENTORY_DUTY_CYCLE_API_PARAM_OUT_OF_RANGE;
                                }

                            }
                        }
                    }
                    // For example, a burst of 200 and a period of 500 give (200 / 500) * 100 =
                    // 40.0.
                    mDutyCycle = ((double) mBurst / (double) mPeriod) * 100; // Step to find duty cycle using mBurst and mPeriod
                    // Rounds to the nearest whole percent, so 33.3 becomes 33 before it is
                    // compared with the reader's supported values.
                    double dApiDutyCycle = Math.round(mDutyCycle);
                    // The index of a supported duty-cycle value equal to the rounded percentage is
                    // sent to the adapter. With no match nothing is sent and the adapter keeps its
                    // current duty cycle; if several entries match, each is sent in turn and the
                    // last one wins.
                    for (int i = 0; i < nGEAdapter.rfidGlobalData.readerCapabilities.getDutyCycleValues().length; i++) {
                        if (nGEAdapter.rfidGlobalData.readerCapabilities.getDutyCycleValues()[i] == (int) dApiDutyCycle) {
                            nGEAdapter.RFID_SetDutyCycle((short) i);
                        }
                    }
                    results = nGEAdapter.PerformInventory(postFilter, triggerInfo, antInfo); // Perform inventory with the period and burst which we derived
                } else {
                    // Config entry 8 selects the mode. A null value makes the string switch throw,
                    // and the outer catch reports that as RFID_ACCESS_DPO_ENABLED_ERROR.
                    String client_support = API3TransportWrapper.getServiceConfig(String.valueOf(8));
                    switch (client_support) {
                        case "MANDATORY":
                            // In MANDATORY mode a trigger supplied by the caller is used
                            // unchanged; a periodic trigger is built from the default profile only
                            // when none is given.
                            if (triggerInfo == null) {
                                mRfidProfile = API3TransportWrapper.getServiceConfig(String.valueOf(20));
                                String defaultProfile = GetDefaultProfile();
                                JSONArray jsonArray = new JSONArray(mRfidProfile);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jSubRecord1 = jsonArray.getJSONObject(j);
                                    mProfileName = jSubRecord1.getString("profile_name");
                                    if (mProfileName.equals(defaultProfile)) {
                                        if (!mProfileName.equals("USER_DEFINED")) {
                                            mPeriod = jSubRecord1.getInt("loop");
                                            mBurst = jSubRecord1.getInt("rf_burst");
                                            String session = jSubRecord1.getString("session");
                                            session = session.substring(session.length() - 1);
                                            int nSession = Integer.parseInt(session);
                                            int tagPopulation = jSubRecord1.getInt("Tag_population");
                                            int link = jSubRecord1.getInt("link");

                                    /* Power level 300 will be displayed by app as 30.0 in UI , But actual power level is 300. To make it more readable for internal logic , converting it to logical power level.*/
                                            int powerLevel = jSubRecord1.getInt("tx") * 10;

                                            int inventoryState = jSubRecord1.getInt("inventory_state");
                                            nGEAdapter.updateAntennaConfigForInventory(powerLevel, link, nSession, tagPopulation, inventoryState);
                                        } else {
                                            if (!isDutyCycleInRange()) {
                                                return RFIDResults.RFID_INVENTORY_DUTY_CYCLE_API_PARAM_OUT_OF_RANGE;
                                            }
                                        }
                                    }
                                }
                                // The built trigger starts a smart periodic inventory with the
                                // profile's loop as the period and stops after the burst in
                                // milliseconds, for example loop 500 and rf_burst 200 give period
                                // 500 and a 200 ms duration.
                                triggerInfo = new TriggerInfo();
                                triggerInfo.StartTrigger = new StartTrigger();
                                triggerInfo.StopTrigger = new StopTrigger();
                                triggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_SMART_PERIODIC_INVENTORY);
                                triggerInfo.StartTrigger.Periodic.setPeriod(mPeriod);
                                triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);

                                triggerInfo.StopTrigger.setDurationMilliSeconds(mBurst);
                            }
                            // MANDATORY always ends in a smart inventory, whether the trigger was
                            // supplied or built.
                            results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                            break;
                        case "OPTIONAL":
                            // In OPTIONAL mode a supplied trigger picks the call: smart periodic
                            // and any unlisted type go to smart inventory, and immediate goes to
                            // plain inventory. The break here leaves the switch so the profile
                            // path below is skipped.
                            if (triggerInfo != null) {
                                if (triggerInfo.StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_SMART_PERIODIC_INVENTORY) {
                                    // If the first smart call throws, it is made once more; an
                                    // exception from that second call reaches the outer catch.
                                    try {
                                        results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                                    } catch (Exception ex) {
                                        results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                                    }
                                } else if (triggerInfo.StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE) {
                                    results = nGEAdapter.PerformInventory(postFilter, triggerInfo, antInfo);
                                } else {
                                    results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                                }
                                break;
                            }

                            // With no trigger supplied, OPTIONAL builds the same profile-based
                            // trigger as MANDATORY. An exception anywhere in this block, including
                            // from the first smart inventory call, leads to one more smart
                            // inventory call with triggerInfo as it stood, which is still null if
                            // the failure came before the trigger was built.
                            try {
                                /* no trigger info given: build a periodic trigger from the default profile */

                                mRfidProfile = API3TransportWrapper.getServiceConfig(String.valueOf(20));
                                String defaultProfile = GetDefaultProfile();
                                JSONArray jsonArray = new JSONArray(mRfidProfile);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jSubRecord1 = jsonArray.getJSONObject(j);
                                    mProfileName = jSubRecord1.getString("profile_name");
                                    if (mProfileName.equals(defaultProfile)) {
                                        if (!mProfileName.equals("USER_DEFINED")) {
                                            mPeriod = jSubRecord1.getInt("loop");
                                            mBurst = jSubRecord1.getInt("rf_burst");
                                            String session = jSubRecord1.getString("session");
                                            session = session.substring(session.length() - 1);
                                            int nSession = Integer.parseInt(session);
                                            int tagPopulation = jSubRecord1.getInt("Tag_population");
                                            int link = jSubRecord1.getInt("link");

                                            /* Power level 300 will be displayed by app as 30.0 in UI , But actual power level is 300. To make it more readable for internal logic , converting it to logical power level.*/
                                            int powerLevel = jSubRecord1.getInt("tx") * 10;

                                            int inventoryState = jSubRecord1.getInt("inventory_state");
                                            nGEAdapter.updateAntennaConfigForInventory(powerLevel, link, nSession, tagPopulation, inventoryState);
                                        } else {
                                            if (!isDutyCycleInRange()) {
                                                return RFIDResults.RFID_INVENTORY_DUTY_CYCLE_API_PARAM_OUT_OF_RANGE;
                                            }
                                        }
                                    }
                                }

                                triggerInfo = new TriggerInfo();
                                triggerInfo.StartTrigger = new StartTrigger();
                                triggerInfo.StopTrigger = new StopTrigger();
                                triggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_SMART_PERIODIC_INVENTORY);
                                triggerInfo.StartTrigger.Periodic.setPeriod(mPeriod);
                                triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);
                                triggerInfo.StopTrigger.setDurationMilliSeconds(mBurst);
                                results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                            } catch (Exception ex) {
                                results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                                break;
                            }
                            break;
                        // OFF runs a plain inventory with the trigger exactly as passed, which may
                        // be null.
                        case "OFF":
                            results = nGEAdapter.PerformInventory(postFilter, triggerInfo, antInfo);
                            break;

                        // Any other non-null value of entry 8 falls back to a smart inventory with
                        // the trigger as passed.
                        default:
                            results = nGEAdapter.PerformSmartInventory(postFilter, triggerInfo, antInfo);
                            break;
                    }
                }
            } catch (Exception e) {
                // Every exception in the try, including JSON parsing and number-format failures,
                // is reported with this one code.
                results = RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR;
            } finally {
                unLockApi();
            }
        } else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;

        }

        // The adapter's description is fetched for every result but only recorded in the
        // last-error record when the result is not success.
        String API_error = nGEAdapter.RFID_GetErrorDescription(results);
        if (results != RFIDResults.RFID_API_SUCCESS) {
            logError(results, API_error);
        }
        return results;
    }


    /**
     * Derives the duty cycle for the USER_DEFINED profile and stores it as mPeriod 500 and a
     * matching mBurst. It returns true only when a duty cycle was found and it is not -1. When
     * config entry 17 is "ON", the cycle comes from a transmit-power-to-duty-cycle table; when it
     * is "OFF", it comes from config entry 9. In both cases the user's duty-cycle choice can swap
     * it for the entry 23 value or the mean of the two. Any other non-null value of entry 17
     * returns false.
     */
    private boolean isDutyCycleInRange() {
        int userDutyCycle, temp_userDutyCycle;
        boolean retValue = false;
        String mSupportedDCforTx;

        mSupportedDCforTx = API3TransportWrapper.getServiceConfig(String.valueOf(17));
        if (mSupportedDCforTx.equals("ON")) {
            try {
                String mGetDutyCyclebasedonTXMap = API3TransportWrapper.getServiceConfig(String.valueOf(16));
                JSONArray mTXDC_Array = new JSONArray(mGetDutyCyclebasedonTXMap);
                // The adapter's current power level, on the same tenfold scale as the table's tx
                // values after they are multiplied by 10.
                int mpowerLevel = nGEAdapter.getPowerLevel();
                int maxPowerLevel, minPowerLevel;
                minPowerLevel = 100;//100 -> 10 dbm
                // Walks the table from the last record to the first. Each record's tx*10 is the
                // upper bound of a band and the previous record's tx*10 (100 for the first band)
                // is its lower bound. For example, with records tx 30 / dc 50 and tx 20 / dc 80,
                // the bands are 100–200, giving 80, and 200–300, giving 50. A JSONException before
                // a match leaves the result false.
                for (int J = mTXDC_Array.length() - 1; J >= 0; J--) {
                    JSONObject SubRecord = mTXDC_Array.getJSONObject(J);
                    maxPowerLevel = minPowerLevel;
                    int temp_power_Level = Integer.parseInt(SubRecord.getString("tx")) * 10;
                    minPowerLevel = temp_power_Level;

                    // Both bounds are inclusive, so a power exactly on a boundary such as 200
                    // matches the band checked first, here the 100–200 band with duty cycle 80.
                    if ((mpowerLevel >= maxPowerLevel) && (minPowerLevel >= mpowerLevel)) {
                        userDutyCycle = Integer.parseInt(SubRecord.getString("dc"));
                        try {
                            // Entry 23 is parsed as an int; a missing or non-numeric value falls
                            // back to 20.
                            String DutyCycle_max_min = API3TransportWrapper.getServiceConfig(String.valueOf(23));
                            temp_userDutyCycle = Integer.parseInt(DutyCycle_max_min);
                        } catch (Exception e) {
                            temp_userDutyCycle = 20;
                        }
                        // Integer mean, so 50 and 20 give 35, while 45 and 20 give 32 after
                        // truncation.
                        int mean_DutyCycle = (userDutyCycle + temp_userDutyCycle) / 2;
                        // DUTY_CYCLE_MAX replaces the table value with the entry 23 value,
                        // DUTY_CYCLE_MEAN uses the mean, and any other setting keeps the table
                        // value.
                        switch (nGEAdapter.GetUserDutyCycle()) {
                            case DUTY_CYCLE_MAX:
                                userDutyCycle = temp_userDutyCycle;
                                break;
                            case DUTY_CYCLE_MEAN:
                                userDutyCycle = mean_DutyCycle;
                                break;
                            default:
                                break;
                        }
                        LOGGER.log(Level.INFO, " DutyCycle set by user is = " + userDutyCycle);
                        // The period is fixed at 500, so the burst is duty percent * 5: a duty
                        // cycle of 35 gives a burst of 175, which PerformInventory turns back into
                        // 35 percent.
                        mPeriod = 500;
                        // -1 means no usable duty cycle. mPeriod has already been set to 500, but
                        // mBurst keeps its previous value.
                        if (userDutyCycle == -1) {
                            retValue = false;
                        } else {
                            retValue = true;
                            mBurst = (userDutyCycle * mPeriod) / 100;
                        }
                        // Stops at the first band that contains the power, so later records are
                        // never checked.
                        break;
                    }
                }
            } catch (JSONException e) {
            }
        } else if ("OFF".equals(mSupportedDCforTx)) {
            // Entry 9 supplies the base duty cycle here; a non-numeric value throws
            // NumberFormatException out of this method, and in PerformInventory that ends as the
            // DPO error result.
            String DutyCycle_min = API3TransportWrapper.getServiceConfig(String.valueOf(9));
            userDutyCycle = Integer.parseInt(DutyCycle_min);
            try {
                String DutyCycle_max_min = API3TransportWrapper.getServiceConfig(String.valueOf(23));
                temp_userDutyCycle = Integer.parseInt(DutyCycle_max_min);
            } catch (Exception e) {
                temp_userDutyCycle = 20;
            }
            int mean_DutyCycle = (userDutyCycle + temp_userDutyCycle) / 2;
            switch (nGEAdapter.GetUserDutyCycle()) {
                case DUTY_CYCLE_MAX:
                    userDutyCycle = temp_userDutyCycle;
                    break;
                case DUTY_CYCLE_MEAN:
                    userDutyCycle = mean_DutyCycle;
                    break;
                default:
                    break;
            }
            // Same fixed period and burst formula as the table path, so a duty cycle of 40 gives a
            // burst of 200.
            mPeriod = 500;
            if (userDutyCycle == -1) {
                retValue = false;
            } else {
                retValue = true;
                mBurst = (userDutyCycle * mPeriod) / 100;
            }
        }
        return retValue;
    }


    /**
     * Stops the adapter's smart inventory for any timeout value; StopAccess goes through this same
     * path.
     */
    @Override
    protected RFIDResults StopInventory(int milliSeconds) {
        return nGEAdapter.StopSmartInventory();
    }

    @Override
    protected RFIDResults StopAccess(int milliSeconds) {
        RFIDResults results;
        LOGGER.log(Level.INFO, "StopAccess");

        // Access operations are stopped the same way an inventory is, through the smart-inventory
        // stop.
        results = StopInventory(milliSeconds);
        return results;
    }

    @Override
    protected RFIDResults PerformBrandCheck(int milliSeconds, String pMask, int length) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // The mask is read as hexadecimal and cast to short, so "1F" gives 31 and "8000" wraps to
        // -32768. Text that is not hexadecimal throws NumberFormatException to the caller, because
        // this line is outside the try.
        short nMaskLenth = (short) Integer.parseInt(pMask, 16);
        try {
            // An exception from the adapter is swallowed and the method then reports
            // RFID_API_SUCCESS, the initial value.
            results = nGEAdapter.RFID_PerformNXPBrandCheck(null, null, null, nMaskLenth);
        } catch (Exception E) {
        }
        return results;
    }

    @Override
    protected int RegisterEventNotification(int milliSeconds, RFID_EVENT_TYPE rfidEventType, int param) {
        // Registration goes through a static adapter method, not the shared instance, and the enum
        // result is returned as its int value.
        return NGEAdapter.RegisterEventNotification(rfidEventType).getValue();
    }

    @Override
    protected int DeregisterEventNotification(int milliSeconds, RFID_EVENT_TYPE rfidEventType) {
        return NGEAdapter.DeregisterEventNotification(rfidEventType).getValue();
    }

    @Override
    protected RFIDResults GetEventData(int milliSeconds, RFID_EVENT_TYPE rfidEventType, Object o) {
        return nGEAdapter.RFID_GetEventData(rfidEventType, o);
    }

    @Override
    protected RFIDResults UpdateReaderCaps(int milliseconds, ReaderCapabilities readerCaps) {
        // The adapter's own result is discarded and success is always returned, unlike
        // GetReaderCaps, which passes the adapter's result through.
        nGEAdapter.GetReaderCaps(readerCaps);
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    protected RFIDResults GetReaderCaps(int milliS, ReaderCapabilities readerCaps) {
        return nGEAdapter.GetReaderCaps(readerCaps);
    }

    @Override
    protected TagData[] GetReadTags(int milliS, TAG_DATA tag_data[], int length, boolean b) {
        // Returns the adapter's array as is, which may be shorter than length or null.
        return nGEAdapter.GetReadTags(length, b);
    }

    @Override
    public RFIDResults GetReadTag(int milliS, TagData tagData, int length, boolean b) {
        return nGEAdapter.GetReadTag(tagData, b);
    }

    /**
     * Copies the tags the adapter returns into readTags and returns how many were copied. If
     * readTags is shorter than length, the adapter is not asked and 0 is returned; a null or empty
     * adapter result also gives 0.
     */
    @Override
    public int GetReadTags(int milliS, TAG_DATA tag_data[], int length, boolean b, TagData[] readTags) {
        RFIDResults results = RFIDResults.RFID_API_BUFFER_TOO_SMALL;
        int[] nSize = new int[1];
        nSize[0] = 0;
        if (readTags.length >= length) {
            TagData[] tagData = nGEAdapter.GetReadTags(length, b);
            if (tagData != null && (nSize[0] = tagData.length) != 0) {
                for (int i = 0; i < nSize[0]; i++) {
                    readTags[i] = tagData[i];
                }
            }
        }
        return nSize[0];
    }

    @Override
    public RFIDResults Connect(String m_sLocation, int milliInSeconds) {
        // Recreates the shared adapter with fixed settings if Disconnect cleared it, then opens
        // through the three-argument Connect with fixed arguments.
        if (nGEAdapter == null) {
            nGEAdapter = new NGEAdapter(921600, "rfid", "NGE");
        }
        return Connect("", 0, "NGE");
    }

    @Override
    public RFIDResults ConnectForCSP(String m_sLocation, int milliInSeconds) {
        if (nGEAdapter == null) {
            nGEAdapter = new NGEAdapter(921600, "rfid", "NGE");
        }

        // Opens the CSP connection with the context captured at class load.
        RFIDResults results = nGEAdapter.OpenConnectionForCSP(contextGlobal);
        if (results == RFIDResults.RFID_API_SUCCESS) {

            // The adapter is registered before post-connect initialization; that step's result is
            // only logged, and the open result is what the caller receives.
            m_RFIDHandler.put(comPort.trim().toLowerCase(), nGEAdapter);
            RFIDResults results1 = nGEAdapter.PostConnectInitialize();
            LOGGER.log(Level.WARNING, "CSP Connect Post Initialize response -> " + results1.toString());
        }
        return results;
    }


    @Override
    public RFIDResults Connect(String m_sLocation, int milliInSeconds, String m_sProtocolName) {
        LOGGER.log(Level.INFO, "NGEAPIAccess connect");
        // Opens the current shared adapter with contextGlobal and registers it under the static
        // port name only on success; IsConnectFromRM is cleared whatever the outcome.
        RFIDResults results = nGEAdapter.OpenConnection(contextGlobal);
        if (results == RFIDResults.RFID_API_SUCCESS) {
            m_RFIDHandler.put(comPort.trim().toLowerCase(), nGEAdapter);
        }
        IsConnectFromRM = false;
        return results;
    }

    public RFIDResults StartRadio() {
        RFIDResults results;
        try {
            // Any exception from starting the radio is reported as RFID_API_PARAM_ERROR.
            results = nGEAdapter.StartRadio();
        } catch (Exception e) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;
    }

    @Override
    public RFIDResults UpdateFirmware(String m_sUpdateFileLocation, String m_sCommProtocol) {
        RFIDResults cReturn;
        // Only the file location goes into the update request; the other fields are null or false.
        SoftwareUpdateInfo suInfo = new SoftwareUpdateInfo(m_sUpdateFileLocation, null, null, false);
        cReturn = nGEAdapter.UpdateSoftware(suInfo);
        return cReturn;
    }

    /**
     * The endpoint and IoT methods below all report RFID_READER_FUNCTION_UNSUPPORTED and record it
     * through logError, so GetLastErrorInfo then returns this result.
     */
    @Override
    public RFIDResults SetEndpointConfiguration(EndpointConfigurationInfo endPointConfig) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;
    }

    @Override
    public RFIDResults GetEndpointConfiguration(EndpointConfigurationInfo endPointConfig, String endpoint_name) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;
    }

    @Override
    public RFIDResults GetEndpointNames(ArrayList<String> iotnames) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;
    }

    @Override
    public RFIDResults GetActiveEndpoints(IotConfigInfo iot) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;
    }

    @Override
    public RFIDResults ActivateEndpoint(IotConfigInfo iot) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;
    }

    @Override
    public void Disconnect() {
        // After this every instance sees a null adapter until a constructor, Connect(String, int)
        // or ConnectForCSP creates a new one; the registry entry for the port stays in place.
        nGEAdapter.Disconnect();
        nGEAdapter = null;
    }

    /**
     * Tag locationing is reported as unsupported and recorded in the last-error record, as is
     * stopping it.
     */
    @Override
    public RFIDResults PerformTagLocationing(int milliseconds, String pattern1, String pattern2, AntennaInfo antennaInfo) {
        RFIDResults cReturn;
        cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults StopTagLocationing(int milliSeconds) {
        RFIDResults cReturn;
        cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults GetTagStorageSettings(TagStorageSettings tagStorageSetting) {
        return nGEAdapter.RFID_GetTagStorageSettings(tagStorageSetting);
    }

    @Override
    public RFIDResults SetTagStorageSettings(int milliSeconds, TagStorageSettings tagStorageSettings) {
        return nGEAdapter.RFID_SetTagStorageSettings(tagStorageSettings);
    }

    @Override
    public RFIDResults GetSingulationControl(int milliSeconds, short antennaID, Antennas.SingulationControl singulationControl) {
        RFIDResults results;
        LOGGER.log(Level.INFO, "GetSingulationControl: ");
        // The adapter fills the caller's object, and its own field is then copied into
        // ngeAPIAccessgetSingulationControl for later use.
        results = nGEAdapter.RFID_GetSingulationControl(antennaID, singulationControl);
        ngeAPIAccessgetSingulationControl = nGEAdapter.ngeAdapter_getSingulationControl_singulationControl;
        return results;
    }

    /**
     * Applies the caller's settings to every antenna from 1 to the supported count, each through a
     * fresh SingulationControl. Only the result of the last antenna is returned, and with no
     * antennas the result stays success.
     */
    @Override
    public RFIDResults SetSingulationControl(int milliSeconds, short antennaID, Antennas.SingulationControl singulationControl) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        int nNumAntennasSupported = nGEAdapter.getNumAntennaSupported();
        for (short nAntenna = (short) 1; nAntenna <= nNumAntennasSupported; nAntenna++) {
            Antennas.SingulationControl s1_singulationControl = new Antennas.SingulationControl();
            s1_singulationControl.Action.setInventoryState(singulationControl.Action.getInventoryState());
            s1_singulationControl.Action.setSLFlag(singulationControl.Action.getSLFlag());
            // State-aware singulation is always switched on here, whatever value the caller set.
            s1_singulationControl.Action.setPerformStateAwareSingulationAction(true);
            s1_singulationControl.setSession(singulationControl.getSession());
            s1_singulationControl.setTagPopulation(singulationControl.getTagPopulation());
            s1_singulationControl.setTagTransitTime(singulationControl.getTagTransitTime());
            results = nGEAdapter.RFID_SetSingulationControl(nAntenna, s1_singulationControl);
        }
        return results;

    }

    /**
     * Runs one access operation, or the prepared access sequence when the parameters say a
     * sequence is being performed. Each operation code calls a Wait variant that targets one tag
     * ID when targetTagID has text, and a filter-based variant otherwise. Codes not listed leave
     * the result at success.
     */
    @Override
    protected RFIDResults C1G2AccessOperation(int milliSeconds, String targetTagID, AccessOperationParams operationParameters, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA tag_data, int timeOut, boolean performingAccess, boolean isInventoryblockingActive, boolean considerExtendedTagInfo) {
        RFIDResults results;
        if (nGEAdapter.rfidConnectionState != RfidConnectionState.CONNECTED) {
            try {
                throw new Exception("Connection lost due to device disconnection!");
            } catch (Exception e) {
            }
        }
        results = RFIDResults.RFID_API_SUCCESS;
        if (!operationParameters.isPerformingAccessSequence) {
            switch (operationParameters.m_AccessOperationCode.getValue()) {
                case 0: // read
                    // Any exception from a read is reported as RFID_ACCESS_TAG_READ_FAILED; the
                    // other operation codes let exceptions propagate.
                    try {
                        if (!IsNullOrEmpty(targetTagID)) {
                            results = nGEAdapter.ReadWait(targetTagID, operationParameters.m_ReadAccessParams, antennaInfo, triggerInfo, tagData);
                        } else {
                            results = nGEAdapter.Read(operationParameters.m_ReadAccessParams, accessFilter, antennaInfo, triggerInfo, tagData);
                            TagData tagData1 = nGEAdapter.ngeAdapter_Read_tagData;
                        }
                    } catch (Exception e) {
                        results = RFIDResults.RFID_ACCESS_TAG_READ_FAILED;
                    }
                    break;
                case 1: // write
                    if (!IsNullOrEmpty(targetTagID)) {
                        LOGGER.log(Level.INFO, "Write Wait operation");
                        results = nGEAdapter.WriteWait(targetTagID, operationParameters.m_WriteAccessParams, antennaInfo, triggerInfo, tagData);
                    } else {
                        results = nGEAdapter.Write(operationParameters.m_WriteAccessParams, accessFilter, antennaInfo, triggerInfo, tagData);
                        TagData tagData1 = nGEAdapter.ngeAdapter_Write_TagData;
                    }
                    break;
                case 2: // lock
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.LockWait(targetTagID, operationParameters.m_LockAccessParams, antennaInfo, triggerInfo);
                        // A failed lock is recorded here, but the logError at the end of the
                        // method replaces that record with the same result.
                        if (results != RFIDResults.RFID_API_SUCCESS) {
                            logError(results, results.toString());

                        }
                    } else {
                        results = nGEAdapter.Lock(operationParameters.m_LockAccessParams, accessFilter, antennaInfo, triggerInfo);
                    }
                    break;
                case 3: // kill
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.KillWait(targetTagID, operationParameters.m_KillAccessParams, antennaInfo, triggerInfo);
                    } else {
                        results = nGEAdapter.Kill(operationParameters.m_KillAccessParams, accessFilter, antennaInfo, triggerInfo);
                    }
                    break;
                case 4: // block write
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.BlockWriteWait(targetTagID, operationParameters.m_WriteAccessParams, antennaInfo, triggerInfo, tagData);
                    } else {
                        results = nGEAdapter.BlockWrite(operationParameters.m_WriteAccessParams, accessFilter, antennaInfo, triggerInfo, tagData);
                    }
                    break;
                case 5: // block erase
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.BlockEraseWait(targetTagID, operationParameters.m_BlockEraseAccessParams, antennaInfo, triggerInfo);
                    } else {
                        results = nGEAdapter.BlockErase(operationParameters.m_BlockEraseAccessParams, accessFilter, antennaInfo, triggerInfo);
                    }
                    break;
                case 7: // block permalock
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.BlockPermaLockWait(targetTagID, operationParameters.m_BlockPermalockAccessParams, antennaInfo, triggerInfo, tagData);
                    } else {

                        results = nGEAdapter.BlockPermaLock(operationParameters.m_BlockPermalockAccessParams, accessFilter, antennaInfo, triggerInfo, tagData);
                    }
                    break;
                case 20: // QT write
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.QTWriteWait(targetTagID, operationParameters.m_QTWriteParams, antennaInfo, tagData);
                    } else {
                        results = nGEAdapter.QTWriteEvent(operationParameters.m_QTWriteParams, accessFilter, antennaInfo);
                    }
                    break;
                case 21: // QT read
                    if (!IsNullOrEmpty(targetTagID)) {
                        results = nGEAdapter.QTReadWait(targetTagID, operationParameters.m_QTReadParams, antennaInfo, tagData);
                    } else {
                        results = nGEAdapter.QTReadEvent(operationParameters.m_QTReadParams, accessFilter, antennaInfo);
                    }
                    break;

            }
        } else {
            // The sequence runs with the filter, trigger and antenna info given here, using the
            // operations added through AddOperationToAccessSequence.
            results = nGEAdapter.RFID_PerformSequence(accessFilter, triggerInfo, antennaInfo);
        }
        String API_error = results.toString();
        // logError runs for every result, success included, so after an access operation
        // GetLastErrorInfo reports that operation's outcome.
        logError(results, API_error);
        return results;
    }

    /**
     * Text that is only whitespace counts as empty, so a target ID of "  " selects the
     * filter-based variants.
     */
    public static boolean IsNullOrEmpty(String str) {
        return (str == null || str.trim().length() == 0);
    }


    /**
     * The Gen2v2 operations here return unsupported without calling logError, so the last-error
     * record is left as it was.
     */
    @Override
    protected RFIDResults G2V2AuthenticateOperation(int milliSeconds, Gen2v2Params parameters, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults G2V2ReadBufferOperation(int milliSeconds, Gen2v2Params parameters, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }


    @Override
    protected RFIDResults G2V2UntraceableOperation(int milliSeconds, Gen2v2Params parameters, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults G2V2CryptoOperation(int milliSeconds, Gen2v2Params parameters, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    protected RFIDResults AddOperationToAccessSequence(int milliSeconds, TagAccess.Sequence.Operation operation) {
        // After adding, the adapter's current sequence counter is written into the index of the
        // operation the adapter holds.
        RFIDResults results = nGEAdapter.RFID_AddOperationToAccessSequence(operation, operation.m_nOperationIndex);
        nGEAdapter.operation_ngeAdapter_addSequence.m_nOperationIndex = nGEAdapter.operationSequence_ngeAdapter_addSequence;
        return results;
    }

    @Override
    protected RFIDResults DeleteOperationFromAccessSequence(int milliSeconds, int operationIndex) {
        return nGEAdapter.RFID_DeleteOperationFromAccessSequence(operationIndex);
    }

    @Override
    protected RFIDResults StopAccessSequence(int milliSeconds) {
        return nGEAdapter.RFID_StopAccessSequence();
    }

    @Override
    protected RFIDResults GetLastAccessResult(int milliSeconds, int[] operationIndex, int[] operationResult) {
        return nGEAdapter.RFID_GetLastAccessResult(operationIndex, operationResult);
    }


    /**
     * Only the trigger type is copied into the caller's object; its other fields keep their
     * previous values.
     */
    @Override
    public RFIDResults GetStartTriggerSettings(int milliSeconds, StartTrigger startTrigger) {
        startTrigger.setTriggerType(nGEAdapter.GetStartTriggerSettings().getTriggerType());
        if (startTrigger != null) {
            return RFIDResults.RFID_API_SUCCESS;
        } else
            return RFIDResults.RFID_API_PARAM_ERROR;

    }

    /**
     * Start trigger settings go to the adapter only when config entry 22 is "ON"; otherwise the
     * result is unsupported. On an adapter failure the error record gets RFID_API_PARAM_ERROR, but
     * the adapter's own result is returned.
     */
    @Override
    public RFIDResults SetStartTriggerSettings(int milliSeconds, StartTrigger starttrigger) {
        String supportedTriggerType = API3TransportWrapper.getServiceConfig(String.valueOf(22));
        if (null != supportedTriggerType && supportedTriggerType.equals("ON")) {
            RFIDResults results = nGEAdapter.SetStartTriggerSettings(starttrigger);
            if (results != RFIDResults.RFID_API_SUCCESS) {
                logError(RFIDResults.RFID_API_PARAM_ERROR, "Feature unsupported");
            }
            return results;
        } else {
            return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        }

    }

    @Override
    public RFIDResults SetKeyLayoutType(int milliSeconds, ENUM_NEW_KEYLAYOUT_TYPE newKeyLayoutType, ENUM_NEW_KEYLAYOUT_TYPE newKeyLayoutTypeNoLibrary) {
        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    /**
     * The choice stored here is read back through GetUserDutyCycle by isDutyCycleInRange, where it
     * decides between the table value, the maximum and the mean.
     */
    @Override
    public RFIDResults SetUserDutyCycle(int milliSeconds, ENUM_DUTY_CYCLE duty_cycle) {
        return nGEAdapter.SetUserDutyCycle(duty_cycle);
    }

    @Override
    public ENUM_DUTY_CYCLE GetUserDutyCycle(int milliSeconds) {
        return nGEAdapter.GetUserDutyCycle();
    }

    /**
     * As with the start trigger, only the trigger type is copied out.
     */
    @Override
    public RFIDResults GetStopTriggerSettings(int milliSeconds, StopTrigger stopTrigger) {
        stopTrigger.setTriggerType(nGEAdapter.GetStopTriggerSettings().getTriggerType());
        if (stopTrigger != null) {
            return RFIDResults.RFID_API_SUCCESS;
        } else {
            return RFIDResults.RFID_API_PARAM_ERROR;
        }
    }

    /**
     * Same gate as the start trigger: config entry 22 must be "ON" for the adapter to be called.
     */
    @Override
    public RFIDResults SetStopTriggerSettings(int milliSeconds, StopTrigger stoptrigger) {
        String supportedTriggerType = API3TransportWrapper.getServiceConfig(String.valueOf(22));
        if (null != supportedTriggerType && supportedTriggerType.equals("ON")) {
            RFIDResults results = nGEAdapter.SetStopTriggerSettings(stoptrigger);
            if (results != RFIDResults.RFID_API_SUCCESS) {
                logError(RFIDResults.RFID_API_PARAM_ERROR, "Feature unsupported");
            }
            return results;
        } else {
            return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        }
    }

    /**
     * Dynamic power optimization is reported as unsupported and recorded, for both set and get.
     */
    @Override
    public RFIDResults SetDPOState(int milliSeconds, DYNAMIC_POWER_OPTIMIZATION dynamicPowerOptimization) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;

    }

    @Override
    public RFIDResults GetDPOState(int milliSeconds, DYNAMIC_POWER_OPTIMIZATION[] dynamicPowerOptimization) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;

    }

    /**
     * The attribute value comes from config entry 6 for every attrID: "ON" gives "0", and anything
     * else gives "3". That includes a null entry, which String.valueOf turns into "null".
     */
    @Override
    public RFIDResults GetAttribute(int i, int attrID, AttributeInfo attributeInfo) {

        String mTagData = API3TransportWrapper.getServiceConfig(String.valueOf(6));
        if (String.valueOf(mTagData).equals("ON")) {
            attributeInfo.setValue(String.valueOf(0));

        } else {
            attributeInfo.setValue(String.valueOf(3));
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    public RFIDResults SetAttribute(int i, SetAttribute att) {
        // Inverse of GetAttribute: 0 stores "ON" and any other value, numeric or not, stores "OFF".
        if ("0".equals(att.getAttvalue())) {
            API3TransportWrapper.setServiceConfig(String.valueOf(6), "ON");
        } else {
            API3TransportWrapper.setServiceConfig(String.valueOf(6), "OFF");
        }
        return RFIDResults.RFID_API_SUCCESS;
    }


    /**
     * Saving the configuration is reported as unsupported and recorded.
     */
    @Override
    public RFIDResults SaveConfig(int milliSeconds, CONFIG_MODE configMode) {
        RFIDResults retStatus = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(retStatus, "This feature is Unsupported");
        return retStatus;

    }

    @Override
    public RFIDResults GetRegulatoryConfig(int milliSeconds, RegulatoryConfig regulatoryConfig) {

        // Integer division by 100, so an adapter maximum of 3000 gives 30 and 2950 gives 29.
        regulatoryConfig.maxTransmitPowerLevelValue = nGEAdapter.powerMax / 100;
        regulatoryConfig.minTransmitPowerLevelValue = nGEAdapter.powerMin / 100;
        // The adapter's hopping flag is used both for the selectable-channel flag and for the
        // hopping flag.
        regulatoryConfig.setChannelSelectable(nGEAdapter.isHoppingEnabled);
        regulatoryConfig.setEnabledChannels(nGEAdapter.rfidGlobalData.activeRegionInfo.m_SelectedChannels);
        regulatoryConfig.setRegion(nGEAdapter.rfidGlobalData.activeRegionInfo.m_Country);
        regulatoryConfig.setStandardName(nGEAdapter.rfidGlobalData.activeRegionInfo.m_sRregionName);
        regulatoryConfig.setIsHoppingOn(nGEAdapter.isHoppingEnabled);
        return RFIDResults.RFID_API_SUCCESS;
    }

    /**
     * Sets the region and standard, then applies the enabled channels as 1-based frequency indexes
     * and rebuilds the adapter's hop table or fixed-frequency list from the supported channels.
     * Only RFID_API_PARAM_ERROR from setting the region is recorded with the adapter's message.
     */
    @Override
    public RFIDResults SetRegulatoryConfig(int milliSeconds, RegulatoryConfig regulatoryConfig) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        ArrayList<Integer> convertedChannelList = new ArrayList<>();
        List<Integer> freqHopIntList = new ArrayList<Integer>();

        // With hopping on, an empty channel array, or one holding only an empty string, is
        // rejected before anything changes. A null array passes this check.
        if (regulatoryConfig.isHoppingon() && regulatoryConfig.getEnabledchannels() != null && (regulatoryConfig.getEnabledchannels().length == 0 || (regulatoryConfig.getEnabledchannels().length == 1 && regulatoryConfig.getEnabledchannels()[0].equalsIgnoreCase("")))) {
            LOGGER.log(Level.WARNING, "Atleast one Channel should be Enabled");
            logError(RFIDResults.RFID_API_UNKNOWN_ERROR, "Atleast one Channel should be Enabled");
            return RFIDResults.RFID_API_PARAM_ERROR;

        }

        // These fields are written before the region call, so they keep the new values even if
        // that call fails.
        NGEAPIAccess.nGEAdapter.rfidGlobalData.activeRegionInfo.m_Country = regulatoryConfig.getRegion();
        NGEAPIAccess.nGEAdapter.rfidGlobalData.activeRegionInfo.m_sRregionName = regulatoryConfig.getStandardName();
        NGEAPIAccess.nGEAdapter.isHoppingEnabled = regulatoryConfig.isHoppingon();
        NGEAPIAccess.nGEAdapter.rfidGlobalData.activeRegionInfo.m_sStandardName = regulatoryConfig.getStandardName();


        Map<String, Object> setActiveRegionResult = nGEAdapter.RFID_SetActiveRegion(nGEAdapter.rfidGlobalData.activeRegionInfo.m_Country, nGEAdapter.rfidGlobalData.activeRegionInfo.m_sRregionName);
        // The adapter answers with a map; "Status" holds the result code and "Message" holds the
        // text used when the result is a parameter error.
        results = (RFIDResults) setActiveRegionResult.get("Status");

        if (results == RFIDResults.RFID_API_SUCCESS) {
            if (regulatoryConfig.isHoppingon()) {
                // Each enabled channel is matched case-insensitively against the selected channels
                // and stored as its 1-based position. For example, selected channels A, B, C with
                // C enabled give [3]; a name that matches nothing adds no index.
                for (int channelEnabledIndex = 0; channelEnabledIndex < regulatoryConfig.getEnabledchannels().length; channelEnabledIndex++) {
                    for (int activeRegionSupportedChannelIndex = 0; activeRegionSupportedChannelIndex < nGEAdapter.rfidGlobalData.activeRegionInfo.m_SelectedChannels.length; activeRegionSupportedChannelIndex++) {

                        if (regulatoryConfig.getEnabledchannels()[channelEnabledIndex].equalsIgnoreCase(nGEAdapter.rfidGlobalData.activeRegionInfo.m_SelectedChannels[activeRegionSupportedChannelIndex])) {
                            freqHopIntList.add(activeRegionSupportedChannelIndex + 1);
                        }
                    }
                }
            }

            // When no index was collected, the selected-channel array is replaced by an array of
            // nulls as long as the supported-channel list.
            if (freqHopIntList.size() > 0) {
                int[] selectedList = freqHopIntList.stream().mapToInt(Integer::intValue).toArray();
                results = nGEAdapter.RFID_SetFrequencySetting(selectedList);
            } else {
                nGEAdapter.rfidGlobalData.activeRegionInfo.m_SelectedChannels = new String[nGEAdapter.rfidGlobalData.activeRegionInfo.m_SupportedChannels.length];
            }


            // Every supported channel string must parse as an int, or Integer.valueOf throws
            // NumberFormatException.
            for (int iChannelIndex = 0; iChannelIndex < nGEAdapter.rfidGlobalData.activeRegionInfo.m_SupportedChannels.length; iChannelIndex++) {
                convertedChannelList.add(Integer.valueOf(nGEAdapter.rfidGlobalData.activeRegionInfo.m_SupportedChannels[iChannelIndex]));
            }

            // The choice here uses the region info's own hopping flag, not the flag from the
            // request.
            if (nGEAdapter.rfidGlobalData.activeRegionInfo.m_bIsHoppingOn) {
                nGEAdapter.freqHopInfo.numTables = 1;

                nGEAdapter.freqHopInfo.pFreqTables = new ArrayList<>();

                for (int iFreqTableIndex = 0; iFreqTableIndex < nGEAdapter.freqHopInfo.numTables; iFreqTableIndex++) {
                    FREQUENCY_HOP_TABLE freqHopTable = new FREQUENCY_HOP_TABLE();

                    // Builds a single hop table with ID 1, the adapter's channel count as numFreq,
                    // and the full supported-channel list.
                    freqHopTable.hopTableID = 1;
                    freqHopTable.numFreq = (short) nGEAdapter.numberOfChannels;

                    freqHopTable.freqList = new ArrayList<>();

                    freqHopTable.freqList = convertedChannelList;

                    nGEAdapter.freqHopInfo.pFreqTables.add(freqHopTable);
                }

            } else {
                // Without hopping, the fixed-frequency info gets numFreq 1 while its list holds
                // every supported channel.
                nGEAdapter.fixedFreqInfo = new fixedFreqInfoT();

                nGEAdapter.fixedFreqInfo.numFreq = 1;
                nGEAdapter.fixedFreqInfo.pFreqList = new ArrayList<>();

                nGEAdapter.fixedFreqInfo.pFreqList = convertedChannelList;
            }
        }
        if (results == RFIDResults.RFID_API_PARAM_ERROR) {
            logError(RFIDResults.RFID_API_PARAM_ERROR, (String) setActiveRegionResult.get("Message"));
        }
        return results;
    }

    /**
     * Maps selected channels to 1-based positions in the supported list. Both lists are walked in
     * order: supported A, B, C, D with selected B, D give [2, 4]. A selected channel that appears
     * earlier in the supported list than the previous match is never found, and its slot stays 0.
     */
    private void updateChannelIndex(String[] selectedChannelList) {
        nGEAdapter.rfidGlobalData.activeRegionInfo.m_ChanneIndexList = new int[selectedChannelList.length];
        int j = 0;
        for (int i = 0; i < nGEAdapter.rfidGlobalData.activeRegionInfo.m_SupportedChannels.length; i++) {
            if (j < selectedChannelList.length) {

                if (nGEAdapter.rfidGlobalData.activeRegionInfo.m_SupportedChannels[i].equals(selectedChannelList[j])) {
                    nGEAdapter.rfidGlobalData.activeRegionInfo.m_ChanneIndexList[j] = i + 1;// assign (index+1) to convert channel index into frequency index
                    j++;
                }
            } else {
                break;

            }
        }

    }

    /**
     * Exactly one kind of data is handled per call, in priority order: RF mode first, then RF
     * config, then the plain config. With all three null the result is RFID_API_PARAM_ERROR.
     */
    @Override
    public RFIDResults GetAntennaConfig(int milliSeconds, short antennaNumber, Antennas.Config antennaConfig, Antennas.AntennaRfConfig antennaRfConfig, Antennas.RFMode antennaRfMode) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (null != antennaRfMode) {
            return nGEAdapter.RFID_GetRFMode(antennaNumber, antennaRfMode);
        }
        if (null != antennaRfConfig) {
            ANTENNA_RF_CONFIG nge_ANTENNA_RF_CONFIG = new ANTENNA_RF_CONFIG();
            results = nGEAdapter.RFID_GetAntennaRfConfig(antennaNumber, nge_ANTENNA_RF_CONFIG);
            // The values are read from the adapter's own field after the call, not from the local
            // object that was passed in.
            nge_ANTENNA_RF_CONFIG = nGEAdapter.NgeAdapterRFID_ANTENNA_RF_CONFIG;
            if (RFIDResults.RFID_API_SUCCESS == results) {
                // Fields are copied into the caller's object only when the adapter succeeded; on
                // failure it is left untouched.
                antennaRfConfig.getAntennaStopTriggerConfig().setStopTriggerType(nge_ANTENNA_RF_CONFIG.antennaStopTrigger.stopTriggerType);
                antennaRfConfig.getAntennaStopTriggerConfig().setAntennaStopConditionValue(nge_ANTENNA_RF_CONFIG.antennaStopTrigger.stopTriggerValue);
                antennaRfConfig.setReceivePort(nge_ANTENNA_RF_CONFIG.receivePort);
                antennaRfConfig.setReceiveSensitivityIndex(nge_ANTENNA_RF_CONFIG.receiveSensitivityIndex);
                antennaRfConfig.setrfModeTableIndex(nge_ANTENNA_RF_CONFIG.rfModeTableIndex);
                antennaRfConfig.setTari(nge_ANTENNA_RF_CONFIG.tari);
                antennaRfConfig.setTransmitFrequencyIndex(nge_ANTENNA_RF_CONFIG.transmitFrequencyIndex);
                antennaRfConfig.setTransmitPort(nge_ANTENNA_RF_CONFIG.transmitPort);
                antennaRfConfig.setTransmitPowerIndex(nge_ANTENNA_RF_CONFIG.transmitPowerIndex);
            }
            return results;
        }
        if (null != antennaConfig) {

            short ngeAdapterAntennaConfigReceiveSensitivity, ngeAdapterAntennaConfigTransmitFrequencyIndex, ngeAdapterAntennaConfigTransmitPower;

            // Zero placeholders are passed, and the actual values are read back from adapter
            // fields that the call fills.
            results = nGEAdapter.RFID_GetAntennaConfig(antennaNumber, (short) 0, (short) 0, (short) 0);
            ngeAdapterAntennaConfigReceiveSensitivity = nGEAdapter.ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex;
            ngeAdapterAntennaConfigTransmitPower = nGEAdapter.ngeAdapter_GetAntennaConfig_TransmitPowerIndex;
            ngeAdapterAntennaConfigTransmitFrequencyIndex = nGEAdapter.ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex;
            if (results == RFIDResults.RFID_API_SUCCESS) {
                antennaConfig.setReceiveSensitivityIndex(ngeAdapterAntennaConfigReceiveSensitivity);
                antennaConfig.setTransmitPowerIndex(ngeAdapterAntennaConfigTransmitPower);
                antennaConfig.setTransmitFrequencyIndex(ngeAdapterAntennaConfigTransmitFrequencyIndex);

            }
            return results;
        }
        results = RFIDResults.RFID_API_PARAM_ERROR;
        return results;
    }

    /**
     * Same priority as GetAntennaConfig: RF mode, then RF config, then plain config, and
     * RFID_API_PARAM_ERROR when all three are null.
     */
    @Override
    public RFIDResults SetAntennaConfig(int i, short antennaNumber, Antennas.Config antennaConfig, Antennas.AntennaRfConfig antennaRfConfig, Antennas.RFMode antennaRfMode) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (null != antennaRfMode) {
            results = nGEAdapter.RFID_SetRFMode(antennaNumber, antennaRfMode.getTableIndex(), antennaRfMode.getTari());
            return results;
        }
        if (null != antennaRfConfig) {
            LOGGER.log(Level.INFO, "Set Antenna Rf Config");
            ANTENNA_RF_CONFIG nge_antennaRfConfigInfo = new ANTENNA_RF_CONFIG();
            nge_antennaRfConfigInfo.antennaStopTrigger = new ANTENNA_STOP_TRIGGER();
            nge_antennaRfConfigInfo.antennaStopTrigger.stopTriggerType = antennaRfConfig.getAntennaStopTriggerConfig().getStopTriggerType();
            nge_antennaRfConfigInfo.antennaStopTrigger.stopTriggerValue = antennaRfConfig.getAntennaStopTriggerConfig().getAntennaStopConditionValue();
            nge_antennaRfConfigInfo.receivePort = antennaRfConfig.getReceivePort();
            nge_antennaRfConfigInfo.receiveSensitivityIndex = antennaRfConfig.getReceiveSensitivityIndex();
            nge_antennaRfConfigInfo.rfModeTableIndex = antennaRfConfig.getrfModeTableIndex();
            nge_antennaRfConfigInfo.tari = antennaRfConfig.getTari();
            nge_antennaRfConfigInfo.transmitFrequencyIndex = antennaRfConfig.getTransmitFrequencyIndex();
            nge_antennaRfConfigInfo.transmitPort = antennaRfConfig.getTransmitPort();
            nge_antennaRfConfigInfo.transmitPowerIndex = antennaRfConfig.getTransmitPowerIndex();
            LOGGER.log(Level.INFO, "Set Antenna Rf Config to NgeAdapter");
            // The RF config is validated first; the adapter is asked to apply it only if
            // validation succeeds.
            results = nGEAdapter.validateAntennaRfConfig(antennaNumber, nge_antennaRfConfigInfo);
            if (results == RFIDResults.RFID_API_SUCCESS) {
                results = nGEAdapter.RFID_SetAntennaRfConfig(antennaNumber, nge_antennaRfConfigInfo);
            }
            LOGGER.log(Level.INFO, " Antenna Rf Config set with status: " + results.toString());
            return results;
        }
        if (null != antennaConfig) {

            results = nGEAdapter.SetAntennaConfig(antennaNumber, antennaConfig.getReceiveSensitivityIndex(), antennaConfig.getTransmitPowerIndex(), antennaConfig.getTransmitFrequencyIndex());
            return results;
        }
        results = RFIDResults.RFID_API_PARAM_ERROR;
        return results;
    }

    @Override
    protected RFIDResults GetDeviceStatus(int milliSeconds, boolean batteryStats, boolean configInfo, boolean profileInfo) {

        // Only the battery flag leads to an adapter call; the other flags have no effect, and the
        // result is always success.
        if (batteryStats) {
            nGEAdapter.GetDeviceStatus();
        }


        return RFIDResults.RFID_API_SUCCESS;
    }

    @Override
    protected String GetDefaultProfile() {
        // Config entry 21 holds the name of the profile that PerformInventory looks for in the
        // profile list.
        String defaultProfile = API3TransportWrapper.getServiceConfig(String.valueOf(21));
        return defaultProfile;
    }

    @Override
    protected String GetRfidProfile() {
        // Config entry 20 holds the JSON profile list that PerformInventory parses.
        String rfidProfile = API3TransportWrapper.getServiceConfig(String.valueOf(20));
        return rfidProfile;
    }

    @Override
    protected boolean SetRfidProfile(String mProfileDetails) {
        // Writing entry 21 changes which profile the next PerformInventory applies; the wrapper's
        // boolean result is returned.
        return API3TransportWrapper.setServiceConfig(String.valueOf(21), mProfileDetails);
    }

    /**
     * Adds the same pre-filter to every antenna from 1 to the supported count and returns the last
     * antenna's result code, or 0 when there are no antennas.
     */
    @Override
    public int AddPreFilter(int milliSeconds, short antennaNumber, PRE_FILTER prefilter, int[] index) {
        int nNumAntennasSupported = nGEAdapter.getNumAntennaSupported();
        int result = 0;
        for (short nAntenna = (short) 1; nAntenna <= nNumAntennasSupported; nAntenna++) {
            result = nGEAdapter.RFID_AddPreFilter(nAntenna, prefilter, index).getValue();
        }
        return result;
    }

    @Override
    public int DeletePreFilter(int milliSeconds, short antennaNumber, int filterIndex) {
        // Unlike AddPreFilter, the delete goes only to the antenna that was passed in.
        return nGEAdapter.RFID_DeletePreFilter(antennaNumber, filterIndex).getValue();
    }

    /**
     * Copies the stored error record field by field into the caller's object. It returns
     * RFID_API_UNKNOWN_ERROR when nothing has been recorded or LogErrorFromTransport cleared the
     * record.
     */
    @Override
    public RFIDResults GetLastErrorInfo(int i, ERROR_INFO errorInfo) {

        if (this.errorInfo == null)
            return RFIDResults.RFID_API_UNKNOWN_ERROR;

        errorInfo.vendorMessage = this.errorInfo.vendorMessage;
        errorInfo.statusDesc = this.errorInfo.statusDesc;
        errorInfo.rfidStatusCode = this.errorInfo.rfidStatusCode;
        errorInfo.enumRfidStatusCode = this.errorInfo.enumRfidStatusCode;
        // The caller's errorTimeStamp must already exist, since only its fields are assigned here.
        errorInfo.errorTimeStamp.Year = this.errorInfo.errorTimeStamp.Year;
        errorInfo.errorTimeStamp.Month = this.errorInfo.errorTimeStamp.Month;
        errorInfo.errorTimeStamp.Day = this.errorInfo.errorTimeStamp.Day;
        errorInfo.errorTimeStamp.DayOfWeek = this.errorInfo.errorTimeStamp.DayOfWeek;
        errorInfo.errorTimeStamp.Hour = this.errorInfo.errorTimeStamp.Hour;
        errorInfo.errorTimeStamp.Minute = this.errorInfo.errorTimeStamp.Minute;
        errorInfo.errorTimeStamp.Second = this.errorInfo.errorTimeStamp.Second;
        errorInfo.errorTimeStamp.Milliseconds = this.errorInfo.errorTimeStamp.Milliseconds;
        return RFIDResults.RFID_API_SUCCESS;


    }

    /**
     * @param status        result code to record
     * @param vendorMessage message stored with the error
     */
    private void logError(RFIDResults status, String
            vendorMessage) {

        LOGGER.log(Level.INFO, "logError " + status + " " + vendorMessage);

        // Each call replaces the whole record, so only the most recent error is kept.
        errorInfo = new ERROR_INFO();
        Calendar cal = Calendar.getInstance();
        // set time at current milliseconds
        cal.setTimeInMillis(System.currentTimeMillis());

        // Raw Calendar values are stored: MONTH counts from 0 for January, HOUR is the 12-hour
        // value 0–11, and DAY_OF_WEEK is 1 for Sunday. So 3 PM on a day in March is stored as
        // month 2, hour 3.
        errorInfo.errorTimeStamp =
                new SYSTEMTIME(((short) cal.get(Calendar.YEAR)),
                        ((short) cal.get(Calendar.MONTH)),
                        ((short) cal.get(Calendar.DAY_OF_MONTH)),
                        ((short) cal.get(Calendar.DAY_OF_WEEK)),
                        ((short) cal.get(Calendar.HOUR)),
                        ((short) cal.get(Calendar.MINUTE)),
                        ((short) cal.get(Calendar.SECOND)),
                        ((short) cal.get(Calendar.MILLISECOND)));
        // The record holds the status both as its int value and as the enum, plus the enum's name
        // as the description.
        errorInfo.enumRfidStatusCode = status.getValue();
        errorInfo.rfidStatusCode = status;
        errorInfo.statusDesc = status.toString();
        errorInfo.vendorMessage = vendorMessage;
    }

    @Override
    public RFIDResults PurgeTags(int milliSeconds) {
        // The adapter's queue is purged and success is always reported.
        nGEAdapter.PurgeQueue();
        RFIDResults cReturn = RFIDResults.RFID_API_SUCCESS;

        return cReturn;
    }

    @Override
    public RFIDResults GetDeviceVersionInfo(int recordCount, HashMap<String, String> deviceVersionInfo) {
        RFIDResults results;
        // Refreshes the adapter's firmware version, which is then stored under "NGE" in the shared
        // static map and copied into the caller's map.
        nGEAdapter.getFirmwareVersion();

        versionInfo.put("NGE", nGEAdapter.firmWareVersion);
        deviceVersionInfo.putAll(versionInfo);

        results = RFIDResults.RFID_API_SUCCESS;


        return results;
    }



    @Override
    public RFIDResults GetDllVersionInfo(VERSION_INFO versionInfo) {
        RFIDResults cReturn;
        String nge_dllVersion = nGEAdapter.RFID_GetVersionInfo();
        if (nge_dllVersion != "") {
            versionInfo.dllVersion = nge_dllVersion;
            cReturn = RFIDResults.RFID_API_SUCCESS;
        } else {
            cReturn = RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        return cReturn;
    }

    @Override
    public RFIDResults GetRegionInfo(int milliSeconds, RegionInfo regionInfo) {
        LOGGER.log(Level.INFO, "GetRegionInfo");

        RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
        // Looks the region up by the caller's code and name; a null answer leaves regionInfo
        // unchanged and reports success.
        String resultJson = nGEAdapter.fetchJsonRegFromCountry(regionInfo.m_sRegionCode, regionInfo.m_sName);

        if (resultJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(resultJson);

                // Index and UserNVM are stored as strings in the JSON and parsed here; a
                // non-numeric value throws NumberFormatException, which the JSONException handler
                // does not catch.
                regionInfo.m_index = Integer.parseInt(jsonObject.getString("Index"));
                regionInfo.m_sRegionCode = jsonObject.getString("Country");
                regionInfo.m_sName = jsonObject.getString("RegionName");
                regionInfo.standardName = jsonObject.getString("StandardName");
                regionInfo.m_userNVM = Integer.parseInt(jsonObject.getString("UserNVM"));
                regionInfo.m_bHoppingConfigurable = jsonObject.getBoolean("HoppingConfigurable");

                JSONArray jsonArray = jsonObject.getJSONArray("ChannelListWithPower");
                // The channel list is built by the adapter helper with a throwaway
                // ActiveRegionInfo.
                regionInfo.m_SupportedChannels = nGEAdapter.fetchChannelFreqList(jsonArray, new ActiveRegionInfo());

            } catch (JSONException jsonException) {
                // The failure code is set, but the method then throws a RuntimeException, so the
                // caller receives the exception, not the code.
                rfidResults = RFIDResults.RFID_CONFIG_GET_FAILED;
                throw new RuntimeException(jsonException);
            }
        }

        return rfidResults;
    }

    /**
     * The Wi-Fi and certificate methods from here on return unsupported without calling logError,
     * so the last-error record keeps its earlier value.
     */
    @Override
    public RFIDResults setFingerRestMode(boolean enable, int time_out_seconds) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return results;
    }

    @Override
    public RFIDResults wifi_power(boolean power_on) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return rfidResults;
    }

    @Override
    public RFIDResults WpaSet(ENUM_WIFI_COMMAND_TYPE type, WifiProfile wifiProfile) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return results;
    }

    @Override
    public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE type, ArrayList<WifiProfile> wifiProfileArrayList) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return results;
    }

    @Override
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE type, HashMap<String, String> status_map) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return results;
    }

    @Override
    public RFIDResults EnableWpaChannelBand(int band) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return results;
    }

    @Override
    public RFIDResults WpaGetCertificates(ENUM_WIFI_COMMAND_TYPE type, ArrayList<String> listCertificates) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return rfidResults;
    }

    @Override
    public RFIDResults GetWifiScanData(int command_type, WifiScanData wifiScanData) {
        RFIDResults rfidResults = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return rfidResults;
    }

    @Override
    public RFIDResults CertificateManagement(ENUM_CERTIFICATE_COMMAND_TYPE type, String certificatelocation) {
        RFIDResults results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        return results;
    }

    @Override
    public RFIDResults SetUniqueTagReport(int milliSeconds, boolean unique) {
        return nGEAdapter.SetUniqueTagReport(milliSeconds, unique);
    }

    @Override
    public RFIDResults GetUniqueTagReport(int milliSeconds, UNIQUE_TAG_REPORT_SETTING[] tagReportSetting) {
        return nGEAdapter.GetUniqueTagReport(milliSeconds, tagReportSetting);
    }

    /**
     * Trigger mode changes are reported as unsupported and recorded in the last-error record.
     */
    @Override
    public RFIDResults SetTriggerMode(int milliSeconds, ENUM_TRIGGER_MODE mode) {
        logError(RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED, "This feature is Unsupported");

        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
    }

    @Override
    public RFIDResults Reset(int milliSeconds) {
        return nGEAdapter.Reset();
    }

    @Override
    public RFIDResults setNGEErrorLogs(boolean turnONLogs) {
        return nGEAdapter.setNGEErrorLogs(turnONLogs);
    }

    @Override
    public RFIDResults setNGELogs(boolean isEnable) {
        return nGEAdapter.setNGELogs(isEnable);
    }

    @Override
    public void LogErrorFromTransport(String vendorMessage) {
        // A non-empty transport message is recorded as RFID_COMM_OPEN_ERROR; an empty or null one
        // clears the record, and GetLastErrorInfo then returns RFID_API_UNKNOWN_ERROR.
        if (!TextUtils.isEmpty(vendorMessage)) {
            logError(RFIDResults.RFID_COMM_OPEN_ERROR, vendorMessage);

        } else {
            errorInfo = null;
        }
    }

    @Override
    public RFIDResults ResetConfigToFactoryDefaults(int milliSeconds) {
        return nGEAdapter.RFID_ResetConfigToFactoryDefaults();
    }

    @Override
    public RFIDResults DeleteAllPreFilters(int milliSeconds) {
        return nGEAdapter.RFID_DeleteAllPreFilters();
    }

    /**
     * Antenna properties, login, time zone and profile management from here to Logout are all
     * reported as unsupported and recorded in the last-error record.
     */
    @Override
    public RFIDResults GetPhysicalAntennaProperties(int milliSeconds, short antennaNumber, boolean[] connected, int[] maxAntennaPower) {
        RFIDResults status = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(status, "This feature is Unsupported");
        return status;
    }

    @Override
    public RFIDResults Login(int[] sessionHandle, LoginInfo loginInfo, READER_TYPE connectionType) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults SetTimeZone(int sessionHandle, short offset) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults GetTimeZoneList(int sessionHandle, String[] listTimeZone, int[] index) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults SetActiveProfile(int sessionHandle, String profile) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults DeleteProfile(int sessionHandle, String profile) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults ExportProfileToReader(int sessionHandle, String profile, String path, boolean is_overwrite) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    @Override
    public RFIDResults Logout(int nSessionHandle) {
        RFIDResults cReturn = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
        logError(cReturn, "This feature is Unsupported");
        return cReturn;
    }

    /**
     * @param region            Region Information
     * @param communicationList Communication standard list will be populated
     * @return Operation status
     */
    @Override
    protected RFIDResults GetRegionStandardList(int milliSeconds, String region, ArrayList<CommunicationStandardInfo> communicationList) {
        RFIDResults results;
        // The adapter is queried with a fresh CommunicationStandardInfo, then the adapter's
        // standard list is appended to communicationList; entries already in the caller's list
        // stay.
        results = nGEAdapter.RFID_GetActiveRegionStandardInfo(new CommunicationStandardInfo());
        Collections.addAll(communicationList, nGEAdapter.ngeAdapter_GetRegionStandardList_StandardInfoList);
        return results;
    }

    @Override
    protected RFIDResults SetActiveRegion(String regionCode, String communicationStandard) {
        Map<String, Object> setActiveRegionResponse = nGEAdapter.RFID_SetActiveRegion(regionCode, communicationStandard);
        // Only the status is returned; the message in the adapter's map is dropped.
        RFIDResults status = (RFIDResults) setActiveRegionResponse.get("Status");
        return status;
    }


    @Override
    public RFIDResults GetGPIState(int milliSeconds, int nGPIPortNumber, boolean[] state, GPI_PORT_STATE[] gpiState) {
        return nGEAdapter.RFID_GetGPIState(nGPIPortNumber, state, gpiState);
    }

    @Override
    public RFIDResults GetGPOState(int milliSeconds, int portNumber, boolean[] state) {
        return nGEAdapter.RFID_GetGPOState(portNumber, state);
    }

    /**
     * This overload with a Context does nothing and always reports success, unlike the
     * three-argument Login, which reports unsupported.
     */
    public RFIDResults Login(int[] sessionHandle, LoginInfo loginInfo, READER_TYPE connectionType, Context applicationContext) {
        RFIDResults cReturn = RFIDResults.RFID_API_SUCCESS;
        return cReturn;
    }

    @Override
    public RFIDResults SetGPOState(int milliSeconds, int portNumber, boolean state) {
        // true is sent as byte 1 and false as byte 0.
        return state ? nGEAdapter.RFID_SetGPOState(portNumber, (byte) 0x01) : nGEAdapter.RFID_SetGPOState(portNumber, (byte) 0x00);
    }

    /**
     * The serialization and transport callbacks from here through DataFromTransport and
     * NotificationsFromTransport return null or do nothing.
     */
    @Override
    protected String SetAccess(Object accessParams) {
        return null;
    }

    @Override
    protected JSONObject SerializeData(Object o) {
        return null;
    }

    @Override
    protected Object ParseData(String accessVal) {
        return null;
    }

    @Override
    public void DataFromTransport(String data) {
    }

    @Override
    public void NotificationsFromTransport(String notificationID, String notification) {
    }

    /**
     * This overload, which takes an array of pre-filters, returns 0 without calling the adapter.
     */
    @Override
    public int AddPreFilter(int milliSeconds, PRE_FILTER[] prefilters, Antennas.SingulationControl singulationControl) {
        return 0;
    }

    @Override
    public RFIDResults C1G2SpecificFieldWriteAccessOperation(int milliSeconds, String memoryBankData, TagAccess.WriteSpecificFieldAccessParams writeSpecificFieldAccessParams, WRITE_FIELD_CODE writeFieldCode, AntennaInfo antennaInfo) {
        return null;
    }

    @Override
    protected RFIDResults UpdateSoftware(int milliSeconds, SoftwareUpdateInfo softwareUpdateInfo, Context context, List<Uri> selectedFileUriList) {

        // Passes the update info straight to the adapter.
        return nGEAdapter.UpdateSoftware(softwareUpdateInfo);
    }

    /**
     * Fills battery statistics from the JSON text returned by getBatteryStatus, plus the model
     * name and manufacturing date from the reader capabilities. A null status gives
     * RFID_API_UNKNOWN_ERROR.
     */
    @Override
    protected RFIDResults GetBatteryStats(BatteryStatistics batteryStatistics) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;

        String bat_status;
        bat_status = API3TransportWrapper.getBatteryStatus();
        if (null != bat_status) {
            // All backslashes are removed and then the first and last characters are cut off, so
            // an escaped, quoted string such as "{\"Level\":\"80\"}" becomes {"Level":"80"}.
            String json_string = bat_status.replaceAll("\\\\", "");
            try {
                json_string = json_string.substring(1, json_string.length() - 1);
                JSONObject jsonObject = new JSONObject(json_string);

                batteryStatistics.setModelNumber(nGEAdapter.rfidGlobalData.readerCapabilities.getModelName());
                batteryStatistics.setManufactureDate(nGEAdapter.rfidGlobalData.readerCapabilities.m_sManufacturingDate);
                // A missing key throws JSONException, which is only logged. The fields set before
                // it keep their new values, and the result stays success.
                batteryStatistics.setHealthState(jsonObject.getString("Health"));
                // These values arrive as strings and are parsed as ints; a non-numeric one throws
                // NumberFormatException out of the method.
                batteryStatistics.setPercentage(Integer.parseInt(jsonObject.getString("Level")));
                batteryStatistics.setTemperature(Integer.parseInt(jsonObject.getString("Temperature")));
                batteryStatistics.setVoltage(Integer.parseInt(jsonObject.getString("Voltage")));
                batteryStatistics.setCriticalLevel(Integer.parseInt(jsonObject.getString("Battery Critical Level")));
                batteryStatistics.setFullChargeCapacity(Integer.parseInt(jsonObject.getString("Scale")));
                batteryStatistics.setPowerSourceType(jsonObject.getString("Plugged"));
                batteryStatistics.setCurrentState(jsonObject.getString("Status"));

            } catch (JSONException json_exception) {
                LOGGER.log(Level.WARNING, "Battery status is not proper json string");
            }
        } else
            result = RFIDResults.RFID_API_UNKNOWN_ERROR;

        return result;
    }

    @Override
    public RFIDResults GetActiveRegionStandardInfo(int milliSeconds, CommunicationStandardInfo communicationStandardInfo) {
        RFIDResults results;
        // The adapter fills the caller's object, and its own field is then kept in
        // communicationStandardInfoUpdated for getCommunicationStandardInfo.
        results = nGEAdapter.RFID_GetActiveRegionStandardInfo(communicationStandardInfo);
        communicationStandardInfoUpdated = nGEAdapter.ngeAdapter_currentActiveRegionStandardInfo_RFID_GetActiveRegionStandardInfo;
        return results;
    }

    @Override
    protected RFIDResults SetUserLED(int milliSeconds, LedInfo ledInfo) {
        // No LED change is made; success is always returned.
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        return rfidStatus;
    }

    /**
     * The inventory-mode, portal-mode and operating-mode setters do nothing.
     */
    @Override
    public void setInventoryModeSettings(String operationString, int milliseconds) {

    }

    @Override
    public void setportalModeSettings(int i, String operationString, int milliseconds) {

    }

    @Override
    public void setOperatingMode(ENUM_OPERATING_MODE mode) {

    }

    public CommunicationStandardInfo getCommunicationStandardInfo() {
        return communicationStandardInfoUpdated;
    }

    /**
     * These power and channel methods pass straight to the current shared adapter and return its
     * result.
     */
    public RFIDResults GetTemperatureStatus(int milliSeconds, TemperatureStatus temperatureStatus) {
        return nGEAdapter.RFID_GetTemperatureStatus(temperatureStatus);
    }

    public RFIDResults sleepAfterStart(boolean enable) {
        LOGGER.log(Level.INFO, "sleep after start - nge api access ");
        return nGEAdapter.sleepAfterStart(enable);
    }

    public RFIDResults Sleep() {
        return nGEAdapter.Sleep();
    }

    public RFIDResults wakeUp() {
        return nGEAdapter.wakeUp();
    }

    public RFIDResults isPowerManagementEnabled(boolean enable) {
        return nGEAdapter.isPowerManagementEnabled(enable);
    }

    public List<String> GetChannelsStatus() {
        return nGEAdapter.GetChannelsStatus();
    }

    /**
     * Every override from here through initProtocol returns null, or 0 where it returns an int,
     * without calling the adapter, so callers must expect a null result code.
     */
    @Override
    public JSONObject getMode() {
        return null;
    }

    @Override
    public RFIDResults GetTriggerStatus() {
        return null;
    }

    @Override
    protected RFIDResults GetDeviceStatus(DeviceStatus status) {
        return null;
    }

    @Override
    protected RFIDResults GetDeviceStatus(int milliSeconds, boolean batteryStats, boolean configInfo, boolean profileInfo, boolean extendedInfo) {
        return null;
    }

    @Override
    public RFIDResults GetFriendlyName(String[] friendlyname) {
        return null;
    }

    @Override
    public RFIDResults SetFriendlyName(String friendlyname) {
        return null;
    }

    @Override
    public RFIDResults SetReaderPowerState(int milliSeconds, READER_POWER_STATE powerState) {
        return null;
    }

    @Override
    public RFIDResults GetReaderPowerState(int milliSeconds, READER_POWER_STATE[] powerState) {
        return null;
    }

    @Override
    public RFIDResults setChargeTerminalEnable(boolean isEnable) {
        return null;
    }

    @Override
    public RFIDResults SaveLlrpConfig(int milliSeconds) {
        return null;
    }

    @Override
    public String GetErrorDescription(RFIDResults results) {
        return null;
    }

    @Override
    public RFIDResults ImportProfileFromReader(int sessionHandle, String profile, String path) {
        return null;
    }

    @Override
    public RFIDResults SetUserFeedback(int sessionHandle, int option) {
        return null;
    }

    @Override
    public RFIDResults GetProfileList(int sessionHandle, String[] listProfile, int[] noOfProfiles) {
        return null;
    }

    @Override
    protected RFIDResults InitializeAccessSequence(int milliSeconds) {
        return null;
    }

    @Override
    protected RFIDResults getwifi_config(String s) {
        return null;
    }

    @Override
    protected RFIDResults importProfileFromUri(int sessionHandle, Context applicationContext, String profileUri) {
        return null;
    }

    @Override
    protected RFIDResults getChargeTerminalState(String[] status) {
        return null;
    }

    @Override
    public RFIDResults getPreFilterList(ArrayList listPreFilters) {
        return null;
    }

    @Override
    public RFIDResults SaveLlrpConfigStatus(boolean logStateFlag) {
        return null;
    }

    @Override
    public RFIDResults GetBatchedTags(int invalue) {
        return null;
    }

    @Override
    public RFIDResults SetLogLevel(int sessionHandle, Level logLevel) {
        return null;
    }

    @Override
    protected RFIDResults DeinitializeAccessSequence(int resetValue) {
        return null;
    }

    @Override
    protected int UninstallUserApp(int sessionHandle, String appName) {
        return 0;
    }

    @Override
    public RFIDResults GetReaderInfo(int sessionHandle, ReaderInfo objInfo) {
        return null;
    }

    @Override
    public RFIDResults SetReaderInfo(int sessionHandle, ReaderInfo objInfo) {
        return null;
    }

    @Override
    protected RFIDResults SetGPIDebounceTime(int sessionHandle, int nGPIPortNumber, int[] gpiDebounceTime) {
        return null;
    }

    @Override
    protected RFIDResults GetGPIDebounceTime(int sessionHandle, int[] gpiPortNumber, int[] gpiDebounceTime) {
        return null;
    }

    @Override
    public RFIDResults EnableGPIPort(int milliSeconds, int portNumber, boolean state) {
        return null;
    }

    @Override
    protected int SetAutoStartUserApp(int sessionHandle, String appName, boolean isTrue) {
        return 0;
    }

    @Override
    public RFIDResults SetBluetoothMode(ENUM_BLUETOOTH_MODE mode) {
        return null;
    }

    @Override
    protected int StartUserApp(int sessionHandle, String appName) {
        return 0;
    }

    @Override
    protected int StopUserApp(int sessionHandle, String appName) {
        return 0;
    }

    @Override
    protected int GetCurrentUserAppRunStatus(int sessionHandle, String appName, RUN_STATUS runStatus) {
        return 0;
    }

    @Override
    protected RFIDResults EnableReadPoint(int milliSeconds, short antennaNumber, READPOINT_STATUS readPointStatus) {
        return null;
    }

    @Override
    protected RFIDResults GetReadPointStatus(int milliSeconds, short antennaNumber, READPOINT_STATUS[] readPointStatus) {
        return null;
    }

    @Override
    protected int InstallUserApp(int sessionHandle, String appPath) {
        return 0;
    }

    @Override
    protected RFIDResults GetReaderStats(int sessionHandle, short antennaID, ReaderStatistics readerStatistics) {
        return null;
    }

    @Override
    protected RFIDResults GetLLRPConnectionConfig(int milliSeconds, LLRPConnectionConfig llrpConnectionConfig) {
        return null;
    }

    @Override
    protected RFIDResults SetLLRPConnectionConfig(int milliSeconds, LLRPConnectionConfig llrpConnectionConfig) {
        return null;
    }

    @Override
    protected RFIDResults SetCableLossCompensation(int milliSeconds, CableLossCompensation[] cableLossCompensation) {
        return null;
    }

    @Override
    protected RFIDResults GetCableLossCompensation(int milliSeconds, CableLossCompensation cableLossCompensation) {
        return null;
    }

    @Override
    protected int AllocateTag(int sessionHandle) {
        return 0;
    }

    @Override
    protected RFIDResults DeallocateTag(int sessionHandle, int tagHandling) {
        return null;
    }

    @Override
    protected RFIDResults GetStatus(String str, Object ngeDataRfidGlobalData) {
        return null;
    }

    @Override
    protected RFIDResults C1G2AccessOperation(int milliSeconds, AccessFilter accessFilter, AccessOperationParams operationParameters, AntennaInfo antennaInfo, TagData tagData, TAG_DATA tag_data, int timeOut, boolean performingAccess, boolean isInventoryblockingActive, int tagHandle, boolean considerExtendedTagInfo) {
        return null;
    }

    @Override
    public RFIDResults ExportProfileToReaderUri(int sessionHandle, Uri profileUri, Context context, String profile, boolean is_overwrite) {
        return null;
    }

    @Override
    protected RFIDResults GetAntennaMode(int milliSeconds, int[] antennaMode) {
        return null;
    }

    @Override
    public RFIDResults GetBatteryHealth(int milliSeconds, Integer[] batteryHealth) {
        return null;
    }

    @Override
    public RFIDResults GetCradleStatus(String status) {
        return null;
    }

    @Override
    public RFIDResults GetDhcpStatus(DhcpStatus dhcpStatus) {
        return null;
    }

    @Override
    protected RFIDResults GetHealthStatus(int milliSeconds, SERVICE_ID serviceId, HEALTH_STATUS[] healthStatus, int[] statusCount) {
        return null;
    }

    @Override
    public RFIDResults GetLocalTime(int milliSeconds, SYSTEMTIME localTime) {
        return null;
    }

    @Override
    public RFIDResults SetLocalTime(int milliSeconds, SYSTEMTIME localTime) {
        return null;
    }

    @Override
    public RFIDResults GetNetworkStatus(Network_IPConfig ipConfig) {
        return null;
    }

    @Override
    public RFIDResults SetStaticIP(Network_IPConfig ipConfig) {
        return null;
    }

    @Override
    public RFIDResults SetDHCPEnable() {
        return null;
    }

    @Override
    protected RFIDResults GetNtpServer(int milliSeconds, ArrayList<String> ntpServers) {
        return null;
    }

    @Override
    protected RFIDResults SetNtpServer(int milliSeconds, String ntpServer) {
        return null;
    }

    @Override
    public RFIDResults GetReaderLog(String logType, boolean enable) {
        return null;
    }

    @Override
    public RFIDResults SetReaderLog(String logType, boolean enable) {
        return null;
    }

    @Override
    protected RFIDResults GetSupportedRegionList(int milliSeconds, ArrayList<String> regionList) {
        return null;
    }

    @Override
    protected RFIDResults GetSystemInfo(int milliSeconds, SystemInfo systemInfo) {
        return null;
    }

    @Override
    public RFIDResults PerformMultiTagLocationing(int milliSeconds, TagPatternBase[] tagPatterns, MultiLocateParams multiLocateParams, AntennaInfo antennaInfo) {
        return null;
    }

    @Override
    public RFIDResults ReConnect(String location) {
        return null;
    }

    @Override
    protected RFIDResults Restart(int milliSeconds) {
        return null;
    }

    @Override
    public RFIDResults SetAccessOperationWaitTimeout(int milliSeconds, int timeout) {
        return null;
    }

    @Override
    public RFIDResults SetDefaultConfigurations(int milliSeconds, Antennas.AntennaRfConfig antennaRfConfig, Antennas.SingulationControl singulationControl, TagStorageSettings tagStorageSettings, boolean resetFilters, boolean resetTriggers, SetAttribute[] attributes) {
        return null;
    }

    @Override
    public RFIDResults SetTraceLevel(int sessionHandle, int traceLevel) {
        return null;
    }

    @Override
    protected RFIDResults initProtocol(BlockingQueue<String> queue) {
        return null;
    }

    /**
     * The frequency index list is passed straight to the adapter, the same call
     * SetRegulatoryConfig uses for the selected channels.
     */
    @Override
    protected RFIDResults SetFrequencySetting(int i, boolean isChannelSelectable, int[] frequencyBandIndexList) {
        return nGEAdapter.RFID_SetFrequencySetting(frequencyBandIndexList);
    }

    @Override
    public RFIDResults UpdateSoftware(int milliSeconds, SoftwareUpdateInfo softwareUpdateInfo) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        LOGGER.log(Level.INFO, "ngeaccess software update 1");
        // A null or blank host name returns RFID_RM_NO_UPDATION_IN_PROGRESS without contacting the
        // adapter; otherwise the adapter's result is returned.
        if (IsNullOrEmpty(softwareUpdateInfo.getHostName())) {
            results = RFIDResults.RFID_RM_NO_UPDATION_IN_PROGRESS;
        } else {
            String server = softwareUpdateInfo.getHostName().trim();
            LOGGER.log(Level.INFO, "ngeaccess software update " + server);
            return nGEAdapter.UpdateSoftware(softwareUpdateInfo);
        }
        return results;
    }


    /**
     * If Android says a rationale should be shown, only a log line is written; otherwise read
     * access to external storage is requested on the Activity found behind contextGlobal, using
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        boolean isRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(((Activity) contextGlobal), "android.permission.READ_EXTERNAL_STORAGE");
        if (isRequestPermission) {
            LOGGER.log(Level.INFO, "ngeaccess request permission ");

        } else {
            ActivityCompat.requestPermissions(getActivity(contextGlobal), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it reaches an Activity. It
     * returns null for a null context or for a context that is neither an Activity nor a wrapper.
     */
    public Activity getActivity(Context activityContext) {
        if (activityContext == null) {
            return null;
        } else if (activityContext instanceof ContextWrapper) {
            if (activityContext instanceof Activity) {
                return (Activity) activityContext;
            } else {
                return getActivity(((ContextWrapper) activityContext).getBaseContext());
            }
        }

        return null;
    }

    /**
     * Reports whether read access to external storage is granted for contextGlobal; a null context
     * gives false.
     */
    private boolean checkPermission() {

        LOGGER.log(Level.INFO, "ngeaccess checkPermission");
        if (null != contextGlobal) {

            int result = contextGlobal.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");

            if (result == PackageManager.PERMISSION_GRANTED) {
                LOGGER.log(Level.INFO, "ngeaccess checkPermission PERMISSION_GRANTED: " + result);
                return true;

            } else {
                LOGGER.log(Level.INFO, "ngeaccess checkPermission PERMISSION NOT GRANTED: " + result);

                return false;

            }
        } else {
            LOGGER.log(Level.INFO, "context global value is null");
            return false;
        }

    }

    @Override
    public RFIDResults GetUpdateStatus(int i, UpdateStatus updateStatus) {
        return nGEAdapter.GetUpdateStatus(updateStatus);
    }

    /**
     * @return whether the API lock was acquired
     */
    private synchronized Boolean lockApi() {
        // compareAndSet turns the flag from false to true for one caller only. Of two overlapping
        // PerformInventory calls, the first gets TRUE and the second gets FALSE until unLockApi
        // runs.
        return APILock.compareAndSet(false, true) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Called from PerformInventory's finally block, so the lock is released on every path out of
     * the locked section, including early returns and exceptions.
     */
    private synchronized void unLockApi() {
        APILock.set(false);
    }


}
