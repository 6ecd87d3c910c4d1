package com.zebra.rfid.api3;
import android.os.SystemClock;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_SetRegulatory;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_ID;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_TYPE;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.ResponseMsg;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

class ProtocolASCII extends ProtocolAbstract {

    /**
     * These flags are static, so they are shared by every instance and reset by any connect.
     */
    protected static boolean syncReadWait = false; // SYS Synchronised reads
    protected static boolean syncWriteWait = false; // SYS Synchronised writes
    protected static boolean syncLockWait = false; // SYS Synchronised lock
    protected static boolean syncKillWait = false; // SYS Synchronised kill
    protected static boolean syncBlockWriteWait = false; // SYS
    // Synchronised block
    // writes
    protected static boolean syncBlockEraseWait = false; // SYS
    // Synchronised block
    // erase
    protected static boolean syncBlockPermaLockWait = false; // SYS
    // Synchronised
    // block perma lock
    private static Boolean restoreTriggers = false;
    private static boolean prefilterCheck = false;

    private BlockingQueue<IMsg> responseStatusMessages = new LinkedBlockingQueue<>();
    private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<>();
    private BlockingQueue<Object> wifiResponseMsgQueue = new LinkedBlockingQueue<>();
    /**
     * This queue is bounded to 120000 entries, unlike the other, unbounded queues.
     */
    private BlockingQueue<ResponseMsg> responseTagDataMessages = new ArrayBlockingQueue<ResponseMsg>(120000);

    private Integer HHeventData = null;
    private Integer HHeventType = null;
    private BATCH_MODE_EVENT BMeventData = null;
    private OPERATION_END_SUMMARY operation_end_summary = null;
    private POWER_EVENT power_event = null;
    private BATTERY_EVENT battery_event = null;
    private CRADLE_EVENT cradle_event = null;
    private DISCONNECTION_EVENT_DATA disconnect_event = null;
    private WPA_EVENT wpa_event = null;

    private TEMPERATURE_ALARM_DATA temperature_event = null;
    private Object lockEventData = new Object();
    private boolean internalAccessOperation = false;

    private Boolean stopEventAccessWait = null;
    private Object stopEventAccess = new Object();
    private boolean firstStartEvent = false;
    private INFO_EVENT info_event = null;
    private boolean lock;
    private long lastEventTime;
    private long lastEventTimeUnlcok;
    private boolean fingerRestMode;
    private int fingerRestTime;

