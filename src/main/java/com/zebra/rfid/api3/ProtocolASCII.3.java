package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_ChangeConfig;
import com.zebra.ASCII_SDK.Command_GetAttrInfo;
import com.zebra.ASCII_SDK.Command_GetDeviceInfo;
import com.zebra.ASCII_SDK.Command_GetRegion;
import com.zebra.ASCII_SDK.Command_GetVersion;
import com.zebra.ASCII_SDK.Command_SetAntennaConfiguration;
import com.zebra.ASCII_SDK.Command_SetAttr;
import com.zebra.ASCII_SDK.Command_SetDynamicPower;
import com.zebra.ASCII_SDK.Command_SetRegulatory;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.ENUM_CHANGE_CONFIG_MODE;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.Response_AttributeInfo;
import com.zebra.ASCII_SDK.Response_RegulatoryConfig;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each device call takes the API lock first and returns RFID_API_LOCK_ACQUIRE_FAILURE without
 * unlocking if it cannot. Once the lock is held, every path releases it exactly once. Responses
 * are read from shared ASCIIHelper fields, so a call's reads must happen while its lock is still
 * held.
 */
class ProtocolASCII extends ProtocolAbstract {

    @Override
    public RFIDResults GetTriggerStatus() {

        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetTriggerStatus");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        try {
            Command_GetDeviceInfo command = new Command_GetDeviceInfo();
            command.setTrigger(true);
            // The trigger request is only sent and no status is read here, so success means only
            // that the command went out.
            sendCommand(command);

        } catch (IOException e) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending command GetTriggerStatus");
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;
    }





    @Override
    public RFIDResults SetDPOState(int readerID, DYNAMIC_POWER_OPTIMIZATION dynamicPowerOptimizationState) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SetDPOState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {


            Command_SetDynamicPower cmdSetDynamicPower = new Command_SetDynamicPower();
            // If the state is neither ENABLE nor DISABLE, the command is sent with neither setter
            // called.
            if (dynamicPowerOptimizationState.equals(DYNAMIC_POWER_OPTIMIZATION.ENABLE))
                cmdSetDynamicPower.setEnable();
            else if (dynamicPowerOptimizationState.equals(DYNAMIC_POWER_OPTIMIZATION.DISABLE))
                cmdSetDynamicPower.setDisable();
            sendCommand(cmdSetDynamicPower);
            status = GetStatus("setdynamicpower", null);

        } catch (IOException ex) {
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;
    }

    @Override
    public RFIDResults GetDPOState(int readerID, DYNAMIC_POWER_OPTIMIZATION[] outDPoState) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetDPOState");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {

            sendCommand(COMMAND_TYPE.COMMAND_SETDYNAMICPOWER, CONFIG_TYPE.CURRENT);
            Command_SetDynamicPower dRes = new Command_SetDynamicPower();
            status = GetStatus("setdynamicpower", dRes);
            if(status == RFIDResults.RFID_API_SUCCESS) {
                // Only status 1 or 0 is mapped. Any other value leaves outDPoState[0] as it was.
                // outDPoState needs at least one element.
                if (dRes.getStatus() == 1) {
                    outDPoState[0] = DYNAMIC_POWER_OPTIMIZATION.ENABLE;
                } else if (dRes.getStatus() == 0) {
                    outDPoState[0] = DYNAMIC_POWER_OPTIMIZATION.DISABLE;
                }
            }
        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching dynamic power settings");
            status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;
    }

    @Override
    public RFIDResults GetDeviceVersionInfo(int readerID, HashMap<String, String> info) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetDeviceVersionInfo");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            Command_GetVersion getVersionCommand = new Command_GetVersion();
            // The shared response map is cleared before sending, so entries from an earlier call
            // cannot be copied into info. Keys already in info that the device does not report are
            // kept.
            ASCIIHelper.deviceVersionResponse.clear();
            sendCommand(getVersionCommand);
            rfidStatus = GetStatus("GetVersion", null);
            if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {

                // This copies a key-sorted snapshot of the shared map before iterating it.
                Map<String, String> _devVersions = new TreeMap<String, String>(ASCIIHelper.deviceVersionResponse);
                for (Map.Entry<String, String> e : _devVersions.entrySet()) {
                    if(info.containsKey(e.getKey()))
                        info.remove(e.getKey());
                    info.put((String) e.getKey(), (String) e.getValue());
                }
            }
        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending getVersion command");
            rfidStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return rfidStatus;

    }


    @Override
    public RFIDResults GetDllVersionInfo(VERSION_INFO versionInfo) {
        // This only reports the SDK version. It takes no lock and sends nothing to the reader.
        versionInfo.dllVersion = SdkVersion.sdk_version;
        return RFIDResults.RFID_API_SUCCESS;
    }
    @Override
    public RFIDResults GetAttribute(int readerId, int attnum, AttributeInfo attinfo) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetAttribute");

            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {

            // Reflect the stored service state (config key 6) in the attribute value
            String serviceState = String.valueOf
                    (API3TransportWrapper.getServiceConfig(String.valueOf(6)));
            if(serviceState.equals("ON") || serviceState.equals("OFF")){
                if(serviceState.equals("ON")) {
                    attinfo.setValue(String.valueOf(0));
                }else {
                    attinfo.setValue(String.valueOf(3));
                }
            }
            Command_GetAttrInfo cmdGetAttr = new Command_GetAttrInfo();
            cmdGetAttr.setattnum(attnum);
            sendCommand(cmdGetAttr);
            results = GetStatus("GetAttrInfo", null);
            if (results == RFIDResults.RFID_API_SUCCESS) {

                Response_AttributeInfo resp = ASCIIHelper.attrInfo;
                attinfo.setAttNum(resp.AttNum);
                attinfo.setLength(resp.Length);
                attinfo.setOffset(resp.Offset);
                attinfo.setPropertyVal(resp.propertyVal);
                attinfo.setType(resp.Type);
                attinfo.setValue(resp.Value);

            }

        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending getAttrInfo command");
            results = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return results;
    }
    @Override
    public RFIDResults SetAttribute(int readerId, SetAttribute attributeInfo) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SetAttribute");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            // A value of 0 stores ON and any other number stores OFF, matching how GetAttribute
            // reads the state back. A non-numeric value throws NumberFormatException out of the
            // method, and the finally block still unlocks. The stored state changes before the
            // command is sent, so it stays changed even if sending fails.
            if(Integer.parseInt(attributeInfo.getAttvalue()) == 0){

                API3TransportWrapper.setServiceConfig(String.valueOf(6),"ON");
            }else {

                API3TransportWrapper.setServiceConfig(String.valueOf(6),"OFF");
            }
            Command_SetAttr cmdsetAttr = new Command_SetAttr();
            cmdsetAttr.setattnum(attributeInfo.getAttnum());
            cmdsetAttr.setattvalue(attributeInfo.getAttvalue());
            cmdsetAttr.setatttype(attributeInfo.getAtttype());
            cmdsetAttr.setoffset(attributeInfo.getOffset());
            sendCommand(cmdsetAttr);
            results = GetStatus("SetAttr", null);

        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending setAttrInfo command");
            results = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return results;

    }


    @Override
    public RFIDResults SaveConfig(int readerID, CONFIG_MODE mode) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SaveConfig");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            Command_ChangeConfig cmdchangeConfig = new Command_ChangeConfig();
            // If the mode is neither SAVE_CONFIG nor FACTORY_RESET, the command is sent without a
            // mode set.
            switch (mode) {
                case SAVE_CONFIG:
                    cmdchangeConfig.setMode(ENUM_CHANGE_CONFIG_MODE.SAVE_CONFIG);
                    break;
                case FACTORY_RESET:
                    cmdchangeConfig.setMode(ENUM_CHANGE_CONFIG_MODE.RESTORE_FACTORY_DEFAULTS);
                    break;
            }
            sendCommand(cmdchangeConfig);
            rfidStatus = GetStatus("ChangeConfig", null);

        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending changeConfig command");
            rfidStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return rfidStatus;
    }
    @Override
    public RFIDResults ResetConfigToFactoryDefaults(int readerID) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in ResetConfigToFactoryDefaults");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {

            Command_ChangeConfig cmdchangeConfig = new Command_ChangeConfig();
            cmdchangeConfig.setMode(ENUM_CHANGE_CONFIG_MODE.RESTORE_FACTORY_DEFAULTS);
            // No status is read back, so success here means only that the command was sent.
            sendCommand(cmdchangeConfig);
            rfidStatus = RFIDResults.RFID_API_SUCCESS;
        } catch (IOException ex) {

            logError(RFIDResults.RFID_COMM_SEND_ERROR,
                    "IO Error occurred in sending changeConfig RESTORE_FACTORY_DEFAULTS command");
            rfidStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return rfidStatus;
    }

    @Override
    public RFIDResults SetDefaultConfigurations(int readerId, Antennas.AntennaRfConfig antennaRfConfig,
                                                Antennas.SingulationControl singulationControl,
                                                TagStorageSettings tagStorageSettings,
                                                boolean selectEnabled, boolean dynamicPowerEnabled, SetAttribute[] attributes) {
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        RFIDResults rsltStatus = RFIDResults.RFID_API_SUCCESS;
        // Unlike the other methods, a lock failure here is returned without being logged.
        if(!lockApi()){
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }

        Command_SetAntennaConfiguration setAntennaCommand = new Command_SetAntennaConfiguration();
        if(antennaRfConfig != null ){
            // Power, tari and link profile are set only when a config is given, and the antenna
            // command is sent only in that case too.
            setAntennaCommand.setPower(GetAntennaConfigurationPowerIndex(antennaRfConfig.getTransmitPowerIndex()));
            setAntennaCommand.setTari((int)antennaRfConfig.getTari());
            // The double cast keeps only the low 16 bits, so for example 70000 becomes 4464.
            setAntennaCommand.setLinkProfileIndex((short)(int)antennaRfConfig.getrfModeTableIndex());
        }

        final Command_SetSelectRecords setSelectRecords = new Command_SetSelectRecords();
        setSelectRecords.SelectRecord = new Param_SelectRecord[1];

        Command_SetDynamicPower setDynamicPower = new Command_SetDynamicPower();
        if(dynamicPowerEnabled)
            setDynamicPower.setEnable();
        else
            setDynamicPower.setDisable();
        //start trigger
        StartTrigger startTrig = new StartTrigger();
        // Both triggers are set to immediate and are always sent, whatever other arguments are
        // given.
        startTrig.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);

        StopTrigger stopTrig = new StopTrigger();
        stopTrig.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);

        try {
            // Send all commands first, then collect their statuses in the same order
            if(antennaRfConfig != null) {
                sendCommand(setAntennaCommand);
                ASCIIProcessor.getCommandString(setAntennaCommand);
            }
            if(singulationControl != null) {
                sendCommand(GetCommandSingulationControl(singulationControl));
                ASCIIProcessor.getCommandString(GetCommandSingulationControl(singulationControl));
            }

            if(tagStorageSettings != null) {
                sendCommand(GetCommandTagStorageSettings(tagStorageSettings));
                ASCIIProcessor.getCommandString(GetCommandTagStorageSettings(tagStorageSettings));
            }

            if(selectEnabled){
                sendCommand(setSelectRecords);
                ASCIIProcessor.getCommandString(setSelectRecords);
            }
            // Dynamic power is always sent, enabled or disabled according to dynamicPowerEnabled.
            sendCommand(setDynamicPower);
            ASCIIProcessor.getCommandString(setDynamicPower);
            sendCommand(GetCommandStartTrigger(startTrig));
            ASCIIProcessor.getCommandString(GetCommandStartTrigger(startTrig));
            sendCommand(GetCommandStopTrigger(stopTrig));
            ASCIIProcessor.getCommandString(GetCommandStopTrigger(stopTrig));

            if(attributes != null) {
                for (SetAttribute a : attributes) {
                    Command_SetAttr setAttr = new Command_SetAttr();
                    setAttr.setattnum(a.getAttnum());
                    setAttr.setattvalue(a.getAttvalue());
                    setAttr.setatttype(a.getAtttype());
                    setAttr.setoffset(a.getOffset());
                    sendCommand(setAttr);
                    ASCIIProcessor.getCommandString(setAttr);

                }
            }
            if(antennaRfConfig != null ) {
                status = GetStatus("SetAntennaConfiguration", null);
            }
            // rsltStatus keeps only the first failure. A skipped step leaves status at its
            // previous value, which cannot change the result because any earlier failure is
            // already recorded.
            if (status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            if(singulationControl != null) {
                status = GetStatus("SetQueryParams", null);
            }
            if (status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;


            if(tagStorageSettings != null) {
                status = GetStatus("SetReportConfig", null);
            }
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            if(selectEnabled){
                status = GetStatus("SetSelectRecords", null);
            }
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            status = GetStatus("setdynamicpower", null);
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            status = GetStatus("SetStartTrigger", null);
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            status = GetStatus("SetStopTrigger", null);
            if(status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                rsltStatus = status;

            if(attributes != null) {
                // One SetAttr status is read for each attribute sent above, so the two loops must
                // walk the same array.
                for (SetAttribute a : attributes) {
                    status = GetStatus("SetAttr", null);
                    if (status != RFIDResults.RFID_API_SUCCESS && rsltStatus == RFIDResults.RFID_API_SUCCESS)
                        rsltStatus = status;
                }
            }
        }catch (IOException ex) {
            unLockApi();
            return RFIDResults.RFID_COMM_SEND_ERROR;
        }

        unLockApi();
        return rsltStatus;
    }

    @Override
    public RFIDResults GetRegulatoryConfig(int readerID, RegulatoryConfig regulatoryConfig) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetRegulatoryConfig");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults status = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            sendCommand(COMMAND_TYPE.COMMAND_SETREGULATORY, CONFIG_TYPE.CURRENT);

            Command_SetRegulatory cmdGetRegulatory = new Command_SetRegulatory();
            status = GetStatus("SetRegulatory", cmdGetRegulatory);

            if(status == RFIDResults.RFID_API_SUCCESS) {
                regulatoryConfig.setRegion(cmdGetRegulatory.getregion());
                // For region "NA" (in any case), hopping and enabled channels are not set, and
                // regulatoryConfig keeps whatever values it already held.
                if (!cmdGetRegulatory.getregion().equalsIgnoreCase("NA")) {
                    regulatoryConfig.setIsHoppingOn(cmdGetRegulatory.gethoppingon());
                    String enabled = cmdGetRegulatory.getenabledchannels();
                    // The channel list is split on single spaces after trimming, so " 1 2 3 "
                    // gives {"1","2","3"}.
                    regulatoryConfig.setEnabledChannels(enabled.trim().split(" "));
                }
            }
        } catch (IOException ex) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching regulatory settings");
                status = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return status;

    }

    @Override
    public RFIDResults SetRegulatoryConfig(int readerID, RegulatoryConfig regulatoryConfig) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in SetRegulatoryConfig");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults resultStatus = RFIDResults.RFID_API_SUCCESS;
        String enabledC = "";
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            Command_SetRegulatory cmdSetRegulatory = new Command_SetRegulatory();
            cmdSetRegulatory.setregion(regulatoryConfig.getRegion());

            Command_GetRegion regionCommand = new Command_GetRegion();
            regionCommand.setregion(regulatoryConfig.getRegion());
            sendCommand(regionCommand);
            resultStatus = GetStatus("GetRegion", null);
            // If GetRegion fails, SetRegulatory is never sent and the GetRegion status is
            // returned.
            if(resultStatus == RFIDResults.RFID_API_SUCCESS){

                // GetRegion was sent just above for the requested region, so the shared
                // regulatoryConfigResponse describes that region when HoppingConfigurable is read.
                // If the region is not configurable, only the region is sent, without hopping or
                // channels.
                if (ASCIIHelper.regulatoryConfigResponse.HoppingConfigurable) {
                    if (regulatoryConfig.isHoppingon()) {
                        cmdSetRegulatory.sethoppingon(true);
                        cmdSetRegulatory.sethoppingoff(false);
                    } else {
                        cmdSetRegulatory.sethoppingon(false);
                        cmdSetRegulatory.sethoppingoff(true);
                    }

                    for (int i = 0; i < regulatoryConfig.getEnabledchannels().length; i++) {
                        enabledC += regulatoryConfig.getEnabledchannels()[i] + " ";
                    }
                    // Channels are joined with commas, so {"1","2","3"} becomes "1,2,3". An empty
                    // array gives "", and any space inside a channel string also becomes a comma.
                    cmdSetRegulatory.setenabledchannels((enabledC.trim().replaceAll(" ", ",")));
                }
                sendCommand(cmdSetRegulatory);
                resultStatus = GetStatus("SetRegulatory", null);
            }
        } catch (IOException ex) {
            logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending commands");
            resultStatus = RFIDResults.RFID_COMM_SEND_ERROR;
        }finally {
            unLockApi();
        }
        return resultStatus;
    }



    @Override
    public RFIDResults GetRegionInfo(int readerID, RegionInfo outRegionInfo) {
        if(!lockApi()){
            logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,
                    "LOCK_ACQUIRE_FAILURE in GetRegionInfo");
            return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
        }
        RFIDResults resultstatus = RFIDResults.RFID_API_SUCCESS;
        logError(RFIDResults.RFID_API_SUCCESS, "");
        try {
            resultstatus = RFIDResults.RFID_API_SUCCESS;

            Command_GetRegion cmdGetRegion = new Command_GetRegion();
            // m_sRegionCode is the input to this call. The other fields are filled from the shared
            // regulatoryConfigResponse after GetRegion succeeds.
            cmdGetRegion.setregion(outRegionInfo.m_sRegionCode);
            sendCommand(cmdGetRegion);
            resultstatus = GetStatus("GetRegion", null);
                if (resultstatus == RFIDResults.RFID_API_SUCCESS) {
                    Response_RegulatoryConfig resp = ASCIIHelper.regulatoryConfigResponse;
                    outRegionInfo.m_bHoppingConfigurable = resp.HoppingConfigurable;
                    String validChannel = resp.SupportedChannels;
                    // Supported channels arrive space-separated and are split the same way as
                    // enabled channels in GetRegulatoryConfig.
                    outRegionInfo.m_SupportedChannels = validChannel.trim().split(" ");
                }
            } catch (IOException ex) {
                logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetRegion command");
                resultstatus = RFIDResults.RFID_COMM_SEND_ERROR;
            }finally {
                unLockApi();
        }
        return resultstatus;

    }

}