    @Override
    public RFIDResults ConnectForCSP(String readerDevice, int port) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "Connect");

        // All queues are cleared first so payloads left from an earlier session cannot be read as
        // part of new events.
        responseEvent.clear();
        responseStatusMessages.clear();
        responseTagDataMessages.clear();
        wifiResponseMsgQueue.clear();

        ASCIIHelper.BatchModeRunning = false;
        ASCIIHelper.capabilities.clear();

        syncReadWait = false;
        syncWriteWait = false;
        syncLockWait = false;
        syncKillWait = false;
        syncBlockWriteWait = false;
        syncBlockEraseWait = false;
        syncBlockPermaLockWait = false;

        // reset specific flags
        restoreTriggers = false;
        prefilterCheck = false;
        // Release the API
        unLockApi();

        // Send a response to the calling function
        return ReaderConnected(readerDevice);
    }

    @Override
    public void Disconnect() {
        unLockApi();
    }

    @Override
    public RFIDResults ReConnect(String readerDevice) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "ReConnect");

        responseEvent.clear();
        responseStatusMessages.clear();
        responseTagDataMessages.clear();
        wifiResponseMsgQueue.clear();

        ASCIIHelper.BatchModeRunning = false;
        RFIDResults result = ReaderConnected(readerDevice);
        // Regulatory settings are checked only after a successful connection, and under the API
        // lock.
        if (result == RFIDResults.RFID_API_SUCCESS) {
            // lock the api
            if (!this.lockApi()) {
                logError(
                        RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                        "LOCK_ACQUIRE_FAILURE in ReConnect");
                return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            }
            // Send a response to the calling function
            logError(RFIDResults.RFID_API_SUCCESS, "");
            try {
                // The command is sent first. GetStatus then fills setRegulatory from the reply.
                sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);
                Command_SetRegulatory setRegulatory = new Command_SetRegulatory();
                result = GetStatus("SetRegulatory", setRegulatory);
                if(result == RFIDResults.RFID_API_SUCCESS)
                {
                    String region = setRegulatory.getregion();
                    // A region of "NA" means no region is set. The connection stays up, but this
                    // result is returned instead of success.
                    if(region.equalsIgnoreCase("NA")) {
                        return RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
                    }
                }
            } catch (IOException io) {
                ASCIIProcessor.LOGGER.log(Level.WARNING, "Exception occurred to reconnect", io);
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "Exception occurred to reconnect");
                return RFIDResults.RFID_COMM_SEND_ERROR;
            } finally {
                // unlock the api
                unLockApi();
            }

        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "ReConnect result : " + result);
        return result;
    }


    @Override
    protected int WaitForEventNotification() throws InterruptedException {
        ASCIIProcessor.LOGGER.log(Level.INFO, "WaitForEventNotification");
        try {
            // The event queue carries an event type followed by its payload values in a fixed
            // order. Each branch below must take exactly as many items, in the same order, as were
            // queued for that type. Taking one too few or too many shifts every later event out of
            // step.
            RFID_EVENT_TYPE eventType = (RFID_EVENT_TYPE) responseEvent.take();
            // Payload items are taken while holding the same lock GetEventData uses, so a reader
            // never sees a half-filled event object.
            synchronized (this.lockEventData) {
                if (eventType == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT){
                    if(fingerRestMode) {
                        if (responseEvent.take() == ENUM_TRIGGER_ID.TRIGGER_PRESS)
                            fingerRest(true);
                        else
                            fingerRest(false);
                    }
                    else
                        if (responseEvent.take() == ENUM_TRIGGER_ID.TRIGGER_PRESS)
                            HHeventData = new Integer(1);
                        else
                            HHeventData = new Integer(0);
                    // The trigger type is queued after the press/release value. A type outside the
                    // three handled leaves HHeventType at its previous value, which is null before
                    // any trigger event.
                    ENUM_TRIGGER_TYPE triggerType = (ENUM_TRIGGER_TYPE) responseEvent.take();
                    //Set Type
                    if (triggerType == ENUM_TRIGGER_TYPE.TRIGGER_RFID)
                        HHeventType = new Integer(0);
                    else if (triggerType == ENUM_TRIGGER_TYPE.TRIGGER_SCAN)
                        HHeventType = new Integer(1);
                    else if (triggerType == ENUM_TRIGGER_TYPE.TRIGGER_DUAL)
                        HHeventType = new Integer(2);
                } else if (eventType == RFID_EVENT_TYPE.BATCH_MODE_EVENT) {
                    BMeventData = new BATCH_MODE_EVENT();
                    BMeventData.setBATCH_MODE(0);
                    // Repeat trigger is set only when the value equals 1. The batch mode code is
                    // always 0 here.
                    if (((int) responseEvent.take()) == 1) {
                        BMeventData.setRepeatTrigger(true);
                    } else
                        BMeventData.setRepeatTrigger(false);
                } else if (eventType == RFID_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT) {
                    operation_end_summary = new OPERATION_END_SUMMARY();
                    operation_end_summary.setTotalRounds((int) responseEvent.take());
                    operation_end_summary.setTotalTags((int) responseEvent.take());
                    // The boxed types must match the casts: rounds and tags are Integer, time is
                    // Long. Any other boxed type throws ClassCastException.
                    operation_end_summary.setTotalTimeuS((long) responseEvent.take());
                } else if (eventType == RFID_EVENT_TYPE.POWER_EVENT) {
                    power_event = new POWER_EVENT();
                    power_event.setCause((String) responseEvent.take());
                    power_event.setVoltage((float) responseEvent.take());
                    power_event.setCurrent((float) responseEvent.take());
                    power_event.setPower((float) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.BATTERY_EVENT) {
                    battery_event = new BATTERY_EVENT();
                    battery_event.setCause((String) responseEvent.take());
                    battery_event.setLevel((int) responseEvent.take());
                    battery_event.setCharging((boolean) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.CRADLE_EVENT) {
                    cradle_event = new CRADLE_EVENT();
                    cradle_event.setCause((String) responseEvent.take());
                    cradle_event.setOnCradle((boolean) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.WPA_EVENT) {
                    wpa_event = new WPA_EVENT();
                    wpa_event.setType((String) responseEvent.take());
                    // The ssid is optional and is taken only if something is still queued after
                    // the type.
                    if(responseEvent.isEmpty() == false) {
                        wpa_event.setssid((String) responseEvent.take());
                    }
                } else if(eventType == RFID_EVENT_TYPE.TEMPERATURE_ALARM_EVENT) {
                    temperature_event = new TEMPERATURE_ALARM_DATA();
                    temperature_event.setCause((String) responseEvent.take());
                    temperature_event.setAmbientTemp((int) responseEvent.take());
                    temperature_event.setPATemp((int) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.INVENTORY_STOP_EVENT) {
                    if(restoreTriggers == true) {
                        synchronized (stopEventAccess) {
                            // The flag is set before notify so a waiter that checks it after this
                            // point still sees the stop. This happens only while restoreTriggers
                            // is set.
                            stopEventAccessWait = true;
                            stopEventAccess.notify();
                        }
                    }
                } else if(eventType == RFID_EVENT_TYPE.INFO_EVENT) {
                    info_event = new INFO_EVENT();
                    info_event.setCause((String) responseEvent.take());
                } else if(eventType == RFID_EVENT_TYPE.DISCONNECTION_EVENT) {
                    disconnect_event = new DISCONNECTION_EVENT_DATA();
                    disconnect_event.setreadername((String) responseEvent.take());
                }

                // inventory start/stop events caused by an internal access operation are not passed on,
                // except for the first start event
                if(internalAccessOperation && (eventType == RFID_EVENT_TYPE.INVENTORY_STOP_EVENT || eventType == RFID_EVENT_TYPE.INVENTORY_START_EVENT)) {
                    // Only one start event per internal access operation is passed on.
                    // firstStartEvent is cleared on first use.
                    if(firstStartEvent && eventType == RFID_EVENT_TYPE.INVENTORY_START_EVENT) {
                        firstStartEvent = false;
                    } else {
                        // INVALID_NO_EVENT tells the caller there is nothing to dispatch. Start
                        // and stop carry no payload here, so the queue stays aligned.
                        return RFID_EVENT_TYPE.INVALID_NO_EVENT.getValue();
                    }
                }
            }
            ASCIIProcessor.LOGGER.log(Level.INFO, "eventType value : " + eventType.getValue() );
            return eventType.getValue();
        } catch (InterruptedException ie) {
            ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching eventtype");
            throw ie;
        }
    }

    // A trigger held longer than the finger rest time locks the trigger events; once locked,
    // holding and releasing it again for longer than that time unlocks them.
    private void fingerRest(boolean triggerPress) {
        long now = SystemClock.elapsedRealtime();
        boolean handConfirmed = false;
        if(!lock) {
            if (triggerPress)
                lastEventTime = now;
            else {
                // The comparison is strict, so a release exactly fingerRestTime seconds after the
                // press does not lock. fingerRestTime is in seconds and elapsedRealtime in
                // milliseconds.
                lock = now - lastEventTime > fingerRestTime * 1000;
            }
        }
        else {
            if (!triggerPress) {
                handConfirmed = now - lastEventTimeUnlcok > (fingerRestTime * 1000);
                lock = !handConfirmed;
            }
            else
                lastEventTimeUnlcok = now;
        }
        if(triggerPress) {
            if(!lock)
                HHeventData = new Integer(1);
        }
        else
        if(!lock && !handConfirmed)
                HHeventData = new Integer(0);
        if(lock)
            HHeventData = new Integer(3);
        else
        if(handConfirmed)
            HHeventData = new Integer(2);
    }

    @Override
    protected RFIDResults GetEventData(int readerID, RFID_EVENT_TYPE eventType, Object eventData) {
        // Each stored event is handed out once and then nulled. A second call for the same type,
        // or a type with nothing stored, returns RFID_API_UNKNOWN_ERROR.
        RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;
        synchronized (this.lockEventData) {
            if (eventType == RFID_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                if (HHeventData != null) {
                    ((IEvents.HandheldTriggerEventData) eventData).SetHandheldTriggerEventData(HANDHELD_TRIGGER_EVENT_TYPE.GetHandleTriggerEventTypeValue(HHeventData));
                    ((IEvents.HandheldTriggerEventData) eventData).SetHandheldTriggerTypeData(HANDHELD_TRIGGER_TYPE.GetHandleTriggerTypeValue(HHeventType));
                    HHeventData = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.BATCH_MODE_EVENT) {
                if (BMeventData != null) {
                    ((IEvents.BatchModeEventData) eventData).setBatchModeData((BATCH_MODE) BATCH_MODE.GetBatchModeCodeValue(BMeventData.getBATCH_MODE().intValue()), BMeventData.getRepeatTrigger());
                    BMeventData = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT) {
                if (operation_end_summary != null) {
                    ((IEvents.OperationEndSummaryData) eventData).setOperationEndSummaryData(operation_end_summary.getTotalTimeuS(), operation_end_summary.getTotalTags(), operation_end_summary.getTotalRounds());
                    operation_end_summary = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.POWER_EVENT) {
                if (power_event != null) {
                    ((IEvents.PowerData) eventData).setPowerData(power_event.getCause(), power_event.getVoltage(), power_event.getCurrent(), power_event.getPower());
                    power_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.BATTERY_EVENT) {
                if (battery_event != null) {
                    ((IEvents.BatteryData) eventData).setBatteryData(battery_event.getCause(), battery_event.getLevel(), battery_event.getCharging());
                    battery_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.TEMPERATURE_ALARM_EVENT) {
                if (temperature_event != null) {
                    ((IEvents.TemperatureAlarmData) eventData).setTemperatureAlarmData(temperature_event.getCause(), temperature_event.getAmbientTemp(), temperature_event.getPATemp());
                    temperature_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            }else if (eventType == RFID_EVENT_TYPE.DISCONNECTION_EVENT) {
                if (disconnect_event != null) {
                    // Disconnections arriving through this path are always reported as
                    // reader-initiated.
                    disconnect_event.eventInfo = DISCONNECTION_EVENT_TYPE.READER_INITIATED_DISCONNECTION;
                    ((IEvents.DisconnectionEventData) eventData).setDisconnectionEvent(disconnect_event);
                    disconnect_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if (eventType == RFID_EVENT_TYPE.INFO_EVENT) {
                if (info_event != null) {
                    ((IEvents.InfoData) eventData).setInfoData(info_event.getCause());
                    info_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if(eventType == RFID_EVENT_TYPE.CRADLE_EVENT) {
                if(cradle_event != null){
                    ((IEvents.CradleData) eventData).setCradleData(cradle_event.getCause(), cradle_event.isOnCradle());
                    cradle_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            } else if(eventType == RFID_EVENT_TYPE.WPA_EVENT) {
                if(wpa_event != null){
                    ((IEvents.WPAEventData) eventData).SetWPAEventData(wpa_event.getType(), wpa_event.getssid());
                    wpa_event = null;
                    result = RFIDResults.RFID_API_SUCCESS;
                }
            }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "GetEventData result : " + result + " eventType " + eventType );
        return result;
    }
}
